/*
 * LinearLayout that caps its measured height at a pixel limit, read from XML or set later. It
 * applies the cap by shrinking the height spec before the normal LinearLayout measuring runs.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obvetro.meitubao.R;

public class MaxHeightLinearLayout extends LinearLayout{
  public int maxHeight;

  public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout);
    // If maxLayoutHeight is not set, the cap is Integer.MAX_VALUE, so the height is not limited.
    maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightLinearLayout_maxLayoutHeight,
        Integer.MAX_VALUE);
    a.recycle();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    int mode = View.MeasureSpec.getMode(heightMeasureSpec);
    // Only the size is clamped and the mode is kept: an AT_MOST 800 spec with maxHeight 500
    // becomes AT_MOST 500, while EXACTLY 300 stays EXACTLY 300.
    super.onMeasure(widthMeasureSpec,
        View.MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), mode));
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
    // The new cap is applied in the next measure pass.
    this.invalidate();
  }
}
