/*
 * Tests CropImageView through a helper that sets its aspect ratio and whole-image mode, gives it a
 * bitmap, and measures and lays it out at exactly the bitmap's size. Crop sizes from
 * getCroppedImage are checked before and after synthetic touches sent straight to onTouchEvent.
 * The cases cover the inset default frame, a fixed square frame, a corner drag, and a move held on
 * the picture.
 */
package com.obvetro.meitubao.view.ui.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The crop screens: the frame on the picture and what getCroppedImage cuts out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CropImageViewTest {

    /**
     * The view is laid out at the bitmap's own width and height, so frame coordinates map one to
     * one onto bitmap pixels, which the pixel counts asserted below depend on.
     */
    private CropImageView shown(Bitmap bitmap, boolean square, boolean whole) {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        if (square) {
            view.setAspectRatio(1.0f, 1.0f);
            view.setFixedAspectRatio(true);
        } else {
            // The other frames take the bitmap's own ratio but leave it free to change.
            view.setAspectRatio(bitmap.getWidth(), bitmap.getHeight());
            view.setFixedAspectRatio(false);
        }
        view.setCropWholeImage(whole, false);
        view.setImageBitmap(bitmap);
        view.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; calling onTouchEvent directly
        // skips dispatch through any parent.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void wholeFrameGivesTheShownBitmapAndAnInnerFrameItsPart() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // With the whole image selected, the view hands back the same bitmap object, not a copy.
        assertSame(bitmap, shown(bitmap, false, true).getCroppedImage());

        Bitmap part = shown(bitmap, false, false).getCroppedImage();
        // Without whole-image mode the frame starts inset: 320 by 160 is 80% of each side of 400
        // by 200.
        assertEquals(320, part.getWidth());
        assertEquals(160, part.getHeight());
    }

    @Test
    public void squareFrameFitsTheImageAndStaysSquareWhenACornerIsDragged() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        CropImageView view = shown(bitmap, true, true);
        Bitmap square = view.getCroppedImage();
        // On a 400 by 200 picture the largest square is limited by the height, giving 200 by 200.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());

        // bottom-right corner dragged up-left by 60 px
        float right = view.cropRect.right;
        float bottom = view.cropRect.bottom;
        touch(view, MotionEvent.ACTION_DOWN, right, bottom);
        touch(view, MotionEvent.ACTION_MOVE, right - 60, bottom - 60);
        touch(view, MotionEvent.ACTION_UP, right - 60, bottom - 60);
        Bitmap smaller = view.getCroppedImage();
        // The corner moves 60 px on each axis, so 200 minus 60 leaves 140, and the fixed ratio
        // keeps the height equal to it.
        assertEquals(140, smaller.getWidth());
        assertEquals(smaller.getWidth(), smaller.getHeight());

        // dragging the inside moves the frame but never off the picture
        float cx = view.cropRect.centerX();
        float cy = view.cropRect.centerY();
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 1000, cy + 1000);
        touch(view, MotionEvent.ACTION_UP, cx + 1000, cy + 1000);
        // The 1000 px push is clamped: the frame stops with its right edge at 400 and bottom at
        // 200 and keeps its 140 px size.
        assertEquals(400f, view.cropRect.right, 0.5f);
        assertEquals(200f, view.cropRect.bottom, 0.5f);
        assertEquals(140f, view.cropRect.width(), 0.5f);
        assertTrue(view.cropRect.height() == view.cropRect.width());
    }
}
