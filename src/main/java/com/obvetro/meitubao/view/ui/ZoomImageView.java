/*
 * Shows a drawable through one shared Matrix and lets the user zoom and pan it. The first global
 * layout fits the image inside the view and records that scale as minScale. Pinch gestures scale
 * between minScale and 4, double taps animate to 2, then 4, then back to minScale, and drags pan
 * only along axes where the image is larger than the view. Each change posts to the matrix, then
 * re-centers or clamps it before setImageMatrix. The animating flag keeps a double tap from
 * starting a second animation.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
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

@SuppressLint("AppCompatCustomView")
public class ZoomImageView extends ImageView
        implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {


    /**
     * minScale is 1 until the first layout replaces it with the fit scale. onScale clamps to it,
     * and the third double-tap step returns to it.
     */
    public float minScale = 1.0f;
    /**
     * This scratch array is reused by getScale, so reading the scale allocates nothing.
     */
    public final float[] matrixValues = new float[9];
    public boolean initialLayout = true;
    public ScaleGestureDetector scaleDetector = null;
    public GestureDetector gestureDetector;
    public final Matrix matrix = new Matrix();
    /**
     * These hold the pointer centroid of the previous event, and pan deltas are measured from it.
     */
    public float lastCenterX, lastCenterY;
    public boolean dragging;
    /**
     * onTouch clears a flag when the image is narrower or shorter than the view on that axis, and
     * clampTranslation then skips that axis.
     */
    public boolean allowVertical=true, allowHorizontal=true;
    public int touchSlop;
    public int lastPointerCount;

    public ZoomImageView(Context context,AttributeSet attrs) {
        super(context,attrs);
        // The MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        ViewConfiguration config = ViewConfiguration.get(context);

        touchSlop = config.getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // 正在执行动画时，忽略双击
                if(animating) return true;
                float mX = event.getX();
                float mY = event.getY();
                // For example, a scale of 1.5 animates to 2, 2.0 animates to 4, and 4.0 returns to
                // minScale, all around the tap point.
                if(getScale()<2){
                    postDelayed(new ZoomAnimator(2, mX, mY), 16);
                    animating = true;
                }else if(getScale()>=2&&getScale()<4){
                    postDelayed(new ZoomAnimator(4, mX, mY), 16);
                    animating = true;
                }else {
                    postDelayed(new ZoomAnimator(ZoomImageView.this.minScale, mX, mY), 16);
                    animating = true;
                }
                return true;
            }

        });
        setOnTouchListener(this);

    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector arg0) {
        // Returning true lets the detector go on to deliver onScale calls.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector arg0) {
    }
    /**
     * A double tap sets animating, and the animator's final step clears it.
     */
    public boolean animating;
    public class ZoomAnimator implements Runnable{
        public float targetScale;
        public float focusX, focusY;
        public float zoomStep;
        public ZoomAnimator(float scale, float focusX, float focusY) {
            targetScale = scale;
            this.focusX = focusX;
            this.focusY = focusY;
            // When the current scale equals the target, the step is 0.93. The first frame then
            // shrinks the image, and the final correction restores the target.
            if(getScale() < scale){
                zoomStep = 1.07f;
            }else{
                zoomStep = 0.93f;
            }
        }

        @Override
        public void run() {
            // Each frame multiplies the scale by the step around the focus point and re-centers
            // the image.
            matrix.postScale(zoomStep, zoomStep, focusX, focusY);
            centerImage();
            setImageMatrix(matrix);
            float scale = getScale();
            // For example, going from 1.0 to 2 overshoots to about 2.105 after 11 frames.
            // deltaScale of about 0.95 then lands exactly on 2.
            if((zoomStep>1f&&scale<targetScale)
                    ||(zoomStep<1f&&targetScale<scale)){
                postDelayed(this, 16);
            }else {
                float deltaScale = targetScale/scale;
                matrix.postScale(deltaScale, deltaScale, focusX, focusY);
                centerImage();
                setImageMatrix(matrix);
                animating = false;
            }
        }
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        Drawable drawable = getDrawable();
        if (drawable == null)
            return true;

        // The scale changes only when zooming in below 4 or out above minScale, so a pinch at
        // either limit does nothing.
        if ((scale < 4 && scaleFactor > 1f) ||
                (scale > minScale && scaleFactor < 1f)) {

            // Clamping makes the result land exactly on a limit. For example, a scale of 3.8 with
            // a factor of 1.1 becomes 4/3.8, about 1.053, which gives 4.
            if (scaleFactor * scale < minScale)
                scaleFactor = minScale / scale;

            if (scaleFactor * scale > 4)
                scaleFactor = 4 / scale;

            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(),
                    detector.getFocusY());
            centerImage();

            setImageMatrix(matrix);

        }
        // Returning true marks the event handled, so the next factor is measured from this event
        // rather than from the start of the gesture.
        return true;

    }
    public float getScale() {
        matrix.getValues(matrixValues);
        // MSCALE_X serves as the scale because every postScale call here uses equal x and y
        // factors.
        return matrixValues[Matrix.MSCALE_X];
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // Averaging all pointers makes a two-finger drag pan by their midpoint.
        int pointerCount = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;

        // When a finger is added or lifted, the centroid jumps. Re-anchoring here keeps that jump
        // from becoming a pan.
        if (pointerCount != lastPointerCount) {
            dragging = false;
            lastCenterX = x;
            lastCenterY = y;
        }
        lastPointerCount = pointerCount;
        RectF rect = getMatrixRectF();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Once the image is larger than the view, the parent may not intercept, so drags
                // stay with this view.
                if (rect.width() > getWidth() ||
                        rect.height() > getHeight())
                    getParent().requestDisallowInterceptTouchEvent(true); // 有缩放就不让父控件拦截点击事件
                break;
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth() ||
                        rect.height() > getHeight())
                    getParent().requestDisallowInterceptTouchEvent(true);
                float dx = x - lastCenterX;
                float dy = y - lastCenterY;

                // The anchor moves on every event, so the touch slop must be crossed within a
                // single move.
                if(!dragging)
                    dragging = exceedsTouchSlop(dx, dy);

                if (dragging && getDrawable() != null) {

                    // At the left edge moving right, or the right edge moving left, the parent may
                    // intercept again.
                    if (getMatrixRectF().left == 0 && dx > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (getMatrixRectF().right == getWidth() && dx < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    allowHorizontal = allowVertical = true;
                    if (rect.width() < getWidth()) {
                        dx = 0;
                        allowHorizontal = false;
                    }


                    if(rect.height()<getHeight()){
                        dy = 0;
                        allowVertical=false;
                    }

                    // The image is translated, then clamped, so panning cannot open a gap at an
                    // edge.
                    matrix.postTranslate(dx, dy);
                    clampTranslation();
                    setImageMatrix(matrix);
                }

                lastCenterX = x;
                lastCenterY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Resetting the count to 0 makes the next gesture re-anchor at its first event.
                lastPointerCount = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
        }

        // Double taps are detected after scaling and panning. Returning true keeps the whole event
        // stream coming to this view.
        gestureDetector.onTouchEvent(event);
        return true;
    }
    public final void clampTranslation() {

        RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float dx = 0, dy = 0;

        // vertical scroll

        if (rect.bottom < viewHeight && allowVertical) {
            dy = viewHeight - rect.bottom;
        } else if (rect.top > 0  && allowVertical) {
            dy = -rect.top;
        }

        // horizontal scroll

        if (rect.right < viewWidth  && allowHorizontal) {
            dx = viewWidth - rect.right;
        } else if (rect.left > 0 && allowHorizontal) {
            dx = -rect.left;
        }

        matrix.postTranslate(dx,dy);
    }
    public final boolean exceedsTouchSlop(float dx, float dy) {
        // This is Euclidean distance, so dx 6 and dy 8 give 10 px, which is compared with
        // touchSlop.
        return Math.sqrt(dx * dx + dy * dy) >= touchSlop;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so layout passes reach it only
        // while the view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Without a drawable, initialLayout stays true and the fit is retried on the next layout.
        if (initialLayout) {
            Drawable drawable = getDrawable();
            if (drawable == null)
                return;

            // 控件的宽高
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // 图片的宽高
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            // 图片超出控件范围时缩小至完全显示
            float scale = 1.0f;
            // For example, a 2000×1000 drawable in a 1000×1500 view exceeds only in width, so the
            // scale is 0.5. When both sides exceed, the smaller ratio is used. When neither does,
            // the scale stays 1 and the image is not enlarged.
            if (drawableWidth > viewWidth && drawableHeight <= viewHeight)
                scale = viewWidth * 1.0f / drawableWidth;
            if (drawableHeight > viewHeight && drawableWidth <= viewWidth) {
                scale = viewHeight * 1.0f / drawableHeight;
            }
            if (drawableWidth > viewWidth && drawableHeight > viewHeight) {
                scale = Math.min(viewWidth * 1.0f / drawableWidth, viewHeight * 1.0f / drawableHeight);
            }
            minScale = scale;
            // 移动图片，使其中心与ImageView中心对齐
            matrix.postTranslate((viewWidth - drawableWidth) / 2, (viewHeight - drawableHeight) / 2);
            matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(matrix);
            // Later layouts skip this block, so the user's zoom is not reset.
            initialLayout = false;
        }
    }
    /**
     * Removes edge gaps on axes where the image covers the view, and centers it on axes where it
     * does not.
     */
    public final void centerImage() {
        RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float dx = 0, dy = 0;

        if (rect.width() >= viewWidth) {
            if (rect.left > 0)
                dx = -rect.left;

            if (rect.right < viewWidth)
                dx = viewWidth - rect.right;
        }

        if (rect.height() >= viewHeight) {
            if (rect.top > 0)
                dy = -rect.top;

            if (rect.bottom < viewHeight)
                dy = viewHeight - rect.bottom;
        }


        if (rect.width() < viewWidth) {
            // This works out to the view center minus the image center. For example, a view 1000
            // wide with the image from 100 to 700 gives dx = 100.
            dx =  rect.width()/2f+(viewWidth * 0.5f - rect.right);

        }

        if (rect.height() < viewHeight) {
            dy =  rect.height()/2f+(viewHeight * 0.5f - rect.bottom);
        }

        matrix.postTranslate(dx, dy);
    }
    /**
     * Maps the drawable's intrinsic bounds through the matrix. With no drawable it returns an
     * empty rect at the origin.
     */
    public RectF getMatrixRectF(){
        Matrix matrix=this.matrix;
        RectF rect=new RectF();
        Drawable d=getDrawable();
        if(null!=d){
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }
}
