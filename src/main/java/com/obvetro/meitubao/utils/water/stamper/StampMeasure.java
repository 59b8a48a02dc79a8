package com.obvetro.meitubao.utils.water.stamper;

import android.graphics.Bitmap;

public class StampMeasure {

    /**
     * @return {width, height} of the bitmap
     */
    public static int[] measure(Bitmap bitmap) {
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }
}
