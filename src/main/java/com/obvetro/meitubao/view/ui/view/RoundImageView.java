/*
 * An image view that draws its drawable as a circle centered in the view, optionally with one or
 * two colored rings around it. onDraw fixes the view size on the first draw and computes the
 * circle radius from the smaller side minus room for the borders. It then converts the drawable to
 * a bitmap capped near 200 pixels, crops that to a centered square, scales it to the circle's
 * diameter and masks it to a circle. That result is cached against the drawable's hash code. The
 * setImage overrides and onDetachedFromWindow recycle and clear the cache, so the next draw
 * rebuilds it. Out-of-memory errors in these steps are caught and logged, and the image is then
 * skipped for that draw.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvetro.meitubao.R;

public class RoundImageView extends AppCompatImageView {

    /**
     * Border width in pixels. It is used as the stroke width of each ring and subtracted from the
     * circle radius per colored border.
     */
    public int borderWidth = 0;

    // Marks a border color that was not set.
    public int noColor = 0xffffffff;

    /**
     * A border color equal to noColor counts as absent in computeCircleRadius and drawBorders.
     */
    public int innerBorderColor = 0;

    public int outerBorderColor = 0;

    /**
     * Zero means not yet known. onDraw fills these from getWidth and getHeight on the first draw
     * and keeps them afterward.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * The circular bitmap built for the current drawable. This view owns it and recycles it when
     * it is replaced or detached. cachedDrawableHash holds the drawable hashCode it was built
     * from, or 0 when there is none.
     */
    public Bitmap cachedBitmap = null;
    public int cachedDrawableHash = 0;

    public Context context;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomAttributes(attrs);
    }

    private void setCustomAttributes(AttributeSet attrs) {
        // An unset color falls back to noColor, and an unset width to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        borderWidth = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        innerBorderColor = a.getColor(R.styleable.roundedimageview_border_inside_color,
                noColor);
        outerBorderColor = a.getColor(R.styleable.roundedimageview_border_outside_color,
                noColor);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();

        if (null == drawable) {

            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // These are filled once, so later draws reuse the first measured size.
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }

        if (viewHeight == 0) {
            viewHeight = getHeight();
        }

        int circleRadius = computeCircleRadius();

        // Rebuild the circular bitmap only when the drawable changed.
        int drawableHash = drawable.hashCode();

        if (cachedBitmap == null || cachedDrawableHash != drawableHash) {
            // The old circle is recycled before a new one is built, so two caches never coexist.
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }

            try {
                Bitmap originalBitmap = drawableToBitmap(drawable);
                if (originalBitmap != null) {
                    try {
                        cachedBitmap = cropToCircle(originalBitmap, circleRadius);
                        // The hash is recorded only after a successful build, so a failed build is
                        // tried again on the next draw.
                        cachedDrawableHash = drawableHash;
                    } catch (OutOfMemoryError e) {
                        Log.e("RoundImageView", "内存不足: " + e.getMessage());
                        recycleBitmap(originalBitmap);
                        System.gc();
                    }
                }
            } catch (Exception e) {
                Log.e("RoundImageView", "处理图像时出错: " + e.getMessage());
            }
        }

        // The rings are stroked first, and the circle bitmap is drawn over them.
        drawBorders(canvas, circleRadius);

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            // The top-left corner is the center minus the radius. Example: a 300x200 view with no
            // borders gives radius 100, so the bitmap is drawn at (50, 0).
            canvas.drawBitmap(cachedBitmap, (viewWidth / 2 - circleRadius), (viewHeight / 2 - circleRadius), null);
        }
    }

    // Radius of the image circle, leaving room for each border that has a color.
    public final int computeCircleRadius() {
        if (outerBorderColor != noColor && innerBorderColor != noColor) {
            // Example: a 300x200 view with both colors set and borderWidth 10 gives 200/2 - 20 =
            // 80.
            return (viewWidth < viewHeight ? viewWidth : viewHeight) / 2 - borderWidth * 2;
        } else if (outerBorderColor != noColor && innerBorderColor == noColor) {
            return (viewWidth < viewHeight ? viewWidth : viewHeight) / 2 - borderWidth;
        } else if (outerBorderColor == noColor && innerBorderColor != noColor) {
            return (viewWidth < viewHeight ? viewWidth : viewHeight) / 2 - borderWidth;
        } else {
            return (viewWidth < viewHeight ? viewWidth : viewHeight) / 2;
        }
    }

    public final void drawBorders(Canvas canvas, int radius) {
        if (outerBorderColor != noColor && innerBorderColor != noColor) {
            // A stroke is centered on its circle, so a ring of radius r + borderWidth/2 covers
            // exactly r to r + borderWidth. Example with radius 80 and width 10: the
            // outerBorderColor ring spans 80 to 90, and the innerBorderColor ring, centered at 95,
            // spans 90 to 100.
            drawBorderCircle(canvas, borderWidth / 2 + radius, outerBorderColor);
            drawBorderCircle(canvas, borderWidth + borderWidth / 2 + radius, innerBorderColor);
        } else if (outerBorderColor != noColor && innerBorderColor == noColor) {
            drawBorderCircle(canvas, borderWidth / 2 + radius, outerBorderColor);
        } else if (outerBorderColor == noColor && innerBorderColor != noColor) {
            drawBorderCircle(canvas, borderWidth / 2 + radius, innerBorderColor);
        }
    }

    public final void drawBorderCircle(Canvas canvas, int radius, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        // The circle is centered on the stored view size, using integer halves.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }

    public final boolean isLargeBitmap(Bitmap bitmap) {
        // The 200-pixel limit on either side matches the cap that drawableToBitmap applies to
        // other drawables.
        return bitmap.getWidth() > 200 || bitmap.getHeight() > 200;
    }

    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // The exact class is compared, so only a NinePatchDrawable itself returns null, and then
        // no image is drawn.
        if (drawable.getClass() == NinePatchDrawable.class) {
            return null;
        }

        try {
            if (drawable instanceof BitmapDrawable) {
                // A BitmapDrawable with both sides at most 200 returns its own bitmap object here.
                Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();

                if (originalBitmap != null && isLargeBitmap(originalBitmap)) {
                    try {
                        // On out-of-memory the scaling is tried once more at 100 pixels. If that
                        // also fails, null is returned.
                        return scaleBitmap(originalBitmap, 200);
                    } catch (OutOfMemoryError e) {
                        Log.e("RoundImageView", "缩放Bitmap时内存不足: " + e.getMessage());
                        try {
                            return scaleBitmap(originalBitmap, 100);
                        } catch (OutOfMemoryError e2) {
                            Log.e("RoundImageView", "再次缩放Bitmap失败: " + e2.getMessage());
                            return null;
                        }
                    }
                }

                return originalBitmap;
            }

            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without an
            // intrinsic size. The floor of 2 keeps createBitmap's sizes positive.
            int intrinsicWidth = Math.max(drawable.getIntrinsicWidth(), 2);
            int intrinsicHeight = Math.max(drawable.getIntrinsicHeight(), 2);

            if (intrinsicWidth > 200 || intrinsicHeight > 200) {
                // Example: an 800x400 drawable gives scale min(0.25, 0.5) = 0.25, so the bitmap is
                // 200x100 and keeps the aspect ratio.
                float scale = Math.min(200f / intrinsicWidth, 200f / intrinsicHeight);
                intrinsicWidth = Math.max((int) (intrinsicWidth * scale), 1);
                intrinsicHeight = Math.max((int) (intrinsicHeight * scale), 1);
            }

            try {
                Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The bounds are set to the bitmap's size, so the drawable renders across the
                // whole bitmap.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (OutOfMemoryError e) {
                Log.e("RoundImageView", "创建Bitmap失败: " + e.getMessage());
                try {
                    // The retry uses RGB_565, which takes half the memory of ARGB_8888 but drops
                    // alpha.
                    Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                            Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    return bitmap;
                } catch (OutOfMemoryError e2) {
                    Log.e("RoundImageView", "再次创建Bitmap失败: " + e2.getMessage());
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e("RoundImageView", "getBitmapFromDrawable失败: " + e.getMessage());
            return null;
        }
    }

    public Bitmap cropToCircle(Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // The diameter is twice the radius. A radius of 0 or less makes the scaling in
        // getSquareBitmap throw IllegalArgumentException, and onDraw's catch logs it.
        int size = radius * 2;
        Bitmap squareBitmap = getSquareBitmap(bitmap, size);
        if (squareBitmap == null) {
            return null;
        }

        Bitmap outputBitmap = null;
        try {
            outputBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, size, size);

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            canvas.drawARGB(0, 0, 0, 0);
            // The opaque circle is drawn first as the destination. SRC_IN below then keeps the
            // bitmap only inside it, and the outside stays transparent.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(squareBitmap, rect, rect, paint);

            // The intermediate square is recycled unless it is the caller's bitmap, which
            // getSquareBitmap returns when it already has the right size.
            if (squareBitmap != bitmap && !squareBitmap.isRecycled()) {
                squareBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            Log.e("RoundImageView", "创建圆形图片失败: " + e.getMessage());
            recycleBitmap(outputBitmap);
            outputBitmap = null;
        }

        return outputBitmap;
    }

    // Center-crops the bitmap to a square and scales it to the given size.
    public final Bitmap getSquareBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e("RoundImageView", "getSquareBitmap: 输入bitmap为null或已回收");
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A bitmap that is already a square of the requested size is returned as the same object.
        if (width == height && width == size) {
            return bitmap;
        }

        Bitmap processedBitmap = null;
        try {

            if (width != height) {

                int minEdge = Math.min(width, height);
                // Example: for a 300x200 bitmap, minEdge is 200, x is 50 and y is 0, which takes
                // the centered 200x200 square.
                int x = (width - minEdge) / 2;
                int y = (height - minEdge) / 2;

                if (bitmap.isRecycled()) {
                    Log.e("RoundImageView", "getSquareBitmap: 裁剪前bitmap已回收");
                    return null;
                }

                processedBitmap = Bitmap.createBitmap(bitmap, x, y, minEdge, minEdge);

            } else {
                processedBitmap = bitmap;
            }

            if (processedBitmap != null && !processedBitmap.isRecycled() && processedBitmap.getWidth() != size) {
                Bitmap finalBitmap = Bitmap.createScaledBitmap(processedBitmap, size, size, true);

                // The crop is only an intermediate, so it is recycled once the scaled copy exists.
                // The caller's input is never recycled here.
                if (processedBitmap != bitmap && processedBitmap != finalBitmap && !processedBitmap.isRecycled()) {
                    processedBitmap.recycle();
                }

                return finalBitmap;
            }

            return processedBitmap;
        } catch (OutOfMemoryError e) {
            Log.e("RoundImageView", "获取正方形图片失败: " + e.getMessage());

            // On failure, only a crop made here is recycled. The input stays untouched.
            if (processedBitmap != null && processedBitmap != bitmap && !processedBitmap.isRecycled()) {
                processedBitmap.recycle();
            }
            return null;
        }
    }

    public final void recycleBitmap(Bitmap bitmap) {
        // Null bitmaps and already recycled bitmaps are skipped, so repeated calls on the same
        // bitmap do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                Log.e("RoundImageView", "回收Bitmap失败: " + e.getMessage());
            }
        }
    }

    // Scales the bitmap down so neither side exceeds maxSize.
    public final Bitmap scaleBitmap(Bitmap originalBitmap, int maxSize) throws OutOfMemoryError {

        if (originalBitmap == null || originalBitmap.isRecycled()) {
            return null;
        }

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Example: for 400x300 with maxSize 200, the scale is min(0.5, 0.667) = 0.5, which gives
        // 200x150.
        float scale = Math.min((float) maxSize / width, (float) maxSize / height);

        // Bitmaps already within the limit are not enlarged and are returned as the same object.
        if (scale >= 1.0f) {
            return originalBitmap;
        }

        int newWidth = Math.max((int) (width * scale), 1);
        int newHeight = Math.max((int) (height * scale), 1);

        try {

            return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        } catch (OutOfMemoryError e) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap.Config targetConfig = originalBitmap.getConfig();
                if (targetConfig == null) targetConfig = Bitmap.Config.ARGB_8888;

                // The fallback draws the source scaled into a new RGB_565 bitmap through a Canvas.
                Bitmap result = Bitmap.createBitmap(newWidth, newHeight,
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(result);

                Rect src = new Rect(0, 0, width, height);
                Rect dst = new Rect(0, 0, newWidth, newHeight);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(originalBitmap, src, dst, paint);

                return result;
            } catch (OutOfMemoryError e2) {

                Log.e("RoundImageView", "替代缩放方法也失败: " + e2.getMessage());
                // The error is rethrown, so drawableToBitmap's own out-of-memory handling decides
                // what follows.
                throw e2;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releasing the cache on detach frees its pixels. If the view is attached again, the next
        // draw rebuilds the circle.
        recycleBitmap(cachedBitmap);
        cachedBitmap = null;
        cachedDrawableHash = 0;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // Clearing the hash along with the bitmap forces a rebuild on the next draw, even when the
        // new drawable's hashCode happens to match the old one.
        cachedDrawableHash = 0;
        recycleBitmap(cachedBitmap);
        cachedBitmap = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        cachedDrawableHash = 0;
        recycleBitmap(cachedBitmap);
        cachedBitmap = null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {

        cachedDrawableHash = 0;
        recycleBitmap(cachedBitmap);
        cachedBitmap = null;
        super.setImageResource(resId);
    }

    public void setBorderThickness(int thickness) {

        innerBorderColor = thickness;

        outerBorderColor = thickness;
        invalidate();
    }

}
