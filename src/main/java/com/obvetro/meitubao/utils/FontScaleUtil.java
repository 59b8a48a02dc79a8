/*
 * Caps large system font scaling: when fontScale is 1.3 or more, getResources rewrites the given
 * Resources to fontScale 1.2 before returning it.
 */
package com.obvetro.meitubao.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

public class FontScaleUtil {
    public static Float defaultFontScale;

    public static Resources getResources(Resources res) {
        Configuration configuration = res.getConfiguration();
        if (defaultFontScale == null) {
            // This is set only on the first call; for example, a fontScale of 1.25 stores 0.8.
            defaultFontScale = (1 / configuration.fontScale);
        }
        if (isLargeFont(configuration)) {
            Configuration newConfiguration = new Configuration();
            newConfiguration.fontScale = 1.2f;
            res.updateConfiguration(newConfiguration, res.getDisplayMetrics());
        }

        return res;

    }

    public static boolean isLargeFont(Configuration configuration) {
        return configuration.fontScale >= 1.3f;
    }
}
