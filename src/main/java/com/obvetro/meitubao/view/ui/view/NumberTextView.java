/*
 * A TextView that measures itself to the exact ink bounds of its text and draws the text offset so
 * those bounds start at the view's top-left corner, dropping font padding.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class NumberTextView extends TextView {


    public Rect textBounds;

    @Override
    public void onDraw(Canvas canvas) {
        final String text = getText().toString();
        int left = textBounds.left;
        int top = textBounds.top;
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // onMeasure must have run first to fill textBounds. With left 2 and top -30, the text is
        // drawn at x -2 on baseline 30.
        canvas.drawText(text, -left, -top, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textBounds == null) {
            textBounds = new Rect();
        }
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);
        setMeasuredDimension(textBounds.width(), textBounds.height());
    }

    public NumberTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
