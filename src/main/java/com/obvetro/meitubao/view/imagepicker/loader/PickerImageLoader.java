package com.obvetro.meitubao.view.imagepicker.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.obvetro.meitubao.view.imagepicker.utils.ImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes cell thumbnails itself, without Glide: a video's frame, or an image decoded at a reduced
 * size. The work runs off the UI thread; a recycled cell only shows the thumbnail of its latest
 * path.
 */
public class PickerImageLoader implements ImageLoader {

    private static final int THUMB_SIZE = 240;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    @Override
    public void loadImage(ImageView imageView, String path) {
        imageView.setTag(path);
        imageView.setImageDrawable(null);
        EXECUTOR.execute(() -> {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumb == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMB_SIZE);
                options.inJustDecodeBounds = false;
                thumb = BitmapFactory.decodeFile(path, options);
            }
            Bitmap result = thumb;
            imageView.post(() -> {
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            });
        });
    }
}
