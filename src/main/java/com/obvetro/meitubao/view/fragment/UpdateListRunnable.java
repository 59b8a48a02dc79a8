/*
 * Applies a loaded history page on the UI thread. On refresh it first clears the display list, the
 * selected pictures and the all-pictures list, and resets the no-more-data state. New rows are
 * then appended to the all-pictures list and, through addTimeHeadersFor, to the display list. Each
 * list is changed only under the lock paired with it here. It then may scroll to the top, notifies
 * the adapter, updates the empty view, ends the load, and clears the loading flag.
 */
package com.obvetro.meitubao.view.fragment;

import com.obvetro.meitubao.Infos.RepairedPIC;

import java.util.List;

public class UpdateListRunnable implements Runnable {
    final LoadHistoryRunnable loader;
    final List<RepairedPIC> pics;

    UpdateListRunnable(LoadHistoryRunnable loader, List<RepairedPIC> pics) {
        this.loader = loader;
        this.pics = pics;
    }

    public void run() {
        if (this.loader.refresh) {
            synchronized (HistoryFragment2.getListLock(this.loader.fragment)) {
                HistoryFragment2.getDisplayList(this.loader.fragment).clear();
            }

            synchronized (HistoryFragment2.getSelectedLock(this.loader.fragment)) {
                HistoryFragment2.getSelectedPics(this.loader.fragment).clear();
            }

            synchronized (HistoryFragment2.getSelectedListLock(this.loader.fragment)) {
                HistoryFragment2.getAllPics(this.loader.fragment).clear();
            }

            // Clears an earlier no-more-data state so load-more can run again after a refresh.
            HistoryFragment2.getRefreshLayout(this.loader.fragment).resetNoMoreData();
        }

        // An empty page adds nothing, but the load is still finished below.
        if (!this.pics.isEmpty()) {
            synchronized (HistoryFragment2.getSelectedListLock(this.loader.fragment)) {
                HistoryFragment2.getAllPics(this.loader.fragment).addAll(this.pics);
            }

            synchronized (HistoryFragment2.getListLock(this.loader.fragment)) {
                HistoryFragment2.addTimeHeadersFor(this.loader.fragment, this.pics);
            }
        }

        if (this.loader.scrollToTop) {
            try {
                // Scroll errors are printed and ignored so the load still completes.
                HistoryFragment2.getLayoutManager(this.loader.fragment).scrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (HistoryFragment2.getAdapter(this.loader.fragment) != null) {
            HistoryFragment2.getAdapter(this.loader.fragment).notifyDataSetChanged();
        }

        HistoryFragment2.updateEmptyViewFor(this.loader.fragment);
        if (this.loader.refresh) {
            HistoryFragment2.getRefreshLayout(this.loader.fragment).finishRefresh();
        } else if (HistoryFragment2.isFirstLoad(this.loader.fragment)) {
            HistoryFragment2.getRefreshLayout(this.loader.fragment).finishLoadMore();
        } else {
            HistoryFragment2.getRefreshLayout(this.loader.fragment).finishLoadMoreWithNoMoreData();
        }

        // Cleared only after the refresh layout has been told the load ended.
        HistoryFragment2.setLoadingFlag(this.loader.fragment,false);
    }
}
