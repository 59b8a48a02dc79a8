package com.obvetro.meitubao.view.ui.view.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleStroke;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fitted to the view and lets the user draw strokes over it with the chosen pen,
 * shape, colour and size. The strokes are kept for undo, redo and clear. save() hands the image
 * with the strokes, or in manual-repair mode their mask, to the DoodleCallback.
 */
public class DoodleView extends View implements DoodleItem {

    /**
     * Told when the user starts and ends a stroke.
     */
    public interface DoodleListener {
        default void onDoodleStart() {
        }

        default void onDoodleEnd() {
        }
    }

    /** In edit mode touches move the image and select strokes instead of drawing. */
    public boolean editMode;
    /** When set, save() gives the strokes' mask (white on black) instead of the drawn image. */
    public boolean manualRepair;
    /** True while a finger draws; the zoomer shows only then. */
    public boolean isTouching;

    private final Bitmap bitmap;
    private final DoodleCallback callback;
    private DoodleListener doodleListener;
    private DoodleTouchDetector touchDetector;

    private DoodlePen pen = PenType.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private DoodleColor color = new DoodleColor(Color.RED);
    private float size = 20;

    private final List<DoodleElement> items = new ArrayList<>();
    private final List<DoodleElement> redoItems = new ArrayList<>();
    private DoodleStroke currentStroke;
    private DoodleElement selectedItem;

    private boolean ready;
    private boolean zoomerEnabled;
    private float zoomerScale = 2f;
    private float touchX, touchY;

    // Image to view: scale, then the centring offset plus the translation.
    private float scale = 1f;
    private float centreX, centreY;
    private float translationX, translationY;
    private Bitmap layer;

    public DoodleView(Context context, Bitmap bitmap, DoodleCallback callback) {
        super(context);
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    public void setDoodleViewTouchEventListen(DoodleListener doodleListener) {
        this.doodleListener = doodleListener;
    }

    public DoodlePen getPen() {
        return pen;
    }

    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    public DoodleShape getShape() {
        return shape;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public DoodleColor getColor() {
        return color;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    @Override
    public float getSize() {
        return size;
    }

    /**
     * The width of the next strokes, in image pixels.
     */
    @Override
    public void setSize(float size) {
        this.size = size;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            setSelectedItem(null);
        }
    }

    public void setManualrepair(boolean manualRepair) {
        this.manualRepair = manualRepair;
    }

    /**
     * Whether a magnified view of the area under the finger shows while drawing.
     */
    public void setZoomerEnabled(boolean zoomerEnabled) {
        this.zoomerEnabled = zoomerEnabled;
    }

    public void setZoomerScale(float zoomerScale) {
        this.zoomerScale = zoomerScale;
    }

    /**
     * Moves the image by (x, y) view pixels from its centred place.
     */
    public void setDoodleTranslation(float x, float y) {
        translationX = x;
        translationY = y;
        invalidate();
    }

    public float getDoodleTranslationX() {
        return translationX;
    }

    public float getDoodleTranslationY() {
        return translationY;
    }

    /**
     * The image the strokes are drawn on, without them.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean hasDoodle() {
        return !items.isEmpty();
    }

    public DoodleElement getSelectedItem() {
        return selectedItem;
    }

    void setSelectedItem(DoodleElement selectedItem) {
        this.selectedItem = selectedItem;
        invalidate();
    }

    List<DoodleElement> getItems() {
        return items;
    }

    DoodleStroke getCurrentStroke() {
        return currentStroke;
    }

    /**
     * Removes the last stroke; redo brings it back.
     */
    public boolean undo() {
        if (items.isEmpty()) {
            return false;
        }
        DoodleElement item = items.remove(items.size() - 1);
        redoItems.add(item);
        if (item == selectedItem) {
            selectedItem = null;
        }
        invalidate();
        return true;
    }

    /**
     * Brings back up to step undone strokes.
     */
    public boolean redo(int step) {
        boolean redone = false;
        for (int i = 0; i < step && !redoItems.isEmpty(); i++) {
            items.add(redoItems.remove(redoItems.size() - 1));
            redone = true;
        }
        invalidate();
        return redone;
    }

    /**
     * Removes every stroke, undone ones included.
     */
    public void clear() {
        items.clear();
        redoItems.clear();
        currentStroke = null;
        selectedItem = null;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Ends a stroke still in progress and drops the selection, so a following save has every
     * stroke and nothing else.
     */
    public void prepareSave() {
        endStroke();
        setSelectedItem(null);
    }

    public void save() {
        save(0, 0);
    }

    /**
     * Renders the result at the image's size and hands it to the callback with what. In
     * manual-repair mode the result is the strokes' mask, white on black, or black on white when
     * reverse is 1; otherwise it is the image with the strokes drawn on it.
     */
    public void save(int what, int reverse) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (manualRepair) {
            Paint paint = new Paint();
            if (reverse == 1) {
                canvas.drawColor(Color.WHITE);
                paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
            } else {
                canvas.drawColor(Color.BLACK);
            }
            canvas.drawBitmap(renderLayer(true), 0, 0, paint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(renderLayer(false), 0, 0, null);
        }
        if (callback != null) {
            callback.onSaved(this, result, this::refresh, what);
        }
    }

    void startStroke(DoodleStroke stroke, float x, float y) {
        currentStroke = stroke;
        isTouching = true;
        touchX = x;
        touchY = y;
        invalidate();
        if (doodleListener != null) {
            doodleListener.onDoodleStart();
        }
    }

    void moveTouch(float x, float y) {
        touchX = x;
        touchY = y;
        invalidate();
    }

    void endStroke() {
        isTouching = false;
        if (currentStroke == null) {
            return;
        }
        items.add(currentStroke);
        redoItems.clear();
        currentStroke = null;
        invalidate();
        if (doodleListener != null) {
            doodleListener.onDoodleEnd();
        }
    }

    float toImageX(float viewX) {
        return (viewX - centreX - translationX) / scale;
    }

    float toImageY(float viewY) {
        return (viewY - centreY - translationY) / scale;
    }

    /**
     * Draws the strokes, the one in progress included, on a transparent bitmap of the image's
     * size.
     */
    private Bitmap renderLayer(boolean mask) {
        if (layer == null) {
            layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        layer.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(layer);
        for (DoodleElement item : items) {
            item.draw(canvas, mask);
        }
        if (currentStroke != null) {
            currentStroke.draw(canvas, mask);
        }
        return layer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0 || bitmap == null) {
            return;
        }
        scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        centreX = (w - bitmap.getWidth() * scale) / 2;
        centreY = (h - bitmap.getHeight() * scale) / 2;
        if (!ready) {
            ready = true;
            if (callback != null) {
                callback.onReady(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector == null || bitmap == null) {
            return super.onTouchEvent(event);
        }
        return touchDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        drawDoodle(canvas);
        if (zoomerEnabled && isTouching) {
            drawZoomer(canvas);
        }
    }

    private void drawDoodle(Canvas canvas) {
        canvas.save();
        canvas.translate(centreX + translationX, centreY + translationY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(renderLayer(false), 0, 0, null);
        if (selectedItem != null) {
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.WHITE);
            frame.setStrokeWidth(2 / scale);
            frame.setPathEffect(new DashPathEffect(new float[]{8 / scale, 8 / scale}, 0));
            canvas.drawRect(selectedItem.getBounds(), frame);
        }
        pen.drawItem(canvas, this);
        canvas.restore();
    }

    /**
     * A circle in a top corner (the one away from the finger) showing the area under the finger
     * enlarged by the zoomer scale.
     */
    private void drawZoomer(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        float cx = touchX < getWidth() / 2f ? getWidth() - radius - 8 : radius + 8;
        float cy = radius + 8;
        Path circle = new Path();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(Color.DKGRAY);
        canvas.translate(cx, cy);
        canvas.scale(zoomerScale, zoomerScale);
        canvas.translate(-touchX, -touchY);
        drawDoodle(canvas);
        canvas.restore();
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(3);
        canvas.drawCircle(cx, cy, radius, border);
    }
}
