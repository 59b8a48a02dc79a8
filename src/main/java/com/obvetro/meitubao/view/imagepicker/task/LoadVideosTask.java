/*
 * Runnable that queries device videos through VideoQueryLoader. It passes them, wrapped by
 * MediaResultFactory.fromVideos, to the callback on the thread that runs it.
 */
package com.obvetro.meitubao.view.imagepicker.task;

import android.content.Context;

import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.listener.ResultCallback;
import com.obvetro.meitubao.view.imagepicker.loader.MediaResultFactory;
import com.obvetro.meitubao.view.imagepicker.loader.VideoQueryLoader;

import java.util.ArrayList;

/**
 * Description:视频本地获取
 */
public class LoadVideosTask implements Runnable {

    public Context context;
    public ResultCallback callback;
    public VideoQueryLoader loader;


    public LoadVideosTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        loader = new VideoQueryLoader(context);
    }

    @Override
    public void run() {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();

        // If the public loader field has been set to null, the callback gets an empty list instead
        // of an error.
        if (loader != null) {
            mediaItems = loader.load();
        }

        // With no callback the query still runs, but its result is dropped.
        if (callback != null) {

            callback.onResult(MediaResultFactory.fromVideos(context, mediaItems));
        }
    }
}
