/*
 * Color helpers: withAlpha scales a color's existing alpha by a factor and keeps its RGB channels.
 */
package com.obvetro.meitubao.utils;

import android.graphics.Color;

public class ColorUtil {
    public static int withAlpha(int rgbColor, float alpha) {
        int red = Color.red(rgbColor);
        if (red > 255) {
            red = 255;
        }
        int green = Color.green(rgbColor);
        if (green > 255) {
            green = 255;
        }
        int blue = Color.blue(rgbColor);
        if (blue > 255) {
            blue = 255;
        }
        // The factor multiplies the current alpha and truncates: 0xFF with 0.5 gives 127, and with
        // 1 it stays 255.
        int a = (int) (Color.alpha(rgbColor) * alpha);
        if (a > 255) {
            a = 255;
        }
        return Color.argb(a, red, green, blue);
    }

    public static int getDefaultColor() {
        return 0xff7a9191;
    }
}
