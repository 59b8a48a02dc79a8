package com.obvetro.meitubao.view.ui.view.doodle;

import android.graphics.Bitmap;

import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;

/**
 * What a DoodleView reports to its owner.
 */
public interface DoodleCallback {

    /**
     * The result of DoodleView.save: the image with the strokes on it, or in manual-repair mode
     * the strokes' mask. what is the value given to save; callback redraws the view.
     */
    void onSaved(DoodleItem doodle, Bitmap bitmap, Runnable callback, int what);

    /**
     * The view has its size and can take settings and touches.
     */
    void onReady(DoodleItem doodle);
}
