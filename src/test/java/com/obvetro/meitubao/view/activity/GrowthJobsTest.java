package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.TestSupport.await;
import static com.obvetro.meitubao.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.backend.Backend;
import standin.backend.Store;

/** Growth and rewards: rewarded ads, welfare centre, lucky draw, invites, self-media promotion. */
@RunWith(RobolectricTestRunner.class)
public class GrowthJobsTest {
    private Backend backend;
    private User guest;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        guest = TestSupport.guest();
        SessionState.isPendingRefresh = false;
        SessionState.centersInfo = null; // the welfare page redraws a cached load; each test opens it afresh
    }

    // ---- rewarded video ads (no ad here) ----

    /** With no ad to be had, the request tries each slot once and reports one failure (it does not reload for ever); nothing is granted. */
    @Test
    public void missingAdReportsFailureAndGrantsNothing() {
        WelfareActivity host = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        int points = server().diamonds;
        int events = backend.store.events.size();
        List<String> seen = new ArrayList<>();
        AdManager ads = AdManager.getInstance(host);
        ads.showAd(new AdManager.AdCallback() {
            @Override
            public void onFailed() {
                seen.add("failed");
            }

            @Override
            public void onRewarded() {
                seen.add("rewarded");
            }

            @Override
            public void onAdShown() {
                seen.add("shown");
            }

            @Override
            public void onAdClose() {
                seen.add("closed");
            }
        });
        assertTrue(await(() -> !seen.isEmpty()));
        idle(4000);
        assertEquals(List.of("failed"), seen);
        assertEquals(points, server().diamonds);
        assertEquals(events, backend.store.events.size());
    }

    // ---- welfare centre ----

    /**
     * At phone size the welfare page reads: its own title in the top bar (the partner-app note heads the download list),
     * the whole back label, the follow row and the self-media rules, which sit in the promotion block the code shows.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dailySignInPaysOnce() {
        server().raffleCount = 0;
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        assertTrue(await(() -> SessionState.centersInfo != null && welfare.findViewById(R.id.cli_sign).isEnabled()));
        View root = welfare.getWindow().getDecorView();
        TestSupport.assertOnScreen(root, R.id.iv_back, R.id.tv_title, R.id.iv_promotionDes, R.id.tv_promotion, R.id.tv_share_work,
                R.id.tv_title_day2, R.id.cli_sign);
        assertHaveWords(root, R.id.iv_back, R.id.tv_title, R.id.iv_promotionDes, R.id.tv_share_work, R.id.tv_title_day2);
        assertEquals(welfare.findViewById(R.id.v_promotion), welfare.findViewById(R.id.iv_promotionDes).getParent());
        assertEquals(welfare.findViewById(R.id.v_promotion), welfare.findViewById(R.id.tv_promotion).getParent());
        int points = server().diamonds;
        welfare.findViewById(R.id.cli_sign).performClick();
        assertTrue(await(() -> server().diamonds > points));
        int after = server().diamonds;
        assertTrue(server().raffleCount > 0);
        welfare.findViewById(R.id.cli_sign).performClick();
        idle(1000);
        assertEquals(after, server().diamonds);
    }

    /** A sign-in that cannot reach the server leaves today unsigned and the streak as it was, and says so. */
    @Test
    public void aFailedSignInLeavesTodayUnsigned() {
        Clock clock = backend.store.clock;
        backend.store.clock = Clock.offset(clock, Duration.ofDays(1000)); // a day not yet signed
        String sign = UrlConfig.remoteUrls.get("sign");
        try {
            WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
            assertTrue(await(() -> SessionState.centersInfo != null && welfare.findViewById(R.id.cli_sign).isEnabled()));
            int days = SessionState.centersInfo.getObj().getSign().getSignDays();
            UrlConfig.remoteUrls.put("sign", "http://127.0.0.1:9/api/"); // the network is down
            ShadowToast.reset();
            welfare.findViewById(R.id.cli_sign).performClick();
            boolean told = await(() -> ShadowToast.getLatestToast() != null);
            assertTrue("today is still unsigned", SessionState.centersInfo.getObj().getSign().getCanGet());
            assertEquals(days, (int) SessionState.centersInfo.getObj().getSign().getSignDays());
            assertTrue("the failure is told", told);
        } finally {
            UrlConfig.remoteUrls.put("sign", sign);
            backend.store.clock = clock;
        }
    }

    @Test
    public void finishedTaskRewardIsClaimed() {
        Store.Painting p = new Store.Painting();
        p.id = 900_000 + server().id;
        p.userId = server().id;
        p.title = "任务作品";
        p.release_time = java.time.LocalDate.now(backend.store.clock) + " 08:00:00";
        backend.store.paintings.put(p.id, p);
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        RecyclerView tasks = welfare.findViewById(R.id.recy_task);
        assertTrue(await(() -> taskButton(tasks, "发布一次作品") != null));
        int points = server().diamonds;
        taskButton(tasks, "发布一次作品").performClick();
        assertTrue(await(() -> server().diamonds == points + 2));
        backend.store.paintings.remove(p.id);
    }

    @Test
    public void partnerAppDownloadsThenATreasureBoxAreClaimed() {
        for (String app : new String[]{"com.obvetro.retouch", "com.obvetro.scanner", "com.obvetro.safebox"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        }
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        RecyclerView apps = welfare.findViewById(R.id.recy_download);
        assertTrue(await(() -> apps.getAdapter().getItemCount() == 3));
        for (int i = 0; i < 3; i++) { // each download gives a draw and one activity; the box opens at 3
            int raffles = server().raffleCount;
            row(apps, i).findViewById(R.id.tv_share_work).performClick();
            assertTrue(await(() -> server().raffleCount == raffles + 1));
        }
        TextView activity = welfare.findViewById(R.id.tv_huoyuedu);
        assertTrue(await(() -> Integer.parseInt(activity.getText().toString()) >= 3));
        int points = server().diamonds;
        row(welfare.findViewById(R.id.rel_liveness), 0).findViewById(R.id.image).performClick();
        assertTrue(await(() -> server().diamonds == points + 5));
    }

    // ---- lucky draw ----

    /** At phone size the draw screen shows the chances left, 中奖记录, the panel, the draw button, 福利中心 and the balance. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawSpendsOneChanceAndNoneIsLeft() {
        server().raffleCount = 1;
        int draws = backend.store.draws.size();
        RaffleActivity raffle = Robolectric.buildActivity(RaffleActivity.class).setup().get();
        assertTrue(await(() -> raffle.prizes != null));
        assertEquals(8, raffle.prizes.size());
        View root = raffle.getWindow().getDecorView();
        TestSupport.assertOnScreen(root, R.id.iv_back, R.id.tv_number, R.id.cli_record, R.id.lucky_panel, R.id.id_draw_btn,
                R.id.cli_profit, R.id.tv_myIntegral);
        assertHaveWords(root, R.id.iv_back, R.id.tv_number, R.id.tv_myIntegral);
        raffle.findViewById(R.id.id_draw_btn).performClick();
        assertTrue(await(() -> backend.store.draws.size() == draws + 1));
        assertEquals(0, server().raffleCount);
        assertTrue(await(() -> raffle.findViewById(R.id.id_draw_btn).isEnabled()));
        raffle.findViewById(R.id.id_draw_btn).performClick();
        assertTrue(await(() -> "抽奖次数不足".equals(toast())));
        assertEquals(draws + 1, backend.store.draws.size());
        assertFalse(raffle.isFinishing());
    }

    // ---- invite friends ----

    /** At phone size the invite screen's back label, code, 复制, the rules link (iv_invite_tip) and 邀请好友 read whole. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteScreenShowsTheCodeAndRecords() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        View root = invite.getWindow().getDecorView();
        TestSupport.assertOnScreen(root, R.id.iv_back, R.id.tv_userid, R.id.tv_copy, R.id.iv_invite_tip, R.id.but_invite);
        assertHaveWords(root, R.id.iv_back, R.id.iv_invite_tip);
        assertEquals(guest.getId(), ((TextView) invite.findViewById(R.id.tv_userid)).getText().toString());
        int invited = 0;
        for (Map<String, Object> r : backend.store.records)
            if (r.get("userId").equals(server().id) && "邀请好友".equals(r.get("source"))) invited++;
        String expected = String.valueOf(invited);
        assertTrue(await(() -> expected.equals(((TextView) invite.findViewById(R.id.tv_people_number)).getText().toString())));
    }

    /** Leaving the invite screen before its rolling list of inviters arrives: the late list starts no scrolling rows. */
    @Test
    public void invitersArrivingAfterLeavingStartNoScrolling() {
        backend.store.invitedBy.put(server().id, newUser().id);
        try {
            CountDownLatch slow = TestSupport.holdThePool();
            ActivityController<InviteActivity> screen = Robolectric.buildActivity(InviteActivity.class).setup();
            InviteActivity invite = screen.get();
            screen.pause().stop().destroy();
            slow.countDown();
            idle(2000);
            assertFalse(invite.uiHandler.hasCallbacks(invite.topScrollRunnable));
            assertFalse(invite.uiHandler.hasCallbacks(invite.bottomScrollRunnable));
        } finally {
            backend.store.invitedBy.remove(server().id);
        }
    }

    /** The invite-code entry (InviteDialog): its rounded panel, ll_parent, holds the field and the buttons. */
    @Test
    public void inviteCodeDialogHoldsItsFieldAndButtonsInItsPanel() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        invite.findViewById(R.id.but_code).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.assertPanelHolds(dialog, R.id.et_code, R.id.tv_paste, R.id.tv_quxiao, R.id.tv_queding);
        assertEquals((int) (DeviceUtils.getScreenWidth() * 0.85), dialog.findViewById(R.id.ll_parent).getWidth()); // the rounded panel InviteDialog sizes
        assertEquals("请输入邀请码", ((TextView) dialog.findViewById(R.id.et_code)).getHint().toString());
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.tv_queding)).getText().toString());
    }

    // ---- enter an invite code ----

    @Test
    public void inviteCodePaysTheInviterOnce() {
        Store.User inviter = newUser();
        backend.store.invitedBy.remove(server().id);
        int points = inviter.diamonds;
        for (int i = 0; i < 2; i++) {
            RecommendationCodeActivity code = Robolectric.buildActivity(RecommendationCodeActivity.class).setup().get();
            ((EditText) code.findViewById(R.id.et_code)).setText(String.valueOf(inviter.id));
            code.findViewById(R.id.tv_ok).performClick();
            idle(1000);
        }
        assertEquals(Integer.valueOf(inviter.id), backend.store.invitedBy.get(server().id));
        assertEquals(points + Store.INVITE_POINTS, inviter.diamonds);
    }

    /** Cancelling the code opens home and closes the code screen, so back on home does not return to it. */
    @Test
    public void cancellingTheInviteCodeClosesItsScreen() {
        RecommendationCodeActivity code = Robolectric.buildActivity(RecommendationCodeActivity.class).setup().get();
        code.findViewById(R.id.tv_quxiao).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        assertTrue(code.isFinishing());
    }

    // ---- self-media promotion ----

    @Test
    public void mediaRegistrationFromWelfareIsSubmittedAsFeedback() {
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        welfare.findViewById(R.id.tv_promotion).performClick();
        Intent open = shadowOf(welfare).getNextStartedActivity();
        assertEquals(MediaRegisterActivity.class.getName(), open.getComponent().getClassName());
        MediaRegisterActivity media = Robolectric.buildActivity(MediaRegisterActivity.class, open).setup().get();
        int feedbacks = backend.store.feedbacks.size();
        media.findViewById(R.id.btn_douyin).performClick();
        media.linkEdit.setText("https://v.example/123");
        media.phoneEdit.setText("13800138000");
        media.findViewById(R.id.btn_submit).performClick();
        assertTrue(await(() -> backend.store.feedbacks.size() == feedbacks + 1));
        Map<String, Object> fb = backend.store.feedbacks.get(feedbacks);
        assertEquals("自媒体截图", fb.get("type"));
        assertTrue(((String) fb.get("content")).contains("https://v.example/123"));
    }

    @Test
    public void mediaRegistrationNeedsALink() {
        MediaRegisterActivity media = Robolectric.buildActivity(MediaRegisterActivity.class).setup().get();
        int feedbacks = backend.store.feedbacks.size();
        media.findViewById(R.id.btn_submit).performClick();
        idle(500);
        assertEquals(feedbacks, backend.store.feedbacks.size());
    }

    /** The self-media form (MediaPromotionActivity) at phone size: the back label whole, each field with its hint, 提交 on screen. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mediaPromotionFormReadsWholeAtPhoneSize() {
        MediaPromotionActivity media = Robolectric.buildActivity(MediaPromotionActivity.class).setup().get();
        View root = media.getWindow().getDecorView();
        TestSupport.assertOnScreen(root, R.id.iv_back, R.id.cli_reward, R.id.cli_history, R.id.et_name, R.id.et_id, R.id.et_des, R.id.tv_commit);
        assertHaveWords(root, R.id.iv_back, R.id.tv_commit);
        for (int field : new int[]{R.id.et_name, R.id.et_id, R.id.et_des}) {
            CharSequence hint = ((TextView) media.findViewById(field)).getHint();
            assertTrue(media.getResources().getResourceEntryName(field) + " has a hint", hint != null && hint.length() > 0);
        }
    }

    /** The medal screen (opened from a homepage, as SocialJobsTest does) shares this branch's back label: 返回 whole at phone size. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void medalScreenBackLabelReadsWhole() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedalActivity.class).putExtra("USERID", guest.getId());
        MedalActivity medals = Robolectric.buildActivity(MedalActivity.class, intent).setup().get();
        View root = medals.getWindow().getDecorView();
        TestSupport.assertOnScreen(root, R.id.iv_back, R.id.tv_title);
        assertHaveWords(root, R.id.iv_back, R.id.tv_title);
    }

    // ---- helpers ----

    /** Each view is a text view with words (a label, a title or a button a user reads). */
    private static void assertHaveWords(View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            String name = root.getResources().getResourceEntryName(id);
            assertTrue(name + " is a text view", view instanceof TextView);
            assertTrue(name + " has words", ((TextView) view).getText().toString().trim().length() > 0);
        }
    }

    private Store.User server() {
        return backend.store.users.get(Integer.parseInt(guest.getId()));
    }

    /** A second user registered through the same account route, as another device would. */
    private Store.User newUser() {
        int before = backend.store.users.size();
        for (Store.User u : backend.store.users.values()) if ("inviter-device".equals(u.registerUuid)) return u;
        Store.User u = new Store.User();
        u.id = 800_000 + before;
        u.nickName = "邀请人";
        u.registerUuid = "inviter-device";
        backend.store.users.put(u.id, u);
        return u;
    }

    /** The row at the position once the list is laid out on a phone-sized screen. */
    private static android.view.View row(RecyclerView list, int position) {
        TestSupport.firstRow(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** The task's claim button once its row is laid out (the list shows one row at a time here: the publish task is last). */
    private static android.view.View taskButton(RecyclerView tasks, String name) {
        if (tasks.getAdapter().getItemCount() > 0) tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
        for (int i = 0; i < tasks.getChildCount(); i++) {
            android.view.View row = tasks.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_day_1);
            if (title != null && name.contentEquals(title.getText())) return row.findViewById(R.id.tv_share_work);
        }
        return null;
    }
}
