/*
 * Exercises DoodleView end to end in native graphics mode, so drawn pixels can be read back from
 * the saved bitmaps. setUp wires a DoodleController and a DoodleTouchDetector to turn touches into
 * items, plus callbacks that log saved bitmaps, their what codes and the ready, start and end
 * events. Tests draw with swipe or raw touch events, then call save and check single pixels of the
 * result. The tests cover strokes and undo/redo, the eraser and the repair mask, edit-mode moving
 * and selecting, and a mosaic colour.
 */
package com.obvetro.meitubao.view.ui.view.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing view of the painting, mosaic, daub and repair screens: a 100x100 image shown in a
 * 200x200 view, so view point (x, y) is image pixel (x / 2, y / 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleViewTest {

    private DoodleView view;
    private DoodleController controller;
    /**
     * onSaved appends here in order. save reads the last entry right after view.save, so the
     * helper assumes onSaved runs before view.save returns.
     */
    private final List<Bitmap> saved = new ArrayList<>();
    private final List<Integer> savedWhat = new ArrayList<>();
    /**
     * One shared log of events in arrival order, from both the DoodleCallback and the touch
     * listener; the first test expects ready, start, end.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A white background makes every untouched pixel Color.WHITE, which is the reference for
        // each no-stroke assertion.
        image.eraseColor(Color.WHITE);
        view = new DoodleView(RuntimeEnvironment.getApplication(), image, new DoodleCallback() {
            @Override
            public void onSaved(DoodleItem doodle, Bitmap bitmap, Runnable callback, int what) {
                saved.add(bitmap);
                savedWhat.add(what);
            }

            @Override
            public void onReady(DoodleItem doodle) {
                events.add("ready");
            }
        });
        controller = new DoodleController(view, null);
        view.setDefaultTouchDetector(new DoodleTouchDetector(RuntimeEnvironment.getApplication(), controller));
        view.setDoodleViewTouchEventListen(new DoodleView.DoodleListener() {
            @Override
            public void onDoodleStart() {
                events.add("start");
            }

            @Override
            public void onDoodleEnd() {
                events.add("end");
            }
        });
        // Measuring and laying out at 200x200 fixes the view size that touch coordinates are given
        // in.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // Every test begins with a red pen of size 10 unless it changes them.
        view.setColor(new DoodleColor(Color.RED));
        view.setSize(10);
    }

    /**
     * Sends one down, ten evenly spaced moves and one up. For example, swipe(40, 100, 160, 100)
     * steps x by 12 along y 100, which covers image row 50 from column 20 to 80.
     */
    private void swipe(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Saves with the given what code and reverse flag, and returns the bitmap that onSaved just
     * received.
     */
    private Bitmap save(int what, int reverse) {
        view.save(what, reverse);
        return saved.get(saved.size() - 1);
    }

    @Test
    public void strokesLandInTheSavedImageAndUndoRedoTakeThemOutAndBack() {
        swipe(40, 100, 160, 100);
        assertEquals(List.of("ready", "start", "end"), events);
        assertTrue(view.hasDoodle());

        // The what code comes back unchanged. The result is image-sized (100 wide), red on the
        // stroke row at (50, 50) and white off it at (50, 30).
        Bitmap result = save(7, 0);
        assertEquals(7, (int) savedWhat.get(0));
        assertEquals(100, result.getWidth());
        assertEquals(Color.RED, result.getPixel(50, 50));
        assertEquals(Color.WHITE, result.getPixel(50, 30));

        // undo takes the stroke out and redo(1) brings it back. After clear, redo has nothing to
        // restore, so the pixel stays white.
        view.undo();
        assertFalse(view.hasDoodle());
        assertEquals(Color.WHITE, save(0, 0).getPixel(50, 50));

        view.redo(1);
        assertEquals(Color.RED, save(0, 0).getPixel(50, 50));

        view.clear();
        view.redo(1);
        assertEquals(Color.WHITE, save(0, 0).getPixel(50, 50));
    }

    @Test
    public void eraserClearsStrokesAndManualRepairSavesTheirMask() {
        // With manual repair on, save produces a black and white mask of the strokes instead of
        // the painted image.
        view.setManualrepair(true);
        swipe(40, 100, 160, 100);
        view.setPen(PenType.ERASER);
        view.setSize(30);
        // A vertical eraser pass at view x 100 (image column 50) crosses the first stroke's row,
        // cutting out its middle.
        swipe(100, 60, 100, 140);

        // In the mask, the kept stroke is white, while both the erased part (50, 50) and the
        // untouched area (30, 20) are black.
        Bitmap mask = save(0, 0);
        assertEquals(Color.WHITE, mask.getPixel(30, 50));
        assertEquals(Color.BLACK, mask.getPixel(50, 50));
        assertEquals(Color.BLACK, mask.getPixel(30, 20));

        // reverse 1 inverts the mask.
        Bitmap reverse = save(0, 1);
        assertEquals(Color.BLACK, reverse.getPixel(30, 50));
        assertEquals(Color.WHITE, reverse.getPixel(30, 20));

        // Without manual repair the erased part shows the image again.
        view.setManualrepair(false);
        Bitmap image = save(0, 0);
        assertEquals(Color.RED, image.getPixel(30, 50));
        assertEquals(Color.WHITE, image.getPixel(50, 50));

        // Undo removes the eraser stroke, so the red stroke is whole again at (50, 50).
        view.undo();
        assertEquals(Color.RED, save(0, 0).getPixel(50, 50));
    }

    @Test
    public void inEditModeTouchesMoveAndSelectInsteadOfDrawing() {
        swipe(40, 100, 160, 100);
        view.setEditMode(true);
        // In edit mode this swipe draws nothing, so the item count stays 1. Its 120 px drag (160 -
        // 40) becomes a translation of 120.
        swipe(40, 40, 160, 40);
        assertEquals(1, view.getItemCount());
        assertEquals(120f, view.getDoodleTranslationX(), 0.01f);
        // Resetting the translation puts the tap and the pixel reads below back on the unshifted
        // mapping.
        view.setDoodleTranslation(0, 0);

        long t = SystemClock.uptimeMillis();
        // A tap at view (100, 100) lands on the stroke's row and selects that item.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 100, 100, 0));
        assertNotNull(controller.getSelectedItem());
        // Growing the selected item to size 40 widens the stroke enough that (50, 65), 15 rows
        // below its line, turns red.
        controller.getSelectedItem().setSize(40);
        assertEquals(Color.RED, save(0, 0).getPixel(50, 65));

        view.setEditMode(false);
        assertNull(controller.getSelectedItem());
    }

    @Test
    public void mosaicColorPaintsTheImageInBlocks() {
        // The test paints a black band over columns 0 to 4 of the bitmap getBitmap returns, so the
        // first mosaic block mixes black and white.
        Bitmap image = view.getBitmap();
        Canvas canvas = new Canvas(image);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(0, 0, 5, 100, black);
        view.setPen(PenType.BRUSH);
        view.setColor(DoodleUtils.getMosaicColor(view, 10));
        view.setSize(40);
        // The stroke runs from view x 2 to 60, which is image columns 1 to 30. Pixel (25, 50) lies
        // in an all-white block, so it stays white.
        swipe(2, 100, 60, 100);

        Bitmap result = save(0, 0);
        // Block 0..9 takes one colour from its pixels, so the white half of it changes too.
        assertEquals(result.getPixel(2, 50), result.getPixel(8, 50));
        assertEquals(Color.WHITE, result.getPixel(25, 50));
    }
}
