/*
 * Runs ClipImageActivity under Robolectric with native graphics. openClip writes a 600×600 PNG to
 * the cache directory and starts the screen with a 3:2 aspect and input and output paths. The
 * first test taps confirm, drives the main looper until the screen finishes, then checks the
 * result code, the returned "savePath" and the size of the saved image. The second test redraws a
 * failed painting from Home's gallery so FloatingViewManager shows its bubble, then opens the clip
 * screen and uses inWindow rectangles to check where the bubble sits.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.view.floatingview.FloatingPaintingView;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.PaintedHistListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** A new background or avatar picture: the clip screen writes the picture cut to the asked ratio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageJobTest {

    @Test
    public void confirmWritesTheCentredClipAndReturnsItsPath() throws Exception {
        TestSupport.backend();
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.jpg");
        ClipImageActivity clip = openClip(output);

        clip.findViewById(R.id.tv_clip_confirm).performClick();
        // The looper is idled and the thread sleeps in turns so that work landing from other
        // threads gets run. After 10 seconds the loop gives up quietly, and a timeout then shows
        // as a failed assertion below.
        long end = System.currentTimeMillis() + 10_000;
        while (!clip.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        ShadowActivity shadow = shadowOf(clip);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(output.getPath(), shadow.getResultIntent().getStringExtra("savePath"));
        Bitmap saved = BitmapFactory.decodeFile(output.getPath());
        // A 600×600 source cut to 3:2 keeps the full width of 600 and a height of 600 × 2 / 3 =
        // 400.
        assertEquals(600, saved.getWidth());
        assertEquals(400, saved.getHeight());
    }

    /**
     * On a phone: while a painting made again from the gallery runs, its bubble rides over the crop screen; the
     * bubble is the size of its ring and words, so it leaves 确定 free and shows 立即查看 whole.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void theTaskBubbleLeavesConfirmFreeAndItsWordsWhole() throws Exception {
        TestSupport.guest();
        // Only the fields the gallery row and the redraw read are set. The paintings id is the key
        // later used to find this row again.
        RepairedPIC failed = new RepairedPIC(); // a failed painting, as the AI screens keep it
        failed.setCreateTime(System.currentTimeMillis());
        failed.setPaintingsId("clip-failed");
        failed.setPaintingsStatus("FAILED");
        failed.setResourceType(4);
        failed.setControlNetType("0");
        failed.setKeyWords("月光下的猫");
        RepairedPicDao.getInstance().insertPic(failed);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.item_history).performClick(); // the Gallery tab, where the row is made again
        RecyclerView gallery = home.findViewById(R.id.recyclerView_history);
        PaintedHistListAdapter rows = (PaintedHistListAdapter) gallery.getAdapter();
        // The gallery fills in after the click, so this polls until the adapter holds the inserted
        // row.
        assertTrue(TestSupport.await(() -> rows.items.stream().anyMatch(
                item -> item instanceof RepairedPIC && "clip-failed".equals(((RepairedPIC) item).getPaintingsId()))));
        TestSupport.firstRow(gallery);
        // The row's position is looked up by paintings id, because other stored pictures may come
        // before it.
        int row = rows.items.indexOf(rows.items.stream().filter(
                item -> item instanceof RepairedPIC && "clip-failed".equals(((RepairedPIC) item).getPaintingsId())).findFirst().get());
        ((PaintedHistListAdapter.HistItemHolder) gallery.findViewHolderForAdapterPosition(row)).repairButton.performClick();
        FloatingViewManager bubbles = FloatingViewManager.getInstance();
        // The bubble counts as shown once it exists and its message reads 立即查看.
        assertTrue(TestSupport.await(() -> bubbles.floatingView != null && "立即查看".contentEquals(bubbles.floatingView.msgText.getText())));

        ClipImageActivity clip = openClip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg"));
        View screen = clip.getWindow().getDecorView();
        TestSupport.saveScreen(screen, "clip-with-task-bubble");
        FloatingPaintingView bubble = bubbles.floatingView;
        // The bubble now hangs under the clip screen's content view, so it sits over the crop
        // screen and not over Home.
        assertSame(clip.findViewById(android.R.id.content), bubble.getParent());
        // Rect.intersects is false only when the two window rectangles share no area.
        assertFalse("确定 is free: " + inWindow(bubble), Rect.intersects(inWindow(bubble), inWindow(clip.findViewById(R.id.tv_clip_confirm))));
        // The window rectangle runs from (0,0) to the decor view's size. contains needs every edge
        // of the message inside it.
        assertTrue("立即查看 whole in the window: " + inWindow(bubble.msgText), new Rect(0, 0, screen.getWidth(), screen.getHeight()).contains(inWindow(bubble.msgText)));
        TestSupport.assertWordsWhole(bubble.msgText);
    }

    /** The clip screen as PublishActivity starts it for the homepage background (3:2), over a picked picture. */
    private static ClipImageActivity openClip(File output) throws Exception {
        File input = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            // A blank square bitmap is enough, since only the saved size is checked. PNG is
            // lossless, so the quality value of 100 has no effect.
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class)
                .putExtra(ClipImageActivity.EXTRA_ASPECT_X, 3).putExtra(ClipImageActivity.EXTRA_ASPECT_Y, 2)
                .putExtra(ClipImageActivity.EXTRA_INPUT_PATH, input.getPath())
                .putExtra(ClipImageActivity.EXTRA_OUTPUT_PATH, output.getPath());
        return Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
    }

    /**
     * Gives the view's bounds in window coordinates: its top-left position in the window plus its
     * measured width and height.
     */
    private static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
