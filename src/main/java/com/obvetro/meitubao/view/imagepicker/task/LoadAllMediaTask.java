/*
 * Runnable that queries local images and then videos through the two query loaders. It merges both
 * lists with MediaResultFactory.fromMixed and hands the result to the callback on whatever thread
 * runs it.
 */
package com.obvetro.meitubao.view.imagepicker.task;

import android.content.Context;

import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.listener.ResultCallback;
import com.obvetro.meitubao.view.imagepicker.loader.ImageQueryLoader;
import com.obvetro.meitubao.view.imagepicker.loader.MediaResultFactory;
import com.obvetro.meitubao.view.imagepicker.loader.VideoQueryLoader;

import java.util.ArrayList;

/**
 * Description:图片和视频本地获取
 */
public class LoadAllMediaTask implements Runnable {

    public Context context;
    public ResultCallback callback;
    public ImageQueryLoader imageLoader;
    public VideoQueryLoader videoLoader;


    public LoadAllMediaTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        imageLoader = new ImageQueryLoader(context);
        videoLoader = new VideoQueryLoader(context);
    }

    @Override
    public void run() {
        ArrayList<MediaItem> images = new ArrayList<>();
        ArrayList<MediaItem> videos = new ArrayList<>();

        // The loaders are public fields. If one has been nulled, its list stays empty instead of
        // failing, and the other media type is still delivered.
        if (imageLoader != null) {
            images = imageLoader.load();
        }

        if (videoLoader != null) {
            videos = videoLoader.load();
        }

        // With a null callback the queries still run, but the result is discarded.
        if (callback != null) {
            callback.onResult(MediaResultFactory.fromMixed(context, images, videos));
        }
    }
}
