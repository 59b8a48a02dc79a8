/*
 * Loads one page of history pictures from RepairedPicDao for a filter. A refresh restarts at page
 * one and counts the matching rows, while a load-more fetches the following page. It updates the
 * fragment's page number and a has-more flag stored through setFirstLoad. It then posts
 * UpdateListRunnable with the rows to the UI thread, or StopLoadRunnable if any step throws.
 */
package com.obvetro.meitubao.view.fragment;

import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.database.RepairedPicDao;

import java.util.List;

public class LoadHistoryRunnable implements Runnable {
    final HistoryFragment2 fragment;
    /**
     * Selects refresh or load-more here; UpdateListRunnable and StopLoadRunnable also read it to
     * decide how to end the load.
     */
    final boolean refresh;
    private final HistoryFilter filter;
    /**
     * When true, UpdateListRunnable scrolls the list back to position 0 after applying the rows.
     */
    final boolean scrollToTop;

    LoadHistoryRunnable(HistoryFragment2 fragment, boolean refresh, HistoryFilter filter, boolean isCleared) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.filter = filter;
        this.scrollToTop = isCleared;
    }

    public void run() {
        try {
            List<RepairedPIC> list;
            boolean hasMore;
            if (this.refresh) {
                HistoryFragment2.setPageNumber(this.fragment, 1);
                int count = RepairedPicDao.getInstance().countHistory(this.filter);
                list = RepairedPicDao.getInstance().queryHistoryPage(this.filter, HistoryFragment2.getPageNumber(this.fragment), 300);
                // Pages hold 300 rows: with a count of 650, 1*300 < 650 gives true; with a count
                // of exactly 300 it gives false.
                hasMore = HistoryFragment2.getPageNumber(this.fragment) * 300 < count;
                HistoryFragment2.setFirstLoad(this.fragment, hasMore);
            } else {
                // Load-more queries the next page and advances once it has loaded, and an empty page
                // means the end, so hasMore becomes false.
                list = RepairedPicDao.getInstance().queryHistoryPage(this.filter, HistoryFragment2.getPageNumber(this.fragment) + 1, 300);
                HistoryFragment2.incrementPageNumber(this.fragment);
                hasMore = !list.isEmpty();
                HistoryFragment2.setFirstLoad(this.fragment, hasMore);
            }

            // A detached fragment has no activity, so the loaded rows are discarded without
            // touching the UI.
            if (this.fragment.getActivity() != null) {
                this.fragment.getActivity().runOnUiThread(new UpdateListRunnable(this, list));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.fragment.getActivity() != null) {
                this.fragment.getActivity().runOnUiThread(new StopLoadRunnable(this));
            }
        }

    }
}
