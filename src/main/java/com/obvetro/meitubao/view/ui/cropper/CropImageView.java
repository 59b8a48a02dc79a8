/*
 * Keeps two rectangles in view coordinates and works from them. imageRect is where the image
 * matrix places the drawable, and it is recomputed whenever the bitmap, size or layout changes;
 * resetCropRect then rebuilds cropRect from it, dropping any frame the user dragged. A touch picks
 * one drag mode on ACTION_DOWN, and each move either shifts the frame or moves the touched edges,
 * clamped to imageRect. getCroppedImage scales cropRect back into bitmap pixels by the ratio of
 * the bitmap size to the imageRect size.
 */
package com.obvetro.meitubao.view.ui.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a bitmap fitted inside the padding with a movable crop frame over it. The frame is dragged
 * by its corners, edges or inside, stays on the image and keeps the aspect ratio when that is fixed.
 * getCroppedImage cuts the framed part out of the bitmap at the bitmap's own resolution.
 */
public class CropImageView extends AppCompatImageView {

    /** setGuidelines: never, only while the frame is touched, always. */
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    /**
     * Drag modes are bit flags. A corner hit combines two edges, e.g. LEFT | TOP = 6, and
     * dragEdges tests each bit on its own; MOVE is only used alone.
     */
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    /**
     * Set only through setImageBitmap. While it is null the view draws no frame and leaves touches
     * to ImageView, even if a drawable was set some other way.
     */
    public Bitmap bitmap;
    /** The frame in view coordinates. */
    public final RectF cropRect = new RectF();
    /** Where the bitmap is drawn, in view coordinates. */
    public final RectF imageRect = new RectF();
    /**
     * Parts of the width-to-height ratio. If either one is zero or negative, resetCropRect and
     * dragEdges ignore the fixed ratio. Writing these fields directly does not move the frame
     * until the next reset.
     */
    public float aspectRatioX = 1;
    public float aspectRatioY = 1;
    public boolean fixedAspectRatio;
    public boolean cropWholeImage;
    public int guidelines = GUIDELINES_ON_TOUCH;

    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so a drag that slides off a handle
     * keeps moving the same edges.
     */
    private int dragMode = NONE;
    private float lastX;
    private float lastY;
    /**
     * touchRadius is the slop around each edge that counts as a hit, and it also caps the corner
     * mark length. minCropSize is the smallest frame side that an edge drag allows.
     */
    private final float touchRadius;
    private final float minCropSize;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 3 the hit slop is 72 px and the minimum frame side is 120 px.
        touchRadius = 24 * density;
        minCropSize = 40 * density;
        // updateImageRect reads the image matrix, which follows this scale type: the drawable is
        // scaled to fit inside the padding, keeping its proportions, and centred.
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
        shadePaint.setColor(0x99000000);
    }

    /**
     * The ratio the frame keeps while fixedAspectRatio is on, width to height.
     */
    public void setAspectRatio(float aspectRatioX, float aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // Without a fixed ratio the values are only stored. They take effect when fixedAspectRatio
        // is turned on, because that resets the frame.
        if (fixedAspectRatio) {
            resetCropRect();
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Resets in both directions, so turning the fixed ratio off also returns the frame to its
        // default size.
        resetCropRect();
    }

    /**
     * With cropWholeImage the frame starts on the whole image (or the largest frame of the fixed
     * ratio), otherwise 10% in from each side. resetNow puts the frame there at once.
     */
    public void setCropWholeImage(boolean cropWholeImage, boolean resetNow) {
        this.cropWholeImage = cropWholeImage;
        // With resetNow false the new choice only applies at the next reset, such as a new bitmap
        // or a size change.
        if (resetNow) {
            resetCropRect();
        }
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // The bitmap field is set before resetCropRect runs, and the superclass is updated first
        // so that getDrawable returns the new image when imageRect is recomputed.
        super.setImageBitmap(bm);
        resetCropRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // imageRect depends on the view size, so the frame is rebuilt and any frame the user
        // dragged is lost.
        resetCropRect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Resets only when the bounds actually changed, so a plain relayout keeps the user's
        // frame.
        if (changed) {
            resetCropRect();
        }
    }

    /**
     * Maps the drawable through the image matrix into view coordinates.
     */
    private boolean updateImageRect() {
        Drawable d = getDrawable();
        // With no drawable or an unmeasured view this returns false and leaves imageRect
        // unchanged. resetCropRect then keeps the old frame, and getCroppedImage returns the whole
        // bitmap.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Starts in drawable pixels; the matrix maps them into the content area and adding the
        // padding gives view coordinates. E.g. a 2000x1000 bitmap in a 1000x1000 content area maps
        // to 1000x500, with its top 250 below the content top.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Matrix m = getImageMatrix();
        m.mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        imageRect.set(r);
        // An empty mapped rect also counts as a failure; it would otherwise give a zero divisor in
        // getCroppedImage.
        return imageRect.width() > 0 && imageRect.height() > 0;
    }

    /**
     * E.g. imageRect 0,0,1000,500 without cropWholeImage is inset by 100 and 50 to give
     * 100,50,900,450. With a fixed 1:1 ratio the width of 800 would need a height of 800, more
     * than the 400 available, so the frame becomes 400x400, centred at 300,50,700,450.
     */
    public void resetCropRect() {
        if (!updateImageRect()) {
            return;
        }
        RectF area = new RectF(imageRect);
        if (!cropWholeImage) {
            area.inset(imageRect.width() * 0.1f, imageRect.height() * 0.1f);
        }
        if (fixedAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = aspectRatioX / aspectRatioY;
            float w = area.width();
            float h = w / ratio;
            // Fits the ratio inside the area: full width is tried first, and full height is used
            // when the derived height does not fit.
            if (h > area.height()) {
                h = area.height();
                w = h * ratio;
            }
            float cx = area.centerX();
            float cy = area.centerY();
            area.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        cropRect.set(area);
        invalidate();
    }

    /**
     * The framed part of the bitmap, in bitmap pixels. A frame on the whole image gives a bitmap of
     * the same size as the one shown.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        if (!updateImageRect()) {
            return bitmap;
        }
        // Scales view pixels to bitmap pixels. E.g. a 2000x1000 bitmap in imageRect 0,0,1000,500
        // with cropRect 300,50,700,450 gives sx = sy = 2 and x 600, y 100, right 1400, bottom 900,
        // which is an 800x800 cut.
        float sx = bitmap.getWidth() / imageRect.width();
        float sy = bitmap.getHeight() / imageRect.height();
        // The rounded edges are clamped to the bitmap bounds.
        int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * sx));
        int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * sy));
        int right = Math.min(bitmap.getWidth(), Math.round((cropRect.right - imageRect.left) * sx));
        int bottom = Math.min(bitmap.getHeight(), Math.round((cropRect.bottom - imageRect.top) * sy));
        if (x == 0 && y == 0 && right == bitmap.getWidth() && bottom == bitmap.getHeight()) {
            return bitmap;
        }
        // Width and height are kept at 1 or more because createBitmap rejects zero sizes.
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, right - x), Math.max(1, bottom - y));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF c = cropRect;
        // Four bands shade the image outside the frame. The top and bottom bands span the full
        // image width, while the side bands cover only the frame's height, so no area is darkened
        // twice; the padding around imageRect stays unshaded.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, c.top, shadePaint);
        canvas.drawRect(imageRect.left, c.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, c.top, c.left, c.bottom, shadePaint);
        canvas.drawRect(c.right, c.top, imageRect.right, c.bottom, shadePaint);
        // Thirds lines: two vertical and two horizontal, at one and two thirds of the frame.
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && dragMode != NONE)) {
            float w3 = c.width() / 3;
            float h3 = c.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(c.left + w3 * i, c.top, c.left + w3 * i, c.bottom, guidePaint);
                canvas.drawLine(c.left, c.top + h3 * i, c.right, c.top + h3 * i, guidePaint);
            }
        }
        canvas.drawRect(c, borderPaint);
        // Corner marks are touchRadius long but at most a third of the shorter frame side, so
        // marks from neighbouring corners never meet. A 90 px high frame with a 72 px radius gets
        // 30 px marks.
        float len = Math.min(touchRadius, Math.min(c.width(), c.height()) / 3);
        canvas.drawLine(c.left, c.top, c.left + len, c.top, cornerPaint);
        canvas.drawLine(c.left, c.top, c.left, c.top + len, cornerPaint);
        canvas.drawLine(c.right, c.top, c.right - len, c.top, cornerPaint);
        canvas.drawLine(c.right, c.top, c.right, c.top + len, cornerPaint);
        canvas.drawLine(c.left, c.bottom, c.left + len, c.bottom, cornerPaint);
        canvas.drawLine(c.left, c.bottom, c.left, c.bottom - len, cornerPaint);
        canvas.drawLine(c.right, c.bottom, c.right - len, c.bottom, cornerPaint);
        canvas.drawLine(c.right, c.bottom, c.right, c.bottom - len, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (dragMode != NONE) {
                    if (getParent() != null) {
                        // Once a handle or the frame is grabbed, this stops scrolling parents from
                        // taking over the drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    invalidate();
                    return true;
                }
                // A touch off the frame returns false, so this view gets no more events from that
                // gesture.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    // Moving the whole frame uses the delta since the last event, while edge drags
                    // follow the absolute point; lastX and lastY are updated after every move.
                    moveBy(x - lastX, y - lastY);
                } else if (dragMode != NONE) {
                    dragEdges(dragMode, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the mode makes the redraw hide the touch-only guidelines.
                dragMode = NONE;
                invalidate();
                return true;
        }
        return true;
    }

    /**
     * An edge counts within touchRadius, and only along the frame extended by touchRadius. Left is
     * tested before right and top before bottom, so in a frame narrower than twice the radius a
     * point near both edges picks left or top. Near the top-right corner the result is TOP |
     * RIGHT; a point inside but away from every edge gives MOVE.
     */
    private int hitTest(float x, float y) {
        int mode = NONE;
        boolean inY = y > cropRect.top - touchRadius && y < cropRect.bottom + touchRadius;
        boolean inX = x > cropRect.left - touchRadius && x < cropRect.right + touchRadius;
        if (inY && Math.abs(x - cropRect.left) < touchRadius) mode |= LEFT;
        else if (inY && Math.abs(x - cropRect.right) < touchRadius) mode |= RIGHT;
        if (inX && Math.abs(y - cropRect.top) < touchRadius) mode |= TOP;
        else if (inX && Math.abs(y - cropRect.bottom) < touchRadius) mode |= BOTTOM;
        if (mode == NONE && cropRect.contains(x, y)) {
            mode = MOVE;
        }
        return mode;
    }

    private void moveBy(float dx, float dy) {
        // Clamps the shift so the frame stays on the image. E.g. with the frame's left at 110 and
        // the image's left at 100, dx can go no lower than -10, so a drag of -30 moves only 10.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /**
     * Moves the touched edges to (x, y), no nearer each other than the minimum size and not off
     * the image. With a fixed ratio the frame is then brought back to the ratio, anchored on the
     * side opposite the touched one.
     */
    private void dragEdges(int mode, float x, float y) {
        // The minimum side is capped by the image's shorter side, so on a small image the clamp
        // bounds below still leave room.
        float min = Math.min(minCropSize, Math.min(imageRect.width(), imageRect.height()));
        RectF r = new RectF(cropRect);
        // Each touched edge follows the finger while staying at least min from the opposite edge
        // and inside the image; a corner mode moves two edges.
        if ((mode & LEFT) != 0) r.left = clamp(x, imageRect.left, r.right - min);
        if ((mode & RIGHT) != 0) r.right = clamp(x, r.left + min, imageRect.right);
        if ((mode & TOP) != 0) r.top = clamp(y, imageRect.top, r.bottom - min);
        if ((mode & BOTTOM) != 0) r.bottom = clamp(y, r.top + min, imageRect.bottom);
        if (fixedAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = aspectRatioX / aspectRatioY;
            // Width leads when a left or right edge is touched, corners included, and the height
            // follows from the ratio; otherwise height leads.
            boolean horizontal = (mode & (LEFT | RIGHT)) != 0;
            float w = r.width();
            float h = r.height();
            if (horizontal) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            // room for the frame from its anchored sides
            float maxW = (mode & LEFT) != 0 ? r.right - imageRect.left : imageRect.right - r.left;
            float maxH = (mode & TOP) != 0 ? r.bottom - imageRect.top : imageRect.bottom - r.top;
            // An axis with no touched edge stays centred, so its growth is limited to twice the
            // distance from the centre to the nearer image side.
            if (!horizontal) {
                maxW = Math.min(maxW, Math.min(r.centerX() - imageRect.left, imageRect.right - r.centerX()) * 2);
            }
            if ((mode & (TOP | BOTTOM)) == 0) {
                maxH = Math.min(maxH, Math.min(r.centerY() - imageRect.top, imageRect.bottom - r.centerY()) * 2);
            }
            // Shrinks to the room available, width first and then height, recomputing the other
            // side each time so the result fits both limits and keeps the ratio.
            if (w > maxW) { w = maxW; h = w / ratio; }
            if (h > maxH) { h = maxH; w = h * ratio; }
            // Keeps the side opposite a touched edge, or the old centre when neither edge on that
            // axis was touched. E.g. image 0,0,1000,1000, ratio 2, frame 200,200,600,400 with the
            // right edge dragged to 900: w is 700 and h is 350, the room is 800 by 600, so the
            // frame becomes 200,125,900,475.
            if ((mode & LEFT) != 0) r.left = r.right - w;
            else if ((mode & RIGHT) != 0) r.right = r.left + w;
            else { float cx = r.centerX(); r.left = cx - w / 2; r.right = cx + w / 2; }
            if ((mode & TOP) != 0) r.top = r.bottom - h;
            else if ((mode & BOTTOM) != 0) r.bottom = r.top + h;
            else { float cy = r.centerY(); r.top = cy - h / 2; r.bottom = cy + h / 2; }
        }
        cropRect.set(r);
    }

    /**
     * When lo exceeds hi, lo is returned.
     */
    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(v, hi));
    }
}
