/*
 * Drives StampBuilder the way the add-watermark screen does. The first test places a 20×10 red
 * mark on a 100×80 white source, 30 px in from the bottom-right corner, and checks the pixels just
 * inside and just outside the mark. It also checks that the callback receives the same bitmap that
 * start returns, along with request code 1002, and that the source is not changed. The second test
 * expects a null result and an onFailure call with the request code, both when the watermark is
 * missing and when the source is recycled.
 */
package com.obvetro.meitubao.utils.water.stamper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The add-watermark tool: the mark is drawn onto a copy at its position, as AddWaterActivity does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StampBuilderTest {

    @Test
    public void markGoesBottomRightOnACopyAndTheCallbackGetsIt() {
        Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        Bitmap mark = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        // AddWaterActivity's default mode: 30 px from the bottom-right corner
        int x = StampMeasure.measure(source)[0] - StampMeasure.measure(mark)[0] - 30;
        int y = StampMeasure.measure(source)[1] - StampMeasure.measure(mark)[1] - 30;
        final Bitmap[] delivered = new Bitmap[1];
        final int[] code = new int[1];

        // start returns the stamped bitmap and also passes it to the callback, which the first two
        // checks below compare.
        Bitmap result = StampBuilder.create().source(source).watermark(mark).type(StampType.IMAGE)
                .position(new StampPosition(x, y))
                .callback(new StampCallback() {
                    @Override
                    public void onSuccess(Bitmap stamped, int requestCode) {
                        delivered[0] = stamped;
                        code[0] = requestCode;
                    }
                })
                .requestCode(1002)
                .start();

        assertSame(result, delivered[0]);
        assertEquals(1002, code[0]);
        // The mark covers x 50 to 69 and y 40 to 49. Its corners are red, while (49, 40) and (70,
        // 50) lie just outside it and stay white.
        assertEquals(Color.RED, result.getPixel(50, 40));
        assertEquals(Color.RED, result.getPixel(69, 49));
        assertEquals(Color.WHITE, result.getPixel(49, 40));
        assertEquals(Color.WHITE, result.getPixel(70, 50));
        // The source stays white at the mark's position, so the mark was drawn onto a copy.
        assertEquals(Color.WHITE, source.getPixel(50, 40));
    }

    @Test
    public void missingMarkOrSourceFailsWithTheRequestCode() {
        Bitmap source = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap recycled = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        final int[] failures = new int[1];
        StampCallback callback = new StampCallback() {
            @Override
            public void onSuccess(Bitmap stamped, int requestCode) {
                // Any success in this test fails it at once.
                throw new AssertionError("no stamp expected");
            }

            @Override
            public void onFailure(String failure, int requestCode) {
                failures[0] += requestCode;
            }
        };

        assertNull(StampBuilder.create().source(source).callback(callback).requestCode(3).start());
        assertNull(StampBuilder.create().source(recycled).watermark(source).callback(callback).requestCode(4).start());
        // 3 + 4 = 7 shows that both runs failed and that each one reported its own request code.
        assertEquals(7, failures[0]);
    }
}
