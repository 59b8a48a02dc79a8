/*
 * Drives the app's AI creation screens under Robolectric against the Backend from TestSupport,
 * whose Store the tests read and change directly to set a balance, drop a task or count tasks and
 * records. Most tests tap a tool's make button, then poll with waitFor until a REPAIRED_PIC row
 * reaches a status or a dialog, toast or started intent appears. waitFor runs the main looper in
 * 100 ms steps of virtual time, with short real sleeps in between. setUp runs before each test: it
 * resets the guest's points, logs the guest in and loads the app config once per backend.
 * AppConfig fields and singletons are shared statics, so setUp resets some of them and two tests
 * restore theirs in finally blocks.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.Infos.VideoStyleInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AudioPlayer;
import com.obvetro.meitubao.utils.ConfigLoader;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayActivity;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity;
import com.obvetro.meitubao.view.adapter.VideoPaintingsAdapter;
import com.obvetro.meitubao.view.floatingview.FloatingPaintingView;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.fragment.RecordFragment;
import com.obvetro.meitubao.view.receiver.BackstageReceiver;
import com.obvetro.meitubao.view.ui.PaintedHistListAdapter;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * The AI creation tools: each submits to the AI stand-in and follows the task over the websocket
 * into REPAIRED_PIC; then the gates (one task at a time, points), the history's "make again" and the completion
 * notices (floating bubble, background broadcast).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICreationJobsTest {
    /**
     * Shared backend whose Store the tests read to count tasks and records and to inspect what a
     * tool submitted.
     */
    private Backend backend;
    /**
     * The guest's account in the backend's store; tests set its diamonds directly to make the next
     * charge affordable or not.
     */
    private Store.User account;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        User user = TestSupport.guest();
        // Looks up the guest's account in the store by its numeric user id, so later changes to
        // diamonds act on the account the app uses.
        account = backend.store.users.get(Integer.parseInt(user.getId()));
        // Each test starts from the same balance, so a charge can be checked as GUEST_POINTS minus
        // the price the screen shows.
        account.diamonds = Store.GUEST_POINTS;
        account.freeCount = 0; // the guest's free use is spent: the tools charge their price
        MeituApi.getInstance().loginUser(user.getId());
        // Reset here because aToolWaitsWhileATaskRuns sets this static to true, and the value
        // would otherwise carry into later tests.
        AppConfig.isOfflineCacheEnabled = false;
        // Loads the init config only when it is missing or was loaded against another backend
        // address, so the load happens once per backend and not once per test.
        if (AppConfig.toolboxList == null || !backend.textUrl().equals(AppConfig.backupServerAddress)) {
            // A bare Activity serves only as the context passed to the loader.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ConfigLoader.getInstance().loadInitConfig(host);
            // Both conditions are polled because the load finishes asynchronously; checking the
            // address as well keeps a toolbox list from an earlier backend from ending the wait.
            waitFor(() -> AppConfig.toolboxList != null && backend.textUrl().equals(AppConfig.backupServerAddress));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void wordArtChargesThePriceShownAndStoresTheFinishedPainting() {
        // The word list loads asynchronously; the make button is tapped only after the list has
        // entries, so a price has been shown.
        AIWordArtActivity activity = Robolectric.buildActivity(AIWordArtActivity.class).setup().get();
        waitFor(() -> !activity.wordArtList.isEmpty());
        // on a phone the word field asks for its word, and the steppers and 生成画作 are on the screen
        assertEquals("请输入文字", String.valueOf(((TextView) activity.findViewById(R.id.et)).getHint()));
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.et, R.id.iv_reduce, R.id.iv_add, R.id.cli_make2);
        ((TextView) activity.findViewById(R.id.et)).setText("福");
        // The price is read from what the screen shows, so the balance checks below hold for
        // whatever price the config sets.
        int price = points(activity.detailText);
        assertTrue(price > 0);
        activity.findViewById(R.id.cli_make2).performClick();
        // Matching on status SUCCESS and a title that contains the entered word finds the row this
        // submission produced.
        RepairedPIC done = waitForPainting("SUCCESS", "福");
        assertTrue(done.getImage_list().contains("ai_painting"));
        assertEquals("image", backend.store.tasks.get(done.getPaintingsId()).kind);
        // The server-side balance must fall by exactly the shown price: with a price of 2,
        // diamonds end at GUEST_POINTS - 2.
        assertEquals(Store.GUEST_POINTS - price, account.diamonds);
        // Polled because the displayed balance may change only after the row is stored.
        waitFor(() -> points(activity.myIntegralText) == Store.GUEST_POINTS - price);
    }

    /** AI painting's 更多模型 pop on a 360x640dp phone. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theModelPopShowsItsModelsAndConfirmOnASmallPhone() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        // Waits for both the model groups and a current function before opening the pop, then for
        // the pop's adapter to fill, because its list loads after it opens.
        waitFor(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        activity.findViewById(R.id.cli__model_pop).performClick(); // 更多模型
        waitFor(() -> activity.modelSortPop.adapter.getItemCount() > 0);
        // at 360x640dp a model's name and 确定, the only way to apply a model, are in the window
        TestSupport.assertOnScreen(activity.modelSortPop.contentView, R.id.tv_look, R.id.bt_ok);
    }

    @Test
    public void aTaskThePointsNoLongerCoverIsRefusedWithTheServersReason() {
        AIWordArtActivity activity = Robolectric.buildActivity(AIWordArtActivity.class).setup().get();
        waitFor(() -> !activity.wordArtList.isEmpty());
        ((TextView) activity.findViewById(R.id.et)).setText("福");
        account.diamonds = 1; // spent elsewhere after the screen read the balance
        // Task count before the tap; an equal count afterwards shows nothing was submitted.
        int tasks = backend.store.tasks.size();
        activity.findViewById(R.id.cli_make2).performClick();
        // Waits for a showing dialog whose texts include 积分不足, the refusal this test expects from
        // the server.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("积分不足"));
        assertEquals(tasks, backend.store.tasks.size());
        // The balance is still 1: a refused task charges nothing.
        assertEquals(1, account.diamonds);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void petTransformSubmitsTheCroppedPhoto() {
        AIPetActivity activity = Robolectric.buildActivity(AIPetActivity.class).setup().get();
        waitFor(() -> !activity.wordArtList.isEmpty());
        // Hands the screen a picked photo and completes its crop, so the make button has an image
        // to submit.
        givePhoto(activity, activity::startCrop);
        // on a phone the photo's canvas shows it, and 生成画作 follows it
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.ctl_repair_pic2, R.id.doodleView, R.id.iv_reduce, R.id.iv_add, R.id.cli_make2);
        activity.findViewById(R.id.cli_make2).performClick();
        RepairedPIC done = waitForPainting("SUCCESS", "宠物变身");
        // The kind image tells this task apart from the video and audio tasks that other tests
        // expect.
        assertEquals("image", backend.store.tasks.get(done.getPaintingsId()).kind);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void homeRenovationSubmitsTheCroppedPhoto() {
        AIRenovationActivity activity = Robolectric.buildActivity(AIRenovationActivity.class).setup().get();
        waitFor(() -> !activity.beanList.isEmpty());
        givePhoto(activity, activity::startCrop);
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.ctl_repair_pic2, R.id.doodleView, R.id.iv_reduce, R.id.iv_add, R.id.cli_make2);
        activity.findViewById(R.id.cli_make2).performClick();
        RepairedPIC done = waitForPainting("SUCCESS", "房屋设计");
        assertEquals("image", backend.store.tasks.get(done.getPaintingsId()).kind);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void watermarkRemovalSubmitsThePhotoFromTheRepairHub() {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marked.png");
        // The photo reaches this screen through the extra_current_path extra instead of through
        // givePhoto's crop flow.
        writePng(photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AIRemoveWatermarkActivity.class)
                .putExtra("extra_current_path", photo.getPath());
        AIRemoveWatermarkActivity activity = Robolectric.buildActivity(AIRemoveWatermarkActivity.class, intent).setup().get();
        // Idles so the screen finishes loading the photo before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.ctl_repair_pic2, R.id.doodleView, R.id.cli_make2);
        activity.findViewById(R.id.cli_make2).performClick();
        RepairedPIC done = waitForPainting("SUCCESS", "智能去水印");
        assertEquals("image", backend.store.tasks.get(done.getPaintingsId()).kind);
    }

    /** The portrait templates screen, recreated (turned, or restored after the process was killed) while its templates show, does not crash. */
    @Test
    public void portraitTemplatesSurviveTheScreenBeingRecreated() {
        ActivityController<ProtrayActivity> templates = Robolectric.buildActivity(ProtrayActivity.class).setup();
        // Waits until a shown template item with id iv exists, so the recreation happens while
        // templates are on the screen.
        waitFor(() -> find(templates.get().getWindow().getDecorView(), R.id.iv) != null);
        // The test passes if recreate and the following idle throw nothing; it makes no further
        // assertion.
        templates.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void portraitTemplateThenFacePhotoSubmitsAPortrait() {
        ProtrayActivity templates = Robolectric.buildActivity(ProtrayActivity.class).setup().get();
        // A one-element array lets the lambda hand out the view it found, since locals captured by
        // a lambda must be effectively final.
        View[] item = new View[1];
        waitFor(() -> (item[0] = find(templates.getWindow().getDecorView(), R.id.iv)) != null);
        item[0].performClick();
        // nextStarted takes the intent the templates screen started for the tapped template, so
        // the making screen is built with that template's extras.
        Intent next = nextStarted(templates);
        ProtrayMakingActivity activity = Robolectric.buildActivity(ProtrayMakingActivity.class, next).setup().get();
        givePhoto(activity, activity::startCrop);
        // on a phone the count stepper reads − and +, the photo's control names itself, and 生成画作 is on the screen
        View root = activity.getWindow().getDecorView();
        TestSupport.assertOnScreen(root, R.id.iv_reduce, R.id.tv_current, R.id.iv_addnumber, R.id.iv_add, R.id.cli_make2);
        // Only TextViews contribute words; these three ids must give exactly these three words, in
        // this order.
        assertEquals(List.of("−", "+", "上传图片"), texts(root, R.id.iv_reduce, R.id.iv_addnumber, R.id.iv_add));
        activity.findViewById(R.id.cli_make2).performClick();
        RepairedPIC done = waitForPainting("SUCCESS", "AI写真");
        assertEquals("image", backend.store.tasks.get(done.getPaintingsId()).kind);
    }

    /** The bubble of a portrait that failed, tapped, opens its making screen again in place of the open one. */
    @Test
    public void theBubbleOfAFailedPortraitReopensItsMakingScreenInPlaceOfTheOpenOne() {
        // Turns the floating bubble on for this test.
        AppPrefs.getInstance().putBoolean("Floating_Window", true);
        ProtrayActivity templates = Robolectric.buildActivity(ProtrayActivity.class).setup().get();
        View[] item = new View[1];
        waitFor(() -> (item[0] = find(templates.getWindow().getDecorView(), R.id.iv)) != null);
        item[0].performClick();
        ProtrayMakingActivity activity = Robolectric.buildActivity(ProtrayMakingActivity.class, nextStarted(templates)).setup().get();
        givePhoto(activity, activity::startCrop);
        activity.findViewById(R.id.cli_make2).performClick();
        // taskId is set once the submission is accepted; only then can the task be dropped from
        // the store.
        waitFor(() -> activity.taskId != null);
        backend.store.tasks.remove(activity.taskId); // the server lost the task: the socket answers FAILED
        FloatingViewManager bubbles = FloatingViewManager.getInstance();
        // Waits until the bubble exists and follows this task, so the tap below acts on the failed
        // portrait.
        waitFor(() -> bubbles.floatingView != null && activity.taskId.equals(bubbles.floatingView.paintingsId));
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap rather than a drag.
        bubbles.floatingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubbles.floatingView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue("the open making screen closes", activity.isFinishing());
        // The start is read from the application's shadow rather than from the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProtrayMakingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The bubble, let go and grabbed again while it glides to the edge, stays under the finger. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void theBubbleGrabbedWhileItGlidesStaysUnderTheFinger() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager attaches the bubble to this bare host activity and builds it.
        FloatingViewManager bubbles = FloatingViewManager.getInstance().attachTo(host).init();
        // The bubble must be parented to the host's android.R.id.content before it is touched.
        waitFor(() -> bubbles.floatingView != null && bubbles.floatingView.getParent() == host.findViewById(android.R.id.content));
        TestSupport.idle(300); // the snap to the saved place
        FloatingPaintingView bubble = bubbles.floatingView;
        // Event coordinates are relative to the bubble, so a move by to puts its left edge near x
        // 300: with the bubble at x 20, to is 280 and the MOVE is at 290.
        long t = SystemClock.uptimeMillis();
        float to = 300 - bubble.getX(); // dragged to x 300, in the left half, and let go there: it glides to the left edge
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + to, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10 + to, 10, 0));
        // x is read before any idling, so it is the bubble's position at the moment the finger let
        // go.
        float x = bubble.getX();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 60, MotionEvent.ACTION_DOWN, 10, 10, 0)); // grabbed again
        bubble.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 80, MotionEvent.ACTION_MOVE, 10, 210, 0)); // and moved down
        TestSupport.idle(300);
        // The second drag moves only down, so x must stay within 1 pixel of its value at release
        // while the looper runs the glide.
        assertEquals("the bubble stays under the finger", x, bubble.getX(), 1f);
        // Lets go of the bubble, so the shared manager's bubble is not left in a drag for later
        // tests.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 400, MotionEvent.ACTION_UP, 10, 210, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void aiVideoShowsItsPriceAndChargesItForTheVideo() {
        AIVideoActivity activity = Robolectric.buildActivity(AIVideoActivity.class).setup().get();
        // currentModel is set once the models load; the price text is read only after that.
        waitFor(() -> activity.currentModel != null);
        assertEquals("消耗8积分", activity.integralText3.getText().toString());
        // on a phone the controls a user taps say what they open: the two notes, the photo source, the messages
        View root = activity.getWindow().getDecorView();
        int[] controls = {R.id.iv_model_describe, R.id.iv_update_img2, R.id.v_messageCenter};
        TestSupport.assertOnScreen(root, controls);
        // Words come first from the three controls in id order, then from the make button's
        // parent's direct children with id iv; list items that reuse the id are nested deeper and
        // are skipped.
        List<String> words = texts(root, controls);
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.cli_make2).getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getId() == R.id.iv) { // the screen's own iv, not a list item's
                words.addAll(texts(content.getChildAt(i)));
                if (content.getChildAt(i) instanceof TextView) {
                    TestSupport.assertWordsWhole((TextView) content.getChildAt(i));
                }
            }
        }
        // The expected list is the controls' words followed by the screen's own iv's word.
        assertEquals(List.of("说明", "说明", "消息", "上传图片"), words);
        ((TextView) activity.findViewById(R.id.et_senior_msg)).setText("海浪拍打礁石");
        activity.findViewById(R.id.cli_make2).performClick();
        RepairedPIC done = waitForPainting("SUCCESS", "AI视频");
        assertEquals("video", backend.store.tasks.get(done.getPaintingsId()).kind);
        assertEquals("海浪拍打礁石", backend.store.tasks.get(done.getPaintingsId()).prompt);
        // The 8 matches the 消耗8积分 asserted above.
        assertEquals(Store.GUEST_POINTS - 8, account.diamonds);
    }

    /** A released near-square portrait video (4:5) shows in the AI video screen's list with a size on its first showing. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void aiVideoListShowsANearSquarePortraitVideo() {
        // Releases a painting through CommunityJobsTest's helper, then edits the stored record
        // into a video with ratio 4:5, taller than wide.
        Store.Painting video = new CommunityJobsTest().releaseByNewAuthor("竖版视频");
        video.release_type = "视频";
        video.ratio = "4:5";
        AIVideoActivity activity = Robolectric.buildActivity(AIVideoActivity.class).setup().get();
        int[] at = {-1};
        // Polls the adapter until the painting's id appears and keeps its position in at[0];
        // indexOf gives -1 while the id is absent.
        waitFor(() -> (at[0] = activity.paintingsAdapter.getPictures().stream().map(RepairedPIC::getPaintingsId)
                .collect(Collectors.toList()).indexOf(String.valueOf(video.id))) >= 0);
        activity.paintingsRecycler.scrollToPosition(at[0]);
        // Lays out the list, so the holder at the scrolled-to position exists with real sizes.
        TestSupport.firstRow(activity.paintingsRecycler);
        View shown = ((VideoPaintingsAdapter.Holder) activity.paintingsRecycler.findViewHolderForAdapterPosition(at[0])).textureView;
        // At 4:5 the height would be 5/4 of the width; the test requires only a nonzero width and
        // a height larger than it.
        assertTrue("the portrait video shown with a size", shown.getWidth() > 0 && shown.getHeight() > shown.getWidth());
    }

    /** On the oppo channel a video from a photo first asks for face consent: 拒绝 submits nothing, 同意 is kept. */
    @Test
    public void aiVideoFaceConsentRefusedSubmitsNothing() {
        // Sets the channel meta-data before the activity is built, so the value is in place when
        // the screen is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "oppo");
        AIVideoActivity activity = Robolectric.buildActivity(AIVideoActivity.class).setup().get();
        waitFor(() -> activity.currentModel != null);
        // A selected bitmap makes this a video from a photo, the case that asks for consent.
        activity.selectedBitmaps.add(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        int tasks = backend.store.tasks.size();
        activity.findViewById(R.id.cli_make2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_quxiao).performClick();
        // Idles a second so that a submission, had one started, would reach the store before the
        // count is compared.
        TestSupport.idle(1000);
        assertEquals(tasks, backend.store.tasks.size());
        // After refusing, the flag reads true; after agreeing below, it reads false.
        assertTrue(AppPrefs.getInstance().getBoolean("AI_FACE_VIDEO"));
        activity.findViewById(R.id.cli_make2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        assertFalse(AppPrefs.getInstance().getBoolean("AI_FACE_VIDEO"));
    }

    @Test
    public void aiVideoStyleWhosePreviewCannotBeFetchedIsToldOnceAndStaysChosen() {
        AIVideoActivity activity = Robolectric.buildActivity(AIVideoActivity.class).setup().get();
        waitFor(() -> activity.currentModel != null);
        // Points at a file path on the backend that does not exist, so fetching the style's
        // preview fails.
        String missing = backend.apiBaseUrl().replace("api/", "files/") + "no-such-style.mp4";
        activity.styleLayout.setVisibility(View.VISIBLE);
        // Shows the style layout and puts a single style at position 0, the one whose preview will
        // fail to load.
        activity.motionAdapter.updateData(new ArrayList<>(List.of(new VideoStyleInfo("水墨", "ink", "", "", missing))), 0);
        // The toast count is taken just before the failure, so only the failure's toasts are
        // counted.
        int before = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        TestSupport.idle(3000); // the failed preview is not fetched and told again and again
        // Exactly one new toast after three seconds: any repeated failed fetch would raise the
        // count further.
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals("the style stays chosen", 0, activity.motionAdapter.selectedPosition);
    }

    @Test
    public void aiVideoRefusesAUserWhoCannotPayItsPrice() throws Exception {
        // 3 points is below the video price of 8 asserted in
        // aiVideoShowsItsPriceAndChargesItForTheVideo.
        account.diamonds = 3;
        MeituApi.getInstance().loginUser(String.valueOf(account.id));
        AIVideoActivity activity = Robolectric.buildActivity(AIVideoActivity.class).setup().get();
        waitFor(() -> activity.currentModel != null);
        ((TextView) activity.findViewById(R.id.et_senior_msg)).setText("海浪拍打礁石");
        int tasks = backend.store.tasks.size();
        activity.findViewById(R.id.cli_make2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pay dialog shows and no task reaches the store.
        assertTrue(activity.payDialog.isShowing());
        assertEquals(tasks, backend.store.tasks.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void aiMusicSubmitsTheInspirationAndStoresTheSong() {
        AIMusicActivity activity = Robolectric.buildActivity(AIMusicActivity.class).setup().get();
        // on a phone each field asks for what the code's toasts name, the counters start at 0, each 纯音乐 switch has its
        // label, the message control its word, and 生成音乐 is on the screen
        View root = activity.getWindow().getDecorView();
        TestSupport.assertOnScreen(root, R.id.et_senior_msg, R.id.tv_senior_describe, R.id.switch_chunyinyue_linggan,
                R.id.et_musicName, R.id.tv_musicName_lenth, R.id.et_miaoshuci2, R.id.tv_miaoshuci2_lenth, R.id.et_musicLyrics,
                R.id.tv_musicLyricsLenth, R.id.switch_chunyinyue_dashi, R.id.v_messageCenter, R.id.cli_make2);
        List<String> hints = new ArrayList<>();
        // The four input fields in screen order; their hints are compared as one list.
        for (int id : new int[] {R.id.et_senior_msg, R.id.et_musicName, R.id.et_miaoshuci2, R.id.et_musicLyrics}) {
            hints.add(String.valueOf(((TextView) root.findViewById(id)).getHint()));
        }
        assertEquals(List.of("请输入灵感描述", "请输入歌曲名称", "请输入歌曲描述", "请输入歌词"), hints);
        assertEquals(List.of("0/2000", "0/30", "0/1000", "0/1000", "消息"), texts(root, R.id.tv_senior_describe,
                R.id.tv_musicName_lenth, R.id.tv_miaoshuci2_lenth, R.id.tv_musicLyricsLenth, R.id.v_messageCenter));
        // Each 纯音乐 switch sits in a row whose only text is that label, and the label is the row's
        // first child.
        for (int id : new int[] {R.id.switch_chunyinyue_linggan, R.id.switch_chunyinyue_dashi}) {
            ViewGroup row = (ViewGroup) root.findViewById(id).getParent();
            assertEquals(List.of("纯音乐"), texts(row));
            TestSupport.assertWordsWhole((TextView) row.getChildAt(0));
        }
        ((TextView) activity.findViewById(R.id.et_senior_msg)).setText("夏夜的晚风");
        activity.findViewById(R.id.cli_make2).performClick();
        RepairedPIC done = waitForPainting("SUCCESS", "AI音乐");
        // The kind audio marks the song task.
        assertEquals("audio", backend.store.tasks.get(done.getPaintingsId()).kind);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void theBubbleOpensAFinishedSongInThePlayerWithItsLyricsLineByLine() {
        AIMusicActivity activity = Robolectric.buildActivity(AIMusicActivity.class).setup().get();
        activity.findViewById(R.id.ll_2).performClick(); // expert mode: name, description and lyrics
        ((TextView) activity.findViewById(R.id.et_musicName)).setText("海边的日落");
        ((TextView) activity.findViewById(R.id.et_miaoshuci2)).setText("温柔的吉他");
        ((TextView) activity.findViewById(R.id.et_musicLyrics)).setText("海风吹过\n夕阳西下");
        activity.findViewById(R.id.cli_make2).performClick();
        waitForPainting("SUCCESS", "AI音乐");
        FloatingPaintingView bubble = FloatingViewManager.getInstance().floatingView;
        // Waits until the bubble holds the finished song, a painting whose ControlNetType is
        // Music, before tapping it.
        waitFor(() -> bubble.repairedPic != null && "Music".equals(bubble.repairedPic.getControlNetType()));
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The bubble's tap starts the player; the player below is built from that intent.
        Intent next = nextStarted(activity);
        assertEquals(MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
        ShadowMediaPlayer.setMediaInfoProvider(song -> new ShadowMediaPlayer.MediaInfo(6000, 0)); // the device's player reads the song
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, next).setup().visible().get();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.rb_lyrics).performClick(); // the lyrics tab
        // Page 1 of the pager is the lyrics page.
        assertEquals(1, player.viewPager.getCurrentItem());
        // Waits for the lyrics fragment's view to exist before its lines are read.
        waitFor(() -> player.lrcFragment.lrcView != null);
        // the white lines show over the cover, the backdrop behind the whole player
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The backdrop iv_bg must be the first child of the player's root and as tall as it, and
        // the lyrics page must draw no background of its own over it.
        assertSame(player.findViewById(R.id.iv_bg), root.getChildAt(0));
        assertEquals(root.getHeight(), root.getChildAt(0).getHeight());
        assertNull(player.lrcFragment.getView().getBackground());
        List<String> lines = new ArrayList<>();
        // The lyrics typed as 海风吹过, a line break and 夕阳西下 must come back as two lines, one per
        // input line.
        player.lrcFragment.lrcView.lines.forEach(line -> lines.add(line.text));
        assertEquals(List.of("海风吹过", "夕阳西下"), lines);
        for (int tab : new int[] {R.id.rb_song, R.id.rb_lyrics}) { // under either tab the pager, play controls and times are on the screen
            player.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[] {R.id.viewpager, R.id.iv_play_pause, R.id.iv_play_list, R.id.tv_current_time, R.id.tv_total_time}) {
                assertTrue(onScreen(player.findViewById(id)));
            }
        }
        player.findViewById(R.id.iv_play_list).performClick(); // the play list: its panel holds the count and the songs
        Dialog list = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel (linear) must be taller than the list inside it, which leaves room for the
        // count.
        assertTrue(list.findViewById(R.id.linear).getHeight() > list.findViewById(R.id.recyclerView).getHeight());
        // each song's row spans the list, its name whole
        TestSupport.assertOnScreen(list.getWindow().getDecorView(), R.id.recyclerView, R.id.tv_name);
        RecyclerView songs = list.findViewById(R.id.recyclerView);
        // A row spans the list's inner width: a list 1080 px wide with 24 px padding on each side
        // needs a row 1032 px wide.
        assertEquals(songs.getWidth() - songs.getPaddingLeft() - songs.getPaddingRight(), songs.getChildAt(0).getWidth());
    }

    /** A song saved without its music config (its JSON failed) opens the player on empty pages, which the next song fills. */
    @Test
    public void aSongWithoutItsMusicConfigOpensThePlayer() {
        RepairedPIC song = new RepairedPIC();
        song.setPaintingsStatus("SUCCESS");
        song.setImage_list("[]");
        // The row has a status and an empty image_list and no music config; it goes into
        // PaintingCache before the player is built without intent extras.
        PaintingCache.getInstance().setPaintings(new ArrayList<>(List.of(song)));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The player stays open and shows its pager although its pages have no song data.
        assertFalse(player.isFinishing());
        assertTrue(player.findViewById(R.id.viewpager).isShown());
    }

    /** A song saved with its music config but without a picture list opens the player and plays. */
    @Test
    public void aSongWithoutItsPictureListPlays() throws IOException {
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // An empty file is enough as the audio path; the media info provider below gives every
        // source a 6000 ms duration.
        new FileOutputStream(audio).close();
        RepairedPIC song = new RepairedPIC();
        song.setPaintingsStatus("SUCCESS");
        // The music config holds the audio path and one subtitle at start_time 0; image_list is
        // never set.
        song.setMusicConfig("{\"audio\":\"" + audio.getAbsolutePath() + "\",\"subtitle\":[{\"start_time\":0,\"text\":\"海风吹过\"}]}");
        PaintingCache.getInstance().setPaintings(new ArrayList<>(List.of(song)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
        // The shared AudioPlayer reports playing, so the song started without a picture list.
        assertTrue(AudioPlayer.getInstance().isPlaying());
    }

    /** The view is laid out and its bottom edge is inside the window. */
    static boolean onScreen(View view) {
        // Only the bottom edge is checked: in a 760 px window a view at y 700 with height 48 ends
        // at 748 and passes, at y 720 it ends at 768 and fails. A zero height fails too.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void oneTapChangeSubmitsThePickedPhoto() {
        AIChangeActivity activity = Robolectric.buildActivity(AIChangeActivity.class).setup().get();
        // Waits for the templates to load before a photo is picked.
        waitFor(() -> !activity.templates.isEmpty());
        activity.findViewById(R.id.iv_change_photo).performClick();
        File photo = new File(activity.getCacheDir(), "me.png");
        writePng(photo);
        // The photo picker was started for a result; replying RESULT_OK with selectItems holding
        // one path acts as the pick.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        activity.findViewById(R.id.tv_change_make).performClick();
        RepairedPIC done = waitForPainting("SUCCESS", AIChangeActivity.TITLE);
        assertEquals("image", backend.store.tasks.get(done.getPaintingsId()).kind);
        // the result page opens, and the app's bubble (on by default) over it holds the picture, no longer reading 获取中
        Intent[] result = new Intent[1]; // the picker's screen was started before it
        // Peeks rather than pops, so the intent stays queued while the wait looks for the result
        // page.
        waitFor(() -> UnlockPaintingsNewActivity.class.getName().equals((result[0] = shadowOf(activity).peekNextStartedActivity()).getComponent().getClassName()));
        Robolectric.buildActivity(UnlockPaintingsNewActivity.class, result[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the result page has run, the bubble's progress text must have moved past 获取中.
        assertNotEquals("获取中", FloatingPaintingView.getProgressBar(FloatingViewManager.getInstance().floatingView).text);
    }

    @Test
    public void photoToCartoonChargesTheToolOnceTheCartoonIsBack() {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        writePng(photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AICartoontActivity.class)
                .putExtra("extra_current_path", photo.getPath());
        AICartoontActivity activity = Robolectric.buildActivity(AICartoontActivity.class, intent).setup().get();
        waitFor(() -> !activity.styles.isEmpty());
        // The charge is checked through backend records rather than the balance; the wait ends
        // only when a new record appears.
        int records = backend.store.records.size();
        activity.findViewById(R.id.cli_make2).performClick();
        waitFor(() -> backend.store.records.size() > records);
        // The newest record's source names the tool, 照片变卡通.
        assertEquals("照片变卡通", backend.store.records.get(backend.store.records.size() - 1).get("source"));
    }

    @Test
    public void aFailedPaintingInTheHistoryIsMadeAgain() {
        // A failed Wordart row with keywords is stored, so the history list shows its make-again
        // button.
        RepairedPIC failed = new RepairedPIC();
        failed.setCreateTime(System.currentTimeMillis());
        failed.setPaintingsId("failed-1");
        failed.setPaintingsStatus("FAILED");
        failed.setResourceType(4);
        failed.setControlNetType("Wordart");
        failed.setKeyWords("月光下的猫");
        RepairedPicDao.getInstance().insertPic(failed);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] made = new String[1][];
        // A dynamic proxy implements the listener: onGenerated stores its first argument, methods
        // returning boolean answer false and all others return null, so the listener's other
        // methods must not return any other primitive.
        PaintedHistListAdapter adapter = new PaintedHistListAdapter(host, (PaintedHistListAdapter.ItemActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PaintedHistListAdapter.ItemActionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onGenerated")) made[0] = (String[]) args[0];
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        RecyclerView list = new RecyclerView(host);
        // Three columns; the adapter is set before setContentView, so the list lays out with it.
        list.setLayoutManager(new GridLayoutManager(host, 3));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Loads only the failed row, by its id.
        adapter.setDatas(RepairedPicDao.getInstance().queryPics("PaintingsId = ?", new String[]{"failed-1"}));
        shadowOf(Looper.getMainLooper()).idle();
        View[] again = new View[1];
        // Waits for a shown but_repair inside the list's item.
        waitFor(() -> (again[0] = find(list, R.id.but_repair)) != null);
        again[0].performClick();
        waitFor(() -> made[0] != null);
        // made[0][0] is the new task's id; that task's prompt must be the failed row's keywords,
        // 月光下的猫.
        assertEquals("月光下的猫", backend.store.tasks.get(made[0][0]).prompt);
        // After the remake the failed row is gone from the table.
        assertTrue(RepairedPicDao.getInstance().queryPics("PaintingsId = ?", new String[]{"failed-1"}).isEmpty());
    }

    @Test
    public void aBackgroundTaskThatFailedIsMarkedAndAnnounced() {
        // A STARTED row bg-1 is the task running in the background that the broadcast reports on.
        RepairedPIC started = new RepairedPIC();
        started.setCreateTime(System.currentTimeMillis());
        started.setPaintingsId("bg-1");
        started.setPaintingsStatus("STARTED");
        RepairedPicDao.getInstance().insertPic(started);
        // The component is set, so the broadcast goes straight to BackstageReceiver; here status 1
        // with an Exception extra describes the failure.
        Intent broadcast = new Intent("com.obvetro.meitubao.dynamic.broadcast")
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BackstageReceiver.class))
                .putExtra("type", "文字转画作").putExtra("status", 1).putExtra("taskId", "bg-1").putExtra("Exception", "服务器繁忙");
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // The row is marked FAILED, and a showing dialog carries the Exception text.
        assertEquals("FAILED", RepairedPicDao.getInstance().queryPics("PaintingsId = ?", new String[]{"bg-1"}).get(0).getPaintingsStatus());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(texts(notice.getWindow().getDecorView()).contains("服务器繁忙"));
    }

    /** A free painting's broadcast that comes when the store holds no picture any more: nothing is stored, nothing crashes. */
    @Test
    public void aFreePaintingBroadcastWithNoPictureLeftIsIgnored() {
        // Clears the picture the free-painting broadcast would otherwise store.
        RepairedPicStore.getInstance().setRepairedPic(null);
        // Row count before the broadcast; an equal count after it shows nothing was stored.
        int rows = RepairedPicDao.getInstance().countByWhere(null, null);
        Intent broadcast = new Intent("com.obvetro.meitubao.dynamic.broadcast")
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BackstageReceiver.class))
                .putExtra("type", "文字转画作免费");
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, RepairedPicDao.getInstance().countByWhere(null, null));
    }

    /** "Draw again" on a failed logo closes the logo screen for a fresh one and leaves the pet screen open. */
    @Test
    public void drawingAFailedLogoAgainReplacesTheLogoScreenOnly() {
        // A failed logo row; its id is handed to the dialog below.
        RepairedPIC failed = new RepairedPIC();
        failed.setCreateTime(System.currentTimeMillis());
        failed.setPaintingsId("logo-failed-1");
        failed.setPaintingsStatus("FAILED");
        failed.setControlNetType("logo");
        RepairedPicDao.getInstance().insertPic(failed);
        // The pet screen is opened first and must stay open; only the logo screen should close.
        AIPetActivity pet = Robolectric.buildActivity(AIPetActivity.class).setup().get();
        AILogoActivity logo = Robolectric.buildActivity(AILogoActivity.class).setup().get();
        // The listener's methods are empty, so the closing and the new start come from the dialog
        // itself.
        FailDialog dialog = new FailDialog(logo, "画作制作失败", "服务器繁忙", new FailDialog.ActionListener() {
            public void onClone() {
            }

            public void onBack() {
            }
        }, R.mipmap.iv_painting_fail, "logo-failed-1", -1, "再画一张");
        dialog.showDialog();
        dialog.btnBack.performClick();
        assertTrue(logo.isFinishing());
        assertFalse(pet.isFinishing());
        // The new start is a fresh AILogoActivity.
        assertEquals(AILogoActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    /** The making dialog, built before the tips arrived, shows them with the progress and keeps cycling them as progress goes on. */
    @Test
    public void theMakingDialogShowsTipsThatArriveAfterItWasBuilt() {
        // AppConfig is static and shared across tests, so the tips are copied now and restored in
        // finally.
        List<String> tips = new ArrayList<>(AppConfig.draftList);
        AppConfig.paintingTypeKey = "PAINTING";
        // Emptied before the dialog is built, so the dialog starts with no tips.
        AppConfig.draftList.clear();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            PaintingStatusDialog dialog = new PaintingStatusDialog(host, host.getString(R.string.paintings_msg), null, false, false, true, null);
            // The tips arrive after the dialog exists; updateStatus with the same message must
            // pick them up.
            AppConfig.draftList.addAll(List.of("提示一", "提示二"));
            dialog.updateStatus(host.getString(R.string.paintings_msg));
            assertEquals(View.VISIBLE, dialog.bannerView.getVisibility());
            // Two tips give two banner children.
            assertEquals(2, dialog.bannerView.getChildCount());
            // Moves the banner to the second tip; the next updateStatus must not reset it to the
            // first.
            dialog.bannerView.showNext();
            dialog.updateStatus(host.getString(R.string.paintings_msg));
            assertEquals(View.VISIBLE, dialog.bannerView.getChildAt(1).getVisibility()); // the second tip still shows
        } finally {
            AppConfig.draftList.clear();
            AppConfig.draftList.addAll(tips);
        }
    }

    /** The song's card survives its screen being rebuilt (a system setting changed), and shows the last song's prompt. */
    @Test
    public void theSongCardComesBackWhenItsScreenIsRebuilt() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Built with one song's data and updated with the next song's before it is attached.
        RecordFragment card = new RecordFragment("", "第一首", "旧的描述", null);
        card.updateData("", "第二首", "温柔的吉他");
        // commitNow attaches the fragment at once, so promptView exists for the check.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        assertEquals("温柔的吉他", card.promptView.getText().toString());
        // Recreating the host rebuilds its fragments; the first restored fragment must again be a
        // RecordFragment.
        host.recreate();
        assertTrue(host.get().getSupportFragmentManager().getFragments().get(0) instanceof RecordFragment);
    }

    @Test
    public void aToolWaitsWhileATaskRuns() {
        AIWordArtActivity activity = Robolectric.buildActivity(AIWordArtActivity.class).setup().get();
        waitFor(() -> !activity.wordArtList.isEmpty());
        ((TextView) activity.findViewById(R.id.et)).setText("福");
        // Set after the screen opened and just before the tap; setUp puts it back to false for the
        // next test.
        AppConfig.isOfflineCacheEnabled = true;
        int tasks = backend.store.tasks.size();
        activity.findViewById(R.id.cli_make2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The backstage dialog shows and the store receives no new task.
        assertTrue(activity.backstageDialog.isShowing());
        assertEquals(tasks, backend.store.tasks.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void aToolCostingMorePointsThanTheUserHasOffersPayment() throws Exception {
        User user = TestSupport.guest();
        // A balance of 1 is short of the tools' prices in this test.
        backend.store.users.get(Integer.parseInt(user.getId())).diamonds = 1;
        MeituApi.getInstance().loginUser(user.getId());
        AIWordArtActivity activity = Robolectric.buildActivity(AIWordArtActivity.class).setup().get();
        waitFor(() -> !activity.wordArtList.isEmpty());
        // The tip is checked before any text is entered, so it depends only on the balance and the
        // price.
        assertPointsShortTip(activity);
        ((TextView) activity.findViewById(R.id.et)).setText("福");
        int tasks = backend.store.tasks.size();
        activity.findViewById(R.id.cli_make2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog offering payment or an ad shows, and no task is submitted.
        assertTrue(activity.payOrAdDialog.isShowing());
        assertEquals(tasks, backend.store.tasks.size());
        // the other tools tell a user short of points so, above their make button
        assertPointsShortTip(Robolectric.buildActivity(AIPetActivity.class).setup().get());
        assertPointsShortTip(Robolectric.buildActivity(AIRenovationActivity.class).setup().get());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marked.png");
        writePng(photo);
        // The watermark tool gets its photo through extra_current_path, as in
        // watermarkRemovalSubmitsThePhotoFromTheRepairHub.
        assertPointsShortTip(Robolectric.buildActivity(AIRemoveWatermarkActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AIRemoveWatermarkActivity.class).putExtra("extra_current_path", photo.getPath())).setup().get());
        ProtrayActivity templates = Robolectric.buildActivity(ProtrayActivity.class).setup().get();
        View[] item = new View[1];
        waitFor(() -> (item[0] = find(templates.getWindow().getDecorView(), R.id.iv)) != null);
        item[0].performClick();
        // The portrait making screen is reached as in
        // portraitTemplateThenFacePhotoSubmitsAPortrait.
        assertPointsShortTip(Robolectric.buildActivity(ProtrayMakingActivity.class, nextStarted(templates)).setup().get());
        assertPointsShortTip(Robolectric.buildActivity(AIMusicActivity.class).setup().get());
    }

    /** No user signed in (the guest not registered yet): the tools open and say so when asked to make. */
    @Test
    public void toolsOpenedWithNoUserSignedInSaySo() {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // The photo is written before the user is cleared; the cartoon, eraser and line-art
        // screens all open it.
        writePng(photo);
        // Clears the stored user; the finally block signs the guest in again, so later tests have
        // a user.
        UserSessionManager.clearLocalUser();
        try {
            AIChangeActivity change = Robolectric.buildActivity(AIChangeActivity.class).setup().get();
            change.findViewById(R.id.tv_change_make).performClick();
            assertEquals(change.getString(R.string.no_user_hint), toastText());
            AICartoontActivity cartoon = Robolectric.buildActivity(AICartoontActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    AICartoontActivity.class).putExtra("extra_current_path", photo.getPath())).setup().get();
            cartoon.findViewById(R.id.cli_make2).performClick();
            assertEquals(cartoon.getString(R.string.no_user_hint), toastText());
            // the video tool closes with its hint (finish() in onCreate: Android then runs no onResume)
            AIVideoActivity video = Robolectric.buildActivity(AIVideoActivity.class).create().get();
            assertTrue(video.isFinishing());
            assertEquals(video.getString(R.string.have_no_user_hint), toastText());
            TestSupport.idle(2000); // its models arrive while it closes
            // the eraser (its 确定 after a stroke, and 保存) and the line art open, and their make taps say so
            EliminateActivity eraser = Robolectric.buildActivity(EliminateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    EliminateActivity.class).putExtra("extra_current_path", photo.getPath())).setup().get();
            eraser.okButton.performClick();
            assertEquals(eraser.getString(R.string.no_user_hint), toastText());
            // Reset so the next toastText reads this tap's toast, not the previous one.
            ShadowToast.reset();
            eraser.findViewById(R.id.cli_make2).performClick();
            assertEquals(eraser.getString(R.string.no_user_hint), toastText());
            ExtractLineActivity lines = Robolectric.buildActivity(ExtractLineActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    ExtractLineActivity.class).putExtra("extra_current_path", photo.getPath())).setup().get();
            ShadowToast.reset();
            lines.findViewById(R.id.cli_make2).performClick();
            assertEquals(lines.getString(R.string.no_user_hint), toastText());
        } finally {
            TestSupport.guest();
        }
    }

    /** A user short of points who picks the ad, when no ad comes: the ad's loading notice goes away. */
    @Test
    public void noAdToShowTakesTheAdLoadingNoticeAway() {
        // Each of the three tools is cast below to a click listener; the cast fails for any tool
        // that is not one.
        List<Activity> tools = List.of(Robolectric.buildActivity(AIWordArtActivity.class).setup().get(),
                Robolectric.buildActivity(AIPetActivity.class).setup().get(),
                Robolectric.buildActivity(AIRenovationActivity.class).setup().get());
        for (Activity tool : tools) {
            // A new view with the id bt_playVedio, handed to onClick, takes the play-ad path
            // without a real button.
            View play = new View(tool);
            play.setId(R.id.bt_playVedio);
            ((View.OnClickListener) tool).onClick(play);
            // The message names the tool whose check failed.
            assertTrue(tool.getClass().getSimpleName(), adLoadingShown());
            TestSupport.idle(3000); // the stand-in ad SDK answers "no ad" to each provider in turn
            assertFalse(tool.getClass().getSimpleName(), adLoadingShown());
        }
    }

    /** Whether a dialog reading 广告加载中... is on the screen. */
    static boolean adLoadingShown() {
        // Goes through every dialog the shadow has seen shown; only one that is still showing
        // counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("广告加载中...")) {
                return true;
            }
        }
        return false;
    }

    /** The words of the app's latest toast. */
    static String toastText() {
        // Reads tv_message from the toast's custom view, so it works only for toasts built with
        // that layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Once the screen has read the tool's price, its tip shows and reads 积分不足, whole, on a phone. */
    static void assertPointsShortTip(Activity activity) {
        View tip = activity.findViewById(R.id.tv_points_tip);
        // The tip appears only after the price is read, so its visibility is polled.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.tool_points_short), ((TextView) tip).getText().toString());
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.tv_points_tip);
    }

    // ---- helpers ----

    /** Runs the main looper while background calls to the stand-in finish, until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        // A 30-second deadline in real time; the condition is tested before the deadline, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            // Fails the test with timed out once the deadline has passed and the condition still
            // does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper by 100 ms of virtual time, running posted callbacks and
            // delayed messages that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives other threads time to finish their work before the next
                // check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The newest REPAIRED_PIC row of a task the stand-in ran, once it reaches the status. */
    public static RepairedPIC waitForPainting(String status, String title) {
        RepairedPIC[] found = new RepairedPIC[1];
        waitFor(() -> {
            // LIKE with %title% matches the title anywhere, so 福 matches a longer title that
            // contains it; a % or _ in a title would act as a wildcard.
            List<RepairedPIC> rows = RepairedPicDao.getInstance().queryPics("PaintingsStatus = ? AND PaintingsTitle LIKE ?",
                    new String[]{status, "%" + title + "%"});
            // Takes the last row the query returns; null means keep waiting.
            found[0] = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            return found[0] != null;
        });
        return found[0];
    }

    /** A photo picked and cropped: the screen starts the crop, which writes the photo to its savePath. */
    static void givePhoto(Activity activity, Consumer<String> startCrop) {
        // picked.png is overwritten on each call.
        File picked = new File(activity.getCacheDir(), "picked.png");
        writePng(picked);
        // startCrop must start an activity for a result with a savePath extra; the test writes the
        // cropped PNG at that path itself.
        startCrop.accept(picked.getPath());
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        File saved = new File(crop.getStringExtra("savePath"));
        writePng(saved);
        // Replies RESULT_OK with the same savePath, then idles so the screen handles the result
        // before the test goes on.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("savePath", saved.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void writePng(File file) {
        // A 256 x 256 bitmap filled with one colour gives a valid, nonblank image.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Wrapped so callers need no throws clause and a failed write fails the test.
            throw new AssertionError(e);
        }
    }

    /** The number of points a text shows ("消耗2积分" is 2). */
    static int points(TextView text) {
        // All non-digits are removed before parsing, so a text reading 1,200 gives 1200; a text
        // with no digit leaves an empty string, and parseInt throws NumberFormatException.
        return Integer.parseInt(text.getText().toString().replaceAll("\\D", ""));
    }

    /**
     * Collects words in pre-order: a view's own text first, then its children's from first to
     * last; a null view gives an empty list.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The words each view shows (none for a view that is no TextView). */
    static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            // An id missing from root gives null, which texts(View) turns into no words, so a
            // missing control shows up as a shorter list.
            out.addAll(texts(root.findViewById(id)));
        }
        return out;
    }

    /**
     * Depth-first search for the first view with this id that is shown, meaning visible with all
     * its ancestors and attached; a matching view that is hidden is passed over, and its children
     * are still searched.
     */
    static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start; polling also catches starts that are posted after a tap.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
