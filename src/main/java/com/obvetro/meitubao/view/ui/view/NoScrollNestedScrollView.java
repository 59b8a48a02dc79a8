/*
 * A NestedScrollView with two controls: setScrollable turns its scrolling off entirely, and
 * addRecyclerView registers inner lists whose downward pull at the top does not move the outer
 * view. For a touch inside a registered RecyclerView, the intercept check leaves a downward drag
 * to the list while the list cannot scroll further up. The nested-scroll callbacks skip the outer
 * scroll in the same case. Registered views are kept in a HashSet, so adding the same view twice
 * has no effect.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class NoScrollNestedScrollView extends NestedScrollView {
    public boolean scrollable = true;
    public Set<View> nestedRecyclerViews = new HashSet<>();
    public float lastTouchY;

    public NoScrollNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * 判断触摸点是否在视图范围内
     */
    public final boolean isTouchInside(View view, MotionEvent event) {
        // Compares raw screen coordinates with the view's on-screen rectangle, edges included; for
        // a view 300 px wide at screen x 100, raw x from 100 through 400 counts as inside.
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        int viewEndX = viewX + view.getWidth();
        int viewEndY = viewY + view.getHeight();

        return event.getRawX() >= viewX && event.getRawX() <= viewEndX
                && event.getRawY() >= viewY && event.getRawY() <= viewEndY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off, the superclass is never called, so the event is neither consumed
        // nor scrolled.
        return scrollable && super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 遍历所有注册的RecyclerView，检查触摸点是否位于其范围内
        if (!scrollable) {
            // With scrolling off, children receive every gesture.
            return false;
        }
        for (View nestedRecyclerView : nestedRecyclerViews) {
            // Entries that are not RecyclerViews are skipped here, and lastTouchY is shared by all
            // registered views.
            if (nestedRecyclerView instanceof RecyclerView && isTouchInside(nestedRecyclerView, ev)) {
                RecyclerView recyclerView = (RecyclerView) nestedRecyclerView;
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getY grows as the finger moves down, and canScrollVertically(-1) is
                        // false when the list is at its top. Example: a down at y 200 and a move
                        // to 230 give +30, so with the list at its top the outer view declines the
                        // gesture.
                        if (ev.getY() - lastTouchY > 0 && !recyclerView.canScrollVertically(-1)) {
                            return false;
                        }
                        break;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // 检查事件是否由嵌入的RecyclerView处理
        if (nestedRecyclerViews.contains(target)) {
            // The cast requires each registered view that becomes a nested-scroll target to be a
            // RecyclerView.
            RecyclerView recyclerView = (RecyclerView) target;
            // Negative dy is an upward scroll of the content. Returning early leaves consumed
            // untouched, so the list keeps the whole amount.
            if (dy < 0) {
                if (!recyclerView.canScrollVertically(-1)) {
                    // 嵌入的RecyclerView已在顶部且继续下拉时，外层不处理
                    return;
                }
            }
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // 检查事件是否由嵌入的RecyclerView处理
        if (nestedRecyclerViews.contains(target)) {
            RecyclerView recyclerView = (RecyclerView) target;
            // Negative dyUnconsumed is upward scroll the list could not use. Returning skips the
            // superclass, so the outer view does not scroll by that amount.
            if (dyUnconsumed < 0) {
                if (!recyclerView.canScrollVertically(-1)) {
                    // 嵌入的RecyclerView已在顶部且继续下拉时，外层不处理
                    return;
                }
            }
        }
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
    }

    public void addRecyclerView(View recyclerView) {
        nestedRecyclerViews.add(recyclerView);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return super.onStartNestedScroll(child, target, axes, type);
    }
}
