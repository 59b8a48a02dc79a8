/*
 * A TextureView that sizes itself to the largest box that fits its measured bounds at the
 * width:height ratio given to setAspectRatio; while either ratio value is 0 it keeps the full
 * bounds.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 改变相机预览框大小
 */
public class AutoFitTextureView extends TextureView {
    public int ratioWidth = 0;     // 宽度
    public int ratioHeight = 0;    // 高度

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        // Negative values are ignored; a zero turns the ratio off.
        if (width >= 0 && height >= 0) {
            ratioWidth = width;
            ratioHeight = height;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Integer math: bounds of 1080x1920 with a ratio of 3:4 give 1920*3/4 = 1440 > 1080,
            // so the size becomes 1080 by 1080*4/3 = 1440.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

    public int getmRatioHeight() {
        return ratioHeight;
    }

    public int getmRatioWidth() {
        return ratioWidth;
    }
}
