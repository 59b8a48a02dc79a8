// Stand-in for Huawei's ads kit RewardAd (com.huawei.hms.ads.reward): loads no ad, reports "no ad"
// to the load listener and never reports a reward.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.NoAd;

public class RewardAd {

    public RewardAd(Context context, String adId) {
    }

    public void loadAd(AdParam param, final RewardAdLoadListener listener) {
        NoAd.report(new Runnable() {
            @Override
            public void run() {
                listener.onRewardAdFailedToLoad(NoAd.CODE);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
    }
}
