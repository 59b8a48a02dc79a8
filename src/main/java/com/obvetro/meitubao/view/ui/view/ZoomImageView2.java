/*
 * Zoomable, pannable image view driven by its own image matrix. On the first global layout after
 * attachment or after a new drawable, onGlobalLayout fits and centres the image and derives the
 * minimum, middle and maximum scales. onTouch passes events to a GestureDetector (single tap to
 * the listener; double tap animated between middle and minimum scale by ZoomAnimator) and
 * otherwise to a ScaleGestureDetector for pinch zoom, plus its own drag handling. After matrix
 * changes, fixBounds or fixBoundsGated keeps the image edges against the view, and the parent is
 * asked not to intercept while the image overflows.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

public class ZoomImageView2 extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    public GestureDetector gestureDetector;
    /**
     * Scale limits set by onGlobalLayout: minScale fits the image, midScale is the double-tap
     * target, and maxScale is seven times minScale.
     */
    public float minScale;
    public float maxScale;
    public float midScale;
    public Matrix matrix;
    /**
     * Makes onGlobalLayout fit the image once per drawable; setImageDrawable clears it.
     */
    public boolean initialized;
    public ScaleGestureDetector scaleDetector;

    public int touchSlop;

    /**
     * Centroid of all pointers at the previous event; reset whenever the pointer count changes, so
     * adding or lifting a finger doesn't make the image jump.
     */
    public float lastX;
    public float lastY;
    public boolean isDragging;
    /**
     * Pointer count at the previous event; zeroed on ACTION_UP so the next gesture's first event
     * always differs and resets lastX, lastY and isDragging.
     */
    public int lastPointerCount;
    /**
     * Set when a double-tap animation is posted and cleared by ZoomAnimator's final step; double
     * taps in between are ignored.
     */
    public boolean isAnimating;
    public boolean judgeBoundary = false;//到达左右边界时是否交还给父容器处理
    public boolean isMoving = false;//是否移动中
    public boolean isDoubleTapped = false;
    public interface SingleTapListener {
        public void onSingleTap();
    }

    public SingleTapListener actionListener;

    /**
     * Axes that fixBoundsGated may correct; recomputed on each drag step from whether the image
     * overflows that axis.
     */
    public boolean canScrollY, canScrollX;

    public ZoomImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the horizontal scale term, which equals the zoom factor because the matrix here only
     * ever gets uniform scales and translations.
     */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Bounds of the drawable in view coordinates after the current matrix; an empty rect at the
     * origin when there is no drawable.
     */
    private RectF getMatrixRectF() {
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * Pulls an edge back flush with the view, but only on axes enabled in canScrollX and
     * canScrollY: a gap at the top or left moves the image up or left, and a gap at the bottom or
     * right moves it down or right, with the bottom or right check winning if both apply.
     */
    public final void fixBoundsGated() {
        RectF rectF = getMatrixRectF();
        int width = this.getWidth();
        int height = this.getHeight();
        float top = rectF.top;
        // 只在允许滑动的方向上对边界进行限定
        float deltaY = 0;
        if (top > 0 && canScrollY) {
            deltaY = -top;
        }
        float bottom = rectF.bottom;
        if (bottom < height && canScrollY) {
            deltaY = height - bottom;
        }
        float left = rectF.left;
        float deltaX = 0;
        if (left > 0 && canScrollX) {
            deltaX = -left;
        }
        float right = rectF.right;
        if (right < width && canScrollX) {
            deltaX = width - right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * On an axis where the image is at least as large as the view, closes any gap at the edges;
     * where it is smaller, centres it. E.g. a 600px-wide image at left 100 in a 1080px view gives
     * deltaX = 540 - 700 + 300 = 140, moving it to 240..840.
     */
    public final void fixBounds() {
        RectF rectF = getMatrixRectF();
        int width = this.getWidth();
        int height = this.getHeight();
        float deltaY = 0;
        float deltaX = 0;
        //width
        if (rectF.width() >= width) {
            if (rectF.left > 0) {
                deltaX = -rectF.left;
            }
            if (rectF.right < width) {
                deltaX = width - rectF.right;
            }
        }
        //height
        if (rectF.height() >= height) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }
            if (rectF.bottom < height) {
                deltaY = height - rectF.bottom;
            }
        }
        //居中
        if (rectF.width() < width) {
            deltaX = width / 2f - rectF.right + rectF.width() / 2f;
        }
        if (rectF.height() < height) {
            deltaY = height / 2f - rectF.bottom + rectF.height() / 2f;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 在附加到窗口的时候添加一个
     * onGlobalLayout()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and removing on detach limits layout callbacks to the time the view is
        // in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 在窗口从窗口树中删除的时候,必须移除
     * onGlobalLayout()
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }


    /**
     * 首次布局(及每次换图后的布局)时根据图片和控件的宽高计算最小、中间、最大缩放比例,
     * 将图片平移到控件中心并缩放到最小比例
     */
    @Override
    public void onGlobalLayout() {
        if (initialized) return;
        int width = this.getWidth();
        int height = this.getHeight();
        float scale = 1.0f;
        Drawable d = this.getDrawable();
        if (null == d) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Shrinks to fit whichever side overflows, or enlarges an image smaller on both sides
        // until one side touches; e.g. 2000x1000 in a 1000x1500 view gives 1000/2000 = 0.5. When a
        // side equals the view size exactly, none of the strict comparisons match and the scale
        // stays 1.
        if ((dw > width && dh < height)) scale = (float) width * 1.0f / (float) dw;
        //图高大于控件,图宽小于控件
        if ((dh > height && dw < width)) scale = (float) height * 1.0f / (float) dh;
        if ((dw > width && dh > height)) scale = Math.min(((float) width * 1.0f / (float) dw), (float) height * 1.0f / (float) dh);
        //小图填充
        if ((dw < width && dh < height)) scale = Math.min(((float) width * 1.0f / (float) dw), (float) height * 1.0f / (float) dh);

        final int imgW = d.getIntrinsicWidth();
        final int imgH = d.getIntrinsicHeight();
        // The double-tap multiplier depends on shape: square 2.5, landscape 2.1, and portrait 1.6
        // when taller than the view, else 1.9.
        final double defaultScale;
        if (imgW == imgH) {
            // 方形图
            defaultScale = 2.5;
        } else if (imgW > imgH) {
            // 横图
            defaultScale = 2.1;
        } else {
            // 竖图,高大于控件时倍数小一点
            if (imgH > height) {
                defaultScale = 1.6;
            } else {
                defaultScale = 1.9;
            }
        }
        minScale = scale;
        // A fit scale of 0.5 on a landscape image gives midScale 1.05 and maxScale 3.5.
        maxScale = (float) (7.0 * minScale);
        midScale = (float) (defaultScale * scale);
        // Centres the unscaled drawable with integer division, dropping any earlier image's
        // matrix. Scaling about the view centre then keeps it centred.
        int dx = getWidth() / 2 - dw / 2;
        int dy = getHeight() / 2 - dh / 2;

        matrix.setTranslate(dx, dy);
        //以控件中心为原点缩放到最小比例
        matrix.postScale(minScale, minScale, width / 2, height / 2);

        setImageMatrix(matrix);

        initialized = true;
    }

    /**
     * A new image is fitted again at the next layout.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initialized = false;
    }

    /**
     * 在最小和最大比例之间按手势缩放,不小于最小比例;
     * 缩放后修正边界并设置图片矩阵
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        if (null == getDrawable()) return true;
        // Zoom only moves toward the open side of the range; a shrink that would pass minScale is
        // cut to land on it (scale 1.0, factor 0.8, min 0.9 gives factor 0.9). Growth is only
        // stopped once maxScale is reached, so one step can end slightly above it.
        if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {
            if (scaleFactor * scale < minScale) {
                scaleFactor = minScale / scale;
            }
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            fixBounds();
            setImageMatrix(matrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on delivering onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * 每16毫秒按固定倍数逐步缩放,直到达到目标比例,
     * 最后一步精确修正到目标比例
     */
    public class ZoomAnimator implements Runnable {
        public float mTargetScale;
        public final float mZoomOutFactor;
        public final float mZoomInFactor;
        public float step;
        public float x;
        public float y;

        public ZoomAnimator(float targetScale, float x, float y) {
            this.mZoomInFactor = 1.07f;
            this.mZoomOutFactor = 0.93f;
            this.mTargetScale = targetScale;
            this.x = x;
            this.y = y;
            // The step is 1.07 per frame when the target is above the current scale, 0.93 when
            // below.
            if (getScale() < targetScale) {
                step = mZoomInFactor;
            }
            if (getScale() > targetScale) {
                step = mZoomOutFactor;
            }
        }

        @Override
        public void run() {
            matrix.postScale(step, step, x, y);
            // fixBounds on every frame keeps the image flush or centred while it zooms about the
            // tap point.
            fixBounds();
            setImageMatrix(matrix);

            final float currentScale = getScale();
            // Steps continue while the target lies further in the step's direction; otherwise the
            // last step overshot and is corrected. From 0.5 toward 1.05, eleven steps reach about
            // 1.052, so deltaScale = 1.05 / 1.052 lands exactly on 1.05.
            if ((step > 1f && currentScale < mTargetScale) || (step < 1f && currentScale > mTargetScale)) {
                postDelayed(this, 16);
            } else {
                final float deltaScale = mTargetScale / currentScale;
                matrix.postScale(deltaScale, deltaScale, x, y);
                fixBounds();
                setImageMatrix(matrix);
                isAnimating = false;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // 手势检测器已处理(点击、双击)时不再继续处理
        if (gestureDetector.onTouchEvent(event)) {
            // A tap's UP ends the gesture too, so the next DOWN still resets lastX and lastY.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                lastPointerCount = 0;
            }
            return true;
        }
        // The scale detector sees every event that reaches here, while the drag code below runs on
        // the pointers' centroid.
        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        // Pointer positions are averaged; fingers at x 100 and 300 give a centroid x of 200.
        final int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;

        if (lastPointerCount != pointerCount) {
            isDragging = false;
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;
        RectF rectF = getMatrixRectF();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoving = false;
                isDoubleTapped = false;
                // An image larger than the view claims the gesture from a parent ViewPager from
                // the first DOWN, so swipes pan the image instead of paging.
                if ((rectF.width() > getWidth() || rectF.height() > getHeight()) && getParent() instanceof ViewPager) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if ((rectF.width() > getWidth() || rectF.height() > getHeight()) && getParent() instanceof ViewPager) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = x - lastX;
                float dy = y - lastY;
                if (!isDragging) {
                    // Slop is tested on the change since the previous event, because lastX and
                    // lastY are updated on every move.
                    isDragging = exceedsSlop(dx, dy);
                }
                if (isDragging) {
                    isMoving = true;
                    if (getDrawable() != null) {

                        boolean judg = false;
                        float leftD = getMatrixRectF().left;
                        float rightD = getMatrixRectF().right;

                        // judg marks a drag pushing past an edge already flush with the view: left
                        // edge at 0 moving right, or right edge at the view width moving left.
                        // With judgeBoundary set, the parent may then take the gesture, for
                        // example to change page.
                        if (leftD == 0 && dx > 0) {
                            judg = true;
                        }
                        if (rightD == getWidth() && dx < 0) {
                            judg = true;
                        }
                        if (judg && judgeBoundary) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            canScrollY = true;
                            canScrollX = true;
                            // An axis where the image is smaller than the view gets no movement
                            // and is left out of fixBoundsGated, so it stays where fixBounds
                            // centred it.
                            if (rectF.width() < getWidth()) {
                                canScrollX = false;
                                dx = 0;
                            }
                            if (rectF.height() < getHeight()) {
                                canScrollY = false;
                                dy = 0;
                            }

                            matrix.postTranslate(dx, dy);
                            fixBoundsGated();
                            setImageMatrix(matrix);
                        }
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                lastPointerCount = 0;
                break;
        }
        // Every event is consumed, so ImageView's own onTouchEvent and click handling never run.
        return true;
    }

    public final boolean exceedsSlop(float dx, float dy) {
        // Euclidean distance against the slop; dx 6 and dy 8 give 10px.
        return Math.sqrt((dx * dx) + (dy * dy)) > touchSlop;
    }

    public void setJudgeBoundary(boolean judgeBoundary) {
        this.judgeBoundary = judgeBoundary;
    }

    public ZoomImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        // MATRIX scale type lets setImageMatrix control how the drawable is drawn.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true makes the detector report a tap's UP as handled, so onTouch returns
            // before the drag code.
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (null != actionListener) {
                    actionListener.onSingleTap();
                }
                return true;
            }

            /**
             * 双击在中间比例和最小比例之间切换
             */
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap during an animation is swallowed, so only one animator runs at a
                // time.
                if (isAnimating) {
                    return true;
                }
                isDoubleTapped = true;
                float x = e.getX();
                float y = e.getY();
                // Below midScale, a double tap zooms in to midScale about the tap point; at or
                // above it, the tap zooms back out to minScale.
                if (getScale() < midScale) {
                    postDelayed(new ZoomAnimator(midScale, x, y), 16);
                    isAnimating = true;
                } else {
                    postDelayed(new ZoomAnimator(minScale, x, y), 16);
                    isAnimating = true;
                }
                return true;
            }
        });
    }

    public void setOnActionListener(SingleTapListener listener) {
        actionListener = listener;
    }

}
