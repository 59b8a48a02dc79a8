package com.obvetro.meitubao.view.imagepicker.utils;

import android.widget.ImageView;

/**
 * Shows the thumbnail of a picker cell.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String path);
}
