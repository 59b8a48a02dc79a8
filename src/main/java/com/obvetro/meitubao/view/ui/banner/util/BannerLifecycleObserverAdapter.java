/*
 * Bridges Android lifecycle events to a BannerLifecycleObserver. The annotated methods run on
 * ON_START, ON_STOP and ON_DESTROY, log the event name through LifecycleLogger, and then forward
 * the call with the stored owner.
 */
package com.obvetro.meitubao.view.ui.banner.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public class BannerLifecycleObserverAdapter implements LifecycleObserver {

    /**
     * Must be assigned before any lifecycle event arrives, because every handler calls it
     * directly.
     */
    public BannerLifecycleObserver observer;
    public LifecycleOwner owner;

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        LifecycleLogger.log("onDestroy");
        observer.onDestroy(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        LifecycleLogger.log("onStart");
        observer.onStart(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        LifecycleLogger.log("onStop");
        observer.onStop(owner);
    }
}
