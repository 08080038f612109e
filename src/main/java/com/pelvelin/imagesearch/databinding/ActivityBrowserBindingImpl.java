/*
 * Builds the browser binding from an inflated root. mapBindings walks the view tree once and fills
 * an array by slot, and the private constructor casts the slots into the fields. Rebinding does
 * nothing, because the layout holds no expressions.
 */
package com.pelvelin.imagesearch.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.pelvelin.imagesearch.R;

/**
 * Finds the views of layout/activity_browser (root tagged "layout/activity_browser_0") once; the layout has no
 * variables, so there is nothing to rebind.
 */
public class ActivityBrowserBindingImpl extends ActivityBrowserBinding {
  /**
   * Maps each view id to its array slot, leaving slot 0 for the tagged root; the table is filled
   * once when the class loads.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.toolBar, 1);
    sViewsWithIds.put(R.id.web, 2);
  }

  public ActivityBrowserBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Array size 3 covers the root plus the two views with ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private ActivityBrowserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields, because the layout watches no observables.
    super(bindingComponent, root, 0, (androidx.appcompat.widget.Toolbar) bindings[1], (android.webkit.WebView) bindings[2]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Only satisfies the base class, since executeBindings has no work.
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
