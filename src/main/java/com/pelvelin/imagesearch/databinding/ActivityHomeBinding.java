/*
 * Exposes the home layout's nine views with ids as final fields, from toolBar down to noHistory.
 * The constructor stores them and passes the component, root and observed-field count to
 * ViewDataBinding.
 */
package com.pelvelin.imagesearch.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_home: its views with ids, as data binding generates it.
 */
public abstract class ActivityHomeBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolBar;

  @NonNull
  public final android.widget.LinearLayout llCamera;

  @NonNull
  public final android.widget.LinearLayout llGallery;

  @NonNull
  public final android.widget.TextView searchBar;

  @NonNull
  public final android.widget.TextView ivDownload;

  @NonNull
  public final android.widget.TextView ivMenu;

  @NonNull
  public final android.widget.LinearLayout history;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView historyRecyclerView;

  @NonNull
  public final android.widget.TextView noHistory;

  /**
   * The views arrive in the order of their slots 1 to 9 in ActivityHomeBindingImpl. A new view
   * must therefore be added to this parameter list and that table in the same position.
   */
  protected ActivityHomeBinding(Object bindingComponent, View root, int localFieldCount, androidx.appcompat.widget.Toolbar toolBar, android.widget.LinearLayout llCamera, android.widget.LinearLayout llGallery, android.widget.TextView searchBar, android.widget.TextView ivDownload, android.widget.TextView ivMenu, android.widget.LinearLayout history, androidx.recyclerview.widget.RecyclerView historyRecyclerView, android.widget.TextView noHistory) {
    super(bindingComponent, root, localFieldCount);
    this.toolBar = toolBar;
    this.llCamera = llCamera;
    this.llGallery = llGallery;
    this.searchBar = searchBar;
    this.ivDownload = ivDownload;
    this.ivMenu = ivMenu;
    this.history = history;
    this.historyRecyclerView = historyRecyclerView;
    this.noHistory = noHistory;
  }
}
