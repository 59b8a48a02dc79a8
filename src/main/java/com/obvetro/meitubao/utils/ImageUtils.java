/*
 * Turns image files, Android resources, video files and Base64 text into Bitmaps, and builds shape
 * drawables, selectors and edited copies of bitmaps. Most file decoders follow the same order of
 * calls: a bounds-only decode (inJustDecodeBounds) fills outWidth/outHeight, a sample size is
 * derived from them and the caller's limits, a second decode reads the pixels, and a Matrix pass
 * through Bitmap.createBitmap applies any remaining fractional scale and the EXIF rotation from
 * readExifRotation. Size strings of the form "width+height" pass between readSizeString and
 * parseWidth/parseHeight. Everything is static and no state is kept between calls; the last group
 * of methods only forwards to earlier ones.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Base64;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Only static methods and no fields, so no instance is needed and callers share nothing; every
 * bitmap returned is owned by the caller, and some methods recycle their input, as noted on each.
 */
@SuppressWarnings("Duplicates")
public class ImageUtils {


    /**
     * 读取图片的旋转的角度
     *
     * @param path 图片绝对路径
     * @return 图片的旋转角度
     */
    public static int readExifRotation(String path) {
        // Stays 0 for ORIENTATION_NORMAL, for the mirrored or transposed EXIF values the switch
        // does not list, and whenever the file cannot be opened or parsed.
        int exifRotation = 0;
        try {
            // The ExifInterface(String) constructor throws IOException for a missing or unreadable
            // file; the catch below turns that into rotation 0, so callers never see an exception
            // from this method.
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure-rotation values map to degrees, which is why callers can treat
            // the result as one of 0, 90, 180 or 270.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifRotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error("获取角度失败");
        }
        return exifRotation;
    }

    /**
     * 将旋转角度转换为Exif方向值
     *
     * @param degrees 旋转角度
     * @return Exif方向值，无法识别的角度返回1
     */
    public static int toExifOrientation(int degrees) {
        // The inverse of readExifRotation: 0 gives 1, 90 gives 6, 180 gives 3 and 270 gives 8, the
        // values ExifInterface defines as ORIENTATION_NORMAL and ORIENTATION_ROTATE_90/180/270.
        // Any other angle, such as 360 or -90, is not normalised and also yields 1.
        int orientation = 1;
        if (degrees != 0) {
            if (degrees != 90) {
                if (degrees != 180) {
                    if (degrees == 270) {
                        orientation = 8;
                    }
                } else {
                    orientation = 3;
                }
            } else {
                orientation = 6;
            }
        }
        return orientation;
    }

    /**
     * 加载指定的本地图片并进行压缩，
     * 如果宽高比例不变，那么返回的缩放比是相等的
     *
     * @param path      要加载的本地图片路径
     * @param maxWidth  图片最大宽度
     * @param maxHeight 图片最大高度
     * @param rotate    在Exif角度之外额外旋转的角度
     * @return 解码后的图片
     */
    public static Bitmap decodeFileScaled(String path, int maxWidth, int maxHeight, float rotate) {
        // A null or empty path returns null before any file access.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // readSizeString already swaps width and height for a 90 or 270 EXIF rotation, so
        // sourceWidth and sourceHeight are the upright, displayed dimensions.
        String sizeStr = readSizeString(path);
        int sourceWidth = parseWidth(sizeStr);
        int sourceHeight = parseHeight(sizeStr);
        // Zero from the parsers means the bounds decode failed (missing file or not an image), and
        // null is returned.
        if (sourceWidth > 0 && sourceHeight > 0) {
            int sampleSize = 1;
            if (sourceWidth > maxWidth || sourceHeight > maxHeight) {
                // Taking the smaller of the two floored ratios keeps the sampled image at least as
                // large as the limit on one side, and since both axes are compared the result does
                // not depend on which axis became width after rotation. Example: 4000x3000 into
                // 1000x1000 gives min(floor(3.0), floor(4.0)) = 3.
                sampleSize = Math.min((int) Math.floor((float) sourceHeight / (float) maxHeight),
                        (int) Math.floor((float) sourceWidth / (float) maxWidth));
                // When only one side exceeds its limit the other ratio floors to 0, e.g. 1500x800
                // into 1000x1000 gives min(0, 1) = 0, which is raised to 1 so the decoder reads
                // full size.
                if (sampleSize < 1) {
                    sampleSize = 1;
                }
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap != null) {
                // The final factor maps the nominal sampled width onto maxWidth. For 4000 wide,
                // sample 3 and maxWidth 1000: 4000 / 3 = 1333.3, so scale = 1000 / 1333.3 = 0.75;
                // an image 500 wide with maxWidth 1000 gets scale 2 and is enlarged.
                float scaled = (maxWidth * 1.0f) / (sourceWidth * 1.0f / sampleSize);
                // The matrix scales first and then rotates by the EXIF angle plus the caller's
                // extra rotate, e.g. EXIF 90 and rotate 90 turn the image 180 degrees.
                bitmap = rotateScaleBitmap(bitmap, scaled, readExifRotation(path) + rotate);
            }
            return bitmap;
        }
        return null;
    }


    /**
     * 解析图片的高度字符串,格式为1080+1200
     *
     * @param sizeStr 图片宽高字符串
     * @return 图片高度值
     */
    public static int parseHeight(String sizeStr) {
        // Expects "width+height" as written by readSizeString; null or empty yields 0, while a
        // non-numeric part such as "1080+abc" makes Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(sizeStr)) {
            return 0;
        }
        // The plus sign is a regex quantifier, so it must be escaped for split; "1080+1920" yields
        // 1920, and a string without "+" has one part and yields 0.
        String[] sizes = sizeStr.split("\\+");
        if (sizes.length > 1) {
            return Integer.parseInt(sizes[1]);
        }
        return 0;
    }

    /**
     * 解析图片的高度字符串,格式为1080+1200
     *
     * @param sizeStr 图片宽高字符串
     * @return 图片高度值
     */
    public static int parseHeightSafe(String sizeStr) {
        // Gives the same result as parseHeight for every input, including the
        // NumberFormatException on non-numeric text.
        if (!TextUtils.isEmpty(sizeStr)) {
            String[] sizes = sizeStr.split("\\+");
            if (sizes.length > 1) {
                return Integer.parseInt(sizes[1]);
            }
        }
        return 0;
    }

    /**
     * 解析图片的宽度字符串,格式为1080+1200
     *
     * @param sizeStr 图片宽高字符串
     * @return 图片宽度值
     */
    public static int parseWidthSafe(String sizeStr) {
        if (!TextUtils.isEmpty(sizeStr)) {
            String[] sizes = sizeStr.split("\\+");
            // A string holding only "+" splits to an empty array because split drops trailing
            // empty strings, which is the case this length check covers; "+1920" gives "" at index
            // 0, which parseInt rejects.
            if (sizes.length > 0) {
                return Integer.parseInt(sizes[0]);
            }
        }
        return 0;
    }

    /**
     * 加载指定的本地图片并进行压缩，
     * 如果宽高比例不变，那么压缩 的比例是相等的
     *
     * @param path      要加载的本地图片路径
     * @param maxWidth  图片最大宽度
     * @param maxHeight 图片最大高度
     * @param scaleList 用来存储宽的缩放倍数，宽高等倍缩放额
     *                  这里取出来宽的放大倍数，为1/scale
     * @return 解码后的图片
     */
    public static Bitmap decodeFileScaleList(String path, int maxWidth, int maxHeight, List<Float> scaleList) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // This bounds decode reports the raw, unrotated dimensions, unlike readSizeString.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sourceWidth = opts.outWidth;
        int sourceHeight = opts.outHeight;
        if (sourceWidth > 0 && sourceHeight > 0) {
            //保留未取整的缩放值
            float cacheSampleSize = (float) Math.sqrt(((sourceWidth * sourceHeight * 1.0f) / (maxWidth * maxHeight)));
            // The unrounded factor above is the per-side divisor that brings the pixel area down
            // to maxWidth * maxHeight, sqrt(area ratio). Example: 4000x3000 = 12,000,000 pixels
            // into 1000x1000 gives sqrt(12) = 3.464, floored here to 3 for the decoder.
            int sampleSize = (int) Math.floor(cacheSampleSize);
            // An image already under the target area gives a divisor below 1 and sampleSize 0,
            // which is clamped to 1; the fraction test below is then false, so only a rotation can
            // trigger the second pass.
            if (sampleSize < 1) {
                sampleSize = 1;
            }

            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            //设置转换后的缩放倍数
            float scale = 1.0f / sampleSize;
            //获取旋转角度
            int rotation = readExifRotation(path);

            // The Matrix pass runs only when a rotation is needed or flooring lost a fraction;
            // otherwise the decoded bitmap is returned as is with scale 1 / sampleSize.
            if (bitmap != null && (rotation != 0 || cacheSampleSize > sampleSize)) {
                // Finishes the reduction the integer sample could not: 3 / 3.464 = 0.866, so
                // 4000x3000 ends near 1155x866, about 1,000,000 pixels.
                float rotateScale = sampleSize / cacheSampleSize;
                Bitmap rotateBitmap = rotateScaleBitmap(bitmap, rotateScale, rotation);
                // Bitmap.createBitmap can hand back the same object when the transform changes
                // nothing; recycling it then would destroy the result, so the decoded bitmap is
                // recycled only when a new one was made.
                if (rotateBitmap != bitmap) {
                    recycleBitmap(bitmap);
                    bitmap = rotateBitmap;
                }
                // The reported scale is then the whole-pipeline factor 1 / 3.464 = 0.289, so a
                // point in the returned bitmap maps back to the source by multiplying by 3.464.
                scale = 1 / cacheSampleSize;
            }
            // scaleList may be null; when given, one value is appended for each call that got past
            // the bounds check, even if the pixel decode returned null.
            if (scaleList != null) {
                scaleList.add(scale);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * 图片旋转并且缩放
     *
     * @param source 需要旋转的图片
     * @param scale  缩放的大小
     * @param rotate 需要旋转多少度
     * @return 旋转后的图片
     */
    public static Bitmap rotateScaleBitmap(Bitmap source, float scale, float rotate) {
        // The source is neither recycled nor changed; Bitmap.createBitmap shifts the transformed
        // bounds back to the origin, so rotating about 0,0 needs no extra translation, and
        // filter=true smooths the resampling.
        Matrix matrix = new Matrix();
        // Identity steps are skipped so that with scale 1 and rotate 0 the matrix stays identity,
        // in which case createBitmap may return the source itself.
        if (scale != 1.0f) {
            matrix.postScale(scale, scale);
        }
        if (rotate != 0f) {
            matrix.postRotate(rotate);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    /**
     * 读取图片的宽度高度字符串，以+号连接
     *
     * @param imagePath 图片路径
     * @return 返回字符串
     */
    public static String readSizeString(String imagePath) {
        // Returns an empty string, never null, so parseWidth and parseHeight on the result yield
        // 0.
        if (TextUtils.isEmpty(imagePath)) {
            return "";
        }
        String sizeStr = "";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds-only decode allocates no pixels; outWidth and outHeight stay non-positive when
        // the file is not a decodable image, leaving sizeStr empty.
        BitmapFactory.decodeFile(imagePath, opts);
        int exifRotation = readExifRotation(imagePath);
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            // For a 90 or 270 rotation the pair is swapped so the string describes the upright
            // image, e.g. a 4000x3000 photo with rotation 90 gives "3000+4000".
            if (exifRotation == 0 || exifRotation == 180) {
                sizeStr = String.valueOf(opts.outWidth)
                        + "+" + String.valueOf(opts.outHeight);
            } else {
                sizeStr = String.valueOf(opts.outHeight)
                        + "+" + String.valueOf(opts.outWidth);
            }
        }
        return sizeStr;
    }


    /**
     * 解析图片的宽度,格式为1080+1200
     *
     * @param sizeStr 图片宽高字符串
     * @return 图片宽度值
     */
    public static int parseWidth(String sizeStr) {
        if (TextUtils.isEmpty(sizeStr)) {
            return 0;
        }
        String[] sizes = sizeStr.split("\\+");
        if (sizes.length > 0) {
            return Integer.parseInt(sizes[0]);
        }
        return 0;
    }


    /**
     * 加载指定的本地图片并进行压缩，宽高均不超过2048
     *
     * @param path 要加载的本地图片路径
     * @return 解码后的图片
     */
    public static Bitmap decodeFileLimited(String path) {
        // Declared outside the try so the OutOfMemoryError handler can replace it and the final
        // return sees either outcome.
        Bitmap result = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            // calculateInSampleSize picks a power of two that keeps both sides at or above 2048,
            // e.g. 8000x6000 gives 2 and a 4000x3000 decode.
            opts.inSampleSize = calculateInSampleSize(opts, 2048, 2048);
            opts.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops the alpha channel, so
            // transparent regions of a PNG decode opaque.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            result = BitmapFactory.decodeFile(path, opts);
            if (result != null) {
                int exifRotation = readExifRotation(path);
                if (exifRotation != 0) {
                    // rotateBitmap returns its input when it runs out of memory, so the recycle
                    // happens only when a separate rotated bitmap came back.
                    Bitmap bitmap = rotateBitmap(result, exifRotation);
                    if (bitmap != result) {
                        recycleBitmap(result);
                        result = bitmap;
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // The fallback decode uses a fixed sample of 4 and RGB_565 and applies no EXIF
            // rotation, so an image rescued here may come back sideways.
            e.printStackTrace();
            System.gc();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                result = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            // Any other exception leaves result at its last value, which may be null or the
            // unrotated decode.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按目标宽高读取并压缩图片
     *
     * @param path     图片本地的路径
     * @param reqWight 要压缩的目标宽度
     * @param reqHigh  要压缩的目标高度
     * @return 返回对应的位图
     */
    public static Bitmap decodeFileFit(String path, float reqWight, float reqHigh) {
        Bitmap bitmap;
        // There is no empty-path check here; a bad path yields rotation 0 and non-positive bounds
        // from the decode.
        int orientation = readExifRotation(path);
        //先拿到图片的尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sourceW;
        int sourceH;
        // Swapping to upright dimensions makes the aspect comparison match how the image will be
        // displayed after the rotation below.
        if (orientation == 90 || orientation == 270) {
            sourceW = options.outHeight;
            sourceH = options.outWidth;
        } else {
            sourceW = options.outWidth;
            sourceH = options.outHeight;
        }
        float zoom;
        // Fit-inside logic: if the source is relatively wider than the target, width is the
        // binding side. 4000x3000 (1.333) into 1000x1000 (1.0) gives zoom 4000 / 1000 = 4; into
        // 1000x500 (2.0) it gives 3000 / 500 = 6.
        if (reqWight * 1.0f / reqHigh < sourceW * 1.0f / sourceH) {
            zoom = sourceW * 1.0f / reqWight;
        } else {
            zoom = sourceH * 1.0f / reqHigh;
        }
        // A zoom under 1 (source smaller than target) floors to 0 and becomes sample 1; the matrix
        // scale sampleSize / zoom is then above 1, e.g. 500x500 into 1000x1000 gives zoom 0.5 and
        // an enlargement by 2.
        int sampleSize = (int) Math.floor(zoom);
        sampleSize = sampleSize == 0 ? 1 : sampleSize;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap result = BitmapFactory.decodeFile(path, options);
        if (result != null) {
            // A whole-number zoom with no rotation returns the decoded bitmap directly without a
            // second allocation.
            if (sampleSize - zoom != 0 || orientation != 0) {
                Matrix matrix = new Matrix();
                if (sampleSize - zoom != 0) {
                    // Example: zoom 2.5 gives sample 2 and scale 2 / 2.5 = 0.8, so a 4000-wide
                    // side ends at 4000 / 2 * 0.8 = 1600, the same as 4000 / 2.5.
                    float scale = sampleSize / zoom;
                    matrix.postScale(scale, scale);
                }
                if (orientation != 0) {
                    matrix.postRotate(orientation);
                }
                bitmap = Bitmap.createBitmap(result, 0, 0,
                        result.getWidth(), result.getHeight(), matrix, true);
                // In this branch the matrix always holds a scale other than 1 or a rotation, so
                // createBitmap returns a new bitmap and the decoded one can be released.
                result.recycle();
            } else {
                bitmap = result;
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * 按目标宽高读取并压缩图片，如果不需要缩放则按原图加载
     *
     * @param path     原图路径
     * @param reqWight 需要的压缩宽度
     * @param reqHigh  需要的压缩高度
     * @return 解码后的图片
     */
    public static Bitmap decodeFileFitOrOriginal(String path, int reqWight, int reqHigh) {
        Bitmap bitmap;
        // Same steps as decodeFileFit with int targets; the * 1.0f below forces float division so
        // the aspect test is not truncated.
        int orientation = readExifRotation(path);
        //先拿到图片的尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sourceW;
        int sourceH;
        if (orientation == 90 || orientation == 270) {
            sourceW = options.outHeight;
            sourceH = options.outWidth;
        } else {
            sourceW = options.outWidth;
            sourceH = options.outHeight;
        }
        float zoom;
        if (reqWight * 1.0f / reqHigh < sourceW * 1.0f / sourceH) {
            zoom = sourceW * 1.0f / reqWight;
        } else {
            zoom = sourceH * 1.0f / reqHigh;
        }
        // An exact zoom of 1 hands the path to decodeFileLimited, which applies its own 2048 cap,
        // RGB_565 config and EXIF rotation instead of the steps below.
        if (zoom == 1) {
            return decodeFileLimited(path);
        }
        // From here the sampling, remainder scaling and rotation match decodeFileFit, e.g. zoom
        // 2.5 gives sample 2 and matrix scale 0.8.
        int sampleSize = (int) Math.floor(zoom);
        sampleSize = sampleSize == 0 ? 1 : sampleSize;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        //缩放到比真正需要的尺寸大一级别的大小
        Bitmap result = BitmapFactory.decodeFile(path, options);
        if (result != null) {
            if (sampleSize - zoom != 0 || orientation != 0) {
                Matrix matrix = new Matrix();
                if (sampleSize - zoom != 0) {
                    float scale = sampleSize / zoom;
                    matrix.postScale(scale, scale);
                }
                if (orientation != 0) {
                    matrix.postRotate(orientation);
                }
                bitmap = Bitmap.createBitmap(result, 0, 0,
                        result.getWidth(), result.getHeight(), matrix, true);
                result.recycle();
            } else {
                bitmap = result;
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * @param path     原始路径
     * @param reqWight 目标宽度
     * @param reqHigh  目标高度
     * @return 当前位图
     */
    public static Bitmap decodeFileToFit(String path, int reqWight, int reqHigh) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The screen size from DeviceUtils bounds the pixel budget together with the requested
        // area, so the decode never exceeds the smaller of the two.
        int screenWith = DeviceUtils.getScreenWidth();
        int screenHigh = DeviceUtils.getScreenHeight();
        // Upright dimensions from readSizeString, so width and height are compared against
        // reqWight and reqHigh in display orientation.
        String sizeString = readSizeString(path);
        int width = parseWidth(sizeString);
        int height = parseHeight(sizeString);
        if (width <= 0 || height <= 0) {
            return null;
        }
        float screenTotal = screenWith * screenHigh;
        float reqTotal = reqWight * reqHigh;
        int scaleRatio;
        // Math.round rather than floor gives a first guess; it is then raised until the pixel
        // budget holds. Example: 4000x3000 with a 1080x1920 request: round(3000 / 1920 = 1.56) = 2
        // and round(4000 / 1080 = 3.70) = 4, so the start is 2.
        if (width > reqWight || height > reqHigh) {
            scaleRatio = Math.min(Math.round((float) height / (float) reqHigh),
                    Math.round((float) width / (float) reqWight));
            if (scaleRatio < 1) {
                scaleRatio = 1;
            }
            float sourceTotal = width * height;
            float scaleTotal = Math.min(screenTotal, reqTotal);
            // Increments until the sampled area fits. Continuing the example with 1080x1920 =
            // 2,073,600 as the smaller budget: 12,000,000 / 4 = 3,000,000 is too large, 12,000,000
            // / 9 = 1,333,333 fits, so the ratio ends at 3.
            while (sourceTotal / (scaleRatio * scaleRatio) > scaleTotal) {
                scaleRatio++;
            }
        } else {
            scaleRatio = 1;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = scaleRatio;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        int exifRotation = readExifRotation(path);
        // rotateBitmap recycles the unrotated bitmap when it produces a new one, so only the
        // returned bitmap stays usable.
        if (exifRotation != 0 && bitmap != null) {
            bitmap = rotateBitmap(bitmap, exifRotation);
        }
        return bitmap;
    }


    /**
     * 以屏幕尺寸除以density后的大小对图片进行采样加载
     *
     * @param path    图片路径
     * @param density 缩小倍数
     * @return 解码后的图片
     */
    public static Bitmap decodeFileForDensity(String path, float density, Context ctx) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int screenWidth = DeviceUtils.getScreenWidth();
        int screenHeight = DeviceUtils.getScreenHeight();
        // Each side gets its own sample: the raw size divided by the screen size over density,
        // rounded up. Example: 4000 wide, screen 1080, density 2 gives a 540 target and ceil(7.41)
        // = 8. Raw, unrotated dimensions are compared here.
        int sampleWidth = (int) Math.ceil(opts.outWidth / (screenWidth * 1.0f / density));
        int sampleHeight = (int) Math.ceil(opts.outHeight / (screenHeight * 1.0f / density));
        // The larger of the two samples is used so that both sides fall within their
        // screen-derived targets.
        if (sampleWidth > sampleHeight) {
            opts.inSampleSize = sampleWidth;
        } else {
            opts.inSampleSize = sampleHeight;
        }
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, opts);
        //这里兼容有些手机拍照有旋转的情况导致图片显示不正常的问题
        int exifRotation = readExifRotation(path);
        // Rotation is applied after decoding, so the sampling above is based on the raw
        // orientation.
        if (exifRotation != 0 && bitmap != null) {
            bitmap = rotateBitmap(bitmap, exifRotation);
        }
        return bitmap;
    }

    /**
     * 按2的倍数采样加载图片，直到宽高都不超过指定值
     *
     * @param path      图片路径
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 解码后的图片，内存不足时返回null
     */
    public static Bitmap decodeFileSampled(String path, int maxWidth, int maxHeight) {
        // No path check: a failed bounds decode leaves outWidth and outHeight at -1, the loop
        // below does not run, and the pixel decode returns null.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int sampleSize = 1;
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sourceWidth = opts.outWidth;
        int sourceHeight = opts.outHeight;
        // Doubling keeps the sample a power of two, so the decoder uses it exactly. Example:
        // 5000x3000 into 1024x1024 goes 1, 2 (2500x1500), 4 (1250x750), 8 (625x375).
        while (sourceWidth / sampleSize > maxWidth || sourceHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            // On OutOfMemoryError the sample is doubled once more, e.g. 8 to 16, halving each side
            // and quartering the memory; a second failure returns null.
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            try {
                opts.inSampleSize *= 2;
                return BitmapFactory.decodeFile(path, opts);
            } catch (OutOfMemoryError error2) {
                error2.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 按最大边长和最大像素数加载图片
     *
     * @param path      图片路径
     * @param maxSide   宽高的最大值
     * @param maxPixels 宽高乘积的最大值
     * @return 解码后的图片
     */
    public static Bitmap decodeFileMaxSize(String path, int maxSide, int maxPixels) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sourceWidth = opts.outWidth;
        float zoom;
        // zoom ends as the largest of three per-side divisors, width / maxSide, height / maxSide
        // and sqrt(pixels / maxPixels), with 1 meaning no reduction. All three are symmetric in
        // width and height, so using raw rather than upright dimensions gives the same zoom.
        if (sourceWidth > maxSide) {
            zoom = sourceWidth * 1.0f / maxSide;
        } else {
            zoom = 1.0f;
        }
        int sourceHeight = opts.outHeight;
        // Example: 4000x3000 with maxSide 2048 gives 1.953 from width and 1.465 from height, so
        // zoom stays 1.953.
        if (sourceHeight > maxSide) {
            float heightZoom = sourceHeight * 1.0f / maxSide;
            if (heightZoom > zoom) {
                zoom = heightZoom;
            }
        }
        if (sourceWidth * sourceHeight > maxPixels) {
            // The square root of the pixel ratio is the per-side divisor. For 2000x2000 with
            // maxPixels 1,000,000 the zoom is 2 and the result is 1000x1000.
            float pixelZoom = (float) Math.sqrt(sourceWidth * sourceHeight * 1.0f / maxPixels);
            if (pixelZoom > zoom) {
                zoom = pixelZoom;
            }
        }
        // No limit exceeded: decodeFileLimited takes over, which also caps sides at 2048 and
        // decodes as RGB_565.
        if (zoom == 1.0f) {
            return decodeFileLimited(path);
        }
        // Continuing the example: floor(1.953) = 1, so the full image is decoded and then scaled
        // by 1 / 1.953 = 0.512, giving 2048x1536.
        int sampleSize = (int) Math.floor(zoom);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // An int minus a float is a float, so any fractional part of zoom triggers the extra
        // scaling pass.
        if (bitmap != null && sampleSize - zoom != 0) {
            Matrix matrix = new Matrix();
            float scale = sampleSize / zoom;
            matrix.postScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        // Rotation runs after scaling so the Matrix pass works on the smaller bitmap.
        int exifRotation = readExifRotation(path);
        if (exifRotation != 0 && bitmap != null) {
            Bitmap rotated = rotateBitmap(bitmap, exifRotation);
            // rotateBitmap returns its input when it runs out of memory, so recycling is skipped
            // in that case.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }
        return bitmap;
    }

    /**
     * 创建带描边的圆角矩形位图
     *
     * @param fillColor   填充颜色
     * @param strokeColor 描边颜色
     * @param width       位图宽度
     * @param height      位图高度
     * @param radius      圆角半径
     * @param strokeWidth 描边宽度
     * @return 绘制好的位图
     */
    public static Bitmap createRoundRectBitmap(int fillColor, int strokeColor, int width, int height,
                                               int radius, int strokeWidth) {
        // ARGB_8888 keeps the corners outside the rounded rectangle transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0.0f, 0.0f, width, height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        float r = radius;
        canvas.drawRoundRect(rect, r, r, paint);
        // The same Paint is reused for the outline after the fill; a stroke is centred on the
        // rectangle edge, so half of strokeWidth lies outside the bitmap and is clipped, e.g.
        // width 4 shows 2 pixels.
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, r, r, paint);
        return bitmap;
    }

    /**
     * 创建椭圆Drawable
     *
     * @param color 填充颜色
     * @return 返回创建的椭圆形Drawable
     */
    public static GradientDrawable createOvalDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        // An oval fills the drawable's bounds, so it is a circle only when the view it is drawn
        // into is square.
        gradientDrawable.setShape(GradientDrawable.OVAL);
        return gradientDrawable;
    }

    /**
     * 创建圆角Drawable
     *
     * @param color  填充颜色
     * @param radius 圆角半径
     * @return 返回创建的圆角Drawable
     */
    public static GradientDrawable createRectDrawable(int color, float radius) {
        // GradientDrawable defaults to a rectangle, so the corner radius applies without setting a
        // shape.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * 创建只设置圆角的Drawable
     *
     * @param radius 圆角半径
     * @return 圆角Drawable
     */
    public static GradientDrawable createRadiusDrawable(float radius) {
        // Only the corner radius is set; fill and stroke are left to the caller.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * 创建椭圆形选择器图片
     *
     * @param normalColor   平时的填充颜色
     * @param selectedColor 选中的填充颜色
     * @param state         选中状态，核心是该参数，只要设置对应的选中状态，则系统根据当前状态自动绘制对应的状态
     * @return 返回椭圆形选中器的图片
     */
    public static StateListDrawable createOvalSelector(int normalColor, int selectedColor, int state) {
        StateListDrawable drawable = new StateListDrawable();
        //正常颜色的图片
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(normalColor);
        //选中状态的图片
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.OVAL);
        selectedDrawable.setColor(selectedColor);
        // StateListDrawable returns the first entry whose state set matches, so the specific state
        // must be added before the empty set, which matches every state; added the other way round
        // the selected colour would never show. A negative state value such as
        // -android.R.attr.state_selected matches when that state is absent.
        drawable.addState(new int[]{state}, selectedDrawable);
        drawable.addState(new int[]{}, gradientDrawable);
        return drawable;
    }


    /**
     * 创建矩形选择器图片
     *
     * @param normalColor   平时的填充颜色
     * @param selectedColor 选中的填充颜色
     * @param state         选中状态，核心是该参数，只要设置对应的选中状态，则系统根据当前状态自动绘制对应的状态
     * @return 返回矩形选择器的图片
     */
    public static StateListDrawable createRectSelector(int normalColor, int selectedColor, int state) {
        // Same structure as createOvalSelector with a rectangle; the same first-match order of
        // addState calls applies.
        StateListDrawable drawable = new StateListDrawable();
        //正常颜色的图片
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(normalColor);
        //选中状态的图片
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setColor(selectedColor);
        drawable.addState(new int[]{state}, selectedDrawable);
        drawable.addState(new int[]{}, gradientDrawable);
        return drawable;
    }

    /**
     * 创建颜色选择器
     *
     * @param normalColor   平时颜色
     * @param selectedColor 选中颜色
     * @param state         选中的状态
     * @return 颜色选择器
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor, int state) {
        // colors[i] belongs to states[i]; ColorStateList also takes the first matching set, so the
        // empty default set comes last.
        int[] colors = {selectedColor, normalColor};
        int[][] states = {{state}, new int[0]};
        return new ColorStateList(states, colors);
    }

    /**
     * 创建圆角selector对象
     * <p>
     * 默认是填充的
     *
     * @param normalColor 正常状态下的颜色
     * @param pressColor  按下状态下的颜色
     * @param radii       圆角半径，长度为1时四角相同，长度为8时分别设置
     * @param state       选中的状态
     * @return 圆角selector对象
     */
    public static StateListDrawable createRoundSelector(int normalColor, int pressColor, float[] radii, int state) {
        StateListDrawable selector = new StateListDrawable();
        GradientDrawable shape;
        shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(normalColor);
        // A one-element array sets a single radius for all corners; eight elements give x/y radius
        // pairs for the four corners in GradientDrawable's order; null or any other length leaves
        // square corners.
        if (radii != null) {
            if (radii.length == 1) {
                shape.setCornerRadius(radii[0]);
            } else if (radii.length == 8) {
                shape.setCornerRadii(radii);
            }
        }
        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setShape(GradientDrawable.RECTANGLE);
        pressDrawable.setColor(pressColor);
        if (radii != null) {
            if (radii.length == 1) {
                pressDrawable.setCornerRadius(radii[0]);
            } else if (radii.length == 8) {
                pressDrawable.setCornerRadii(radii);
            }
        }
        // Specific state first, empty default set second, for the first-match reason given on
        // createOvalSelector.
        selector.addState(new int[]{state}, pressDrawable);
        selector.addState(new int[]{}, shape);
        return selector;
    }


    /**
     * 创建椭圆形描边Drawable
     *
     * @param outColor    填充颜色
     * @param inColor     描边颜色
     * @param strokeWidth 描边宽度
     * @return 椭圆形描边Drawable
     */
    public static GradientDrawable createOvalStrokeDrawable(int outColor, int inColor, int strokeWidth) {
        // The first argument fills the oval and the second colours its stroke.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(outColor);
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(strokeWidth, inColor);
        return shape;
    }

    /**
     * 圆形边框，填充为透明白色
     *
     * @param outColor    需要的边框颜色
     * @param strokeWidth 边框的宽度
     * @return Drawable
     */
    public static GradientDrawable createWhiteOvalStroke(int outColor, int strokeWidth) {
        GradientDrawable shape = new GradientDrawable();
        // 0xffffff has a zero alpha byte, so the fill is fully transparent and only the outline is
        // visible.
        shape.setColor(0xffffff);
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(strokeWidth, outColor);
        return shape;
    }

    /**
     * 创建圆形边框背景
     *
     * @param strokeColor 边框颜色
     * @param strokeWidth 边框大小
     * @param fillColor   填充的颜色
     * @return 创建圆形Drawable
     */
    public static GradientDrawable createOvalStroke(int strokeColor, int strokeWidth, int fillColor) {
        // Same drawable as createOvalStrokeDrawable with the arguments in a different order:
        // stroke colour, stroke width, fill colour.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }

    /**
     * 创建圆角边框selector对象
     *
     * @param normalStroke 正常状态下的描边颜色
     * @param pressStroke  按下状态下的描边颜色
     * @param strokeWidth  描边宽度
     * @param normalColor  正常状态下的填充颜色
     * @param pressColour  按下状态下的填充颜色
     * @param radii        圆角半径，长度为1时四角相同，长度为8时分别设置
     * @param state        选中的状态
     * @return 圆角边框selector对象
     */
    public static StateListDrawable createRoundStrokeSelector(int normalStroke, int pressStroke,
                                                              int strokeWidth, int normalColor,
                                                              int pressColour, float[] radii, int state) {
        StateListDrawable selector = new StateListDrawable();
        GradientDrawable shape;
        shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(normalColor);
        // Each state has its own fill and stroke colour but shares strokeWidth and radii, so
        // switching state changes colours without any change in size.
        shape.setStroke(strokeWidth, normalStroke);
        if (radii != null) {
            if (radii.length == 1) {
                shape.setCornerRadius(radii[0]);
            } else if (radii.length == 8) {
                shape.setCornerRadii(radii);
            }
        }
        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setShape(GradientDrawable.RECTANGLE);
        pressDrawable.setColor(pressColour);
        pressDrawable.setStroke(strokeWidth, pressStroke);
        if (radii != null) {
            if (radii.length == 1) {
                pressDrawable.setCornerRadius(radii[0]);
            } else if (radii.length == 8) {
                pressDrawable.setCornerRadii(radii);
            }
        }
        // Specific state first, default last, so the press colours appear only while state is set.
        selector.addState(new int[]{state}, pressDrawable);
        selector.addState(new int[]{}, shape);
        return selector;
    }

    /**
     * 创建描边圆角矩形
     *
     * @param color  描边的颜色
     * @param radius 圆角半径
     * @param width  描边的宽度
     * @return 描边的圆角矩形背景
     */
    public static GradientDrawable createRectOvalStroke(int color, int radius, int width) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(width, color);
        // Transparent fill (zero alpha byte) leaves just the rounded outline; the shape is
        // GradientDrawable's default rectangle.
        drawable.setColor(0xffffff);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 创建圆角边框selector对象
     *
     * @param normalStroke 正常状态下的描边颜色
     * @param pressStroke  按下状态下的描边颜色
     * @param radius       圆角半径
     * @param strokeWidth  描边宽度
     * @param state        选中的状态
     * @return 圆角边框selector对象
     */
    public static StateListDrawable createRoundStrokeSelector(int normalStroke, int pressStroke,
                                                              int radius, int strokeWidth, int state) {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setStroke(strokeWidth, normalStroke);
        // Both states have a transparent fill, so only the stroke colour changes when state
        // matches.
        normalDrawable.setColor(0xffffff);
        float r = radius;
        normalDrawable.setCornerRadius(r);
        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setStroke(strokeWidth, pressStroke);
        pressDrawable.setColor(0xffffff);
        pressDrawable.setCornerRadius(r);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{state}, pressDrawable);
        selector.addState(new int[]{}, normalDrawable);
        return selector;
    }

    /**
     * 创建一个文件夹的selector选择器
     */
    public static StateListDrawable createFolderSelector() {
        StateListDrawable drawable = new StateListDrawable();
        //正常颜色的图片
        GradientDrawable gradientDrawable = createOvalStroke(-4605511, DeviceUtils.dpToPx(3.0F), -1184275);
        Context context = AppTu.getInstance();
        // Selected state: the folder_select resource with every pixel recoloured by
        // createColorBitmap, keeping its alpha shape.
        Bitmap colorBitmap = createColorBitmap(R.drawable.folder_select, -14642588);

        Drawable selectedDrawable = new BitmapDrawable(context.getResources(), colorBitmap);
        // state_selected is added before the empty set so that selection shows the recoloured
        // icon.
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[]{}, gradientDrawable);
        return drawable;
    }

    /**
     * 根据资源ID创建颜色化的选择器，颜色为0时直接使用原资源
     *
     * @param normalColor   平时的颜色
     * @param selectedColor 选中的颜色
     * @param normalResId   平时的资源ID
     * @param selectedResId 选中的资源ID
     * @param state         选中的状态
     * @return 选择器，两个资源ID都无效时返回null
     */
    public static StateListDrawable createColorSelector(int normalColor, int selectedColor,
                                                        int normalResId, int selectedResId, int state) {
        // At least one resource id must be positive; when only one is valid both states use it,
        // differing only in colour.
        if (normalResId <= 0 && selectedResId <= 0) {
            return null;
        }
        if (normalResId <= 0) {
            normalResId = selectedResId;
        } else if (selectedResId <= 0) {
            selectedResId = normalResId;
        }
        Context context = AppTu.getInstance();
        StateListDrawable drawable = new StateListDrawable();
        Drawable normalDrawable;
        // A colour of 0 means no tint and loads the resource as is through AppUtils.getDrawable; a
        // fully transparent black tint therefore cannot be requested.
        if (normalColor == 0) {
            normalDrawable = AppUtils.getDrawable(normalResId);
        } else {
            // A tinted state gets a new bitmap from createColorBitmap wrapped in a BitmapDrawable
            // with the app Resources for density.
            Bitmap bitmap = createColorBitmap(normalResId, normalColor);
            normalDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        Drawable selectedDrawable;
        if (selectedColor == 0) {
            selectedDrawable = AppUtils.getDrawable(selectedResId);
        } else {
            Bitmap bitmap = createColorBitmap(selectedResId, selectedColor);
            selectedDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        drawable.addState(new int[]{state}, selectedDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }

    /**
     * 根据资源ID创建对应的颜色化的Bitmap对象，资源按屏幕尺寸采样以防止内存溢出
     *
     * @param sourceId 创建Bitmap对象的资源ID
     * @param color    图片的颜色变化值
     * @return 颜色化后的图片，内存不足时返回已解码的原图
     */
    public static Bitmap createColorBitmap(int sourceId, int color) {
        Bitmap originalBitmap = null;
        try {
            // The Context comes from AppTu.getInstance() and is used only for its Resources.
            Context context = AppTu.getInstance();
            //获取当前屏幕的宽度，那么要创建的图片的尺寸不应该大于屏幕
            int screenWidth = DeviceUtils.getScreenWidth();
            int screenHeight = DeviceUtils.getScreenHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds the call returns null and only fills outWidth and outHeight.
            originalBitmap = BitmapFactory.decodeResource(context.getResources(), sourceId, options);
            //按屏幕尺寸向上取整计算采样率
            int widthSize = (int) Math.ceil((float) options.outWidth / screenWidth);
            int heightSize = (int) Math.ceil((float) options.outHeight / screenHeight);
            // The sample is the larger ceiling ratio of resource size to screen size, at least 1.
            // Example: a 3000x1000 resource on a 1080x2340 screen gives ceil(2.78) = 3 and
            // ceil(0.43) = 1, so disUnit 3.
            int disUnit = 1;
            if (widthSize > heightSize) {
                if (widthSize > 1) {
                    disUnit = widthSize;
                }
            } else {
                if (heightSize > 1) {
                    disUnit = heightSize;
                }
            }
            options.inSampleSize = disUnit;
            options.inJustDecodeBounds = false;
            originalBitmap = BitmapFactory.decodeResource(context.getResources(), sourceId, options);
            // The result matches the decoded bitmap's size and config so the mask lines up pixel
            // for pixel.
            Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setColor(color);
            final Matrix matrix = new Matrix();
            // extractAlpha yields an alpha-only mask; drawing such a mask uses the Paint's colour,
            // so every pixel takes the tint colour with the source's original alpha.
            canvas.drawBitmap(originalBitmap.extractAlpha(), matrix, paint);
            return result;
        } catch (OutOfMemoryError error) {
            // Returns null if memory ran out during the full decode, or the untinted decoded
            // bitmap if it ran out while tinting.
            return originalBitmap;
        }
    }


    /**
     * 根据推荐的资源的大小计算采样大小
     *
     * @param options   位图优化参数
     * @param reqWidth  目标图片宽度
     * @param reqHeight 目标图片高度
     * @return 新的图片的缩放值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Reads the dimensions left by a bounds-only decode; options must have been filled before
        // this call.
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Returns 1 unless one side exceeds its request.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: 8000x6000 with 2048x2048 halves to 4000x3000; at sample 1 both halves
                // are at least 2048, so it becomes 2; at 2 the height 1500 falls short and the
                // loop stops with 2, a 4000x3000 decode.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 二进制的图片转换成Base64编码的字符串
     *
     * @param imagePath 图片路径
     * @return 转换成功就是对应的Base64字符串，如果转换失败，则是null
     */
    public static String encodeFileBase64(String imagePath) {
        try {
            InputStream ins = new FileInputStream(imagePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; the whole file is held in memory before encoding.
            while ((length = ins.read(buffer)) >= 0) {
                out.write(buffer, 0, length);
            }
            ins.close();
            byte[] resultBytes = out.toByteArray();
            // Base64.DEFAULT inserts a line break every 76 characters and at the end, unlike the
            // NO_WRAP strings produced and read elsewhere in this class.
            return Base64.encodeToString(resultBytes, Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure, such as a missing file, returns null rather than throwing.
            return null;
        }
    }

    /**
     * 从网络地址下载图片并以JPEG格式保存到文件
     *
     * @param url  图片地址
     * @param file 保存的目标文件
     * @return true保存成功
     */
    public static boolean downloadBitmap(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // Only HTTP 200 counts as success; any other status returns false without touching the
            // file.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The bytes are decoded into a Bitmap and re-encoded as JPEG at quality 100, so
                // the saved file is a new encoding and any transparency is lost.
                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                if (bitmap == null) {
                    return false;
                }
                // Opening the stream creates or truncates the file first; if compress returns
                // false or throws, the finally block deletes it so no partial file remains.
                FileOutputStream out = new FileOutputStream(file);
                boolean saved = false;
                try {
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                    if (!saved) {
                        file.delete();
                    }
                }
                return saved;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                // The connection is disconnected on every path, including early returns and
                // exceptions.
                connection.disconnect();
            }
        }
    }

    /**
     * 回收当前位图资源
     *
     * @param bitmap 要回收的资源
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // The bitmap must not be null; after recycle its pixels are freed and drawing it throws,
        // and System.gc only requests a collection.
        bitmap.recycle();
        System.gc();
    }


    /**
     * 加载本地图片资源，
     * 如果reqWidth小于1或reqHeight小于1则直接返回
     *
     * @param reId      当前资源ID
     * @param reqWidth  真实需要宽度
     * @param reqHeight 真实需要高度
     * @param force     true采用拉伸的方式获取图片
     *                  false采用资源原色倍频获取图片，再缩小
     *                  （只适合缩小）
     */
    public static Bitmap loadResourceBitmap(int reId, float reqWidth, float reqHeight,
                                            boolean force) {
        // A non-positive target in either direction returns null before any decoding.
        if(reqWidth <= 0 || reqHeight <= 0){
            return null;
        }
        Context context = AppTu.getInstance();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(),
                reId, opts);
        //首先算出资源的原始宽高
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        float scaleHeigth = 1;
        float scaleWidth = 1;
        // A side larger than its target gets a reduction ratio; a smaller side, unless force is
        // set, has its target lowered to the resource size so it is never enlarged.
        if (srcWidth > reqWidth) {
            scaleWidth = srcWidth * 1.0f / reqWidth;
        } else {
            reqWidth = force ? reqWidth : srcWidth;
        }
        if (srcHeight > reqHeight) {
            scaleHeigth = srcHeight * 1.0f / reqHeight;
        } else {
            reqHeight = force ? reqHeight : srcHeight;
        }

        // Example: a 900x600 resource into 400x400 gives ratios 2.25 and 1.5, sample floor(2.25) =
        // 2, and a nominal 450x300 decode.
        int scaled = (int) Math.floor(Math.max(scaleWidth, scaleHeigth));
        scaled = scaled == 0 ? 1 : scaled;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scaled;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                reId, opts);
        // Ratios are recomputed from the bitmap actually decoded, so any difference between the
        // nominal sample and the decoder's choice is absorbed here.
        scaleWidth = 1;
        scaleHeigth = 1;
        if (bitmap.getWidth() > reqWidth) {
            scaleWidth = bitmap.getWidth() * 1.0f / reqWidth;
        }
        if (bitmap.getHeight() > reqHeight) {
            scaleHeigth = bitmap.getHeight() * 1.0f / reqHeight;
        }
        // Continuing the example: 450 / 400 = 1.125 and 300 / 400 is below 1, so zoom = 1.125.
        float zoom = Math.max(scaleWidth, scaleHeigth);
        //如果强制模式或者缩放值大于1则对解码后的图片进行缩放
        if (force || zoom > 1) {
            Matrix matrix = new Matrix();
            // Scaling by 1 / 1.125 gives 400x267. When the resource is already no larger than the
            // target, zoom and scaled are both 1, the matrix stays identity, and the bitmap keeps
            // its decoded size even in force mode.
            if (scaled - zoom != 0) {
                float s = 1.0f / zoom;
                matrix.postScale(s, s);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);
        }
        return bitmap;
    }

    /**
     * 调整图片的方向
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        // A null input returns null.
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap result = null;
        // OutOfMemoryError is swallowed; result stays null and the unrotated input is returned
        // instead.
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError error) {
        }
        if (result == null) {
            result = bitmap;
        }
        // The input is recycled only when a new bitmap came back, so callers must keep the return
        // value and stop using the argument; a rotation of 0 can return the input untouched.
        if (bitmap != result) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Encodes as lossless PNG, so alpha survives and the quality argument has no effect; with
     * recycle true the input is freed after compressing, and the bytes are already in the stream
     * by then.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 图片左上角添加默认水印
     *
     * @param source 需要添加水印的图片
     * @param text   水印文字
     * @return 添加水印后的图片
     */
    public static Bitmap addDefaultWatermark(Bitmap source, String text) {
        // Colour -1 is opaque white as an ARGB int; addWatermark then replaces its alpha with
        // 0x99, 153 of 255.
        return addWatermark(source, text, -1, 0x99);
    }

    /**
     * 图片左上角添加水印
     *
     * @param source     需要添加水印的图片
     * @param text       需要显示的水印信息
     * @param colorInt   水印颜色
     * @param alphaInt   水印透明度
     * @return 添加水印后的图片
     */
    public static Bitmap addWatermark(Bitmap source, String text, int colorInt, int alphaInt) {

        // A null bitmap or empty text returns the same object, not a copy.
        if (source == null || TextUtils.isEmpty(text)) {
            return source;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int padding = 0;
        int smallWidth = Math.min(sourceWidth, sourceHeight);

        // Padding is 1/49 of the shorter side with a floor of 10 pixels: 1080x1920 gives 22, and
        // 300x300 gives 6, raised to 10.
        padding = Math.max(smallWidth / 49, 10);

        // The text goes onto a new bitmap with the source's config; the source is neither changed
        // nor recycled.
        Bitmap bmp = Bitmap.createBitmap(sourceWidth, sourceHeight, source.getConfig());
        Canvas canvas = new Canvas(bmp);

        canvas.drawBitmap(source, 0, 0, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorInt);
        // setAlpha must follow setColor, because setColor also sets the alpha and would override
        // it.
        paint.setAlpha(alphaInt);
        paint.setTextAlign(Paint.Align.LEFT);
        // The text is sized to span about 10% of the image width.
        float destWidth = sourceWidth * 0.1f;

        float destTextSize = 1;

        Rect rect = new Rect();
        paint.setTextSize(destTextSize);
        paint.getTextBounds(text, 0, text.length(), rect);

        // Grows the size one pixel at a time until the measured width reaches the target; the
        // second bound stops the loop for text that measures very narrow.
        while (rect.width() < destWidth && destTextSize < destWidth) {
            destTextSize++;
            paint.setTextSize(destTextSize);
            paint.getTextBounds(text, 0, text.length(), rect);
        }

        // Then shrinks by 5% per step while the text is too wide, stopping once the size is no
        // longer above 8.
        while (rect.width() > destWidth
                && destTextSize > 8) {
            destTextSize *= 0.95f;
            paint.setTextSize(destTextSize);
            paint.getTextBounds(text, 0, text.length(), rect);
        }

        // drawText places the baseline at y, so padding + rect.height() puts the top of the glyphs
        // about padding pixels from the top edge.
        canvas.drawText(text, padding, padding + rect.height(), paint);

        return bmp;
    }

    /**
     * 创建铺满画布的倾斜平铺文字水印
     *
     * @param width        画布宽度
     * @param height       画布高度
     * @param text         水印文字
     * @param sizeRatio    文字大小比例
     * @param alpha        文字透明度
     * @param spacingRatio 文字间距比例
     * @param angle        倾斜角度
     * @return 水印位图，文字为空时返回null
     */
    public static Bitmap createTiledWatermark(int width, int height, String text, float sizeRatio,
                                              float alpha, float spacingRatio, float angle) {
        // Empty text returns null; otherwise the result is a transparent overlay of the given size
        // meant to be drawn over an image.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // width * height / 1200 is integer arithmetic before widening; 1080x1920 gives 1728, sqrt
        // 41.57, so the size range is 83 to 332 before DeviceUtils.spToPx.
        double area = width * height / 1200;
        int maxTextSize = (int) (Math.sqrt(area) * 8.0);
        int minTextSize = (int) (Math.sqrt(area) * 2.0);
        // sizeRatio interpolates between the minimum and maximum size, e.g. 0.5 with the numbers
        // above gives 83 + 249 * 0.5 = 207.5.
        paint.setTextSize(DeviceUtils.spToPx(minTextSize + (maxTextSize - minTextSize) * sizeRatio));
        paint.setAntiAlias(true);
        paint.setColor(ColorUtil.withAlpha(-1, alpha));
        // The rotation is bracketed by save and restore so that only the text grid is tilted.
        canvas.save();
        // canvas.rotate turns clockwise for positive degrees, so negating angle tilts the rows
        // counter-clockwise; the pivot is the top-left corner.
        canvas.rotate(-angle);
        Rect rect = new Rect();
        int row = 0;
        paint.getTextBounds(text, 0, text.length(), rect);
        float textHeight = rect.bottom - rect.top;
        float textWidth = rect.right - rect.left;
        // Horizontal spacing is twice the text width times spacingRatio; vertical spacing is a
        // fifth of the height, with integer division, times spacingRatio, e.g. 1920 / 5 = 384.
        float horizontalGap = 2.0f * textWidth * spacingRatio;
        float verticalGap = height / 5 * spacingRatio;
        //旋转后需要覆盖整个画布，因此以对角线长度为范围绘制
        int diagonal = (int) Math.sqrt(width * width + height * height);
        // Starting both axes at -diagonal covers the canvas even though the rotation pivots on the
        // corner rather than the centre.
        float start = -diagonal;
        for (float y = start + verticalGap; y <= diagonal; y += verticalGap + textHeight) {
            //奇偶行错开一个文字宽度
            for (float x = row % 2 * textWidth + start; x < diagonal; x += textWidth + horizontalGap) {
                // Each row advances by textWidth + horizontalGap; rows step down by verticalGap +
                // textHeight.
                canvas.drawText(text, x, y, paint);
            }
            row++;
        }
        canvas.restore();
        return bitmap;
    }

    /**
     * 裁剪位图，超出范围的部分会被截断
     *
     * @param bitmap  原图
     * @param x       起始横坐标
     * @param y       起始纵坐标
     * @param width   裁剪宽度
     * @param height  裁剪高度
     * @param recycle 是否回收原图
     * @return 裁剪后的位图
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean recycle) {
        // Width and height are cut back when the region runs past the right or bottom edge, e.g. a
        // 100-wide bitmap with x 80 and width 50 gives 20; a negative x or y, or one beyond the
        // bitmap, is not adjusted and makes createBitmap throw IllegalArgumentException.
        Bitmap result = Bitmap.createBitmap(bitmap, x, y,
                x + width > bitmap.getWidth() ? bitmap.getWidth() - x : width,
                y + height > bitmap.getHeight() ? bitmap.getHeight() - y : height);
        // createBitmap can return the source itself when the region covers the whole bitmap; this
        // check keeps that shared object from being recycled.
        if (recycle && !bitmap.equals(result) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }


    /**
     * 以压缩后的当前位图正常加载
     *
     * @param imagePath 图片路径
     * @return 解析到的位图
     */
    public static Bitmap decodeSafeArgb(String imagePath) {
        // Decodes at full resolution with no sampling and no EXIF rotation; an empty path or
        // missing file returns null.
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // ARGB_8888 is tried first at 4 bytes per pixel; a decode failure that is not
                    // an OutOfMemoryError returns null here without the fallback.
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    return BitmapFactory.decodeFile(imagePath, opts);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    System.gc();
                }
                //8888无法解析时改用565解析
                try {
                    // The fallback uses RGB_565 at 2 bytes per pixel and loses alpha; a second
                    // OutOfMemoryError ends in null.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeFile(imagePath, opts);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * 判断指定的位图信息
     *
     * @param bitmap1 第一个位图
     * @param bitmap2 第二个位图
     * @return true:两个图片完全一致
     */
    public static boolean isSameBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        // The same reference, including both null, counts as equal; exactly one null does not.
        if (bitmap1 == bitmap2) {
            return true;
        }
        if (bitmap1 == null || bitmap2 == null) {
            return false;
        }
        int smallWidth = bitmap1.getWidth();
        int smallHeight = bitmap1.getHeight();
        int bigWidth = bitmap2.getWidth();
        int bigHeight = bitmap2.getHeight();
        // Pixels are compared only when both dimensions match, so a size mismatch returns false
        // without reading any pixel.
        boolean isSame = smallWidth == bigWidth && smallHeight == bigHeight;
        if (isSame) {
            for (int i = 0; i < smallWidth; i++) {
                for (int j = 0; j < smallHeight; j++) {
                    //对比每个像素点值
                    int color1 = bitmap1.getPixel(i, j);
                    // getPixel returns a packed ARGB int whatever the bitmap config, so two
                    // bitmaps with different configs can still compare equal; this costs one call
                    // per pixel.
                    int color2 = bitmap2.getPixel(i, j);
                    if (color1 != color2) {
                        isSame = false;
                        break;
                    }
                }
            }
        }
        return isSame;
    }


    /**
     * 将Base64字符串解码后写入文件
     *
     * @param base64String 数据源
     * @param videoPath    目标文件
     */
    public static void saveBase64ToFile(String base64String, File videoPath) {

        try {
            // Bytes are written exactly as decoded; an existing file is overwritten.
            byte[] buffer = Base64.decode(base64String, Base64.NO_WRAP);
            FileOutputStream outWrite = new FileOutputStream(videoPath);
            outWrite.write(buffer, 0, buffer.length);
            outWrite.flush();
            outWrite.close();
        } catch (Exception e) {
            // Decode and IO failures are only logged, so callers cannot tell from the return
            // whether the file was written.
            DebugLog.error("base64转换为视频异常:" + e);
        }
    }

    /**
     * 读取视频信息
     *
     * @param path 视频路径
     * @return 以+号连接的宽度、高度、时长和旋转角度，失败时为空串
     */
    public static String readVideoInfo(String path) {
        // The result is "width+height+duration+rotation", with duration in milliseconds as
        // MediaMetadataRetriever reports it; an empty path returns "".
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            new HashMap<>();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int degrees;
            try {
                // Missing rotation metadata gives null, which parseInt rejects, so rotation counts
                // as 0 for the swap below.
                degrees = Integer.parseInt(rotation);
            } catch (Exception e) {
                e.printStackTrace();
                degrees = 0;
            }
            // Negative angles are brought into range, e.g. -90 becomes 270; the modulo then maps
            // 450 to 90.
            while (degrees < 0) {
                degrees += 360;
            }
            int normalized = degrees % 360;
            //竖向视频交换宽高
            if (normalized == 90 || normalized == 270) {
                // Example: a 1920x1080 stream with rotation 90 reports "1080+1920+...", the
                // upright size.
                String temp = height;
                height = width;
                width = temp;
            }
            // The last field is the raw metadata string, not the normalised angle, so "-90" stays
            // "-90"; a missing value concatenates as "null".
            return width + "+" + height + "+" + duration + "+" + rotation;
        } catch (Exception e) {
            // A failing setDataSource or read ends here and returns "".
            DebugLog.error("异常path:" + path);
            return "";
        } finally {
            // The retriever is released on every path, including the early error return.
            releaseQuietly(retriever);
        }
    }

    /**
     * Since API 29 MediaMetadataRetriever.release() may throw IOException; it is printed.
     */
    public static void releaseQuietly(MediaMetadataRetriever retriever) {
        // Only IOException and IllegalArgumentException are absorbed; any other runtime exception
        // from release() propagates to the caller, even out of the finally blocks that call this.
        try {
            retriever.release();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取视频第一帧
     *
     * @param path 视频路径
     * @return 视频帧，失败时返回null
     */
    public static Bitmap getVideoFirstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The time is in microseconds; OPTION_CLOSEST_SYNC takes the sync frame nearest the
            // start, and null is returned when no frame can be produced.
            return retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException, as from a bad path, is turned into null; other
            // exceptions propagate after the retriever is released.
            e.printStackTrace();
            return null;
        } finally {
            releaseQuietly(retriever);
        }
    }

    /**
     * 获取视频缩略图
     *
     * @param path   视频路径
     * @param width  目标宽度
     * @param height 目标高度
     * @return 视频帧，失败时返回null
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(new File(path).getAbsolutePath());
            // 1000 microseconds is 1 ms into the video; the nearest sync frame is returned.
            frame = retriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            releaseQuietly(retriever);
        }
        // A frame larger than width x height is scaled down to fit inside it, keeping its aspect.
        if (frame != null && width > 0 && height > 0 && (frame.getWidth() > width || frame.getHeight() > height)) {
            // Example: a 1920x1080 frame into 320x320 gives min(0.167, 0.296) = 0.167 and 320x180;
            // Math.max(1, ...) keeps each side at least one pixel.
            float scale = Math.min(width * 1.0f / frame.getWidth(), height * 1.0f / frame.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
            // createScaledBitmap may return the frame itself when the size is unchanged, so the
            // frame is recycled only when a new bitmap came back.
            if (scaled != frame) {
                frame.recycle();
            }
            frame = scaled;
        }
        return frame;
    }

    /**
     * 压缩图片
     *
     * @param bitmap 需要压缩的图片
     * @return 压缩后的图片字符串
     */
    public static String compressToBase64(final Bitmap bitmap) {
        // Returns "" for a null bitmap or when every attempt fails, never null; the input bitmap
        // is never recycled.
        String base64String = "";
        if (bitmap == null) {
            return base64String;
        }
        try {
            ByteArrayOutputStream out = null;
            Bitmap scaledBitmap = bitmap;
            boolean needRecycle = false;

            try {
                int maxSize = 1600;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // The long side is capped at 1600 keeping aspect: 4000x3000 gives scale 0.4 and
                // 1600x1200; smaller images are encoded at their own size.
                if (width > maxSize || height > maxSize) {
                    float scale = Math.min((float) maxSize / width, (float) maxSize / height);
                    int newWidth = Math.round(width * scale);
                    int newHeight = Math.round(height * scale);

                    try {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        needRecycle = true;
                    } catch (OutOfMemoryError e) {
                        // If scaling runs out of memory, the original size is encoded instead.
                        scaledBitmap = bitmap;
                    }
                }
                // The initial buffer is a quarter of the raw pixel bytes, at least 1 KB, only to
                // reduce growth copies.
                out = new ByteArrayOutputStream(Math.max(1024, scaledBitmap.getByteCount() / 4));
                // JPEG at quality 80 drops alpha; the result uses NO_WRAP, so it has no line
                // breaks.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                byte[] result = out.toByteArray();
                base64String = Base64.encodeToString(result, Base64.NO_WRAP);
                out.close();
                // Only a copy made here is recycled; the caller's bitmap stays valid.
                if (needRecycle && scaledBitmap != bitmap) {
                    scaledBitmap.recycle();
                }
                System.gc();
            } catch (OutOfMemoryError error) {
                // An OutOfMemoryError anywhere above retries with a 512-pixel long side at quality
                // 60.
                error.printStackTrace();
                try {
                    int maxSize = 512;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // This scale is applied whatever the size, so an image smaller than 512 is
                    // enlarged, e.g. 200x100 becomes 512x256.
                    float scale = Math.min((float) maxSize / width, (float) maxSize / height);
                    int newWidth = Math.round(width * scale);
                    int newHeight = Math.round(height * scale);

                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    out = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    byte[] result = out.toByteArray();
                    base64String = Base64.encodeToString(result, Base64.NO_WRAP);
                    out.close();
                    if (scaledBitmap != bitmap) {
                        scaledBitmap.recycle();
                    }
                    System.gc();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64String;
    }

    /**
     * 解析图片字符串
     *
     * @param base64 需要解析的字符串
     * @return 解析到的位图
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        Bitmap bitmap = null;
        try {
            // Expects NO_WRAP text as produced by compressToBase64; null or malformed input ends
            // in an exception caught below, and bytes that are not an image make decodeByteArray
            // return null.
            byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 缩放bitmap
     *
     * @return 缩放后的bitmap
     */
    public static Bitmap scaleToSize(Bitmap inputBitmap, float width, float height) {
        int oldWidth = inputBitmap.getWidth();
        int oldHeight = inputBitmap.getHeight();
        // Returns the same object when the size already matches, so callers must not recycle the
        // input while still using the result.
        if ((width == oldWidth) && (height == oldHeight)) {
            return inputBitmap;
        }

        Matrix matrix = new Matrix();
        // Width and height scale independently, so a different aspect ratio distorts the image,
        // e.g. 200x100 to 100x100 halves only the width.
        float scaleWidth = ((float) width) / oldWidth;
        float scaleHeight = ((float) height) / oldHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, true);
    }

    /**
     * 缩放位图到指定宽高
     *
     * @param bitmap 原图
     * @param width  目标宽度
     * @param height 目标高度
     * @return 缩放后的位图
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Always goes through a Matrix with independent factors; the input is not recycled.
        matrix.postScale(width / sourceWidth, height / sourceHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * 按指定宽度等比缩放位图
     *
     * @param bitmap 原图
     * @param width  目标宽度
     * @return 缩放后的位图
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, float width) {
        if (bitmap == null) {
            return null;
        }
        // Example: 800x600 to width 400 gives 0.5 and 400x300; the input itself is returned when
        // the width already matches.
        float scale = width * 1.0f / bitmap.getWidth();
        if (scale - 1.0f == 0.0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按高度等比缩放
     */
    public static Bitmap scaleToHeight(Bitmap bitmap, float height) {
        if (bitmap == null) {
            return null;
        }
        // Mirrors scaleToWidth on the height: 800x600 to height 300 gives 0.5 and 400x300.
        float scale = height * 1.0f / bitmap.getHeight();
        if (scale - 1.0f == 0.0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 等比缩放至覆盖目标区域，再从右侧或底部裁剪出目标尺寸
     *
     * @param bitmap       原图
     * @param targetWidth  目标宽度
     * @param targetHeight 目标高度
     * @return 裁剪后的位图
     */
    public static Bitmap scaleAndCrop(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float widthScale = (float) targetWidth / width;
        // The larger ratio makes the scaled image cover the target on both sides. Example:
        // 1000x500 into 400x400 gives 0.4 and 0.8, so scale 0.8 and an 800x400 intermediate.
        float scale = Math.max((float) targetHeight / height, widthScale);
        // When both ratios are equal the width branch is chosen, and the height is then already
        // the target.
        boolean fitWidth = scale == widthScale;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        int scaledWidth = scaled.getWidth();
        int scaledHeight = scaled.getHeight();
        // The crop offset is the whole excess, so the right-hand or bottom part is kept: in the
        // example x = 800 - 400 = 400. The uncropped side comes from the scaled bitmap and can
        // differ from the target by one pixel of rounding.
        return fitWidth ? Bitmap.createBitmap(scaled, 0, scaledHeight - targetHeight, scaledWidth, targetHeight)
                : Bitmap.createBitmap(scaled, scaledWidth - targetWidth, 0, targetWidth, scaledHeight);
    }

    /**
     * 缩小后进行模糊处理
     */
    public static Bitmap blurSmall(Bitmap sentBitmap, int division) {

        // Zero or negative division falls back to 10; each side of the input must be at least
        // division pixels or the scaled size is 0 and createScaledBitmap throws.
        if (division <= 0) {
            division = 10;
        }
        // The result stays at the reduced size, e.g. 1080x1920 with division 10 gives a blurred
        // 108x192. With division 1 the size is unchanged, createScaledBitmap can return the input
        // itself, and the in-place blur then writes into the caller's bitmap.
        return fastBlur(Bitmap.createScaledBitmap(sentBitmap, sentBitmap.getWidth() / division,
                sentBitmap.getHeight() / division, false), 7, true);
    }

    /**
     * 堆栈模糊算法
     *
     * @param sentBitmap       原图
     * @param radius           模糊半径，小于1时返回null
     * @param canReuseInBitmap true直接在原图上处理，false在副本上处理
     * @return 模糊后的位图
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // Stack blur: a horizontal pass then a vertical pass, each weighting a window of 2 *
        // radius + 1 pixels in a triangle, with running sums updated per step so the cost per
        // pixel does not grow with radius. With canReuseInBitmap true the input is overwritten and
        // must be mutable, since setPixels on an immutable bitmap throws.
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }
        // A radius below 1 returns null.
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        // Window length, e.g. radius 7 gives 15.
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // divsum becomes (radius + 1) squared, the sum of the triangle weights: for radius 7 the
        // weights 1..8..1 add up to 64.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // dv is a lookup table for weighted sum / divsum; a weighted sum is at most 255 * divsum,
        // so every index stays below divsum * 256.
        int dvLength = divsum * 256;
        int[] dv = new int[dvLength];
        for (int i = 0; i < dvLength; i++) {
            dv[i] = i / divsum;
        }
        // Ring buffer of the window's RGB triples; stackPointer marks the centre entry as the
        // window slides.
        int[][] stack = new int[div][3];
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;
        //水平方向模糊
        for (int y = 0; y < h; y++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Indices outside the row are clamped, so pixels left of the edge repeat the first
                // pixel and pixels past the end repeat the last.
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                // Weight r1 - |i| is radius + 1 at the centre and falls to 1 at the window's ends.
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // insum holds the entries right of centre and outsum the centre and those to its
                // left; the slide below relies on this split.
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < w; x++) {
                // The current sums are stored before sliding, so each output is the average
                // centred on x.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Sliding one step: subtracting outsum lowers the weight of every left and centre
                // entry by one, the oldest entry leaves outsum, the new pixel at x + radius + 1
                // (clamped) joins insum, adding insum raises the right-side weights, and the entry
                // moving into the centre moves from insum to outsum.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // The clamped source column depends only on x, so it is computed on the first row
                // and reused for all others.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[yw + vmin[x]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += w;
        }
        //垂直方向模糊
        for (int x = 0; x < w; x++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // yp starts radius rows above the top; Math.max(0, yp) repeats the first row for the
            // part of the window above the image.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops advancing at the last row, so for images shorter than the window the
                // rows past the bottom repeat the last row, matching the horizontal clamp.
                if (i < hm) {
                    yp += w;
                }
            }
            // The vertical pass reads the horizontally blurred r, g and b arrays, not the original
            // pixels.
            yi = x;
            int stackPointer = radius;
            for (int y = 0; y < h; y++) {
                //保留原有的透明度
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Here vmin holds a row offset already multiplied by w; the array is shared
                    // with the horizontal pass, which is why its length is max(w, h).
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi += w;
            }
        }
        // Writes the blurred pixels back into the bitmap chosen at the start, either the input or
        // its mutable copy.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 按指定高度等比缩放位图
     *
     * @return 返回缩放好的位图
     */
    public static Bitmap scaleByDivisor(Bitmap bitmap, int divisor) {
        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();
        // The output height equals divisor with width in proportion: 800x600 with divisor 300
        // gives zoom 2 and 400x300.
        float zoom = 1.0f * targetHeight / divisor;
        return scaleBitmap(bitmap, targetWidth / zoom, targetHeight / zoom);
    }


    /**
     * 图片按水平镜像翻转
     *
     * @return 图片左右翻转后的图片
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        android.graphics.Matrix m = new android.graphics.Matrix();
        // Scaling x by -1 mirrors across the left edge; createBitmap shifts the bounds back so the
        // output keeps the same size, and the input is not recycled.
        m.postScale(-1, 1);   //镜像水平翻转
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
    }

    /**
     * 按指定宽度等比缩放位图
     *
     * @return 缩放好的图片
     */
    public static Bitmap scaleByDivisorWidth(Bitmap bitmap, int divisor) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        // The output width equals divisor with height in proportion: 800x600 with divisor 400
        // gives zoom 2 and 400x300.
        float heightZoom = 1.0f * sourceWidth / divisor;
        return scaleBitmap(bitmap, sourceWidth / heightZoom, sourceHeight / heightZoom);
    }

    // 以下为调用处使用的其他名称


    /**
     * 圆角矩形的纯色背景
     */
    public static GradientDrawable createRoundDrawable(int color, float radius) {
        // Returns the same drawable as createRectDrawable; this and the methods below each make
        // one call with no logic of their own, so behaviour and edge cases are those of the target
        // method.
        return createRectDrawable(color, radius);
    }

    public static GradientDrawable createRoundRectDrawable(int color, float radius) {
        return createRectDrawable(color, radius);
    }

    public static GradientDrawable createRoundedDrawable(int color, float radius) {
        return createRectDrawable(color, radius);
    }

    public static GradientDrawable createRoundedBackground(int color, float radius) {
        return createRectDrawable(color, radius);
    }

    public static GradientDrawable roundRectDrawable(int color, float radius) {
        return createRectDrawable(color, radius);
    }

    public static GradientDrawable createRoundedRectDrawable(int color, float radius) {
        return createRectDrawable(color, radius);
    }

    public static GradientDrawable createRoundedRect(int color, float radius) {
        return createRectDrawable(color, radius);
    }

    public static GradientDrawable createRoundedColorDrawable(int color, float radius) {
        return createRectDrawable(color, radius);
    }

    public static StateListDrawable createRoundRectSelector(int normalColor, int pressColor, float[] radii, int state) {
        return createRoundSelector(normalColor, pressColor, radii, state);
    }

    /**
     * Forwards to createRectOvalStroke: a rounded rectangle outline with a transparent fill.
     */
    public static GradientDrawable createRoundRectStroke(int color, int radius, int width) {
        return createRectOvalStroke(color, radius, width);
    }

    /**
     * Forwards to the five-argument createRoundStrokeSelector, where only the stroke colour
     * changes between states.
     */
    public static StateListDrawable createStrokeRoundSelector(int normalStroke, int pressStroke, int radius, int strokeWidth, int state) {
        return createRoundStrokeSelector(normalStroke, pressStroke, radius, strokeWidth, state);
    }

    /**
     * Forwards to the seven-argument createRoundStrokeSelector, with the same rules for the radii
     * array length.
     */
    public static StateListDrawable createStrokeSelector(int normalStroke, int pressStroke, int strokeWidth, int normalColor,
                                                         int pressColour, float[] radii, int state) {
        return createRoundStrokeSelector(normalStroke, pressStroke, strokeWidth, normalColor, pressColour, radii, state);
    }

    public static StateListDrawable createResourceSelector(int normalColor, int selectedColor, int normalResId, int selectedResId, int state) {
        // Returns null when both resource ids are non-positive, as createColorSelector does.
        return createColorSelector(normalColor, selectedColor, normalResId, selectedResId, state);
    }

    public static Bitmap createTintedResourceBitmap(int sourceId, int color) {
        return createColorBitmap(sourceId, color);
    }

    public static Bitmap decodeFileCompressed(String path, int maxSide, int maxPixels) {
        // Uses the three-limit rule of decodeFileMaxSize, falling back to decodeFileLimited when
        // no limit is exceeded.
        return decodeFileMaxSize(path, maxSide, maxPixels);
    }

    public static Bitmap loadScaledBitmap(String path, int maxSide, int maxPixels) {
        return decodeFileMaxSize(path, maxSide, maxPixels);
    }

    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight, List<Float> scaleList) {
        // Appends the whole-pipeline scale to scaleList just as decodeFileScaleList does.
        return decodeFileScaleList(path, maxWidth, maxHeight, scaleList);
    }

    public static Bitmap loadBitmap(String path) {
        // Full-resolution decode without EXIF rotation, with the RGB_565 retry on
        // OutOfMemoryError.
        return decodeSafeArgb(path);
    }

    public static String toBase64(Bitmap bitmap) {
        // Gives JPEG text without line breaks, capped at 1600 pixels, and "" for null.
        return compressToBase64(bitmap);
    }

    public static Bitmap getVideoFrame(String path) {
        // The sync frame nearest time 0, or null.
        return getVideoFirstFrame(path);
    }

    public static String readVideoMetadata(String path) {
        // Result format "width+height+duration+rotation", or "" on failure.
        return readVideoInfo(path);
    }

    public static GradientDrawable createStrokeDrawable(int color, int strokeWidth) {
        // Forwards to createWhiteOvalStroke, so the result is an oval outline with a transparent
        // fill.
        return createWhiteOvalStroke(color, strokeWidth);
    }

    public static GradientDrawable createFilledDrawable(int color) {
        // The filled shape is an oval, not a rectangle.
        return createOvalDrawable(color);
    }

    public static StateListDrawable createPressedSelector(int normalColor, int pressColor, int state) {
        // An oval selector; pressColor is used only while the given state matches.
        return createOvalSelector(normalColor, pressColor, state);
    }

    public static GradientDrawable createRingDrawable(int fillColor, int strokeColor, int strokeWidth) {
        // The first argument is the fill and the second the stroke colour.
        return createOvalStrokeDrawable(fillColor, strokeColor, strokeWidth);
    }

    public static GradientDrawable createCornerDrawable(float radius) {
        return createRadiusDrawable(radius);
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        // Power-of-two sampling with one retry at double the sample on OutOfMemoryError, then
        // null.
        return decodeFileSampled(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeFileWithRetry(String path, int maxWidth, int maxHeight) {
        return decodeFileSampled(path, maxWidth, maxHeight);
    }

    public static Bitmap centerCropBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // Forwards to scaleAndCrop, whose crop offset is the whole excess, so the kept region lies
        // at the right or bottom edge.
        return scaleAndCrop(bitmap, targetWidth, targetHeight);
    }

    public static Bitmap mirrorBitmap(Bitmap bitmap) {
        return flipHorizontal(bitmap);
    }

    public static int getExifOrientation(int degrees) {
        // Angles other than 0, 90, 180 and 270 map to 1.
        return toExifOrientation(degrees);
    }

    public static boolean downloadImage(String url, File file) {
        // True only for HTTP 200 and a successful JPEG re-encode into the file.
        return downloadBitmap(url, file);
    }

    public static Bitmap base64ToBitmap(String base64) {
        // Returns null for null, malformed or non-image input.
        return decodeBase64Bitmap(base64);
    }
}
