// Stand-in for Huawei's ads kit RewardAdLoadListener (com.huawei.hms.ads.reward).
package com.huawei.hms.ads.reward;

public abstract class RewardAdLoadListener {
    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
