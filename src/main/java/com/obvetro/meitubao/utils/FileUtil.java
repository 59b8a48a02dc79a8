/*
 * Reads and writes files, bitmaps, base64 payloads, strings and serialized objects in the app's
 * own folders, and copies images and videos into the system gallery. Folder getters end in mkdirs,
 * so callers get a folder that exists once creation succeeds. Writers call ensureFileExists before
 * opening an output stream, and byte transfers go through copy. Most methods print an IOException
 * and report failure as false, "" or null, while writeBytes, readBytes and copy throw it to the
 * caller.
 */
package com.obvetro.meitubao.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写和应用目录
 * <p>
 * Working folders live in the app's external files directory, or in its internal files directory
 * when there is no external storage. Every folder getter creates the folder it returns.
 */
public class FileUtil {

    /**
     * 外部存储（没有时为内部存储）下的子目录
     */
    public static File getExternalOrInternalDir(String name) {
        Context context = AppTu.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable, so the same name is
        // used under the internal files folder instead.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        // The result of folder creation is not checked, so the File comes back even if creation
        // failed.
        return mkdirs(dir);
    }

    public static String getDirPath(String name) {
        return getExternalOrInternalDir(name).getAbsolutePath();
    }

    /**
     * getWorkDir, getStorageDir, getDirPath and getExternalFilesSubDir all give the same folder as
     * getExternalOrInternalDir.
     */
    public static File getWorkDir(String name) {
        return getExternalOrInternalDir(name);
    }

    public static File getStorageDir(String name) {
        return getExternalOrInternalDir(name);
    }

    /**
     * 应用外部存储下的子目录
     */
    public static File getExternalFilesSubDir(String name) {
        // Like the other getters, this also falls back to internal storage when no external folder
        // is available.
        return getExternalOrInternalDir(name);
    }

    /**
     * 应用内部存储下的子目录
     */
    public static File getFilesSubDir(String name) {
        // Always the internal files folder, even when external storage is present.
        return mkdirs(new File(AppTu.getInstance().getFilesDir(), name));
    }

    /**
     * Lives under the app cache folder, which the system may clear when storage runs low.
     */
    public static File getCacheSubDir(String name) {
        return mkdirs(new File(AppTu.getInstance().getCacheDir(), name));
    }

    /**
     * 系统相册目录
     */
    public static File getPicturesDir() {
        // A shared public folder outside the app's own directories, unlike the getters above.
        return mkdirs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    public static File getMusicDir() {
        return mkdirs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
    }

    public static File mkdirs(File dir) {
        // The exists check skips the mkdirs call for folders already present.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Creates the parent folders and an empty file when the file is missing.
     */
    public static void ensureFileExists(String path) {
        File file = new File(path);
        try {
            // getParentFile is null for a bare file name with no folder part.
            if (file.getParentFile() != null) {
                mkdirs(file.getParentFile());
            }
            // An existing file is left as it is; the caller's FileOutputStream truncates it when
            // opened.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            // Failure is only printed; opening the stream afterwards surfaces the real error to
            // the caller.
            e.printStackTrace();
        }
    }

    /**
     * 保存位图到指定路径
     *
     * @return false when the bitmap is null or the file cannot be written
     */
    public static boolean saveBitmap(Bitmap.CompressFormat format, int quality, Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        ensureFileExists(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // compress returns false when the encoder fails, and that result is passed back
            // unchanged.
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String from, String to) {
        // The source is opened before ensureFileExists, so a missing source fails without creating
        // an empty target.
        try (InputStream in = new FileInputStream(from)) {
            ensureFileExists(to);
            try (OutputStream out = new FileOutputStream(to)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // copy reads in 8 KB chunks and closes neither stream; the caller owns both.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /**
     * 删除文件或目录（含其中全部内容）
     *
     * @param deleteSelf false keeps the folder itself and removes only what is inside
     */
    public static void delete(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so files go straight to deletion, while a
        // folder's children are removed first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (deleteSelf) {
            // The result of delete is ignored, so a file that cannot be removed stays without any
            // report.
            file.delete();
        }
    }

    /**
     * Base64 解码后写入文件（视频、图片等原始字节）
     *
     * @return false when nothing decodes from base64 (no file is written then)
     */
    public static boolean writeBase64ToFile(String base64, String path) {
        if (base64 == null) {
            return false;
        }
        try {
            // Base64.DEFAULT accepts line breaks; malformed input throws IllegalArgumentException,
            // which is caught below.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Input that decodes to no bytes returns false before any file is created.
            if (bytes.length == 0) {
                return false;
            }
            writeBytes(bytes, path);
            return true;
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBase64ToFile(String base64, String path) {
        return writeBase64ToFile(base64, path);
    }

    /**
     * 把Base64图片列表逐个写成文件
     *
     * @return the paths written, in list order; an image that fails is left out
     */
    public static List<String> saveBase64ImagesToFiles(List<String> images, String prefix, File dir) {
        List<String> paths = new ArrayList<>();
        if (images == null) {
            return paths;
        }
        mkdirs(dir);
        // One timestamp is shared by the batch, and the index keeps names apart: prefix "art",
        // time T and index 2 give art_T_2.png. A failed image leaves a gap in the names but not in
        // the list.
        long time = System.currentTimeMillis();
        for (int i = 0; i < images.size(); i++) {
            // The .png extension is used whatever format the decoded bytes hold.
            String path = new File(dir, prefix + "_" + time + "_" + i + ".png").getAbsolutePath();
            if (writeBase64ToFile(images.get(i), path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    public static void writeBytes(byte[] bytes, String path) throws IOException {
        // Existing content is replaced, not appended to.
        ensureFileExists(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
            out.flush();
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is held in memory, so its size is bounded by the heap.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    /**
     * 把文本存到内部存储，每个key一个文件（key可以为空串）
     */
    public static File internalStringFile(String key) {
        // Each key maps to a file named "s_" plus the key, inside the internal "strings" folder.
        return new File(getFilesSubDir("strings"), "s_" + key);
    }

    public static void saveStringToInternal(String content, String key) {
        try {
            // Null content is stored as an empty file, so reading it back gives "", the same
            // result as a key that was never saved.
            writeBytes((content == null ? "" : content).getBytes("UTF-8"), internalStringFile(key).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the text saved under key, or "" when nothing was saved
     */
    public static String readStringFromInternal(String key) {
        File file = internalStringFile(key);
        // isFile is false both for a missing path and for a folder.
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(readBytes(file), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveString(String content, String key) {
        saveStringToInternal(content, key);
    }

    public static String readString(String key) {
        return readStringFromInternal(key);
    }

    /**
     * saveCache and readCache use the same files as saveString and readString, so equal keys share
     * one file.
     */
    public static void saveCache(String content, String key) {
        saveStringToInternal(content, key);
    }

    public static String readCache(String key) {
        return readStringFromInternal(key);
    }

    /**
     * 序列化对象到文件
     */
    public static boolean writeObjectToFile(Object object, File file) {
        // A non-serializable object makes writeObject throw NotSerializableException, an
        // IOException, so the method returns false.
        ensureFileExists(file.getAbsolutePath());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the object, or null when the file is missing or holds no readable object
     */
    public static Object readObjectFromFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A stored class that cannot be found gives ClassNotFoundException, and the method
            // returns null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 复制图片到系统相册
     */
    public static boolean saveImageToGallery(String path, String name) {
        // The MIME type is fixed at image/jpeg whatever the source file's format.
        return saveToGallery(path, name, "image/jpeg", Environment.DIRECTORY_PICTURES,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static boolean saveVideoToGallery(String path, String name) {
        return saveToGallery(path, name, "video/mp4", Environment.DIRECTORY_MOVIES,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * From Android 10 the file goes in through MediaStore; before that it is copied into the
     * public folder and a media scan is requested.
     */
    public static boolean saveToGallery(String path, String name, String mimeType, String publicDir, Uri collection) {
        Context context = AppTu.getInstance();
        // Build.VERSION_CODES.Q is API level 29, from which RELATIVE_PATH and scoped MediaStore
        // inserts are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // RELATIVE_PATH places the item in the named public folder, for example Pictures.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, publicDir);
            // insert returns null when the provider does not create the entry.
            Uri uri = context.getContentResolver().insert(collection, values);
            if (uri == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                copy(in, out);
                return true;
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                // The entry inserted above is removed so the gallery does not keep an empty item.
                context.getContentResolver().delete(uri, null, null);
                return false;
            }
        }
        // Before Android 10 the copy goes straight into the shared public folder, which needs
        // write access to shared storage.
        File target = new File(mkdirs(Environment.getExternalStoragePublicDirectory(publicDir)), name);
        if (!copyFile(path, target.getAbsolutePath())) {
            return false;
        }
        // The scan broadcast asks the media scanner to index the new file so the gallery shows it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return true;
    }

    /**
     * @return total bytes of a file, or of everything inside a folder
     */
    public static long getFileSize(File file) {
        // Null or missing paths count as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Folders are summed recursively over all nested files.
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static String getDirectorySizeText(String path) {
        return formatFileSize(getFileSize(new File(path)));
    }

    /**
     * 格式化大小，如 "0.0 B"、"1.5 MB"
     */
    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Stops at TB: 1536 gives 1.5 KB, 1572864 gives 1.5 MB, and anything at or above 1024 TB
        // stays in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // DecimalFormat follows the default locale, so the decimal separator may be a comma.
        return new DecimalFormat("0.0").format(value) + " " + units[unit];
    }

    /**
     * @return width × height of the image file, 0 when it is not an image
     */
    public static long getImageArea(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth and outHeight are -1 when decoding fails and are clamped to 0; the long cast
        // comes before the multiply so large images cannot overflow int.
        return Math.max(0, options.outWidth) * (long) Math.max(0, options.outHeight);
    }
}
