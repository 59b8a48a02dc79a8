package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 84/85, a new background or avatar picture: the clip screen writes the picture cut to the asked ratio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageJobTest {

    @Test
    public void confirmWritesTheCentredClipAndReturnsItsPath() throws Exception {
        TestSupport.backend();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File input = new File(dir, "picked.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File output = new File(dir, "background.jpg");
        // as PublishActivity starts it for the homepage background (3:2)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class)
                .putExtra(ClipImageActivity.EXTRA_ASPECT_X, 3).putExtra(ClipImageActivity.EXTRA_ASPECT_Y, 2)
                .putExtra(ClipImageActivity.EXTRA_INPUT_PATH, input.getPath())
                .putExtra(ClipImageActivity.EXTRA_OUTPUT_PATH, output.getPath());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();

        clip.findViewById(R.id.tv_clip_confirm).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (!clip.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        ShadowActivity shadow = shadowOf(clip);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(output.getPath(), shadow.getResultIntent().getStringExtra("savePath"));
        Bitmap saved = BitmapFactory.decodeFile(output.getPath());
        assertEquals(600, saved.getWidth());
        assertEquals(400, saved.getHeight());
    }
}
