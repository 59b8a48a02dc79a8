/*
 * Robolectric tests that drive app startup end to end against the in-process backend from
 * TestSupport: process init, launcher routing, remote config, guest refresh, the guide, splash,
 * update dialog, push registration, Home link extras and telemetry. setUp drops the AppPrefs
 * singleton and takes the backend, and tearDown undoes what the tests change, because AppConfig,
 * SessionState, MeituApi, AppPrefs and backend.store are all static or shared and outlive a test.
 * Most tests start LauncherActivity through launchAccepted. They then use awaitReal to poll in
 * real time for background requests, and waitForNextActivity to wait for the intent the activity
 * starts. Each test finally checks started intents, shown dialogs or the events recorded in
 * backend.store.
 */
package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.User;
import androidx.fragment.app.Fragment;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.adManage.gromore.splash.HomeSplashActivity;
import com.obvetro.meitubao.push.HuaWeiPushReceiver;
import com.obvetro.meitubao.push.MyHonorMsgService;
import com.obvetro.meitubao.push.OppoCompatibleDataMessageCallbackService;
import com.obvetro.meitubao.push.OppoDataMessageCallbackService;
import com.obvetro.meitubao.push.PushHelper;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.fragment.HomeFragmentNew;
import com.obvetro.meitubao.view.fragment.HomeStaggerdFragment;
import com.obvetro.meitubao.view.ui.UpgradeDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.WebDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * Startup, platform, background: app init, launch routing, remote config, guest session,
 * guide, splash ad, update check, push, Home deep links and telemetry, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    /**
     * Keys into backend.store.sysParams that tests set; tearDown removes all three and also drops
     * them from SessionState.sessionCache.
     */
    private static final String SPLASH_CONFIG = "TUQU_CONFIG_BY_ADVERTISER_STRING";
    private static final String GUIDE_CONFIG = "SHOW_GUIDE_CONFIG";
    private static final String NOTICE_CONFIG = "PAINTING_NOTICE";
    /** The per-channel config (config2, for channels without their own) with the splash-ad switch on. */
    private static final String SPLASH_ON = "{\"config2\":{\"WELCOME_OPEN_PAY\":\"0\",\"SPLASH_AD_SWITCH\":\"1\","
            + "\"HIDE_VIDEO\":\"all\",\"SHOW_SIGN_DIALOG\":\"1\",\"SHOW_WELFARE\":\"1\",\"HIDE_NEWBIE_GUIDE\":\"all\",\"USE_AD_NUMBER\":{}}}";
    /**
     * Taken from TestSupport.backend() before each test; its store holds the users, params, client
     * versions, paintings and the events the client posts.
     */
    private Backend backend;

    @Before
    public void setUp() {
        AppPrefs.instance = null; // AppPrefs keeps the settings of the first app it saw; this test's app has fresh ones
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        // The stand-in and the app's static config outlive a test: leave no switch on for the next.
        for (String key : new String[]{SPLASH_CONFIG, GUIDE_CONFIG, NOTICE_CONFIG}) {
            // The time changes only when a key was actually removed, the same way a test marks a
            // change when it puts a param.
            if (backend.store.sysParams.remove(key) != null) {
                backend.store.sysParamsTime = "2024-01-01 00:00:02";
            }
            // The client's cached copy is static too, so without this a param could reach the next
            // test after the server has dropped it.
            SessionState.sessionCache.remove(key);
        }
        // Several tests wait for isBetaChannel to turn true as the sign the config arrived, so it
        // must start false; showGuide goes back to true, which the guide test waits to see turn
        // false.
        AppConfig.isBetaChannel = false;
        AppConfig.showGuide = true;
        // launchWithSplashSwitchOn and the launcher set this flag to false; it is put back to
        // true, which counts as a first launch.
        AppPrefs.getInstance().putBoolean("KEY_BOL_FIRST", true);
        // Clears the version entry homeOffersANewerVersionForThisChannel adds and the VIP flag
        // vipSkipsTheSplashAd sets on the server user.
        backend.store.clientVersions.clear();
        for (Store.User u : backend.store.users.values()) {
            u.setVip(false);
        }
    }

    // ---- app process init ----

    @Test
    public void appResetsLargeFontsAndRestartsToTheLauncher() {
        // The font scale is set to 1.5 on the returned Configuration, yet reading it again gives
        // 1.0, which shows the app resets large scales when its resources are read.
        AppTu app = (AppTu) RuntimeEnvironment.getApplication();
        Configuration config = app.getResources().getConfiguration();
        config.fontScale = 1.5f;
        assertEquals(1.0f, app.getResources().getConfiguration().fontScale, 0f);

        TestSupport.guest();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue("BaseActivity registers itself", app.activityStack.contains(guide));
        // restartToLauncher must start LauncherActivity, finish the given activity and remove it
        // from activityStack; the three asserts below check each step.
        app.restartToLauncher(guide);
        assertEquals(LauncherActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(app.activityStack.contains(guide));
    }

    // ---- launch routing after consent ----

    @Test
    public void vipSkipsTheSplashAd() throws Exception {
        // VIP is set on the server record, then loginUser runs again for the same id so the client
        // has the flag before the launch picks its route.
        User guest = TestSupport.guest();
        backend.store.users.get(Integer.parseInt(guest.getId())).setVip(true);
        MeituApi.getInstance().loginUser(guest.getId());
        assertEquals(HomeActivity.class.getName(), launchWithSplashSwitchOn().getComponent().getClassName());
    }

    @Test
    public void nonVipSeesTheSplashAdAfterTheFirstLaunch() {
        TestSupport.guest();
        // Same launch as the VIP test but without VIP: with KEY_BOL_FIRST false and the switch on,
        // the route is HomeSplashActivity.
        assertEquals(HomeSplashActivity.class.getName(), launchWithSplashSwitchOn().getComponent().getClassName());
    }

    @Test
    public void firstLaunchGoesHomeBeforeAnySplashAd() {
        TestSupport.guest();
        // Unlike launchWithSplashSwitchOn, KEY_BOL_FIRST stays true, so the route is Home even
        // with the switch on; the launch then turns the flag false.
        AppPrefs.getInstance().putBoolean("KEY_BOL_FIRST", true);
        backend.store.sysParams.put(SPLASH_CONFIG, SPLASH_ON);
        backend.store.sysParamsTime = "2024-01-01 00:00:01";
        Activity launcher = launchAccepted();
        assertTrue(awaitReal(() -> AppConfig.isBetaChannel));
        assertEquals(HomeActivity.class.getName(), waitForNextActivity(launcher).getComponent().getClassName());
        assertFalse(AppPrefs.getInstance().getBoolean("KEY_BOL_FIRST"));
    }

    @Test
    public void guideHiddenForThisChannelSendsTheNewGuestHome() {
        // hideChannel names this build's channel, so the guide is skipped; clearLocalUser makes
        // the launch register a new guest, which is why isNewUser must be true (default false, so
        // a missing extra fails).
        backend.store.sysParams.put(GUIDE_CONFIG, "{\"hideChannel\":\"" + AppTu.getInstance().getChannel() + "\"}");
        backend.store.sysParamsTime = "2024-01-01 00:00:03";
        UserSessionManager.clearLocalUser();
        Activity launcher = launchAccepted();
        assertTrue(awaitReal(() -> !AppConfig.showGuide));
        Intent next = waitForNextActivity(launcher);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNewUser", false));
    }

    @Test
    public void registrationThatKeepsFailingAsksToReopen() {
        String api = MeituApi.apiBaseUrl;
        UserSessionManager.clearLocalUser();
        // Points the API at a local address where the test expects every request to fail, so guest
        // registration cannot succeed.
        MeituApi.apiBaseUrl = "http://127.0.0.1:9/api/";
        try {
            Activity launcher = launchAccepted();
            // After the failure a CommonDialog is shown, no activity is started and the session
            // user has no id.
            assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
            assertNull(nextStarted(launcher));
            assertTrue(UserSessionManager.getUser() == null || isEmpty(UserSessionManager.getUser().getId()));
        } finally {
            // Restored in finally because apiBaseUrl is static and later tests need the backend's
            // address.
            MeituApi.apiBaseUrl = api;
        }
    }

    // ---- remote config and server switch ----

    @Test
    public void remoteConfigPointsTheClientAtTheServersItNames() {
        TestSupport.guest();
        // Both start as other addresses, so the asserts below pass only if the launch's config
        // replaced them with the backend's.
        MeituApi.analyseServerUrl = "http://203.0.113.10:9500/";
        AppConfig.backupServerAddress = "203.0.113.20:9500";
        Activity launcher = launchAccepted();
        // Polls on analyseServerUrl alone; the remaining addresses are checked right after without
        // waiting again.
        assertTrue(awaitReal(() -> backend.aiBaseUrl().equals(MeituApi.analyseServerUrl)));
        assertEquals(backend.apiBaseUrl(), MeituApi.apiBaseUrl);
        assertEquals(backend.textUrl(), AppConfig.backupServerAddress);
        assertEquals(backend.photoUrls().get("inpaint"), UrlConfig.getUrl("inpaint"));
        // The tool order is written to the internal file TOOLBOX_SORT in the background, so it is
        // polled too.
        assertTrue("tool order cached", awaitReal(() -> !isEmpty(FileUtil.readStringFromInternal("TOOLBOX_SORT"))));
        assertNotNull(waitForNextActivity(launcher));
    }

    /** The painting notice the server names reads once on the painting screen, however often the app is launched. */
    @Test
    public void remoteNoticeShowsOnceAfterEachLaunch() {
        TestSupport.guest();
        backend.store.sysParams.put(NOTICE_CONFIG, "请勿上传违法内容");
        backend.store.sysParamsTime = "2024-01-01 00:00:04";
        try {
            // Two full launches in one process; each resets sellPackageList and waits for it to be
            // fetched again, and the notice below must still read as the single text, not
            // repeated.
            for (int launch = 0; launch < 2; launch++) {
                SessionState.sellPackageList = null;
                assertNotNull(waitForNextActivity(launchAccepted()));
                // the packages are fetched once the saved and the server's config are both applied
                assertTrue(awaitReal(() -> SessionState.sellPackageList != null));
            }
            AIPaintingActivity painting = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
            TextView notice = painting.findViewById(R.id.tv_notice);
            assertEquals(View.VISIBLE, notice.getVisibility());
            assertEquals("请勿上传违法内容", notice.getText().toString());
            // The banner stays hidden while the notice is shown.
            assertEquals(View.GONE, painting.findViewById(R.id.tv_banner).getVisibility());
        } finally {
            // noticeTexts is static; clearing it in finally keeps the notice out of later tests.
            AppConfig.noticeTexts.clear();
        }
    }

    // ---- guest registration and session refresh ----

    @Test
    public void launchRefreshesTheSavedGuestFromTheServer() throws Exception {
        User guest = TestSupport.guest();
        // Only the server's record gains 7 diamonds, so the saved guest is out of date until the
        // launch refreshes it.
        Store.User server = backend.store.users.get(Integer.parseInt(guest.getId()));
        server.diamonds += 7;
        int expected = server.diamonds;
        Activity launcher = launchAccepted();
        // the session user is set just before the file is written: wait for the file
        assertTrue(awaitReal(() -> savedDiamonds() == expected));
        assertEquals(expected, UserSessionManager.getUser().getDiamonds());
        Intent next = waitForNextActivity(launcher);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A saved guest is not new; the default is true, so a missing extra also fails the assert.
        assertFalse(next.getBooleanExtra("isNewUser", true));
    }

    // ---- onboarding guide ----

    @Test
    public void guideReportsItsVisitAndLeadsNewUsersHome() {
        TestSupport.guest();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Intent next = null;
        // Clicks bt_next at most 10 times and stops at the first started activity, since each
        // click either pages on or leaves the guide.
        for (int page = 0; page < 10 && next == null; page++) {
            guide.findViewById(R.id.bt_next).performClick();
            next = nextStarted(guide);
        }
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNewUser", false));
        assertTrue(next.getBooleanExtra("extra_is_first_install", false));
        // The visit reaches the backend as a function-click event; it is posted in the background,
        // so it is polled.
        assertTrue(awaitReal(() -> !events("function-click", "进入欢迎页").isEmpty()));
    }

    // ---- splash ads ----

    @Test
    public void splashWithNoAdGoesHome() {
        // No ad is set up in the backend, so the splash falls through to Home and finishes itself.
        Activity splash = Robolectric.buildActivity(HomeSplashActivity.class).setup().get();
        Intent next = waitForNextActivity(splash);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    // ---- app update ----

    /** Long notes (26 lines) scroll in the dialog: its buttons stay in the window, and the lines read without markup. */
    @Test
    public void homeOffersANewerVersionForThisChannel() {
        TestSupport.guest();
        // A version entry for this build's channel with versionCode 2, which the test expects Home
        // to treat as newer; the backend serves it from clientVersions.
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("versionCode", 2);
        version.put("clientVersion", "1.1.0");
        // 26 lines joined with CRLF; the dialog must show them joined by \n and without <br/>
        // markup, as the final assert checks.
        version.put("notes", String.join("\r\n", java.util.Collections.nCopies(26, "修复已知问题")));
        version.put("clientUrl", backend.aiBaseUrl() + "files/app.apk");
        version.put("channel", AppTu.getInstance().getChannel());
        backend.store.clientVersions.add(version);
        // Set so Home's update check runs on this start.
        AppPrefs.getInstance().putBoolean("SHOW_RENEW", true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(await(() -> upgradeDialog() != null));
        assertEquals("1.1.0", upgradeDialog().version);
        assertTrue(upgradeDialog().message.contains("修复已知问题"));
        View window = upgradeDialog().getWindow().getDecorView(), ok = upgradeDialog().findViewById(R.id.but_ok);
        // getLocationInWindow fills at[0] with x and at[1] with y; for example y 1700 plus height
        // 120 gives 1820, which must not pass the decor height, and that height must fit the
        // screen, so long notes scroll instead of pushing the button out.
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        assertTrue("the buttons lie inside the window", ok.getHeight() > 0 && at[1] + ok.getHeight() <= window.getHeight()
                && window.getHeight() <= window.getResources().getDisplayMetrics().heightPixels);
        String notes = ((TextView) upgradeDialog().findViewById(R.id.et_senior_msg)).getText().toString();
        assertTrue(notes.contains("修复已知问题\n修复已知问题") && !notes.contains("<br/>"));
    }

    // ---- push ----

    @Test
    public void pushRegistersWithoutATokenThenKeepsTheVendorToken() {
        PushHelper.initPush(RuntimeEnvironment.getApplication());
        // each vendor's SDK reaches its service or receiver through the action it delivers on
        Map<String, Class<?>> vendors = Map.of("com.hihonor.push.action.MESSAGING_EVENT", MyHonorMsgService.class,
                "com.heytap.msp.push.RECEIVE_MCS_MESSAGE", OppoDataMessageCallbackService.class,
                "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE", OppoCompatibleDataMessageCallbackService.class);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (Map.Entry<String, Class<?>> vendor : vendors.entrySet()) {
            // The app's own package is set on each intent so only its components match, and each
            // action must resolve to exactly the one named service.
            List<ResolveInfo> found = pm.queryIntentServices(new Intent(vendor.getKey()).setPackage(AppTu.getInstance().getPackageName()), 0);
            assertEquals(vendor.getKey(), List.of(vendor.getValue().getName()), found.stream().map(r -> r.serviceInfo.name).collect(Collectors.toList()));
        }
        Intent hms = new Intent("com.huawei.intent.action.PUSH").setPackage(AppTu.getInstance().getPackageName());
        // This action is delivered as a broadcast, so it is looked up among receivers rather than
        // services.
        assertEquals(HuaWeiPushReceiver.class.getName(), pm.queryBroadcastReceivers(hms, 0).get(0).activityInfo.name);

        // onNewToken on a created service stores the token under PUSH_TOKEN in AppPrefs.
        Robolectric.buildService(MyHonorMsgService.class).create().get().onNewToken("honor-token");
        assertEquals("honor-token", AppPrefs.getInstance().getString("PUSH_TOKEN"));
    }

    // ---- deep links into Home ----

    /**
     * Home opened from a push with every extra: each one acts once, and the start Home makes of itself
     * resolves to the manifest's single-task Home, which takes it back through onNewIntent (type 21).
     */
    @Test
    public void linkExtrasEachActOnceInTheOneHome() {
        User guest = configuredGuest();
        // A painting owned by the guest for paintId to open; it is removed in finally because the
        // store outlives the test.
        Store.Painting p = new Store.Painting();
        p.id = 990001;
        p.userId = Integer.parseInt(guest.getId());
        p.title = "推送作品";
        p.url = backend.aiBaseUrl() + "files/push.png";
        backend.store.paintings.put(p.id, p);
        // An id offset from the guest's, so userId names another user and opens UserPageActivity
        // rather than the publish page; guest 12 gives 100012.
        int other = Integer.parseInt(guest.getId()) + 100000;
        try {
            Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                    .putExtra("paintId", String.valueOf(p.id)).putExtra("pushId", "push-7").putExtra("modelId", 3)
                    .putExtra("userId", String.valueOf(other)).putExtra("webUrl", backend.aiBaseUrl() + "files/page.html")
                    .putExtra("labelName", "风景").putExtra("type", 21);
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, link).setup();
            HomeActivity home = controller.get();
            // getInstance returns this activity only if onCreate finished, so an exception partway
            // through fails here.
            assertSame("onCreate ran to its end", home, HomeActivity.getInstance());
            List<Intent> started = new ArrayList<>();
            // getNextStartedActivity removes what it returns, so each poll adds the drained
            // intents to started; the wait ends once CommunityPaintingsActivity appears.
            assertTrue(await(() -> {
                started.addAll(allStarted(home));
                return count(started, CommunityPaintingsActivity.class) > 0;
            }));
            assertTrue(await(() -> !events("push-click", "push-7").isEmpty()));

            // The intent Home started for itself resolves to a single-task activity, which is why
            // it is fed back through newIntent instead of building a second Home.
            Intent again = find(started, HomeActivity.class);
            ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(again, 0).activityInfo;
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
            // Switching to the user tab first means the home tab after newIntent shows that type
            // 21 moved it back.
            home.findViewById(R.id.item_user).performClick();
            controller.newIntent(again); // what the system does with a start of a single-task activity that runs
            assertTrue("type 21 goes back to the home tab", home.homeTabView.currentFragment instanceof HomeStaggerdFragment);
            // Lets delayed work run before the last drain, so a second action caused by the
            // repeated intent would be counted.
            TestSupport.idle(1000);
            started.addAll(allStarted(home));

            // Every count is exactly 1: each extra acted once despite the second intent; the list
            // is the failure message.
            assertEquals(started.toString(), 1, count(started, HomeActivity.class));
            assertEquals(1, count(started, CommunityPaintingsActivity.class));
            assertEquals(3, find(started, AIPaintingActivity.class).getIntExtra("MODEL_ID", -1));
            assertEquals(1, count(started, AIPaintingActivity.class));
            assertEquals(other, find(started, UserPageActivity.class).getIntExtra("UserId", -1));
            assertEquals(1, count(started, UserPageActivity.class));
            // The webUrl extra opens one WebDialog.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WebDialog).count());
            // the web pop-up's panel holds the page and its OK button, which lies in the window
            Dialog web = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WebDialog).findFirst().get();
            View panel = web.findViewById(R.id.ll_parent), page = web.findViewById(R.id.webview), ok = web.findViewById(R.id.bt_ok);
            int[] at = new int[2];
            ok.getLocationInWindow(at);
            assertTrue(page.getParent() == panel && ok.getParent() == panel);
            assertTrue(ok.getHeight() > 0 && at[1] + ok.getHeight() <= web.getWindow().getDecorView().getHeight());
            assertEquals("确定", ((TextView) ok).getText().toString());
            // Exactly one push-click for push-7, and its body carries the guest's id.
            assertEquals(1, events("push-click", "push-7").size());
            assertTrue(events("push-click", "push-7").get(0).get("body").toString().contains(guest.getId()));
        } finally {
            backend.store.paintings.remove(p.id);
        }
    }

    @Test
    public void ownUserIdOpensThePublishPage() {
        User guest = TestSupport.guest();
        Intent self = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("userId", guest.getId());
        Activity own = Robolectric.buildActivity(HomeActivity.class, self).setup().get();
        assertNotNull(find(allStarted(own), PublishActivity.class));
    }

    // ---- telemetry ----

    @Test
    public void functionClicksAndTaskFailuresReachTheServer() throws Exception {
        User guest = configuredGuest();
        MeituApi.getInstance().reportFunctionClick("测试入口");
        Map<String, Object> click = events("function-click", "测试入口").get(0);
        assertTrue(click.get("body").toString().contains("\"id\":" + guest.getId()));
        assertTrue(click.get("body").toString().contains("\"vip\":false"));
        MeituApi.getInstance().uploadTaskFailLog("任务失败原因");
        assertFalse(events("task-fail-log", "任务失败原因").isEmpty());
    }

    // ---- helpers ----

    /** The guest, with the server addresses the launch's config fetch names (UrlConfig "sign"...). */
    /**
     * A link with labelName=风景 (a push sends it) opens Home before the tags are in: the feed selects 风景 once they
     * arrive and lists that tag's paintings, in the waterfall feed and in the new layout alike.
     */
    @Test
    public void labelNameLinkSelectsItsTagOnceTheTagsArrive() {
        // Two paintings by new authors from CommunityJobsTest, tagged 3 and 2; the link's label is
        // expected to select tag 3, so only the first may be listed.
        configuredGuest();
        CommunityJobsTest releases = new CommunityJobsTest();
        Store.Painting scenery = releases.releaseByNewAuthor("山水"), portrait = releases.releaseByNewAuthor("人像");
        scenery.paintingTagId = 3;
        portrait.paintingTagId = 2;
        // Runs once per layout set by HOME_SHOW_NEW; the feed fragment's class differs between
        // them, so shown reads whichever adapter that class has.
        for (boolean newLayout : new boolean[]{false, true}) {
            AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", newLayout);
            Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("labelName", "风景");
            Fragment feed = Robolectric.buildActivity(HomeActivity.class, link).setup().get().homeTabView.currentFragment;
            // A null adapter gives an empty list, so the await keeps polling instead of throwing.
            Supplier<List<RepairedPIC>> shown = newLayout ? () -> ((HomeFragmentNew) feed).paintingsAdapter == null ? List.of() : ((HomeFragmentNew) feed).paintingsAdapter.getAllPics()
                    : () -> ((HomeStaggerdFragment) feed).paintingsAdapter == null ? List.of() : ((HomeStaggerdFragment) feed).paintingsAdapter.getItems();
            assertTrue("风景's paintings listed", await(() -> shown.get().stream().anyMatch(pic -> String.valueOf(scenery.id).equals(pic.getPaintingsId()))));
            assertTrue(shown.get().stream().noneMatch(pic -> String.valueOf(portrait.id).equals(pic.getPaintingsId())));
            assertEquals("风景", (newLayout ? ((HomeFragmentNew) feed).currentLabel : ((HomeStaggerdFragment) feed).selectedLabel).tagName);
        }
        // Puts the layout back to the waterfall feed for later tests.
        AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", false);
    }

    /**
     * refreshSysParams(true) loads the server's params directly, without a launch, so the server
     * addresses are in place before Home or telemetry calls run.
     */
    private static User configuredGuest() {
        User guest = TestSupport.guest();
        MeituApi.getInstance().refreshSysParams(true);
        return guest;
    }

    /** Starts the launcher with consent already given and the splash-ad switch on, after a first launch. */
    private Intent launchWithSplashSwitchOn() {
        backend.store.sysParams.put(SPLASH_CONFIG, SPLASH_ON);
        backend.store.sysParamsTime = "2024-01-01 00:00:01";
        // False so this is not a first launch, which would route to Home regardless of the switch.
        AppPrefs.getInstance().putBoolean("KEY_BOL_FIRST", false);
        Activity launcher = launchAccepted();
        // The route is taken 500 ms after launch: let the config arrive before the looper gets there.
        assertTrue(awaitReal(() -> AppConfig.isBetaChannel));
        Intent next = waitForNextActivity(launcher);
        assertNotNull(next);
        return next;
    }

    /**
     * Parses the saved USER file into a new User; any failure, such as a file still being written,
     * gives -1, so awaitReal keeps polling.
     */
    private static int savedDiamonds() {
        try {
            User saved = new User();
            saved.resolve(FileUtil.readStringFromInternal("USER"));
            return saved.getDiamonds();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Consent is stored first so LauncherActivity skips the agreement step and goes on to routing.
     */
    private static Activity launchAccepted() {
        PreferenceHelper.putPreference("ACCEPT_AGREEMENT", true);
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /**
     * Only a dialog still showing counts; null until Home shows one.
     */
    private UpgradeDialog upgradeDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpgradeDialog && d.isShowing()) {
                return (UpgradeDialog) d;
            }
        }
        return null;
    }

    /**
     * Copies events while holding the store's monitor so the scan can run while requests add
     * events; kind must match exactly and text only needs to appear in the body.
     */
    private List<Map<String, Object>> events(String kind, String text) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (backend.store) {
            for (Map<String, Object> e : new ArrayList<>(backend.store.events)) {
                if (kind.equals(e.get("kind")) && String.valueOf(e.get("body")).contains(text)) {
                    found.add(e);
                }
            }
        }
        return found;
    }

    /**
     * Removes and returns the next intent the activity started, or null when none are left.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Drains every intent started so far; a second call returns only the ones started since.
     */
    private static List<Intent> allStarted(Activity activity) {
        List<Intent> started = new ArrayList<>();
        for (Intent i = nextStarted(activity); i != null; i = nextStarted(activity)) {
            started.add(i);
        }
        return started;
    }

    /**
     * The first intent whose component is the target; otherwise the failure lists every intent
     * seen.
     */
    private static Intent find(List<Intent> intents, Class<?> target) {
        for (Intent i : intents) {
            if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(target.getSimpleName() + " not started: " + intents);
    }

    /**
     * Intents without a component are skipped rather than counted.
     */
    private static long count(List<Intent> intents, Class<?> target) {
        return intents.stream().filter(i -> i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())).count();
    }

    /** Waits in real time for the background requests, without running the main looper. */
    private static boolean awaitReal(BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 s and returns false on timeout, so the caller's
        // assertTrue fails.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    private static Intent waitForNextActivity(Activity from) {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda; await's result is ignored, so a timeout
        // returns null.
        await(() -> (next[0] = nextStarted(from)) != null);
        return next[0];
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; awaitReal keeps looping until its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
