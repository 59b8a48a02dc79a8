/*
 * Robolectric tests for saving model and LoRA presets from ModelResultantDialog, listing and
 * removing them in ResultantDialog, and the actions of the result screen
 * UnlockPaintingsNewActivity: publishing, saving with the storage permission granted or refused,
 * and 再次生成. Paintings reach the result screen through PaintingCache, filled before the activity is
 * built. Outcomes are read either from the test backend's store (its combinations and paintings
 * maps) or from Robolectric shadows: the latest dialog, requested permissions, started activities
 * and content resolver inserts. The guest user kept by the @Before method lets the checks match
 * store rows to this user's numeric id.
 */
package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.view.activity.AiToolsJobsTest.finishedPainting;
import static com.obvetro.meitubao.view.activity.AiToolsJobsTest.awaitEarlierTask;
import static com.obvetro.meitubao.view.activity.AiToolsJobsTest.loadConfig;
import static com.obvetro.meitubao.view.activity.AiToolsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.Infos.CombinationsLoraInfo;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.ui.dialog.AuthorityDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ModelResultantDialog;
import com.obvetro.meitubao.view.ui.dialog.ResultantDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Model + LoRA presets, and publishing from the result viewer. */
@RunWith(RobolectricTestRunner.class)
public class ResultJobsTest {
    /**
     * Set before each test; its string id is parsed to an int, so comparisons against store rows
     * use a boxed Integer.
     */
    private User guest;

    @Before
    public void login() {
        // Session setup, the wait for an earlier task, the offline cache switched off and the
        // config load run in this order before every test.
        guest = TestSupport.guest();
        awaitEarlierTask();
        AppConfig.isOfflineCacheEnabled = false;
        loadConfig();
    }

    @Test
    public void presetOfAPaintingsModelAndLorasIsSaved() {
        RepairedPIC pic = new RepairedPIC();
        // Model id, tag names, LoRA rates and LoRA ids are JSON, with the three arrays holding one
        // entry each.
        pic.setModelId("{\"id\":1}");
        pic.setModelName("通用");
        pic.setTagName("[\"水彩\"]");
        pic.setLoraRate("[\"0.8\"]");
        pic.setLoralId("[{\"id\":1}]");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The runnable argument is given an empty lambda, so nothing runs when the dialog invokes
        // it.
        ModelResultantDialog dialog = new ModelResultantDialog(host, () -> { }, pic);
        dialog.showDialog();
        dialog.modelInput.setText("我的组合");
        // The preset name is typed first, so the save triggered by backButton carries 我的组合.
        dialog.backButton.performClick();
        int uid = Integer.parseInt(guest.getId());
        // Stored userId values are compared with equals against a boxed Integer, so a value stored
        // as a Long or a String would never match.
        assertTrue("preset saved", waitFor(() -> TestSupport.backend().store.combinations.values().stream()
                .anyMatch(c -> c.get("userId").equals(uid) && "我的组合".equals(c.get("combinationName")))));
        Map<String, Object> saved = TestSupport.backend().store.combinations.values().stream()
                .filter(c -> "我的组合".equals(c.get("combinationName"))).findFirst().get();
        // The model JSON is stored as given, and the lora field must carry the 0.8 rate.
        assertEquals("{\"id\":1}", saved.get("model").toString());
        assertTrue(saved.get("lora").toString().contains("0.8"));
    }

    /** A video's model and style, which carry no rate, are saved as a preset too. */
    @Test
    public void presetOfAVideosModelAndStyleIsSaved() {
        RepairedPIC pic = new RepairedPIC();
        pic.setControlNetType("Video");
        pic.setModelName("视频");
        // A video painting keeps its model and style in the videoConfig JSON; the check below
        // expects the style id "5" to end up in the preset's lora field.
        pic.setVideoConfig("{\"video_type\":\"2\",\"modelName\":\"动漫\",\"style\":\"5\",\"styleName\":\"水彩\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ModelResultantDialog dialog = new ModelResultantDialog(host, () -> { }, pic);
        dialog.showDialog();
        dialog.modelInput.setText("视频组合");
        dialog.backButton.performClick();
        assertTrue("preset saved", waitFor(() -> TestSupport.backend().store.combinations.values().stream()
                .anyMatch(c -> "视频组合".equals(c.get("combinationName")) && c.get("lora").toString().contains("5"))));
        // removeIf on the map's values view deletes the matching entries from the map itself.
        TestSupport.backend().store.combinations.values().removeIf(c -> "视频组合".equals(c.get("combinationName"))); // the run shares this guest
    }

    /** On a phone the publish dialog's title, range, tags, 禁止下载原图 switch and 发布 are reached; a finished painting is published. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finishedPaintingIsPublished() throws Exception {
        RepairedPIC pic = finishedPainting();
        pic.setKeyWords("蓝色");
        pic.setDescribe("蓝色");
        pic.setModelId("{\"id\":1,\"name\":\"通用\"}");
        // The publish check below expects ratio "1:1" for this shape value of 1.
        pic.setShape(1);
        List<RepairedPIC> pics = new ArrayList<>();
        pics.add(pic);
        // The cache is filled before the activity is built, and the list is polled until the row
        // appears.
        PaintingCache.getInstance().setPaintings(pics);
        UnlockPaintingsNewActivity activity = Robolectric.buildActivity(UnlockPaintingsNewActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertTrue("painting shown", waitFor(() -> list.getChildCount() > 0));
        list.getChildAt(0).findViewById(R.id.tv_unlock_publish).performClick();
        // The publish dialog is read from the activity's uploadDialog field rather than from the
        // latest dialog.
        Dialog upload = activity.uploadDialog;
        assertTrue(upload.isShowing());
        ((EditText) upload.findViewById(R.id.tv_content)).setText("蓝天");
        RecyclerView tags = upload.findViewById(R.id.recy_type);
        assertTrue("tags loaded", waitFor(() -> tags.getChildCount() > 0));
        TestSupport.assertOnScreen(upload.getWindow().getDecorView(), R.id.iv_clone, R.id.tv_content, R.id.cli_ai_title, R.id.sp_range,
                R.id.recy_type, R.id.tv_bandownload, R.id.iv_bandownload, R.id.tv_tip, R.id.tv_queding);
        // Taps the first tag listed; the check below expects paintingTagId 2, so the backend's
        // first tag must have id 2.
        tags.getChildAt(0).findViewById(R.id.iv_bg).performClick();
        upload.findViewById(R.id.tv_queding).performClick();
        int uid = Integer.parseInt(guest.getId());
        // The published row must belong to the guest and carry the typed title 蓝天, the 1:1 ratio
        // and the tapped tag.
        assertTrue("published", waitFor(() -> TestSupport.backend().store.paintings.values().stream()
                .anyMatch(p -> p.userId == uid && "蓝天".equals(p.title) && "1:1".equals(p.ratio) && p.paintingTagId == 2)));
    }

    /** With no storage permission held: 保存's prompt asks the device on 确定, and once granted the painting is saved. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void saveAsksForStorageAndSavesOnceGranted() throws Exception {
        UnlockPaintingsNewActivity activity = tapSaveOnAFinishedPainting();
        // The cast fails if any dialog other than the save prompt was shown last.
        CommonDialog prompt = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.premission_hide), prompt.tvContent.getText().toString());
        prompt.findViewById(R.id.tv_queding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means the tap on 确定 made no permission request, which the next line reports.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the device is asked", asked);
        ShadowContentResolver gallery = shadowOf(activity.getContentResolver());
        // Counting inserts before the grant means only inserts caused by the grant satisfy the
        // wait below.
        int savedBefore = gallery.getInsertStatements().size();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions); // the user allows it
        // new int[n] holds zeros, and PERMISSION_GRANTED is 0, so every requested permission is
        // reported granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue("saved to the gallery", waitFor(() -> gallery.getInsertStatements().size() > savedBefore));
    }

    /** With storage refused: the storage-denied dialog's panel holds its message and its 取消 / 去开启 buttons. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void saveWithStorageRefusedOffersTheSettings() throws Exception {
        UnlockPaintingsNewActivity activity = tapSaveOnAFinishedPainting();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Every result is set to PERMISSION_DENIED, which is -1, so the whole request counts as
        // refused.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        Dialog denied = ShadowDialog.getLatestDialog();
        // The dialog shown after refusal must be an AuthorityDialog that is currently showing.
        assertTrue(denied instanceof AuthorityDialog && denied.isShowing());
        assertTrue(((TextView) denied.findViewById(R.id.et_senior_msg)).getText().toString().startsWith("存储权限已被禁止"));
        assertEquals("取消", ((TextView) denied.findViewById(R.id.but_cancel)).getText().toString());
        assertEquals("去开启", ((TextView) denied.findViewById(R.id.but_ok)).getText().toString());
        TestSupport.assertPanelHolds(denied, R.id.et_senior_msg, R.id.but_cancel, R.id.but_ok);
    }

    /** 再次生成 on a face-optimize painting swiped to from the first opens the face editor on that painting. */
    @Test
    public void againOnASwipedToFaceOptimizePaintingEditsThatPainting() throws Exception {
        RepairedPIC first = finishedPainting();
        RepairedPIC face = finishedPainting();
        // Only the second painting is a face-optimize one, so the intent reveals which painting
        // the button acted on.
        face.setControlNetType("Face-Optimize");
        PaintingCache.getInstance().setPaintings(new ArrayList<>(Arrays.asList(first, face)));
        UnlockPaintingsNewActivity activity = Robolectric.buildActivity(UnlockPaintingsNewActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Scrolling is laid out asynchronously, so the second row's holder is polled until it
        // exists.
        list.scrollToPosition(1);
        assertTrue("second painting shown", waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_unlock_again).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIFaceActivity.class.getName(), opened.getComponent().getClassName());
        // TaskId must be the swiped-to painting's id, not the first painting's.
        assertEquals(face.getPaintingsId(), opened.getStringExtra("TaskId"));
    }

    @Test
    public void presetIsListedAndRemoved() throws Exception {
        List<CombinationsLoraInfo> loras = new ArrayList<>();
        loras.add(new CombinationsLoraInfo(1, 0.8));
        // The preset is created through the API before the dialog loads, so the list has a row
        // named 待删组合 to remove.
        MeituApi.getInstance().createCombinations("待删组合", 1, loras);
        int uid = Integer.parseInt(guest.getId());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResultantDialog dialog = new ResultantDialog(host, null);
        dialog.loadCombinations();
        assertTrue("presets listed", waitFor(() -> dialog.recyclerView.getChildCount() > 0));
        dialog.recyclerView.getChildAt(0).performClick(); // the preset's name row opens its entries
        // Rows' remove icons appear only after the name row is opened, so this waits for a shown
        // one.
        assertTrue("presets listed", waitFor(() -> findRemove(dialog.recyclerView) != null));
        findRemove(dialog.recyclerView).performClick();
        // The wait ends when no preset of this user named 待删组合 remains in the store.
        assertTrue("preset removed", waitFor(() -> TestSupport.backend().store.combinations.values().stream()
                .noneMatch(c -> c.get("userId").equals(uid) && "待删组合".equals(c.get("combinationName")))));
    }

    /** The remove icon of the first preset row shown. */
    /** The result screen shows a finished painting, and the user taps its 保存. */
    private UnlockPaintingsNewActivity tapSaveOnAFinishedPainting() throws Exception {
        List<RepairedPIC> pics = new ArrayList<>();
        pics.add(finishedPainting());
        PaintingCache.getInstance().setPaintings(pics);
        UnlockPaintingsNewActivity activity = Robolectric.buildActivity(UnlockPaintingsNewActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertTrue("painting shown", waitFor(() -> list.getChildCount() > 0));
        // Taps 保存 on the only painting and returns with the resulting prompt still open; the
        // callers read it and answer it.
        list.getChildAt(0).findViewById(R.id.tv_unlock_download).performClick();
        return activity;
    }

    /**
     * Returns the first row's iv that is present and shown, or null when none is, which the waits
     * above poll on.
     */
    private static View findRemove(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View remove = list.getChildAt(i).findViewById(R.id.iv);
            if (remove != null && remove.isShown()) return remove;
        }
        return null;
    }
}
