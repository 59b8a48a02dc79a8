/*
 * Robolectric tests for the prompt helpers in AIPaintingActivity and for AIVideoActivity's
 * modifier library: a random prompt, a prompt read from a reference picture, the AI assistant's
 * streamed expansion, and picking words from the modifier library dialog. Each test builds an
 * activity and taps a view. It then either polls with waitFor until asynchronous work shows up in
 * the activity's fields or views, or idles the main looper so that posted UI work runs before its
 * checks. The layout tests pin a small xxhdpi screen and native graphics, so sizes, positions and
 * visibility are laid out for real.
 */
package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.view.activity.AiToolsJobsTest.awaitEarlierTask;
import static com.obvetro.meitubao.view.activity.AiToolsJobsTest.loadConfig;
import static com.obvetro.meitubao.view.activity.AiToolsJobsTest.picture;
import static com.obvetro.meitubao.view.activity.AiToolsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/** Inside AI painting: a random prompt, the prompt read from a picture, and the AI text assistant. */
@RunWith(RobolectricTestRunner.class)
public class PromptJobsTest {
    /**
     * Runs before every test in this order: the guest session, a wait for any task left from an
     * earlier test, the static offline-cache flag switched off, then the config load, so no test
     * inherits cache state from the last one.
     */
    @Before
    public void login() {
        TestSupport.guest();
        awaitEarlierTask();
        AppConfig.isOfflineCacheEnabled = false;
        loadConfig();
    }

    /**
     * Reads the main prompt box et_senior_msg as plain text; an unfilled box gives "", which the
     * waits below treat as not yet filled.
     */
    private static String prompt(AIPaintingActivity activity) {
        return ((EditText) activity.findViewById(R.id.et_senior_msg)).getText().toString();
    }

    @Test
    public void randomPromptFillsThePrompt() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        // The random prompt arrives asynchronously, so the click is followed by polling rather
        // than an immediate check.
        activity.findViewById(R.id.cli_random_senior).performClick();
        assertTrue("random prompt", waitFor(() -> !prompt(activity).isEmpty()));
        // Besides the visible text, the activity must also record a non-null, non-empty cueWordId
        // for the chosen prompt.
        assertTrue(activity.cueWordId != null && !activity.cueWordId.isEmpty());
    }

    @Test
    public void promptIsReadFromTheReferencePicture() throws Exception {
        // The path returned by the picture helper goes in as the ORIGINAL_PATH extra, which the
        // activity receives when it is built with this intent.
        Intent intent = new Intent().putExtra("ORIGINAL_PATH", picture("reference.png", Color.RED));
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_extract).performClick();
        // Only the phrase 主色调 is required in the read prompt, not its whole text.
        assertTrue("prompt read", waitFor(() -> prompt(activity).contains("主色调")));
    }

    @Test
    public void aiAssistantStreamsAnExpandedPrompt() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_senior_msg)).setText("一只猫");
        // Before the tap the thinking animation is not shown, so the tap alone decides what
        // appears.
        assertFalse("the thinking animation waits in its row", activity.findViewById(R.id.tv_seekingAnim).isShown());
        activity.findViewById(R.id.cli_aiInput).performClick();
        // The reply streams in pieces; COMPLETE is the state that ends the wait, and only then is
        // the buffer compared.
        assertTrue("reply streamed", waitFor(() -> activity.keywordInput.state == KeyWordAiInputView.InputState.COMPLETE));
        // Expected text is the assistant's aiTitle inside 【】 followed by the typed prompt
        // unchanged, for example 【title】一只猫.
        assertEquals("【" + activity.keywordInput.aiTitle + "】一只猫", activity.keywordInput.resultBuffer.toString());
        // The visible tv_seekWord must show exactly the buffered reply, with nothing missing and
        // nothing added.
        assertEquals(activity.keywordInput.resultBuffer.toString(), ((TextView) activity.findViewById(R.id.tv_seekWord)).getText().toString());
    }

    /**
     * The modifier library is one panel: its buttons, the modifiers and OK sit on it, inside its window (75% of a
     * 360×640dp phone), before and after a modifier is picked.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void modifierLibraryKeepsItsButtonsOnItsPanel() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        // The tab list and modifier list load asynchronously; the library is opened only once both
        // are non-empty, so it has tabs and words to show.
        assertTrue(waitFor(() -> !activity.tabInfos.isEmpty() && !activity.detailsList2.isEmpty()));
        activity.findViewById(R.id.cli_copy_senior).performClick();
        // The library is whichever dialog was shown most recently, so no other dialog may open
        // between the click and this line.
        Dialog library = ShadowDialog.getLatestDialog();
        TestSupport.assertPanelHolds(library, R.id.cli_random_senior, R.id.cli_copy_senior,
                R.id.cli_paste_senior, R.id.cli_empty_senior, R.id.id_flowlayout, R.id.bt_ok);
        TestSupport.assertOnScreen(library.getWindow().getDecorView(), R.id.tv_miaosu, R.id.et_dialog_msg, R.id.cli_empty_senior,
                R.id.recy_tab, R.id.id_flowlayout, R.id.bt_ok);
        // a tab's modifier picked: it joins the selection above, and OK stays on the panel
        RecyclerView tabs = library.findViewById(R.id.recy_tab);
        // Adapter position 2 is the third tab; findViewHolderForAdapterPosition returns null when
        // that row is not laid out, so fewer than three tabs makes this line throw.
        tabs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv).performClick();
        // Idling the main looper lets the tab switch refill the flow layout before its first chip
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup modifiers = library.findViewById(R.id.id_flowlayout);
        modifiers.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a pick, the strip of picks recy_histort_them appears above, and the input, the
        // words and OK must still be on screen with it.
        TestSupport.assertOnScreen(library.getWindow().getDecorView(), R.id.recy_histort_them, R.id.et_dialog_msg, R.id.id_flowlayout, R.id.bt_ok);
    }

    /** A modifier picked and tapped again leaves nothing picked: the strip of picks goes and the hint is back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void modifierTappedAgainEmptiesTheSelection() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        assertTrue(waitFor(() -> !activity.tabInfos.isEmpty() && !activity.detailsList2.isEmpty()));
        activity.findViewById(R.id.cli_copy_senior).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog library = ShadowDialog.getLatestDialog();
        RecyclerView tabs = library.findViewById(R.id.recy_tab);
        tabs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup modifiers = library.findViewById(R.id.id_flowlayout);
        // Two taps on the same first chip: the first picks it and the second unpicks it; idling
        // after each tap applies each update before the next tap.
        for (int tap = 0; tap < 2; tap++) {
            modifiers.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With nothing picked, the dialog's input is empty, its hint tv_miaosu shows again and the
        // strip of picks is hidden.
        assertEquals("", ((EditText) library.findViewById(R.id.et_dialog_msg)).getText().toString());
        assertTrue("the hint is back", library.findViewById(R.id.tv_miaosu).isShown());
        assertFalse("no strip of picks", library.findViewById(R.id.recy_histort_them).isShown());
    }

    /** In AI视频's modifier library a word sits on its chip, so a finger on the word fills the input. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoLibraryWordTappedFillsTheInput() {
        Backend backend = TestSupport.backend();
        // One label group titled 运镜 holding two words; the first, 镜头缓慢推进, becomes the first chip
        // that the tap below must hit.
        backend.store.sysParams.put("tvqu_get_aimotion_label", "[{\"title\":\"运镜\",\"label\":[\"镜头缓慢推进\",\"左右摇摆\"]}]");
        try {
            // Reloads the system parameters so the activity built next reads the label list just
            // stored.
            MeituApi.getInstance().fetchSysParams();
            AIVideoActivity activity = Robolectric.buildActivity(AIVideoActivity.class).setup().get();
            activity.findViewById(R.id.cl_pic_modifier).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog library = ShadowDialog.getLatestDialog();
            library.findViewById(R.id.cli_empty_senior).performClick();
            View decor = library.getWindow().getDecorView();
            // Writes an image of the dialog as laid out, under the name video-library.
            TestSupport.saveScreen(decor, "video-library");
            View word = ((ViewGroup) library.findViewById(R.id.id_flowlayout)).getChildAt(0).findViewById(R.id.tv);
            // The rect starts as the word's own bounds; offsetDescendantRectToMyCoords moves it
            // into decor coordinates, so its centre is where a finger on the word lands.
            Rect at = new Rect(0, 0, word.getWidth(), word.getHeight());
            ((ViewGroup) decor).offsetDescendantRectToMyCoords(word, at);
            long t = SystemClock.uptimeMillis();
            // A real DOWN and UP 50 ms apart go through the decor view, so hit-testing decides
            // which view takes the tap; performClick on the chip would skip that and could not
            // show the word being covered.
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            // The input must hold exactly the first word, with nothing else around it.
            assertEquals("镜头缓慢推进", ((EditText) library.findViewById(R.id.et_dialog_msg)).getText().toString());
        } finally {
            // Both the backend's stored parameter and the session's cached copy are removed even
            // when an assertion fails, so later tests do not get this label list.
            backend.store.sysParams.remove("tvqu_get_aimotion_label");
            SessionState.sessionCache.remove("tvqu_get_aimotion_label");
        }
    }
}
