package com.obvetro.meitubao.utils.water.stamper;

import android.graphics.Bitmap;

/**
 * Result of StampBuilder.start(); both methods do nothing unless overridden.
 */
public abstract class StampCallback {

    public void onSuccess(Bitmap stampedBitmap, int requestCode) {
    }

    public void onFailure(String failure, int requestCode) {
    }
}
