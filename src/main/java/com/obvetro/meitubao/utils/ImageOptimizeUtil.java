/*
 * Bitmap helpers that pick a power-of-two decode sample size, clear Glide's memory and disk
 * caches, blur with RenderScript, and download an image decoded at reduced size. downloadBitmap
 * reads the image header first and passes it to calculateInSampleSize before the real decode.
 * clearCache and shutdownExecutor share one static pool, which getDiskCacheExecutor builds lazily
 * and rebuilds after a shutdown. blurBitmap returns null only for a null or recycled input; on
 * later failures it returns the caller's own bitmap, so compare the result with the input before
 * recycling either.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片优化工具类
 * 提供采样率计算、缓存清理、模糊处理和图片下载等功能
 */
public class ImageOptimizeUtil {

    /**
     * Written only inside the synchronized getter; volatile so that shutdownExecutor, which reads
     * it without the lock, sees the latest pool.
     */
    private static volatile ExecutorService diskCacheExecutor;

    /**
     * Builds a three-thread pool on first use and again whenever the last one was shut down,
     * because a shut-down executor rejects new tasks.
     */
    private static synchronized ExecutorService getDiskCacheExecutor() {
        if (diskCacheExecutor == null || diskCacheExecutor.isShutdown()) {
            diskCacheExecutor = Executors.newFixedThreadPool(3);
        }
        return diskCacheExecutor;
    }
    
    /**
     * 计算采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Expects options filled by a bounds-only decode, so outWidth and outHeight hold the
        // source size; a result of 1 means decode at full size.
        int inSampleSize = 1;

        // 如果原始图片的高度或宽度大于所需的尺寸，则计算采样率
        if (height > reqHeight || width > reqWidth) {
            // 计算最大的采样率，它是2的幂并且保持宽高都大于所需的尺寸
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles while half the source, divided by the current factor, still meets both
            // requested sizes, so the decode never drops below the request. Example: a 4000x3000
            // source with a 1000x750 request has halves 2000 and 1500; factors 1 and 2 pass
            // (1000>=1000, 750>=750), factor 4 fails (500<1000), so 4 is returned and the decode
            // is 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 清理图片缓存
     */
    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so this method
        // should be called from the main thread while the disk part goes to the pool.
        try {
            // 清理内存缓存
            Glide.get(context).clearMemory();

            // 清理磁盘缓存
            ExecutorService executor = getDiskCacheExecutor();
            // The disk clear runs later on a pool thread and its failures are only logged there,
            // so the caller never learns whether it succeeded.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(context).clearDiskCache();
                    } catch (Exception e) {
                        Log.e("ImageOptimizeUtil", "清理磁盘缓存失败: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("ImageOptimizeUtil", "清理缓存失败: " + e.getMessage());
        }
    }
    
    /**
     * 对Bitmap进行高斯模糊处理
     * @param bitmap 原始Bitmap
     * @param radius 模糊半径(0-25之间)
     * @return 模糊后的Bitmap
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float radius) {
        // 首先检查参数是否有效
        if (bitmap == null) {
            // Null and recycled inputs are the only cases that return null; later failures return
            // the input bitmap itself.
            Log.e("ImageOptimizeUtil", "尝试模糊null的Bitmap");
            return null;
        }
        if (bitmap.isRecycled()) {
            Log.e("ImageOptimizeUtil", "尝试模糊已回收的Bitmap");
            return null;
        }
        
        // 创建副本而不是修改原始Bitmap
        Bitmap inputBitmap = bitmap;
        // True when inputBitmap is a bitmap made here (format copy or scaled copy) that this
        // method must recycle; the caller's bitmap is never recycled here.
        boolean isInputCopied = false;
        try {
            // 将Bitmap转换为ARGB_8888格式
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                // 创建一个新的ARGB_8888格式的Bitmap
                try {
                    Log.d("ImageOptimizeUtil", "转换Bitmap到ARGB_8888格式");
                    // The blur works on four 8-bit channels per pixel, so other configs such as
                    // RGB_565 are converted first; if copy returns null the original is used as
                    // is.
                    inputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    isInputCopied = (inputBitmap != null);
                    if (inputBitmap == null) {
                        inputBitmap = bitmap;
                    }
                } catch (Exception e) {
                    Log.e("ImageOptimizeUtil", "转换Bitmap格式失败", e);
                    // 无法转换格式，返回原图
                    return bitmap;
                }
            } else {
                inputBitmap = bitmap;
            }

            // 对于超大图片，先缩小后再处理
            int width = inputBitmap.getWidth();
            int height = inputBitmap.getHeight();
            
            // Caps the longer side at 1024 while keeping the aspect ratio, so the returned blur is
            // then smaller than the input. Example: 2048x1536 gives scale min(0.5, 0.667) = 0.5,
            // so the blur runs at 1024x768.
            if (width > 1024 || height > 1024) {
                float scale = Math.min(1024f / width, 1024f / height);
                int newWidth = Math.round(width * scale);
                int newHeight = Math.round(height * scale);
                
                // 创建一个缩小的Bitmap用于模糊处理
                try {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(inputBitmap, newWidth, newHeight, true);
                    // 释放之前的Bitmap (如果不是原始的)
                    if (isInputCopied && inputBitmap != bitmap && !inputBitmap.isRecycled()) {
                        inputBitmap.recycle();
                    }
                    inputBitmap = scaledBitmap;
                    isInputCopied = true;
                } catch (OutOfMemoryError e) {
                    Log.e("ImageOptimizeUtil", "缩放位图时内存溢出", e);
                    // 继续使用未缩放的Bitmap
                }
            }

            // 检查处理后的Bitmap是否有效
            if (inputBitmap == null || inputBitmap.isRecycled()) {
                Log.e("ImageOptimizeUtil", "处理后的Bitmap无效");
                return bitmap;
            }

            // 创建输出Bitmap
            Bitmap outputBitmap;
            try {
                outputBitmap = Bitmap.createBitmap(
                    inputBitmap.getWidth(), 
                    inputBitmap.getHeight(), 
                    Bitmap.Config.ARGB_8888
                );
            } catch (OutOfMemoryError e) {
                Log.e("ImageOptimizeUtil", "创建输出位图时内存溢出", e);
                if (isInputCopied && inputBitmap != bitmap && !inputBitmap.isRecycled()) {
                    inputBitmap.recycle();
                }
                return bitmap;
            }

            // 使用RenderScript进行模糊处理
            RenderScript rs = null;
            ScriptIntrinsicBlur blurScript = null;
            Allocation tmpIn = null;
            Allocation tmpOut = null;
            
            try {
                // A new RenderScript context is created for every call and destroyed in the
                // finally block, so each blur pays the setup cost.
                rs = RenderScript.create(AppTu.getInstance());
                blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                
                tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
                tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
                
                // 设置模糊半径
                blurScript.setRadius(Math.max(0.1f, Math.min(25f, radius)));
                // The radius is first clamped to 0.1 to 25, the range ScriptIntrinsicBlur accepts;
                // for example 40 becomes 25 and 0 becomes 0.1.
                blurScript.setInput(tmpIn);
                blurScript.forEach(tmpOut);
                
                // 将输出复制到Bitmap
                tmpOut.copyTo(outputBitmap);
                
                // 释放之前缩放的Bitmap (如果不是原始的)
                if (isInputCopied && inputBitmap != bitmap && !inputBitmap.isRecycled()) {
                    inputBitmap.recycle();
                }
                
                return outputBitmap;
            } catch (Exception e) {
                Log.e("ImageOptimizeUtil", "RenderScript模糊处理异常", e);
                // 确保资源被释放
                if (outputBitmap != null && !outputBitmap.isRecycled()) {
                    outputBitmap.recycle();
                }
                return bitmap;
            } finally {
                // 释放RenderScript资源
                if (tmpIn != null) {
                    // Runs on success and on failure; each destroy is guarded on its own so that
                    // one failing release does not skip the others.
                    try { tmpIn.destroy(); } catch (Exception ignored) {}
                }
                if (tmpOut != null) {
                    try { tmpOut.destroy(); } catch (Exception ignored) {}
                }
                if (blurScript != null) {
                    try { blurScript.destroy(); } catch (Exception ignored) {}
                }
                if (rs != null) {
                    try { rs.destroy(); } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            Log.e("ImageOptimizeUtil", "模糊处理总体异常", e);
            // 确保临时创建的Bitmap被释放
            if (isInputCopied && inputBitmap != bitmap && !inputBitmap.isRecycled()) {
                inputBitmap.recycle();
            }
            return bitmap;
        }
    }
    
    /**
     * 下载图片并返回Bitmap
     * @param url 图片URL
     * @return 下载的Bitmap，如果失败返回null
     */
    public static Bitmap downloadBitmap(String url, int outWidth, int outHeight) {
        // A null or empty URL returns null without any network access. Both requests run on the
        // calling thread, so on Android this must not be the main thread.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        
        try {
            // 首先获取图片尺寸
            URL imageUrl = new URL(url);
            connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setConnectTimeout(15000); // 连接超时
            connection.setReadTimeout(20000);    // 读取超时
            connection.setDoInput(true);
            connection.connect();
            
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            in = connection.getInputStream();
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Reads only the header, filling outWidth and outHeight without allocating pixels; if
            // the header can't be parsed they stay -1 and the sample size stays 1.
            BitmapFactory.decodeStream(in, null, options);
            
            // 关闭当前连接和输入流
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // 忽略
                }
            }
            // The header bytes are already consumed and the stream can't be rewound, so the image
            // is requested a second time for the real decode.
            connection.disconnect();

            // 重新连接获取实际图片
            connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setConnectTimeout(15000); // 连接超时
            connection.setReadTimeout(20000);    // 读取超时
            connection.connect();
            in = connection.getInputStream();
            
            // outWidth and outHeight here are the caller's target, while options still holds the
            // source size from the first pass; a 4000x3000 image with a 1000x750 target decodes at
            // 1/4.
            options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so transparent
            // areas come out opaque.
            options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用更节省内存的配置
            
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError e) {
            Log.e("ImageOptimizeUtil", "OOM during bitmap download: " + e.getMessage());
            System.gc(); // 请求进行垃圾回收
            return null;
        } catch (Exception e) {
            Log.e("ImageOptimizeUtil", "Error downloading image: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // 忽略
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void shutdownExecutor() {
        try {
            // Reads the field once so that the check and the shutdown use the same instance;
            // shutdown lets queued disk clears finish, and the next clearCache builds a new pool.
            ExecutorService executor = diskCacheExecutor;
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
        } catch (Exception e) {
            Log.e("ImageOptimizeUtil", "关闭资源失败: " + e.getMessage());
        }
    }
}
