/*
 * Thin static helpers that pass directory lookups to methods inherited from FileUtil, build an
 * absolute path under the external storage root, and write a Bitmap to a file as JPEG.
 */
package com.obvetro.meitubao.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 存储目录和文件读写：FileUtil的全部方法，另有以下几个
 */
public class StorageUtils extends FileUtil {

    public static File getInternalFilesSubDir(String name) {
        return getFilesSubDir(name);
    }

    public static File getFolder(String name) {
        return getExternalOrInternalDir(name);
    }

    /**
     * @param relativePath a path under the external storage root
     */
    public static String getExternalStoragePath(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath).getAbsolutePath();
    }

    public static File getMoviesDir() {
        return mkdirs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
    }

    /**
     * Calls ensureFileExists before opening the stream, and passes quality straight to
     * Bitmap.compress, which takes 0 to 100 for JPEG; try-with-resources closes the stream even if
     * compress throws.
     */
    public static void saveHighQualityJpeg(Bitmap bitmap, String path, int quality) throws IOException {
        ensureFileExists(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        }
    }
}
