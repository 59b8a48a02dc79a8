/*
 * Launch screen that loads a Huawei splash ad into a SplashView and then opens HomeActivity. Three
 * routes lead to jumpToHome: the ad failing to load or being dismissed, a 30-second handler
 * timeout, and onRestart after the activity was stopped. The hasPaused flag lets only the first
 * route open HomeActivity and finish the splash. onStop sets the flag and drops the timeout, and
 * onRestart clears it before jumping. Lifecycle calls pause, resume and destroy the SplashView.
 */
package com.obvetro.meitubao.adManage;

import android.app.Activity;
import android.content.Intent;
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
import com.obvetro.meitubao.view.activity.HomeActivity;

public class SplashActivity extends Activity {
    public static final String TAG = "SplashActivity";
    public SplashView splashView;
    /**
     * True once the jump has happened or the activity is stopped. While it is true, jumpToHome
     * does nothing.
     */
    public boolean hasPaused = false;
    /**
     * Set when the timeout fires without window focus. onWindowFocusChanged consumes it and leaves
     * the splash.
     */
    private boolean timeoutPending = false;

    /**
     * Handles the 30-second timeout. It only leaves the splash when the window has focus. Without
     * focus the timeout is kept pending and the splash is left once the window regains focus.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            boolean isFocus = hasWindowFocus();
            if (isFocus) {
                finishSplash(SplashActivity.this);
            } else {
                timeoutPending = true;
            }
            return false;
        }
    });

    /**
     * Create a SplashView to show splash ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash3);
        loadAd();
    }

    /**
     * Landscape maps to 0. Portrait and any other value, including undefined, map to 1. The result
     * is passed to splashView.load.
     */
    public final int getOrientationMode() {
        int screenOrientation = getResources().getConfiguration().orientation;
        int splashViewOrientation = 1;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashViewOrientation = 0;
        }
        return splashViewOrientation;
    }

    public final void loadAd() {
        Log.i(TAG, "Start to load ad");
        //Set the screen orientation for the splash ad to match the setting of manifest.
        setRequestedOrientation(14);
        int orientation = getOrientationMode();
        AdParam adParam = new AdParam.Builder().build();
        splashView = findViewById(R.id.splash_ad_view);
        //Set a listener to listen the display events of splash ad.
        splashView.setAdDisplayListener(displayListener);
        splashView.setLogo(findViewById(R.id.logo_area));
        splashView.setLogoResId(R.mipmap.ic_launcher);
        splashView.setAudioFocusType(1);

        // loadListener and displayListener are field initializers, so they are already set by the
        // time onCreate gets here. The 30-second timeout is queued only after the load is
        // requested.
        splashView.load("SPLASH_AD_ID", orientation, adParam, loadListener);
        Log.i(TAG, "End to load ad");
        // Don't keep splash too long
        handler.sendEmptyMessageDelayed(1001, 30000);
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

    @Override
    public void onRestart() {
        Log.i(TAG, "SplashActivity onRestart.");
        super.onRestart();
        // Coming back to a stopped splash clears the guard and jumps at once, e.g. after the user
        // leaves during the ad and returns.
        hasPaused = false;
        jumpToHome();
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
        // Runs the timeout that was deferred because the window lacked focus when it fired.
        if (hasFocus && timeoutPending) {
            timeoutPending = false;
            finishSplash(this);
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, "SplashActivity onStop.");
        // Dropping the timeout and setting hasPaused keep both the timer and late ad callbacks
        // from jumping while the activity is stopped. onRestart then does the jump instead.
        handler.removeMessages(1001);
        hasPaused = true;
        super.onStop();
    }

    // Handle splash ad load callbacks.
    public SplashView.SplashAdLoadListener loadListener = new SplashView.SplashAdLoadListener() {
        public void onAdLoaded() {
            Log.i(TAG, "SplashAdLoadListener onAdLoaded.");
        }

        public void onAdFailedToLoad(int errorCode) {
            Log.i(TAG, "SplashAdLoadListener onAdFailedToLoad, errorCode: " + errorCode);
            // A failed load goes straight to home rather than waiting for the timeout.
            finishSplash(SplashActivity.this);
        }

        public void onAdDismissed() {
            Log.i(TAG, "SplashAdLoadListener onAdDismissed.");
            finishSplash(SplashActivity.this);
        }
    };

    // Handle splash ad display callbacks.
    public SplashAdDisplayListener displayListener = new SplashAdDisplayListener() {
        public void onAdShowed() {
            Log.i(TAG, "SplashAdDisplayListener onAdShowed.");
        }

        public void onAdClick() {
            Log.i(TAG, "SplashAdDisplayListener onAdClick.");
        }
    };

    public static void finishSplash(SplashActivity splashActivity) {
        splashActivity.jumpToHome();
    }

    public final void jumpToHome() {
        Log.i(TAG, "jump hasPaused: " + hasPaused);
        // Only the first caller gets through. For example, a dismissal at 5 s jumps, and a timeout
        // at 30 s then finds hasPaused true and does nothing.
        if (!hasPaused) {
            hasPaused = true;
            Log.i(TAG, "jump into application");
            Intent intent = new Intent(this, HomeActivity.class);
            // finish runs 1000 ms after the HomeActivity start is requested, so the splash closes
            // one second later.
            startActivity(intent);
            // End this splash activity
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);

        }
    }
}
