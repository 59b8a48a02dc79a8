/*
 * Shows rewarded ads through two provider slots and passes each outcome on to the caller's
 * AdCallback. getInstance keeps one shared manager per activity, and the constructor fills both
 * slots based on the channel and the device maker. showAd wraps the caller's callback. A failure
 * flips currentIndex and retries once while ads stay enabled. A reward starts a background server
 * notice, bumps the display count and flips the slot.
 */
package com.obvetro.meitubao.adManage;

import android.app.Activity;
import android.os.Build;

import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

public class AdManager {

    public interface AdCallback {
        void onFailed();

        void onRewarded();

        void onAdShown();

        void onAdClose();
    }

    /**
     * Both slots get the same shared provider object from its getInstance, so switching slots
     * issues a second load on that one provider.
     */
    public AdProvider[] providers = new AdProvider[2];
    public int currentIndex = 0; // Index of the provider in use; switched after a failure or a reward
    public Activity activity;
    /**
     * Static, so setAdEnabled on any instance changes it for all of them, and getInstance sets it
     * back to true on every call.
     */
    public static boolean adEnabled = true;

    public static AdManager instance;

    /**
     * A call from another activity makes a new instance, which binds the providers to that
     * activity.
     */
    public static AdManager getInstance(Activity activity) {
        adEnabled = true;
        synchronized (AdManager.class) {
            // A call with a different activity replaces the stored manager. A call with the same
            // activity reuses it, keeping its currentIndex.
            if (instance == null || instance.activity != activity) {
                synchronized (AdManager.class) {
                    instance = new AdManager(activity);
                }
            }
        }

        return instance;
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    public AdManager(Activity activity) {
        this.activity = activity;
        // Both checks are exact, case-sensitive matches. Any other combination, e.g. channel
        // huawei on another brand, uses the Tt provider.
        if (AppTu.getInstance().getChannel().equals("huawei") && Build.MANUFACTURER.equals("HUAWEI")) {
            providers[0] = HuaweiRewardAdProvider.getInstance(activity);
            providers[1] = HuaweiRewardAdProvider.getInstance(activity);
        } else {
            providers[0] = TtRewardAdProvider.getInstance(activity);
            providers[1] = TtRewardAdProvider.getInstance(activity);
        }
    }

    public void setAdEnabled(Boolean status) {
        adEnabled = status;
    }

    public void showAd(AdCallback callback) {
        showAd(callback, 0);
    }

    private void showAd(AdCallback callback, int attempt) {
        // Providers store the callback passed to loadAd in a field, so this wrapper replaces any
        // earlier request's callback on the shared provider.
        providers[currentIndex].loadAd(new AdCallback() {
            @Override
            public void onFailed() {
                DebugLog.debug("加载失败");
                // Each provider slot is tried once per request; the caller is told of the failure
                // once, after the last attempt or when ads are disabled.
                // Toggles 0 and 1, the two valid indices of providers.
                currentIndex = 1 - currentIndex;
                // Trace: attempt 0 fails, index goes from 0 to 1 and attempt 1 runs. If that also
                // fails, index returns to 0, 2 < 2 is false and onFailed fires.
                if (AdManager.this.isAdEnabled() && attempt + 1 < providers.length) {
                    AdManager.this.showAd(callback, attempt + 1);
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onRewarded() {
                //通知服务器已获得激励
                ThreadPoolOperator.getInstance().execute(() -> {
                    // Runs on the pool, so the upload does not delay the caller's onRewarded
                    // below.
                    notifyServer();
                });
                AdDisplayPolicy.incrementAdShowCount();
                callback.onRewarded();
                currentIndex = 1 - currentIndex;
            }

            @Override
            public void onAdShown() {
                callback.onAdShown();
            }

            @Override
            public void onAdClose() {
                callback.onAdClose();
            }

            private static void notifyServer() {
                try {
                    // The channel here comes from manifest metadata rather than from AppTu as in
                    // the constructor. Each branch passes a different second argument with the
                    // notice.
                    if (AppInfo.getMetaDataString("UMENG_CHANNEL").equals("huawei")) {
                        MeituApi.getInstance().uploadAdNotify("MOTIVATE_VIDEO", "REWARD_AD_ID");
                    } else {
                        MeituApi.getInstance().uploadAdNotify("MOTIVATE_VIDEO", AppConfig.tencentAppIdBackup);
                    }
                } catch (AppException e) {
                    DebugLog.debug("通知服务器失败: " + e);
                }

            }
        });
    }
}
