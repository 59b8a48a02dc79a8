package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;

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
}
