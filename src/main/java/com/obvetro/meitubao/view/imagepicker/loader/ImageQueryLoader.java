/*
 * Queries MediaStore's external image table on each load() call and turns every row into a
 * MediaItem with path, update time and size, newest first. The GIF filter is read from the
 * PickerConfig singleton at call time. The query and cursor reads run on the caller's thread, and
 * the cursor is closed even when reading throws.
 */
package com.obvetro.meitubao.view.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.manager.PickerConfig;

import java.util.ArrayList;

/**
 * Reads the device's images from MediaStore, leaving out GIFs when the picker filters them.
 */
public class ImageQueryLoader {

    /**
     * load() reads these columns by index 0 to 3, so reordering or inserting a column shifts every
     * getter there.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};

    private final Context context;

    public ImageQueryLoader(Context context) {
        this.context = context;
    }

    public ArrayList<MediaItem> load() {
        // With filterGif set, the selection drops rows whose MIME type is image/gif; otherwise no
        // selection is passed and every image row comes back.
        boolean filterGif = PickerConfig.getInstance().filterGif;
        ArrayList<MediaItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                filterGif ? MediaStore.Images.Media.MIME_TYPE + "!=?" : null,
                filterGif ? new String[]{"image/gif"} : null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // ContentResolver.query may return null; the caller then gets an empty list instead of an
        // exception.
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.setPath(cursor.getString(0));
                // MediaStore counts seconds.
                item.setUpdateTime(cursor.getLong(1) * 1000);
                item.setWidth(cursor.getInt(2));
                item.setHeight(cursor.getInt(3));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
