package com.obvetro.meitubao.view.floatingview.utils;

import android.content.Context;

import com.obvetro.meitubao.utils.networkutil.AppTu;

/**
 * The context the floating bubble is built with: the screen in front when there is one, so the
 * bubble takes that screen's theme, else the application.
 */
public class FloatingViewHelper {

    public static Context getContext() {
        Context context = AppTu.getInstance().getAppContext();
        return context != null ? context : AppTu.getInstance();
    }
}
