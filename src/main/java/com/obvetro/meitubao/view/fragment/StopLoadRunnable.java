/*
 * Posted to the UI thread when a history load throws. It ends the matching refresh or load-more as
 * failed and clears the loading flag stored through setLoadingFlag.
 */
package com.obvetro.meitubao.view.fragment;

public class StopLoadRunnable implements Runnable {
    private final LoadHistoryRunnable loader;

    StopLoadRunnable(LoadHistoryRunnable loader) {
        this.loader = loader;
    }

    public void run() {
        // Ends the same kind of load that LoadHistoryRunnable started.
        if (this.loader.refresh) {
            HistoryFragment2.getRefreshLayout(this.loader.fragment).finishRefresh(false);
        } else {
            HistoryFragment2.getRefreshLayout(this.loader.fragment).finishLoadMore(false);
        }

        HistoryFragment2.setLoadingFlag(this.loader.fragment,false);
    }
}
