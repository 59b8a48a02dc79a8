package com.obvetro.meitubao.view.imagepicker.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.view.imagepicker.utils.ImageLoader;

/**
 * Loads cell thumbnails with Glide (for a video, its first frame).
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext()).load(path).centerCrop().into(imageView);
    }
}
