/*
 * TextView that makes its text look heavier by switching its text paint to fill-and-stroke with a
 * stroke width before each draw.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MediumBoldTextView extends AppCompatTextView {
  public float strokeWidth = 1;

  public MediumBoldTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    //使文字加粗
    Paint paint = getPaint();
    // getPaint returns the view's own text paint, so the style change persists, and a new
    // strokeWidth shows on the next draw.
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    super.onDraw(canvas);
  }
}
