/*
 * init stores the Application and registers a callback that calls forceCleanMemory on low memory
 * or critical trim levels. forceCleanMemory posts a Glide memory clear and a GC request to the
 * main thread, and does nothing until init has run.
 */
package com.obvetro.meitubao.utils;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

/**
 * 内存不足时释放图片缓存
 */
public class OomHandler {

    public static Application application;

    /**
     * Clears Glide's memory cache whenever the system reports low memory.
     */
    public static void init(Application app) {
        application = app;
        app.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Trim levels at or above RUNNING_CRITICAL also include the hidden-UI and
                // background levels, which all have higher values.
                if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
                    forceCleanMemory();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                forceCleanMemory();
            }
        });
    }

    /**
     * Callable from any thread: the cache is cleared on the main thread, as Glide requires.
     */
    public static void forceCleanMemory() {
        if (application == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GlideHelper.getGlide(application).clearMemory();
                // System.gc only requests a collection; the runtime may ignore it.
                System.gc();
            }
        });
    }
}
