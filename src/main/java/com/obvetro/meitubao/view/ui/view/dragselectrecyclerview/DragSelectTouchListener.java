/*
 * Tracks a drag selection in a RecyclerView as a range from the start item to the item under the
 * finger, and reports only what changes. Once startDragSelection() makes it active, the gesture is
 * claimed so moves reach onTouchEvent, which updates the scroll speed and then the range. While
 * the finger stays in an edge band, a runnable scrolls the list each frame and re-reads the item
 * under the unmoved finger. Lifting or cancelling ends the drag through finish(), which stops
 * scrolling and clears the positions.
 */
package com.obvetro.meitubao.view.ui.view.dragselectrecyclerview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection over a RecyclerView. After startDragSelection(position) (a long press) the finger's
 * moves span a range from that item to the item under the finger; every item that enters or leaves
 * the range is reported to the select listener. Near the top or bottom edge the list scrolls on.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnDragSelectListener {
        void onSelectionStarted(int start);

        /** The items start..end entered (isSelected) or left the dragged range. */
        void onSelectChange(int start, int end, boolean isSelected);

        void onSelectionFinished(int end);
    }

    /**
     * Height of each edge band that scrolls, and the greatest scroll per frame, both in dp.
     */
    private static final int HOTSPOT_DP = 56;
    private static final int MAX_SCROLL_DP = 16;

    public OnDragSelectListener selectListener;
    public boolean active;
    public int start = RecyclerView.NO_POSITION;
    public int end = RecyclerView.NO_POSITION;
    /** The range reported so far. */
    public int lastStart = RecyclerView.NO_POSITION;
    public int lastEnd = RecyclerView.NO_POSITION;
    private RecyclerView recyclerView;
    private float lastX, lastY;
    private int scrollSpeed;
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per animation frame until the speed is zero or the drag ends; the range is
            // read again because scrolling moves new items under the still finger.
            if (recyclerView != null && scrollSpeed != 0 && active) {
                recyclerView.scrollBy(0, scrollSpeed);
                updateSelectedRange(recyclerView, lastX, lastY);
                recyclerView.postOnAnimation(this);
            }
        }
    };

    public DragSelectTouchListener withSelectListener(OnDragSelectListener listener) {
        selectListener = listener;
        return this;
    }

    public void startDragSelection(int position) {
        active = true;
        start = position;
        end = position;
        lastStart = position;
        lastEnd = position;
        if (selectListener != null) {
            selectListener.onSelectionStarted(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        recyclerView = rv;
        // An empty or adapterless list has nothing to select, so touches go on to the list as
        // usual.
        if (!active || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
            return false;
        }
        int action = e.getActionMasked();
        // A gesture that ends before it was claimed still has to end the drag.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finish();
            return false;
        }
        // Claiming the gesture sends the following events to onTouchEvent instead of the children
        // or the list's own scrolling.
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!active) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = e.getX();
                lastY = e.getY();
                updateScroll(rv, lastY);
                updateSelectedRange(rv, lastX, lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger lifting also ends the drag.
            case MotionEvent.ACTION_POINTER_UP:
                finish();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void updateScroll(RecyclerView rv, float y) {
        float density = rv.getResources().getDisplayMetrics().density;
        float hotspot = HOTSPOT_DP * density;
        int max = (int) (MAX_SCROLL_DP * density);
        int old = scrollSpeed;
        if (y < hotspot) {
            // Speed grows with depth into the band, and the extra 1 keeps it non-zero right at the
            // band edge; at density 2 the band is 112 px and the top speed 32, so y = 56 gives
            // -(32 * 56 / 112) - 1 = -17 px per frame.
            scrollSpeed = -(int) (max * (hotspot - y) / hotspot) - 1;
        } else if (y > rv.getHeight() - hotspot) {
            scrollSpeed = (int) (max * (y - rv.getHeight() + hotspot) / hotspot) + 1;
        } else {
            scrollSpeed = 0;
        }
        // The runnable is posted only when scrolling starts, since it reposts itself; posting
        // again would run a second chain of scroll steps.
        if (old == 0 && scrollSpeed != 0) {
            rv.postOnAnimation(scrollRunnable);
        }
    }

    private void updateSelectedRange(RecyclerView rv, float x, float y) {
        View child = rv.findChildViewUnder(x, y);
        if (child == null) {
            return;
        }
        int position = rv.getChildAdapterPosition(child);
        // Only a move onto another item is reported; the same item again sends nothing.
        if (position != RecyclerView.NO_POSITION && position != end) {
            end = position;
            notifyRange();
        }
    }

    /**
     * Reports the difference between the range from start to end and the one reported before.
     */
    private void notifyRange() {
        if (selectListener == null || start == RecyclerView.NO_POSITION || end == RecyclerView.NO_POSITION) {
            return;
        }
        // Items that left the old range are reported first, then those that entered; e.g. old 3..7
        // and new 5..9 send 3..4 as left and 8..9 as entered.
        int newStart = Math.min(start, end);
        int newEnd = Math.max(start, end);
        if (newStart > lastStart) {
            selectListener.onSelectChange(lastStart, Math.min(newStart - 1, lastEnd), false);
        }
        if (newEnd < lastEnd) {
            selectListener.onSelectChange(Math.max(newEnd + 1, lastStart), lastEnd, false);
        }
        if (newStart < lastStart) {
            selectListener.onSelectChange(newStart, Math.min(lastStart - 1, newEnd), true);
        }
        if (newEnd > lastEnd) {
            selectListener.onSelectChange(Math.max(lastEnd + 1, newStart), newEnd, true);
        }
        lastStart = newStart;
        lastEnd = newEnd;
    }

    private void finish() {
        if (!active) {
            return;
        }
        active = false;
        scrollSpeed = 0;
        if (recyclerView != null) {
            recyclerView.removeCallbacks(scrollRunnable);
        }
        if (selectListener != null) {
            selectListener.onSelectionFinished(end);
        }
        // NO_POSITION in all four marks that no drag is in progress, and notifyRange() returns
        // early on it.
        start = end = lastStart = lastEnd = RecyclerView.NO_POSITION;
    }
}
