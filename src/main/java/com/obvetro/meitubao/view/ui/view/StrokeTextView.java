/*
 * A text view that draws its text twice to produce an outline. The first pass uses the stroke
 * color with a bold FILL_AND_STROKE paint 3 pixels wide. The second pass draws over it with the
 * fill color and with stroke width, bold and shadow reset. Both colors come from layout
 * attributes. With strokeEnabled false, onDraw makes a single draw with the paint's current
 * settings.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvetro.meitubao.R;

import java.lang.reflect.Field;

public class StrokeTextView extends AppCompatTextView {
    public boolean strokeEnabled;
    public int fillColor;
    public int strokeColor;
    public TextPaint textPaint;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeEnabled = true;
        textPaint = getPaint();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        fillColor = typedArray.getColor(R.styleable.StrokeTextView_stvFillColor, 0xffffff);
        strokeColor = typedArray.getColor(R.styleable.StrokeTextView_stvStrokeColor, 0xffffff);
        typedArray.recycle();
    }

    // TextView resets the paint color from mCurTextColor while drawing, so it is set directly.
    private void setTextColorUseReflection(int color) {
        Field textColorField;
        try {
            // mCurTextColor is a private TextView field. If the reflection fails, the stack trace
            // is printed and only the paint color below is set.
            textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, color);
            textColorField.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        textPaint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (strokeEnabled) {
            // The outline pass comes first, so the fill pass covers its inner part and leaves a
            // rim of stroke color.
            setTextColorUseReflection(strokeColor);
            textPaint.setStrokeWidth(3);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(true);
            // This sets a shadow of radius 5 with zero offset and color 0.
            textPaint.setShadowLayer(5, 0, 0, 0);
            super.onDraw(canvas);

            setTextColorUseReflection(fillColor);
            // Width, bold and shadow are reset so the fill pass draws thinner glyphs inside the
            // thicker outline. The style stays FILL_AND_STROKE.
            textPaint.setStrokeWidth(0);
            textPaint.setFakeBoldText(false);
            textPaint.setShadowLayer(0, 0, 0, 0);

        }

        super.onDraw(canvas);
    }
}
