/*
 * Lays out items in pages of rows × columns cells, each page one usable width (horizontal) or
 * height (vertical) long, and scrolls along one axis through a single pixel offset. itemRect
 * derives each cell's rectangle from position and offset, fill binds only the cells that meet the
 * viewport, and scrollBy clamps the offset to the pages present. notifyPages reports page count
 * and the page nearest the offset to PageListener after layout and when scrolling goes idle.
 * PagerGridSnapHelper reads the package-level getters to settle on whole pages.
 */
package com.obvetro.meitubao.utils.recy;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分页网格布局：每页 rows 行 columns 列，按行填满一页后进入下一页，页与页横向（或纵向）排列
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /** 页数变化和选中页变化的回调 */
    public interface PageListener {
        void onPageSizeChanged(int pageCount);

        void onPageSelect(int selectedPosition);
    }

    private final int rows;
    private final int columns;
    private final int orientation;
    /**
     * Scroll position in pixels along the paging axis, kept within 0 to maxOffset; page p starts
     * at p × pageSize.
     */
    private int offset;
    /**
     * Start at -1 so the first notifyPages always reports the count, and reports the first page
     * once items exist.
     */
    private int pageCount = -1;
    private int pageIndex = -1;
    private PageListener pageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
        this.orientation = orientation;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private int pageSize() {
        return orientation == HORIZONTAL ? getUsableWidth() : getUsableHeight();
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    int getPageCount() {
        int perPage = rows * columns;
        // Ceiling division: 13 items at 2 × 3 per page gives (13 + 5) / 6 = 3 pages; no items
        // gives 0.
        return (getItemCount() + perPage - 1) / perPage;
    }

    /** 第 position 项所在页的起始偏移 */
    int getPageOffset(int position) {
        // Integer division finds the page first: with 6 per page and a 1080 px page, position 7
        // gives 7 / 6 × 1080 = 1080.
        return position / (rows * columns) * pageSize();
    }

    int getOffset() {
        return offset;
    }

    private int maxOffset() {
        return Math.max(0, (getPageCount() - 1) * pageSize());
    }

    private Rect itemRect(int position) {
        int perPage = rows * columns;
        int page = position / perPage;
        int index = position % perPage;
        int itemWidth = getUsableWidth() / columns;
        int itemHeight = getUsableHeight() / rows;
        int left = getPaddingLeft() + index % columns * itemWidth;
        int top = getPaddingTop() + index / columns * itemHeight;
        if (orientation == HORIZONTAL) {
            // Moves the cell to its page and subtracts the scroll, giving view coordinates; page 1
            // at width 1080 with offset 540 puts its first column at paddingLeft + 540.
            left += page * getUsableWidth() - offset;
        } else {
            top += page * getUsableHeight() - offset;
        }
        return new Rect(left, top, left + itemWidth, top + itemHeight);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        Rect visible = new Rect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < getItemCount(); i++) {
            Rect r = itemRect(i);
            if (!Rect.intersects(visible, r)) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            // The used size is the parent size minus the cell, so the space left for the child is
            // about one cell, less padding and margins.
            measureChildWithMargins(child, getWidth() - r.width(), getHeight() - r.height());
            layoutDecorated(child, r.left, r.top, r.right, r.bottom);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items every view is recycled and listeners hear the count drop to 0; pageIndex
        // stays as it was because notifyPages needs count > 0 to change it.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            notifyPages();
            return;
        }
        // Skips the pre-layout pass and any layout before the view has a size, since cell sizes
        // and page offsets need a real size.
        if (state.isPreLayout() || pageSize() <= 0) {
            return;
        }
        // Pulls the offset back when items were removed, e.g. from the third page's start to the
        // second's when only two pages remain.
        offset = Math.min(offset, maxOffset());
        fill(recycler);
        notifyPages();
    }

    private void notifyPages() {
        int count = getPageCount();
        if (count != pageCount) {
            pageCount = count;
            PagerConfig.log("page count " + count);
            if (pageListener != null) {
                pageListener.onPageSizeChanged(count);
            }
        }
        // Rounds to the nearest page: offset 600 with a 1080 px page gives (600 + 540) / 1080 = 1.
        int index = pageSize() <= 0 ? 0 : (offset + pageSize() / 2) / pageSize();
        if (index != pageIndex && count > 0) {
            pageIndex = index;
            PagerConfig.log("page selected " + index);
            if (pageListener != null) {
                pageListener.onPageSelect(index);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        // Clamps to 0 to maxOffset and returns only the distance actually moved, which tells
        // RecyclerView an edge was reached.
        int target = Math.max(0, Math.min(maxOffset(), offset + delta));
        int consumed = target - offset;
        offset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPages();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps to the start of the page holding position, capped at the last page, and relays out
        // rather than scrolling smoothly.
        offset = Math.min(getPageOffset(position), maxOffset());
        requestLayout();
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the sign is returned, so the smooth scroller learns the direction to the target's
        // page, not the distance.
        int delta = getPageOffset(targetPosition) - offset;
        return orientation == HORIZONTAL ? new PointF(Integer.signum(delta), 0) : new PointF(0, Integer.signum(delta));
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offset;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        // One page is visible at a time, so the extent is one page and the range is every page.
        return pageSize();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getPageCount() * pageSize();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return offset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return pageSize();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return getPageCount() * pageSize();
    }

    boolean isHorizontal() {
        return orientation == HORIZONTAL;
    }

    int getPageSizePx() {
        return pageSize();
    }

    int getPerPage() {
        return rows * columns;
    }
}
