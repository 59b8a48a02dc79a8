package com.obvetro.meitubao.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    /**
     * @return the system navigation bar height in px, 0 when the system defines none
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
