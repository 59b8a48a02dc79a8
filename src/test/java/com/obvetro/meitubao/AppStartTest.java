/*
 * Boots the app through the Application named in the manifest and the one activity that answers
 * the LAUNCHER intent, then takes the consent dialog either way. Accepting leads to a walk:
 * waitForNextActivity runs the main looper, taps any shown bt_next button and returns the next
 * started intent, which is then built as the next activity, until HomeActivity appears or five
 * hops pass. Each screen goes through show, which prints its texts and those of an open dialog,
 * then saves a numbered PNG. Refusing must finish the launcher and kill the process.
 */
package com.obvetro.meitubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LauncherActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.Backend;

/**
 * Starts the app as its host does (README: "Start the app"): the Application from the manifest, then the
 * LAUNCHER activity, following each activity it starts. Each screen is printed (activity and visible texts)
 * and saved as target/screens/NN-Name.png, on a 360×760dp phone screen. The backend stand-in serves every request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi") // a phone's screen
public class AppStartTest {
    /**
     * Shared by both tests; TestSupport starts it once for the whole run, and the first test reads
     * its user store to confirm the registration.
     */
    private static Backend backend;
    /**
     * Numbers the saved screens; JUnit builds a new instance for each test method, so the count
     * restarts at zero in each test.
     */
    private int shot;

    @BeforeClass
    public static void startBackend() {
        // Runs once, before either test builds an activity, so the app's first requests already
        // have a backend to reach.
        backend = TestSupport.backend();
    }

    @Test
    public void consentRegistersAGuestAndOpensHome() {
        // No application is set in @Config, so this checks that the manifest's Application was the
        // one created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppTu);
        // setup() runs create, start and resume, which is what opens the consent dialog read next.
        Activity activity = Robolectric.buildActivity(launcherClass(), launcherIntent()).setup().get();
        show(activity);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the consent dialog", consent);
        consent.findViewById(R.id.btn_affirm).performClick();
        // If five hops pass without reaching HomeActivity, the assertion after the loop fails.
        for (int hop = 0; hop < 5 && !(activity instanceof HomeActivity); hop++) {
            Intent next = waitForNextActivity(activity);
            // A null here means 30 seconds of real time passed with no activity started.
            assertNotNull("no activity started after " + activity.getClass().getSimpleName(), next);
            // Building from the started intent hands its extras to the next screen.
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            show(activity);
        }
        assertTrue(activity instanceof HomeActivity);
        assertNotNull("guest user registered", UserSessionManager.getUser());
        // The session keeps the id as a string while the backend keys users by int, so a
        // non-numeric id throws here.
        assertTrue(backend.store.users.containsKey(Integer.parseInt(UserSessionManager.getUser().getId())));
    }

    @Test
    public void refusingConsentEndsTheApp() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_deny).performClick();
        assertTrue(launcher.isFinishing());
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // More than one match would leave the starting screen ambiguous, so exactly one is
        // required.
        assertEquals(1, found.size());
        // Setting the class name makes the intent explicit, so activityClass can read its
        // component.
        return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass() {
        return activityClass(launcherIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, letting the background requests to the backend finish, until a start.
     * A screen that waits for the user (the guide's "next" button) is tapped on as a user would.
     */
    private static Intent waitForNextActivity(Activity from) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 100 ms and runs what background threads have
            // posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View nextButton = from.findViewById(R.id.bt_next);
            // A shown bt_next is tapped again every round until an activity starts.
            if (nextButton != null && nextButton.isShown()) {
                nextButton.performClick();
            }
            // getNextStartedActivity consumes the recorded intent, so the next call sees only
            // later starts.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    private void show(Activity activity) {
        // Gives posted UI updates 500 ms of looper time so the texts read are the filled-in ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + activity.getClass().getName() + ": " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen, so it is printed only while still
        // showing.
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  DIALOG " + dialog.getClass().getName() + ": " + dialogTexts);
        }
        // For example, the third screen, HomeActivity, is saved as "03-HomeActivity".
        TestSupport.saveScreen(root, String.format("%02d-%s", ++shot, activity.getClass().getSimpleName()));
    }

    private static void collectTexts(View view, List<String> texts) {
        // Both INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts appear in hierarchy order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
