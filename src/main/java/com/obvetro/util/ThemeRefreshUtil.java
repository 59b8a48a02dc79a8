/*
 * Runs fragment view resets after a configuration change. refreshFragmentsOnConfigChange resets
 * once immediately, then about 300 ms later calls FragmentViewUtils.resetFragmentViewsDelayed,
 * which resets again and once more about 100 ms after that. resetActivityFragments only forwards
 * the activity to ScreenUtils.resetActivity.
 */
package com.obvetro.util;

import android.content.res.Configuration;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 主题刷新工具类
 * 提供通用的夜间模式刷新功能
 */
public class ThemeRefreshUtil {

    /**
     * 刷新Activity的所有Fragment
     * @param activity 当前Activity
     * @param newConfig 新的配置信息
     */
    public static void refreshFragmentsOnConfigChange(FragmentActivity activity, Configuration newConfig) {
        if (activity == null) {
            return;
        }

        // 获取当前UI模式
        int currentUiMode = newConfig.uiMode;

        // 重置所有Fragment的View状态
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // First pass, run synchronously on the calling thread.
        FragmentViewUtils.resetFragmentViews(fragmentManager);

        // 延迟执行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main Looper.
                // Taking the call as t = 0, passes run at roughly 0, 300 and 400 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentViewUtils.resetFragmentViewsDelayed(fragmentManager);
                    }
                }, 300);
            }
        });
    }


    /**
     * 简化版本：仅重置Activity的Fragment状态
     * @param activity 当前Activity
     */
    public static void resetActivityFragments(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // A null activity returns earlier, so ScreenUtils.resetActivity is never called with null
        // here.
        ScreenUtils.resetActivity(activity);
    }
}
