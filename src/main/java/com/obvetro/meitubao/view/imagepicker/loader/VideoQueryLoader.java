/*
 * Queries MediaStore's external video table on each load() call, newest first, and maps each row
 * to a MediaItem with path, update time in ms, duration and size. The cursor is closed in a
 * finally block, so it is released even if a getter throws.
 */
package com.obvetro.meitubao.view.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obvetro.meitubao.view.imagepicker.data.MediaItem;

import java.util.ArrayList;

/**
 * Reads the device's videos from MediaStore.
 */
public class VideoQueryLoader {

    /**
     * load() reads these columns by index 0 to 4, so their order here must match its getters.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT};

    private final Context context;

    public VideoQueryLoader(Context context) {
        this.context = context;
    }

    public ArrayList<MediaItem> load() {
        ArrayList<MediaItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        // ContentResolver.query may return null; an empty list is returned then.
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.setPath(cursor.getString(0));
                // MediaStore counts seconds.
                item.setUpdateTime(cursor.getLong(1) * 1000);
                // MediaStore gives DURATION in milliseconds, and a value above zero is what marks
                // the item as a video.
                item.setDuration(cursor.getLong(2));
                item.setWidth(cursor.getInt(3));
                item.setHeight(cursor.getInt(4));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
