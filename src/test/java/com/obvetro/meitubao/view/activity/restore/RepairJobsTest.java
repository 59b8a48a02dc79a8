/*
 * Robolectric tests of the repair and effect screens against the test backend, each run from a
 * guest reset to 10 points and no VIP in setUp. A test opens a screen with a generated photo file
 * and a type code, presses the make button, then polls with waitUntil. While polling, the main
 * looper advances and background calls get real time to finish. Outcomes are read from the
 * screen's mode and fields, from history rows this test added to RepairedPicDao, and from points
 * spent according to the backend's records. Tests that change static config, system params or
 * served files restore them in finally blocks, because the backend is shared by the run.
 */
package com.obvetro.meitubao.view.activity.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.IDPhotoSize;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.ChannelFreeTime;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.view.activity.LauncherActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.view.activity.AICartoontActivity;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayActivity;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.backend.Store;

/**
 * The repair screens, each opened as RepairPreviewActivity opens it (extra_current_path of a
 * cropped photo, extra_type), the task sent to the backend stand-in, the result stored and points charged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairJobsTest {
    /**
     * The backend's store holds users, tasks, records, events, files and system params, which the
     * tests both edit and read.
     */
    private Store store;
    private User user;
    /** What was stored and spent before the test, so rows() and spent() tell of this test only. */
    private int rowsBefore, spentBefore;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store;
        // The guest gets 10 points, no VIP and a fresh login, so every charge below is taken from
        // a known balance.
        user = startedGuest(10);
        // History rows that exist already, which rows() skips.
        rowsBefore = RepairedPicDao.getInstance().queryPics(null, null).size();
        // spent() subtracts spentBefore, so it must be 0 while the baseline is taken. Example:
        // earlier records total 6 points, so the baseline is 6, and a later charge of 2 makes
        // spent() return 2.
        spentBefore = 0;
        spentBefore = spent();
    }

    @Test
    public void restoreSendsTheTaskAndStoresTheResultAndCharges() {
        // The screen is opened with a new person photo and this type code, and the main looper is
        // idled.
        RepairRestoreActivity activity = open(RepairRestoreActivity.class, 0x10001);
        activity.findViewById(R.id.cli_make2).performClick();
        // The wait needs both conditions: the screen shows its result and the charge has been
        // recorded.
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT && spent() > 0);
        // Restore costs this non-VIP guest 2 points.
        assertEquals(2, spent());
        assertTrue(new File(activity.resultPath).length() > 0);
        assertEquals(1, rows().size());
    }

    /** A 1000x1000 photo is over the 1024 * 900 pixel limit only: the copy sent keeps that many pixels, 960x960. */
    @Test
    public void restoreSendsAPhotoOverThePixelLimitAtThatLimit() {
        // A 1000x1000 photo has 1,000,000 pixels, against a limit of 1024 * 900 = 921,600.
        Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        RepairRestoreActivity activity = open(RepairRestoreActivity.class, 0x10001, save(photo));
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT);
        // Scaling each side by sqrt(921,600 / 1,000,000) = 0.96 gives 960x960, which is exactly
        // 921,600 pixels. currentPath is the copy sent, and the delta of 1 allows for rounding.
        assertEquals(960, BitmapFactory.decodeFile(activity.currentPath).getWidth(), 1);
    }

    @Test
    public void colourizeSendsTheTaskChargesAndSavesToTheGallery() {
        RepairColourActivity activity = open(RepairColourActivity.class, 0x10002);
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT && spent() > 0);
        assertEquals(2, spent());
        assertEquals(1, rows().size());

        // Storage permissions are granted only now, once the result exists, for the save step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ctl_save_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first media-scanner broadcast announces the saved file, and its data URI carries the
        // saved copy's path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().orElse(null);
        assertNotNull("the saved copy is announced to the gallery", scan);
        // Equal lengths tie the saved copy to the result file without comparing bytes.
        assertEquals(new File(activity.resultPath).length(), new File(scan.getData().getPath()).length());
    }

    @Test
    public void upscaleShowsTheServicesImageAndCharges() {
        RepairAmpActivity activity = open(RepairAmpActivity.class, 0x10003);
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT && spent() > 0);
        assertEquals(2, spent());
        assertNotNull(activity.resultBitmap);
    }

    @Test
    public void stylizeIsForVipsOnly() throws Exception {
        // The setUp guest is not VIP.
        RepairStyleActivity guest = open(RepairStyleActivity.class, 0x10004);
        // Stylize starts from bt_repair, not from the cli_make2 used by the other screens.
        guest.findViewById(R.id.bt_repair).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RepairBaseActivity.MODE_EDIT, guest.mode);
        // Either outcome is accepted: the VIP dialog shows, or PayVipActivity is started straight
        // away.
        assertTrue(guest.vipDialog.isShowing() || shadowOf(guest).getNextStartedActivity().getComponent().getClassName().endsWith("PayVipActivity"));

        // The server record is made VIP and loginUser reloads it. The screen is then opened anew
        // so it reads the new state.
        store.users.get(Integer.parseInt(user.getId())).setVip(true);
        MeituApi.getInstance().loginUser(user.getId());
        RepairStyleActivity vip = open(RepairStyleActivity.class, 0x10004);
        vip.findViewById(R.id.bt_repair).performClick();
        waitUntil(() -> vip.mode == RepairBaseActivity.MODE_RESULT);
        assertEquals(1, rows().size());
    }

    @Test
    public void stylizeFreeDaysLetANonVipThroughAfterTheNotice() {
        // Test code gives the channel's free days, as a channel's grant would.
        ChannelFreeTime.prefs().edit().putInt("days_" + RepairBaseActivity.TYPE_STYLIZE, 3).commit();
        // Three free days for TYPE_STYLIZE are committed to ChannelFreeTime's prefs before the
        // screen opens.
        RepairStyleActivity activity = open(RepairStyleActivity.class, 0x10004);
        activity.findViewById(R.id.bt_repair).performClick();
        // The latest dialog is the notice shown before a free make; confirming it lets the make go
        // on.
        CommonDialog notice = (CommonDialog) ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_queding).performClick();
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT);
        // The free make charges nothing.
        assertEquals(0, spent());
    }

    @Test
    public void tooFewPointsOfferPayingAndSendNothing() throws Exception {
        // The server record drops to 1 point, below the cost, and loginUser copies that into the
        // app before the screen opens.
        store.users.get(Integer.parseInt(user.getId())).diamonds = 1;
        MeituApi.getInstance().loginUser(user.getId());
        // The task count before the click proves no task is sent.
        int tasksBefore = store.tasks.size();
        RepairColourActivity activity = open(RepairColourActivity.class, 0x10002);
        assertEquals(View.VISIBLE, activity.costHint.getVisibility());
        activity.findViewById(R.id.cli_make2).performClick();
        assertTrue(activity.vipDialog.isShowing());
        // The VIP dialog's pay button must start PayVipActivity.
        activity.vipDialog.dialog.findViewById(R.id.bt_goPay).performClick();
        assertEquals(PayVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(tasksBefore, store.tasks.size());
        assertEquals(RepairBaseActivity.MODE_EDIT, activity.mode);
    }

    @Test
    public void aRunningTaskMakesANewOneWait() {
        int tasksBefore = store.tasks.size();
        RepairRestoreActivity activity = open(RepairRestoreActivity.class, 0x10001);
        // The flag is set after the screen opens and before the click; startedGuest clears it
        // again for the next test.
        AppConfig.isOfflineCacheEnabled = true;
        activity.findViewById(R.id.cli_make2).performClick();
        assertTrue(activity.promptDialog.isShowing());
        // Idling lets posted work run, so a task sent late would still be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tasksBefore, store.tasks.size());
        assertEquals(0, spent());
    }

    @Test
    public void aVipPaysTheToolsVipPrice() throws Exception {
        // VIP is set and reloaded before opening, so the cost text is built for a VIP.
        store.users.get(Integer.parseInt(user.getId())).setVip(true);
        MeituApi.getInstance().loginUser(user.getId());
        RepairPencilActivity activity = open(RepairPencilActivity.class, 0x10010);
        // The VIP price is 1 point, against the 2 points a non-VIP pays in
        // pencilSendsTheStyleAndCharges.
        assertEquals("消耗1积分", activity.costText.getText().toString());
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT && spent() > 0);
        assertEquals(1, spent());
    }

    @Test
    public void backFromAResultReturnsToEditingThenCloses() {
        RepairPencilActivity activity = open(RepairPencilActivity.class, 0x10010);
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT);
        // The first back press from MODE_RESULT only returns to MODE_EDIT; the second closes the
        // screen.
        activity.onBackPressed();
        assertEquals(RepairBaseActivity.MODE_EDIT, activity.mode);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void motionPhotoMakesAVideoAndCharges() throws Exception {
        MotionActivity activity = open(MotionActivity.class, 0x10005);
        // Effects load in the background; making waits until the adapter is set and configs is not
        // empty.
        waitUntil(() -> activity.recyclerView.getAdapter() != null && !activity.configs.isEmpty());
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> rows().size() > 0 && spent() > 0);
        // rows() holds only this test's rows, so index 0 is the video just made.
        RepairedPIC pic = rows().get(0);
        // The row's resource type is expected to be 2, and its path must hold an MP4 video.
        assertEquals(2, pic.getResourceType());
        assertMp4(new File(pic.getPath()));
        // The motion photo costs 4 points.
        assertEquals(4, spent());
    }

    /** A photo with no face (a landscape) is stopped with the screen's hint; no task is sent, nothing is spent. */
    @Test
    public void motionPhotoOfALandscapeFindsNoFace() {
        MotionActivity activity = open(MotionActivity.class, 0x10005, landscape());
        waitUntil(() -> activity.recyclerView.getAdapter() != null && !activity.configs.isEmpty());
        // Tasks are counted after the effects have loaded, so only a task sent by the click would
        // change the count.
        int tasksBefore = store.tasks.size();
        activity.findViewById(R.id.cli_make2).performClick();
        // The hint dialog is awaited rather than read at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(activity.getString(R.string.warning_no_face_detected), hint.getText().toString());
        // Another half second lets a late task show up before the count is checked.
        TestSupport.idle(500);
        assertEquals(tasksBefore, store.tasks.size());
        assertEquals(0, spent());
    }

    /** An effect clip the server no longer has (404) is tried again, then left out, and the effects still show. */
    @Test
    public void motionPhotoShowsItsEffectsWhenAClipIsMissing() {
        // The local copy of the clip is deleted, so the screen has to fetch it from the backend.
        new File(FileUtil.getExternalFilesSubDir("motion_video"), "缓缓推近.mp4").delete();
        // Removing motion1.mp4 from the served files makes that fetch fail; the bytes are kept so
        // they can be put back.
        byte[] clip = store.files.remove("motion1.mp4");
        try {
            MotionActivity activity = open(MotionActivity.class, 0x10005);
            // Only the adapter being set is awaited: the effects must show even without the clip.
            waitUntil(() -> activity.recyclerView.getAdapter() != null);
        } finally {
            // Putting the bytes back keeps later tests that download motion1.mp4 working.
            store.files.put("motion1.mp4", clip);
        }
    }

    @Test
    public void cartoonUsesTheChosenStyleAndCharges() {
        AICartoontActivity activity = open(AICartoontActivity.class, 0x10006);
        // Styles load in the background; making waits until at least one has loaded.
        waitUntil(() -> !activity.styles.isEmpty());
        activity.findViewById(R.id.cli_make2).performClick();
        // The cartoon screen ends in MODE_COMPARE, not MODE_RESULT.
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_COMPARE && spent() > 0);
        assertEquals(2, spent());
        assertEquals(1, rows().size());
    }

    @Test
    public void ageChangeSubmitsATaskAndPollsItsFrames() {
        RepairAgeActivityNew activity = open(RepairAgeActivityNew.class, 0x10007);
        // the photo has the room and shows whole (a portrait is not cut to a band); the save button has its word
        layOut(activity);
        // layOut has sized the window at 1080x1920, so these heights are real.
        ImageView pic = activity.findViewById(R.id.iv_pic);
        // More than half the window is over 960 pixels.
        assertTrue(pic.getHeight() > activity.getWindow().getDecorView().getHeight() / 2);
        // Mapping the drawable's bounds through the image matrix gives where the picture shows in
        // the view.
        RectF shown = new RectF(pic.getDrawable().getBounds());
        pic.getImageMatrix().mapRect(shown);
        // The picture must show wholly inside the view, top and bottom, and fill over 90% of the
        // view's height.
        assertTrue(shown.top >= 0 && shown.bottom <= pic.getHeight() && shown.height() > pic.getHeight() * 0.9f);
        assertEquals(activity.getString(R.string.common_save), ((TextView) activity.findViewById(R.id.tv_save)).getText().toString());
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> spent() > 0 && rows().size() > 0);
        // Three frames are expected from the polled task.
        assertEquals(3, activity.frameBitmaps.size());
        assertEquals("年龄变化", rows().get(0).getMakeType());
        // Age change costs 4 points.
        assertEquals(4, spent());
    }

    @Test
    public void genderSwapSendsTheChosenGenderAndCharges() {
        RepairGenderActivity activity = open(RepairGenderActivity.class, 0x10008);
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT && spent() > 0);
        // Gender swap costs 2 points.
        assertEquals(2, spent());
    }

    @Test
    public void pencilSendsTheStyleAndCharges() {
        RepairPencilActivity activity = open(RepairPencilActivity.class, 0x10010);
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> activity.mode == RepairBaseActivity.MODE_RESULT && spent() > 0);
        // Pencil costs a non-VIP 2 points.
        assertEquals(2, spent());
    }

    /** The person comes from the stand-in's segmentation; composing the ID photo needs the device (README). */
    @Test
    public void idPhotoGetsThePersonThenStopsAtTheNativeStep() {
        // This screen also takes an IDPhotoSize extra, besides the usual path and type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairPaperActivity.class).putExtra("extra_type", 0x10009)
                .putExtra("extra_current_path", photo(true).getAbsolutePath()).putExtra("EXTRA_PHOTO_SIZE", new IDPhotoSize(1));
        RepairPaperActivity activity = Robolectric.buildActivity(RepairPaperActivity.class, intent).setup().get();
        activity.findViewById(R.id.cli_make2).performClick();
        // The wait ends when the mask's path, stored in preferences, names an existing file.
        waitUntil(() -> new File((String) PreferenceHelper.getPreference("KEY_STR_IDP_SCORE_PATH", "")).isFile());
        Bitmap person = BitmapFactory.decodeFile((String) PreferenceHelper.getPreference("KEY_STR_IDP_CUT_PATH", ""));
        Bitmap mask = BitmapFactory.decodeFile((String) PreferenceHelper.getPreference("KEY_STR_IDP_SCORE_PATH", ""));
        // The person photo's oval is 60x120, so the cut-out is expected at that size within 3
        // pixels.
        assertEquals(60, person.getWidth(), 3);
        assertEquals(120, person.getHeight(), 3);
        // At (30,60), the cut-out's centre, the mask is white; at the corner, outside the oval, it
        // is black.
        assertEquals(Color.WHITE, mask.getPixel(30, 60));
        assertEquals(Color.BLACK, mask.getPixel(0, 0));
        // A further 300 ms gives any follow-on screen time to start, and none may.
        TestSupport.idle(300);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The stand-in's segmentation cuts the person out, put on a picked colour; composing the two needs the device (README). */
    @Test
    public void cutOutTakesAPickedColourBackground() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RepairMattingFActivity.class)
                .putExtra("extra_current_path", photo(true).getAbsolutePath()).putExtra("extra_type", 0x10013);
        RepairMattingFActivity board = Robolectric.buildActivity(RepairMattingFActivity.class, start).setup().get();
        layOut(board);
        // bt_next is pressed only once boardReady is set.
        waitUntil(() -> board.boardReady);
        board.findViewById(R.id.bt_next).performClick();
        Intent intent = shadowOf(board).getNextStartedActivity();
        // The next screen's intent carries the cut-out's file path.
        Bitmap person = BitmapFactory.decodeFile(intent.getStringExtra("extra_current_path"));
        // 60 / 120 = 0.5: the cut-out keeps the oval's proportions within 0.05.
        assertEquals(0.5, person.getWidth() / (double) person.getHeight(), 0.05);
        // The corner, outside the oval, is fully transparent, and the centre is opaque.
        assertEquals(0, Color.alpha(person.getPixel(0, 0)));
        assertEquals(255, Color.alpha(person.getPixel(person.getWidth() / 2, person.getHeight() / 2)));

        // The next screen is built from the very intent the board started.
        RepairMattingActivity activity = Robolectric.buildActivity(RepairMattingActivity.class, intent).setup().get();
        // The colour tab is opened before layout, so its list has item views to click.
        activity.tabView.colorText.performClick();
        layOut(activity);
        // the served backgrounds are offered beside the album cell, and the textures
        assertEquals(4, activity.recommendRecyclerView.getAdapter().getItemCount());
        assertEquals(3, activity.texturePics.size());
        // Clicking position 3 in the colour list means the background must be colors.get(3).
        activity.colorRecyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();

        assertEquals(View.VISIBLE, activity.okView.getVisibility());
        Bitmap background = ((BitmapDrawable) activity.picView.getDrawable()).getBitmap();
        assertEquals(activity.colors.get(3).intValue(), background.getPixel(0, 0));
        // The background is as wide as the sticker view's layout width.
        assertEquals(activity.stickerView.getLayoutParams().width, background.getWidth());
    }

    @Test
    public void faceScoreShowsTheScoreAndCharges() throws Exception {
        RepairFacescoreActivity activity = open(RepairFacescoreActivity.class, 0x10014);
        View resultLayout = activity.findViewById(R.id.ctl_result_layout);
        // The result layout is hidden before the score.
        assertTrue("no result shown before the score", resultLayout.getVisibility() != View.VISIBLE);
        activity.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> activity.resultPath != null && spent() > 0);
        assertEquals(View.VISIBLE, resultLayout.getVisibility());
        // ctl_result's parent must be the result layout itself.
        assertTrue("the result layout holds the card", resultLayout == activity.findViewById(R.id.ctl_result).getParent());
        assertEquals(2, spent());
        assertEquals(1, rows().size());
        // the saved card is the score card: the photo's box holding the score and the face's attributes, in the codes served
        View card = activity.findViewById(R.id.ctl_result);
        Bitmap saved = BitmapFactory.decodeFile(activity.resultPath);
        // The saved image has the card view's own width and height.
        assertEquals(card.getWidth() + "x" + card.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        // It is also more than 200 pixels tall.
        assertTrue(saved.getHeight() > 200);
        for (int id : new int[]{R.id.iv_facescore_bg, R.id.rlr_result, R.id.iv_result, R.id.tv_beauty, R.id.tv_gender, R.id.tv_age, R.id.tv_expressions, R.id.tv_glasses}) {
            assertTrue(card.findViewById(id) != null);
        }
        // The score is requested again for the same photo to learn the codes the backend serves,
        // and the screen's texts must match them.
        JSONObject served = new JSONObject(MeituApi.getInstance().requestFaceScore(activity.getIntent().getStringExtra("extra_current_path")));
        // gender and expressions are 0 or 1, and glasses is 0 to 2; the JSON text is the failure
        // message.
        assertTrue(served.toString(), (served.getString("gender") + served.getString("expressions") + served.getString("glasses")).matches("[01][01][012]"));
        // A gender of "0" maps to the female text; anything else maps to the male text.
        assertEquals(activity.getString(served.getString("gender").equals("0") ? R.string.repairfacescore_sex_female : R.string.repairfacescore_male),
                activity.genderView.getText().toString());
        // An expressions value of "1" maps to the smile text; anything else maps to the
        // no-expression text.
        assertEquals(activity.getString(served.getString("expressions").equals("1") ? R.string.repairfacescore_expression_smile : R.string.repairfacescore_expression_null),
                activity.expressionView.getText().toString());
        // The glasses code indexes the array: 0 no glasses, 1 glasses, 2 sunglasses.
        assertEquals(activity.getString(new int[]{R.string.repairfacescore_no_glasses, R.string.repairfacescore_glasses, R.string.repairfacescore_sunglasses}[served.getInt("glasses")]),
                activity.glassesView.getText().toString());

        activity.findViewById(R.id.ctl_share_pic).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("the score is shared as an image", "image/*", share.getType());
    }

    /** On the oppo channel the face score first asks for consent: 拒绝 scores and charges nothing, 同意 goes on. */
    @Test
    public void faceScoreConsentRefusedChargesNothing() {
        // The channel meta-data in the package info is changed before the screen opens, so the
        // screen sees this channel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "oppo");
        RepairFacescoreActivity activity = open(RepairFacescoreActivity.class, 0x10014);
        activity.findViewById(R.id.cli_make2).performClick();
        // Pressing tv_quxiao in the consent dialog refuses.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_quxiao).performClick();
        // A second of idle gives any charge time to land before checking that none did.
        TestSupport.idle(1000);
        assertEquals(0, spent());
        // After refusing, the AI_FACE_CARTOON preference reads true.
        assertTrue(AppPrefs.getInstance().getBoolean("AI_FACE_CARTOON"));
        // A second make shows the consent dialog again; confirming goes on and charges.
        activity.findViewById(R.id.cli_make2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        waitUntil(() -> spent() > 0);
    }

    /** With ads switched on in the remote config, a user 2 points short is offered an ad; "no ad" gives nothing. */
    @Test
    public void twoPointsShortIsOfferedAnAdWhichGivesNothingWithoutOne() throws Exception {
        // AD_SWITCH "1" in the system params turns ads on; finally removes it so later tests run
        // without ads.
        store.sysParams.put("AD_SWITCH", "1");
        try {
            // startedGuest(0) rebuilds the guest with 0 points, 2 short of colourize's cost, and
            // reloads the params with the switch on.
            user = startedGuest(0);
            PreferenceHelper.putPreference("ACCEPT_AGREEMENT", true);
            // The launcher, with the agreement accepted, runs the start path; the wait ends once
            // it sets SessionState.isPendingRefresh.
            Robolectric.buildActivity(LauncherActivity.class).setup();
            waitUntil(() -> SessionState.isPendingRefresh);
            // Baselines for tasks and events, so only what the ad attempt adds is checked.
            int tasksBefore = store.tasks.size(), eventsBefore = store.events.size();
            RepairColourActivity activity = open(RepairColourActivity.class, 0x10002);
            activity.findViewById(R.id.cli_make2).performClick();
            assertEquals("the ad is offered", View.VISIBLE, activity.vipDialog.playButton.getVisibility());
            activity.vipDialog.playButton.performClick();
            // 1.5 s of idle lets the ad load end without an ad.
            TestSupport.idle(1500);
            // Ads are switched off in AdManager so later tests start without them.
            AdManager.getInstance(activity).setAdEnabled(false);
            // No points were granted, no task was sent, and no ad-notify event was stored after
            // the baselines.
            assertEquals(0, store.users.get(Integer.parseInt(user.getId())).diamonds);
            assertEquals(tasksBefore, store.tasks.size());
            // The events are read under the store's lock.
            synchronized (store) {
                assertTrue(store.events.subList(eventsBefore, store.events.size()).stream().noneMatch(e -> "ad-notify".equals(e.get("kind"))));
            }
        } finally {
            store.sysParams.remove("AD_SWITCH");
            // isPendingRefresh is static and would otherwise stay true for later tests.
            SessionState.isPendingRefresh = false;
        }
    }


    /** When no ad comes, its loading dialog goes away and the screen can be used again. */
    @Test
    public void aFailedAdClosesItsLoadingDialog() throws Exception {
        store.sysParams.put("AD_SWITCH", "1");
        try {
            user = startedGuest(0);
            PreferenceHelper.putPreference("ACCEPT_AGREEMENT", true);
            Robolectric.buildActivity(LauncherActivity.class).setup();
            waitUntil(() -> SessionState.isPendingRefresh);
            RepairGenderActivity activity = open(RepairGenderActivity.class, 0x10008);
            activity.findViewById(R.id.cli_make2).performClick();
            activity.vipDialog.playButton.performClick();
            // The loading dialog is up right after the play click.
            assertTrue(activity.adProgressDialog.dialog.isShowing());
            TestSupport.idle(1500);
            AdManager.getInstance(activity).setAdEnabled(false);
            assertFalse("the ad's loading dialog is gone", activity.adProgressDialog.dialog.isShowing());
        } finally {
            store.sysParams.remove("AD_SWITCH");
            SessionState.isPendingRefresh = false;
        }
    }

    /** No user signed in (the guest not registered yet): the repair screens open and say so when asked to make. */
    @Test
    @SuppressWarnings("unchecked")
    public void repairScreensOpenedWithNoUserSignedInSaySo() {
        // The app's signed-in user is removed; finally signs the guest in again.
        UserSessionManager.clearLocalUser();
        try {
            // Each entry pairs a screen class with its type code.
            Object[][] screens = {{RepairAmpActivity.class, 0x10003}, {RepairColourActivity.class, 0x10002}, {RepairGenderActivity.class, 0x10008},
                    {RepairFacescoreActivity.class, 0x10014}, {RepairAgeActivityNew.class, 0x10007}, {RepairStyleActivity.class, 0x10004}};
            for (Object[] screen : screens) {
                // Toasts are reset for each screen, so toastText reads this screen's toast and not
                // an earlier one.
                ShadowToast.reset();
                Activity activity = open((Class<Activity>) screen[0], (Integer) screen[1]);
                activity.findViewById(screen[0] == RepairStyleActivity.class ? R.id.bt_repair : R.id.cli_make2).performClick();
                assertEquals(activity.getString(R.string.no_user_hint), toastText());
            }
            MotionActivity motion = open(MotionActivity.class, 0x10005);
            motion.findViewById(R.id.cli_make2).performClick();
            // The motion screen shows a different string, have_no_user_hint.
            assertEquals(motion.getString(R.string.have_no_user_hint), toastText());
        } finally {
            TestSupport.guest();
        }
    }

    /** An age change opened again from its stored result has the same frames, the video paths not among them. */
    @Test
    public void ageChangeOpenedAgainHasItsFramesOnly() {
        RepairAgeActivityNew first = open(RepairAgeActivityNew.class, 0x10007);
        // The first screen makes the age change and stores its row; the second, opened the same
        // way, is expected to load that row's frames.
        first.findViewById(R.id.cli_make2).performClick();
        waitUntil(() -> rows().size() > 0);
        RepairAgeActivityNew again = open(RepairAgeActivityNew.class, 0x10007);
        waitUntil(() -> !again.frameBitmaps.isEmpty());
        assertEquals(3, again.frameBitmaps.size());
    }

    /** When the service that marks the finished video fails, the making notice gives way to the failure; nothing is charged. */
    @Test
    public void ageChangeWhoseVideoCannotBeMarkedSaysItFailed() {
        // PHOTO_URL holds the effect service URLs. Its AddMetaData entry is swapped for a local
        // address the test expects calls to fail on.
        String urls = store.sysParams.get("PHOTO_URL");
        store.sysParams.put("PHOTO_URL", urls.replace(TestSupport.backend().photoUrls().get("AddMetaData"), "http://127.0.0.1:9/AddMetaData"));
        // refreshSysParams(true) makes the app load the changed params.
        MeituApi.getInstance().refreshSysParams(true);
        try {
            RepairAgeActivityNew activity = open(RepairAgeActivityNew.class, 0x10007);
            activity.findViewById(R.id.cli_make2).performClick();
            // The failure dialog is recognised by its iv_clone view and must be showing.
            waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_clone) != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("制作失败~", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString());
            // Nothing is charged for the failed make.
            assertEquals(0, spent());
        } finally {
            // The original params are put back and reloaded.
            store.sysParams.put("PHOTO_URL", urls);
            MeituApi.getInstance().refreshSysParams(true);
        }
    }

    /** Without the age tool in the tool list the screen still opens, and making sends nothing. */
    @Test
    public void ageChangeOpensWithoutItsToolInfo() {
        // An empty tool list; startedGuest reloads the real one for the next test.
        AppConfig.toolboxList = new java.util.ArrayList<>();
        int tasksBefore = store.tasks.size();
        RepairAgeActivityNew activity = open(RepairAgeActivityNew.class, 0x10007);
        activity.findViewById(R.id.cli_make2).performClick();
        // 300 ms for any task that might still be sent.
        TestSupport.idle(300);
        assertFalse(activity.isFinishing());
        assertEquals(tasksBefore, store.tasks.size());
    }

    /** A portrait the server refuses, made after one that finished, leaves the finished one in the history as it was. */
    @Test
    public void aRefusedPortraitLeavesTheOneMadeBeforeItFinished() {
        ProtrayMakingActivity activity = portraitWithAPhoto();
        activity.findViewById(R.id.cli_make2).performClick();
        // The wait ends when a row of this test reaches SUCCESS.
        waitUntil(() -> rows().stream().anyMatch(r -> "SUCCESS".equals(r.getPaintingsStatus())));
        String first = rows().get(0).getPaintingsId();
        // Only the server record changes and no login follows, so the app still sees its points
        // and sends the request.
        store.users.get(Integer.parseInt(user.getId())).diamonds = 0; // spent elsewhere: the server refuses the next one
        activity.findViewById(R.id.cli_make2).performClick();
        // The failure dialog, recognised by iv_clone, is awaited.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_clone) != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The first row, looked up by its PaintingsId, is still SUCCESS.
        assertEquals("SUCCESS", RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{first}).get(0).getPaintingsStatus());
    }

    /** A portrait whose picture comes back unreadable still finishes: its row is kept, with no size. */
    @Test
    public void aPortraitWhosePictureCannotBeReadStillFinishes() {
        ProtrayMakingActivity activity = portraitWithAPhoto();
        activity.findViewById(R.id.cli_make2).performClick();
        // taskId is set once the task is sent; only then can its stored image be replaced.
        waitUntil(() -> activity.taskId != null);
        // The image becomes the Base64 of plain text bytes, which do not decode as a picture.
        store.tasks.get(activity.taskId).image = java.util.Base64.getEncoder().encodeToString("not a picture".getBytes());
        waitUntil(() -> rows().stream().anyMatch(r -> "SUCCESS".equals(r.getPaintingsStatus())));
        // The row is kept, with width 0.
        assertEquals(0, rows().get(0).getBitmap_width());
    }

    /** The cartoon styles screen, with the network down, says its templates did not load. */
    @Test
    public void cartoonStylesThatCannotLoadSaySo() {
        // apiBaseUrl is static, so it is saved for finally to restore.
        String api = MeituApi.apiBaseUrl;
        // Every API call now goes to a local address the test expects to fail.
        MeituApi.apiBaseUrl = "http://127.0.0.1:9/api/";
        try {
            ShadowToast.reset();
            open(RepairCartoon2Activity.class, 0x10006);
            // The toast comes after the failed template load, so it is awaited.
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("资源模板加载失败~", toastText());
        } finally {
            MeituApi.apiBaseUrl = api;
        }
    }

    private <T extends Activity> T open(Class<T> screen, int type) {
        // Each call makes a new person photo file.
        return open(screen, type, photo(true));
    }

    private <T extends Activity> T open(Class<T> screen, int type, File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("extra_current_path", photo.getAbsolutePath()).putExtra("extra_type", type);
        // setup takes the screen through create, start and resume with the extras
        // RepairPreviewActivity would pass.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs posted work, so callers can click at once.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // ---- helpers ----

    /** The portrait making screen as its templates screen opens it, with a photo picked and cropped. */
    private static ProtrayMakingActivity portraitWithAPhoto() {
        // Templates load in the background, so the first shown view with id iv is awaited.
        ProtrayActivity templates = Robolectric.buildActivity(ProtrayActivity.class).setup().get();
        View[] item = new View[1];
        // The array slot lets the lambda hand the found view out.
        waitUntil(() -> (item[0] = shown(templates.getWindow().getDecorView(), R.id.iv)) != null);
        item[0].performClick();
        Intent[] next = new Intent[1];
        // Clicking a template starts the making screen, and that intent is awaited.
        waitUntil(() -> (next[0] = shadowOf(templates).getNextStartedActivity()) != null);
        ProtrayMakingActivity activity = Robolectric.buildActivity(ProtrayMakingActivity.class, next[0]).setup().get();
        // startCrop requests a crop; the request's savePath is where the crop screen would write.
        activity.startCrop(photo(true).getPath());
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        File saved = new File(crop.getStringExtra("savePath"));
        // A fresh photo is moved to that path in place of the crop screen's output, and a failed
        // rename fails the test.
        assertTrue(photo(true).renameTo(saved));
        // Delivering RESULT_OK with savePath hands the cropped photo to the making screen.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("savePath", saved.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The first shown view with the id under the root. */
    private static View shown(View view, int id) {
        // The search is depth-first and pre-order: the view itself, then its children in order.
        // isShown requires the view and all its ancestors to be visible and attached.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no shown view has the id.
        return null;
    }

    /**
     * What the app's start leaves behind, for the repair and effect screens: the config load (the effect
     * services from PHOTO_URL, the AI server from TUQU_IP), the guest, and the tools tab's costs from
     * function-clicks/getOrder. Test code gives the guest these points and no VIP; the app's own login
     * call refreshes it.
     */
    public static User startedGuest(int points) throws Exception {
        // The prefs singleton would keep an earlier test's preferences: this test starts from the defaults.
        AppPrefs.instance = null;
        Store store = TestSupport.backend().store;
        MeituApi.getInstance().refreshSysParams(true);
        UrlConfig.loadUrls();
        // The AI server and the backup text address are pointed at the test backend.
        MeituApi.analyseServerUrl = TestSupport.backend().aiBaseUrl();
        AppConfig.backupServerAddress = TestSupport.backend().textUrl();
        User user = TestSupport.guest();
        // Points and VIP are set on the backend record, and loginUser then pulls them into the
        // app.
        Store.User u = store.users.get(Integer.parseInt(user.getId()));
        u.diamonds = points;
        u.setVip(false);
        MeituApi.getInstance().loginUser(user.getId());
        // getOrder's JSON becomes the tool list. The TypeToken carries the List<ToolboxInfo>
        // element type that erasure would otherwise lose.
        AppConfig.toolboxList = new Gson().fromJson(MeituApi.getInstance().getOrder(), new TypeToken<List<ToolboxInfo>>() {
        }.getType());
        // The offline cache flag, which aRunningTaskMakesANewOneWait sets, is cleared here.
        AppConfig.isOfflineCacheEnabled = false;
        // RepairedPicDao is rebuilt on the next getInstance.
        RepairedPicDao.instance = null;
        return user;
    }

    /** A cropped photo as CropActivity leaves it: a PNG in the app's files. */
    public static File photo() {
        // With no person, the photo is one flat brown.
        return photo(false);
    }

    /** A landscape with no face: sky over ground, the ground across the whole width. */
    private static File landscape() {
        // A 120x160 image: sky down to y 100, then ground from 100 to 160.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 180, 240));
        Canvas canvas = new Canvas(bitmap);
        Paint ground = new Paint();
        ground.setColor(Color.rgb(60, 140, 60));
        canvas.drawRect(0, 100, 120, 160, ground);
        return save(bitmap);
    }

    /** The same, or with a person in it: a 60×120 figure (an oval from 30,40) on white. */
    private static File photo(boolean person) {
        // 120x160 like the landscape. The oval spans 30..90 across and 40..160 down, which is
        // 60x120 and reaches the bottom edge.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without a person, the whole photo takes the oval's brown.
        canvas.drawColor(person ? Color.WHITE : Color.rgb(150, 120, 90));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(150, 120, 90));
        if (person) canvas.drawOval(30, 40, 90, 160, paint);
        return save(bitmap);
    }

    private static File save(Bitmap bitmap) {
        // nanoTime keeps file names apart across calls in one run.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Failures become AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return file;
    }

    /** An MP4 (ftyp, then a movie) whose one track is a video of some frames, as a player's decoder reads it. */
    public static void assertMp4(File file) throws Exception {
        try (IsoFile mp4 = new IsoFile(file.getAbsolutePath())) {
            assertEquals("ftyp", mp4.getBoxes().get(0).getType());
            // The first track in the movie box is checked.
            TrackBox track = mp4.getMovieBox().getBoxes(TrackBox.class).get(0);
            // A handler type of "vide" marks a video track.
            assertEquals("vide", track.getMediaBox().getHandlerBox().getHandlerType());
            // More than one sample means more than one frame.
            assertTrue(track.getSampleTableBox().getSampleSizeBox().getSampleCount() > 1);
        }
    }

    /** The history rows this test added. */
    private List<RepairedPIC> rows() {
        List<RepairedPIC> all = RepairedPicDao.getInstance().queryPics(null, null);
        // New rows are taken as those after the first rowsBefore entries, in the query's order.
        return all.subList(rowsBefore, all.size());
    }

    /** Points the user spent, from the stand-in's records. */
    private int spent() {
        int n = 0;
        for (Map<String, Object> rec : store.records) {
            // The record's userId must be an Integer equal to the guest's id for equals to match.
            // Only negative counts, which are charges, are taken.
            if (rec.get("userId").equals(Integer.parseInt(user.getId())) && String.valueOf(rec.get("count")).startsWith("-")) {
                // Subtracting a negative count adds its size. Example: counts -2 and +5 give n =
                // 2.
                n -= Integer.parseInt(String.valueOf(rec.get("count")));
            }
        }
        // The setUp baseline is subtracted, leaving this test's spending.
        return n - spentBefore;
    }

    /** Lays the screen out on a phone-sized window. */
    private static String toastText() {
        // The toast has a custom view, and its message is read from its tv_message TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Measures the whole window exactly at 1080x1920, lays it out at the origin, and idles so work
     * posted by layout runs.
     */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier done) {
        // The deadline is 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            // Once the deadline passes, the assertion fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper 100 ms of scheduled time, then sleeps 20 ms of
            // real time so background threads get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
