/*
 * Loads a splash ad sized to the screen into splash_container and then opens HomeActivity. The ad
 * is drawn only when rendering succeeds. At that point its view replaces the container contents
 * and a report is uploaded on a new thread. A load failure, a render failure or closing the ad
 * each start HomeActivity and finish this activity. onDestroy releases the rendered ad's mediation
 * manager.
 */
package com.obvetro.meitubao.adManage.gromore.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.gromore.config.AdManagerHolder;
import com.obvetro.meitubao.adManage.util.DisplayUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.activity.HomeActivity;

public class HomeSplashActivity extends Activity {

    public FrameLayout splashContainer;
    public TTAdNative.CSJSplashAdListener splashLoadListener;
    public CSJSplashAd splashAd;
    public CSJSplashAd.SplashAdListener splashAdListener;

    /**
     * Must run before the load call, which passes splashLoadListener. It also sets
     * splashAdListener, which render success attaches to the ad.
     */
    public final void initListeners() {
        splashLoadListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Intent intent = new Intent(HomeSplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // Kept in the field so onDestroy can release its mediation manager.
                splashAd = ad;

                ad.setSplashAdListener(splashAdListener);
                View view = ad.getSplashView();
                DisplayUtils.adaptView(view);
                // Clearing the container first leaves exactly one splash view shown.
                splashContainer.removeAllViews();
                splashContainer.addView(view);
                // The report runs on its own thread and an AppException is only printed, so
                // display and navigation do not depend on it.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().uploadAdNotify("OPEN_SCREEN", AppConfig.CSJ_APPID_USER);
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Intent intent = new Intent(HomeSplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
        splashAdListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                Intent intent = new Intent(HomeSplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    /**
     * 加载开屏广告
     */
    public final void loadSplashAd() {
        // 1.获取到广告位id,初始化宽高
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.CSJ_APPID_USER)
                .setImageAcceptedSize(DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this))
                .build();
        // createAdNative depends on AdManagerHolder having started the SDK earlier.
        TTAdNative adNative = AdManagerHolder.getAdManager().createAdNative(this);
        initListeners();
        // initListeners runs first so the listener passed here is not null; 1000 is the load
        // timeout argument.
        adNative.loadSplashAd(adSlot, splashLoadListener, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        splashContainer = findViewById(R.id.splash_container);
        // 加载开屏广告
        loadSplashAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the ad and its mediation manager are null-checked, since splashAd stays null if
        // rendering never succeeded.
        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
        }
    }
}
