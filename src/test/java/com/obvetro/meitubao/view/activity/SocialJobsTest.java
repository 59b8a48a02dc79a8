package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.TestSupport.await;
import static com.obvetro.meitubao.TestSupport.firstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.connect.ProtocolConstants;
import com.obvetro.meitubao.connect.info.MessageInfo;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.ConfigLoader;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.adapter.StaggerdPaintingsAdapter;
import com.obvetro.meitubao.view.fragment.UserFragment;
import com.obvetro.meitubao.view.ui.dialog.RankRewardDialog;

import org.junit.After;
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * Account and social: edit profile, my homepage, another user's homepage, follow and fans,
 * like history, medals, ranking, message centre and the Me tab, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    private static final int OTHER = 880001, WORK = 880101;
    private Backend backend;
    private User guest;
    private Store.User other;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        guest = TestSupport.guest();
        MeituApi.getInstance().refreshSysParams(true);
        other = new Store.User();
        other.id = OTHER;
        other.nickName = "画友";
        other.headImgUrl = backend.aiBaseUrl() + "files/avatar1.png";
        other.createTime = "2024-01-01 00:00:00";
        backend.store.users.put(OTHER, other);
    }

    @After
    public void tearDown() {
        backend.store.users.remove(OTHER);
        backend.store.paintings.remove(WORK);
        backend.store.following.remove(OTHER);
        backend.store.following.remove(me());
        AppConfig.followingList.clear();
        AppConfig.followerList.clear();
    }

    // ---- edit profile ----

    @Test
    public void profileEditsReachTheServer() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.et_name)).setText("新名字");
        ((TextView) info.findViewById(R.id.tv_sex)).setText("女");
        Intent avatar = new Intent().putExtra("type", 0).putExtra("path", backend.aiBaseUrl() + "files/avatar2.png");
        info.findViewById(R.id.cli_head).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, avatar);
        info.findViewById(R.id.tv_upload).performClick();
        assertTrue(await(() -> "新名字".equals(server().nickName)));
        assertEquals("女", server().gender);
        assertEquals(backend.aiBaseUrl() + "files/avatar2.png", server().headImgUrl);
        assertEquals("新名字", UserSessionManager.getCurrentUser().getNickName());
    }

    // ---- my homepage ----

    /** At phone size the tab words show whole and a finger on a word switches the tab; no count shows a canned 99+. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myHomepageListsMyWorks() {
        release(me());
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        assertTrue(await(() -> publish.paintingsAdapter.getItemCount() > 0));
        assertEquals(View.GONE, publish.findViewById(R.id.tv_notdata).getVisibility());
        View screen = publish.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.recycleview, R.id.tv_lab_works, R.id.tv_lab_like, R.id.tv_lab_reward, R.id.tv_lab_collect, R.id.tv_fans);
        assertNoCannedCount(screen);
        tap(screen, R.id.tv_lab_collect);
        assertEquals(2, publish.tabType);
        tap(screen, R.id.tv_lab_reward);
        assertEquals(3, publish.tabType);
        assertFalse("the works list goes with its tab", publish.findViewById(R.id.recycleview).isShown());
    }

    /** With a decimal comma in the phone's language, my homepage shows 10001 likes as 1.0w. */
    @Test
    @Config(qualifiers = "de")
    public void myHomepageShowsTenThousandsInACommaLanguage() throws Exception {
        Store.Painting work = release(me());
        for (int i = 1; i <= 10001; i++) work.likes.put(OTHER + i, "2024-05-01 10:00:00");
        MeituApi.getInstance().loginUser(guest.getId()); // the Me tab's refresh
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        assertTrue(await(() -> "1.0w".equals(publish.likeText.countText.getText().toString())));
    }

    // ---- another user's homepage ----

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void otherUsersPageShowsThemTheirWorksAndFollows() {
        release(OTHER);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class).putExtra("UserId", OTHER);
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.tv_name);
        assertTrue(await(() -> "画友".equals(name.getText().toString())));
        StaggerdPaintingsAdapter works = (StaggerdPaintingsAdapter) ((RecyclerView) page.findViewById(R.id.recycleview)).getAdapter();
        assertTrue(await(() -> works.getItems().size() == 1 && String.valueOf(WORK).equals(works.getItems().get(0).getPaintingsId())));
        page.findViewById(R.id.tv_follow).performClick();
        assertTrue(await(() -> backend.store.following.getOrDefault(me(), new LinkedHashSet<>()).contains(OTHER)));
        assertTrue(await(() -> AppConfig.followingList.size() == 1 && AppConfig.followingList.get(0).getId() == OTHER));
        View screen = page.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.iv_back, R.id.recycleview, R.id.tv_lab_works, R.id.tv_lab_reward, R.id.tv_fans);
        assertNoCannedCount(screen);
        tap(screen, R.id.tv_lab_reward);
        assertTrue("a finger on 悬赏 selects its tab", page.findViewById(R.id.lab_reward).isSelected());
        assertFalse("the works list goes with its tab", page.findViewById(R.id.recycleview).isShown());
    }

    // ---- follow and fans ----

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void followingBackAFanFromTheFansTab() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        backend.store.following.computeIfAbsent(OTHER, k -> new LinkedHashSet<>()).add(me());
        AppConfig.followerList.addAll(MeituApi.getInstance().getFans());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowOrFansActivity.class).putExtra("SHOWTYPE", 1);
        FollowOrFansActivity fans = Robolectric.buildActivity(FollowOrFansActivity.class, intent).setup().get();
        View screen = fans.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.cli_user, R.id.tv_concern); // the name (ink-sized, padding dropped) lies on its row
        assertFillsItsList(fans.recyclerView);
        assertInside(screen.findViewById(R.id.cli_user), screen.findViewById(R.id.tv_name));
        View row = firstRow(fans.recyclerView);
        assertEquals("画友", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.tv_concern).performClick();
        assertTrue(await(() -> backend.store.following.getOrDefault(me(), new LinkedHashSet<>()).contains(OTHER)));
        assertEquals(OTHER, AppConfig.followingList.get(0).getId());
        assertEquals(1, AppConfig.followingList.get(0).getFollowType());
    }

    /** The follows tab with no follows says 暂无关注; back from following someone, it lists them and the note goes. */
    @Test
    public void followsTabShowsANewFollowOnReturn() throws Exception {
        org.robolectric.android.controller.ActivityController<FollowOrFansActivity> screen =
                Robolectric.buildActivity(FollowOrFansActivity.class, new Intent().putExtra("SHOWTYPE", 0)).setup();
        FollowOrFansActivity follows = screen.get();
        assertTrue(follows.notDataView.isShown());
        assertEquals("暂无关注", follows.notDataView.getText().toString());
        screen.pause().stop();
        backend.store.following.computeIfAbsent(me(), k -> new LinkedHashSet<>()).add(OTHER);
        AppConfig.followingList.addAll(MeituApi.getInstance().getFollows());
        screen.restart().start().resume();
        idle();
        assertTrue("the list shows", follows.recyclerView.isShown());
        assertEquals("画友", ((TextView) firstRow(follows.recyclerView).findViewById(R.id.tv_name)).getText().toString());
        assertFalse("暂无关注 goes", follows.notDataView.isShown());
    }

    /** Following back a fan whose account has since closed is refused: the row still says 关注, no follow is kept, and a toast says so. */
    @Test
    public void aRefusedFollowBackIsUndoneAndSaid() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        backend.store.following.computeIfAbsent(OTHER, k -> new LinkedHashSet<>()).add(me());
        AppConfig.followerList.addAll(MeituApi.getInstance().getFans());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowOrFansActivity.class).putExtra("SHOWTYPE", 1);
        FollowOrFansActivity fans = Robolectric.buildActivity(FollowOrFansActivity.class, intent).setup().get();
        backend.store.users.remove(OTHER); // the fan's account closes while the list is shown
        firstRow(fans.recyclerView).findViewById(R.id.tv_concern).performClick();
        assertTrue(await(() -> ShadowToast.getLatestToast() != null && "关注操作失败".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString())));
        assertTrue(AppConfig.followingList.isEmpty());
        assertTrue(fans.followList.isEmpty());
        assertEquals("关注", ((TextView) firstRow(fans.recyclerView).findViewById(R.id.tv_concern)).getText().toString());
    }

    // ---- like history ----

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likeHistoryListsWhoLikedMyWork() {
        release(me()).likes.put(OTHER, "2024-05-01 10:00:00");
        LikeHistoryActivity history = Robolectric.buildActivity(LikeHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));
        View screen = history.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.tv_name, R.id.tv_time);
        assertFillsItsList(list);
    }

    /** While nobody has liked my work the page says so; once someone does, a pull to refresh lists them in its place. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void aLikeAfterAnEmptyHistoryShowsOnRefresh() {
        Store.Painting work = release(me());
        LikeHistoryActivity history = Robolectric.buildActivity(LikeHistoryActivity.class).setup().get();
        View empty = history.findViewById(R.id.v_nodata);
        assertTrue(await(() -> empty.getVisibility() == View.VISIBLE));
        work.likes.put(OTHER, "2024-05-01 10:00:00");
        // a finger pulls the list down and lets go
        View pulled = history.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int i = 1; i <= 20; i++) {
            pulled.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 500, 100 + i * 60, 0));
        }
        pulled.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 500, 1300, 0));
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(View.GONE, empty.getVisibility());
    }

    // ---- medals ----

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myMedalEntryOpensTheMedalWall() throws Exception {
        release(me());
        MeituApi.getInstance().loginUser(guest.getId()); // the Me tab's refresh
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        assertEquals(View.VISIBLE, publish.medalLayout.getVisibility());
        tap(publish.getWindow().getDecorView(), R.id.tv_medal); // a finger on 共N枚勋章
        Intent open = shadowOf(publish).getNextStartedActivity();
        assertTrue("a finger on 共N枚勋章 opens the medal wall", open != null);
        assertEquals(MedalActivity.class.getName(), open.getComponent().getClassName());
        MedalActivity medals = Robolectric.buildActivity(MedalActivity.class, open).setup().get();
        assertTrue(await(() -> medals.labelAdapter.getItemCount() > 0 && medals.medalAdapter.getItemCount() > 0));
    }

    @Test
    public void anEarnedMedalIsWornFromItsDetails() {
        release(me());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedalActivity.class).putExtra("USERID", guest.getId());
        MedalActivity medals = Robolectric.buildActivity(MedalActivity.class, intent).setup().get();
        assertTrue(await(() -> medals.medalAdapter.getItemCount() > 0));
        firstRow(medals.medalRecycler).findViewById(R.id.cli_pain).performClick();
        Intent open = shadowOf(medals).getNextStartedActivityForResult().intent;
        MedalDetailsActivity details = Robolectric.buildActivity(MedalDetailsActivity.class, open).setup().get();
        assertEquals("初出茅庐", details.nameText.getText().toString());
        details.wearButton.performClick();
        assertTrue(await(() -> "取消佩戴".equals(details.wearButton.getText().toString())));
        assertEquals("初出茅庐", server().medalName);
        details.findViewById(R.id.iv_back).performClick();
        medals.onActivityResult(100, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertTrue(medals.medalAdapter.getMedals().get(0).getWear());
    }

    // ---- ranking ----

    /** At phone size: 返回 whole, rows fill the board, the follow word sits on the box the code colours, and the label row and board take their rows' height. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rankingListsTheBoard() {
        backend.store.following.computeIfAbsent(me(), k -> new LinkedHashSet<>()).add(OTHER);
        Robolectric.buildActivity(HomeActivity.class).setup(); // Rank is opened from Home, which its reward dialog refreshes
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView list = rank.findViewById(R.id.rv_rank);
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0));
        assertEquals("画友", ((TextView) firstRow(list).findViewById(R.id.tv_name)).getText().toString());
        View screen = rank.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.iv_back, R.id.tv_name, R.id.tv_des, R.id.tv_follow);
        assertFillsItsList(list);
        assertInside(screen.findViewById(R.id.rlr_follow), screen.findViewById(R.id.tv_follow));
        list.requestLayout(); // laid out again in the window, not at firstRow's size
        TestSupport.assertOnScreen(screen);
        RecyclerView labels = rank.findViewById(R.id.rv_lable);
        assertEquals("the label row is as tall as its labels", labels.getChildAt(0).getHeight(), labels.getHeight());
        assertEquals("the board is as tall as its rows, so each row's 关注 shows whole", list.getChildAt(list.getChildCount() - 1).getBottom(), list.getHeight());
    }

    /** With a decimal comma in the phone's language, the likes board shows 500 likes as 获赞0.5k. */
    @Test
    @Config(qualifiers = "de")
    public void likesBoardInACommaLanguage() {
        Store.Painting work = release(OTHER);
        for (int i = 1; i <= 500; i++) work.likes.put(OTHER + i, "2024-05-01 10:00:00");
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView labels = rank.findViewById(R.id.rv_lable);
        firstRow(labels);
        labels.getChildAt(2).findViewById(R.id.rlrcorner).performClick(); // 点赞榜
        RecyclerView list = rank.findViewById(R.id.rv_rank);
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0
                && "获赞0.5k".equals(((TextView) firstRow(list).findViewById(R.id.tv_des)).getText().toString())));
    }

    /** A board load still queued when the user picks another tab keeps to its own board: it is not shown under the new tab. */
    @Test
    public void aQueuedBoardLoadIsNotShownUnderTheNextTab() throws Exception {
        CountDownLatch hold = new CountDownLatch(1), go = new CountDownLatch(1), reached = new CountDownLatch(1);
        for (int i = 0; i < 8; i++) { // the pool's eight threads: seven held, one let go below
            CountDownLatch gate = i < 7 ? hold : go;
            ThreadPoolOperator.getInstance().execute(() -> waitFor(gate));
        }
        try {
            RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get(); // the fans board's load waits in the queue
            RecyclerView labels = rank.findViewById(R.id.rv_lable);
            firstRow(labels);
            ThreadPoolOperator.getInstance().execute(() -> { reached.countDown(); waitFor(hold); }); // after the fans load, before the likes load
            labels.getChildAt(2).findViewById(R.id.rlrcorner).performClick(); // 点赞榜
            go.countDown();
            assertTrue(reached.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("the likes board is still loading", View.VISIBLE, rank.findViewById(R.id.ll_loading).getVisibility());
        } finally {
            hold.countDown();
            go.countDown();
        }
    }

    /** Leaving the board before its reward reply arrives: the late reply shows no reward dialog on the closed screen. */
    @Test
    public void aRewardArrivingAfterLeavingTheBoardShowsNoDialog() {
        backend.store.following.computeIfAbsent(OTHER, k -> new LinkedHashSet<>()).add(me()); // a fan puts the guest on the fans board
        Clock clock = backend.store.clock;
        backend.store.clock = Clock.offset(clock, Duration.ofDays(1000)); // a day whose board reward is not yet claimed
        try {
            Robolectric.buildActivity(HomeActivity.class).setup(); // Rank is opened from Home, which its reward refreshes
            int points = server().diamonds;
            CountDownLatch slow = TestSupport.holdThePool();
            ActivityController<RankActivity> screen = Robolectric.buildActivity(RankActivity.class).setup();
            screen.pause().stop().destroy();
            slow.countDown();
            assertTrue(await(() -> server().diamonds > points));
            TestSupport.idle(1500);
            assertFalse(ShadowDialog.getLatestDialog() instanceof RankRewardDialog);
        } finally {
            backend.store.clock = clock;
        }
    }

    private static void waitFor(CountDownLatch gate) {
        try {
            gate.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- message centre ----

    /** At phone size a finger on a message's title opens it; in edit mode the list keeps its height and 删除 is on screen. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messagesAreMarkedReadAndOpenByType() {
        MessageInfo msg = new MessageInfo();
        msg.setType(ProtocolConstants.MSG_TYPE_16);
        msg.setContent("{\"title\":\"排行榜奖励\",\"subtitle\":\"你上榜了\"}");
        msg.setUserId(guest.getId());
        msg.setCreateTime(System.currentTimeMillis());
        MessageDao.getInstance().insert(msg);
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        centre.findViewById(R.id.tv_allred).performClick();
        assertTrue(MessageDao.getInstance().getAllMessages().stream()
                .filter(m -> m.getType() == ProtocolConstants.MSG_TYPE_16).allMatch(m -> m.getRead() == 1));
        View screen = centre.getWindow().getDecorView();
        View title = firstRowOfType(centre).findViewById(R.id.tv_title);
        tap(screen, title);
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertTrue("a finger on the title opens the message", open != null && RankActivity.class.getName().equals(open.getComponent().getClassName()));
        firstRowOfType(centre).findViewById(R.id.v_content).performLongClick();
        TestSupport.assertOnScreen(screen, R.id.cli_all_select, R.id.iv_selectall, R.id.recyclerView, R.id.v_delete);
        assertTrue("the list keeps its height", ((RecyclerView) centre.findViewById(R.id.recyclerView)).getHeight() > screen.getHeight() / 2);
        centre.onBackPressed(); // leaves edit mode: select-all and 删除 go with it
        TestSupport.assertOnScreen(screen, R.id.recyclerView);
        assertFalse("删除 and select-all leave with edit mode", centre.findViewById(R.id.v_delete).isShown() || centre.findViewById(R.id.iv_selectall).isShown());
    }

    // ---- Me tab ----

    @Test
    public void meTabShowsPointsAndCopiesTheId() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment me = new UserFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        idle();
        assertEquals(String.valueOf(UserSessionManager.getCurrentUser().getDiamonds()),
                ((TextView) me.getView().findViewById(R.id.tv_integral_msg)).getText().toString());
        me.getView().findViewById(R.id.tv_id).performClick();
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(guest.getId(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        me.getView().findViewById(R.id.ctl_rank).performClick();
        assertEquals(RankActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no stored user yet, the Me tab still opens, and its refresh registers one and shows its id. */
    @Test
    public void meTabWithNoStoredUserOpensAndRegistersOne() {
        UserSessionManager.clearLocalUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment me = new UserFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        assertTrue(await(() -> UserSessionManager.getCurrentUser() != null));
        idle();
        assertTrue(((TextView) me.getView().findViewById(R.id.tv_id)).getText().toString().contains(UserSessionManager.getCurrentUser().getId()));
    }

    /** From the start, a finger on Me's orange 去支付 opens the payment screen. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goPayOnTheVipBarOpensThePayment() {
        HomeActivity home = homeFromTheStart();
        home.findViewById(R.id.item_user).performClick();
        idle();
        while (shadowOf(home).getNextStartedActivity() != null) { } // what the start opened so far
        View screen = home.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.tv_gopay);
        TestSupport.saveScreen(screen, "me-gopay");
        tap(screen, R.id.tv_gopay);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertTrue("a finger on 去支付 opens the payment screen", pay != null);
        assertEquals(PayVipActivity.class.getName(), pay.getComponent().getClassName());
    }

    /** From the start, Me → 联系客服 shows the support line the server names, and tapping it dials that number. */
    @Test
    public void contactShowsAndDialsTheServedSupportLine() {
        assertContactShowsAndDials(homeFromTheStart(),
                backend.store.sysParams.get("TUQU_TEL_PHONE"));
    }

    /**
     * A process restored straight into Home has only ConfigLoader's config (BaseActivity runs it): Me → 联系客服
     * still shows and dials the support line the server names.
     */
    @Test
    public void contactAfterARestoreIntoHomeShowsTheServedSupportLine() {
        AppConfig.supportPhoneNumber = "000-00000000"; // as the app starts, before any config
        ConfigLoader.getInstance().setState(-1); // a restored process: the launcher's config never ran
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        String number = backend.store.sysParams.get("TUQU_TEL_PHONE");
        TestSupport.await(() -> number.equals(AppConfig.supportPhoneNumber)); // ConfigLoader's load, on the app's pool
        assertContactShowsAndDials(home, number);
    }

    /**
     * A server that leaves out optional rows read before the support line (the prompt similarity, the channels
     * without the renewal pop-up): after a restore into Home, Me → 联系客服 still shows and dials the served line.
     */
    @Test
    public void contactAfterARestoreShowsTheServedLineWhenOptionalRowsAreMissing() {
        Map<String, String> left = new LinkedHashMap<>();
        for (String row : new String[]{"PAINTING_DESCRIPTION_SAME", "tuqu_displayRenewPop2"}) {
            left.put(row, backend.store.sysParams.remove(row));
        }
        try {
            AppPrefs.getInstance().putString("SYS_PARAMS_TIME", ""); // the rows are fetched anew
            AppConfig.supportPhoneNumber = "000-00000000";
            ConfigLoader.getInstance().setState(-1);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
            String number = backend.store.sysParams.get("TUQU_TEL_PHONE");
            TestSupport.await(() -> number.equals(AppConfig.supportPhoneNumber));
            assertContactShowsAndDials(home, number);
        } finally {
            backend.store.sysParams.putAll(left);
            AppPrefs.getInstance().putString("SYS_PARAMS_TIME", "");
            MeituApi.getInstance().refreshSysParams(true);
        }
    }

    /** Copied text with 】 ahead of 【 is no share: Home opens over it as usual and leaves it on the clipboard. */
    @Test
    public void copiedTextWithTheBracketsTurnedRoundIsLeftAlone() {
        String text = "画得真好】快来看看【";
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText(null, text));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle(500); // the share check runs 200 ms after the resume
        assertFalse(home.isFinishing());
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // ---- helpers ----

    /** The Home the launcher opens once the agreement is accepted. */
    private static HomeActivity homeFromTheStart() {
        PreferenceHelper.putPreference("ACCEPT_AGREEMENT", true);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null));
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    /** Me → 联系客服 shows the support line and tapping it dials that number. */
    private static void assertContactShowsAndDials(HomeActivity home, String number) {
        home.findViewById(R.id.item_user).performClick();
        UserFragment me = (UserFragment) home.homeTabView.currentFragment;
        me.getView().findViewById(R.id.ctl_kefu).performClick();
        TextView line = me.contactPopup.contentView.findViewById(R.id.tv_agreement);
        assertEquals(number + "（客服热线）", line.getText().toString());
        line.performClick();
        Intent dial;
        do {
            dial = shadowOf(home).getNextStartedActivity();
        } while (!Intent.ACTION_DIAL.equals(dial.getAction()));
        assertEquals("tel:" + number, dial.getDataString());
    }

    private int me() {
        return Integer.parseInt(guest.getId());
    }

    private Store.User server() {
        return backend.store.users.get(me());
    }

    private Store.Painting release(int userId) {
        Store.Painting p = new Store.Painting();
        p.id = WORK;
        p.userId = userId;
        p.title = "我的作品";
        p.url = backend.aiBaseUrl() + "files/work.png";
        p.release_type = "image";
        p.release_time = "2024-05-01 09:00:00";
        p.paintingTagId = 1;
        backend.store.paintings.put(p.id, p);
        return p;
    }

    private static View firstRowOfType(MessageCenterActivity centre) {
        RecyclerView list = centre.findViewById(R.id.recyclerView);
        firstRow(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            int pos = list.getChildAdapterPosition(list.getChildAt(i));
            if (MessageDao.getInstance().getAllMessages().get(pos).getType() == ProtocolConstants.MSG_TYPE_16) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message row");
    }

    /** A finger lifted on the middle of the view, after scrolling to it as a user would; the tap goes to whatever takes it there. */
    private static void tap(View root, int id) {
        tap(root, root.findViewById(id));
    }

    private static void tap(View root, View view) {
        TestSupport.assertOnScreen(root); // laid out at the window's size
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** No count on the page shows the badge's canned "99+" (the counts here are all small). */
    private static void assertNoCannedCount(View view) {
        if (view instanceof TextView && view.isShown()) {
            assertFalse("a canned 99+", "99+".contentEquals(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertNoCannedCount(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Each row shown fills the width of its vertical list. */
    private static void assertFillsItsList(RecyclerView list) {
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("row " + i + " fills the list", list.getWidth() - list.getPaddingLeft() - list.getPaddingRight(), list.getChildAt(i).getWidth());
        }
    }

    /** The view lies whole on the box (in window coordinates). */
    private static void assertInside(View box, View view) {
        int[] b = new int[2], v = new int[2];
        box.getLocationInWindow(b);
        view.getLocationInWindow(v);
        Rect boxRect = new Rect(b[0], b[1], b[0] + box.getWidth(), b[1] + box.getHeight());
        Rect viewRect = new Rect(v[0], v[1], v[0] + view.getWidth(), v[1] + view.getHeight());
        assertTrue(viewRect + " on " + boxRect, view.getWidth() > 0 && boxRect.contains(viewRect));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
