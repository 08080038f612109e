/*
 * Exposes the search screen's edit box, searchSetting view, suggestion list and result grid as
 * final fields, which SearchResultActivity reads through mainBinding. The constructor stores them
 * and hands the component, root and observed-field count to ViewDataBinding.
 */
package com.pelvelin.imagesearch.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_main: its views with ids, as data binding generates it.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.EditText searchEditText;

  @NonNull
  public final android.widget.TextView searchSetting;

  @NonNull
  public final android.widget.ListView suggestionListView;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView imageRecyclerView;

  /**
   * The parameter order matches slots 1 to 4 of ActivityMainBindingImpl.
   */
  protected ActivityMainBinding(Object bindingComponent, View root, int localFieldCount, android.widget.EditText searchEditText, android.widget.TextView searchSetting, android.widget.ListView suggestionListView, androidx.recyclerview.widget.RecyclerView imageRecyclerView) {
    super(bindingComponent, root, localFieldCount);
    this.searchEditText = searchEditText;
    this.searchSetting = searchSetting;
    this.suggestionListView = suggestionListView;
    this.imageRecyclerView = imageRecyclerView;
  }
}
