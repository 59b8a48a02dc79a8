/*
 * Configures Glide through an annotated AppGlideModule so its disk cache lives in a "GlideCache"
 * folder under StorageUtils.getDirPath("GLIDE") with a fixed size cap.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

@GlideModule
public class MyGlideModule extends AppGlideModule {

    /**
     * 2000 * 1024 * 1024 = 2,097,152,000 bytes, just under Integer.MAX_VALUE (2,147,483,647), so
     * the int product does not overflow; a cap above 2047 MB would.
     */
    public int diskCacheSize = 2000 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The method reference serves as the DiskCache.Factory, so the directory check runs when
        // Glide builds the cache, not when options are applied.
        builder.setDiskCache(this::createDiskCache);
    }

    private DiskCache createDiskCache() {
        String rootDir = StorageUtils.getDirPath("GLIDE");
        File cacheDirectory = new File(rootDir, "GlideCache");
        if (!cacheDirectory.exists()) {//当该缓存目录不存在的时候需要先创建(mkdirs)否则无法创建(只能创建某路径的最后一个文件夹，不能在不存在父文件夹的情况下只创建子文件夹)，没有权限也无法创建
            // A failed mkdirs is only logged; the cache is still created on that path.
            boolean mkdirs = cacheDirectory.mkdirs();
            DebugLog.info("create glide image cache dir result == " + mkdirs + "----" + cacheDirectory.getAbsolutePath());
        } else {
            DebugLog.info("glide image cache dir is already exists");
        }
        //指定缓存目录及大小上限
        return DiskLruCacheWrapper.create(cacheDirectory, diskCacheSize);

    }

}
