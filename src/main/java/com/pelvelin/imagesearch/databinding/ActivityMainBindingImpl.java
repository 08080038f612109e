/*
 * Builds the search screen's binding from an inflated root. mapBindings walks the view tree once
 * and fills an array by slot, and the private constructor casts the slots into the four fields.
 * Rebinding does nothing, because the layout holds no expressions.
 */
package com.pelvelin.imagesearch.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.pelvelin.imagesearch.R;

/**
 * Finds the views of layout/activity_main (root tagged "layout/activity_main_0") once; the layout has no
 * variables, so there is nothing to rebind.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {
  /**
   * Maps each id to its slot, leaving slot 0 for the root; the table is filled once when the class
   * loads.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.searchEditText, 1);
    sViewsWithIds.put(R.id.searchSetting, 2);
    sViewsWithIds.put(R.id.suggestionListView, 3);
    sViewsWithIds.put(R.id.imageRecyclerView, 4);
  }

  public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Five slots: the root plus four views with ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts must match each view's type in the layout, or construction fails.
    super(bindingComponent, root, 0, (android.widget.EditText) bindings[1], (android.widget.TextView) bindings[2], (android.widget.ListView) bindings[3], (androidx.recyclerview.widget.RecyclerView) bindings[4]);
    setRootTag(root);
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
