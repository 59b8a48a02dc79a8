/*
 * Runs the account screens under Robolectric against an in-process backend whose store the tests
 * read and change directly. Each test builds an activity or dialog, types into its fields and
 * clicks its buttons. It then checks the backend's SMS codes, user rows and events, and the local
 * session or preferences. setUp fetches the backend and registers a guest before every test, and
 * server() maps that guest's id to its row in the store, so assertions read what the server holds
 * rather than what the screen shows. Async work is waited on with await when a condition should
 * come true, or idle for a fixed span when nothing should happen.
 */
package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.TestSupport.await;
import static com.obvetro.meitubao.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.ui.RealNameDialog;
import com.obvetro.meitubao.view.ui.dialog.DialogActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.backend.Backend;
import standin.backend.Store;

/** Account: one-tap login, SMS code login, phone bind and unbind, real-name verification, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The local part of the number only; the tests prepend "+86" or the country code the screen
     * shows, because the store keys SMS codes and phone numbers by the full number.
     */
    private static final String PHONE = "13800138000";
    /**
     * Fetched anew before each test; its store holds the SMS codes, users and events that the
     * assertions read.
     */
    private Backend backend;
    /**
     * Registered before each test; its id, parsed as an int, is the key server() uses into
     * backend.store.users.
     */
    private User guest;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        guest = TestSupport.guest();
    }

    // ---- one-tap login falls back to the code login ----

    @Test
    public void oneTapLoginUnavailableOpensCodeLogin() {
        // A bare Activity hosts the call so the test can read which activity the utility starts
        // from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With one-tap login unavailable here, the utility has to start CodeLoginActivity instead.
        OneKeyLoginUtil.startOneKeyLogin(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CodeLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- SMS code login ----

    /** On a phone the code login shows its fields with hints and the country code it sends the code to. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smsCodeLoginBindsThePhone() {
        // The qualifiers give a 360×760 dp screen at xxhdpi with native graphics, so the on-screen
        // checks below run against a phone-sized layout.
        CodeLoginActivity login = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView();
        // Every listed control must lie on the visible screen; assertReads then covers the fields
        // that must show readable text or hints.
        TestSupport.assertOnScreen(screen, R.id.iv_back, R.id.cli_send_vcode, R.id.bt_login, R.id.tv_country_num, R.id.et_phone, R.id.et_vcode, R.id.iv_login_terms);
        TestSupport.assertReads(screen, R.id.tv_country_num, R.id.et_phone, R.id.et_vcode);
        // Read from the screen rather than hard-coded, so the key the code is expected under
        // follows the country code the screen shows.
        String countryCode = login.countryNumView.getText().toString();
        this.<EditText>view(login, R.id.et_phone).setText(PHONE);
        // Sending is asynchronous, so the next line waits until the store holds a code under the
        // full number.
        login.findViewById(R.id.cli_send_vcode).performClick();
        assertTrue("the code goes to " + countryCode + PHONE, await(() -> backend.store.smsCodes.containsKey(countryCode + PHONE)));
        // The issued code is typed back, as a user would copy it from the SMS.
        this.<EditText>view(login, R.id.et_vcode).setText(backend.store.smsCodes.get("+86" + PHONE));
        // Every login test ticks the terms box before pressing login.
        login.findViewById(R.id.iv_login_terms).performClick();
        login.findViewById(R.id.bt_login).performClick();
        // Success finishes the screen with RESULT_OK; the server row and the local session user
        // must then both carry the full number.
        assertTrue(await(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("+86" + PHONE, server().phoneNumber);
        assertEquals("+86" + PHONE, UserSessionManager.getCurrentUser().getPhoneNumber());
    }

    @Test
    public void numbersStartingWith10GetNoCode() {
        CodeLoginActivity login = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
        this.<EditText>view(login, R.id.et_phone).setText("10012345678");
        login.findViewById(R.id.cli_send_vcode).performClick();
        // Nothing should change, so the test idles a fixed span instead of waiting on a condition;
        // afterwards no code is stored and the send button is still enabled.
        idle(1000);
        assertFalse(backend.store.smsCodes.containsKey("+8610012345678"));
        assertTrue(login.findViewById(R.id.cli_send_vcode).isEnabled());
    }

    @Test
    public void wrongSmsCodeLeavesTheScreenOpen() {
        CodeLoginActivity login = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
        // Cleared first, so the empty value at the end shows that the failed login bound nothing.
        server().phoneNumber = "";
        this.<EditText>view(login, R.id.et_phone).setText(PHONE);
        // A code the backend never issued.
        this.<EditText>view(login, R.id.et_vcode).setText("abcd");
        login.findViewById(R.id.iv_login_terms).performClick();
        login.findViewById(R.id.bt_login).performClick();
        idle(2000);
        assertFalse(login.isFinishing());
        assertEquals("", server().phoneNumber);
    }

    /** The code check for a bound phone (its forgotten-password path): on a phone it shows the number and a hinted code field, and the sent code passes. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boundPhonePassesTheCodeCheck() {
        // Both the server and the local session hold the bound number before the screen opens, so
        // the screen can prefill its phone field.
        server().phoneNumber = "+86" + PHONE;
        UserSessionManager.getCurrentUser().setPhoneNumber("+86" + PHONE);
        VerificationCodeActivity check = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        View screen = check.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.iv_back, R.id.et_phone, R.id.et_vcode, R.id.bt_send_vcode, R.id.bt_login);
        TestSupport.assertReads(screen, R.id.et_phone, R.id.et_vcode);
        // The field shows the local part only, without the "+86" prefix.
        assertEquals(PHONE, this.<EditText>view(check, R.id.et_phone).getText().toString());
        check.findViewById(R.id.bt_send_vcode).performClick();
        assertTrue(await(() -> backend.store.smsCodes.containsKey("+86" + PHONE)));
        this.<EditText>view(check, R.id.et_vcode).setText(backend.store.smsCodes.get("+86" + PHONE));
        check.findViewById(R.id.bt_login).performClick();
        assertTrue(await(check::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    /** The area-code search lists the countrycode row a name or a code finds, and a tap sends it back. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void areaCodeSearchListsAndSendsTheRow() {
        SearchAreaCodeActivity search = Robolectric.buildActivity(SearchAreaCodeActivity.class).setup().get();
        View screen = search.getWindow().getDecorView();
        ListView list = view(search, R.id.lv_searchResult);
        // The list updates as the text changes; the first query is a code and the second a name,
        // and each must narrow the list to a single row.
        this.<EditText>view(search, R.id.et_search).setText("852");
        assertTrue(await(() -> list.getCount() == 1 && "Hongkong".equals(search.searchResults.get(0).getName())));
        this.<EditText>view(search, R.id.et_search).setText("Japan");
        assertTrue(await(() -> list.getCount() == 1 && "Japan".equals(search.searchResults.get(0).getName())));
        TestSupport.saveScreen(screen, "area-code-search");
        TestSupport.assertOnScreen(screen, R.id.et_search, R.id.lv_searchResult);
        // The first row's view, whose name and code text views must match the found entry.
        View row = list.getChildAt(0);
        assertEquals("Japan", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("81", ((TextView) row.findViewById(R.id.tv_code)).getText().toString());
        // A tap broadcasts the pick rather than returning a result; the last broadcast sent is
        // that pick, and the screen then finishes.
        row.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent picked = sent.get(sent.size() - 1);
        assertEquals(DialogActions.actionCodeSelected, picked.getAction());
        assertEquals("Japan", picked.getStringExtra("country_name"));
        assertEquals("81", picked.getStringExtra("country_code"));
        assertTrue(search.isFinishing());
    }

    /** The area-code search gives Uzbekistan its own code, 998, on every row of that name. */
    @Test
    public void areaCodeSearchGivesUzbekistanItsCode() {
        SearchAreaCodeActivity search = Robolectric.buildActivity(SearchAreaCodeActivity.class).setup().get();
        ListView list = view(search, R.id.lv_searchResult);
        this.<EditText>view(search, R.id.et_search).setText("Uzbekistan");
        assertTrue(await(() -> list.getCount() > 0));
        // Every row the search lists is checked, not just the first.
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("998", search.searchResults.get(i).getCode());
        }
    }

    // ---- unbind the phone in Settings ----

    @Test
    public void unbindClearsThePhone() {
        server().phoneNumber = "+86" + PHONE;
        UserSessionManager.getCurrentUser().setPhoneNumber("+86" + PHONE);
        // The unbind row shows on the vivo channel or in a debuggable build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ctl_unbind).performClick();
        // The unbind click opens a confirm dialog; tv_queding confirms it, and the server clears
        // the number asynchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_queding).performClick();
        assertTrue(await(() -> server().phoneNumber.isEmpty()));
    }

    // ---- bind the phone on the bind screen ----

    @Test
    public void bindScreenSendsTheCountryCodeTheAppRegistered() {
        // The guest's server row must hold the default country code of a new User, so phone is the
        // exact key the bind screen should use; a country code N gives "+N13900001111".
        assertEquals(Integer.valueOf(new User().getCountryCode()), server().countryCode);
        String phone = "+" + server().countryCode + "13900001111";
        AutomaticLoginActivity bind = Robolectric.buildActivity(AutomaticLoginActivity.class).setup().get();
        this.<EditText>view(bind, R.id.et_phone).setText("13900001111");
        bind.findViewById(R.id.bt_send_vcode).performClick();
        assertTrue(await(() -> backend.store.smsCodes.containsKey(phone)));
        this.<EditText>view(bind, R.id.et_vcode).setText(backend.store.smsCodes.get(phone));
        bind.findViewById(R.id.iv_login_terms).performClick();
        bind.findViewById(R.id.bt_login).performClick();
        assertTrue(await(() -> phone.equals(server().phoneNumber)));
    }

    // ---- real-name verification ----

    /** On a phone the dialog's two fields say what they take. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void realNameIsSubmittedAndRemembered() {
        // Starts unverified, so the dialog opens and the flag's change to true is this test's
        // doing.
        PreferenceHelper.putPreference(AppConfig.PrefKeys.authenticatedKey, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ctl_authentication).performClick();
        // The authentication row opens a RealNameDialog; the cast gives direct access to its input
        // fields.
        RealNameDialog dialog = (RealNameDialog) ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        TestSupport.assertOnScreen(panel, R.id.iv_close, R.id.et_name, R.id.et_id, R.id.tv_start);
        TestSupport.assertReads(panel, R.id.et_name, R.id.et_id);
        dialog.nameInput.setText("张三");
        dialog.idInput.setText("110101199001011234");
        dialog.findViewById(R.id.tv_start).performClick();
        // A successful submit dismisses the dialog; the server then holds both values, and the
        // local preference records the verification.
        assertTrue(await(() -> !dialog.isShowing()));
        assertEquals("张三", server().realName);
        assertEquals("110101199001011234", server().idNumber);
        assertTrue((boolean) PreferenceHelper.getPreference(AppConfig.PrefKeys.authenticatedKey, false));
    }

    @Test
    public void invalidIdNumberIsNotSent() {
        // Cleared first, so an unchanged empty value proves no request reached the server.
        server().idNumber = "";
        // Built directly on a bare activity, with null as its second argument, so the dialog's own
        // input check is tested apart from Settings.
        RealNameDialog dialog = new RealNameDialog(Robolectric.buildActivity(Activity.class).setup().get(), null);
        dialog.show();
        dialog.nameInput.setText("张三");
        dialog.idInput.setText("11010119901301123");
        dialog.findViewById(R.id.tv_start).performClick();
        // After a fixed idle the dialog must still be open and the server untouched.
        idle(1000);
        assertTrue(dialog.isShowing());
        assertEquals("", server().idNumber);
    }

    // ---- logout ----

    @Test
    public void logoutTellsTheServerAndClearsTheLocalUser() {
        server().phoneNumber = PHONE;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Only events logged after this point are searched, so an earlier logout cannot satisfy
        // the check.
        int before = backend.store.events.size();
        settings.findViewById(R.id.ctl_logoutUser).performClick();
        // The confirm dialog's buttons are found by label; 再确认下 cancels and must leave Settings
        // open.
        button(ShadowDialog.getLatestDialog(), "再确认下").performClick();
        idle(500);
        assertFalse("再确认下 keeps the account", settings.isFinishing());
        settings.findViewById(R.id.ctl_logoutUser).performClick();
        // Confirming logs out; Settings finishes and starts another activity.
        button(ShadowDialog.getLatestDialog(), "确认注销").performClick();
        assertTrue(await(settings::isFinishing));
        synchronized (backend.store) { // other requests may still be logging events
            assertTrue(backend.store.events.subList(before, backend.store.events.size()).stream().anyMatch(e -> "logout".equals(e.get("kind"))));
        }
        // The default of true makes this fail if the key is missing rather than stored as false.
        assertFalse((boolean) PreferenceHelper.getPreference("ACCEPT_AGREEMENT", true));
        User left = UserSessionManager.getUser();
        // The local user must be either gone or left without an id.
        assertTrue(left == null || left.getId() == null || left.getId().isEmpty());
        assertNotNull(shadowOf(settings).getNextStartedActivity());
        // the account is gone: the next start registers a new guest, without the old phone
        assertFalse(backend.store.users.containsKey(Integer.parseInt(guest.getId())));
        // guest() registers afresh; the new id must differ from the old one, and its server row
        // must hold no phone.
        User next = TestSupport.guest();
        assertNotEquals(guest.getId(), next.getId());
        assertEquals("", server(next).phoneNumber);
    }

    // ---- helpers ----

    /** The dialog's button that shows this label, as the user finds it. */
    private static TextView button(Dialog dialog, String label) {
        // Only these two button ids are tried; contentEquals compares the label with the
        // CharSequence getText returns.
        for (int id : new int[]{R.id.tv_queding, R.id.tv_quxiao}) {
            TextView b = dialog.findViewById(id);
            if (label.contentEquals(b.getText())) {
                return b;
            }
        }
        // Neither button shows the label.
        throw new AssertionError("no button " + label);
    }

    private Store.User server() {
        return server(guest);
    }

    private Store.User server(User user) {
        // Integer.parseInt throws NumberFormatException if the id is not numeric.
        return backend.store.users.get(Integer.parseInt(user.getId()));
    }

    /**
     * The unchecked cast lets callers choose the view type at the call site, as
     * this.<EditText>view(...); a wrong type fails with ClassCastException where the result is
     * used.
     */
    @SuppressWarnings("unchecked")
    private <T> T view(Activity a, int id) {
        return (T) a.findViewById(id);
    }
}
