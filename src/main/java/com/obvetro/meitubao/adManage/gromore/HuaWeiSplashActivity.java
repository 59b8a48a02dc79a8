/*
 * Shows a splash ad in the layout's SplashView and then opens HomeActivity. onCreate loads the ad
 * and posts a 10-second timeout message. Load failure, ad dismissal, the timeout and a restart of
 * the activity all lead to jumpToHome. There, hasPaused keeps repeated calls from starting
 * HomeActivity again. The pause, resume and destroy lifecycle steps are forwarded to the
 * SplashView. The timeout is deferred through timeoutPending while the window lacks focus.
 */
package com.obvetro.meitubao.adManage.gromore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.HomeActivity;

public class HuaWeiSplashActivity extends Activity {

    public static final String TAG = "HuaWeiSplashActivity";

    /**闪屏页广告位*/
    public SplashView splashView;

    /**闪屏页广告之前是否暂停过*/
    public boolean hasPaused = false;

    /**
     * Only the timeout callback sets this and only onWindowFocusChanged clears it, so it is true
     * only between a timeout that fired without focus and the next focus gain.
     */
    private boolean timeoutPending = false;

    /**倒计时的Handler*/
    public Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The timeout navigates only while the window has focus. Otherwise it is kept
            // pending, and the splash is left once the window regains focus.
            if (hasWindowFocus()) {
                finishSplash(HuaWeiSplashActivity.this);
            } else {
                timeoutPending = true;
            }
            // Returning false passes the message on to Handler.handleMessage, which does nothing
            // because this Handler is not subclassed.
            return false;
        }
    });

    public SplashView.SplashAdLoadListener adLoadListener = new SplashView.SplashAdLoadListener() {
        @Override
        public void onAdLoaded() {
            // 广告加载成功回调
            Log.i(TAG, "SplashAdLoadListener onAdLoaded.");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // 广告加载失败回调
            Log.i(TAG, "SplashAdLoadListener onAdFailedToLoad, errorCode: " + errorCode);
            // Leaves at once instead of waiting for the timeout; the still-queued message is
            // removed in onStop, and hasPaused turns any later call into a no-op.
            finishSplash(HuaWeiSplashActivity.this);
        }

        @Override
        public void onAdDismissed() {
            // 广告关闭回调
            Log.i(TAG, "SplashAdLoadListener onAdDismissed.");
            // The upload runs on the pool thread, off the main thread, and any AppException is
            // dropped, so a failed report never delays or blocks leaving the splash.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //上传广告曝光点击
                    try {
                        MeituApi.getInstance().uploadAdNotify("OPEN_SCREEN", "YOUR_HW_SPLASH_AD_ID");
                    } catch (AppException e) {
                        // 上报失败时忽略
                    }
                }
            });
            // Navigation does not wait for the upload above to finish.
            finishSplash(HuaWeiSplashActivity.this);
        }
    };

    public SplashAdDisplayListener adDisplayListener = new SplashAdDisplayListener() {
        @Override
        public void onAdShowed() {
            // 广告曝光回调
            Log.i(TAG, "SplashAdDisplayListener onAdShowed.");
        }

        @Override
        public void onAdClick() {
            // 广告点击回调
            Log.i(TAG, "SplashAdDisplayListener onAdClick.");
        }
    };

    /**
     * Static entry used by the listeners and the timeout; it only forwards to jumpToHome on the
     * given activity.
     */
    public static void finishSplash(HuaWeiSplashActivity splashActivity) {
        splashActivity.jumpToHome();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 加载开屏广告
        loadAd();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "SplashActivity onDestroy.");
        super.onDestroy();
        if (splashView != null) {
            splashView.destroyView();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "SplashActivity onPause.");
        super.onPause();
        if (splashView != null) {
            splashView.pauseView();
        }
    }

    /**
     * onStop has already set hasPaused to true, so it must be reset here or jumpToHome would
     * return without navigating.
     */
    @Override
    public void onRestart() {
        Log.i(TAG, "SplashActivity onRestart.");
        super.onRestart();
        // 重新进入开屏时直接跳转至主页
        this.hasPaused = false;
        this.jumpToHome();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "SplashActivity onResume.");
        super.onResume();
        if (splashView != null) {
            splashView.resumeView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && timeoutPending) {
            timeoutPending = false;
            finishSplash(this);
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, "SplashActivity onStop.");
        // Removing message 1001 keeps the timeout from firing while stopped; setting hasPaused
        // makes ad callbacks that arrive in the background do nothing until onRestart navigates.
        timeoutHandler.removeMessages(1001);
        this.hasPaused = true;
        super.onStop();
    }

    /**
     * The first call sets hasPaused, starts HomeActivity and finishes; any later call only logs
     * and returns. For example, a dismissal at 4 s navigates and a timeout at 10 s returns early.
     */
    public final void jumpToHome() {
        Log.i(TAG, "jump hasPaused: " + this.hasPaused);
        if (this.hasPaused) {
            return;
        }
        this.hasPaused = true;
        Log.i(TAG, "jump into application");
        Intent intent = new Intent(HuaWeiSplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Needs the layout set first, because splash_ad_view is looked up here; onCreate calls
     * setContentView before this.
     */
    public final void loadAd() {
        Log.i(TAG, "Start to load ad");
        // Locks the current orientation so the value read by getOrientationType stays valid while
        // the ad shows.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // 配置是否广告支持横竖屏
        int orientation = getOrientationType();
        // 配置广告请求实体对象
        AdParam adParam = new AdParam.Builder().build();
        // 创建广告位实体对象
        splashView = findViewById(R.id.splash_ad_view);
        // 设置广告状态监听
        splashView.setAdDisplayListener(adDisplayListener);
        // [可选] Logo自定义配置，并自定义Logo图片
        splashView.setLogoResId(R.drawable.app_icon);
        // 配置Ad的音频焦点抢占类型
        splashView.setAudioFocusType(1);
        // 加载广告
        splashView.load("YOUR_HW_SPLASH_AD_ID", orientation, adParam, adLoadListener);
        Log.i(TAG, "End to load ad");
        // Dropping any earlier timeout means a repeated call restarts the 10000 ms window instead
        // of queuing two messages.
        timeoutHandler.removeMessages(1001);
        timeoutHandler.sendEmptyMessageDelayed(1001, 10000L);
    }

    /**
     * Only ORIENTATION_LANDSCAPE gives landscape; portrait, undefined or any other value falls
     * through to SCREEN_ORIENTATION_PORTRAIT.
     */
    public final int getOrientationType() {
        int orientationType;
        Configuration mConfiguration = getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            orientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; // 横屏
        } else { // 竖屏
            orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 竖屏
        }
        return orientationType;
    }
}
