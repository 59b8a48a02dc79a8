/*
 * Logs each page name and reports it to Umeng as a "page_view" event labelled with the page.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 页面访问统计
 */
public class PageTracker {

    public static void track(Context context, String page) {
        DebugLog.info("page: " + page);
        MobclickAgent.onEvent(context, "page_view", page);
    }
}
