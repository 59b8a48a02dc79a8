/*
 * Declares the start, stop and destroy callbacks a banner receives, each given the LifecycleOwner
 * whose lifecycle fired.
 */
package com.obvetro.meitubao.view.ui.banner.util;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public interface BannerLifecycleObserver extends LifecycleObserver {

    void onDestroy(LifecycleOwner owner);

    void onStart(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);
}
