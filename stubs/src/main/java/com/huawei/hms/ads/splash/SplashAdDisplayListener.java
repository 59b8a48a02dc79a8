// Stand-in for Huawei's ads kit SplashAdDisplayListener (com.huawei.hms.ads.splash).
package com.huawei.hms.ads.splash;

public abstract class SplashAdDisplayListener {
    public void onAdShowed() {
    }

    public void onAdClick() {
    }
}
