/*
 * Snaps a PagerGridLayoutManager to page starts and does nothing for other layout managers.
 * findTargetSnapPosition picks the first item of the page to settle on, and
 * calculateDistanceToFinalSnap measures from the current offset to that item's page start.
 */
package com.obvetro.meitubao.utils.recy;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * 让分页网格停在整页上：快速滑动翻到前一页或后一页，慢速拖动停在最近的一页
 */
public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager instanceof PagerGridLayoutManager) {
            PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
            // Uses the page start rather than the view's own edge, so any item on a page snaps to
            // the same place.
            int delta = manager.getPageOffset(manager.getPosition(targetView)) - manager.getOffset();
            out[manager.isHorizontal() ? 0 : 1] = delta;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int size = manager.getPageSizePx();
        if (size <= 0) {
            return null;
        }
        // Nearest page by rounding, as in notifyPages; the result is null when that page's first
        // item is not laid out.
        int page = (manager.getOffset() + size / 2) / size;
        return manager.findViewByPosition(page * manager.getPerPage());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int size = manager.getPageSizePx();
        if (size <= 0 || manager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = manager.isHorizontal() ? velocityX : velocityY;
        // Floor division gives the page the offset lies in, and a positive velocity moves one
        // forward: offset 1500 on 1080 px pages gives page 1, or 2 when flinging forward.
        int page = manager.getOffset() / size;
        if (velocity > 0) {
            page++;
        }
        // Clamped so a fling past either end stays on the first or last page.
        page = Math.max(0, Math.min(manager.getPageCount() - 1, page));
        return page * manager.getPerPage();
    }
}
