package com.obvetro.meitubao.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The app's shared scheduled executor for periodic work such as task polling.
 */
public class AppExecutors {

    public static AppExecutors instance;

    public ScheduledExecutorService scheduledExecutor;

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    /**
     * A fresh executor replaces one that was shut down, so scheduling after a shutdown still works.
     */
    public synchronized ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null || scheduledExecutor.isShutdown()) {
            scheduledExecutor = Executors.newScheduledThreadPool(2);
        }
        return scheduledExecutor;
    }
}
