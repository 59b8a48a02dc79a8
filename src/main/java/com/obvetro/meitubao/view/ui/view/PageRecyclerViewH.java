/*
 * Makes a RecyclerView settle on whole pages, one page being the view's own width or height along
 * the scroll axis. When scrolling turns idle, onScrollStateChanged estimates the scrolled distance
 * with getTotalScroll, turns it into a fractional page with pageOffset and picks a page with
 * snapPosition. It then smooth-scrolls there unless already aligned, after which
 * updateCurrentPosition records the page. Touch handling clears snapPending on each press and
 * tracks the finger's last coordinate and per-move delta on the scroll axis. The axis comes from
 * setLayoutManager, and gestureDetector has to be assigned before the first touch reaches
 * onTouchEvent.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PageRecyclerViewH extends RecyclerView {

    /**
     * True only when the layout manager is a horizontal LinearLayoutManager; it selects x, width
     * and left edge instead of y, height and top edge in every calculation.
     */
    public boolean horizontal;


    /**
     * Adapter position of the page last recorded by updateCurrentPosition or setCurrentItem.
     */
    public int currentPosition;

    /**
     * While true, reaching idle only records the current position instead of snapping; every
     * ACTION_DOWN, whether intercepted or handled, clears it.
     */
    public boolean snapPending;


    //滑动速度相关
    public float lastTouch;
    /**
     * Signed distance along the scroll axis between the last two move events; positive when the
     * finger moves right or down.
     */
    public float scrollDelta;
    /**
     * Receives every event in onTouchEvent before any other handling, so it has to be non-null by
     * then; nothing in this class creates it.
     */
    public GestureDetector gestureDetector;

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
    }

    /**
     * Assumes every item is as large as the first visible one: position times that item's size,
     * minus its left or top edge. Example: first visible position 2, width 1080, left -300 gives 2
     * * 1080 + 300 = 2460. Needs a LinearLayoutManager and at least one visible child, since the
     * cast and firstView are used without checks.
     */
    private int getTotalScroll() {
        int totalScroll = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (horizontal) {
            int first = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.findViewByPosition(first);
            totalScroll = first * firstView.getWidth() - firstView.getLeft();
        } else {
            int first = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.findViewByPosition(first);
            totalScroll = first * firstView.getHeight() - firstView.getTop();
        }

        return totalScroll;
    }

    /**
     * Prefers the first fully visible item; when none is fully visible that call returns -1 and
     * the first partly visible item is used instead. With any other layout manager currentPosition
     * keeps its value.
     */
    public final void updateCurrentPosition() {
        LayoutManager layoutManager = getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            int count = layoutManager.getItemCount();

            int completeFirst = linearLayoutManager.findFirstCompletelyVisibleItemPosition();


            if (completeFirst == -1) {
                completeFirst = linearLayoutManager.findFirstVisibleItemPosition();
            }

            currentPosition = completeFirst;
        }
    }

    /**
     * A new press cancels any pending snap, and if a drag is still in progress the scroll is
     * stopped before the superclass decides whether to intercept.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            snapPending = false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getScrollState() == SCROLL_STATE_DRAGGING) {
            stopScroll();
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Splits the fractional page into a whole page and a remainder; the remainder chooses between
     * that page and the next, and a speed of 1500 or more can flip the choice. With velocity 0, as
     * passed from onScrollStateChanged, it rounds to the nearest page: 2.3 gives 2 and 2.7 gives
     * 3.
     */
    public final int snapPosition(int totalScroll, float velocity) {
        float pageF = pageOffset(totalScroll);
        int page = (int) pageF;
        float decimal = pageF - page;

        // picks the page to snap to from the page offset; a velocity of at least 1500 shifts the choice
        int destination;
        if (decimal < 0.5f) {
            // Below half a page, a fast negative velocity moves on to the next page: 2.3 with
            // -2000 gives 3.
            if (velocity < 0 && Math.abs(velocity) >= 1500) {
                destination = page + 1;
            } else {
                destination = page;
            }
        } else if (decimal == 1) {
            if (velocity < 0) {
                if (Math.abs(velocity) >= 1500) {
                    destination = page + 1;
                } else {
                    destination = page;
                }
            } else {
                if (Math.abs(velocity) >= 1500) {
                    destination = page - 1;
                } else {
                    destination = page;
                }
            }
        } else {
            // From half a page on, the next page is chosen unless velocity is positive and at
            // least 1500: 2.7 with 2000 stays on 2.
            if (velocity < 0 || Math.abs(velocity) < 1500) {
                destination = page + 1;
            } else {
                destination = page;
            }
        }

        return destination;
    }

    /**
     * Every idle state re-runs this check, so once smoothScrollToPosition comes to rest it runs
     * again and records the position when the offset equals the page multiple exactly. Example:
     * totalScroll 2460 on a 1080-pixel view gives destination 2, and 2160 differs from 2460, so it
     * scrolls to page 2.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {

            if (!snapPending) {
                int totalScroll = getTotalScroll();
                int destination = snapPosition(totalScroll, 0);

                if (horizontal) {
                    if (getWidth() * destination != totalScroll) {
                        smoothScrollToPosition(destination);
                    } else {
                        updateCurrentPosition();
                    }
                } else {
                    if (getHeight() * destination != totalScroll) {
                        smoothScrollToPosition(destination);
                    } else {
                        updateCurrentPosition();
                    }
                }

            } else {
                updateCurrentPosition();
            }
        }
    }

    /**
     * On release lastTouch goes back to -1, so the next press or first move takes a fresh start
     * coordinate instead of measuring from where the previous gesture ended.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                snapPending = false;

                lastTouch = lastTouch == -1 ? (horizontal ? e.getX() : e.getY()) : lastTouch;

                break;
            case MotionEvent.ACTION_MOVE:
                if (lastTouch == -1) {
                    lastTouch = horizontal ? e.getX() : e.getY();
                }
                float currentTouch = horizontal ? e.getX() : e.getY();
                scrollDelta = currentTouch - lastTouch;
                lastTouch = currentTouch;
                break;
            case MotionEvent.ACTION_UP:
                lastTouch = -1;
                break;
        }

        return super.onTouchEvent(e);
    }

    public PageRecyclerViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Recomputes the axis each time a layout manager is set; anything other than a
     * LinearLayoutManager counts as vertical.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        horizontal = false;
        if (layout instanceof LinearLayoutManager){
            horizontal = ((LinearLayoutManager) layout).getOrientation() == RecyclerView.HORIZONTAL;
        }
    }

    /**
     * Divides in float, so 2460 pixels scrolled on a 1080-pixel view gives about 2.28 pages.
     */
    public final float pageOffset(int totalScroll) {
        float page;
        if (horizontal) {
            page = 1.0f * totalScroll / getWidth();
        } else {
            page = 1.0f * totalScroll / getHeight();
        }
        return page;
    }

    public int getCurrentItem(){
        return currentPosition;
    }

    public void setCustomListener(PageListener listener){
    }

    /**
     * Only stores the index; the list is not scrolled.
     */
    public void setCurrentItem(int index){
        currentPosition = index;
    }

    public static interface PageListener{

    }
}
