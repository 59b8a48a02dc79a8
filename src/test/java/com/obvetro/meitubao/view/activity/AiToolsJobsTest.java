/*
 * Runs the AI tool screens (face swap, outpainting, QR-code art and logo) under Robolectric
 * against an in-process backend. The tests check that a task is submitted, that it ends as SUCCESS
 * in the local REPAIRED_PIC table, and how many points it costs. Before each test, login registers
 * a guest and waits out any task an earlier test's screen is still following. It then turns
 * AppConfig.isOfflineCacheEnabled off and loads the remote config if the API URL does not already
 * point at the backend. After each test, restoreGuest resets the guest's points and clears the
 * handed-over painting. waitFor drives the main looper while it polls a condition, and
 * finishedPainting seeds the finished row the tools start from.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.ConfigLoader;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.backend.Store;

/** Outpainting, face swap, QR-code art and logo/text in image. */
@RunWith(RobolectricTestRunner.class)
public class AiToolsJobsTest {
    /**
     * Replaced in logoWithNoUserSignedInCloses after the session is cleared; setDiamonds and
     * restoreGuest find the backend row by this user's id.
     */
    private User guest;

    @Before
    public void login() {
        guest = TestSupport.guest();
        // This has to come before the flag is cleared, because awaitEarlierTask keeps waiting
        // while the flag is set.
        awaitEarlierTask();
        AppConfig.isOfflineCacheEnabled = false;
        loadConfig();
    }

    /**
     * A screen of an earlier test may still be following its task (one task at a time, app-wide): it is let
     * finish, as the app's busy gate would have the user wait, and the task socket is then ended.
     */
    static void awaitEarlierTask() {
        // Waits at most 20 000 ms; the loop body runs at least once, even when the flag is already
        // clear.
        long end = System.currentTimeMillis() + 20_000;
        do {
            try {
                // Each pass advances the main looper by 500 ms so the earlier screen's callbacks
                // run, then sleeps 50 ms so background threads can answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(50);
            } catch (RuntimeException | InterruptedException earlierScreen) {
                // that screen's own failure, not this test's
            }
        } while (AppConfig.isOfflineCacheEnabled && System.currentTimeMillis() < end);
        // The socket is ended whether the flag cleared or the time ran out.
        PaintTaskSocket.getInstance().onClose();
    }

    /** Loads the remote config as the launcher does, so the AI server and task socket point at the stand-in. */
    static void loadConfig() {
        // Skipped when the AI base URL already matches the backend's, so later tests in the same
        // run reuse the loaded config.
        if (MeituApi.analyseServerUrl.equals(TestSupport.backend().aiBaseUrl())) return;
        // Only create() runs on the launcher, and the fetch is then called directly.
        Robolectric.buildActivity(LauncherActivity.class).create().get().fetchConfigAsync();
        // The AI server URL is waited for first; the tools list is loaded afterwards and waited
        // for separately.
        assertTrue("config loaded", waitFor(() -> MeituApi.analyseServerUrl.equals(TestSupport.backend().aiBaseUrl())));
        // Then the rest (the tools list among it), as BaseActivity reloads it.
        ConfigLoader.getInstance().loadInitConfig(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue("tools loaded", waitFor(() -> AppConfig.toolboxList != null));
    }

    @After
    public void restoreGuest() {
        // Resets the server-side points to the guest default and refreshes the app's copy, so one
        // test's setDiamonds does not carry into the next.
        TestSupport.backend().store.users.get(Integer.parseInt(guest.getId())).diamonds = Store.GUEST_POINTS;
        refresh();
        // Also drops the painting that finishedPainting handed over.
        RepairedPicStore.getInstance().clearRepairedPic();
    }

    private static void refresh() {
        try {
            // The checked exception is wrapped in an AssertionError, so setDiamonds and
            // restoreGuest need not declare it and the test fails at once.
            MeituApi.getInstance().refreshUserData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls for up to 20 s. Each pass runs 200 ms of main-looper time, then checks the condition,
     * returning true on the first pass where it holds and false on timeout.
     */
    static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Setting the interrupt flag again makes each later sleep throw at once, so
                // polling goes on without pauses until the time runs out.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** The task's status in the local REPAIRED_PIC table, or null with no row. */
    static String localStatus(String paintingsId) {
        // PaintingsId is passed as a bound argument, and only the first matching row is read.
        List<RepairedPIC> rows = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{paintingsId});
        return rows.isEmpty() ? null : rows.get(0).getPaintingsStatus();
    }

    /** A picture file in the app's storage, as the gallery or a finished painting leaves one. */
    static String picture(String name, int color) throws Exception {
        // Written into the app's files directory; a repeated name such as face.png overwrites the
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A 64×64 picture of one solid colour, saved as PNG, which ignores the quality value of
        // 100.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** A finished painting in the local table, as the tools are handed one (JUMP_TYPE + RepairedPicStore). */
    static RepairedPIC finishedPainting() throws Exception {
        RepairedPIC pic = new RepairedPIC();
        // The nanoTime suffix keeps the ids distinct when a test seeds two paintings, as
        // noAdToShowTakesTheAdLoadingNoticeAway does.
        pic.setPaintingsId("done" + System.nanoTime());
        pic.setPaintingsStatus("SUCCESS");
        pic.setOriginal_path(picture("source.png", Color.BLUE));
        // The original and the result share one blue picture file.
        pic.setPath(pic.getOriginal_path());
        pic.setCreateTime(System.currentTimeMillis());
        pic.setUpdateTime(System.currentTimeMillis());
        RepairedPicDao.getInstance().insertPic(pic);
        RepairedPicStore.getInstance().setRepairedPic(pic);
        return pic;
    }

    private void setDiamonds(int diamonds) {
        // Sets the balance on the server row, then refreshes so the app holds the same points
        // before a screen reads them.
        TestSupport.backend().store.users.get(Integer.parseInt(guest.getId())).diamonds = diamonds;
        refresh();
    }

    @Test
    public void faceSwapCompletesAndSpendsPoints() throws Exception {
        finishedPainting();
        Store.User server = TestSupport.backend().store.users.get(Integer.parseInt(guest.getId()));
        server.freeCount = Store.GUEST_FREE_COUNT; // a guest who still has the free use
        // Starting from 10, the final check expects 7, so the tool costs 3 points.
        setDiamonds(10);
        AIFaceActivity activity = Robolectric.buildActivity(AIFaceActivity.class, new Intent().putExtra("JUMP_TYPE", 1)).setup().get();
        // The crop screen is bypassed by passing its result straight to onActivityResult with the
        // saved face picture.
        activity.onActivityResult(activity.reqCrop, Activity.RESULT_OK, new Intent().putExtra("savePath", picture("face.png", Color.RED)));
        activity.findViewById(R.id.cli_make2).performClick();
        // taskId is set once the backend accepts the task, which the store then records with kind
        // "image".
        assertTrue("task submitted", waitFor(() -> activity.taskId != null));
        assertEquals("image", TestSupport.backend().store.tasks.get(activity.taskId).kind);
        assertTrue("task done", waitFor(() -> "SUCCESS".equals(localStatus(activity.taskId))));
        assertTrue("points spent", waitFor(() -> TestSupport.backend().store.users.get(Integer.parseInt(guest.getId())).diamonds == 7));
        // A free count left at the guest default shows the free use was not consumed on top of the
        // points.
        assertEquals("charged once, by the screen: the free use is kept", Store.GUEST_FREE_COUNT, server.freeCount);
    }

    /** On the toutiao channel a user without a phone is first asked to bind one: 暂不绑定 opens no login. */
    @Test
    public void bindPhoneDeclinedOpensNoLogin() {
        // Puts the channel into the app's manifest metadata through the package manager shadow
        // before the activity is built, so the screen reads the new value.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "toutiao");
        AIFaceActivity activity = Robolectric.buildActivity(AIFaceActivity.class, new Intent().putExtra("JUMP_TYPE", 1)).setup().get();
        activity.findViewById(R.id.cli_make2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        // tv_quxiao is the decline button; after it no activity may have been started.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_quxiao).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceSwapWithTooFewPointsOffersPayment() throws Exception {
        finishedPainting();
        setDiamonds(0);
        AIFaceActivity activity = Robolectric.buildActivity(AIFaceActivity.class, new Intent().putExtra("JUMP_TYPE", 1)).setup().get();
        activity.onActivityResult(activity.reqCrop, Activity.RESULT_OK, new Intent().putExtra("savePath", picture("face.png", Color.RED)));
        // At phone size: the painting on its canvas, the tool labels, the short-points tip and 生成画作 below the canvas
        View screen = activity.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.tv_points_tip, R.id.tv_daub, R.id.tv_erase, R.id.tv_line, R.id.doodleView, R.id.cli_make2);
        assertEquals(activity.getString(R.string.tool_points_short), ((TextView) activity.findViewById(R.id.tv_points_tip)).getText().toString());
        assertEquals(Arrays.asList("涂抹", "橡皮擦", "直线"), Arrays.asList(((TextView) activity.findViewById(R.id.tv_daub)).getText().toString(),
                ((TextView) activity.findViewById(R.id.tv_erase)).getText().toString(), ((TextView) activity.findViewById(R.id.tv_line)).getText().toString()));
        // The task count before the click; the same count afterwards shows no task reached the
        // backend.
        int tasks = TestSupport.backend().store.tasks.size();
        activity.findViewById(R.id.cli_make2).performClick();
        // Runs pending main-looper work so any dialog the click posts is shown before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.taskId);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(tasks, TestSupport.backend().store.tasks.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void outpaintingCompletesAndSpendsPoints() throws Exception {
        finishedPainting();
        Store.User server = TestSupport.backend().store.users.get(Integer.parseInt(guest.getId()));
        server.freeCount = Store.GUEST_FREE_COUNT; // a guest who still has the free use
        setDiamonds(2); // one point short of the 3 the tool costs
        // The controller is kept so the screen can be paused and resumed after the top-up.
        ActivityController<AIExtendActivity> controller = Robolectric.buildActivity(AIExtendActivity.class, new Intent().putExtra("JUMP_TYPE", 1)).setup();
        AIExtendActivity activity = controller.get();
        // The extend options load asynchronously; the list has child views once they arrive.
        assertTrue("extend options loaded", waitFor(() -> activity.recy_extend.getChildCount() > 0));
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.tv_points_tip, R.id.recy_extend, R.id.cli_make2);
        // With 2 points the screen shows the short-points tip.
        assertEquals(activity.getString(R.string.tool_points_short), activity.tv_points_tip.getText().toString());
        setDiamonds(10); // topped up, back on the screen
        // Cycling pause and resume brings the screen back after the top-up, so it can pick up the
        // new balance of 10.
        controller.pause().resume();
        activity.recy_extend.getChildAt(0).performClick();
        activity.findViewById(R.id.cli_make2).performClick();
        assertTrue("task submitted", waitFor(() -> activity.taskId != null));
        assertTrue(TestSupport.backend().store.tasks.containsKey(activity.taskId));
        assertTrue("task done", waitFor(() -> "SUCCESS".equals(localStatus(activity.taskId))));
        // 10 − 3 = 7, the same charge as face swap.
        assertTrue("points spent", waitFor(() -> TestSupport.backend().store.users.get(Integer.parseInt(guest.getId())).diamonds == 7));
        assertEquals("charged once, by the screen: the free use is kept", Store.GUEST_FREE_COUNT, server.freeCount);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeArtFromTypedLinkCompletesWithTheLinksCode() throws Exception {
        AICodeActivity activity = Robolectric.buildActivity(AICodeActivity.class).setup().get();
        // Styles load asynchronously; child views in the list mean they have arrived.
        assertTrue("styles loaded", waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0));
        // A picture first (as the crop returns it): at phone size it shows on its canvas, with the count stepper
        // (in its row, which the code shows for a multi-image style) and 生成画作 on screen
        activity.onActivityResult(0x102, Activity.RESULT_OK, new Intent().putExtra("savePath", picture("code.png", Color.BLACK)));
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.iv_reduce, R.id.tv_current, R.id.iv_add, R.id.doodleView, R.id.cli_make2);
        // texts reads the stepper row's labels in order; the count starts at 1.
        assertEquals(Arrays.asList("−", "1", "+"), AICreationJobsTest.texts(activity.findViewById(R.id.cli_painting_number)));
        assertFalse("the QR code's own input gives way to the picture", activity.findViewById(R.id.cli_msg_image).isShown());
        activity.findViewById(R.id.cli_top_5).performClick(); // 重新选择: back to the QR code's own input
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.cli_code_image, R.id.cli_msg_image, R.id.et_link, R.id.cli_make2);
        ((EditText) activity.findViewById(R.id.et_link)).setText("https://example.org/");
        // A snapshot of the existing task ids, so the new task is found by difference below.
        Set<String> before = new HashSet<>(TestSupport.backend().store.tasks.keySet());
        activity.findViewById(R.id.cli_make2).performClick();
        assertTrue("task submitted", waitFor(() -> TestSupport.backend().store.tasks.size() > before.size()));
        String taskId = TestSupport.backend().store.tasks.keySet().stream().filter(id -> !before.contains(id)).findFirst().get();
        assertEquals("水彩", TestSupport.backend().store.tasks.get(taskId).prompt);
        assertTrue("task done", waitFor(() -> "SUCCESS".equals(localStatus(taskId))));
        RepairedPIC done = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{taskId}).get(0);
        // image_list holds a JSON array of file paths, and the first of them is read with ImageIO
        // as the generated art.
        BufferedImage art = ImageIO.read(new File(new Gson().fromJson(done.getImage_list(), String[].class)[0]));
        int[] pixels = art.getRGB(0, 0, art.getWidth(), art.getHeight(), null, 0, art.getWidth());
        // The pixels go through ZXing's luminance source and hybrid binarizer; decoding must give
        // back the typed link, so the art still scans as that QR code.
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(art.getWidth(), art.getHeight(), pixels)));
        assertEquals("https://example.org/", new QRCodeReader().decode(code).getText());
    }

    /** No user signed in (the guest not registered yet): the logo tool closes (finish() in onCreate: Android then runs no onResume). */
    @Test
    public void logoWithNoUserSignedInCloses() {
        // With no session left, the finally block registers a new guest so restoreGuest has a user
        // to reset even if the assertion fails.
        UserSessionManager.clearLocalUser();
        try {
            // Only create() runs, since the screen finishes inside onCreate.
            AILogoActivity activity = Robolectric.buildActivity(AILogoActivity.class).create().get();
            assertTrue(activity.isFinishing());
        } finally {
            guest = TestSupport.guest();
        }
    }

    /** A user short of points who picks the ad, when no ad comes: the ad's loading notice goes away. */
    @Test
    public void noAdToShowTakesTheAdLoadingNoticeAway() throws Exception {
        finishedPainting();
        AIFaceActivity face = Robolectric.buildActivity(AIFaceActivity.class, new Intent().putExtra("JUMP_TYPE", 1)).setup().get();
        // The play button on the short-points dialog asks for an ad, and the loading notice shows
        // at once.
        face.adDialog.playButton.performClick();
        assertTrue(AICreationJobsTest.adLoadingShown());
        TestSupport.idle(3000); // the stand-in ad SDK answers "no ad" to each provider in turn
        assertFalse(AICreationJobsTest.adLoadingShown());
        // A fresh painting, with a new id, for the second screen.
        finishedPainting();
        AIExtendActivity extend = Robolectric.buildActivity(AIExtendActivity.class, new Intent().putExtra("JUMP_TYPE", 1)).setup().get();
        extend.diamondDialog.playButton.performClick();
        assertTrue(AICreationJobsTest.adLoadingShown());
        TestSupport.idle(3000);
        assertFalse(AICreationJobsTest.adLoadingShown());
    }

    @Test
    public void logoWithoutVipOrFreeUseOpensMembership() {
        // The free-use count is set to AppConfig.maxRetryCount before the screen opens, which the
        // test treats as used up; it is set back to 0 once the click is handled.
        AppPrefs.getInstance().putInt("LOGO_FREECOUNT", AppConfig.maxRetryCount);
        AILogoActivity activity = Robolectric.buildActivity(AILogoActivity.class).setup().get();
        activity.findViewById(R.id.cli_make2).performClick();
        AppPrefs.getInstance().putInt("LOGO_FREECOUNT", 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PayVipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logoTaskCompletesIntoTheLocalTable() {
        AILogoActivity activity = Robolectric.buildActivity(AILogoActivity.class).setup().get();
        // At phone size: the stepper reads − 4 +, the tool labels and 说明 read, 开始制作 is on screen, and each
        // example row fills the list's width with its words whole
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.recy_example, R.id.iv_reduce, R.id.tv_current, R.id.iv_add,
                R.id.iv_logo_use, R.id.tv_daub, R.id.tv_erase, R.id.ctl_repair_pic2, R.id.cli_make2);
        // The stepper is the parent row of tv_current; the logo tool starts at four.
        assertEquals(Arrays.asList("−", "4", "+"), AICreationJobsTest.texts((View) activity.findViewById(R.id.tv_current).getParent()));
        List<String> words = AICreationJobsTest.texts(activity.getWindow().getDecorView());
        assertTrue("the tool labels and 说明 read: " + words, words.containsAll(Arrays.asList("说明", "涂抹", "擦除")));
        RecyclerView examples = activity.findViewById(R.id.recy_example);
        // The second row is checked.
        View example = examples.getChildAt(1);
        assertEquals("an example row fills the list", examples.getWidth(), example.getWidth());
        TestSupport.assertWordsWhole(example.findViewById(R.id.tv_1));
        TestSupport.assertWordsWhole(example.findViewById(R.id.tv_2));
        // the text's place daubed across the middle of the blank 512×512 canvas, fitted to the canvas's width
        android.view.View canvas = activity.doodleView;
        // The canvas must be at least as tall as it is wide, so the square picture fits at full
        // width.
        assertTrue("the canvas has room for the picture: " + canvas.getHeight(), canvas.getHeight() >= canvas.getWidth());
        // scale maps the 512-pixel picture to view pixels: a view 1024 px wide gives 2.0, so the
        // stroke runs at mid-height from 256 to 768 px, the middle half of the width.
        float scale = canvas.getWidth() / 512f;
        TestSupport.drawStroke(canvas, canvas.getHeight() / 2f, 128 * scale, 384 * scale);
        ((EditText) activity.findViewById(R.id.et_senior_msg)).setText("红色圆形");
        ((EditText) activity.findViewById(R.id.et_logo_msg)).setText("ABC");
        activity.findViewById(R.id.cli_make2).performClick();
        assertTrue("task submitted", waitFor(() -> activity.paintingsId != null));
        assertTrue(TestSupport.backend().store.tasks.containsKey(activity.paintingsId));
        // tempOriginalPath is the picture sent with the task; at 512 px its centre (256, 256) lies
        // on the stroke and (256, 100) above it.
        Bitmap sent = android.graphics.BitmapFactory.decodeFile(activity.tempOriginalPath);
        // Daubed pixels read dark, with red under 100, and blank ones light, with red over 200.
        assertTrue("daubed where drawn", Color.red(sent.getPixel(256, 256)) < 100);
        assertTrue("blank elsewhere", Color.red(sent.getPixel(256, 100)) > 200);
        assertTrue("task done", waitFor(() -> "SUCCESS".equals(localStatus(activity.paintingsId))));
    }
}
