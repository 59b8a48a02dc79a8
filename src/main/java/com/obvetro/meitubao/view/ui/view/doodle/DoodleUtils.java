package com.obvetro.meitubao.view.ui.view.doodle;

import android.graphics.Bitmap;

public class DoodleUtils {

    /**
     * A colour that paints the doodle's image in blocks of level x level pixels.
     */
    public static DoodleColor getMosaicColor(DoodleView doodleView, int level) {
        Bitmap image = doodleView.getBitmap();
        int width = Math.max(1, image.getWidth() / level);
        int height = Math.max(1, image.getHeight() / level);
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, false);
        return new DoodleColor(Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false));
    }
}
