package com.obvetro.meitubao.adManage;

import android.app.Activity;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.obvetro.meitubao.adManage.AdManager.AdCallback;
import com.obvetro.meitubao.utils.AdDisplayPolicy;

public class HuaweiRewardAdProvider extends AdProvider {
    public Activity activity;
    public AdCallback callback;

    public HuaweiRewardAdProvider(Activity activity) {
        this.activity = activity;
    }

    public static HuaweiRewardAdProvider instance;

    /**
     * A single shared instance is kept; each call's activity replaces the previously held one.
     */
    public static HuaweiRewardAdProvider getInstance(Activity activity) {
        synchronized (HuaweiRewardAdProvider.class) {
            if (instance == null) {
                instance = new HuaweiRewardAdProvider(activity);
            } else if (instance.activity != activity) {
                instance.activity = activity;
                instance.rewardAd = null;
            }
        }
        return instance;
    }

    public RewardAd rewardAd; // Define the RewardAd object.

    @Override
    public void loadAd(AdCallback callback) {
        this.callback = callback;
        this.loadRewardAd();
    }

    public final void loadRewardAd() {
        // Create a RewardAd object.
        if (rewardAd == null) {
            // Created with the current activity and reused until the activity changes. Each later
            // call only issues a new load on the same object.
            rewardAd = new RewardAd(activity, "REWARD_AD_ID");
        }
        // Create an ad request to load an ad.
        AdParam adParam = new AdParam.Builder().build();
        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                // Routed to onFailed, which in AdManager triggers another attempt while ads are
                // enabled.
                HuaweiRewardAdProvider.this.callback.onFailed();
            }

            @Override
            public void onRewardedLoaded() {
                showRewardAd();
            }

        };
        rewardAd.loadAd(adParam, rewardAdLoadListener);
    }

    public final void showRewardAd() {
        // Check whether the ad is successfully loaded. If the ad is not successfully loaded, do not invoke the show() method.
        if (rewardAd.isLoaded()) {
            // The ad is loaded. Invoke the show() method to display the ad.
            rewardAd.show(activity, new RewardAdStatusListener() {
                @Override
                public void onRewardAdOpened() {
                    callback.onAdShown();
                }

                @Override
                public void onRewardAdFailedToShow(int errorCode) {
                    callback.onFailed();
                }

                @Override
                public void onRewardAdClosed() {
                    callback.onAdClose();
                }

                @Override
                public void onRewarded(Reward reward) {
                    // AdManager's wrapper also increments this counter in its own onRewarded, so a
                    // reward delivered through AdManager is counted in both places.
                    AdDisplayPolicy.incrementAdShowCount();
                    callback.onRewarded();
                }
            });
        }
    }

}
