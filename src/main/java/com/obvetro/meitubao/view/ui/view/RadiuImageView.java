/*
 * An image view that clips its drawing to a rectangle whose four corner radii are read from layout
 * attributes, and that decodes image resources at a reduced sample size. The constructor runs
 * init, which fills the radius fields. onSizeChanged then records the size and builds clipPath
 * from those radii, and onDraw clips to that path around the normal image drawing.
 * setImageResource decodes through decodeSampledResource, which uses calculateInSampleSize, and it
 * asks for the current view size.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvetro.meitubao.R;

public class RadiuImageView extends AppCompatImageView {

    public float viewWidth;
    public float viewHeight;
    public int radiusExtra;
    /**
     * Corner radii in pixels. Each value is used as both the x and the y radius of its corner, so
     * every corner is a circular arc.
     */
    public int radiusTopLeft;
    public int radiusTopRight;
    public int radiusBottomRight;
    public int radiusBottomLeft;
    /**
     * Stays null until the first nonzero size arrives. Until then onDraw draws the image without
     * clipping.
     */
    public Path clipPath;
    public int defaultRadius = 0;

    public RadiuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // Largest power-of-two sample size that keeps both sides at or above the requested size.
    public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When both sides already fit the request, the sample size stays 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Example: a 4000x3000 image with a 1000x750 request has halves of 2000x1500. At
            // sample size 1 both halves are at least the request, so it becomes 2. At 2,
            // 1000>=1000 and 750>=750, so it becomes 4. At 4, 500<1000 stops the loop. The result
            // is 4, which decodes to 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public final Path buildClipPath() {
        Path path = new Path();

        // addRoundRect reads x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        float[] radii = new float[]{
                radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft
        };

        // The rectangle covers the whole view in its own coordinates, starting at the origin.
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        path.addRoundRect(rect, radii, Path.Direction.CW);
        return path;
    }

    public final Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        // calculateInSampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;

        // RGB_565 uses two bytes per pixel and has no alpha channel, so transparent areas of the
        // resource are not kept.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            Log.e("RadiuImageView", "OutOfMemoryError while loading bitmap, trying with higher sample size", e);
            // On out-of-memory the decode is retried once with the sample size doubled, which
            // quarters the pixel count. A second OutOfMemoryError propagates to the caller.
            options.inSampleSize *= 2;
            return BitmapFactory.decodeResource(res, resId, options);
        }

    }

    public final void init(Context context, AttributeSet attrs) {
        // CENTER_CROP fills the whole view, so the rounded clip falls on image pixels.
        setScaleType(ScaleType.CENTER_CROP);

        // Without attributes, every radius stays 0 and the corners stay square.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
            // An absent attribute gives defaultRadius, 0, which is a square corner.
            radiusExtra = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_rciExtraRadius, defaultRadius);
            radiusTopLeft = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_rciTopLeftRadius, defaultRadius);
            radiusTopRight = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_rciTopRightRadius, defaultRadius);
            radiusBottomRight = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_rciBottomRightRadius, defaultRadius);
            radiusBottomLeft = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_rciBottomLeftRadius, defaultRadius);
            // recycle returns the TypedArray for reuse, so it must not be read after this line.
            array.recycle();
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until onSizeChanged has stored a nonzero size.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        Log.d("RadiuImageView", "onDraw: width=" + viewWidth + ", height=" + viewHeight + ", radii=[" +
                radiusTopLeft + "," + radiusTopRight + "," + radiusBottomLeft + "," + radiusBottomRight + "]");

        // The clip is confined to this view's drawing by save, and by restoreToCount in finally,
        // which runs even if super.onDraw throws.
        int layerId = canvas.save();
        try {
            if (clipPath != null) {
                canvas.clipPath(clipPath);
            }
            super.onDraw(canvas);
        } finally {
            canvas.restoreToCount(layerId);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        // A zero size leaves the previous path in place.
        if (w > 0 && h > 0) {
            clipPath = buildClipPath();
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            // The view size is truncated to int and used as the requested decode size.
            Bitmap bitmap = decodeSampledResource(getResources(), resId, (int) viewWidth, (int) viewHeight);
            // decodeResource returns null when the resource is not a decodable bitmap. The stock
            // path then handles it.
            if (bitmap == null) {
                super.setImageResource(resId);
                return;
            }
            super.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("RadiuImageView", "Failed to load image resource: " + resId, e);
            super.setImageResource(resId);
        }
    }
}
