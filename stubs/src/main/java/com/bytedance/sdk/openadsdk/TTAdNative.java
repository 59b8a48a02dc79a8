// Stand-in for the Pangle (CSJ) ad SDK's TTAdNative (com.bytedance.sdk.openadsdk): every load
// reports "no ad" to its listener (see NoAd).
package com.bytedance.sdk.openadsdk;

public class TTAdNative {

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        NoAd.report(new Runnable() {
            @Override
            public void run() {
                listener.onError(NoAd.CODE, NoAd.MESSAGE);
            }
        });
    }

    /**
     * The slot and timeoutMs are ignored; the failure always comes after NoAd's fixed delay,
     * whatever timeout is passed.
     */
    public void loadSplashAd(AdSlot slot, final CSJSplashAdListener listener, int timeoutMs) {
        NoAd.report(new Runnable() {
            @Override
            public void run() {
                listener.onSplashLoadFail(new CSJAdError(NoAd.CODE, NoAd.MESSAGE));
            }
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }
}
