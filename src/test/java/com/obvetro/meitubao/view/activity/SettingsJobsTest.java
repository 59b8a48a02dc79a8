/*
 * Robolectric tests for the settings and support screens: the settings hub, clearing paintings,
 * language and night mode, the floating window, the teen-mode password, the web, filing, about and
 * revocation pages, and feedback. setUp only takes the in-process Backend and the logged-in guest
 * from TestSupport. Tests that change preferences or server data put some of it back themselves,
 * in a finally block or at the end of the test. Tests tap views, then check the stored
 * preferences, the backend store's records or the next started intent. The helpers find visible
 * text by its words, check that a switch has a label on its line, check that the password digit
 * slots sit inside their box, and write a small JPEG.
 */
package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.TestSupport.await;
import static com.obvetro.meitubao.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ParentalControlHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.UpgradeDialog;
import com.obvetro.util.ScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.backend.Backend;

/** Settings and support: settings hub, display preferences, teen mode, legal pages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Backend backend;
    private User guest;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        guest = TestSupport.guest();
    }

    // ---- settings hub ----

    /** On a phone each of the hub's switches sits in a row with the words that say what it turns on. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsRowsOpenTheirScreens() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View screen = settings.getWindow().getDecorView();
        // The hub's four switches; assertLabelled then checks each has visible words beside it in
        // its row.
        int[] switches = {R.id.switch_make_record, R.id.switch_parental_mode, R.id.switch_optimize, R.id.switch_definition};
        TestSupport.assertOnScreen(screen, switches);
        assertLabelled(screen, switches);
        // rows and screens are paired by index, so a row added here needs its screen at the same
        // position.
        int[] rows = {R.id.ctl_lan, R.id.ctl_about, R.id.ctl_filing, R.id.ctl_revocation, R.id.ctl_floating};
        Class<?>[] screens = {LanguageActivity.class, TuQuAboutActivity.class, FilingActivity.class, RevocationActivity.class, BubbleActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** 清空画作, once 确定 is tapped, removes the gallery's finished paintings. */
    @Test
    public void clearPaintingsRemovesThemOnceConfirmed() {
        // Two paintings go into the local database marked SUCCESS, with the resource type the
        // gallery reads.
        for (String id : new String[]{"clear-1", "clear-2"}) { // finished paintings, as the AI screens keep them
            RepairedPIC pic = new RepairedPIC();
            pic.setPaintingsId(id);
            pic.setPaintingsStatus("SUCCESS");
            pic.setResourceType(4);
            pic.setCreateTime(System.currentTimeMillis());
            RepairedPicDao.getInstance().insertPic(pic);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ctl_clear_history).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("清空画作", ((TextView) confirm.findViewById(R.id.tv_tile)).getText().toString());
        confirm.findViewById(R.id.but_ok).performClick();
        // Confirming closes the dialog before the deletion finishes.
        assertFalse(confirm.isShowing());
        // Deletion runs in the background, so this polls a query that uses one placeholder for
        // each of the two ids.
        assertTrue("both paintings are gone", await(() -> RepairedPicDao.getInstance()
                .queryPics("PaintingsId=? or PaintingsId=?", new String[]{"clear-1", "clear-2"}).isEmpty()));
    }

    // ---- display preferences ----

    @Test
    public void languageChoiceIsStoredAndBroadcast() {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = language.findViewById(R.id.lv);
        // The row built for position 3 is the one expected to store English; its view is made and
        // clicked directly, with no scrolling.
        list.getAdapter().getView(3, null, list).performClick();
        assertEquals("English", PrefsHelper.getInstance().getString("KEY_STR_LANGUAGE"));
        // Only the last broadcast counts, since others may have been sent earlier in the run.
        assertEquals(LanguageActivity.LANGUAGE_CHANGED_ACTION, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
        assertTrue(language.isFinishing());
        // Put back to follow the system, so later tests run in the default language.
        PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "System_Language");
    }

    /** Dark, then light, then follow-the-system, each picked by the words it shows and saved after the restart prompt. */
    @Test
    public void eachNightOptionSetsItsModeAfterTheRestartPrompt() {
        // A plain, never-shown Activity serves only as the context that ScreenUtils reads and
        // writes the stored mode with.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        // Starts from stored mode 0 and returns to it in finally, so a failing option does not
        // carry its mode into other tests.
        ScreenUtils.setNightMode(app, 0);
        try {
            // Three parallel arrays: the words tapped, the value ScreenUtils then stores, and the
            // AppCompat default mode, for example 深色模式 gives 1 and MODE_NIGHT_YES.
            String[] options = {"深色模式", "浅色模式", "跟随系统"};
            int[] stored = {1, 0, 2};
            int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
            for (int i = 0; i < options.length; i++) {
                // resumed but not made visible, which would run the recreations each new mode asks of the open screens
                NightActivity night = Robolectric.buildActivity(NightActivity.class).create().start().postCreate(null).resume().get();
                TextView option = shownText(night, options[i]);
                // the follow-system words label the switch beside them
                (i == 2 ? night.findViewById(R.id.switch_button) : option).performClick();
                // 完成 brings up the restart prompt, and the mode is saved only after its tv_queding
                // is tapped.
                shownText(night, "完成").performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
                // The option's words are the failure message, so a failed check names the option.
                assertEquals(options[i], stored[i], ScreenUtils.getNightMode(app));
                assertEquals(options[i], modes[i], AppCompatDelegate.getDefaultNightMode());
                assertTrue(night.isFinishing());
            }
        } finally {
            ScreenUtils.setNightMode(app, 0);
        }
    }

    /** The text view of the screen, shown with all its parents, that reads the words. */
    private static TextView shownText(Activity screen, String words) {
        // The search starts at the content view, so the window's decor outside the layout is never
        // searched.
        TextView found = shownText(screen.findViewById(android.R.id.content), words);
        if (found == null) {
            throw new AssertionError("nothing reads " + words);
        }
        return found;
    }

    /**
     * Depth-first search in child order that returns the first match, where the words must equal
     * the whole text. A view that is INVISIBLE or GONE stops the search of its whole subtree, so
     * only text shown with all its parents can match.
     */
    private static TextView shownText(android.view.View view, String words) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = shownText(group.getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** On a phone the floating-window screen has its title, and both switches (the second shown once the first is on) their labels. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bubbleSwitchTogglesTheFloatingWindowPref() {
        // Set off first, so the first tap turns it on and the second turns it off again.
        AppPrefs.getInstance().putBoolean("Floating_Window", Boolean.FALSE);
        BubbleActivity bubble = Robolectric.buildActivity(BubbleActivity.class).setup().get();
        bubble.findViewById(R.id.switch_open).performClick();
        assertTrue(AppPrefs.getInstance().getBoolean("Floating_Window"));
        View screen = bubble.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.iv_back, R.id.tv_title, R.id.switch_open, R.id.switch_pop);
        // The title must have text, not just be laid out.
        assertTrue(((TextView) screen.findViewById(R.id.tv_title)).length() > 0);
        assertLabelled(screen, R.id.switch_open, R.id.switch_pop);
        bubble.findViewById(R.id.switch_open).performClick();
        assertFalse(AppPrefs.getInstance().getBoolean("Floating_Window"));
    }

    // ---- teen mode ----

    /** On a phone both password screens show their field and the four digits inside the box the code taps and shakes. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void parentalPasswordIsSetThenChecked() {
        ParentalPasswordActivity create = Robolectric.buildActivity(ParentalPasswordActivity.class).setup().get();
        assertDigitsInTheirBox(create.getWindow().getDecorView());
        TestSupport.assertOnScreen(create.getWindow().getDecorView(), R.id.btn_confirm);
        ((EditText) create.findViewById(R.id.et_password_input)).setText("123");
        assertFalse(create.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) create.findViewById(R.id.et_password_input)).setText("2580");
        create.findViewById(R.id.btn_confirm).performClick();
        // The new password is saved only after the dialog's own btn_confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Gives the saved result time to be set before it is read.
        idle(300);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(ParentalControlHelper.isParentalModeEnabled(create));

        PasswordInputActivity wrong = Robolectric.buildActivity(PasswordInputActivity.class).setup().get();
        assertDigitsInTheirBox(wrong.getWindow().getDecorView());
        TestSupport.assertOnScreen(wrong.getWindow().getDecorView(), R.id.tv_forgot_password);
        ((EditText) wrong.findViewById(R.id.et_password_input)).setText("1111");
        // 700 ms is longer than the half second the check waits after the fourth digit, so the
        // check has run by then.
        idle(700);
        assertFalse(wrong.isFinishing());
        assertEquals(android.view.View.VISIBLE, wrong.findViewById(R.id.tv_error).getVisibility());

        PasswordInputActivity right = Robolectric.buildActivity(PasswordInputActivity.class).setup().get();
        ((EditText) right.findViewById(R.id.et_password_input)).setText("2580");
        idle(700);
        assertTrue(right.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
    }

    /** A digit taken back within half a second of the fourth stops that check: the three left stay, with no error. */
    @Test
    public void digitTakenBackBeforeTheCheckKeepsTheRest() {
        PasswordInputActivity check = Robolectric.buildActivity(PasswordInputActivity.class).setup().get();
        EditText field = check.findViewById(R.id.et_password_input);
        // The fourth digit is taken back at once, well before the half-second wait ends.
        field.setText("2581");
        field.setText("258");
        idle(700);
        // All three remaining digits stay, so no check cleared the field.
        assertEquals("258", field.getText().toString());
        assertFalse(check.findViewById(R.id.tv_error).getVisibility() == android.view.View.VISIBLE);
    }

    /** With teen mode on, 忘记密码 sends the code to the account's own number, and the passed code leaves that number as it was. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forgottenTeenPasswordKeepsThePhone() {
        String phone = "+8613812345678";
        // The number is set both on the server record and on the session user, so the dialog sends
        // to the account's own number and the server can compare.
        backend.store.users.get(Integer.parseInt(guest.getId())).phoneNumber = phone;
        UserSessionManager.getCurrentUser().setPhoneNumber(phone);
        // Turned on before the hub opens, so its switch starts open and a tap asks for the
        // password.
        ParentalControlHelper.setParentalModeEnabled(RuntimeEnvironment.getApplication(), true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ISwitch teenMode = settings.findViewById(R.id.switch_parental_mode);
        // The switch's state may be set after setup, so this polls it.
        assertTrue(await(teenMode::getIsOpen));
        teenMode.performClick();
        // Built from the intent the switch started, which asks for the teen password before
        // turning the mode off.
        PasswordInputActivity check = Robolectric.buildActivity(PasswordInputActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        check.findViewById(R.id.tv_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_send_code).performClick();
        // smsCodes is keyed by phone number, so a code under this key shows where it went.
        assertTrue("the code goes to 13812345678", await(() -> backend.store.smsCodes.containsKey(phone)));
        ((EditText) dialog.findViewById(R.id.et_verification_code)).setText(backend.store.smsCodes.get(phone));
        TestSupport.saveScreen(dialog.getWindow().getDecorView(), "teen-forgot-password");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(check::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The server's number for the account is unchanged after the code passes.
        assertEquals(phone, backend.store.users.get(Integer.parseInt(guest.getId())).phoneNumber);
    }

    // ---- legal and info pages ----

    @Test
    public void webPageShowsTitleAndLoadsTheUrl() {
        Intent page = new Intent().putExtra("EXTRA_TITLE", "隐私政策").putExtra("EXTRA_URL", "https://legal.example/privacy.html");
        SimpleWebviewActivity web = Robolectric.buildActivity(SimpleWebviewActivity.class, page).setup().get();
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://legal.example/privacy.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void filingLinkOpensTheLookupPage() {
        FilingActivity filing = Robolectric.buildActivity(FilingActivity.class).setup().get();
        TextView link = filing.findViewById(R.id.tv_app2);
        Spanned text = (Spanned) link.getText();
        // The first clickable span is run directly with the link view, as a tap on it would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent next = shadowOf(filing).getNextStartedActivity();
        assertEquals(SimpleWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://beian.miit.gov.cn/", next.getStringExtra("EXTRA_URL"));
    }

    /** The About page's update check offers the newer version; its OK button downloads the package. */
    @Test
    public void aboutUpdateDownloadsTheNewVersion() {
        Map<String, Object> version = new LinkedHashMap<>();
        // A newer version with code 2, whose package URL points at the backend's files.
        version.put("versionCode", 2);
        version.put("clientVersion", "1.1.0");
        version.put("notes", "修复已知问题");
        version.put("clientUrl", backend.aiBaseUrl() + "files/app.apk");
        // Uses the app's own channel, so the version applies to this build.
        version.put("channel", AppTu.getInstance().getChannel());
        backend.store.files.put("app.apk", new byte[]{'P', 'K', 3, 4});
        backend.store.clientVersions.add(version);
        try {
            TuQuAboutActivity about = Robolectric.buildActivity(TuQuAboutActivity.class).setup().get();
            assertEquals("联系客服", ((TextView) about.findViewById(R.id.tv_kefu2)).getText().toString());
            TextView check = about.findViewById(R.id.tv_check_version);
            assertEquals("检查更新", check.getText().toString());
            check.performClick();
            // The update check goes over the network, so this waits for the UpgradeDialog to be
            // the latest dialog.
            assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog));
            TextView later = ShadowDialog.getLatestDialog().findViewById(R.id.but_cancel), now = ShadowDialog.getLatestDialog().findViewById(R.id.but_ok);
            assertEquals(about.getString(R.string.warning_update_next), later.getText().toString());
            assertEquals(about.getString(R.string.warning_update_now), now.getText().toString());
            now.performClick();
            // The download lands as retouch.apk in the download directory.
            File apk = new File(FileUtil.getExternalOrInternalDir("download"), "retouch.apk");
            assertTrue("the package is downloaded", await(() -> apk.length() == 4));
        } finally {
            // Cleared in finally, so later tests find no newer version.
            backend.store.clientVersions.clear();
        }
    }

    @Test
    public void revocationOpensTheAppDetails() {
        RevocationActivity revocation = Robolectric.buildActivity(RevocationActivity.class).setup().get();
        revocation.findViewById(R.id.btn_go).performClick();
        Intent next = shadowOf(revocation).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The intent's data is a package: URI, whose scheme-specific part is the package name.
        assertEquals(revocation.getPackageName(), next.getData().getSchemeSpecificPart());
    }

    // ---- feedback and complaints ----

    @Test
    public void complaintWithTwoPhotosIsUploadedAndListed() throws Exception {
        // EXTRA_SHOW_TYPE 1 opens the form as a complaint, which is stored with type 投诉.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra(ReportActivity.EXTRA_SHOW_TYPE, 1)).setup().get();
        // Size before submitting; the new feedback is then read at this index.
        int feedbacks = backend.store.feedbacks.size();
        ((EditText) report.findViewById(R.id.et_feedback)).setText("作品被盗用");
        ((EditText) report.findViewById(R.id.et_phone)).setText("13800138000");
        // The first slot of the photo grid opens the picker, whose result below carries the two
        // paths in selectItems.
        TestSupport.firstRow(report.recyclerFeedback).findViewById(R.id.iv).performClick();
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(photo(Color.RED), photo(Color.BLUE)));
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", photos));
        report.findViewById(R.id.tv_commit).performClick();
        assertTrue(await(report::isFinishing));
        Map<String, Object> fb = backend.store.feedbacks.get(feedbacks);
        assertEquals("投诉", fb.get("type"));
        assertEquals("作品被盗用", fb.get("content"));
        assertEquals(Integer.parseInt(guest.getId()), ((Map<?, ?>) fb.get("user")).get("id"));
        // The image URLs come back joined by commas; splitting must give exactly two.
        List<String> urls = Arrays.asList(((String) fb.get("imgUrl")).split(","));
        assertEquals(2, urls.size());
        for (int i = 0; i < 2; i++) {
            // Each URL is fetched and compared byte for byte with its photo, in the order picked.
            try (InputStream in = new URL(urls.get(i)).openStream()) {
                assertArrayEquals(Files.readAllBytes(new File(photos.get(i)).toPath()), in.readAllBytes());
            }
        }

        // the history button of the form opens the complaint list, once, on the page's type (1, complaints)
        ReportActivity again = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra(ReportActivity.EXTRA_SHOW_TYPE, 1)).setup().get();
        again.findViewById(R.id.iv_report_history).performClick();
        Intent history = shadowOf(again).getNextStartedActivity();
        // A second null start shows the button started the list once.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, history.getIntExtra(ReportActivity.EXTRA_SHOW_TYPE, 0));
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class, history).setup().get();
        // tv_notdata turns GONE once the list has loaded rows.
        assertTrue(await(() -> list.tv_notdata.getVisibility() == View.GONE));
        TestSupport.firstRow(list.recyclerView);
        // The last feedback's row is read, which holds the complaint just sent.
        View row = list.recyclerView.findViewHolderForAdapterPosition(list.feedbacks.size() - 1).itemView;
        assertEquals("作品被盗用", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The row's date must begin with today in the year-month-day pattern, whatever time of day
        // follows.
        String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date());
        assertTrue("dated today", ((TextView) row.findViewById(R.id.tv_date)).getText().toString().startsWith(today));
        RecyclerView images = row.findViewById(R.id.recy__label);
        // The row's nested image list gets its adapter after binding, so this waits for it.
        assertTrue(await(() -> images.getAdapter() != null));
        assertEquals(urls, ((FeedbackListActivity.LabelAdapter) images.getAdapter()).urls);
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        int feedbacks = backend.store.feedbacks.size();
        report.findViewById(R.id.tv_commit).performClick();
        idle(500);
        // No feedback is added for an empty form, and the form stays open.
        assertEquals(feedbacks, backend.store.feedbacks.size());
        assertFalse(report.isFinishing());
    }

    // ---- helpers ----

    /** Each switch has, in its row, words beside it (a label on the same line), shown whole. */
    private static void assertLabelled(View root, int... ids) {
        // For each switch, the label is looked for among the children of its direct parent.
        for (int id : ids) {
            View control = root.findViewById(id);
            ViewGroup row = (ViewGroup) control.getParent();
            TextView label = null;
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                // A candidate must be another TextView with text, shown, and overlapping the
                // switch vertically; if several match, the last one in child order is kept.
                if (child != control && child instanceof TextView && ((TextView) child).length() > 0 && child.isShown()
                        && child.getTop() < control.getBottom() && control.getTop() < child.getBottom()) {
                    label = (TextView) child;
                }
            }
            assertTrue(root.getResources().getResourceEntryName(id) + " has a label beside it", label != null);
            // The label found must show its words whole.
            TestSupport.assertWordsWhole(label);
        }
    }

    /** The password field (hinted) and the four digit slots are on screen, the slots inside fl_password_container. */
    private static void assertDigitsInTheirBox(View screen) {
        int[] digits = {R.id.tv_password_1, R.id.tv_password_2, R.id.tv_password_3, R.id.tv_password_4};
        TestSupport.assertOnScreen(screen, R.id.et_password_input, R.id.fl_password_container);
        TestSupport.assertOnScreen(screen, digits);
        CharSequence hint = ((EditText) screen.findViewById(R.id.et_password_input)).getHint();
        assertTrue("the field says what it takes", hint != null && hint.length() > 0);
        View box = screen.findViewById(R.id.fl_password_container);
        // Each slot's parents are walked up until the box or the root; reaching the box proves
        // nesting at any depth.
        for (int id : digits) {
            View up = screen.findViewById(id);
            while (up != null && up != box) {
                // getParent() can return a non-View at the top (the view root), which ends the
                // walk with null.
                up = up.getParent() instanceof View ? (View) up.getParent() : null;
            }
            assertTrue(screen.getResources().getResourceEntryName(id) + " inside fl_password_container", up == box);
        }
    }

    /** A photo from the gallery: a small JPEG in the app's files. */
    private static String photo(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // nanoTime makes each name unique, so the two photos of one test do not overwrite each
        // other.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 solid bitmap saved as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
