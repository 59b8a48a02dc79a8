/*
 * Keeps stickers in an insertion-ordered map keyed by a running id and draws them in that order,
 * so later ones lie on top. The selected one is framed, with a handle circle at its bottom-right
 * corner and a delete mark at its top-left. ACTION_DOWN picks a mode (delete, handle, move or
 * nothing), and ACTION_MOVE applies it; a second finger switches to a pinch. Scaling and turning
 * share turnAndScale, which works from the distance and angle stored by the previous event.
 */
package com.obvetro.meitubao.view.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Layer of stickers over an image. A touched sticker becomes the selected one: one finger moves
 * it, the handle at its bottom-right corner (or two fingers) scales and turns it, the delete icon
 * at its top-left corner removes it. getBank holds the stickers in the order they were added.
 */
public class StickerView extends View {

    /**
     * Touch modes: MOVE drags the selected sticker, HANDLE scales and turns it from the corner
     * handle, PINCH does the same with two fingers, and NONE ignores moves.
     */
    private static final int NONE = 0, MOVE = 1, HANDLE = 2, PINCH = 3;

    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    /**
     * Ids only grow, so a removed sticker's id is never reused and the map's order stays the order
     * of adding.
     */
    private int nextId = 0;
    private StickerItem selected;
    private int mode = NONE;
    private float lastX, lastY;
    /**
     * Distance, and angle in degrees, from the previous HANDLE or PINCH event; each turnAndScale
     * step applies only the change since then.
     */
    private float lastDistance, lastAngle;
    private Bitmap deleteIcon;
    private final float iconRadius;
    private final float minSide;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: at a density of 2 the icons have a 24 px radius, and a sticker cannot
        // be scaled below 48 px on its shorter side.
        iconRadius = 12 * density;
        minSide = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(0xFF2196F3);
    }

    /**
     * Adds a sticker with its top-left corner at (pos[0], pos[1]), pos[2] wide and pos[3] high,
     * turned by rotation degrees, and selects it.
     */
    public void addSticker(Bitmap bitmap, String path, double[] pos, int rotation) {
        StickerItem item = new StickerItem(bitmap, path, (float) pos[0], (float) pos[1],
                (float) pos[2], (float) pos[3], rotation);
        // Adding also selects the new sticker, so its frame and handles show at once.
        bank.put(nextId++, item);
        selected = item;
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    /**
     * Fits every sticker into width x height (keeping its shape and centre) when it is larger.
     */
    public void setStickerSize(int width, int height) {
        for (StickerItem item : bank.values()) {
            // Example: a 600 x 300 sticker with a 300 x 200 limit gives min(0.5, 0.67) = 0.5, so
            // it becomes 300 x 150; passing a minimum side of 0 lets this fit go below minSide.
            float factor = Math.min(width / item.width, height / item.height);
            if (factor < 1f) {
                item.scale(factor, 0);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            item.draw(canvas, bitmapPaint);
        }
        // The frame is drawn only while the selected sticker is still in the map, since getBank
        // hands out the map itself.
        if (selected != null && bank.containsValue(selected)) {
            // Corners run clockwise from top-left, so joining each one to the next, with 3
            // wrapping back to 0, draws the rotated outline.
            float[][] c = {selected.corner(0), selected.corner(1), selected.corner(2), selected.corner(3)};
            for (int i = 0; i < 4; i++) {
                float[] a = c[i];
                float[] b = c[(i + 1) % 4];
                canvas.drawLine(a[0], a[1], b[0], b[1], framePaint);
            }
            canvas.drawCircle(c[2][0], c[2][1], iconRadius, handlePaint);
            Bitmap icon = getDeleteIcon();
            if (icon != null) {
                canvas.drawBitmap(icon, null, new RectF(c[0][0] - iconRadius, c[0][1] - iconRadius,
                        c[0][0] + iconRadius, c[0][1] + iconRadius), bitmapPaint);
            } else {
                // Without the icon bitmap a red circle marks the delete spot; the paint gets its
                // handle colour back right after.
                handlePaint.setColor(Color.RED);
                canvas.drawCircle(c[0][0], c[0][1], iconRadius, handlePaint);
                handlePaint.setColor(0xFF2196F3);
            }
        }
    }

    private Bitmap getDeleteIcon() {
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), com.lcw.library.stickerview.R.mipmap.icon_delete);
        }
        return deleteIcon;
    }

    private static boolean near(float[] p, float x, float y, float r) {
        return Math.hypot(p[0] - x, p[1] - y) <= r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                // The delete spot is tested before the handle, both within 1.5 x the icon radius,
                // so a touch there never falls through to selecting another sticker.
                if (selected != null && near(selected.corner(0), x, y, iconRadius * 1.5f)) {
                    removeSticker(selected);
                    return true;
                }
                if (selected != null && near(selected.corner(2), x, y, iconRadius * 1.5f)) {
                    mode = HANDLE;
                    // Stores the starting distance and angle from the centre, so the first move
                    // scales and turns relative to where the finger went down.
                    lastDistance = (float) Math.hypot(x - selected.centerX, y - selected.centerY);
                    lastAngle = angle(selected.centerX, selected.centerY, x, y);
                } else {
                    // Any other touch picks the topmost sticker under it, or clears the selection
                    // when there is none.
                    selected = topStickerAt(x, y);
                    if (selected != null) {
                        mode = MOVE;
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                // Returning false when nothing is selected declines the gesture, so its later
                // events are not delivered to this view.
                return selected != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of a second finger starts a pinch, measured between pointers 0
                // and 1.
                if (selected != null && event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDistance = distance(event);
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (mode == MOVE) {
                    // Moves by the change of pointer 0 since the last event.
                    selected.translate(x - lastX, y - lastY);
                } else if (mode == HANDLE) {
                    float d = (float) Math.hypot(x - selected.centerX, y - selected.centerY);
                    float a = angle(selected.centerX, selected.centerY, x, y);
                    turnAndScale(d, a);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    turnAndScale(distance(event), angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch stops all motion; moves do nothing until a later
                // down picks a mode again.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void turnAndScale(float distance, float angle) {
        // Skips scaling when the previous distance was zero (a touch on the exact centre), which
        // would divide by zero. Example: 100 to 150 scales by 1.5, and 10° to 30° turns 20° more.
        if (lastDistance > 0) {
            selected.scale(distance / lastDistance, minSide);
        }
        selected.rotation += angle - lastAngle;
        lastDistance = distance;
        lastAngle = angle;
    }

    private StickerItem topStickerAt(float x, float y) {
        List<StickerItem> items = new ArrayList<>(bank.values());
        // Walks from the last added sticker down, matching the draw order, so the sticker on top
        // wins where several overlap.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    private void removeSticker(StickerItem item) {
        // Removes by value through the map's values view, because the item does not keep its id.
        bank.values().remove(item);
        selected = null;
        invalidate();
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Angle of the line from the first point to the second, in degrees from the x axis; it
        // runs clockwise on screen because y grows downward.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
