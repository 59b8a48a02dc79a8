/*
 * Merges image and video lists into one, keeping only entries whose path names a file that exists
 * right now, then sorts them by update time, descending. fromImages and fromVideos pass an empty
 * list for the other kind. The file checks touch storage, so they run on the caller's thread.
 */
package com.obvetro.meitubao.view.imagepicker.loader;

import android.content.Context;

import com.obvetro.meitubao.view.imagepicker.data.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns what the loaders found into the list the picker shows: only files that still exist,
 * newest first.
 */
public class MediaResultFactory {

    public static ArrayList<MediaItem> fromImages(Context context, ArrayList<MediaItem> images) {
        return fromMixed(context, images, new ArrayList<>());
    }

    public static ArrayList<MediaItem> fromVideos(Context context, ArrayList<MediaItem> videos) {
        return fromMixed(context, new ArrayList<>(), videos);
    }

    public static ArrayList<MediaItem> fromMixed(Context context, ArrayList<MediaItem> images, ArrayList<MediaItem> videos) {
        ArrayList<MediaItem> result = new ArrayList<>();
        addExisting(result, images);
        addExisting(result, videos);
        // The comparator puts b before a, which gives descending order: times 2000 and 5000 come
        // out 5000 first. The sort is stable, so on equal times images stay ahead of videos.
        Collections.sort(result, (a, b) -> Long.compare(b.getUpdateTime(), a.getUpdateTime()));
        return result;
    }

    private static void addExisting(List<MediaItem> result, List<MediaItem> items) {
        for (MediaItem item : items) {
            // The null check keeps new File from throwing on a row without a path.
            if (item.getPath() != null && new File(item.getPath()).exists()) {
                result.add(item);
            }
        }
    }
}
