// Stand-in for the Imaging library's IMGView (me.kareluo.imaging.view), an image editor view that
// no registry serves.
// It shows a picture fitted to the view; in DOODLE mode a drag draws red strokes, in MOSAIC mode
// it pixelates along the drag, in CLIP mode it marks a rectangle to cut to. Text stickers are
// child views that can be dragged. saveBitmap() renders it all at the picture's own size.
package me.kareluo.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.core.IMGText;

/**
 * Touch points are mapped through the inverse of the centre-fit matrix, so strokes and the cut are
 * kept in picture pixels. onDraw draws them through that matrix, and saveBitmap draws them
 * unscaled onto a picture-sized bitmap, then maps each sticker's centre back into picture space
 * and scales its text from view to picture pixels. Mosaic strokes paint with a shader over a copy
 * shrunk 16 times and enlarged without filtering, so they show blocks.
 */
public class IMGView extends FrameLayout {
    private final List<Path> doodles = new ArrayList<>();
    private final List<Path> mosaics = new ArrayList<>();
    private final List<Path> mosaicRedo = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final RectF clip = new RectF();
    private final Paint doodlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap image;
    private IMGMode mode = IMGMode.NONE;
    private Path stroke;
    private float downX;
    private float downY;
    private OnClickListenerXy clickListenerXy;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        doodlePaint.setColor(Color.RED);
        for (Paint paint : new Paint[]{doodlePaint, mosaicPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
    }

    /** Shows a new picture; strokes and the cut are dropped, stickers stay. */
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        doodles.clear();
        mosaics.clear();
        mosaicRedo.clear();
        if (bitmap != null) {
            clip.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            float size = Math.max(bitmap.getWidth(), bitmap.getHeight());
            doodlePaint.setStrokeWidth(size / 100f);
            mosaicPaint.setStrokeWidth(size / 25f);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16),
                    Math.max(1, bitmap.getHeight() / 16), false);
            Bitmap blocks = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
            mosaicPaint.setShader(new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        invalidate();
    }

    /** The picture shown, without strokes or stickers. */
    public Bitmap getDrawable() {
        return image;
    }

    public IMGMode getMode() {
        return mode;
    }

    public void setMode(IMGMode mode) {
        this.mode = mode;
        invalidate();
    }

    /** A tap outside any sticker in NONE mode reports where, in view coordinates. */
    public void setOnClickListenerXy(OnClickListenerXy listener) {
        clickListenerXy = listener;
    }

    /** A draggable text in the middle of the view. */
    public void addStickerText(IMGText text) {
        final TextView sticker = new TextView(getContext());
        sticker.setText(text.getText());
        sticker.setTextColor(text.getColor());
        sticker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        sticker.setOnTouchListener(new OnTouchListener() {
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
        addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Removes every text sticker. */
    public void removeAllStickers() {
        removeAllViews();
    }

    /** In CLIP mode, the picture with all edits, cut to the marked rectangle, becomes the new picture. */
    public void doClip() {
        // Nothing is cut while the marked rectangle still spans the whole picture; stickers are
        // removed only after saveBitmap has drawn them into the new picture.
        if (mode != IMGMode.CLIP || image == null
                || (clip.width() >= image.getWidth() && clip.height() >= image.getHeight())) {
            return;
        }
        Bitmap all = saveBitmap();
        Bitmap cut = Bitmap.createBitmap(all, Math.round(clip.left), Math.round(clip.top),
                Math.max(1, Math.round(clip.width())), Math.max(1, Math.round(clip.height())));
        removeAllViews();
        setImageBitmap(cut);
    }

    /** The cut covers the whole picture again. */
    public void resetClip() {
        if (image != null) {
            clip.set(0, 0, image.getWidth(), image.getHeight());
            invalidate();
        }
    }

    public void undoDoodle() {
        if (!doodles.isEmpty()) {
            doodles.remove(doodles.size() - 1);
            invalidate();
        }
    }

    public void undoMosaic() {
        if (!mosaics.isEmpty()) {
            mosaicRedo.add(mosaics.remove(mosaics.size() - 1));
            invalidate();
        }
    }

    public void redoMosaic() {
        if (!mosaicRedo.isEmpty()) {
            mosaics.add(mosaicRedo.remove(mosaicRedo.size() - 1));
            invalidate();
        }
    }

    /** The picture with its mosaic, strokes and stickers, at the picture's size. */
    public Bitmap saveBitmap() {
        if (image == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        drawPicture(canvas);
        updateMatrix();
        // Example: a 2000-pixel-wide picture fitted into a 1000-pixel view maps a radius of 1 to
        // 0.5, so scale is 2 and sticker text doubles in picture pixels; the floor keeps the
        // division finite.
        float scale = 1f / Math.max(1e-6f, matrix.mapRadius(1f));
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView sticker = (TextView) child;
            float[] centre = {child.getLeft() + child.getTranslationX() + child.getWidth() / 2f,
                    child.getTop() + child.getTranslationY() + child.getHeight() / 2f};
            inverse.mapPoints(centre);
            Paint paint = new Paint(sticker.getPaint());
            paint.setColor(sticker.getCurrentTextColor());
            paint.setTextSize(sticker.getTextSize() * scale);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(sticker.getText().toString(), centre[0],
                    centre[1] - (paint.ascent() + paint.descent()) / 2f, paint);
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        drawPicture(canvas);
        if (mode == IMGMode.CLIP) {
            canvas.save();
            canvas.clipOutRect(clip);
            canvas.drawColor(0x99000000);
            canvas.restore();
            canvas.drawRect(clip, framePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return super.onTouchEvent(event);
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (mode == IMGMode.DOODLE || mode == IMGMode.MOSAIC) {
                    stroke = new Path();
                    stroke.moveTo(point[0], point[1]);
                    (mode == IMGMode.DOODLE ? doodles : mosaics).add(stroke);
                    if (mode == IMGMode.MOSAIC) {
                        mosaicRedo.clear();
                    }
                } else if (mode == IMGMode.CLIP) {
                    clip.set(point[0], point[1], point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    stroke.lineTo(point[0], point[1]);
                } else if (mode == IMGMode.CLIP) {
                    float[] start = {downX, downY};
                    inverse.mapPoints(start);
                    clip.set(Math.min(start[0], point[0]), Math.min(start[1], point[1]),
                            Math.max(start[0], point[0]), Math.max(start[1], point[1]));
                    // A drag wholly outside the picture leaves no overlap, so the cut goes back to
                    // the full picture; ACTION_UP likewise resets any cut under 8 picture pixels
                    // on a side.
                    if (!clip.intersect(0, 0, image.getWidth(), image.getHeight())) {
                        resetClip();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                stroke = null;
                boolean tap = Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10;
                if (mode == IMGMode.CLIP && (clip.width() < 8 || clip.height() < 8)) {
                    resetClip();
                }
                if (tap && mode == IMGMode.NONE) {
                    if (clickListenerXy != null) {
                        clickListenerXy.onClick(event.getX(), event.getY());
                    }
                    performClick();
                }
                break;
            default:
                stroke = null;
                break;
        }
        invalidate();
        return true;
    }

    private void drawPicture(Canvas canvas) {
        canvas.drawBitmap(image, 0, 0, null);
        for (Path path : mosaics) {
            canvas.drawPath(path, mosaicPaint);
        }
        for (Path path : doodles) {
            canvas.drawPath(path, doodlePaint);
        }
    }

    /** Fits the picture into the view, centred. */
    private void updateMatrix() {
        matrix.reset();
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        matrix.invert(inverse);
    }

    /** A tap's place on the view. */
    public interface OnClickListenerXy {
        void onClick(float x, float y);
    }
}
