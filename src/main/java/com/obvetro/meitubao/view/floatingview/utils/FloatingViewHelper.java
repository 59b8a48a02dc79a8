package com.obvetro.meitubao.view.floatingview.utils;

import android.content.Context;

import com.obvetro.meitubao.utils.networkutil.AppTu;

/**
 * Context for the floating view, which outlives the activities it moves between: the application.
 */
public class FloatingViewHelper {

    public static Context getContext() {
        return AppTu.getInstance();
    }
}
