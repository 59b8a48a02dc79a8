/*
 * Drives the post-edit screen on a painting under Robolectric. Each test seeds a finished
 * two-image painting into the database and the shared picture store, then starts
 * EditPaintingActivity with an intent that lists the extra actions to show. It taps rows of the
 * screen's RecyclerViews and checks the rows, files, bitmaps, dialogs and started intents that
 * result. open sets the fields pic and images, and later assertions read them back, so open must
 * run first. login saves the Floating_Window preference and restore writes it back and clears the
 * picture store, so no test leaves either changed for the next.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The post-edit hub on a finished painting shows it; an MJ button re-submits it, HD upscale enlarges it,
 * and the "more" items hand it to their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPaintingJobTest {
    /** Midjourney buttons as a finished MJ painting stores them: one group per image. */
    private static final String MJ = "{\"id\":\"mj1\",\"buttons\":[{\"name\":\"第一张\",\"id\":\"mj1\",\"buttons\":["
            + "{\"name\":\"保守性变化\",\"customId\":\"MJ::low_variation::1\",\"id\":\"mj1\"},"
            + "{\"name\":\"创造性放大\",\"customId\":\"MJ::upsample_creative::1\",\"id\":\"mj1\"},"
            + "{\"name\":\"向左扩展\",\"customId\":\"MJ::pan_left::1\",\"id\":\"mj1\"}]}]}";
    /**
     * The painting that open inserted and handed to the picture store; assertions look its row up
     * again by its paintings id.
     */
    private RepairedPIC pic;
    /**
     * Paths of the two test images, green first and red second; the intent opens the screen at
     * index 0, so green is what the canvas shows first.
     */
    private List<String> images;
    /**
     * The Floating_Window value seen before the test, written back afterwards because one test
     * sets it to false.
     */
    private boolean floating;

    @Before
    public void login() {
        // Read before anything changes it, so restore can put back exactly this value.
        floating = AppPrefs.getInstance().getBoolean("Floating_Window");
        int guest = Integer.parseInt(TestSupport.guest().getId());
        AiToolsJobsTest.awaitEarlierTask();
        // Starts each test with the flag off; the HD test turns it on around a single tap so that
        // tap takes the busy path.
        AppConfig.isOfflineCacheEnabled = false;
        // Every test starts from the same balance of 10, whatever earlier tests spent.
        TestSupport.backend().store.users.get(guest).diamonds = 10;
    }

    @After
    public void restore() {
        AppPrefs.getInstance().putBoolean("Floating_Window", floating);
        // Clears the painting that open stored, so the next test's screen does not find it.
        RepairedPicStore.getInstance().clearRepairedPic();
    }

    /** Opens the hub on a finished two-image painting, as its result screen hands it over, at the first image. */
    private EditPaintingActivity open(SendTypeInfo... more) throws Exception {
        // Two solid colours, so reading one pixel tells which image the canvas holds.
        images = Arrays.asList(AiToolsJobsTest.picture("lake1.png", Color.GREEN), AiToolsJobsTest.picture("lake2.png", Color.RED));
        pic = new RepairedPIC();
        // nanoTime makes the id differ on each call, so row() finds this test's painting and not a
        // row left by an earlier test.
        pic.setPaintingsId("done" + System.nanoTime());
        pic.setPaintingsStatus("SUCCESS");
        pic.setKeyWords("湖边的小木屋，清晨薄雾");
        // The image list is stored as a JSON array of paths; list() turns it back into paths when
        // rows are read.
        pic.setImage_list(new Gson().toJson(images));
        pic.setMidjourney_info(MJ);
        // The painting is written both to the database, where row() finds it, and to the shared
        // picture store, which restore clears.
        RepairedPicDao.getInstance().insertPic(pic);
        RepairedPicStore.getInstance().setRepairedPic(pic);
        // The actions arrive as an ArrayList extra in the order passed, and tests address rows by
        // that position; for example, child 1 is the second SendTypeInfo given.
        Intent intent = new Intent().putExtra("mMoreTypeInfos", new ArrayList<>(Arrays.asList(more)))
                .putExtra("extra_current_path", images.get(0)).putExtra("bannerPosition", 0);
        // setup() runs create, start and resume, so the screen is showing before the test taps it.
        return Robolectric.buildActivity(EditPaintingActivity.class, intent).setup().get();
    }

    /**
     * Returns the first row with that paintings id, or null when none exists yet; the await
     * conditions check for null so they keep polling until the row appears.
     */
    private static RepairedPIC row(String paintingsId) {
        List<RepairedPIC> rows = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{paintingsId});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The TypeToken keeps the element type as String, so the result is a List<String> of paths.
     */
    private static List<String> list(String json) {
        return new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    @Test
    public void mjButtonResubmitsThePaintingToASuccessRow() throws Exception {
        AppPrefs.getInstance().putBoolean("Floating_Window", false); // the result opens on its screen, not in the bubble
        // Two actions: position 0 opens the button panel for re-submitting, and position 1 is the
        // details action used later while offline.
        EditPaintingActivity activity = open(new SendTypeInfo(R.mipmap.iv_ai_default, "MJ二次编辑", 12),
                new SendTypeInfo(R.mipmap.iv_ai_default, "更多细节", 2));
        // Green at (10,10) shows that the canvas opened on the first image.
        assertEquals(Color.GREEN, activity.doodleView.getBitmap().getPixel(10, 10));

        TestSupport.firstRow(activity.findViewById(R.id.recy_more)).performClick();
        RecyclerView buttons = activity.findViewById(R.id.recy_send);
        // The result is not used; the call only makes sure the panel's rows are in place before
        // they are counted and clicked.
        TestSupport.firstRow(buttons);
        // Three buttons, one for each entry in the single group inside MJ.
        assertEquals(3, buttons.getAdapter().getItemCount());
        // The first button is 保守性变化, with customId MJ::low_variation::1.
        buttons.getChildAt(0).performClick();

        // The activity sets paintingsId once it submits, and the row must also exist before the
        // checks below read it.
        assertTrue("task submitted", TestSupport.await(() -> activity.paintingsId != null && row(activity.paintingsId) != null));
        // The backend task's prompt is the original painting's keywords.
        assertEquals("湖边的小木屋，清晨薄雾", TestSupport.backend().store.tasks.get(activity.paintingsId).prompt);
        assertTrue("task done", TestSupport.await(() -> "SUCCESS".equals(row(activity.paintingsId).getPaintingsStatus())));
        List<String> made = list(row(activity.paintingsId).getImage_list());
        // The new job yields exactly one image, whose file decodes to a height of 512.
        assertEquals(1, made.size());
        assertEquals(512, BitmapFactory.decodeFile(made.get(0)).getHeight());
        // With the floating window off, the finished result opens UnlockPaintingsNewActivity
        // rather than a bubble.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockPaintingsNewActivity.class.getName(), result.getComponent().getClassName());
        // The new painting is first in PaintingCache's list.
        assertEquals(activity.paintingsId, PaintingCache.getInstance().getPaintings().get(0).getPaintingsId());

        // Back on the hub, offline, 更多细节 says to check the network; the painting just made stays as it is
        activity.findViewById(R.id.iv_back).performClick();
        AppPrefs.getInstance().put("SHOW_NICETY_DIALOG", Boolean.FALSE);
        // With a null active network the device reports no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RecyclerView more = activity.findViewById(R.id.recy_more);
        TestSupport.firstRow(more);
        more.getChildAt(1).performClick();
        // Idling the main looper lets the posted dialog show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请检查网络连接~", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString());
        // The failed offline attempt leaves the new painting's row at SUCCESS.
        assertEquals("SUCCESS", row(activity.paintingsId).getPaintingsStatus());
    }

    /**
     * Native graphics and a phone-sized screen give real bitmap pixels and real on-screen
     * positions.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hdUpscaleEnlargesTheShownPainting() throws Exception {
        // A single action, HD upscale, at position 0.
        EditPaintingActivity activity = open(new SendTypeInfo(R.mipmap.iv_ai_default, "高清放大", 1));
        // The test image is 64 pixels wide; after upscaling the check below expects 128.
        assertEquals(64, activity.doodleView.getBitmap().getWidth());
        // At phone size the painting shows on the hub's canvas, and 立即生成 is on screen
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.doodleView, R.id.recy_more, R.id.but_make);
        // With a task already running, 立即生成 opens the wait dialog, whose panel says so above 我知道了
        AppConfig.isOfflineCacheEnabled = true;
        // Because the flag is on only around this click, only this tap meets a running task and
        // the later upscale does not.
        activity.findViewById(R.id.but_make).performClick();
        AppConfig.isOfflineCacheEnabled = false;
        Dialog busy = ShadowDialog.getLatestDialog();
        TestSupport.assertPanelHolds(busy, R.id.tv_content, R.id.tv_back, R.id.iv_clone);
        TestSupport.assertOnScreen(busy.getWindow().getDecorView(), R.id.tv_content, R.id.tv_back);
        assertEquals("当前有作品正在制作中，请稍后再试~", ((TextView) busy.findViewById(R.id.tv_content)).getText().toString());
        // Dismisses the busy dialog before the checks on the screen itself.
        busy.findViewById(R.id.tv_back).performClick();
        // rl_parent is a bare frame (no label); the hub's tap targets read the app's words.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rl_parent)).getChildCount());
        assertTrue(AICreationJobsTest.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("返回", "AI重绘", "我的积分", "立即生成")));

        // Tapping the one action starts the upscale of the image being shown.
        TestSupport.firstRow(activity.findViewById(R.id.recy_more)).performClick();

        // Polls until the canvas holds a bitmap twice the original width, 64 to 128.
        assertTrue("larger painting shown", TestSupport.await(() -> activity.doodleView != null && activity.doodleView.getBitmap().getWidth() == 128));
        int px = activity.doodleView.getBitmap().getPixel(10, 10);
        // Still mostly green, so the enlarged image is the first lake image and not the red one.
        assertTrue(Color.green(px) > 200 && Color.red(px) < 50);
        List<String> stored = list(row(pic.getPaintingsId()).getImage_list());
        // The stored list now holds the upscaled path in place of the first image and keeps the
        // second image, in the same order.
        assertEquals(Arrays.asList(activity.imagePath, images.get(1)), stored);
        assertTrue(new File(stored.get(0)).exists() && new File(stored.get(1)).exists());
    }

    @Test
    public void moreItemsOpenTheirScreensOnThePainting() throws Exception {
        // Seven actions whose positions match the screens array below, one for one.
        EditPaintingActivity activity = open(new SendTypeInfo(R.mipmap.iv_ai_extend, "AI扩图", 3), new SendTypeInfo(R.mipmap.iv_ai_default, "AI换脸", 4),
                new SendTypeInfo(R.mipmap.iv_ai_default, "涂抹", 5), new SendTypeInfo(R.mipmap.iv_ai_default, "添加水印", 6),
                new SendTypeInfo(R.mipmap.iv_ai_default, "图片编辑", 7), new SendTypeInfo(R.mipmap.iv_ai_default, "添加文字", 8),
                new SendTypeInfo(R.mipmap.iv_ai_default, "AI视频", 10));
        RecyclerView more = activity.findViewById(R.id.recy_more);
        TestSupport.firstRow(more);
        Class<?>[] screens = {AIExtendActivity.class, AIFaceActivity.class, DaubActivity.class, AddWaterActivity.class,
                PaintingEditActivity.class, AddTestActivity.class, AIVideoActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass through the loop sees
        // only the intent started by its own tap.
        for (int i = 0; i < screens.length; i++) {
            more.getChildAt(i).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(screens[i].getSimpleName(), next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Screens receive the image in different ways: a targetPath extra, a serialized
            // RepairedPIC under date whose start image is checked, or an originalPath extra. When
            // none of these is present, the shared store's image list must hold the path.
            String path = next.hasExtra("targetPath") ? next.getStringExtra("targetPath") : next.hasExtra("date")
                    ? ((RepairedPIC) next.getSerializableExtra("date")).getStart_img() : next.hasExtra("originalPath")
                    ? next.getStringExtra("originalPath") : RepairedPicStore.getInstance().getRepairedPic().getImage_list();
            // Uses contains rather than equals because the last fallback is a JSON list, not a
            // bare path.
            assertTrue(screens[i].getSimpleName(), path.contains(images.get(0)));
        }
    }
}
