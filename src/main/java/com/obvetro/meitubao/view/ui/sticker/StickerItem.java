package com.obvetro.meitubao.view.ui.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One sticker of a StickerView: a bitmap with its file path, placed by its centre, drawn size and
 * rotation in degrees.
 */
public class StickerItem {

    public Bitmap bitmap;
    public String path;
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public float rotation;

    public StickerItem(Bitmap bitmap, String path, float left, float top, float width, float height, float rotation) {
        this.bitmap = bitmap;
        this.path = path;
        this.width = width;
        this.height = height;
        this.centerX = left + width / 2;
        this.centerY = top + height / 2;
        this.rotation = rotation;
    }

    /**
     * The sticker's rectangle before rotation, in view coordinates.
     */
    public RectF getRect() {
        return new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    /**
     * Same as getRect: the drawn size and place of the sticker; the turn is in getRotation.
     */
    public RectF getBounds() {
        return getRect();
    }

    public float getRotation() {
        return rotation;
    }

    public void translate(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    /**
     * Scales about the centre; the factor is limited so that neither side gets below minSide.
     */
    public void scale(float factor, float minSide) {
        float min = Math.min(width, height);
        if (min * factor < minSide) {
            factor = minSide / min;
        }
        width *= factor;
        height *= factor;
    }

    /**
     * Whether (x, y) falls on the rotated sticker.
     */
    public boolean contains(float x, float y) {
        float[] p = {x, y};
        Matrix m = new Matrix();
        m.setRotate(-rotation, centerX, centerY);
        m.mapPoints(p);
        return getRect().contains(p[0], p[1]);
    }

    /**
     * A corner of the rotated sticker (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left).
     */
    public float[] corner(int index) {
        RectF r = getRect();
        float[] p = {index == 0 || index == 3 ? r.left : r.right, index < 2 ? r.top : r.bottom};
        Matrix m = new Matrix();
        m.setRotate(rotation, centerX, centerY);
        m.mapPoints(p);
        return p;
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        canvas.drawBitmap(bitmap, null, getRect(), paint);
        canvas.restore();
    }
}
