/*
 * Measures an image view so that, when bounds adjustment is on and the parent fixes exactly one
 * dimension, the other dimension follows an aspect ratio. The ratio comes from setAdjustedSize, or
 * from the drawable's intrinsic size when either adjusted value is zero. setAdjustViewBounds
 * records the flag that onMeasure checks, so the custom measuring runs only after it has been
 * called with true; in every other case the superclass measures. Under an ancestor that delays its
 * children's pressed state, the derived dimension is not capped by the parent's spec size.
 */
package com.pelvelin.imagesearch.CustomWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * you should call <code>ImageView.setAdjustViewBounds(true)</code>
 * before call AdjustableImageView onMeasure
 */
public class AdjustableImageView extends AppCompatImageView {

    /**
     * Zero in either field makes onMeasure use the drawable's intrinsic size instead of these
     * values, or measure as a plain ImageView while there is no drawable.
     */
    private int adjustedWidth = 0, adjustedHeight = 0;
    /**
     * Mirrors the last value passed to setAdjustViewBounds and starts false, so onMeasure measures
     * as a plain ImageView until that setter is called with true.
     */
    boolean adjustBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both values only give the width-to-height ratio for onMeasure, not the measured size: 400 by
     * 300 with an exact width of 800 gives a height of 600.
     */
    public void setAdjustedSize(int adjustedWidth, int adjustedHeight) {
        this.adjustedWidth = adjustedWidth;
        this.adjustedHeight = adjustedHeight;
    }

    @Override
    public void setAdjustViewBounds(boolean adjustBounds) {
        this.adjustBounds = adjustBounds;
        // Still forwarded so the base ImageView keeps its own adjust-view-bounds handling when
        // onMeasure falls back to super.
        super.setAdjustViewBounds(adjustBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (adjustBounds) {
            int w, h;
            // A zero in either adjusted value switches to the drawable's intrinsic size, so
            // setAdjustedSize(0, 0) restores the default ratio.
            if (adjustedWidth == 0 || adjustedHeight == 0) {
                Drawable d = getDrawable();
                if (d == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                w = d.getIntrinsicWidth();
                h = d.getIntrinsicHeight();
            } else {
                w = adjustedWidth;
                h = adjustedHeight;
            }

            int hSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int wSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int hSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int wSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);

            // Only the cases with exactly one dimension fixed are handled here; when both or
            // neither are EXACTLY, control reaches the super call at the end.
            if (hSpecMode == View.MeasureSpec.EXACTLY && wSpecMode != View.MeasureSpec.EXACTLY) {
                // fill the height
                int width = w * hSpecSize / h;
                // Multiplying before dividing keeps integer precision: intrinsic 200x100 with an
                // exact height of 300 gives a width of 200*300/100 = 600, which is then capped to
                // the width spec size unless a delaying ancestor exists.
                if (hasDelayingParent()) {
                    setMeasuredDimension(width, hSpecSize);
                } else {
                    setMeasuredDimension(Math.min(width, wSpecSize), hSpecSize);
                }
                return;
            } else if (wSpecMode == View.MeasureSpec.EXACTLY && hSpecMode != View.MeasureSpec.EXACTLY) {
                // fill the width
                int heightCalc = h * wSpecSize / w;
                // Example: intrinsic 200x100 with an exact width of 300 gives a height of
                // 100*300/200 = 150.
                if (hasDelayingParent()) {
                    setMeasuredDimension(wSpecSize, heightCalc);
                } else {
                    setMeasuredDimension(wSpecSize, Math.min(heightCalc, hSpecSize));
                }
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Walks up the ViewGroup ancestors until one delays its children's pressed state
    private boolean hasDelayingParent() {
        boolean hasDelayingParent = false;
        ViewParent vp = getParent();
        // The walk stops at the first parent that is not a ViewGroup, such as the view root, or at
        // null, and the result is then false.
        while (vp instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vp;
            if (vg.shouldDelayChildPressedState()) {
                hasDelayingParent = true;
                break;
            }
            vp = vp.getParent();
        }
        return hasDelayingParent;
    }
}
