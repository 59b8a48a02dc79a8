/*
 * Builds one GPUImage adjustment filter from an adjustment index defined in Adjust and a slider
 * intensity in the range 0 to 100. mapRange maps the intensity linearly onto each filter's own
 * parameter range, except for the tone curve, which uses intensity / 100 directly. An index that
 * matches no case returns null.
 */
package com.obvetro.util;

import android.graphics.PointF;

import com.obvetro.meitubao.Infos.Adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * GPU图像滤镜工厂类
 * 用于创建不同类型的滤镜效果
 */
public class GPUImageFilterFactory {
    
    /**
     * 创建指定类型的滤镜
     * @param filterType 滤镜类型 (0-5)
     * @param intensity 滤镜强度 (0-100)
     * @return GPUImageFilter实例，类型未知时为null
     */
    public GPUImageFilter createFilter(int filterType, float intensity) {
        // Stays null when filterType matches none of the cases.
        GPUImageFilter filter = null;
        
        switch (filterType) {
            // Intensity 50 maps to 0.0, the neutral brightness, and 75 maps to 0.5.
            case Adjust.IDX_BRIGHT: // 亮度 (-1.0 to 1.0)
                filter = new GPUImageBrightnessFilter();
                ((GPUImageBrightnessFilter) filter).setBrightness(mapRange(intensity, -1.0f, 1.0f));
                break;
                
            // Intensity 50 maps to 1.0, which leaves saturation unchanged, and 0 maps to 0.0.
            case Adjust.IDX_SATURATION: // 饱和度 (0.0 to 2.0)
                filter = new GPUImageSaturationFilter();
                ((GPUImageSaturationFilter) filter).setSaturation(mapRange(intensity, 0.0f, 2.0f));
                break;
                
            // Only the blue channel is shaped. The middle point's output is intensity / 100, so 50
            // gives (0.5, 0.5), a straight line, while 80 gives (0.5, 0.8), which raises mid
            // blues.
            case Adjust.IDX_TONECURVE: // 蓝色通道色调曲线
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).setBlueControlPoints(new PointF[]{
                    new PointF(0.0f, 0.0f),
                    new PointF(0.5f, intensity * 1.0f / 100.0f),
                    new PointF(1.0f, 1.0f)
                });
                break;
                
            // Intensity 50 maps to 0.0 and 60 maps to 2.0.
            case Adjust.IDX_EXPOSURE: // 曝光 (-10.0 to 10.0)
                filter = new GPUImageExposureFilter();
                ((GPUImageExposureFilter) filter).setExposure(mapRange(intensity, -10.0f, 10.0f));
                break;
                
            // Intensity 50 maps to 0.0, and anything below 50 gives a negative sharpness.
            case Adjust.IDX_SHARPEN: // 锐化 (-4.0 to 4.0)
                filter = new GPUImageSharpenFilter();
                ((GPUImageSharpenFilter) filter).setSharpness(mapRange(intensity, -4.0f, 4.0f));
                break;

            // Intensity 50 maps to 1.0, which leaves contrast unchanged.
            case Adjust.IDX_CONTRAST: // 对比度 (0.0 to 2.0)
                filter = new GPUImageContrastFilter();
                ((GPUImageContrastFilter) filter).setContrast(mapRange(intensity, 0.0f, 2.0f));
                break;
        }
        
        return filter;
    }
    
    /**
     * 将0-100范围的值映射到指定范围
     * @param value 输入值 (0-100)
     * @param min 最小值
     * @param max 最大值
     * @return 映射后的值
     */
    public final float mapRange(float value, float min, float max) {
        // For value 25 with min -1 and max 1: 2 × 25 / 100 − 1 = −0.5. Input is not clamped, so
        // 150 gives 2.0.
        return (max - min) * value / 100.0f + min;
    }
}
