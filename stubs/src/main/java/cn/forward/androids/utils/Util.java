// Stand-in for the Androids library's Util (cn.forward.androids.utils), which no registry serves.
package cn.forward.androids.utils;

import android.content.Context;

public class Util {

    /** dp to whole pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
