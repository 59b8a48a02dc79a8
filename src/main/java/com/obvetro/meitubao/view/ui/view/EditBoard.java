/*
 * An eraser board. setBitmap copies a source image into two ARGB bitmaps: baseBitmap for strokes
 * that can no longer be reversed, and bitmap for what is shown. Touch input passed to handleTouch
 * draws smoothed paths onto the shown bitmap with a DST_IN paint of alpha 0, which turns covered
 * pixels transparent. Each finished stroke is added to undoPaths; past three, the oldest is burned
 * into baseBitmap, so at most three stay reversible. undo and redo move one path between the two
 * lists and rebuild bitmap from baseBitmap plus every path in undoPaths. setBitmap and
 * setUndoRedoButtons must be called before any touch input.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EditBoard extends View {

    // 画板
    public Bitmap bitmap; // 重绘此bitmap
    public Bitmap baseBitmap; // 存储缓存图
    public Canvas baseCanvas; // 缓存图画布
    public Canvas canvas; // 画布
    public Path currentPath;
    public Paint strokePaint;
    /**
     * DST_IN multiplies the destination alpha by the paint's alpha. With alpha 0, every pixel
     * under the stroke becomes fully transparent.
     */
    public Paint eraserPaint;
    public float startX;
    public float startY;
    public float touchX;
    public float touchY;

    public ImageView undoButton; // 撤回按钮
    public ImageView redoButton; // 恢复按钮

    // 存储需要保存路径
    public List<Path> undoPaths = new ArrayList<>();
    public List<Path> redoPaths = new ArrayList<>();

    public EditBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(10);

        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(100);

        currentPath = new Path();

    }

    /**
     * Expects a plain action code. Any other value, ACTION_CANCEL included, does nothing, so a
     * cancelled stroke is never recorded.
     */
    public void handleTouch(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                continuePath(x, y);
                this.invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                startPath(x, y);
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishPath(x, y);
                this.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the newest path in redoPaths back to undoPaths, then rebuilds bitmap, so that stroke's
     * erasure shows again. It returns early when redoPaths is empty.
     */
    public void undo() {
        if (redoPaths.size() < 1) {
            return;
        }
        Path path = redoPaths.get(redoPaths.size() - 1);
        undoPaths.add(path);
        redoPaths.remove(path);
        // A new bitmap object replaces the old one. A Bitmap obtained earlier from getBitmap
        // therefore no longer matches what is shown.
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, null);

        for (int i = 0; i < undoPaths.size(); i++) {
            canvas.drawPath(undoPaths.get(i), eraserPaint);
        }

        invalidate();
        updateButtons();
    }

    public void setUndoRedoButtons(ImageView undoBtn, ImageView redoBtn) {
        this.undoButton = undoBtn;
        this.redoButton = redoBtn;
    }

    private final static int Tolerance = 2;

    /**
     * Moves of less than 2 px on both axes are skipped, which thins out touch points.
     */
    public final void continuePath(float x, float y) {
        float dx = Math.abs(x - touchX);
        float dy = Math.abs(y - touchY);
        if (dx >= Tolerance || dy >= Tolerance) {
            // The previous point becomes the control point and the midpoint becomes the end point,
            // which smooths the line. From (0,0) to (10,4), the curve ends at (5,2).
            currentPath.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2);
            touchX = x;
            touchY = y;
            // The whole path so far is drawn on every move. Pixels already cleared stay cleared.
            canvas.drawPath(currentPath, eraserPaint);
        }
    }

    public final void startPath(float x, float y) {
        // A new Path object is needed because the previous one may already be held in undoPaths.
        // Reusing it would change a stored stroke.
        currentPath = new Path();
        currentPath.reset();
        currentPath.moveTo(x, y);
        touchX = x;
        touchY = y;
        startX = x;
        startY = y;
    }

    public final void finishPath(float x, float y) {
        float dx = Math.abs(x - startX);
        float dy = Math.abs(y - startY);
        // Only a stroke whose end is at least 2 px from its start on some axis is recorded; a tap
        // adds nothing to the history.
        if (dx >= 2 || dy >= 2) {
            // Extends the stored path from the last midpoint to the last accepted point. This
            // segment is drawn only when the bitmap is rebuilt or the path is burned into
            // baseBitmap.
            currentPath.lineTo(touchX, touchY);
            undoPaths.add(currentPath);
            // On the fourth stroke, the first is drawn into baseBitmap and removed, leaving three.
            // After that, it can no longer be taken off.
            if (undoPaths.size() > 3) {
                baseCanvas.drawPath(undoPaths.get(0), eraserPaint);
                undoPaths.remove(0);
            }
            // Any new stroke empties redoPaths, so strokes removed earlier cannot be brought back
            // after it.
            if (redoPaths.size() > 0) {
                redoPaths.clear();
            }
            updateButtons();
        }
    }

    /**
     * Moves the newest path from undoPaths to redoPaths and rebuilds without it, so its erasure
     * disappears. It returns early when undoPaths is empty.
     */
    public void redo() {
        if (undoPaths.size() < 1) {
            return;
        }
        Path path = undoPaths.get(undoPaths.size() - 1);
        redoPaths.add(path);
        undoPaths.remove(path);
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, null);

        for (int i = 0; i < undoPaths.size(); i++) {
            canvas.drawPath(undoPaths.get(i), eraserPaint);
        }

        invalidate();
        updateButtons();
    }

    /**
     * undoButton follows undoPaths and redoButton follows redoPaths. Both buttons must have been
     * set, or the calls fail on null.
     */
    public final void updateButtons() {
        if (undoPaths.size() > 0) {
            undoButton.setEnabled(true);
        } else {
            undoButton.setEnabled(false);
        }

        if (redoPaths.size() > 0) {
            redoButton.setEnabled(true);
        } else {
            redoButton.setEnabled(false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // strokePaint is used here only as the paint for drawing the bitmap.
            canvas.drawBitmap(bitmap, 0, 0, strokePaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Both bitmaps are new ARGB_8888 copies, so the caller's bitmap is never changed. undoPaths
     * and redoPaths are left untouched.
     */
    public void setBitmap(Bitmap bitmap) {
        baseBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        baseCanvas = new Canvas(baseBitmap);
        baseCanvas.drawBitmap(bitmap, 0, 0, null);

        this.bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(this.bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Paths carry no width of their own, so a rebuild in undo or redo replays every stored stroke
     * at the current size.
     */
    public void setEraserSize(int size) {
        eraserPaint.setStrokeWidth(size);
    }
}
