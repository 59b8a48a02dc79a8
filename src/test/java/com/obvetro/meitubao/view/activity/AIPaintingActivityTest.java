package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.backend.Backend;
import standin.backend.Media;
import standin.backend.Store;

/** Job 24: AI painting, text to image, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AIPaintingActivityTest {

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
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void promptIsSubmittedAsTextToImageTask() throws Exception {
        ActivityController<AIPaintingActivity> controller = Robolectric.buildActivity(AIPaintingActivity.class).setup();
        AIPaintingActivity activity = controller.get();
        await(() -> !activity.modelGroups.isEmpty() && activity.currentFunction != null);

        activity.promptEditText2.setText("一只猫");
        activity.findViewById(R.id.cli_make2).performClick();

        await(() -> !backend.store.tasks.isEmpty());
        Media.Task task = backend.store.tasks.values().iterator().next();
        assertEquals("image", task.kind);
        assertTrue(task.prompt, task.prompt.startsWith("一只猫"));
        // The accepted task's follow-up thread hands its pictures to the screen's handler seconds later;
        // let it arrive, then leave the screen (which drops pending messages) so it lands in no later test.
        for (int i = 0; i < 200 && !activity.mainHandler.hasMessages(277); i++) {
            Thread.sleep(50);
        }
        controller.pause().stop().destroy();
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
    }
}
