/*
 * Exposes the browser layout's toolbar and web view as final fields. The constructor only stores
 * the views its subclass found and passes the component, root and observed-field count on to
 * ViewDataBinding.
 */
package com.pelvelin.imagesearch.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_browser: its views with ids, as data binding generates it.
 */
public abstract class ActivityBrowserBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolBar;

  @NonNull
  public final android.webkit.WebView web;

  protected ActivityBrowserBinding(Object bindingComponent, View root, int localFieldCount, androidx.appcompat.widget.Toolbar toolBar, android.webkit.WebView web) {
    super(bindingComponent, root, localFieldCount);
    this.toolBar = toolBar;
    this.web = web;
  }
}
