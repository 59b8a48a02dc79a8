/*
 * Maps a numeric string key from "0" to "65" to a configured GPUImage filter. Single-input
 * adjustments are built directly, and one key builds a three-step filter group. A tone curve and a
 * lookup table are loaded from resources. Every two-input blend mode is delegated to
 * createBitmapFilter, which creates the blend class by reflection and supplies the launcher icon
 * as the second image. Unknown keys are logged and rejected with an exception.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.obvetro.meitubao.R;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.IF1977Filter;
import jp.co.cyberagent.android.gpuimage.filter.IFAmaroFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFBrannanFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFEarlybirdFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFHefeFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFHudsonFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFInkwellFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFLomoFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFLordKelvinFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFNashvilleFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFRiseFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFSierraFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFSutroFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFToasterFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFValenciaFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFWaldenFilter;
import jp.co.cyberagent.android.gpuimage.filter.IFXprollFilter;

public class FilterFactory {

    /**
     * Keys match as exact strings, so "07" or " 7" reaches the default branch, and a null key
     * makes the string switch throw NullPointerException. Each call builds a new filter, and
     * nothing is cached. The context is used only by cases that load resources, by the blend cases
     * and by the IF filters.
     */
    public static GPUImageFilter createFilter(Context context, String filterType) {
        switch (filterType) {
            case "0":
                // GPUImage contrast computes (color - 0.5) * contrast + 0.5, so 2.0 doubles each
                // channel's distance from mid-grey: 0.7 becomes 0.9.
                return new GPUImageContrastFilter(2.0f);
            case "1":
                return new GPUImageGrayscaleFilter();
            case "2":
                GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
                sharpen.setSharpness(2.0f);
                return sharpen;
            case "3":
                return new GPUImageSepiaToneFilter();
            case "4":
                return new GPUImageSobelEdgeDetectionFilter();
            case "5":
                GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                // Read left to right and top to bottom, the left column is negative, the right
                // column is positive and the middle row is weighted twice. The output therefore
                // responds to brightness rising from left to right. Because the nine weights sum
                // to zero, flat regions come out black.
                float[] mat = new float[]{-1.0f, 0.0f, 1.0f, -2.0f, 0.0f, 2.0f, -1.0f, 0.0f, 1.0f};
                convolution.setConvolutionKernel(mat);
                return convolution;
            case "6":
                // A filter group runs its members in list order: contrast first, then directional
                // edge detection, then grayscale. Reordering the list changes the result.
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            case "7":
                return new GPUImageEmbossFilter();
            case "8":
                return new GPUImagePosterizeFilter();
            case "9":
                // GPUImage gamma raises each channel to this power, so 2.0 darkens midtones: 0.5
                // becomes 0.25.
                return new GPUImageGammaFilter(2.0f);
            case "10":
                return new GPUImageBrightnessFilter(1.5f);
            case "11":
                return new GPUImageColorInvertFilter();
            case "12":
                return new GPUImageHueFilter(90.0f);
            case "13":
                return new GPUImagePixelationFilter();
            case "14":
                // Cases 14, 15, 18 and 19 start at neutral values: saturation 1.0, exposure 0.0,
                // opacity 1.0 and a factor of 1.0 on each of red, green and blue.
                return new GPUImageSaturationFilter(1.0f);
            case "15":
                return new GPUImageExposureFilter(0.0f);
            case "16":
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case "17":
                // Intensity 1.0 applies the monochrome tint at full strength. The array is the
                // tint color as red, green, blue and alpha.
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case "18":
                return new GPUImageOpacityFilter(1.0f);
            case "19":
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case "20":
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case "21":
                // The center is given in normalized coordinates, so 0.5, 0.5 is the middle of the
                // image. The vignette color is black, with the darkening running from distance 0.3
                // out to 0.75.
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case "22":
                GPUImageToneCurveFilter noBlend = new GPUImageToneCurveFilter();
                // The curve is read from the raw resource each time this key is requested.
                noBlend.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tone_cuver_sample));
                return noBlend;
            case "23":
                // Cases 23 through 46 go through createBitmapFilter, which returns null instead of
                // throwing when creation fails, so these keys can yield null.
                return createBitmapFilter(context, GPUImageColorBurnBlendFilter.class);
            case "24":
                return createBitmapFilter(context, GPUImageColorDodgeBlendFilter.class);
            case "25":
                return createBitmapFilter(context, GPUImageDarkenBlendFilter.class);
            case "26":
                return createBitmapFilter(context, GPUImageDifferenceBlendFilter.class);
            case "27":
                return createBitmapFilter(context, GPUImageDissolveBlendFilter.class);
            case "28":
                return createBitmapFilter(context, GPUImageExclusionBlendFilter.class);
            case "29":
                return createBitmapFilter(context, GPUImageSourceOverBlendFilter.class);
            case "30":
                return createBitmapFilter(context, GPUImageHardLightBlendFilter.class);
            case "31":
                return createBitmapFilter(context, GPUImageLightenBlendFilter.class);
            case "32":
                return createBitmapFilter(context, GPUImageAddBlendFilter.class);
            case "33":
                return createBitmapFilter(context, GPUImageDivideBlendFilter.class);
            case "34":
                return createBitmapFilter(context, GPUImageMultiplyBlendFilter.class);
            case "35":
                return createBitmapFilter(context, GPUImageOverlayBlendFilter.class);
            case "36":
                return createBitmapFilter(context, GPUImageScreenBlendFilter.class);
            case "37":
                return createBitmapFilter(context, GPUImageAlphaBlendFilter.class);
            case "38":
                return createBitmapFilter(context, GPUImageColorBlendFilter.class);
            case "39":
                return createBitmapFilter(context, GPUImageHueBlendFilter.class);
            case "40":
                return createBitmapFilter(context, GPUImageSaturationBlendFilter.class);
            case "41":
                return createBitmapFilter(context, GPUImageLuminosityBlendFilter.class);

            case "42":
                return createBitmapFilter(context, GPUImageLinearBurnBlendFilter.class);
            case "43":
                return createBitmapFilter(context, GPUImageSoftLightBlendFilter.class);
            case "44":
                return createBitmapFilter(context, GPUImageSubtractBlendFilter.class);
            case "45":
                return createBitmapFilter(context, GPUImageChromaKeyBlendFilter.class);
            case "46":
                return createBitmapFilter(context, GPUImageNormalBlendFilter.class);
            case "47":
                // Each call decodes the lookup_amatorka table image from drawables and sets it as
                // the color table.
                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return lookupFilter;

            case "48":
                // Cases 48 through 64 are preset filters that receive the context in their
                // constructors.
                return new IF1977Filter(context);
            case "49":
                return new IFAmaroFilter(context);
            case "50":
                return new IFBrannanFilter(context);
            case "51":
                return new IFEarlybirdFilter(context);
            case "52":
                return new IFHefeFilter(context);
            case "53":
                return new IFHudsonFilter(context);
            case "54":
                return new IFInkwellFilter(context);
            case "55":
                return new IFLomoFilter(context);
            case "56":
                return new IFLordKelvinFilter(context);
            case "57":
                return new IFNashvilleFilter(context);
            case "58":
                return new IFRiseFilter(context);
            case "59":
                return new IFSierraFilter(context);
            case "60":
                return new IFSutroFilter(context);
            case "61":
                return new IFToasterFilter(context);
            case "62":
                return new IFValenciaFilter(context);
            case "63":
                return new IFWaldenFilter(context);
            case "64":
                return new IFXprollFilter(context);

            //原图
            case "65":
                return new GPUImageFilter();
            // The rejected key is logged before the exception so it shows in the log.
            default:
                LogUtils.i("filter", filterType);
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * newInstance needs a public no-argument constructor. Any failure, including one thrown by
     * that constructor, is printed and turned into a null return. Every blend mode gets the
     * decoded launcher icon as its second input, so the edited image is always combined with that
     * bitmap.
     */
    public static GPUImageFilter createBitmapFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        try {
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
