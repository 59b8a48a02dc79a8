/*
 * Hosts the fl_content container from mediation_activity_splash and, on destroy, releases
 * splashAd's mediation manager when both are non-null.
 */
package com.obvetro.meitubao.adManage.gromore.splash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.obvetro.meitubao.R;

public class MediationSplashActivity extends Activity {
    public FrameLayout splashContainer;
    public CSJSplashAd splashAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediation_activity_splash);
        splashContainer = this.findViewById(R.id.fl_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both checks are needed: splashAd may be null, and so may the manager it returns.
        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
        }
    }
}
