package com.obvetro.meitubao.utils;

import static com.obvetro.meitubao.view.activity.restore.RepairJobsTest.photo;
import static com.obvetro.meitubao.view.activity.restore.RepairJobsTest.startedGuest;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The AI client calls no screen makes (lap, cartoon, face cartoon, anime, sketch) share one shape,
 * a photo posted to a UrlConfig service and an image read back; the lap call stands for the family.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnusedAiCallsTest {

    @Test
    public void lapPostsThePhotoToItsServiceAndReadsTheImage() throws Exception {
        startedGuest(10);
        String image = MeituApi.getInstance().requestLap(photo().getAbsolutePath(), "anime");
        Bitmap result = ImageUtils.decodeBase64Bitmap(image);
        assertEquals(120, result.getWidth());
        assertEquals(160, result.getHeight());
    }
}
