/*
 * Tests the community viewer, search and the actions on a painting against the backend's in-memory
 * Store. Before each test, signIn takes a guest account, loads the remote config and adds a new
 * author to the store. release builds a painting for that author and puts it in store.paintings.
 * view loads that painting back through MeituApi.searchPaintings into PaintingCache and opens
 * CommunityPaintingsActivity on index 0. item lays out the viewer's list and finds a control in
 * its first row, and await drives the main looper until a condition holds. Tests tap controls,
 * then check the started intent or the changed store. Shared settings such as the VIP flag and
 * HOME_SHOW_NEW are put back in finally blocks.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import com.obvetro.meitubao.view.fragment.HomeFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.backend.Store;

/** The community viewer, search and the actions on a painting, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    /**
     * A single counter supplies both author and painting ids, and each title gets the counter as a
     * suffix. This keeps every search title unique across tests that share the store. For example,
     * with nextId at 50001, release("月光下的猫 " + nextId) gets the title "月光下的猫 50001" and also the
     * id 50001, because the argument is built before release increments the counter.
     */
    private static int nextId = 50_000;
    private User me;
    private Store.User author;

    @Before
    public void signIn() {
        me = TestSupport.guest();
        loadRemoteConfig();
        author = new Store.User();
        // A new author for each test, so follow state and ownership left by earlier tests don't
        // carry over.
        author.id = nextId++;
        author.nickName = "画师" + author.id;
        // Replaces "api/" in the base URL with "files/head.png", so the avatar is served by the
        // same server's files path.
        author.headImgUrl = TestSupport.backend().apiBaseUrl().replace("api/", "files/head.png");
        TestSupport.backend().store.users.put(author.id, author);
    }

    /** The launcher's config step: the sys-params (PHOTO_URL names the "sign" host), then the URLs read from them. */
    static void loadRemoteConfig() {
        MeituApi.getInstance().refreshSysParams(true);
        UrlConfig.loadUrls();
    }

    /** For other job tests: a new author releases a painting. */
    Store.Painting releaseByNewAuthor(String title) {
        // Runs the whole sign-in again, so the painting belongs to a new author and gets a new
        // title suffix.
        signIn();
        return release(title + " " + nextId);
    }

    /** Releases a painting of the author into the stand-in's store, as latest-paintings/release keeps it. */
    private Store.Painting release(String title) {
        Store.Painting p = new Store.Painting();
        p.id = nextId++;
        p.userId = author.id;
        p.title = title;
        p.show_key_words = title;
        p.execute_key_words = title;
        // A minimal model and an empty LoRA list. Tests that need tags replace these after
        // release.
        p.model = "{\"id\":1,\"modelName\":\"通用\"}";
        p.lora = "[]";
        p.ratio = "1:1";
        p.release_type = "图片";
        // The image URL ends in p<id>.png on the server's files path, so each painting has its own
        // file name.
        p.url = TestSupport.backend().apiBaseUrl().replace("api/", "files/p") + p.id + ".png";
        p.release_time = "2024-01-02 00:00:00";
        p.downloadOriginalImage = "1";
        p.promptPublicScope = "1";
        // The map keeps this same object. Tests that change p's fields after release are therefore
        // changing what the store holds, and they do so before opening the viewer.
        TestSupport.backend().store.paintings.put(p.id, p);
        return p;
    }

    /**
     * Fails with the given description once 20 seconds pass. Each round advances the main looper
     * by 100 ms so delayed posts run, then sleeps so that background threads can finish. If the
     * sleep is interrupted, the interrupt flag is set again.
     */
    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A typed keyword finds the released painting; tapping it opens the viewer on it. */
    @Test
    public void keywordSearchFindsThePaintingAndOpensTheViewer() {
        Store.Painting p = release("月光下的猫 " + nextId);
        PaintingsSearchActivity search = Robolectric.buildActivity(PaintingsSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        input.setText(p.title);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.recyclreView_search);
        // Exactly one result is expected, because the title carries this run's unique suffix.
        await("the one search result", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Measuring with 0,0 (unspecified) and laying out at 1080×1920 makes the list bind its
        // first row, so a view holder exists at position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(search).getNextStartedActivity();
        assertEquals(CommunityPaintingsActivity.class.getName(), viewer.getComponent().getClassName());
        // The "type" extra is an index into PaintingCache's list. The paintings id there is a
        // string, so the numeric id is compared as text.
        assertEquals(String.valueOf(p.id), PaintingCache.getInstance().getPaintings().get(viewer.getIntExtra("type", -1)).getPaintingsId());
    }

    /** A second keyword that finds nothing shows the placeholder alone, without the first keyword's results. */
    @Test
    public void searchThatFindsNothingClearsTheEarlierResults() {
        Store.Painting p = release("湖边日落 " + nextId);
        PaintingsSearchActivity search = Robolectric.buildActivity(PaintingsSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        input.setText(p.title);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.recyclreView_search);
        await("the one search result", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A fresh suffix means this keyword matches no stored painting.
        input.setText("没有这幅画 " + nextId);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the placeholder", () -> search.findViewById(R.id.tv_notpatings).getVisibility() == View.VISIBLE);
        // A count of 0 shows that the earlier result was removed and not left under the
        // placeholder.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Opens the viewer on one painting as the search screen does: the list through PaintingCache, the extras by intent. */
    private CommunityPaintingsActivity view(Store.Painting p) throws Exception {
        // Searches page 1 by the unique title, so the painting sits at index 0, which is what
        // "type" 0 selects.
        PaintingCache.getInstance().setPaintings(MeituApi.getInstance().searchPaintings(p.title, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityPaintingsActivity.class)
                .putExtra("type", 0).putExtra("JUMP_TYPE_PAGE", 1).putExtra("JUMP_TYPE_ACTIVITY", 1)
                .putExtra("msgString", p.title).putExtra("JUMP_TYPE_CONNECT", 1);
        CommunityPaintingsActivity viewer = Robolectric.buildActivity(CommunityPaintingsActivity.class, intent).setup().get();
        // Runs the work the activity posted during setup, so the list has its data before item
        // lays it out.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static View item(CommunityPaintingsActivity viewer, int id) {
        RecyclerView list = viewer.findViewById(R.id.recycler);
        // Exact 1080×1920 specs force a layout, so position 0 has a view holder to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** "Draw the same" on an open painting starts AI painting with that painting's id. */
    @Test
    public void drawTheSameOpensAiPaintingWithThePainting() throws Exception {
        Store.Painting p = release("雪山小屋 " + nextId);
        p.promptPublicScope = "所有人可见";
        CommunityPaintingsActivity viewer = view(p);
        item(viewer, R.id.cli_vip).performClick();
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(AIPaintingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(p.id), next.getStringExtra("PAINTSAMEID"));
    }

    /** The viewer's 关注 follows the painting's author on the server. */
    @Test
    public void followButtonFollowsTheAuthor() throws Exception {
        Store.Painting p = release("关注作者 " + nextId);
        CommunityPaintingsActivity viewer = view(p);
        item(viewer, R.id.tv_concern).performClick();
        Store store = TestSupport.backend().store;
        // The store's following map is keyed by user id. getOrDefault with an empty set covers a
        // guest who follows no one yet.
        await("the author followed", () -> store.following.getOrDefault(Integer.parseInt(me.getId()), Set.of()).contains(author.id));
        // A one-element array lets the lambda hand the matching entry out to the assertion below.
        FollowInfo[] followed = new FollowInfo[1];
        await("the author in my following list", () -> {
            // toArray takes a snapshot, so the loop doesn't iterate the shared list while it may
            // be changing.
            for (Object f : AppConfig.followingList.toArray()) {
                if (((FollowInfo) f).getId() == author.id) followed[0] = (FollowInfo) f;
            }
            return followed[0] != null;
        });
        assertEquals("an author without a frame gets none", "", followed[0].getHeadBorderImg());
    }

    /** Home's new layout: following an author whose account is gone fails; the icon stays unfollowed and the reason shows. */
    @Test
    public void failedFollowOnHomeKeepsTheIconAndSaysWhy() {
        Store.Painting p = release("关注失败 " + nextId);
        // Switches Home to its new layout for this test only. The finally block turns it off so
        // later tests get the default.
        AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", true);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
            HomeFragmentNew feed = (HomeFragmentNew) home.homeTabView.currentFragment;
            await("the painting on Home", () -> feed.paintingsAdapter != null && ids(feed.paintingsAdapter.getAllPics()).contains(String.valueOf(p.id)));
            int at = ids(feed.paintingsAdapter.getAllPics()).indexOf(String.valueOf(p.id));
            RecyclerView pages = home.findViewById(R.id.recyclreView_new);
            // Scrolls the painting into view and runs the posted layout, so its row has a view
            // holder at that position.
            pages.scrollToPosition(at);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView follow = pages.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.iv_follow);
            // The author is removed only after the row has loaded, so the follow request reaches a
            // user who no longer exists.
            TestSupport.backend().store.users.remove(author.id);
            follow.performClick();
            await("the reason shown", () -> ShadowToast.getLatestToast() != null
                    && "用户不存在".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString()));
            // The icon is still built from the unfollowed resource, which shows that the failed
            // request changed nothing on screen.
            assertEquals(R.mipmap.iv_delete_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        } finally {
            AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", false);
        }
    }

    /** From the viewer: the description's model tag (of a model as the app publishes it) opens the model's search, its LoRA tag the LoRA's. */
    @Test
    public void modelAndLoraTagsOpenTheirSearches() throws Exception {
        Store.Painting p = release("标签搜索 " + nextId);
        p.promptPublicScope = "所有人可见";
        // The model JSON carries a name, which becomes the #动漫# tag text. The LoRA list's name
        // gives #线描#.
        p.model = "{\"id\":2,\"modelInitParam\":\"{}\",\"name\":\"动漫\",\"modelVersion\":\"DALLE\"}"; // as the app publishes it
        p.lora = "[{\"id\":2,\"name\":\"线描\",\"rate\":0.6}]";
        CommunityPaintingsActivity viewer = view(p);
        TextView description = (TextView) item(viewer, R.id.expand_text_view);

        tag(description, "#动漫#");
        Intent model = shadowOf(viewer).getNextStartedActivity();
        assertEquals(LoraSearchActivity.class.getName(), model.getComponent().getClassName());
        // Both ids are 2, so the check rests on which extra key holds the id: the model key here,
        // the LoRA key below.
        assertEquals(2, model.getIntExtra(LoraSearchActivity.searchModelIdKey, -1));
        tag(description, "#线描#");
        Intent lora = shadowOf(viewer).getNextStartedActivity();
        assertEquals(LoraSearchActivity.class.getName(), lora.getComponent().getClassName());
        assertEquals(2, lora.getIntExtra(LoraSearchActivity.searchLoraIdKey, -1));
    }

    /** Taps the description's tag that reads this text. */
    private static void tag(TextView description, String text) {
        // Walks every ClickableSpan in the text and compares the characters it covers with the
        // wanted tag. It calls onClick directly, without a touch event, and fails with the whole
        // text if no span matches.
        Spanned shown = (Spanned) description.getText();
        for (ClickableSpan span : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            if (text.contentEquals(shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)))) {
                span.onClick(description);
                return;
            }
        }
        throw new AssertionError("no tag " + text + " in " + shown);
    }

    /** From the viewer: a tap on the painting (an image the stand-in serves on its port) opens it full screen. */
    @Test
    public void tapOpensThePaintingFullScreen() throws Exception {
        Store.Painting p = release("全屏查看 " + nextId);
        CommunityPaintingsActivity viewer = view(p);
        View painting = item(viewer, R.id.loveview);
        // A down and an up at the same point, 50 ms apart and with the same down time, form a
        // single tap.
        long now = SystemClock.uptimeMillis();
        painting.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        painting.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent[] next = new Intent[1];
        // The lambda stores any started intent as it checks. The wait also ends if the viewer
        // finishes, and the next line tells those two outcomes apart.
        await("the full-screen viewer", () -> (next[0] = shadowOf(viewer).getNextStartedActivity()) != null || viewer.isFinishing());
        assertFalse(viewer.isFinishing());
        assertEquals(BoostActivity.class.getName(), next[0].getComponent().getClassName());
        // The full-screen viewer receives a one-item list holding just this painting's URL.
        assertEquals(List.of(p.url), next[0].getStringArrayListExtra("IMAGE_LIST"));
    }

    /** Screenshots: a VIP who opens their own painting and swipes on to another's, not to be downloaded, may not capture it. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void swipingFromMyPaintingToAProtectedOneBlocksScreenshots() throws Exception {
        Store.Painting mine = release("我的原图 " + nextId);
        // Ownership is changed after release, so the first painting counts as the guest's own.
        mine.userId = Integer.parseInt(me.getId());
        Store.Painting theirs = release("他的原图 " + nextId); // released without the original for download
        // Two title searches are joined into one list, with the guest's painting at index 0 and
        // the other's at 1. The viewer starts on index 0.
        List<RepairedPIC> two = new ArrayList<>(MeituApi.getInstance().searchPaintings(mine.title, 1));
        two.addAll(MeituApi.getInstance().searchPaintings(theirs.title, 1));
        assertEquals(2, two.size());
        Store.User account = TestSupport.backend().store.users.get(Integer.parseInt(me.getId()));
        // The VIP flag is set on the server's account. refreshUserData then pulls it into the app
        // before the viewer opens.
        account.setVip(true);
        try {
            MeituApi.getInstance().refreshUserData();
            PaintingCache.getInstance().setPaintings(two);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityPaintingsActivity.class)
                    .putExtra("type", 0).putExtra("JUMP_TYPE_ACTIVITY", 1);
            CommunityPaintingsActivity viewer = Robolectric.buildActivity(CommunityPaintingsActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // A result of 0 means FLAG_SECURE is clear, so screenshots are allowed.
            assertEquals("my own painting may be captured", 0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
            View screen = viewer.getWindow().getDecorView();
            TestSupport.assertOnScreen(screen);
            HomeJobsTest.swipeUp(screen, viewer.findViewById(R.id.recycler));
            // Confirms the swipe landed: the first visible row now holds the other author's
            // painting.
            assertEquals(theirs.id + "", CommunityPaintingsActivity.getAdapter(viewer).getPics().get(
                    ((LinearLayoutManager) ((RecyclerView) viewer.findViewById(R.id.recycler)).getLayoutManager()).findFirstVisibleItemPosition()).getPaintingsId());
            assertNotEquals("theirs may not", 0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        } finally {
            account.setVip(false); // the run shares this guest
            MeituApi.getInstance().refreshUserData();
        }
    }

    /**
     * On a phone: the viewer's first screen shows the picture; 画同款, 保存, like and collect are reached (a painting
     * outside a contest has no vote row); the info icon opens the labelled details; like and collect reach latest-paintings/updateCount.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likeAndCollectReachTheServer() throws Exception {
        Store.Painting p = release("霓虹街道 " + nextId);
        CommunityPaintingsActivity viewer = view(p);
        View screen = viewer.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.banner);
        // A scroll offset of 0 means the viewer opened at the top, with the picture in view.
        assertEquals("the picture on the first screen", 0, screen.findViewById(R.id.scroll).getScrollY());
        TestSupport.assertOnScreen(screen, R.id.tv_vip, R.id.tv_save, R.id.tv_like, R.id.lin_like, R.id.tv_connect, R.id.lin_collect);
        assertFalse("no vote row outside a contest", screen.findViewById(R.id.tv_bottom_like).isShown());
        item(viewer, R.id.iv_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.assertOnScreen(screen, R.id.tv_type, R.id.tv_type_value, R.id.tv_resolution, R.id.tv_consult, R.id.tv_consult_value,
                R.id.tv_high, R.id.tv_nicety, R.id.tv_near, R.id.tv_distance, R.id.tv_distance_value);
        item(viewer, R.id.lin_like).performClick();
        item(viewer, R.id.lin_collect).performClick();
        int uid = Integer.parseInt(me.getId());
        // The store keys likes by user id and keeps collects as a set of user ids. Both must hold
        // the guest.
        await("like and collect stored", () -> p.likes.containsKey(uid) && p.collects.contains(uid));
    }

    /** A painting of the match tag (4) shows the vote bar, on a phone too; a vote reaches updateCount as its like. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void votingForAMatchEntry() throws Exception {
        Store.Painting p = release("参赛作品 " + nextId);
        p.paintingTagId = 4;
        CommunityPaintingsActivity viewer = view(p);
        TextView vote = (TextView) item(viewer, R.id.tv_bottom_like);
        TestSupport.assertOnScreen(viewer.getWindow().getDecorView(), R.id.banner, R.id.tv_bottom_like);
        assertEquals("the vote row in its bar", R.id.layout_bottom_match, ((View) vote.getParent()).getId());
        // The label of a fresh entry, which has no votes yet.
        assertEquals("投票 | 0票", vote.getText().toString());
        vote.performClick();
        int uid = Integer.parseInt(me.getId());
        await("the vote stored", () -> p.likes.containsKey(uid));
    }

    /** A prompt hidden behind points is unlocked by paying them; updateDiamonds records the buyer. */
    @Test
    public void unlockingAHiddenPromptSpendsPoints() throws Exception {
        Store.Painting p = release("逆光人像 " + nextId);
        p.promptPublicScope = "积分可见";
        p.cost_point = 3;
        Store.User u = TestSupport.backend().store.users.get(Integer.parseInt(me.getId()));
        // The balance before unlocking. With a cost of 3, a starting balance of 100 should end at
        // 97.
        int before = u.diamonds;
        CommunityPaintingsActivity viewer = view(p);
        item(viewer, R.id.iv_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        await("prompt bought", () -> p.buyers.contains(u.id));
        assertEquals(before - 3, u.diamonds);
    }

    /** Short balance: the unlock is refused locally and the pay page opens; no points move. */
    @Test
    public void unlockingWithTooFewPointsOpensThePayPage() throws Exception {
        Store.Painting p = release("油画静物 " + nextId);
        p.promptPublicScope = "积分可见";
        // A cost far above what a fresh guest holds, so the app refuses before sending any
        // request.
        p.cost_point = 10_000;
        Store.User u = TestSupport.backend().store.users.get(Integer.parseInt(me.getId()));
        int before = u.diamonds;
        CommunityPaintingsActivity viewer = view(p);
        item(viewer, R.id.iv_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        // This is read without waiting, so the pay page has to be started within the click itself.
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PayVipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(p.buyers.isEmpty());
        assertEquals(before, u.diamonds);
    }

    /** 画同款 on a prompt for followers asks to follow: 取消 opens nothing, 关注 opens the author's page. */
    @Test
    public void followersOnlyDrawTheSameCancelOpensNothing() throws Exception {
        Store.Painting p = release("关注可见 " + nextId);
        p.promptPublicScope = "仅关注可见";
        CommunityPaintingsActivity viewer = view(p);
        item(viewer, R.id.cli_vip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_quxiao).performClick();
        // A null next activity means the cancel button started nothing.
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
        item(viewer, R.id.cli_vip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        assertEquals(UserPageActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    /** On my own painting, the more menu renames and pins it, and the delete button removes the release. */
    @Test
    public void renamePinAndDeleteMyPainting() throws Exception {
        Store.Painting p = release("我的作品 " + nextId);
        p.userId = Integer.parseInt(me.getId());
        // Loads the guest's own works (page 1, via getWorkPaintings) into the cache. This list now
        // includes the painting, since its owner was just changed.
        PaintingCache.getInstance().setPaintings(MeituApi.getInstance().getWorkPaintings(0, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityPaintingsActivity.class)
                .putExtra("type", 0).putExtra("showTopUp", true).putExtra("showDelete", true)
                .putExtra("deleteUpdatePainting", true).putExtra("JUMP_TYPE_ACTIVITY", 4).putExtra("isFreeDownload", true);
        CommunityPaintingsActivity viewer = Robolectric.buildActivity(CommunityPaintingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content view is fetched once and reused for both menu openings below.
        View popup = CommunityPaintingsActivity.getAdapter(viewer).sharePopup.contentView;

        item(viewer, R.id.iv_info).performClick();
        popup.findViewById(R.id.tv_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("新名字");
        rename.findViewById(R.id.tv_start).performClick();
        // The new name has to reach the stored painting's title, not just the screen.
        await("title renamed", () -> "新名字".equals(p.title));

        item(viewer, R.id.iv_info).performClick();
        popup.findViewById(R.id.tv_topup).performClick();
        // A positive show order on the stored painting marks it as pinned.
        await("painting pinned", () -> p.user_show_order > 0);

        item(viewer, R.id.iv_communiy_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        await("release deleted", () -> !TestSupport.backend().store.paintings.containsKey(p.id));
    }

    /** A LoRA chip opens the search by that LoRA; only paintings made with it are listed. */
    @Test
    public void loraSearchListsPaintingsMadeWithTheLora() {
        Store.Painting with = release("线描少女 " + nextId);
        // Only this painting names LoRA 2. The second painting keeps the empty list from release.
        with.lora = "[{\"id\":2,\"tagName\":\"线描\"}]";
        Store.Painting without = release("水彩花园 " + nextId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoraSearchActivity.class)
                .putExtra(LoraSearchActivity.searchLoraIdKey, 2).putExtra(LoraSearchActivity.searchNameKey, "线描");
        LoraSearchActivity search = Robolectric.buildActivity(LoraSearchActivity.class, intent).setup().get();
        // The test waits for the matching painting first, so the absence check below runs on a
        // loaded list.
        await("the LoRA's paintings", () -> ids(search.adapter.getItems()).contains(String.valueOf(with.id)));
        assertFalse(ids(search.adapter.getItems()).contains(String.valueOf(without.id)));
    }

    private static List<String> ids(List<RepairedPIC> pics) {
        List<String> out = new ArrayList<>();
        for (RepairedPIC pic : pics) out.add(pic.getPaintingsId());
        return out;
    }

    /** Sharing an open painting to WeChat Moments completes and is recorded for the welfare share task. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void shareToWechatMomentsCompletes() throws Exception {
        // Registers a package named com.tencent.mm with the shadow package manager, so the app
        // finds WeChat installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Store.Painting p = release("分享的画 " + nextId);
        p.downloadOriginalImage = "0";
        shareToWechatMoments(view(p));
        // Sharing records a time under this key, so a non-empty value shows the welfare task saw
        // the share.
        await("the share recorded", () -> !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME")));
    }

    /** Without WeChat: the failure shows in a warning, whose layout settles, so the viewer goes on. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void shareWithoutWechatWarnsAndTheScreenGoesOn() throws Exception {
        Store.Painting p = release("无微信的分享 " + nextId);
        p.downloadOriginalImage = "0";
        CommunityPaintingsActivity viewer = view(p);
        shareToWechatMoments(viewer);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20_000;
        // Both conditions are needed: the warning must show, and the looper must have no due work
        // left, so that the layout check below is final.
        while (!warningShown() || !looper.isIdle()) {
            assertTrue("timed out waiting for the warning", System.currentTimeMillis() < end);
            // The clock is moved forward by hand, so that delayed posts become due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // what is due, one task at a time: a layout asking for the next one never lets it settle
            for (int tasks = 0; !looper.isIdle(); tasks++) {
                // Running at most 10,000 tasks turns a layout that keeps asking for another pass
                // into a failure instead of a hang.
                assertTrue("the main looper settles", tasks < 10_000);
                looper.runOneTask();
            }
            Thread.sleep(20);
        }
        // No layout request is pending, so the warning's layout has finished.
        assertFalse(ShadowDialog.getLatestDialog().getWindow().getDecorView().isLayoutRequested());
        assertFalse(viewer.isFinishing());
        assertAppWords(ShadowDialog.getLatestDialog().getWindow().getDecorView()); // no placeholder ("close", "not Title", "ok")
    }

    /** Every text the view shows is in the app's language (holds a Chinese character). */
    private static void assertAppWords(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            // (?s) lets . match line breaks. The range U+4E00 to U+9FFF covers the common CJK
            // ideographs, so any one of them passes.
            assertTrue("shown: " + ((TextView) view).getText(), ((TextView) view).getText().toString().matches("(?s).*[\\u4e00-\\u9fff].*"));
        }
        // Recurses into every child of a view group, so nested texts are checked as well.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertAppWords(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean warningShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog whose message starts with 分享失败 counts as the warning.
        return d != null && d.isShowing() && d.findViewById(R.id.tv_message) != null
                && ((TextView) d.findViewById(R.id.tv_message)).getText().toString().startsWith("分享失败");
    }

    /** Taps share on the viewer's painting, then WeChat Moments in the share popup. */
    private static void shareToWechatMoments(CommunityPaintingsActivity viewer) {
        // The share dialog is created after the viewer starts, so the test waits for it before
        // tapping share.
        await("the share dialog", () -> CommunityPaintingsActivity.getShareDialog(viewer) != null);
        item(viewer, R.id.iv_share).performClick();
        // popupWindow is a private field, so it is read by reflection.
        PopupWindow popup = ReflectionHelpers.getField(CommunityPaintingsActivity.getShareDialog(viewer), "popupWindow");
        await("the share popup", popup::isShowing);
        // on the phone's screen the whole platform grid shows under the poster, with the popup's words
        View content = popup.getContentView();
        DisplayMetrics screen = viewer.getResources().getDisplayMetrics();
        // Measures and lays out the popup at the full screen size, as it would show on this phone.
        content.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, screen.widthPixels, screen.heightPixels);
        GridView platforms = content.findViewById(R.id.gv_platforms);
        // Every adapter item has a child, so no platform was left out of the layout.
        assertEquals(platforms.getAdapter().getCount(), platforms.getChildCount());
        // The grid's top plus the last cell's bottom gives that cell's lower edge in the popup. It
        // must not pass the screen height.
        assertTrue("the last row on screen", platforms.getTop() + platforms.getChildAt(platforms.getChildCount() - 1).getBottom() <= screen.heightPixels);
        assertEquals("取消", ((TextView) content.findViewById(R.id.tv_cancel)).getText().toString());
        assertEquals("AI文案", ((TextView) content.findViewById(R.id.tv_writing)).getText().toString());
        // The grid is laid out again at a fixed 1080×800 before its cells are searched and
        // clicked.
        platforms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        platforms.layout(0, 0, 1080, 800);
        for (int i = 0; i < platforms.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // Clicks each cell whose text matches the Moments label from the app's own string
            // resource.
            platforms.getChildAt(i).findViewsWithText(found, viewer.getString(R.string.share_wechat_moment), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) platforms.getChildAt(i).performClick();
        }
    }

    /** Searching with nothing typed uses the word the Home search box passed as the hint. */
    @Test
    public void emptySearchUsesTheHintFromHome() {
        Store.Painting p = release("城市夜景 " + nextId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintingsSearchActivity.class)
                .putExtra(PaintingsSearchActivity.EXTRA_SEARCH_MSG, p.title);
        PaintingsSearchActivity search = Robolectric.buildActivity(PaintingsSearchActivity.class, intent).setup().get();
        // The search box is left empty, so the search falls back to the hint passed in
        // EXTRA_SEARCH_MSG.
        search.findViewById(R.id.iv_search).performClick();
        RecyclerView list = search.findViewById(R.id.recyclreView_search);
        await("the hinted word's result", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    /** A prompt its author keeps to himself cannot be bought; the lock only explains that. */
    @Test
    public void ownerOnlyPromptCannotBeBought() throws Exception {
        Store.Painting p = release("私密作品 " + nextId);
        p.promptPublicScope = "仅自己可见";
        p.cost_point = 1;
        CommunityPaintingsActivity viewer = view(p);
        item(viewer, R.id.iv_lock).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // The cancel button is hidden, leaving one button that only closes the notice.
        assertEquals(View.GONE, notice.findViewById(R.id.tv_quxiao).getVisibility());
        notice.findViewById(R.id.tv_queding).performClick();
        // Half a second of looper time lets any posted request or navigation run. The checks below
        // then show that none of it happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(p.buyers.isEmpty());
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
    }
}
