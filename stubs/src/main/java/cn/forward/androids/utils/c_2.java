// Stand-in for the Androids library's Util (cn.forward.androids.utils; the app calls it by its
// shrunk name c_2), which no registry serves.
package cn.forward.androids.utils;

import android.content.Context;

public class c_2 {

    /** dp2px: dp to whole pixels, rounded. */
    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
