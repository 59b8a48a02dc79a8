package com.obvetro.meitubao.view.ui.view.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * The colour of a stroke: a plain colour, or a bitmap of the image's size painted through the
 * stroke (as the mosaic does).
 */
public class DoodleColor {

    private final int color;
    private final Bitmap bitmap;

    public DoodleColor(int color) {
        this.color = color;
        this.bitmap = null;
    }

    public DoodleColor(Bitmap bitmap) {
        this.color = Color.BLACK;
        this.bitmap = bitmap;
    }

    public void config(Paint paint) {
        paint.setColor(color);
        paint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }
}
