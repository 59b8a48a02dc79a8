/*
 * Resolves a Uri to a path string. File and scheme-less Uris give their path, http Uris give their
 * full text, and content Uris are looked up in the MediaStore data column. For a content Uri, it
 * first queries the Uri itself. If that finds nothing, it retries against the external images
 * table, using the id taken from the Uri's last path segment.
 */
package com.obvetro.meitubao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * 媒体文件路径工具类
 * 提供从Uri获取实际文件路径的方法
 */
public class MediaPathUtils {
    
    /**
     * 从Uri获取实际文件路径
     * @param context 上下文
     * @param uri 媒体Uri
     * @return 文件路径；content类型获取失败时返回空字符串，Uri为空或scheme不支持时返回null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        
        String scheme = uri.getScheme();
        String path = "";
        
        // Only the exact scheme "http" is passed through. https and every other scheme reach the
        // final else and return null.
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            // 本地文件
            path = uri.getPath();
        } else if ("http".equals(scheme)) {
            // 网络URL
            path = uri.toString();
        } else if ("content".equals(scheme)) {
            // Content Provider URI
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, filePathColumn, null, null,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Only the first column of the first row is read. Query failures are
                        // swallowed and leave path empty.
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            
            // 如果上面的方法失败，按Uri中的id从媒体库查询路径
            if (TextUtils.isEmpty(path)) {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    String id = uri.getLastPathSegment();
                    // A segment in the form "image:42" is split to keep the part after the colon,
                    // "42". A segment without a colon is used as it is.
                    if (!TextUtils.isEmpty(id) && id.contains(":")) {
                        String[] parts = id.split(":");
                        if (parts.length > 1) {
                            id = parts[1];
                        }
                    }
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            filePathColumn, MediaStore.Images.Media._ID + "= ?", new String[]{id},
                            null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(0);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } else {
            return null;
        }
        
        // For content Uris, this is "" when both lookups fail, which is distinct from the null
        // returned for unsupported schemes.
        return path;
    }
}
