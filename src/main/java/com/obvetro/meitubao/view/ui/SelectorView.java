/*
 * Vertical wheel picker drawn on a single canvas. The scroll distance scrollY in pixels equals
 * selection times the row height when the wheel is at rest. Drags move scrollY directly, while
 * flings and snaps run through an OverScroller that computeScroll steps each frame. After each
 * step, selection is recomputed from the nearest row and the move listener fires on each change.
 * When a gesture or fling ends, settleTo animates to the nearest row boundary.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the items in a column, offset rows above and below the middle one, which is the
 * selection. Dragging or flinging turns the wheel and it settles on a row. The selected row is
 * drawn in the selection colour, the others in the unchecked colour fading toward the gradual
 * colour with distance; with fining, thin lines in the gradual colour frame the middle row.
 * Listeners get the index counted with the offset (first item = offset) and the item.
 */
public class SelectorView extends View {

    public interface OnMoveViewListener {
        void onMoveView(int index, String str);
    }

    public interface OnClickViewListener {
        void onClickView(int index, String str);
    }

    public final List<String> items = new ArrayList<>();
    /**
     * Number of rows shown above and below the middle; the measured height is 2 × offset + 1 rows.
     */
    public int offset = 1;
    /** Index of the selected item in items. */
    public int selection;
    public int textSize = 14;
    public int textcolor_selection = Color.BLACK;
    public int textcolor_unchecked = Color.GRAY;
    public int gradual_color = 0xffeaeaea;
    public boolean fining = true;
    public OnMoveViewListener onMoveViewListener;
    public OnClickViewListener onClickViewListener;

    /**
     * Pixels scrolled, clamped to 0..maxScroll; item i sits in the middle row when scrollY equals
     * i × rowHeight.
     */
    private float scrollY;
    private final OverScroller scroller;
    private final GestureDetector detector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectorView(Context context) {
        this(context, null);
    }

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector's dy is old minus new position, so dragging up gives a positive
                // dy and moves later items toward the middle.
                scrollY = Math.max(0, Math.min(scrollY + dy, maxScroll()));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because moving the finger up (negative vy) must increase
                // scrollY; the fling range is 0..maxScroll.
                scroller.fling(0, (int) scrollY, 0, (int) -vy, 0, 0, 0, (int) maxScroll());
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap to a row relative to the middle. With row height 105 and offset
                // 1, y = 250 gives row 2 − 1 = 1, the item below the selection.
                int row = (int) (e.getY() / rowHeight()) - offset;
                int index = selection + row;
                if (index >= 0 && index < items.size()) {
                    if (onClickViewListener != null) {
                        // The listener gets the index shifted by offset, like the move listener.
                        onClickViewListener.onClickView(index + offset, items.get(index));
                    }
                    // Tapping the middle row only reports it; other rows also animate to the
                    // middle.
                    if (row != 0) {
                        settleTo(index);
                    }
                }
                return true;
            }
        });
    }

    public void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    public void setSeletion(int selection) {
        this.selection = selection;
        // Jumps without animation so the given index sits in the middle.
        scrollY = selection * rowHeight();
        invalidate();
    }

    public void setTextSize(int sp) {
        textSize = sp;
        scrollY = selection * rowHeight();
        requestLayout();
    }

    public void setTextcolor_selection(int color) {
        textcolor_selection = color;
        invalidate();
    }

    public void setTextcolor_unchecked(int color) {
        textcolor_unchecked = color;
        invalidate();
    }

    public void setGradual_color(int color) {
        gradual_color = color;
        invalidate();
    }

    public void setFining(boolean fining) {
        this.fining = fining;
        invalidate();
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // Keeps selection inside the new list. An empty list gives min(selection, −1), which max
        // then lifts to 0.
        selection = Math.max(0, Math.min(selection, items.size() - 1));
        scrollY = selection * rowHeight();
        requestLayout();
        invalidate();
    }

    public void setOnMoveViewListener(OnMoveViewListener listener) {
        onMoveViewListener = listener;
    }

    public void setOnClickViewListener(OnClickViewListener listener) {
        onClickViewListener = listener;
    }

    private float rowHeight() {
        // Row height is 2.5 text heights: 14sp at scaled density 3 is 42px text in a 105px row.
        return textSize * getResources().getDisplayMetrics().scaledDensity * 2.5f;
    }

    private float maxScroll() {
        // Zero for an empty or single-item list, so the wheel cannot move.
        return Math.max(0, (items.size() - 1) * rowHeight());
    }

    private void settleTo(int index) {
        // Rounding makes a position already on the row give dy 0, which ends the snap chain
        // instead of restarting a scroll.
        int dy = Math.round(index * rowHeight() - scrollY);
        if (dy == 0) {
            return;
        }
        scroller.forceFinished(true);
        // A 250 ms animation that computeScroll steps frame by frame.
        scroller.startScroll(0, (int) scrollY, 0, dy, 250);
        invalidate();
    }

    private void updateSelection() {
        if (items.isEmpty()) {
            return;
        }
        // The nearest row wins: scrollY 160 with row 105 rounds 1.52 to item 2.
        int index = Math.round(scrollY / rowHeight());
        index = Math.max(0, Math.min(index, items.size() - 1));
        if (index != selection) {
            selection = index;
            if (onMoveViewListener != null) {
                // Fires only when the index changes, so a long fling reports each row it passes.
                onMoveViewListener.onMoveView(index + offset, items.get(index));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // If no fling was started, lifting the finger snaps to the nearest row; after a fling,
        // computeScroll snaps once it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settleTo(Math.round(scrollY / rowHeight()));
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller position and updates selection. When the fling finishes,
        // settleTo starts the final snap.
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            updateSelection();
            if (scroller.isFinished()) {
                settleTo(Math.round(scrollY / rowHeight()));
            }
            invalidate();
        } else {
            updateSelection();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 2 × offset + 1 rows; resolveSize still lets an exact or smaller parent size
        // win.
        int height = (int) (rowHeight() * (offset * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float middle = offset * row;
        textPaint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
        float cx = getWidth() / 2f;
        for (int i = 0; i < items.size(); i++) {
            // Rows fully above or below the view are skipped; only about 2 × offset + 2 rows are
            // drawn.
            float top = middle + i * row - scrollY;
            if (top < -row || top > getHeight()) {
                continue;
            }
            // Distance from the middle, counted in rows. Under half a row uses the selection
            // colour. Beyond that the colour fades over offset rows: with offset 2, one row away
            // gives 0.25 and 2.5 rows gives the full gradual colour.
            float distance = Math.abs(top - middle) / row;
            if (distance < 0.5f) {
                textPaint.setColor(textcolor_selection);
            } else {
                textPaint.setColor(blend(textcolor_unchecked, gradual_color, Math.min(1f, (distance - 0.5f) / Math.max(1, offset))));
            }
            // Centres the text vertically in its row by offsetting the baseline by half of ascent
            // plus descent.
            float baseline = top + row / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(items.get(i), cx, baseline, textPaint);
        }
        if (fining) {
            linePaint.setColor(gradual_color);
            // The two lines mark the top and bottom of the middle row.
            canvas.drawLine(0, middle, getWidth(), middle, linePaint);
            canvas.drawLine(0, middle + row, getWidth(), middle + row, linePaint);
        }
    }

    /**
     * Linear mix of each ARGB channel: f = 0 returns from, f = 1 returns to, and 0.5 with red 0
     * and 200 gives red 100.
     */
    private static int blend(int from, int to, float f) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
