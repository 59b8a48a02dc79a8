/*
 * Image helpers combining GPUImage and OpenCV. The static block loads the OpenCV Java library and
 * the app's native library when the class is first used. applyFilterGroup runs a list of GPUImage
 * filters as one group on an offscreen GPUImage. createIdPhoto reads two image paths from
 * preferences, beautifies one of them, converts both to Mats and passes them to OCVUtil.getIDPhoto
 * together with the background color and aspect ratio. It then turns the output Mat into a Bitmap
 * through matToBitmap. drawSigns composites each sign image onto a copy of a base image.
 */
package com.obvetro.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.obvetro.meitubao.Infos.Sign;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBeautyFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageFilterUtil
{
    static
    {
        //加载opencv和C++库
        try
        {
            System.loadLibrary("opencv_java4");
            System.loadLibrary("native-lib");
        } catch (Exception e)
        {
           e.printStackTrace();
        }
    }


    /**
     * 应用滤镜组
     *
     * @param filters 要应用的滤镜列表
     * @param origin  应用滤镜之前的图片
     * @return 应用滤镜之后的图片，结果为空或宽度无效时返回null
     */
    public Bitmap applyFilterGroup(List<GPUImageFilter> filters, Bitmap origin)
    {


        // AppTu.getInstance() is used as the Context, so this works without an Activity.
        GPUImage gpuImage = new GPUImage(AppTu.getInstance());

        GPUImageFilterGroup  group=new GPUImageFilterGroup();
        // Filters are added in list order, and the group applies them in that order.
        for (int i=0;i<filters.size();i++) {
            group.addFilter(filters.get(i));

        }
        gpuImage.setFilter(group);
        gpuImage.setImage(origin);
        // Renders origin through the whole group into a new bitmap.
        Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
        if(bitmap==null||bitmap.getWidth()<=0)
            return null;
        return bitmap;

    }

    /**
     * 生成证件照
     * @param bgColor 背景颜色
     * @param horizontalToVertical 宽高比
     * @return 生成的Bitmap
     */
    public Bitmap createIdPhoto(int bgColor, float horizontalToVertical){
        // Both paths are required, and if either is empty no photo is produced. The image at the
        // first path is beautified and passed as the second argument of getIDPhoto, while the
        // second path's image is passed unfiltered as the third.
        String photo = (String) PreferenceHelper.getPreference("KEY_STR_IDP_CUT_PATH", "");
        String origin = (String)PreferenceHelper.getPreference("KEY_STR_IDP_SCORE_PATH", "");

        if(TextUtils.isEmpty(photo) || TextUtils.isEmpty(origin)){
            return null;
        }


        android.graphics.Bitmap photoBmp, originBmp;
        Bitmap result = null;
        originBmp = ImageUtils.decodeFileLimited(origin);
        if(originBmp == null || originBmp.getWidth()<=0) return null;


        photoBmp = ImageUtils.decodeFileLimited(photo);
        if(photoBmp == null) return null;

        //美颜
        GPUImageBeautyFilter beautyFilter = new GPUImageBeautyFilter();
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(beautyFilter);

        // The beauty filter is applied only to the first image and not to origin.
        android.graphics.Bitmap beautifiedBmp = applyFilterGroup(filters, photoBmp);
        if (beautifiedBmp == null || beautifiedBmp.getWidth() <= 0) {
            return null;
        }
        Mat originMat = new Mat();
        Utils.bitmapToMat(originBmp, originMat);

        Mat photoMat = new Mat();
        Utils.bitmapToMat(beautifiedBmp, photoMat);

        Mat outputMat = new Mat();

        // Only the RGB channels are passed on, and alpha is dropped. For example, 0xFF4A90E2 gives
        // 74, 144, 226.
        int bgRed = Color.red(bgColor);
        int bgGreen = Color.green(bgColor);
        int bgBlue = Color.blue(bgColor);

        OCVUtil ocvUtil = new OCVUtil();
        // The native helper is created for this one call and freed right after it, so lptr must
        // not be used once cleanOCVUtil has run.
        long lptr = ocvUtil.createOCVUtil();
        // The Mats are passed by their nativeObj addresses, and outputMat receives the composed
        // photo.
        ocvUtil.getIDPhoto(lptr, photoMat.nativeObj, originMat.nativeObj, outputMat.nativeObj, bgRed, bgGreen, bgBlue, horizontalToVertical, false);
        ocvUtil.cleanOCVUtil(lptr);
        // Mat memory is native, so the inputs are released as soon as the native call no longer
        // needs them.
        originMat.release();
        photoMat.release();
        ImageFilterUtil filterUtil = new ImageFilterUtil();
        // An output width of zero means the native step produced nothing, so null is returned.
        if(outputMat.width()<=0){
            outputMat.release();
            return null;
        }
        // Passing true swaps the channel order from BGRA to RGBA before copying into the bitmap.
        result = filterUtil.matToBitmap(outputMat, true);
        outputMat.release();

        return result;
    }

    /**
     * opencv的mat对象转为bitmap对象
     * @param rendered opencv法获得输出mat对象
     * @return 目标文件的bitmap对象
     */
    public Bitmap matToBitmap(Mat rendered, boolean rgb) {
        // The bitmap takes the Mat's size, and Utils.matToBitmap expects the two sizes to match.
        Bitmap bitmap = Bitmap.createBitmap(rendered.width(), rendered.height(), Bitmap.Config.ARGB_8888);

        if(rgb){
            // The conversion is done in place, so the caller's Mat ends up in RGBA order.
            Imgproc.cvtColor(rendered, rendered, Imgproc.COLOR_BGRA2RGBA);
        }

        // The final true asks OpenCV to premultiply alpha while copying.
        Utils.matToBitmap(rendered, bitmap, true);

        return bitmap;
    }

    /**
     * Returns null, not origin, when signList is null or empty. Otherwise origin is copied into a
     * new ARGB_8888 bitmap and each sign is drawn on top, so origin itself is not changed. For
     * each sign, pos[0] and pos[1] are the centre and pos[2] is the target width.
     */
    public Bitmap drawSigns(List<com.obvetro.meitubao.Infos.Sign> signList, Bitmap origin) {
        if (signList != null && signList.size() > 0) {
            Bitmap result = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(origin, 0, 0, null);

            for (int i = 0; i < signList.size(); i++) {
                Sign sign = signList.get(i);
                double[] pos = sign.getSignPos();
                float rotate = sign.getSignRotate();

                android.graphics.Bitmap signBmp = ImageUtils.decodeFileForDensity(sign.getSignPath(), 1.0f, AppTu.getInstance());
                // A sign whose image fails to load or scale is skipped, and the remaining signs
                // are still drawn.
                if(signBmp == null){
                    continue;
                }


                signBmp = ImageUtils.scaleToWidth(signBmp, (float) pos[2]);
                if(signBmp == null) continue;

                // Rotations that are whole turns, such as 360 or −720, are skipped, while −90
                // rotates.
                if(rotate%360 != 0) signBmp = ImageUtils.rotateBitmap(signBmp, rotate);
                if(signBmp == null) continue;

                // The sign is centred using its size after rotation. For example, with pos {200,
                // 300, 100} and a scaled sign 100 wide and 40 tall, it is drawn at (150, 280).
                canvas.drawBitmap(signBmp, (float) pos[0] - signBmp.getWidth() / 2.0f, (float) pos[1] - signBmp.getHeight() / 2.0f, null);
            }

            canvas.save();
            canvas.restore();

            return result;
        }

        return null;
    }
}
