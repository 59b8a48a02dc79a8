/*
 * Exercises HomeActivity under Robolectric against the in-process backend that TestSupport starts,
 * whose Store the tests seed directly with paintings, bounties and diamonds before Home loads.
 * Each test signs in as a guest with the remote config loaded, builds Home with home(), then uses
 * CommunityJobsTest.await to poll until background loads reach a fragment's adapter, since those
 * loads finish off the main thread. The cell and popItem helpers force a fixed-size layout on a
 * RecyclerView so a bound view holder exists before a click, and swipeUp feeds a synthetic gesture
 * through the window. AppPrefs and the static AppConfig flag are shared across tests, so the setup
 * resets one and a finally block restores the other.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.fragment.HistoryFragment2;
import com.obvetro.meitubao.view.fragment.HomeFragmentNew;
import com.obvetro.meitubao.view.fragment.HomeStaggerdFragment;
import com.obvetro.meitubao.view.fragment.ToolboxFragment;
import com.obvetro.meitubao.view.fragment.UserFragment;
import com.obvetro.meitubao.view.ui.dialog.AdultDialog;
import com.obvetro.meitubao.view.ui.view.HomeTabItem;
import com.obvetro.meitubao.view.ui.view.HomeTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.backend.Store;

/** The Home shell, its tabs and the community feed, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs before every test, so each one starts as a fresh guest with the remote config already
     * fetched; the prefs reset comes first, ahead of anything that reads or writes settings.
     */
    @Before
    public void signIn() {
        // AppPrefs keeps the settings of the first app it saw; this test's app starts with its own, fresh ones
        AppPrefs.instance = null;
        TestSupport.guest();
        CommunityJobsTest.loadRemoteConfig();
    }

    /**
     * Builds Home through create, start, resume and visible, then drains the main looper so work
     * posted during start-up has run before a test reads homeTabView.currentFragment.
     */
    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Home opens on the feed; each tab shows its fragment, its title whole on a phone; "+" reports the click and opens AI painting. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsSwitchFragmentsAndPlusOpensAiPainting() {
        HomeActivity home = home();
        HomeTabView tabs = home.homeTabView;
        // All five tab items, the centre iv_add button included, must be on the 360x760dp screen
        // before any title is measured.
        TestSupport.assertOnScreen(home.getWindow().getDecorView(), R.id.item_home, R.id.item_draw, R.id.iv_add, R.id.item_history, R.id.item_user);
        for (int id : new int[] {R.id.item_home, R.id.item_draw, R.id.item_history, R.id.item_user}) {
            HomeTabItem tab = home.findViewById(id);
            // The title's bounds start in its own coordinates, (0, 0, width, height);
            // offsetDescendantRectToMyCoords moves them into the tab's, so they can be tested
            // against the tab's own box. For example, a 100x40 title placed at (10, 60) in a
            // 120x110 tab becomes (10, 60, 110, 100), which the tab's (0, 0, 120, 110) contains.
            Rect title = new Rect(0, 0, tab.titleView.getWidth(), tab.titleView.getHeight());
            tab.offsetDescendantRectToMyCoords(tab.titleView, title);
            // isShown also needs every ancestor visible, and an empty rectangle (a zero width or
            // height) fails, so a title collapsed to nothing or pushed partly outside its tab does
            // not pass.
            assertTrue(tab.titleView.getText() + " " + title + " shown in its tab", tab.titleView.isShown()
                    && !title.isEmpty() && new Rect(0, 0, tab.getWidth(), tab.getHeight()).contains(title));
            TestSupport.assertWordsWhole(tab.titleView);
        }
        // With no click yet, Home must already show the staggered feed; each click below then
        // switches currentFragment in turn.
        assertTrue(tabs.currentFragment instanceof HomeStaggerdFragment);
        home.findViewById(R.id.item_draw).performClick();
        assertTrue(tabs.currentFragment instanceof ToolboxFragment);
        home.findViewById(R.id.item_history).performClick();
        assertTrue(tabs.currentFragment instanceof HistoryFragment2);
        home.findViewById(R.id.item_user).performClick();
        assertTrue(tabs.currentFragment instanceof UserFragment);

        // The store is taken before the click so the await below can scan its events once the
        // click report arrives.
        Store store = TestSupport.backend().store;
        home.findViewById(R.id.iv_add).performClick();
        // The intent Robolectric recorded names the screen that iv_add opened.
        assertEquals(AIPaintingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The report is sent off the main thread, so the test polls until an event of kind
        // function-click whose body mentions AI绘画 is in the store.
        CommunityJobsTest.await("the AI painting click report", () -> {
            synchronized (store) { // the stand-in adds events under this lock
                return store.events.stream().anyMatch(e -> "function-click".equals(e.get("kind")) && e.get("body").toString().contains("AI绘画"));
            }
        });
    }

    /** The waterfall feed lists a painting released to the community. */
    @Test
    public void feedListsAReleasedPainting() {
        // Released before home() so Home's first feed load can already contain it; the store's id
        // is turned into text with String.valueOf to match what getPaintingsId returns.
        Store.Painting p = new CommunityJobsTest().releaseByNewAuthor("晨雾湖面");
        HomeActivity home = home();
        HomeStaggerdFragment feed = (HomeStaggerdFragment) home.homeTabView.currentFragment;
        CommunityJobsTest.await("the released painting in the feed", () -> feed.paintingsAdapter != null
                && feed.paintingsAdapter.getItems().stream().map(RepairedPIC::getPaintingsId).anyMatch(String.valueOf(p.id)::equals));
    }

    /** The bounty label (the client's id 111) lists the bounties posted. */
    @Test
    public void bountyLabelListsPostedBounties() throws Exception {
        // Adds 10 diamonds to the guest's account in the store, found through the id the guest
        // sign-in returns, before the bounty below is posted through the client API.
        TestSupport.backend().store.users.get(Integer.parseInt(TestSupport.guest().getId())).diamonds += 10;
        LocalResource posted = MeituApi.getInstance().releaseReward("求一幅雪景", "内容", 10, 1, "2099-01-01 00:00:00", new ArrayList<>(), 0);
        HomeActivity home = home();
        HomeStaggerdFragment feed = (HomeStaggerdFragment) home.homeTabView.currentFragment;
        // labelAdapter stays null until the labels arrive, so they are waited for before labelList
        // is read below.
        CommunityJobsTest.await("the labels", () -> feed.labelAdapter != null);
        // The bounty label is found by its tagName 悬赏 among the loaded labels; if it were missing,
        // indexOf would give -1, cell would find no view holder there, and the test would fail on
        // the click.
        cell(feed.labelRecycler, feed.labelList.stream().map(l -> l.tagName).collect(Collectors.toList()).indexOf("悬赏")).performClick();
        // rewardAdapter is read only inside the await, as it is filled after the click; the match
        // is on the id the server returned for the posted bounty.
        CommunityJobsTest.await("the bounty in the feed", () -> feed.rewardAdapter.items.stream().anyMatch(b -> posted.id.equals(b.id)));
    }

    /** A hot video of unknown size (no ratio) shows in the waterfall feed's banner. */
    @Test
    public void bannerShowsAVideoOfUnknownSize() {
        // The painting's record in the store is changed after release and before Home loads, so
        // the server hands it out as a video with no ratio.
        Store.Painting video = new CommunityJobsTest().releaseByNewAuthor("无比例视频");
        video.release_type = "视频";
        video.ratio = null;
        HomeActivity home = home();
        HomeStaggerdFragment feed = (HomeStaggerdFragment) home.homeTabView.currentFragment;
        // Both must hold: the video is in pictureList, the list checked for the banner, and the
        // banner's adapter has items to show.
        CommunityJobsTest.await("the video in the banner", () -> feed.pictureList.stream().map(RepairedPIC::getPaintingsId).anyMatch(String.valueOf(video.id)::equals)
                && feed.banner.getAdapter().getItemCount() > 0);
        // Keeps the looper running a further half second so the banner's handling of the video
        // item, with its missing ratio, runs inside the test.
        TestSupport.idle(500);
    }

    /** In the rolling label bar (HOME_LABEL_ROLL on), the bounty label lists the bounties posted. */
    @Test
    public void rollingLabelBarsBountyLabelListsPostedBounties() throws Exception {
        TestSupport.backend().store.users.get(Integer.parseInt(TestSupport.guest().getId())).diamonds += 10;
        LocalResource posted = MeituApi.getInstance().releaseReward("求一幅星空", "内容", 10, 1, "2099-01-01 00:00:00", new ArrayList<>(), 0);
        // Opens Home on HomeFragmentNew, which the cast below depends on.
        AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", true);
        AppConfig.isCrashReportEnabled = true; // as ConfigLoader sets it for HOME_LABEL_ROLL 1
        // The try/finally puts the static flag back even on failure, since it would otherwise
        // carry into later tests in the same JVM.
        try {
            HomeActivity home = home();
            HomeFragmentNew feed = (HomeFragmentNew) home.homeTabView.currentFragment;
            // Once the rolling adapter exists, the bounty cell is located as in the classic feed,
            // but the click goes to iv_bg in the cell's parent, the rolling item's root, rather
            // than to the label text.
            CommunityJobsTest.await("the rolling labels", () -> feed.loopLabelAdapter != null);
            ((View) cell(feed.labelRecycler, feed.labels.stream().map(l -> l.tagName).collect(Collectors.toList()).indexOf("悬赏")).getParent())
                    .findViewById(R.id.iv_bg).performClick();
            CommunityJobsTest.await("the bounty in the feed", () -> feed.rewardAdapter.items.stream().anyMatch(b -> posted.id.equals(b.id)));
        } finally {
            AppConfig.isCrashReportEnabled = false;
        }
    }

    /** The feed's switch button turns Home to the new layout, which lists the released painting too. */
    @Test
    public void switchToTheNewLayoutListsAReleasedPainting() {
        Store.Painting p = new CommunityJobsTest().releaseByNewAuthor("新版首页");
        HomeActivity home = home();
        // The switch button replaces the feed; idling the looper lets that replacement run before
        // currentFragment is checked.
        home.findViewById(R.id.iv_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.homeTabView.currentFragment instanceof HomeFragmentNew);
        // The choice is stored under HOME_SHOW_NEW, the key the other tests set to open Home on
        // the new layout directly.
        assertTrue(AppPrefs.getInstance().getBoolean("HOME_SHOW_NEW"));
        HomeFragmentNew feed = (HomeFragmentNew) home.homeTabView.currentFragment;
        // The new layout's adapter lists its paintings through getAllPics rather than getItems.
        CommunityJobsTest.await("the released painting in the new layout", () -> feed.paintingsAdapter != null
                && feed.paintingsAdapter.getAllPics().stream().map(RepairedPIC::getPaintingsId).anyMatch(String.valueOf(p.id)::equals));
    }

    /**
     * A user who chose the new layout (HOME_SHOW_NEW) opens Home on a painting's page, the pager's height: the picture,
     * its title, 分享, 下载, 画同款, 点赞 and 收藏 above the tab bar; a swipe up brings the next page whole onto the screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newLayoutShowsThePaintingAndItsButtonsOnThePage() {
        // Only the screenshot name differs between the two screen sizes.
        newLayoutPagesFit("home_new_layout");
    }

    /** The same on a 640dp-tall phone. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newLayoutPagesFitASmallPhone() {
        newLayoutPagesFit("home_new_layout_640");
    }

    /**
     * Releases two paintings, opens Home on the new layout, then for page 0 as opened and page 1
     * after one swipe checks that the page exactly fills the pager, that no neighbour peeks in,
     * and that the picture and its buttons are on the screen; a screenshot of each page is saved
     * under name plus its index.
     */
    private static void newLayoutPagesFit(String name) {
        CommunityJobsTest releases = new CommunityJobsTest();
        List<String> ids = new ArrayList<>();
        // Two pages are needed so there is a next page to swipe to.
        for (String title : new String[] {"新版一页", "新版二页"}) {
            ids.add(String.valueOf(releases.releaseByNewAuthor(title).id));
        }
        // Set before home() so Home opens on HomeFragmentNew at once.
        AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", true);
        HomeActivity home = home();
        HomeFragmentNew feed = (HomeFragmentNew) home.homeTabView.currentFragment;
        CommunityJobsTest.await("both paintings in the new layout", () -> feed.paintingsAdapter != null
                && feed.paintingsAdapter.getAllPics().stream().map(RepairedPIC::getPaintingsId).collect(Collectors.toList()).containsAll(ids));
        View screen = home.getWindow().getDecorView();
        RecyclerView pages = screen.findViewById(R.id.recyclreView_new);
        // Page 0 is checked as opened; page 1 only after swipeUp has moved and settled the pager.
        for (int page = 0; page < 2; page++) {
            if (page > 0) {
                swipeUp(screen, pages);
            }
            TestSupport.saveScreen(screen, name + "_" + page);
            // findViewHolderForAdapterPosition gives null when that page is not laid out, so a
            // swipe that did not reach it fails here.
            View shown = pages.findViewHolderForAdapterPosition(page).itemView;
            // The item's edges are in the pager's coordinates, so a page snapped into place reads
            // (0, 0, width, height); one stopped halfway up a 1000 px pager would read a top of
            // -500 and fail.
            assertEquals("page " + page + " fills the pager", new Rect(0, 0, pages.getWidth(), pages.getHeight()),
                    new Rect(shown.getLeft(), shown.getTop(), shown.getRight(), shown.getBottom()));
            // One child means the neighbouring page is not even partly laid out in view.
            assertEquals("only page " + page + " in the pager", 1, pages.getChildCount());
            TestSupport.assertOnScreen(screen, R.id.iv_paintings, R.id.tv_title, R.id.tv_share, R.id.tv_download, R.id.tv_same, R.id.cli_like, R.id.cli_collected);
            // The picture must be as wide as the cli_banner that holds it, so it spans the page.
            assertEquals("the picture across the page", screen.findViewById(R.id.cli_banner).getWidth(), screen.findViewById(R.id.iv_paintings).getWidth());
        }
    }

    /** 点赞 on a page whose painting came without a like count (shown as none) likes it on the server. */
    @Test
    public void likeOnAPaintingWithoutACountLikesIt() {
        Store.Painting p = new CommunityJobsTest().releaseByNewAuthor("无计数点赞");
        AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", true);
        HomeActivity home = home();
        HomeFragmentNew feed = (HomeFragmentNew) home.homeTabView.currentFragment;
        CommunityJobsTest.await("the painting in the new layout", () -> feed.paintingsAdapter != null
                && feed.paintingsAdapter.getAllPics().stream().map(RepairedPIC::getPaintingsId).anyMatch(String.valueOf(p.id)::equals));
        // The painting's place in the adapter is looked up so its view holder can be reached and
        // its data changed.
        List<String> ids = feed.paintingsAdapter.getAllPics().stream().map(RepairedPIC::getPaintingsId).collect(Collectors.toList());
        int at = ids.indexOf(String.valueOf(p.id));
        // The empty count is set on the object the adapter holds, before its page is bound, so the
        // page shows no count when 点赞 is pressed.
        feed.paintingsAdapter.getAllPics().get(at).setLikeCount("");
        RecyclerView pages = home.findViewById(R.id.recyclreView_new);
        // Scrolling and idling binds the holder at that position, so
        // findViewHolderForAdapterPosition is not null below.
        pages.scrollToPosition(at);
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.cli_like).performClick();
        // The store's likes for the painting fill once the server has taken the like.
        CommunityJobsTest.await("the like on the server", () -> !p.likes.isEmpty());
    }

    /** A finger swiping the pager up, from 80% of its height to 20%, in the window's coordinates; then the snap settles. */
    static void swipeUp(View screen, View pages) {
        // Window coordinates are used because the events go to the decor view, which routes them
        // down to the pager as a real touch would be.
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        // For a pager at window y 100 and 1000 px tall: x is its centre, the finger starts at y
        // 900 and ends at y 300.
        float x = at[0] + pages.getWidth() / 2f, from = at[1] + pages.getHeight() * 0.8f, to = at[1] + pages.getHeight() * 0.2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Eight moves 20 ms apart close the gap in equal steps, 75 px each in that example, and
        // the lift comes 200 ms after the press; every event shares the press time t as its down
        // time.
        for (int step = 1; step <= 8; step++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 8, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
        // Gives the pager time to fling and snap to the next page before the caller checks it.
        TestSupport.idle(1500);
    }

    /** Picking the 1:1 shape in the filter pop reloads the feed with that ratio only. */
    @Test
    public void filterPopNarrowsTheFeedToAShape() {
        // The square painting keeps the ratio it was released with; only the tall one is changed
        // to 2:3, so the filter has one painting to drop and one to keep.
        CommunityJobsTest releases = new CommunityJobsTest();
        Store.Painting square = releases.releaseByNewAuthor("方图");
        Store.Painting tall = releases.releaseByNewAuthor("竖图");
        tall.ratio = "2:3";
        HomeActivity home = home();
        HomeStaggerdFragment feed = (HomeStaggerdFragment) home.homeTabView.currentFragment;
        CommunityJobsTest.await("both paintings in the feed", () -> feedIds(feed).contains(String.valueOf(tall.id))
                && feedIds(feed).contains(String.valueOf(square.id)));

        // iv_screen opens the filter pop on the feed.
        home.findViewById(R.id.iv_screen).performClick();
        RecyclerView shapes = feed.screenPop.contentView.findViewById(R.id.recy_shape);
        // The pop's shape list is measured and laid out at a fixed 1080x600 so its view holders
        // exist before the click; position 2 is the shape entry this test expects to be 1:1.
        shapes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        shapes.layout(0, 0, 1080, 600);
        shapes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_msg).performClick();
        // tv_back closes the pop; the await below shows whether the feed reloaded with the chosen
        // shape.
        feed.screenPop.contentView.findViewById(R.id.tv_back).performClick();
        // Narrowed means the 2:3 painting is gone while the square one stays.
        CommunityJobsTest.await("the feed narrowed to 1:1", () -> !feedIds(feed).contains(String.valueOf(tall.id))
                && feedIds(feed).contains(String.valueOf(square.id)));
    }

    /**
     * On a phone the filter pop's models, tags and sort are reached by scrolling; the video tag offers the video models by their
     * show names; a video model picked there does not stay on when the filter goes back to another tag.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filterPopKeepsAVideoModelToTheVideoTag() {
        CommunityJobsTest releases = new CommunityJobsTest();
        Store.Painting p = releases.releaseByNewAuthor("图片作品");
        // The second painting becomes a video by changing its record in the store after release.
        releases.releaseByNewAuthor("视频作品").release_type = "视频";
        HomeActivity home = home();
        HomeStaggerdFragment feed = (HomeStaggerdFragment) home.homeTabView.currentFragment;
        CommunityJobsTest.await("the painting in the feed", () -> feedIds(feed).contains(String.valueOf(p.id)));
        home.findViewById(R.id.iv_screen).performClick();
        View pop = feed.screenPop.contentView;
        // The video models load separately; the pop is checked only once screenPop.labelModels is
        // filled.
        CommunityJobsTest.await("the video models", () -> !feed.screenPop.labelModels.isEmpty());
        TestSupport.assertOnScreen(pop, R.id.tv_back, R.id.tv_shape, R.id.recy_shape, R.id.recy_visible, R.id.recy_model, R.id.recy_label, R.id.recy_sort);
        popItem(pop, R.id.recy_label, "视频").performClick();
        // With the video tag picked, the first model cell must read 通用视频, the model's show name.
        TextView model = cell(pop.findViewById(R.id.recy_model), 0);
        assertEquals("通用视频", model.getText().toString());
        model.performClick();
        pop.findViewById(R.id.tv_back).performClick();
        // The picture painting leaving the feed shows the video tag and model took effect.
        CommunityJobsTest.await("the feed on the video tag", () -> !feedIds(feed).contains(String.valueOf(p.id)));

        // The pop is reopened on the same content view, the tag moved to 推荐, and closed; the
        // picture painting returning shows the video model was dropped with its tag.
        home.findViewById(R.id.iv_screen).performClick();
        popItem(pop, R.id.recy_label, "推荐").performClick();
        pop.findViewById(R.id.tv_back).performClick();
        CommunityJobsTest.await("the painting back in the feed", () -> feedIds(feed).contains(String.valueOf(p.id)));
    }

    /** The label of the pop's list that reads this text. */
    private static View popItem(View pop, int list, String text) {
        // Lays out and reads each row in turn through cell; contentEquals compares the row's
        // CharSequence text with the wanted one, and if no row matches an AssertionError names the
        // missing text.
        RecyclerView rows = pop.findViewById(list);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView label = cell(rows, i);
            if (text.contentEquals(label.getText())) {
                return label;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The label or model cell at the position, once the list is laid out around it. */
    private static TextView cell(RecyclerView list, int position) {
        // Scrolling first and then measuring and laying out at an exact 1080x1920 makes the list
        // create and bind the holder at that position even while off screen; the cell's text is
        // the tv_msg view inside the item.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_msg);
    }

    private static List<String> feedIds(HomeStaggerdFragment feed) {
        // Empty while the adapter is still null, so await conditions can call contains before the
        // first load ends.
        return feed.paintingsAdapter == null ? List.of()
                : feed.paintingsAdapter.getItems().stream().map(RepairedPIC::getPaintingsId).collect(Collectors.toList());
    }

    /** Teen mode: the first Home opens the teen-mode prompt; its link asks for the parental password. */
    @Test
    public void firstHomeOffersTeenModeWhichAsksForTheParentalPassword() {
        PrefsHelper.getInstance().putBoolean("SHOW_UNDERAGE_DIALOG", true); // AppPrefs outlives each test: make this Home the first
        HomeActivity home = home();
        // The first shown AdultDialog is the prompt; null, and a failed check, if Home showed
        // none.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AdultDialog).findFirst().orElse(null);
        assertNotNull("the teen-mode prompt", dialog);
        // tv_open is the prompt's link into teen mode.
        dialog.findViewById(R.id.tv_open).performClick();
        assertEquals(ParentalPasswordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
