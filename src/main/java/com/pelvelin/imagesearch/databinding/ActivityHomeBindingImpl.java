/*
 * Builds the home binding from an inflated root. mapBindings walks the view tree once and fills an
 * array by slot, and the private constructor casts each slot to its field type. With no variables
 * or expressions in the layout, rebinding has nothing to do.
 */
package com.pelvelin.imagesearch.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.pelvelin.imagesearch.R;

/**
 * Finds the views of layout/activity_home (root tagged "layout/activity_home_0") once; the layout has no
 * variables, so there is nothing to rebind.
 */
public class ActivityHomeBindingImpl extends ActivityHomeBinding {
  /**
   * An id-to-slot table shared by all instances; slots 1 to 9 follow the superclass constructor's
   * parameter order.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.toolBar, 1);
    sViewsWithIds.put(R.id.llCamera, 2);
    sViewsWithIds.put(R.id.llGallery, 3);
    sViewsWithIds.put(R.id.searchBar, 4);
    sViewsWithIds.put(R.id.ivDownload, 5);
    sViewsWithIds.put(R.id.ivMenu, 6);
    sViewsWithIds.put(R.id.history, 7);
    sViewsWithIds.put(R.id.historyRecyclerView, 8);
    sViewsWithIds.put(R.id.noHistory, 9);
  }

  public ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Ten slots: 0 for the root plus the nine ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  private ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (androidx.appcompat.widget.Toolbar) bindings[1], (android.widget.LinearLayout) bindings[2], (android.widget.LinearLayout) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[6], (android.widget.LinearLayout) bindings[7], (androidx.recyclerview.widget.RecyclerView) bindings[8], (android.widget.TextView) bindings[9]);
    setRootTag(root);
    // Requests a rebind only because the base class expects one; executeBindings is empty.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
