package com.obvetro.meitubao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.utils.ConfigLoader;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;

/**
 * What the app's tests share: one backend stand-in for the whole test run (MeituApi reads its address once,
 * when the class loads, so it is started before any test touches MeituApi and never stopped), and a guest
 * registered through the app's own account call.
 */
public final class TestSupport {
    private static Backend backend;

    private TestSupport() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return backend;
    }

    /**
     * Registers (or logs in) this device's guest as LauncherActivity does, and returns it. The first time,
     * the app's own config route (the sys-params fetch, then ConfigLoader as BaseActivity runs it) loads the remote config, whose
     * rows point the AI server, the task socket and the effect services at the stand-in, so that no test
     * reaches the fixed addresses the code names as defaults.
     */
    public static User guest() {
        backend();
        User user = MeituApi.getInstance().getAccount(new ArrayList<>(), false);
        if (user == null) {
            throw new AssertionError("no guest user");
        }
        if (!MeituApi.analyseServerUrl.startsWith(backend.aiBaseUrl())) {
            MeituApi.getInstance().fetchSysParams();
            ConfigLoader.getInstance().loadInitConfig(Robolectric.buildActivity(Activity.class).get());
            long end = System.currentTimeMillis() + 15_000;
            while (!MeituApi.analyseServerUrl.startsWith(backend.aiBaseUrl())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("remote config not applied: " + MeituApi.analyseServerUrl);
                }
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return user;
    }

    /** Runs the main looper for the given real time while the app's background threads work. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    /** Runs the main looper while the background requests finish, until the condition holds (20 s at most). */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /** Lays the list out on a phone-sized screen and returns its first row. */
    /** Keeps the app's eight pool threads busy, as a slow network would, until the latch is counted down. */
    public static CountDownLatch holdThePool() {
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 8; i++) {
            ThreadPoolOperator.getInstance().execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        return release;
    }

    public static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    /**
     * Lays the dialog out at its window's size (the screen's, where the window wraps or fills it) and asserts that its
     * panel, ll_parent (which the dialog rounds and sizes), holds each of the views, shown with a size and within its bounds.
     */
    public static void assertPanelHolds(Dialog dialog, int... ids) {
        View decor = dialog.getWindow().getDecorView();
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        DisplayMetrics screen = decor.getResources().getDisplayMetrics();
        decor.measure(spec(window.width, screen.widthPixels), spec(window.height, screen.heightPixels));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        ViewGroup panel = decor.findViewById(R.id.ll_parent);
        for (int id : ids) {
            View view = decor.findViewById(id);
            View up = view;
            while (up != panel && up.getParent() instanceof View) {
                up = (View) up.getParent();
            }
            Rect inPanel = new Rect(0, 0, view.getWidth(), view.getHeight());
            if (up == panel) {
                panel.offsetDescendantRectToMyCoords(view, inPanel);
            }
            assertTrue(decor.getResources().getResourceEntryName(id) + " " + inPanel + " in the panel", up == panel
                    && view.getWidth() > 0 && view.getHeight() > 0 && new Rect(0, 0, panel.getWidth(), panel.getHeight()).contains(inPanel));
        }
    }

    /**
     * Lays the window's root (an activity's or dialog's decor view, or a pop-up's content) out at its window's size
     * on the screen the test's qualifiers give, and asserts that each view is shown with a size and, once its
     * scrolling parents are scrolled to it as a user would scroll, lies whole inside each parent and the window;
     * a text view's words are also whole (measured under {@code @GraphicsMode(NATIVE)}).
     */
    public static void assertOnScreen(View root, int... ids) {
        layOut(root);
        for (int id : ids) {
            View view = root.findViewById(id);
            String name = root.getResources().getResourceEntryName(id);
            assertTrue(name + " shown with a size", view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            for (View up = view; up != root; ) {
                up = (View) up.getParent();
                Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                ((ViewGroup) up).offsetDescendantRectToMyCoords(view, rect);
                Rect seen = new Rect(up.getScrollX(), up.getScrollY(), up.getScrollX() + up.getWidth(), up.getScrollY() + up.getHeight());
                assertTrue(name + " " + rect + " whole in " + up.getClass().getSimpleName() + " " + seen, seen.contains(rect));
            }
            if (view instanceof TextView) {
                assertWordsWhole((TextView) view);
            }
        }
    }

    /** Asserts that the text view shows all its words: no line is ellipsized, and its lines fit its width and height. */
    public static void assertWordsWhole(TextView text) {
        Layout layout = text.getLayout();
        if (layout == null || text.getText().length() == 0) {
            return;
        }
        String name = text.getId() > 0 ? text.getResources().getResourceEntryName(text.getId()) : "text";
        int width = text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight();
        int height = text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
        assertTrue(name + " \"" + text.getText() + "\" fits its height " + height, layout.getHeight() <= height + 1);
        for (int line = 0; line < layout.getLineCount(); line++) {
            assertTrue(name + " \"" + text.getText() + "\" not ellipsized", layout.getEllipsisCount(line) == 0);
            assertTrue(name + " \"" + text.getText() + "\" fits its width " + width, layout.getLineWidth(line) <= width + 1);
        }
    }

    /** Each view is words a user reads: its text, or an empty field's hint. */
    public static void assertReads(View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            String name = root.getResources().getResourceEntryName(id);
            assertTrue(name + " is words", view instanceof TextView);
            CharSequence words = ((TextView) view).length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            assertTrue(name + " reads something", words != null && words.toString().trim().length() > 0);
        }
    }

    /** Lays the root out at its window's size and draws it into target/screens/NAME.png, to look at. */
    public static void saveScreen(View root, String name) {
        layOut(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void layOut(View root) {
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams window = root.getLayoutParams();
        int width = window instanceof WindowManager.LayoutParams ? window.width : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = window instanceof WindowManager.LayoutParams ? window.height : ViewGroup.LayoutParams.MATCH_PARENT;
        root.measure(spec(width, screen.widthPixels), spec(height, screen.heightPixels));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private static int spec(int size, int screen) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** A finger drawn across the view from (fromX, y) to (toX, y), in the view's own coordinates. */
    public static void drawStroke(View view, float y, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 8; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 8, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
