/*
 * Rewarded-video source built on TTAdSdk. loadAd stores the caller's callback and requests a
 * video. The load or cache callback then stores the ad and calls showRewardVideo. Showing attaches
 * an interaction listener that turns show, close, video-error and verified-reward events into
 * AdCallback calls, and then plays the ad on the current activity. One shared instance exists, and
 * each new request overwrites its callback and activity fields.
 */
package com.obvetro.meitubao.adManage;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.obvetro.meitubao.adManage.AdManager.AdCallback;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.networkutil.AppConfig;

public class TtRewardAdProvider extends AdProvider {
    public Activity activity;
    /**
     * Last ad received. It stays here after showing until a later load replaces it.
     */
    public TTRewardVideoAd rewardVideoAd;
    /**
     * Listeners read this field when they fire, so events from an older ad that arrive after a new
     * loadAd reach the newer callback.
     */
    public AdCallback callback;

    public TtRewardAdProvider(Activity activity) {
        this.activity = activity;
    }

    public static TtRewardAdProvider instance;

    /**
     * Every call binds the shared instance to the activity it passes, so ads are created and shown
     * on the caller's activity.
     */
    public static TtRewardAdProvider getInstance(Activity activity) {
        synchronized (TtRewardAdProvider.class) {
            if (instance == null) {
                instance = new TtRewardAdProvider(activity);
            }
            instance.activity = activity;
        }
        return instance;
    }

    @Override
    public void loadAd(AdCallback callback) {
        this.callback = callback;
        loadRewardVideo();
    }

    public final void loadRewardVideo() {
        // A new TTAdNative is made for each load, using whatever activity is bound at that moment.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The code id is the same AppConfig value that AdManager sends in its server notice for
        // non-huawei channels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.tencentAppIdBackup)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder().setRewardAmount(2000).setRewardName("图趣AI-Reward").build())

                .build();
        //调用广告位请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                DebugLog.info("加载失败----" + s);
                TtRewardAdProvider.this.callback.onFailed();
            }

            //激励视频广告加载完成后，展示广告
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // Both the load callback and the cache callback store the ad and try to show it.
                // showRewardVideo goes ahead only when the mediation manager reports the ad ready.
                TtRewardAdProvider.this.rewardVideoAd = ttRewardVideoAd;
                TtRewardAdProvider.this.showRewardVideo();
            }

            @Override
            public void onRewardVideoCached() {
            }

            //激励广告缓存成功后，展示广告
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                TtRewardAdProvider.this.rewardVideoAd = ttRewardVideoAd;
                TtRewardAdProvider.this.showRewardVideo();
            }
        });
    }

    public final void showRewardVideo() {
        // If the ad is null or not ready, nothing is shown and no callback method runs for this
        // call.
        if (rewardVideoAd != null && rewardVideoAd.getMediationManager().isReady()) {
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    callback.onAdShown();
                }

                @Override
                public void onAdVideoBarClick() {
                }

                @Override
                public void onAdClose() {
                    callback.onAdClose();
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onVideoError() {
                    // Reported as a failure, which in AdManager flips the slot and may retry.
                    callback.onFailed();
                }

                @Override
                public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
                }

                @Override
                public void onSkippedVideo() {
                }

                @Override
                public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle extraInfo) {
                    // onRewarded fires only when rewardVerify is true. onRewardVerify is left
                    // empty, so this is the single path that reports a reward.
                    if (rewardVerify) {
                        callback.onRewarded();
                    }
                }
            });
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }
}
