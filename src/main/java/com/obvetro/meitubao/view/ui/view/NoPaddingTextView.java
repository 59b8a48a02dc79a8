/*
 * A text view that measures and draws its text tightly around the glyph bounds, without the font's
 * extra space above and below. onMeasure lets the superclass build the Layout, copies size and
 * colour into a separate TextPaint, measures the bounds of the whole text, and splits the layout
 * into line strings. onDraw then draws those lines with that paint instead of calling the
 * superclass. So onDraw depends on an earlier measure pass that found a non-null layout, because
 * lines is filled only there.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

public class NoPaddingTextView extends androidx.appcompat.widget.AppCompatTextView {
    public String tag;
    public float lineSpacingExtra;
    public float lineSpacingMultiplier;
    public TextPaint textPaint;
    public Rect textBounds;
    public String[] lines;
    public int layoutWidth;

    /**
     * Each entry runs from the layout's line start to its line end, so a line that ends in a
     * newline keeps that character.
     */
    public final void splitLines(Layout layout) {
        int lineCount = layout.getLineCount();
        lines = new String[lineCount];
        for (int i = 0; i < layout.getLineCount(); i++) {
            final int lineStart = layout.getLineStart(i);
            final int lineEnd = layout.getLineEnd(i);
            final CharSequence subSequence = getText().subSequence(lineStart, lineEnd);
            lines[i] = subSequence.toString();
        }
    }

    /**
     * When a spec is not EXACTLY, the width becomes the layout width minus the bounds' left
     * offset, and the height becomes one bounds height per line plus spacing between lines.
     * Example: height 40, three lines, spacing extra 10 and multiplier 1 give 40*3 + 10*1*2 = 140.
     */
    public final int[] measureSize(int widthMeasureSpec, int heightMeasureSpec, int width, int lineCount, int height) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = width - (textBounds.left);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            if (lineCount > 1) {
                heightSize = (int) (lineSpacingExtra * lineSpacingMultiplier * (lineCount - 1)) + height * lineCount;
            } else {
                heightSize = height * lineCount;
            }
        }
        return new int[]{widthSize, heightSize};
    }

    public final void updateWidth(Layout layout) {
        // Set only while not yet positive, so the first layout's width is kept through later measures.
        if (layoutWidth <= 0) {
            layoutWidth = (int) layout.getWidth();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Every line uses the height of the whole text's bounds. The baseline of line i is
        // i*(lineHeight + spacing) - top; with top -30, bottom 8 and no extra spacing, the lines
        // sit at 30, 68 and 106, so the first line's tallest glyph touches y 0.
        float lineHeight = -textBounds.top + textBounds.bottom;
        float lineSpacing = lineSpacingExtra * lineSpacingMultiplier;
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            float left = 0;
            float top = lineHeight + lineSpacing;
            Log.e(tag, "LINE[" + (i + 1) + "]=" + line);
            canvas.drawText(line, left, i * top - textBounds.top, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        final String text = TextUtils.isEmpty(getText()) ? "" : getText().toString();
        final int length = text.length();
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());
        textPaint.getTextBounds(text, 0, length, textBounds);
        splitLines(layout);
        int height = -textBounds.top + textBounds.bottom;
        updateWidth(layout);
        int[] ints = measureSize(widthMeasureSpec, heightMeasureSpec, layoutWidth, layout.getLineCount(), height);
        setMeasuredDimension(ints[0], ints[1]);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint();
        textBounds = new Rect();
    }
}
