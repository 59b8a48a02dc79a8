// Stand-in for Huawei's ads kit SplashView (com.huawei.hms.ads.splash): an empty frame that loads
// no ad and reports "no ad" to its load listener.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.NoAd;

public class SplashView extends FrameLayout {

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
    }

    public void setLogo(View logo) {
    }

    public void setLogoResId(int resId) {
    }

    public void setAudioFocusType(int type) {
    }

    /**
     * Unlike the ads kit, this requests nothing: after NoAd.DELAY_MS on the main thread, the
     * listener gets onAdFailedToLoad(NoAd.CODE).
     */
    public void load(String adId, int orientation, AdParam param, final SplashAdLoadListener listener) {
        NoAd.report(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(NoAd.CODE);
            }
        });
    }

    public void pauseView() {
    }

    public void resumeView() {
    }

    public void destroyView() {
    }

    public abstract static class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }
}
