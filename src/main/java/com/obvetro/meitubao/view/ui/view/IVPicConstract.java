/*
 * Before-and-after comparison view that draws two bitmaps split by a vertical divider at a
 * fractional progress. setBitmaps stores both images and the size that onMeasure applies as is.
 * The first draw center-crops both to the view; after that each draw shows rightBitmap left of the
 * divider, leftBitmap right of it, and a handle near the bottom. onTouchEvent moves the handle and
 * progress together within minProgress and maxProgress, and startAnimation sweeps progress from
 * the lower to the upper bound over two seconds.
 */
package com.obvetro.meitubao.view.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;

public class IVPicConstract extends View {

    public Paint paint;
    /**
     * 24 dp. The 40 by 20 dp handle's corners lie about 22.4 dp from its center, so this circle
     * covers the whole box.
     */
    public float touchRadius;//拖拽控制点感应半径
    public boolean dragging;
    /**
     * Handle center in view pixels, with x from progress and y near the bottom. onDraw recomputes
     * it, isTouchingHandle reads it, and ACTION_MOVE advances x directly.
     */
    public double[] handlePosition;// 控制点位置
    public RectF handleRect;// 控制方框
    public Path arrowPath;// 控制方框中的路径
    public float lastTouchX;
    /**
     * Fraction of the width, 0 to 1, where the divider sits; everything left of it shows
     * rightBitmap.
     */
    public float progress = 0.5f;// 分隔线的进度
    public float minProgress = 0;// 分隔线最小进度
    public float maxProgress = 1;// 分隔线最大进度
    public int mode = 0;
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;
    /**
     * Set by setBitmaps and used as the measured size; both are 0 until then, so the view measures
     * 0 by 0.
     */
    public int viewWidth, viewHeight;

    public IVPicConstract(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        touchRadius = DeviceUtils.dpToPx(24);
        handlePosition = new double[2];
        handleRect = new RectF();
        arrowPath = new Path();
        // Without fullRange, dragging stops at 93% of the width so the last strip of leftBitmap
        // stays visible.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IVPicConstract, 0, 0);
        fullRange = typedArray.getBoolean(R.styleable.IVPicConstract_fullRange, false);
        typedArray.recycle();
        if (fullRange) {
            minProgress = 0;
            maxProgress = 1;
        } else {
            minProgress = 0;
            maxProgress = 0.93f;
        }
    }


    public ValueAnimator animator;

    /**
     * Starts again from progress 0 and resets the bounds, because a finished run leaves
     * maxProgress at 1. Each frame invalidates so the divider is redrawn.
     */
    public void startAnimation() {
        progress = 0;
        if (fullRange) {
            minProgress = 0;
            maxProgress = 1;
        } else {
            minProgress = 0;
            maxProgress = 0.93f;
        }
        animator = ValueAnimator.ofFloat(minProgress, maxProgress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the sweep the upper bound is 1, so later drags can reach the full width
                // even when fullRange is false.
                maxProgress = 1;
            }
        });
        animator.setDuration(2000);
        animator.start();
    }

    /**
     * The bitmaps are center-cropped later in onDraw; requestLayout makes onMeasure pick up the
     * new width and height.
     */
    public void setBitmaps(Bitmap leftBitmap, Bitmap rightBitmap, int width, int height) {
        this.leftBitmap = leftBitmap;
        this.rightBitmap = rightBitmap;
        this.viewWidth = width;
        this.viewHeight = height;
        requestLayout();
    }

    /**
     * Set once the first draw with both bitmaps has cropped them, so later draws reuse the cropped
     * copies.
     */
    public boolean bitmapsScaled = false; // 是否已经缩放了图片大小
    /**
     * SRC copies the bitmap's pixels, alpha included, over what is below instead of blending with
     * it.
     */
    public PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC); // 设置PorterDuff模式

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftBitmap == null || rightBitmap == null) {
            return;
        }
        if (!bitmapsScaled) {
            // 获取View的宽高
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // 获取bitmap的原宽高
            int bitmapWidth = leftBitmap.getWidth();
            int bitmapHeight = leftBitmap.getHeight();
            // 如果viewWidth/viewHeight比bitmapWidth/bitmapHeight大，说明view更宽，需要缩放和裁切高度
            if ((float) viewWidth * 0.1f / viewHeight > (float) bitmapWidth * 0.1f / bitmapHeight) {
                // 根据比例计算新的宽度和高度
                int newWidth = viewWidth;
                int newHeight = newWidth * bitmapHeight / bitmapWidth;
                // 按比例缩放bitmap
                leftBitmap = Bitmap.createScaledBitmap(leftBitmap, newWidth, newHeight, false);

                // 裁切bitmap到中央区域
                leftBitmap = ImageUtils.cropBitmap(leftBitmap, 0, (leftBitmap.getHeight() / 2) - (viewHeight / 2), viewWidth, viewHeight, false);
            } else {
                // 根据比例计算新的宽度和高度
                int newHeight = viewHeight;
                // Otherwise the view is taller: a 500 by 1000 view and an 800 by 800 bitmap scale
                // to 1000 by 1000 and crop starting at x = 250.
                int newWidth = newHeight * bitmapWidth / bitmapHeight;
                // 按比例缩放bitmap
                leftBitmap = Bitmap.createScaledBitmap(leftBitmap, newWidth, newHeight, false);
                // 裁切bitmap到中央区域
                leftBitmap = ImageUtils.cropBitmap(leftBitmap, (leftBitmap.getWidth() / 2) - (viewWidth / 2), 0, viewWidth, viewHeight, false);
            }
            // 获取bitmap的原宽高
            bitmapWidth = rightBitmap.getWidth();
            // rightBitmap goes through the same center-crop, so both images end up at the view's
            // size and line up.
            bitmapHeight = rightBitmap.getHeight();
            // 如果viewWidth/viewHeight比bitmapWidth/bitmapHeight大，说明view更宽，需要缩放和裁切高度
            if ((float) viewWidth * 0.1f / viewHeight > (float) bitmapWidth * 0.1f / bitmapHeight) {
                // 根据比例计算新的宽度和高度
                int newWidth = viewWidth;
                int newHeight = newWidth * bitmapHeight / bitmapWidth;
                // 按比例缩放bitmap
                rightBitmap = Bitmap.createScaledBitmap(rightBitmap, newWidth, newHeight, false);

                // 裁切bitmap到中央区域
                rightBitmap = ImageUtils.cropBitmap(rightBitmap, 0, (rightBitmap.getHeight() / 2) - (viewHeight / 2), viewWidth, viewHeight, false);
            } else {
                // 根据比例计算新的宽度和高度
                int newHeight = viewHeight;
                int newWidth = newHeight * bitmapWidth / bitmapHeight;
                // 按比例缩放bitmap
                rightBitmap = Bitmap.createScaledBitmap(rightBitmap, newWidth, newHeight, false);
                // 裁切bitmap到中央区域
                rightBitmap = ImageUtils.cropBitmap(rightBitmap, (rightBitmap.getWidth() / 2) - (viewWidth / 2), 0, viewWidth, viewHeight, false);
            }
            bitmapsScaled = true;
        }
        // 绘制左边的图片
        paint.setColor(Color.BLACK);
        paint.setXfermode(xfermode);

        // Example: with a 1000 px wide bitmap and progress 0.3, the first 300 px of rightBitmap
        // are drawn at x = 0 and the last 700 px of leftBitmap at x = 300. At progress 0 the
        // zero-width crop is skipped, and at progress 1 the left part is.
        int rightWidth = (int) (rightBitmap.getWidth() * progress);
        if (rightWidth != 0) {
            Bitmap partBitmap = ImageUtils.cropBitmap(rightBitmap, 0, 0, rightWidth, rightBitmap.getHeight(), false);
            canvas.drawBitmap(partBitmap, 0, 0, paint);
        }
        // 绘制右边的图片
        int leftWidth = (int) (leftBitmap.getWidth() * progress);
        if (leftWidth < leftBitmap.getWidth()) {
            Bitmap partBitmap = ImageUtils.cropBitmap(leftBitmap, leftWidth, 0, leftBitmap.getWidth() - leftWidth, leftBitmap.getHeight(), false);
            canvas.drawBitmap(partBitmap, leftWidth, 0, paint);
        }
        // The xfermode is cleared so the divider and handle blend normally.
        paint.setXfermode(null);
        // 绘制分隔线
        paint.setColor(AppUtils.getColor(R.color.themeSub));
        paint.setStrokeWidth(DeviceUtils.dpToPx(2));
        paint.setStyle(Paint.Style.STROKE);
        int lineX = (int) (rightBitmap.getWidth() * progress);
        canvas.drawLine(lineX, 0, lineX, rightBitmap.getHeight(), paint);
        // 绘制分隔线上的控制点
        handlePosition[0] = leftBitmap.getWidth() * progress;
        int handleWidth = DeviceUtils.dpToPx(40);
        int handleHeight = DeviceUtils.dpToPx(20);
        // The center sits half the 20 dp height plus 5 dp above the bottom, so the box ends 5 dp
        // above the edge.
        handlePosition[1] = leftBitmap.getHeight() - handleHeight / 2.0f - DeviceUtils.dpToPx(5);
        handleRect.left = (float) (handlePosition[0] - handleWidth / 2.0f);
        handleRect.top = (float) (handlePosition[1] - handleHeight / 2.0f);
        handleRect.right = handleRect.left + handleWidth;
        handleRect.bottom = handleRect.top + handleHeight;
        int roundSize = DeviceUtils.dpToPx(20);
        // 绘制控制方框边界
        paint.setColor(0x88FFFFFF); // 控制方框边界颜色
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(handleRect, roundSize, roundSize, paint);
        // 绘制控制方框内部透明底色
        paint.setColor(0x44000000); // 透明底色
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(handleRect, roundSize, roundSize, paint);
        // 绘制控制方框中的双箭头
        arrowPath.reset();
        // For the 40 by 20 dp box both limits give 5 dp, and each arrow tip sits width / 3.5,
        // about 11.4 dp, from the center.
        float arrowSize = Math.min(handleRect.width() / 8, handleRect.height() / 4); // 箭头大小
        float arrowOffsetX = handleRect.width() / 3.5f; // 箭头位置偏移量
        // 左侧箭头
        arrowPath.moveTo(handleRect.centerX() - arrowOffsetX + arrowSize, handleRect.centerY() - arrowSize);
        arrowPath.lineTo(handleRect.centerX() - arrowOffsetX, handleRect.centerY());
        arrowPath.lineTo(handleRect.centerX() - arrowOffsetX + arrowSize, handleRect.centerY() + arrowSize);
        // 右侧箭头
        arrowPath.moveTo(handleRect.centerX() + arrowOffsetX - arrowSize, handleRect.centerY() - arrowSize);
        arrowPath.lineTo(handleRect.centerX() + arrowOffsetX, handleRect.centerY());
        arrowPath.lineTo(handleRect.centerX() + arrowOffsetX - arrowSize, handleRect.centerY() + arrowSize);
        paint.setColor(0xFFFFFFFF); // 箭头颜色
        paint.setStrokeWidth(DeviceUtils.dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(arrowPath, paint);
    }

    /**
     * Read from the fullRange XML attribute. It picks 1 or 0.93 as the upper bound for dragging
     * and for startAnimation.
     */
    public boolean fullRange;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and uses the size given to setBitmaps.
        setMeasuredDimension(viewWidth, viewHeight);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // Returning false for a down outside the handle leaves the gesture to other views,
                // and this view receives no more events from it.
                dragging = isTouchingHandle(x, y, touchRadius);
                if (dragging) {
                    lastTouchX = x;
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                if (dragging) {
                    double dx = x - lastTouchX;
                    lastTouchX = x;
                    // Example: width 1000, handle at x 500, finger moves 40 px right, so x becomes
                    // 540 and progress 0.54. Without fullRange, and before a sweep has finished, a
                    // result above 0.93 is clamped and x is reset to 930.
                    progress = (float) ((handlePosition[0] += dx) / leftBitmap.getWidth());
                    if (progress > maxProgress) {
                        progress = maxProgress;
                        handlePosition[0] = maxProgress * leftBitmap.getWidth();
                    }
                    if (progress < minProgress) {
                        progress = minProgress;
                        handlePosition[0] = minProgress * leftBitmap.getWidth();
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    public double distance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Hit-tests against the handle position from the last draw.
     */
    public final boolean isTouchingHandle(float x, float y, float radius) {
        return distance(x, y, handlePosition[0], handlePosition[1]) <= radius;
    }


}
