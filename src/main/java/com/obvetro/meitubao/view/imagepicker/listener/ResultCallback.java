package com.obvetro.meitubao.view.imagepicker.listener;

import com.obvetro.meitubao.view.imagepicker.data.MediaItem;

import java.util.ArrayList;

/**
 * Receives what a load task found, on the task's thread.
 */
public interface ResultCallback {

    void onResult(ArrayList<MediaItem> items);
}
