package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.CombinationsLoraInfo;
import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.floatingview.FloatingPaintingView;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.floatingview.RingProgressBarView;
import com.obvetro.meitubao.view.fragment.HomeStaggerdFragment;
import com.obvetro.meitubao.view.ui.UnlockPaintingsAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.backend.Backend;
import standin.backend.Media;
import standin.backend.Store;

/** AI painting, text to image, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AIPaintingActivityTest {

    private static final String PROMPT = "一只在樱花树下弹吉他的橘猫，水彩风格";
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestSupport.backend();
    }

    @Before
    public void signInGuest() throws Exception {
        backend.store.tasks.clear();
        // The launcher sets the AI server address from the TUQU_IP sys-param before this screen opens.
        MeituApi.analyseServerUrl = backend.aiBaseUrl();
        // The guest the launcher registers. The session outlives a test, so the guest's points are
        // reset and read back each time.
        String id = TestSupport.guest().getId();
        backend.store.users.get(Integer.valueOf(id)).diamonds = Store.GUEST_POINTS;
        MeituApi.getInstance().loginUser(id);
    }

    /** Runs the main looper until the condition holds, while the app's pool threads work. */
    private static void await(BooleanSupplier condition) {
        assertTrue(TestSupport.await(condition));
    }

    /**
     * Home "+" opens AI painting; a model, a face photo and a typed prompt are made into a
     * painting, which the task socket brings back to the row of its task id; the result screen shows it,
     * the gallery search finds it by a word of its prompt, and it is published into the feed.
     */
    @Test
    @Config(qualifiers = "h1200dp") // a tall screen, so the result page lays its publish button out
    public void typedPromptIsPaintedFoundAndPublished() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.iv_add).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class, open).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        pickModel(activity, "动漫");
        activity.onActivityResult(264, Activity.RESULT_OK, new Intent().putExtra("savePath", AiToolsJobsTest.picture("face.png", Color.RED)));
        activity.promptEditText2.setText(PROMPT);
        activity.findViewById(R.id.cli_make2).performClick();

        await(() -> activity.taskID != null && "SUCCESS".equals(AiToolsJobsTest.localStatus(activity.taskID)));
        Media.Task task = backend.store.tasks.get(activity.taskID);
        assertEquals(PROMPT, task.prompt);
        assertFalse("the face photo is sent", task.face.isEmpty());
        RepairedPIC row = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{task.id}).get(0);
        assertEquals(PROMPT, row.getDescribe());
        assertEquals("动漫", row.getModelName());
        List<String> images = UnlockPaintingsAdapter.imagesOf(row);
        assertEquals(task.count, images.size());
        for (String image : images) { // the stand-in's pictures, of the size its shape gives
            BufferedImage picture = ImageIO.read(new File(image));
            assertEquals(task.w + "x" + task.h, picture.getWidth() + "x" + picture.getHeight());
        }
        HistoryFilter search = new HistoryFilter();
        search.searchWords = "橘猫";
        assertTrue(RepairedPicDao.getInstance().queryHistoryPage(search, 1, 300).stream().anyMatch(p -> task.id.equals(p.getPaintingsId())));

        FloatingPaintingView bubble = FloatingViewManager.getInstance().floatingView; // the waiting bubble, on by default
        await(() -> bubble.repairedPic != null && task.id.equals(bubble.repairedPic.getPaintingsId()));
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent result;
        do { // the started screens, app-wide: the result screen is among them
            result = shadowOf(activity).getNextStartedActivity();
        } while (!UnlockPaintingsNewActivity.class.getName().equals(result.getComponent().getClassName()));
        UnlockPaintingsNewActivity viewer = Robolectric.buildActivity(UnlockPaintingsNewActivity.class, result).setup().get();
        RecyclerView list = viewer.findViewById(R.id.recycler);
        await(() -> list.getChildCount() > 0);
        UnlockPaintingsAdapter.UnlockPaintingsHolder shown = (UnlockPaintingsAdapter.UnlockPaintingsHolder) list.getChildViewHolder(list.getChildAt(0));
        assertEquals(images, UnlockPaintingsAdapter.UnlockPaintingsHolder.getBanner(shown).getAdapter().getDataList());
        list.getChildAt(0).findViewById(R.id.tv_unlock_publish).performClick();
        Dialog upload = viewer.uploadDialog;
        ((EditText) upload.findViewById(R.id.tv_content)).setText("樱花下的橘猫");
        RecyclerView tags = upload.findViewById(R.id.recy_type);
        await(() -> tags.getChildCount() > 0);
        tags.getChildAt(0).findViewById(R.id.iv_bg).performClick();
        upload.findViewById(R.id.tv_queding).performClick();
        await(() -> backend.store.paintings.values().stream().anyMatch(p -> task.id.equals(p.taskId)));
        Store.Painting published = backend.store.paintings.values().stream().filter(p -> task.id.equals(p.taskId)).findFirst().get();
        assertEquals("樱花下的橘猫", published.title);
        assertEquals(PROMPT, published.show_key_words);

        HomeStaggerdFragment feed = (HomeStaggerdFragment) Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get().homeTabView.currentFragment;
        await(() -> feed.paintingsAdapter != null && feed.paintingsAdapter.getItems().stream()
                .anyMatch(p -> String.valueOf(published.id).equals(p.getPaintingsId())));
    }

    /** On a phone, 生成 while a task is still being made shows the wait dialog, which says so above 我知道了. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void generateWhileATaskRunsShowsTheWaitDialog() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        activity.promptEditText2.setText("一只猫");
        AppConfig.isOfflineCacheEnabled = true; // as the task socket sets it while a painting is being made
        try {
            activity.findViewById(R.id.cli_make2).performClick();
        } finally {
            AppConfig.isOfflineCacheEnabled = false;
        }
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy != null && busy.isShowing());
        TestSupport.assertPanelHolds(busy, R.id.tv_content, R.id.tv_back, R.id.iv_clone);
        TestSupport.assertOnScreen(busy.getWindow().getDecorView(), R.id.tv_content, R.id.tv_back);
        assertEquals("当前有作品正在制作中，请稍后再试~", ((TextView) busy.findViewById(R.id.tv_content)).getText().toString());
    }

    /**
     * With the bubble on and the AI server making another device's task, 立即生成's task waits in
     * the queue: the bubble, where the first Home placed it (FLOATING_X), lies whole in the window and shows
     * 排队中1 whole in its ring (no making dialog to update, and no crash), and once that task is gone the
     * painting is made.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQueuedPaintingShowsItsPlaceOnTheBubbleAndIsMade() throws Exception {
        AppPrefs.instance = null; // it keeps the settings of the first app it saw; this test's app has fresh ones
        AppPrefs.getInstance().putBoolean("Floating_Window", true);
        Media.Task first = new Media.Task();
        first.id = "other-device";
        backend.store.tasks.put(first.id, first);
        WebSocket device = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://" + backend.textUrl() + "/TaskInfo/1/other/"), new WebSocket.Listener() { }).join();
        // From the start: the first Home stores the bubble's place (FLOATING_X), then its "+" opens AI painting.
        PreferenceHelper.putPreference("ACCEPT_AGREEMENT", true);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        await(() -> AppPrefs.getInstance().getInt("FLOATING_X") != 878); // Home's value in place of the default
        TestSupport.saveScreen(home.getWindow().getDecorView(), "home-top-bar");
        home.findViewById(R.id.iv_add).performClick();
        Intent open;
        do { // the started screens, app-wide: AI painting is among them
            open = shadowOf(home).getNextStartedActivity();
        } while (!AIPaintingActivity.class.getName().equals(open.getComponent().getClassName()));
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class, open).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        activity.promptEditText2.setText(PROMPT);
        activity.findViewById(R.id.cli_make2).performClick();
        device.sendText("{\"id\":\"other-device\"}", true).join(); // the server starts making it first

        FloatingViewManager bubbles = FloatingViewManager.getInstance();
        await(() -> bubbles.floatingView != null && "排队中1".equals(FloatingPaintingView.getProgressBar(bubbles.floatingView).text));
        TestSupport.saveScreen(activity.getWindow().getDecorView(), "painting-queued-bubble");
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.progress); // the ring that shows 排队中1
        assertBubbleWhole(bubbles.floatingView);
        device.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
        await(() -> activity.taskID != null && "SUCCESS".equals(AiToolsJobsTest.localStatus(activity.taskID)));
        assertEquals(PROMPT, backend.store.tasks.get(activity.taskID).prompt);
    }

    /** The bubble, where it is shown, lies whole in its window, and its ring's words fit inside the ring. */
    private static void assertBubbleWhole(FloatingPaintingView bubble) {
        int[] at = new int[2];
        bubble.getLocationInWindow(at);
        int window = bubble.getRootView().getWidth();
        assertTrue("bubble at x " + at[0] + ", " + bubble.getWidth() + " wide, in a window " + window + " wide",
                at[0] >= 0 && at[0] + bubble.getWidth() <= window);
        RingProgressBarView ring = FloatingPaintingView.getProgressBar(bubble);
        float words = ring.textPaint.measureText(ring.text);
        assertTrue("\"" + ring.text + "\" (" + words + " px) inside the ring", words <= 2 * ring.radius && ring.getWidth() >= 2 * ring.radius);
    }

    /** A preset chosen from 我的组合 paints with its LoRA at the strength it was saved with (0.6). */
    @Test
    public void aChosenPresetPaintsWithItsLoraStrength() throws Exception {
        backend.store.combinations.clear();
        MeituApi.getInstance().createCombinations("水彩六成", 1, Arrays.asList(new CombinationsLoraInfo(1, 0.6)));
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        activity.findViewById(R.id.cli_resultant).performClick();
        RecyclerView presets = activity.resultantDialog.recyclerView;
        await(() -> presets.getChildCount() > 0);
        presets.getChildAt(0).performClick(); // the preset's name row opens its entries
        await(() -> presets.getChildCount() > 1);
        presets.getChildAt(1).findViewById(R.id.tv).performClick();
        assertEquals("1", activity.selectedModel.getId());
        activity.promptEditText2.setText(PROMPT);
        activity.findViewById(R.id.cli_make2).performClick();

        await(() -> activity.taskID != null && "SUCCESS".equals(AiToolsJobsTest.localStatus(activity.taskID)));
        RepairedPIC row = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{activity.taskID}).get(0);
        // the painting keeps the LoRAs it was requested with, each rate as sent
        assertEquals("[\"0.6\"]", row.getLoraRate());
        assertTrue(row.getLoralId(), row.getLoralId().contains("\"rate\":0.6"));
    }

    /** 更多模型 opens the model pop over the catalogue's models. */
    @Test
    public void moreModelsOpensTheModelPop() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        activity.findViewById(R.id.cli__model_pop).performClick();
        assertTrue(activity.modelSortPop.popupWindow.isShowing());
        assertEquals(activity.modelList, activity.modelSortPop.allModels);
        assertFalse(activity.modelSortPop.allModels.isEmpty());
    }

    /** The style search: two styles picked, then the first and the second tapped again, leaves none picked. */
    @Test
    public void styleSearchLetsGoOfBothPickedStyles() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null && !activity.loraGroups.isEmpty());
        activity.findViewById(R.id.cli_lora_search).performClick();
        RecyclerView grid = activity.loraSearchPop.recyclerView;
        grid.setItemAnimator(null);
        for (int row : new int[]{0, 1, 0, 1}) {
            TestSupport.firstRow(grid);
            grid.getChildAt(row).performClick();
        }
        assertTrue(activity.loraSearchPop.selectedLoras.isEmpty());
    }

    /** The model pop, its third style picked and then opened again over models of no style, lists all of them. */
    @Test
    public void modelPopOpenedAgainOverFewerStylesListsAllItsModels() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        List<ModelInfo> styled = new ArrayList<>();
        for (String style : new String[]{"写实", "动漫", "国风"}) {
            ModelInfo model = new ModelInfo(String.valueOf(10 + styled.size()), style + "模型", style);
            model.setStyle(style);
            styled.add(model);
        }
        View anchor = activity.findViewById(R.id.cli__model_pop);
        activity.modelSortPop.show(anchor, styled, styled.get(0));
        RecyclerView labels = activity.modelSortPop.labelRecycler;
        TestSupport.firstRow(labels);
        labels.getChildAt(3).findViewById(R.id.cli_pain).performClick();
        await(() -> activity.modelSortPop.adapter.getItemCount() == 1);
        activity.modelSortPop.popupWindow.dismiss();

        activity.modelSortPop.show(anchor, activity.modelList, activity.selectedModel);
        await(() -> activity.modelSortPop.adapter.getItemCount() == activity.modelList.size());
    }

    /** Taps the model of that name in the model rows, laid out as on a phone. */
    private static void pickModel(AIPaintingActivity activity, String name) {
        for (int r = 0; r < activity.modelContainer.getChildCount(); r++) {
            RecyclerView row = activity.modelContainer.getChildAt(r).findViewById(R.id.rv_model);
            TestSupport.firstRow(row);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (name.contentEquals(((TextView) row.getChildAt(i).findViewById(R.id.tv_look)).getText())) {
                    row.getChildAt(i).findViewById(R.id.cli_pain).performClick();
                    assertEquals(name, activity.selectedModel.getModelName());
                    return;
                }
            }
        }
        throw new AssertionError("no model " + name);
    }

    @Test
    public void tooFewPointsOpensThePayOrAdDialogInsteadOfSubmitting() throws Exception {
        String id = UserSessionManager.getCurrentUser().getId();
        backend.store.users.get(Integer.valueOf(id)).diamonds = 1;
        MeituApi.getInstance().loginUser(id);
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);

        activity.promptEditText2.setText("一只猫");
        activity.findViewById(R.id.cli_make2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.loadingDialog.isShowing());
        // The points-short dialog says so and names its ways on in the app's words.
        assertTrue(AICreationJobsTest.texts(activity.loadingDialog.dialog.getWindow().getDecorView())
                .containsAll(Arrays.asList("积分不足~", "关闭", "做任务", "去支付")));
        Thread.sleep(500);
        assertTrue(backend.store.tasks.isEmpty());
    }

    /** Function 2 lists its template's pose pictures; each function shows its own tools; the mask choice and clearing the upload. */
    @Test
    public void functionsShowTheirToolsAndThePoseFunctionListsItsPictures() throws Exception {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        assertTrue(activity.imageUrls.get(0).endsWith("src1.png"));
        assertEquals(activity.imageUrls.size(), activity.sourceAdapter.getItemCount());

        selectFunction(activity, 9);
        assertEquals(View.GONE, activity.findViewById(R.id.cli_daub).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cli_code).getVisibility());
        selectFunction(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cli_daub).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cli_posture).getVisibility());

        activity.findViewById(R.id.cli_masking_reverse).performClick();
        assertEquals(1, activity.batchIndex);
        assertTrue(activity.findViewById(R.id.cli_masking_reverse).isSelected());
        assertFalse(activity.findViewById(R.id.cli_masking_select).isSelected());

        // Clearing the upload hides the similarity controls and shows the import hint again.
        activity.findViewById(R.id.cli_top_5).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.seekBar_similar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_relevant).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cli_import).getVisibility());
    }

    private static void selectFunction(AIPaintingActivity activity, int id) {
        for (int i = 0; i < activity.functionList.size(); i++) {
            if (activity.functionList.get(i).getId() == id) {
                activity.currentFunction = activity.functionList.get(i);
            }
        }
        activity.applyFunctionInfo();
    }

    /** Opening the advanced settings shows their panels and, to a non-VIP user, the VIP pass hint; the seed icon opens its help. */
    @Test
    public void advancedSettingsOpenWithTheVipPassHint() throws Exception {
        AppConfig.isAnalyticsEnabled = true;
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);

        activity.toggleSwitch.setIsOpen(false);
        activity.toggleSwitch.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cli_negative).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cli_pass).getVisibility());

        activity.findViewById(R.id.iv_seed_user).performClick();
        assertTrue(activity.seedDialog.showing);
        TestSupport.assertPanelHolds(activity.seedDialog.dialog, R.id.tv_title, R.id.tv_hit, R.id.tv_back);
        activity.findViewById(R.id.cli_canvas).performClick(); // the blank-canvas sizes
        TestSupport.assertPanelHolds(ShadowDialog.getLatestDialog(), R.id.cli_1, R.id.cli_2, R.id.cli_3);
    }

    /** The first free painting's result is the free template's own picture, not function 2's two pose pictures. */
    @Test
    public void firstFreePaintingShowsTheFreeTemplatesPicture() throws Exception {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        activity.freeImageUrls.add(backend.aiBaseUrl() + "files/free1.png");
        activity.startPaintingTask();
        await(() -> activity.repairedPic != null);
        assertEquals(1, new Gson().fromJson(activity.repairedPic.getImage_list(), List.class).size());
    }

    /** Opened again with the functions cached (posted from the cache, then from the server), the pose function lists its two pictures once. */
    @Test
    public void poseFunctionListsItsPicturesOnceWhenOpenedAgain() throws Exception {
        AIPaintingActivity first = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> first.currentFunction != null);
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> activity.currentFunction != null);
        TestSupport.idle(1500);
        assertEquals(2, activity.imageUrls.size());
    }

    /** A tap on the face restore option turns it on, and the next tap turns it off again. */
    @Test
    public void faceRestoreOptionTurnsOffAtTheNextTap() throws Exception {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        boolean before = activity.faceRestoreOn;
        activity.findViewById(R.id.cli_repair_ordinary).performClick();
        assertEquals(!before, activity.faceRestoreOn);
        activity.findViewById(R.id.cli_repair_ordinary).performClick();
        assertEquals(before, activity.faceRestoreOn);
    }

    /** A tap on the face editor option turns it on, and the next tap turns it off again. */
    @Test
    public void faceEditorOptionTurnsOffAtTheNextTap() throws Exception {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        boolean before = activity.faceEditorOn;
        activity.findViewById(R.id.cli_repair_senior).performClick();
        assertEquals(!before, activity.faceEditorOn);
        activity.findViewById(R.id.cli_repair_senior).performClick();
        assertEquals(before, activity.faceEditorOn);
    }

    /**
     * Text pasted into the prompt leaves face restore as the user set it; the prompt of a copied
     * painting, pasted, brings back that painting's negative prompt and shows the prompt once.
     */
    @Test
    public void pastingIntoThePromptKeepsFaceRestoreAsSet() throws Exception {
        RepairedPIC copied = new RepairedPIC();
        copied.setDescribe(PROMPT);
        copied.setNegative_prompt("模糊");
        AppPrefs.getInstance().putString("COPY_MSG_CONFIG", new Gson().toJson(copied));
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);
        if (!activity.faceRestoreOn) {
            activity.findViewById(R.id.cli_repair_ordinary).performClick(); // the user turns it on
        }
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText(null, "一只猫"));
        activity.promptEdit.onTextContextMenuItem(android.R.id.paste);
        assertEquals("一只猫", activity.promptEdit.getText().toString());
        assertTrue(activity.faceRestoreOn);

        activity.promptEdit.setText("");
        clip.setPrimaryClip(ClipData.newPlainText(null, PROMPT));
        activity.promptEdit.onTextContextMenuItem(android.R.id.paste);
        assertEquals(PROMPT, activity.promptEdit.getText().toString());
        assertEquals("模糊", activity.editNegativePrompt.getText().toString());
    }

    /** Opened again with the models cached (applied from the cache, then from the server), the favourites tab lists a stored favourite once. */
    @Test
    public void aFavouriteModelIsListedOnceWhenOpenedAgain() throws Exception {
        AppPrefs.getInstance().putString("KEY_COLLECT_MODEl", "[\"动漫\"]");
        AIPaintingActivity first = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !first.modelGroups.isEmpty());
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        await(() -> !activity.modelGroups.isEmpty());
        TestSupport.idle(1500);
        activity.findViewById(R.id.cli_collect_model).performClick();
        assertEquals(1, activity.modelAdapter.getItemCount());
        assertEquals("动漫", activity.modelAdapter.getModelList().get(0).getModelName());
    }
}
