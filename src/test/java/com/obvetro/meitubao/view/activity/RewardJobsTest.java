/*
 * Robolectric tests that drive the bounty screens (posting form, my-bounties list and bounty
 * detail) against an in-process Backend, whose store holds users, bounties, answers, likes and
 * follows. setUp takes the backend and the logged-in guest from TestSupport, empties bounties and
 * answers, and registers a second user under OTHER. tearDown removes that user and clears
 * bounties, answers, likes, the guest's follows and AppConfig.followingList, so no test sees
 * another's records. Each test acts through views, then checks both the screen and the store,
 * above all the diamond balance that server() reads. The helpers fill and submit the form, release
 * a bounty as any user by briefly swapping the session user's id, seed and adopt an answer, and
 * open a detail screen with the bounty passed as an extra.
 */
package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.TestSupport.await;
import static com.obvetro.meitubao.TestSupport.firstRow;
import static com.obvetro.meitubao.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import standin.backend.Backend;
import standin.backend.Store;

/** Bounties: post a bounty, my bounties, bounty detail with answers and adoption. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {
    /**
     * Id under which setUp stores the second user; bounties released with releaseAs(OTHER, …) and
     * the answers seeded in the store are all authored under it.
     */
    private static final int OTHER = 880002;
    private Backend backend;
    private User guest;
    /**
     * Store record of the second user, so tests can set its diamonds before it pays for a bounty
     * and read them after it is paid.
     */
    private Store.User other;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        guest = TestSupport.guest();
        MeituApi.getInstance().refreshSysParams(true);
        // Emptied so that tests taking backend.store.bounties.values().iterator().next() or
        // keySet().iterator().next() get the one bounty they made.
        backend.store.bounties.clear();
        backend.store.rewardComments.clear();
        other = new Store.User();
        other.id = OTHER;
        other.nickName = "悬赏者";
        // The avatar URL is built on the backend's own base URL, so detail screens load the
        // picture from the same backend.
        other.headImgUrl = backend.aiBaseUrl() + "files/avatar3.png";
        backend.store.users.put(OTHER, other);
    }

    @After
    public void tearDown() {
        backend.store.users.remove(OTHER);
        backend.store.bounties.clear();
        backend.store.rewardComments.clear();
        backend.store.commentLikes.clear();
        // The guest's follows are dropped so that followersOnlyBountyAsksANonFollowerToFollowFirst
        // always starts with the guest not following OTHER.
        backend.store.following.remove(me());
        AppConfig.followingList.clear();
    }

    // ---- post a bounty ----

    /**
     * On a phone the form shows its back label whole, the fields with hints, each value row with the value the
     * bounty starts with and its − and +, and 发布悬赏; the bounty posted untouched is the one those rows show.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postingABountyHoldsItsPoints() {
        // The balance goes from 30 to the 20 asserted below, so the form posted with its starting
        // values costs 10.
        server().diamonds = 30;
        PublishRewardActivity publish = Robolectric.buildActivity(PublishRewardActivity.class).setup().get();
        View screen = publish.getWindow().getDecorView();
        int[] steppers = {R.id.iv_point_minus, R.id.iv_point_plus, R.id.iv_number_minus, R.id.iv_number_plus, R.id.iv_days_minus, R.id.iv_days_plus};
        TestSupport.assertOnScreen(screen, R.id.iv_back, R.id.et_title, R.id.et_content, R.id.tv_user_type, R.id.tv_point, R.id.tv_number, R.id.tv_days);
        TestSupport.assertOnScreen(screen, steppers);
        TestSupport.assertOnScreen(screen, R.id.cli_make2);
        TestSupport.assertReads(screen, R.id.iv_back, R.id.et_title, R.id.et_content, R.id.tv_user_type, R.id.tv_word_count);
        TestSupport.assertReads(screen, steppers);
        // The value rows must show the activity's own fields, so a bounty posted untouched sends
        // exactly what the rows display.
        assertEquals(String.valueOf(publish.points), publish.pointText.getText().toString());
        assertEquals(String.valueOf(publish.number), publish.numberText.getText().toString());
        assertEquals(String.valueOf(publish.days), publish.daysText.getText().toString());
        // each stepper sits on the line of the value it steps
        for (int i = 0; i < steppers.length; i++) {
            View stepper = screen.findViewById(steppers[i]);
            TextView value = i < 2 ? publish.pointText : i < 4 ? publish.numberText : publish.daysText;
            // Same parent and overlapping vertical spans: a stepper from 100 to 150 px and a value
            // from 110 to 140 px pass, because 100 < 140 and 110 < 150.
            assertTrue(stepper.getParent() == value.getParent() && stepper.getTop() < value.getBottom() && value.getTop() < stepper.getBottom());
        }
        String scope = publish.userTypeText.getText().toString();
        post(publish, "求一张猫");
        // Posting is asynchronous, so await polls until the form finishes instead of checking at
        // once.
        assertTrue(await(publish::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertEquals(20, server().diamonds);
        // setUp emptied the store, so the first value is the bounty just posted.
        Map<String, Object> bounty = backend.store.bounties.values().iterator().next();
        assertEquals("求一张猫", bounty.get("title"));
        assertEquals(me(), bounty.get("userId"));
        assertEquals("关注我的用户".equals(scope) ? 1 : 0, bounty.get("publicScope"));
    }

    @Test
    public void bountyBeyondThePointsIsRefused() {
        // Five diamonds are fewer than the 10 the untouched form costs.
        server().diamonds = 5;
        PublishRewardActivity publish = post(Robolectric.buildActivity(PublishRewardActivity.class).setup().get(), "求一张狗");
        // Gives any request time to come back before checking that nothing changed: the form is
        // still open, no bounty is stored and the balance is still 5.
        idle(1500);
        assertFalse(publish.isFinishing());
        assertTrue(backend.store.bounties.isEmpty());
        assertEquals(5, server().diamonds);
    }

    /** A cleared count in the reward-count dialog gets the range tip on 确定, and the count stays. */
    @Test
    public void clearedCountGetsTheRangeTip() {
        PublishRewardActivity publish = Robolectric.buildActivity(PublishRewardActivity.class).setup().get();
        // Saved before the dialog opens, so the last assert can show that an empty entry leaves
        // the count unchanged.
        int before = publish.number;
        publish.numberText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_content)).setText("");
        dialog.findViewById(R.id.but_ok).performClick();
        // The toast uses a custom view whose message sits in tv_message, so the text is read from
        // there.
        assertEquals("奖励人数至少为1人", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(before, publish.number);
    }

    // ---- my bounties ----

    /** On a phone the back label reads whole and a bounty's thumbnail fills its column of the three. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myBountiesListsMineAndOpensTheDetail() throws Exception {
        server().diamonds = 30;
        ArrayList<String> images = new ArrayList<>();
        images.add(picture().getPath());
        // Released directly through the API as the session user (the guest), with one local image,
        // 10 points, one place and public scope 0.
        MeituApi.getInstance().releaseReward("我的悬赏", "内容", 10, 1, "2099-01-01 00:00:00", images, 0);
        MyRewardActivity mine = Robolectric.buildActivity(MyRewardActivity.class).setup().get();
        // The list loads asynchronously, so the test waits for the one item before measuring.
        assertTrue(await(() -> mine.adapter.getItemCount() == 1));
        View screen = mine.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.iv_back, R.id.tv_publish, R.id.rv_images);
        ViewGroup grid = screen.findViewById(R.id.rv_images);
        View thumbnail = grid.getChildAt(0).findViewById(R.id.iv_image);
        // At least a quarter of the grid's width: in a 1000 px grid the thumbnail needs 250 px,
        // and a third-wide column gives about 333.
        assertTrue("thumbnail " + thumbnail.getWidth() + " wide in a grid of " + grid.getWidth(), thumbnail.getWidth() >= grid.getWidth() / 4);
        firstRow(mine.findViewById(R.id.recycler_view)).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(RewardDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The list holds the guest's own bounties, so the detail it opens is asked to offer
        // adoption.
        assertTrue(detail.getBooleanExtra("SHOW_ADOPT", false));
    }

    /** A refresh that finds my bounties gone empties the list, so the bounty I post next is listed alone. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void bountyPostedAfterAnEmptyRefreshIsListedAlone() throws Exception {
        server().diamonds = 30;
        releaseAs(me(), 0);
        MyRewardActivity mine = Robolectric.buildActivity(MyRewardActivity.class).setup().get();
        assertTrue(await(() -> mine.adapter.getItemCount() == 1));
        // Emptied behind the open screen, so the next refresh finds no bounties.
        backend.store.bounties.clear();
        // a finger pulls the list down and lets go
        long t = SystemClock.uptimeMillis();
        mine.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int i = 1; i <= 20; i++) {
            mine.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 500, 100 + i * 60, 0));
        }
        mine.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 500, 1300, 0));
        // The empty view appearing shows that the refresh was applied and the old item removed.
        assertTrue(await(() -> mine.emptyView.getVisibility() == View.VISIBLE));
        mine.findViewById(R.id.tv_publish).performClick();
        Intent form = shadowOf(mine).getNextStartedActivity();
        PublishRewardActivity publish = post(Robolectric.buildActivity(PublishRewardActivity.class, form).setup().get(), "求一张猫");
        assertTrue(await(publish::isFinishing));
        shadowOf(mine).receiveResult(form, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        // One item after the new post proves the cleared list was not merged with the stale
        // bounty.
        assertEquals(1, mine.adapter.getItemCount());
    }

    // ---- bounty detail and answers ----

    @Test
    public void answeringAnotherUsersBounty() throws Exception {
        other.diamonds = 30;
        // OTHER pays for its own bounty, so the guest sees someone else's bounty.
        int bountyId = releaseAs(OTHER, 0);
        // showAdopt is false because the guest is only a viewer here.
        RewardDetailActivity detail = open(bountyId, false);
        detail.findViewById(R.id.tv_reward_answer).performClick();
        // The answer button starts a picker; the detail reads the chosen paths from the
        // selectItems extra of its result.
        Intent picker = shadowOf(detail).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture().getPath());
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        assertTrue(await(() -> detail.comments.size() == 1));
        Map<String, Object> answer = backend.store.rewardComments.values().iterator().next();
        assertEquals(me(), answer.get("userId"));
        // One picked picture gives one stored image URL.
        assertEquals(1, ((java.util.List<?>) answer.get("imageUrl")).size());
    }

    @Test
    public void adoptingAnAnswerPaysItsAuthorAndEndsTheBounty() throws Exception {
        server().diamonds = 30;
        int bountyId = releaseAs(me(), 0);
        Store.User answerer = other;
        // Read before adoption, so the check below is relative: the answerer gains the bounty's 10
        // points.
        int before = answerer.diamonds;
        adoptAnAnswer(bountyId);
        assertEquals(before + 10, answerer.diamonds);
        // With its only place adopted, the bounty is marked ended.
        assertEquals(1, backend.store.bounties.get(bountyId).get("isEnd"));
    }

    /** Revoked after one of its two places was adopted, a bounty gives back only the other place's points. */
    @Test
    public void revokingABountyRefundsOnlyThePlacesNotAdopted() throws Exception {
        server().diamonds = 30;
        PublishRewardActivity publish = Robolectric.buildActivity(PublishRewardActivity.class).setup().get();
        // One tap on plus raises the number of places, giving two.
        publish.findViewById(R.id.iv_number_plus).performClick();
        post(publish, "求两张猫");
        assertTrue(await(publish::isFinishing));
        RewardDetailActivity detail = adoptAnAnswer(backend.store.bounties.keySet().iterator().next());
        detail.findViewById(R.id.tv_reward_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        assertTrue(await(detail::isFinishing));
        // Starting from 30, a final balance of 20 means the guest keeps paying for the adopted
        // place only, while the unadopted place came back.
        assertEquals(20, server().diamonds);
    }

    @Test
    public void likingAnAnswerIsRecorded() throws Exception {
        other.diamonds = 30;
        int bountyId = releaseAs(OTHER, 0);
        // An answer with id 2 by OTHER is put straight into the store, not adopted and with no
        // images, as if posted from another client.
        backend.store.rewardComments.put(2, new java.util.LinkedHashMap<>(Map.of("id", 2, "rewardId", bountyId, "userId", OTHER,
                "createTime", "2024-05-01 10:00:00", "isAdopt", 0, "releaseStatus", 1, "imageUrl", new ArrayList<>())));
        RewardDetailActivity detail = open(bountyId, false);
        assertTrue(await(() -> detail.comments.size() == 1));
        firstRow(detail.commentRecycler).findViewById(R.id.tv_comment_like).performClick();
        // commentLikes maps an answer id to the ids of users who liked it; getOrDefault covers the
        // moment before any like exists.
        assertTrue(await(() -> backend.store.commentLikes.getOrDefault(2, java.util.Set.of()).contains(me())));
        // The row's item also counts the like, so the screen and the store agree.
        assertEquals(1, detail.comments.get(0).getCount());
    }

    @Test
    public void followersOnlyBountyAsksANonFollowerToFollowFirst() throws Exception {
        other.diamonds = 30;
        int bountyId = releaseAs(OTHER, RewardDetailActivity.SCOPE_FOLLOWERS);
        RewardDetailActivity detail = open(bountyId, false);
        detail.findViewById(R.id.tv_reward_answer).performClick();
        // No picker starts, because the guest does not follow OTHER; a follow prompt shows
        // instead.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        // Confirming the prompt records the follow on the server, under the guest's id.
        assertTrue(await(() -> backend.store.following.getOrDefault(me(), new java.util.HashSet<>()).contains(OTHER)));
    }

    // ---- helpers ----

    private PublishRewardActivity post(PublishRewardActivity publish, String title) {
        ((EditText) publish.findViewById(R.id.et_title)).setText(title);
        ((EditText) publish.findViewById(R.id.et_content)).setText("要橘猫");
        // cli_make2 submits the form; the activity is returned so callers can await its finishing.
        publish.findViewById(R.id.cli_make2).performClick();
        return publish;
    }

    /** Releases a bounty of 10 points for one answer as the given user, through the app's release call. */
    private int releaseAs(int userId, int publicScope) throws Exception {
        String id = guest.getId();
        User current = com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser();
        current.setId(String.valueOf(userId));
        try {
            return Integer.parseInt(MeituApi.getInstance().releaseReward("求图", "内容", 10, 1, "2099-01-01 00:00:00", new ArrayList<>(), publicScope).getId());
        } finally {
            // Restored in finally, so a failed release still leaves the session as the guest.
            current.setId(id);
        }
    }

    /** The other user answers my bounty through the stand-in, as their own client would; I adopt it on its detail. */
    private RewardDetailActivity adoptAnAnswer(int bountyId) throws Exception {
        // An answer with id 1 by OTHER on the given bounty, not yet adopted and with no images.
        backend.store.rewardComments.put(1, new java.util.LinkedHashMap<>(Map.of("id", 1, "rewardId", bountyId, "userId", OTHER,
                "createTime", "2024-05-01 10:00:00", "isAdopt", 0, "releaseStatus", 1, "imageUrl", new ArrayList<>())));
        // Opened with adoption shown, since the bounty belongs to the guest.
        RewardDetailActivity detail = open(bountyId, true);
        assertTrue(await(() -> detail.comments.size() == 1));
        // The adopt button opens a CommonDialog; its tv_queding confirms the adoption.
        firstRow(detail.commentRecycler).findViewById(R.id.tv_comment_adopt).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_queding).performClick();
        // An adopted answer reads as favourite, so this waits for the server's reply to reach the
        // list.
        assertTrue(await(() -> detail.comments.get(0).isFavorite()));
        return detail;
    }

    private RewardDetailActivity open(int bountyId, boolean showAdopt) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardDetailActivity.class)
                .putExtra("SHOW_ADOPT", showAdopt);
        // Every bounty of the owner is put under the same reward_item key, so the last one wins;
        // each test holds one bounty per owner, so that is the one asked for.
        for (Object o : MeituApi.getInstance().getRewardsByUser(1, null, (int) backend.store.bounties.get(bountyId).get("userId"))) {
            intent.putExtra("reward_item", (java.io.Serializable) o);
        }
        return Robolectric.buildActivity(RewardDetailActivity.class, intent).setup().get();
    }

    private File picture() throws Exception {
        // The same cache file is written on each call, so a later call replaces the earlier
        // picture.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer.png");
        // A 40 by 40 solid blue bitmap, saved as PNG at quality 100.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private int me() {
        // The guest's id is a numeric string; the store keys users by int.
        return Integer.parseInt(guest.getId());
    }

    private Store.User server() {
        // The guest's server-side record, whose diamonds are what bounties charge and refunds
        // restore.
        return backend.store.users.get(me());
    }
}
