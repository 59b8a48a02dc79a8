/*
 * Tests several effect screens under Robolectric, each opened with the extras its caller passes.
 * The eraser and line-art screens get a photo path and a type code, the manual fix gets savePath,
 * and the clip screen gets a video path whose metadata comes from the retriever shadow. setUp
 * records the database row count and starts a guest. Each test then taps through a screen, waits
 * for background work, and checks the rows added since setUp, the points spent, the order placed
 * or the next started activity. rows() and spent() both measure from what setUp leaves, and
 * spent() counts down from a balance of 10.
 */
package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.view.activity.restore.RepairJobsTest.photo;
import static com.obvetro.meitubao.view.activity.restore.RepairJobsTest.startedGuest;
import static com.obvetro.meitubao.view.activity.restore.RepairJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.view.activity.restore.RepairPreviewActivity;
import com.obvetro.meitubao.view.activity.restore.VideoFrameActivity;
import com.obvetro.meitubao.view.imagepicker.activity.ImagePickerActivity;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.backend.Store;

/**
 * The restore screen's manual scratch fix, the eraser, line art, the video age effect (paid per clip) and the more-functions grid: the
 * screens opened as their callers open them, the backend stand-in answering, the result kept and points
 * charged, or the order made and left unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectJobsTest {
    /**
     * The backend store whose users and orders the tests set and read.
     */
    private Store store;
    /**
     * The guest started in setUp with startedGuest(10); spent() takes 10 as the balance it counts
     * down from.
     */
    private User user;
    /**
     * Row count before the test, so rows() returns only rows the test adds.
     */
    private int rowsBefore;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store;
        user = startedGuest(10);
        rowsBefore = RepairedPicDao.getInstance().queryPics(null, null).size();
    }

    /** On a phone, short of points: the tip says so, the photo, its tools (马赛克 in words) and 保存 are on the screen. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eraserSendsTheDrawnMaskThenKeepsTheResultAndCharges() throws Exception {
        // One point is too few, so the tip shows the short-of-points text checked below.
        setPoints(1);
        EliminateActivity activity = open(EliminateActivity.class, 0x10024);
        // After a stroke marks a region, the OK button must be visible.
        stroke(activity, activity.doodleView);
        assertEquals(View.VISIBLE, activity.okButton.getVisibility());
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.tv_points_tip, R.id.cli_make2, R.id.ctl_repair_pic,
                R.id.doodleView, R.id.seekBar_size, R.id.iv_write, R.id.iv_ersee, R.id.but_ok, R.id.iv_undo, R.id.iv_redo, R.id.iv_mosaic);
        assertEquals(getString(R.string.repair_points_short), activity.pointsTipText.getText().toString());
        assertEquals(getString(R.string.beautify_mosaic), ((TextView) activity.findViewById(R.id.iv_mosaic)).getText().toString());
        // The balance goes back to 10 before OK, so the charge is measured from the balance
        // spent() assumes.
        setPoints(10);
        activity.okButton.performClick();
        // OK sends the drawn mask, and repairedPath is set once the erased picture comes back.
        waitUntil(() -> activity.repairedPath != null);

        // cli_make2 saves the result and charges for it.
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> spent() > 0);
        // Saving costs 2 points: 10 before, 8 after.
        assertEquals(2, spent());
        // The one row added since setUp is tagged 消除笔.
        assertEquals("消除笔", rows().get(0).getMakeType());
        assertEquals(HistoryPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An erase, then a mosaic laid over its result: 保存 keeps the picture the mosaic screen handed back. */
    @Test
    public void eraserKeepsTheMosaicLaidOverTheErase() throws Exception {
        EliminateActivity activity = open(EliminateActivity.class, 0x10024);
        stroke(activity, activity.doodleView);
        activity.okButton.performClick();
        waitUntil(() -> activity.repairedPath != null);
        // The mosaic tool opens MosaicActivity, and its intent is kept so the test can answer it.
        activity.findViewById(R.id.iv_mosaic).performClick();
        Intent mosaic = shadowOf(activity).getNextStartedActivity();
        assertEquals(MosaicActivity.class.getName(), mosaic.getComponent().getClassName());
        File smeared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smeared.jpg");
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888); // a size of its own, to tell it apart
        picture.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(smeared)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands a result back as MosaicActivity would, with the file path under MosaicPath.
        shadowOf(activity).receiveResult(mosaic, Activity.RESULT_OK, new Intent().putExtra("MosaicPath", smeared.getAbsolutePath()));
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> rows().size() > 0);
        // The saved row's file is 64x48, the size of the mosaic picture, so the save used the
        // mosaic result and not the erased picture.
        Bitmap kept = BitmapFactory.decodeFile(rows().get(0).getPath());
        assertEquals("64x48", kept.getWidth() + "x" + kept.getHeight());
    }

    /** On a phone: the photo to mark, its tools and 开始修复, then the result's three choices, are on the screen. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void manualScratchFixSendsTheMarkedScratchesAndHandsTheResultBack() {
        // This screen takes the photo under savePath, while open() passes it under
        // extra_current_path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualRepairActivity.class).putExtra("savePath", photo().getAbsolutePath());
        ManualRepairActivity activity = Robolectric.buildActivity(ManualRepairActivity.class, intent).setup().get();
        stroke(activity, activity.findViewById(R.id.doodleView));
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.ctl_repair_pic, R.id.doodleView, R.id.iv_write, R.id.iv_ersee,
                R.id.iv_undo, R.id.iv_redo, R.id.seekBar_size, R.id.bt_repair);
        // bt_repair sends the marked scratches, and a row appears once the result comes back.
        activity.findViewById(R.id.bt_repair).performClick();
        waitUntil(() -> rows().size() > 0);
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.ivpc_repair, R.id.ctl_again_pic, R.id.ctl_save_pic, R.id.ctl_share_pic);

        // ctl_again_pic ends the screen with RESULT_OK and the repaired path under
        // PREVIEW_PATH_KEY.
        activity.findViewById(R.id.ctl_again_pic).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String repaired = shadowOf(activity).getResultIntent().getStringExtra(ManualRepairActivity.PREVIEW_PATH_KEY);
        // The path handed back is the file of the row just saved, and that file is not empty.
        assertEquals(rows().get(0).getPath(), repaired);
        assertTrue(new File(repaired).length() > 0);
    }

    /** On a phone, short of points: the tip says so, the photo, its cost and 生成画作 are on the screen. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lineArtIsKeptAndShownAndCharged() throws Exception {
        // One point is too few, so the short-of-points tip shows.
        setPoints(1);
        ExtractLineActivity activity = open(ExtractLineActivity.class, 0x10025);
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(),
                R.id.tv_points_tip, R.id.ctl_repair_pic, R.id.doodleView, R.id.tv_detail, R.id.cli_make2);
        assertEquals(getString(R.string.repair_points_short), ((TextView) activity.findViewById(R.id.tv_points_tip)).getText().toString());
        // The canvas must be taller than half the screen width; on this 360dp screen that is more
        // than 180dp, so it is not a thin strip.
        assertTrue("the photo is not a strip", activity.findViewById(R.id.doodleView).getHeight() > activity.getWindow().getDecorView().getWidth() / 2);
        setPoints(10);
        // At 10 points, generating saves a 提取线稿图 row and charges 2.
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> rows().size() > 0 && spent() > 0);
        assertEquals("提取线稿图", rows().get(0).getMakeType());
        assertEquals(2, spent());
        // The result opens on UnlockPaintingsNewActivity.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockPaintingsNewActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void moreGridOpensTheHubWithTheEntrysCodeAndVideoFrameFromAPickedVideo() {
        // MoreActivity is started with no extras, as the grid's caller does.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        RecyclerView grid = more.findViewById(R.id.recy_move);
        // Lays the screen out at 1080x1920 so the grid's cells exist before iconOf searches them
        // by title.
        layout(more.getWindow().getDecorView());
        iconOf(grid, getString(R.string.restore_restore)).performClick();
        Intent hub = shadowOf(more).getNextStartedActivity();
        assertEquals(RepairPreviewActivity.class.getName(), hub.getComponent().getClassName());
        // The restore entry passes 0x10001 as extra_type; the default of 0 would show that the
        // extra was missing.
        assertEquals(0x10001, hub.getIntExtra("extra_type", 0));

        // The video screenshot entry opens the image picker first.
        iconOf(grid, getString(R.string.restore_video_screenshot)).performClick();
        Intent picker = shadowOf(more).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Answers the picker with one video path under selectItems; the screen then opens
        // VideoFrameActivity with that path.
        shadowOf(more).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList("/sdcard/DCIM/v.mp4"))));
        Intent frame = shadowOf(more).getNextStartedActivity();
        assertEquals(VideoFrameActivity.class.getName(), frame.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/v.mp4", frame.getStringExtra("extra_video_path"));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void videoAgeClipIsOrderedPerSecondAndLeftUnpaid() throws Exception {
        // An empty file is enough, because its duration and size come from the metadata registered
        // for its path.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        video.createNewFile();
        // A duration of 3000 ms is 3 seconds, the amount the order below is billed for.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInterceptActivity.class).putExtra("extra_video_path", video.getAbsolutePath());
        VideoInterceptActivity screen = Robolectric.buildActivity(VideoInterceptActivity.class, intent).setup().get();
        // Idles the main looper so the player has been set up before the on-screen check.
        shadowOf(Looper.getMainLooper()).idle();
        // on a phone the picked clip shows in its player
        TestSupport.assertOnScreen(screen.getWindow().getDecorView(), R.id.player_view_exo);
        // Order count before paying, so a new order shows up as growth.
        int ordersBefore = store.orders.size();
        screen.findViewById(R.id.bt_pay_bottom).performClick();
        // The pay button shows a PopupWindow rather than a dialog, so it is read from the
        // application shadow.
        PopupWindow payPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(payPopup.isShowing());
        assertTrue("the pop-up opens on the channel the screen starts with", ((RadioButton) payPopup.getContentView().findViewById(R.id.radio_ali)).isChecked());
        // 微信 is picked in the channel group: without WeChat installed the screen says so and orders nothing
        RadioButton weixin = payPopup.getContentView().findViewById(R.id.radio_weixin);
        // The 微信 radio button's label comes from the share_wechat string.
        assertEquals(getString(R.string.share_wechat), weixin.getText().toString());
        weixin.performClick();
        TextView pay = payPopup.getContentView().findViewById(R.id.but_gopay);
        assertEquals("去支付", pay.getText().toString());
        pay.performClick();
        // Waiting for a HintDialog shows that the 微信 attempt ended in a hint; the next line checks
        // that no order was placed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
        assertEquals(ordersBefore, store.orders.size());
        // Switching back to radio_ali and paying places an order.
        payPopup.getContentView().findViewById(R.id.radio_ali).performClick();
        payPopup.getContentView().findViewById(R.id.but_gopay).performClick();
        waitUntil(() -> store.orders.size() > ordersBefore);

        // Takes the last entry of the orders map's values as the order just placed.
        Map<String, Object> order = new ArrayList<>(store.orders.values()).get(store.orders.size() - 1);
        assertEquals(Integer.parseInt(user.getId()), order.get("userId"));
        assertEquals(13, order.get("sellPackageId"));
        assertEquals("ALIPAY", order.get("channel"));
        // videoPayAmount is the clip's 3000 ms counted in whole seconds, giving 3.
        assertEquals(3, order.get("videoPayAmount"));
        // The order is created unpaid.
        assertEquals(false, order.get("paid"));
        // The payment SDK reports the order unpaid and the screen says so; no clip is sent for the effect.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The custom toast shows its text in tv_message inside its view.
        String told = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
        assertEquals(getString(R.string.customtoast_pay_fail), told);
        // No row is saved, since the effect never ran.
        assertEquals(0, rows().size());
    }

    /** Where decimals are written with a comma, the clip screen still opens and counts the clip in whole seconds. */
    @Test
    public void videoAgeClipOpensWhereDecimalsTakeAComma() throws Exception {
        // Saved so the finally block can restore it, because the default locale is shared by the
        // whole process and would carry over into later tests.
        Locale before = Locale.getDefault();
        // GERMANY writes decimals with a comma, for example 3,0 rather than 3.0.
        Locale.setDefault(Locale.GERMANY);
        try {
            File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
            video.createNewFile();
            ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInterceptActivity.class).putExtra("extra_video_path", video.getAbsolutePath());
            VideoInterceptActivity screen = Robolectric.buildActivity(VideoInterceptActivity.class, intent).setup().get();
            // 3000 ms reads as 3 seconds in both the cut length and the generated length, with no
            // decimal part.
            assertEquals("已截取片段：3秒，生成视频：3秒", ((TextView) screen.findViewById(R.id.toast_msg_tv)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> screen, int type) {
        // The photo goes under extra_current_path and the type code under extra_type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("extra_current_path", photo().getAbsolutePath()).putExtra("extra_type", type);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idles the main looper so work posted during setup has run before the test uses the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger stroke across the doodle view, as a user marks what to remove. */
    private static void stroke(Activity activity, View doodle) {
        // Lays the screen out first, because an unlaid doodle view has zero width and height and
        // the stroke would start at (0,0).
        layout(activity.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // Starts a third of the way in; for example, a 900-pixel-wide view gives x = 300.
        float x = doodle.getWidth() / 3f, y = doodle.getHeight() / 3f;
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 20 ms apart and 10 px further in each axis, then UP at +50 px, which draws a
        // short diagonal line.
        for (int i = 1; i <= 5; i++) {
            doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + 10 * i, y + 10 * i, 0));
        }
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 50, y + 50, 0));
        // Lets the view handle the touches before the caller checks what the stroke did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View root) {
        // Exact 1080x1920 measure specs force a full-size layout whatever size the window reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The icon of the grid entry titled so (the entry's tap target). */
    private static View iconOf(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            View titleView = cell.findViewById(R.id.tv);
            // contentEquals compares the title against the CharSequence text without turning it
            // into a String.
            if (titleView instanceof android.widget.TextView && title.contentEquals(((android.widget.TextView) titleView).getText())) {
                return cell.findViewById(R.id.iv);
            }
        }
        // Fails with the missing title instead of returning null, so a wrong title shows up in the
        // test's failure message.
        throw new AssertionError("no entry " + title);
    }

    private List<RepairedPIC> rows() {
        List<RepairedPIC> all = RepairedPicDao.getInstance().queryPics(null, null);
        // subList from rowsBefore drops rows that existed before the test, so rows() counts on
        // queryPics returning rows in the order they were added.
        return all.subList(rowsBefore, all.size());
    }

    /** The guest's balance, as the backend holds it and the app has it after logging in again. */
    private void setPoints(int points) throws Exception {
        // Sets the balance on the backend's user record, keyed by the guest's numeric id.
        store.users.get(Integer.parseInt(user.getId())).diamonds = points;
        // Logs in again so the app also has the new balance, not only the backend.
        MeituApi.getInstance().loginUser(user.getId());
    }

    /** Points spent since the guest was given its points (spending leaves the balance lower). */
    private int spent() {
        // Counts down from 10; with 8 left, this returns 2.
        return 10 - store.users.get(Integer.parseInt(user.getId())).diamonds;
    }
}
