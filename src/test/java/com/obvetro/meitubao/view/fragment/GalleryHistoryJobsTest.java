/*
 * Robolectric tests that drive Home's Gallery tab (HistoryFragment2) and the history screens and
 * viewers reached from it, over rows put straight into RepairedPicDao's table. Helpers build the
 * rows (creation, repairedVideo, failedTypedPrompt) and the PNG files they point at (picture),
 * open the tab with a click as a user would (openGallery), then find a row by its paintings id in
 * the adapter's item list (row, shows, holder). List loads finish later, so tests poll with
 * TestSupport.await before clicking on to check the table, files on disk, started intents, dialogs
 * and the floating task bubble. openGallery sets the shared home field, which repairHistoryViewers
 * and several tests read, so they need openGallery to run first. The paging and empty-gallery
 * tests call deleteAll first, so the counts and ordering they rely on come only from their own
 * rows.
 */
package com.obvetro.meitubao.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.activity.AgainOptimizeActivity;
import com.obvetro.meitubao.view.activity.GifHistoryNewActivity;
import com.obvetro.meitubao.view.activity.HistoryActivity;
import com.obvetro.meitubao.view.activity.HistoryMotionActivity;
import com.obvetro.meitubao.view.activity.HistoryPreviewActivity;
import com.obvetro.meitubao.view.activity.HistoryVideoActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.SearchActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;
import com.obvetro.meitubao.view.activity.restore.RepairJobsTest;
import com.obvetro.meitubao.view.floatingview.FloatingPaintingView;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.PaintedHistListAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The Gallery tab and the viewers it opens over the creations kept in the local DB. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryHistoryJobsTest {
    /**
     * The Home screen built by the latest openGallery call; it stays null until then, and tests
     * use it to find the top bar's controls and read the activities it starts.
     */
    private HomeActivity home;

    /**
     * Runs once before any test in the class, so the backend is up before the first screen is
     * built; tests later reach its store through the same TestSupport.backend() call.
     */
    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    /** A finished painting row as the AI screens write it. */
    static RepairedPIC creation(String paintingsId, long createTime) {
        // Passes 4 as the resource type, the value the Gallery's painting rows carry in these
        // tests; the repair-history rows pass 0, 1 or 2.
        return creation(paintingsId, createTime, 4);
    }

    /**
     * Builds a SUCCESS row whose create and update times are the given time, inserts it and keeps
     * the id the DAO returns, so later setter calls plus updateById change this same row. Example:
     * creation("x", 1000) gives createTime = updateTime = 1000 and the image list
     * ["/sdcard/x.png"].
     */
    static RepairedPIC creation(String paintingsId, long createTime, int resourceType) {
        RepairedPIC pic = new RepairedPIC();
        pic.setPaintingsId(paintingsId);
        pic.setPaintingsStatus("SUCCESS");
        pic.setControlNetType("0");
        pic.setResourceType(resourceType);
        pic.setCreateTime(createTime);
        pic.setUpdateTime(createTime);
        // The image list is JSON array text holding a single path named after the id; this helper
        // writes no file there, so only the text reaches the list.
        pic.setImage_list("[\"/sdcard/" + paintingsId + ".png\"]");
        // insertPic returns a long, and it is narrowed to int for setId; without the id,
        // updateById in the tests would not find the inserted row.
        pic.setId((int) RepairedPicDao.getInstance().insertPic(pic));
        return pic;
    }

    /** Home, then its Gallery tab, as a user reaches it. */
    private HistoryFragment2 openGallery() {
        // Signs in as a guest before Home is built, so Home starts with a user.
        TestSupport.guest();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.item_history).performClick();
        // Drains the main looper so the tab switch and the fragment it shows finish before the
        // fragment is read; the fragment's list may still be loading, which is why callers await
        // shows().
        shadowOf(Looper.getMainLooper()).idle();
        return home.homeTabView.getHistoryFragment();
    }

    private static boolean shows(HistoryFragment2 gallery, String paintingsId) {
        // Any non-negative index means the row is in the adapter's current items, whether or not
        // it has been laid out on screen.
        return row(gallery, paintingsId) >= 0;
    }

    /**
     * Scans the adapter's items in order and returns the index of the first RepairedPIC with that
     * paintings id, or -1; items of any other type are skipped but still counted. Example: items
     * [label, pic a, pic b] give row(b) = 2.
     */
    private static int row(HistoryFragment2 gallery, String paintingsId) {
        List<Object> items = gallery.adapter.items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RepairedPIC && paintingsId.equals(((RepairedPIC) items.get(i)).getPaintingsId())) {
                return i;
            }
        }
        return -1;
    }

    private static PaintedHistListAdapter.HistItemHolder holder(HistoryFragment2 gallery, String paintingsId) {
        // The list is laid out first so holders exist for its visible positions;
        // findViewHolderForAdapterPosition returns null for a position with no bound view,
        // including -1 from row(), and the caller then fails on the holder's field.
        TestSupport.firstRow(gallery.recyclerView);
        return (PaintedHistListAdapter.HistItemHolder) gallery.recyclerView.findViewHolderForAdapterPosition(row(gallery, paintingsId));
    }

    /**
     * A painting opens the result screen; the repair history holds the motion photo and the video, each
     * opening its viewer; on a phone the motion viewer shows 关闭, 保存 and 删除.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachKindOfCreationOpensItsViewer() throws Exception {
        // A painting row created now; its image tap is checked to open the result screen.
        creation("gal-paint", System.currentTimeMillis());
        RepairedPIC motion = new RepairedPIC(); // as MotionActivity keeps a motion photo
        motion.setCreateTime(System.currentTimeMillis());
        // picture() writes PNG bytes whatever the file's name, so this .gif and the .mp4 below are
        // 100-pixel-wide PNG files, which lets the frame below be decoded from the path.
        motion.setPath(picture("motion.gif", 100).getAbsolutePath());
        motion.setOriginal_path(picture("motion.mp4", 100).getAbsolutePath());
        // Resource type 2 is the value this row carries; the viewer chosen for it is checked below
        // to be HistoryMotionActivity.
        motion.setResourceType(2);
        motion.setTitle("动态照片");
        // Inserted without creation(), so the row has no paintings id or SUCCESS status; it is
        // reached through the repair history rather than the Gallery's painting list.
        RepairedPicDao.getInstance().insertPic(motion);
        // the motion photo's video, as the player reads it
        ShadowMediaMetadataRetriever.addMetadata(motion.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
        // Width and height are both registered so the player can size its surface from them.
        ShadowMediaMetadataRetriever.addMetadata(motion.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "100");
        // A frame at time 1000 for the player to draw, decoded from the PNG bytes at the row's
        // path.
        ShadowMediaMetadataRetriever.addFrame(motion.getPath(), 1000L, BitmapFactory.decodeFile(motion.getPath()));
        // The repaired video row, whose viewer is checked below by its path.
        RepairedPIC video = repairedVideo("repaired.mp4", "cover.jpg");

        HistoryFragment2 gallery = openGallery();
        assertEquals("个人画廊", ((TextView) gallery.getView().findViewById(R.id.tv_title)).getText().toString());
        // await polls until the gallery's load has put the painting in the adapter; clicking
        // before that would find no holder.
        assertTrue(TestSupport.await(() -> shows(gallery, "gal-paint")));
        holder(gallery, "gal-paint").image.performClick();
        // The image tap starts UnlockPaintingsNewActivity from Home itself, so the next started
        // activity is read from Home's shadow.
        assertEquals(UnlockPaintingsNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Needs the home set by openGallery above; the map keys each viewer intent by the row path
        // it was started for.
        Map<String, Intent> viewers = repairHistoryViewers();
        assertEquals(HistoryMotionActivity.class.getName(), viewers.get(motion.getPath()).getComponent().getClassName());
        assertEquals(HistoryVideoActivity.class.getName(), viewers.get(video.getPath()).getComponent().getClassName());

        // The player is built from the exact intent the repair history started, so it gets the
        // same extras.
        HistoryMotionActivity player = Robolectric.buildActivity(HistoryMotionActivity.class, viewers.get(motion.getPath())).setup().get();
        View screen = player.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.surfaceView, R.id.fl_close, R.id.fl_save, R.id.fl_delete);
        // The surface must be at least a fifth of the window's height; with a 2280-pixel-high
        // decor view (760dp at xxhdpi's factor of 3) that is at least 456 pixels.
        assertTrue("the video has room: " + player.surfaceView.getHeight(), player.surfaceView.getHeight() >= screen.getHeight() / 5);
        // assertSays wants exactly one text view under the control reading the word, and that its
        // words fit.
        assertSays(player.findViewById(R.id.fl_close), player.getString(R.string.common_close));
        assertSays(player.findViewById(R.id.fl_save), player.getString(R.string.common_save));
        assertSays(player.findViewById(R.id.fl_delete), player.getString(R.string.common_delete));
        // 删除, once 确定 is tapped, removes the row and its mp4 and closes the player
        player.findViewById(R.id.fl_delete).performClick();
        // but_ok is the confirm button of the dialog the delete tap just showed; the check only
        // holds if that dialog is the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        // The row is looked up by path, since this motion row has no paintings id.
        assertTrue(RepairedPicDao.getInstance().queryPics("path=?", new String[]{motion.getPath()}).isEmpty());
        // The mp4 is the row's original path, so the player's delete removes that file too.
        assertFalse(new File(motion.getOriginal_path()).exists());
        assertTrue(player.isFinishing());
    }

    /** The motion-photo history: all chosen, 删除 and its 确定 remove the file and the row. */
    @Test
    public void motionHistoryDeleteConfirmedRemovesTheFile() throws Exception {
        RepairedPIC motion = new RepairedPIC();
        motion.setCreateTime(System.currentTimeMillis());
        // Only a path is set here, so this file is the one the delete is expected to remove.
        motion.setPath(picture("gif-his.gif", 100).getAbsolutePath());
        motion.setResourceType(2);
        RepairedPicDao.getInstance().insertPic(motion);
        // Built with no intent; the screen loads its rows itself, and pics fills once that load
        // finishes.
        GifHistoryNewActivity history = Robolectric.buildActivity(GifHistoryNewActivity.class).setup().get();
        assertTrue(TestSupport.await(() -> !history.pics.isEmpty()));
        // The subtitle tap, then tv_select, then tv_del follow the screen's own order into its
        // delete dialog.
        history.findViewById(R.id.tv_subTitle).performClick();
        history.findViewById(R.id.tv_select).performClick();
        history.findViewById(R.id.tv_del).performClick();
        // This dialog confirms with tv_queding, not the but_ok used by the other delete dialogs
        // here.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        // pics empties only after the delete work finishes, so it is polled rather than read once.
        assertTrue(TestSupport.await(() -> history.pics.isEmpty()));
        assertFalse(new File(motion.getPath()).exists());
    }

    /** A failed face optimization is made again from its row, and the optimized picture opens, from the dialog and from the bubble. */
    @Test
    public void aFailedOptimizationIsMadeAgainAndItsResultOpens() throws Exception {
        RepairedPIC failed = new RepairedPIC(); // as AIFaceActivity keeps a face optimization
        failed.setCreateTime(System.currentTimeMillis());
        failed.setPaintingsId("face-failed");
        // FAILED is what puts the redo action on this row's repair button.
        failed.setPaintingsStatus("FAILED");
        failed.setResourceType(4);
        // The control type string sets which kind of making the redo runs; here it is the face
        // optimization.
        failed.setControlNetType("Face-Optimize");
        // The target picture is 200 pixels wide and the face 100, both real files the redo reads.
        failed.setOriginal_path(picture("target.png", 200).getAbsolutePath());
        failed.setFaceswap(picture("face.png", 100).getAbsolutePath());
        RepairedPicDao.getInstance().insertPic(failed);
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "face-failed")));
        // With this preference on, the redo also drives the floating task bubble read below.
        AppPrefs.getInstance().putBoolean("Floating_Window", true); // the task bubble on

        holder(gallery, "face-failed").repairButton.performClick();
        // texts() gathers every text view in the dialog's window, so the success words are found
        // wherever they sit.
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("画作优化成功")));
        // The redo removes the failed row rather than keeping it beside the new one.
        assertTrue(RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{"face-failed"}).isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_back).performClick();
        // This activity is started through the application, so it is read from the application's
        // shadow, not Home's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AgainOptimizeActivity.class.getName(), opened.getComponent().getClassName());
        // originalPath must name a file that exists, so the next screen can open it.
        assertTrue(new File(opened.getStringExtra("originalPath")).exists());
        // the bubble holds the optimized picture too: it reads 立即查看, and a tap opens the picture
        FloatingPaintingView bubble = FloatingViewManager.getInstance().floatingView;
        // The await's result is not asserted; the assertEquals below checks the same text, so a
        // timeout still fails, after the ring's text has been reported.
        TestSupport.await(() -> "立即查看".contentEquals(bubble.msgText.getText()));
        assertFalse("the ring reads " + bubble.progressBar.text, "获取中".equals(bubble.progressBar.text));
        assertEquals("立即查看", bubble.msgText.getText().toString());
        // A down and an up 50 ms apart at (5, 5) inside the bubble, both with the same down time,
        // so the bubble reads them as one tap.
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tap opens the optimized picture's result screen, started through the application.
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnlockPaintingsNewActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * 重新制作 on a failed painting of a typed prompt (no keywords), in the gallery's middle column, paints that
     * prompt again; the task bubble, placed at the button's x, lies whole in the window with its words whole, and rests at
     * the saved place; after a second re-run, in the right column, before the bubble is tapped, it rests there again, not
     * over the 重新制作 of the failed painting that slides into the tapped one's place.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    public void aFailedTypedPromptIsPaintedAgainFromItsDescription() {
        long now = System.currentTimeMillis();
        // Times now, now + 1 and now + 2 give a strict newest-first order among these three.
        failedTypedPrompt("cabin-failed", now, "雪山上的木屋");
        failedTypedPrompt("lighthouse-failed", now + 1, "雨夜里的红色灯塔");
        failedTypedPrompt("meadow-failed", now + 2, "清晨的花田"); // newer, so the re-run ones are the second and third of their row; it slides into the third's place
        HistoryFragment2 gallery = openGallery();
        // The middle of the three is awaited; the oldest and newest are inserted before it, so
        // they are in the same table when the list loads.
        assertTrue(TestSupport.await(() -> shows(gallery, "lighthouse-failed")));

        // the new painting, of the row's prompt, is made in the old row's place
        paintAgain(gallery, "lighthouse-failed", "雨夜里的红色灯塔");
        assertTrue(RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{"lighthouse-failed"}).isEmpty());
        // selectedX is the x the adapter recorded for the tapped button; it is passed as the
        // bubble's placed x, and the returned point is where it settles.
        int[] rests = assertBubbleWhole(gallery, gallery.adapter.selectedX);
        // The settled x equals the saved FLOATING_X preference, so the bubble ends at its saved
        // place and not at the button's x.
        assertEquals(AppPrefs.getInstance().getInt("FLOATING_X"), rests[0]);

        // a second re-run, in the right column, before the bubble is tapped: the bubble rests where it did, still whole
        paintAgain(gallery, "cabin-failed", "雪山上的木屋");
        // The second redo's bubble settles at the very same point, so a new tap does not move a
        // bubble already showing.
        assertArrayEquals(rests, assertBubbleWhole(gallery, gallery.adapter.selectedX));
    }

    /** 重新制作 on a failed video whose result gives no cover frame stores the video made, on the gallery's screen. */
    @Test
    public void aVideoMadeAgainWithoutACoverFrameIsStored() throws Exception {
        User guest = TestSupport.guest();
        // The guest's backend account, keyed by the guest id read as an int, gets 100 diamonds so
        // the remake can be paid for.
        TestSupport.backend().store.users.get(Integer.parseInt(guest.getId())).diamonds = 100;
        // The app re-reads the account, so the new balance is what the redo sees.
        MeituApi.getInstance().refreshUserData();
        RepairedPIC failed = creation("video-failed", System.currentTimeMillis());
        failed.setPaintingsStatus("FAILED");
        // The Video control type sends the redo through video making; the description below
        // becomes the prompt that paintAgain waits for.
        failed.setControlNetType("Video");
        failed.setDescribe("海边的日落");
        // A 200-pixel-wide start image the video remake is made from.
        failed.setStart_img(picture("sunset.png", 200).getAbsolutePath());
        // updateById finds the row by the id creation() stored, so the FAILED status and these
        // fields replace the SUCCESS row's.
        RepairedPicDao.getInstance().updateById(failed);
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "video-failed")));

        // Waiting for a SUCCESS row under the new task's id is this test's only check that the
        // remade video was stored.
        paintAgain(gallery, "video-failed", "海边的日落");
    }

    /** A model label with more paintings than one page loads the rest when the list is pulled up. */
    @Test
    public void aModelLabelLoadsItsNextPage() {
        // Clears the table so only this test's 302 rows decide what the first and later pages
        // hold.
        RepairedPicDao.getInstance().deleteAll();
        // At time 1000 this row is newer than every oil row (times 1 to 301), so it leads the
        // unfiltered list and must vanish once the label is chosen.
        creation("unlabelled", 1_000L);
        for (int i = 0; i < 301; i++) {
            // Times run from 1 for oil-0 up to 301 for oil-300, so oil-0 is the oldest and the row
            // left for a later page.
            RepairedPIC pic = creation("oil-" + i, 1 + i);
            pic.setModelName("油画");
            RepairedPicDao.getInstance().updateById(pic);
        }
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "unlabelled")));
        // The model labels live in Home's view tree, so they are looked up from home.
        RecyclerView labels = home.findViewById(R.id.recy_histort_them);
        TestSupport.firstRow(labels);
        // Clicks the first chip whose text contains the label; get() throws if no chip shows it.
        views(labels, R.id.cli_pain).stream().filter(v -> texts(v).contains("油画")).findFirst().get().performClick();
        // oil-1, the second oldest, on the first filtered page and the unlabelled row gone show
        // the label's filter is in force before paging.
        assertTrue(TestSupport.await(() -> shows(gallery, "oil-1") && !shows(gallery, "unlabelled")));

        gallery.loadNextPage(); // as the pull-up's listener does (the list here has no footer to drag)
        // oil-0 appearing only after loadNextPage shows the next page keeps to the label.
        assertTrue(TestSupport.await(() -> shows(gallery, "oil-0")));
        // Clears the table again so the 302 rows are not left behind.
        RepairedPicDao.getInstance().deleteAll();
    }

    /** Pulling up a search with more results than one page loads more of the results only. */
    @Test
    public void loadingMoreOfASearchKeepsToItsWords() {
        RepairedPicDao.getInstance().deleteAll();
        // At time 0 this row is older than every moon row, so in an unfiltered newest-first list
        // it would come right after moon-0.
        creation("not-searched", 0);
        // At time 1000 it leads the unfiltered list, so its absence shows the search applied.
        creation("newest-not-searched", 1_000L);
        for (int i = 0; i < 301; i++) {
            RepairedPIC pic = creation("moon-" + i, 1 + i);
            // Each description holds the searched word followed by the row's number.
            pic.setDescribe("月亮 " + i);
            RepairedPicDao.getInstance().updateById(pic);
        }
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "newest-not-searched")));
        // The search control starts SearchActivity for a result; the captured intent builds that
        // screen.
        home.findViewById(R.id.cli_search2).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_msg)).setText("月亮");
        // The search tap sets the screen's result, which is handed back to Home through
        // receiveResult as a real return would.
        search.findViewById(R.id.iv_search).performClick();
        shadowOf(home).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(TestSupport.await(() -> shows(gallery, "moon-1") && !shows(gallery, "newest-not-searched")));

        gallery.loadNextPage(); // as the pull-up's listener does
        assertTrue(TestSupport.await(() -> shows(gallery, "moon-0")));
        // The next page showed moon-0; had it ignored the words, not-searched, the next older row,
        // would have followed.
        assertFalse(shows(gallery, "not-searched"));
        RepairedPicDao.getInstance().deleteAll();
    }

    /** A failed painting of a typed prompt (no keywords), as AIPaintingActivity keeps it. */
    private static void failedTypedPrompt(String paintingsId, long time, String prompt) {
        RepairedPIC failed = creation(paintingsId, time);
        // FAILED is what puts the redo action on the row's button.
        failed.setPaintingsStatus("FAILED");
        failed.setDescribe(prompt);
        // Empty keywords leave the description as the only prompt the redo can use.
        failed.setKeyWords("");
        RepairedPicDao.getInstance().updateById(failed);
    }

    /** 重新制作 on the row, then waits until a task of its prompt is stored as a finished painting. */
    private static void paintAgain(HistoryFragment2 gallery, String paintingsId, String prompt) {
        // The redo is tapped on the row's holder; if the row has no bound view the call fails
        // there.
        holder(gallery, paintingsId).repairButton.performClick();
        // Passes when some backend task has this prompt and its id has exactly one SUCCESS row, so
        // the new painting is stored once, under the task's id.
        assertTrue(TestSupport.await(() -> TestSupport.backend().store.tasks.values().stream().anyMatch(t -> prompt.equals(t.prompt)
                && RepairedPicDao.getInstance().queryPics("PaintingsId=? AND PaintingsStatus='SUCCESS'", new String[]{t.id}).size() == 1)));
    }

    /**
     * The task bubble, at the x it was placed (the tapped button's) and where it rests once snapped, lies whole in the
     * window with its words whole, and leaves the middle of each 重新制作 free for a finger; returns where it rests.
     */
    private static int[] assertBubbleWhole(HistoryFragment2 gallery, int placedX) {
        // The bubble is read from FloatingViewManager's single instance, so every re-run in a test
        // sees the same view.
        FloatingPaintingView bubble = FloatingViewManager.getInstance().floatingView;
        // The bubble reads 立即查看 once the task has finished.
        assertTrue(TestSupport.await(() -> "立即查看".contentEquals(bubble.msgText.getText())));
        TestSupport.idle(300); // the snap to the saved place takes 200 ms
        View screen = gallery.getActivity().getWindow().getDecorView();
        // Writes a picture of the screen, named so it can be looked at after the run.
        TestSupport.saveScreen(screen, "gallery-rerun-bubble");
        int[] at = new int[2];
        // The bubble's top-left corner in window coordinates, the same frame as the buttons
        // checked below.
        bubble.getLocationInWindow(at);
        // Both the placed x and the settled x must keep the whole bubble inside the window; for
        // example, in a 1080-pixel-wide window with a 300-pixel-wide bubble, x may run from 0 to
        // 780.
        for (int x : new int[]{placedX, at[0]}) {
            assertTrue("bubble at x " + x + ", " + bubble.getWidth() + " wide, in a window " + screen.getWidth() + " wide",
                    x >= 0 && x + bubble.getWidth() <= screen.getWidth());
        }
        TestSupport.assertWordsWhole(bubble.msgText);
        // The rectangle the bubble covers, from its settled corner and its size.
        Rect covered = new Rect(at[0], at[1], at[0] + bubble.getWidth(), at[1] + bubble.getHeight());
        for (int i = 0; i < gallery.recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder row = gallery.recyclerView.getChildViewHolder(gallery.recyclerView.getChildAt(i));
            // Only the Gallery's painting holders have a redo button; any other holder gives null
            // and is skipped.
            View redo = row instanceof PaintedHistListAdapter.HistItemHolder ? ((PaintedHistListAdapter.HistItemHolder) row).repairButton : null;
            // Hidden buttons are skipped, since only one a finger can reach must stay free.
            if (redo != null && redo.isShown()) {
                int[] button = new int[2];
                redo.getLocationInWindow(button);
                // Only the button's centre is tested; for a 200 by 100 button at (100, 500) the
                // point (200, 550) must fall outside the bubble.
                assertFalse("bubble " + covered + " over a 重新制作 at " + button[0] + "," + button[1],
                        covered.contains(button[0] + redo.getWidth() / 2, button[1] + redo.getHeight() / 2));
            }
        }
        // Returns the settled x and y, so a later call can check the bubble did not move.
        return at;
    }

    /** The search screen's words and a model label each narrow the gallery; on a phone the search box reads 搜索 whole. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchAndModelLabelNarrowTheGallery() {
        RepairedPIC cat = creation("sf-cat", 1_000L);
        // Only the cat's description holds 猫, so the search keeps it and hides the dog.
        cat.setDescribe("月光下的猫");
        RepairedPicDao.getInstance().updateById(cat);
        RepairedPIC dog = creation("sf-dog", 2_000L);
        // Only the dog carries the 油画 label, so the label keeps it and hides the cat.
        dog.setModelName("油画");
        RepairedPicDao.getInstance().updateById(dog);
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "sf-cat") && shows(gallery, "sf-dog")));
        // the tab's own top bar (Home's other tabs hold views of the same ids)
        TestSupport.assertOnScreen(gallery.getView(), R.id.iv_history, R.id.tv_title, R.id.cli_search, R.id.et_msg,
                R.id.cli_search2, R.id.iv_corridor, R.id.iv_vip, R.id.iv_top_right, R.id.tv_private);
        // getText reads the view's text itself, so 搜索 here is its set text and not its hint.
        assertEquals("搜索", ((TextView) gallery.getView().findViewById(R.id.et_msg)).getText().toString());

        home.findViewById(R.id.cli_search2).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_msg)).setText("猫");
        search.findViewById(R.id.iv_search).performClick();
        // The search result is handed back to Home the way a finished SearchActivity would deliver
        // it.
        shadowOf(home).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(TestSupport.await(() -> shows(gallery, "sf-cat") && !shows(gallery, "sf-dog")));

        RecyclerView labels = home.findViewById(R.id.recy_histort_them);
        TestSupport.firstRow(labels);
        views(labels, R.id.cli_pain).stream().filter(v -> texts(v).contains("油画")).findFirst().get().performClick();
        // The search for 猫 had hidden sf-dog, so its showing after the label tap means the label's
        // filter took the search's place.
        assertTrue(TestSupport.await(() -> shows(gallery, "sf-dog") && !shows(gallery, "sf-cat")));
    }

    /** The search screen's 删除全部记录, once 确定 is tapped, clears the words searched before. */
    @Test
    public void searchHistoryIsDeletedOnceConfirmed() {
        openGallery();
        home.findViewById(R.id.cli_search2).performClick();
        // The search screen is built from the intent Home just started for a result.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.et_msg)).setText("星空");
        // Searching records the word in the search history the next screen shows.
        search.findViewById(R.id.iv_search).performClick();

        home.findViewById(R.id.cli_search2).performClick();
        // A second search screen opened from Home shows the words stored by the first.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup words = again.findViewById(R.id.flowlayout);
        assertTrue(texts(words).contains("星空"));
        // The history's delete icon shows the 删除全部记录 control, which opens the confirm dialog.
        again.findViewById(R.id.iv_history_delete).performClick();
        again.findViewById(R.id.tv_all_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        // The words leave the same flow layout read before deleting, not a new one.
        assertEquals(0, words.getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.tv_msg).getVisibility());
        // A fresh SearchActivity, built with no intent, also shows no words, so the clearing was
        // stored and not only removed from the screen.
        SearchActivity reopened = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) reopened.findViewById(R.id.flowlayout)).getChildCount());
    }

    /** Selected creations are deleted once the deletion is confirmed. */
    @Test
    public void selectedCreationsAreDeletedOnceConfirmed() {
        creation("gal-del", 4_000L);
        creation("gal-keep", 5_000L);
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "gal-del")));
        // The top-right control is tapped before any check box, as every selection test here does.
        home.findViewById(R.id.iv_top_right).performClick();
        holder(gallery, "gal-del").checkBox.performClick();
        // The delete control opens the confirm dialog checked below, not the delete itself.
        home.findViewById(R.id.cli_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // assertPanelHolds checks the dialog shows its message panel, title, message and both
        // buttons.
        TestSupport.assertPanelHolds(confirm, R.id.cli_mess, R.id.tv_tile, R.id.et_senior_msg, R.id.but_cancel, R.id.but_ok);
        assertEquals("删除画作后，画作数据将无法恢复", ((TextView) confirm.findViewById(R.id.et_senior_msg)).getText().toString());
        assertEquals("确定", ((TextView) confirm.findViewById(R.id.but_ok)).getText().toString());
        confirm.findViewById(R.id.but_ok).performClick();
        // After 确定 the row is gone from the table and from the list, while the unselected row
        // stays in the list.
        assertTrue(TestSupport.await(() -> RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{"gal-del"}).isEmpty()
                && !shows(gallery, "gal-del") && shows(gallery, "gal-keep")));
    }

    /** A finished creation whose image list came back empty is selected for deletion like the others. */
    @Test
    public void aCreationWithAnEmptyImageListIsSelected() {
        RepairedPIC empty = creation("gal-empty", 4_000L);
        // An empty JSON array text replaces the single path creation() wrote.
        empty.setImage_list("[]");
        RepairedPicDao.getInstance().updateById(empty);
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "gal-empty")));
        home.findViewById(R.id.iv_top_right).performClick();
        holder(gallery, "gal-empty").checkBox.performClick();
        // The row counts as selected even with no image in its list.
        assertEquals(1, gallery.adapter.countDeleteSelected());
    }

    /** A creation moved into the private album leaves the gallery and shows there only past its password. */
    @Test
    public void thePrivateAlbumAsksItsPassword() {
        PreferenceHelper.putPreference("PASSWORD_PRIVACY", "");
        // pv-keep, the newer row, stays in the main gallery and is kept out of the private album.
        creation("pv-1", 6_000L);
        creation("pv-keep", 7_000L);
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "pv-1")));
        home.findViewById(R.id.iv_top_right).performClick();
        holder(gallery, "pv-1").checkBox.performClick();
        // Moves the checked rows into the private album.
        home.findViewById(R.id.cli_private).performClick();
        assertTrue(TestSupport.await(() -> !shows(gallery, "pv-1") && shows(gallery, "pv-keep")));

        home.findViewById(R.id.tv_private).performClick();
        // The first album tap shows a dialog asking for the password twice, in et and et2.
        Dialog setup = ShadowDialog.getLatestDialog();
        ((EditText) setup.findViewById(R.id.et)).setText("2468");
        ((EditText) setup.findViewById(R.id.et2)).setText("2468");
        setup.findViewById(R.id.tv_queding).performClick();
        // Once the password is set, the album lists only the moved row.
        assertTrue(TestSupport.await(() -> shows(gallery, "pv-1") && !shows(gallery, "pv-keep")));

        // Back leaves the album, so the main gallery without pv-1 returns.
        home.onBackPressed();
        assertTrue(TestSupport.await(() -> !shows(gallery, "pv-1")));
        home.findViewById(R.id.tv_private).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et)).setText("1111");
        ask.findViewById(R.id.tv_queding).performClick();
        // The dialog stays open after a wrong password, so the album stays closed.
        assertTrue("a wrong password keeps it shut", ask.isShowing());
        ((EditText) ask.findViewById(R.id.et)).setText("2468");
        ask.findViewById(R.id.tv_queding).performClick();
        assertTrue(TestSupport.await(() -> shows(gallery, "pv-1")));
    }

    /** The gallery's model chips show their words whole in two rows, a thumbnail takes a third of the width, the empty gallery says so. */
    @Test
    public void theGalleryShowsWholeChipsSquareThumbnailsAndItsEmptyText() {
        // Empties the table so the first gallery has no rows and shows its empty text.
        RepairedPicDao.getInstance().deleteAll();
        HistoryFragment2 empty = openGallery();
        // Lays out Home's views so sizes and visibility are real before they are read.
        RepairJobsTest.layOut(home);
        assertTrue(TestSupport.await(() -> empty.emptyView.isShown()));
        assertEquals(home.getString(R.string.his_empty), empty.emptyView.getText().toString());

        // Five labels of different lengths fill more than one row of chips.
        String[] models = {"油画", "水彩", "动漫风格", "写实人像", "赛博朋克"};
        for (int i = 0; i < models.length; i++) {
            // Times 8000 to 8004 keep the five rows in a fixed order.
            RepairedPIC pic = creation("chip-" + i, 8_000L + i);
            pic.setModelName(models[i]);
            RepairedPicDao.getInstance().updateById(pic);
        }
        // A second openGallery builds a new Home, so the new rows are loaded from the start.
        HistoryFragment2 gallery = openGallery();
        assertTrue(TestSupport.await(() -> shows(gallery, "chip-4")));
        RepairJobsTest.layOut(home);
        RecyclerView labels = home.findViewById(R.id.recy_histort_them);
        // More than two chips are bound in the label list.
        assertTrue("two rows of chips", labels.getChildCount() > 2);
        for (int i = 0; i < labels.getChildCount(); i++) {
            View chip = labels.getChildAt(i);
            TextView words = chip.findViewById(R.id.tv_msg);
            // A chip must end inside the list's height, and its rounded corner view inside the
            // chip.
            assertTrue("a chip sits whole in its row", chip.getBottom() <= labels.getHeight() && chip.findViewById(R.id.rlrcorner).getBottom() <= chip.getHeight());
            // Text at least one line high and not empty means its words are not clipped away.
            assertTrue("its words are not cut: " + words.getText(), words.getHeight() >= words.getLineHeight() && !words.getText().toString().isEmpty());
        }
        View thumbnail = ((PaintedHistListAdapter.HistItemHolder) gallery.recyclerView.findViewHolderForAdapterPosition(row(gallery, "chip-0"))).image;
        // With a 1080-pixel-wide window a third is 360, so the thumbnail must be over 324 and at
        // most 360 pixels wide.
        int third = home.getWindow().getDecorView().getWidth() / 3;
        assertTrue("a third of the width: " + thumbnail.getWidth(), thumbnail.getWidth() > third * 0.9 && thumbnail.getWidth() <= third);
        // Height within a tenth of width: a 360-pixel-wide thumbnail may be 324 to 396 pixels
        // high.
        assertTrue("square-ish: " + thumbnail.getHeight(), Math.abs(thumbnail.getHeight() - thumbnail.getWidth()) <= thumbnail.getWidth() / 10);
    }

    /**
     * Walks the tree depth-first, parents before children, including the root itself; with
     * View.NO_ID it gathers every view that has no id.
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The control holds a text view that reads the word whole (the control's words, where the control is a frame). */
    private static void assertSays(View control, String word) {
        // Each text view adds its text and a newline, so word + newline means exactly one text
        // view under the control, and it reads the word; a second, empty one would add another
        // newline.
        assertEquals(word + "\n", texts(control));
        // Only text views without an id are gathered here, and each must fit its words.
        for (View text : views(control, View.NO_ID)) {
            if (text instanceof TextView) {
                TestSupport.assertWordsWhole((TextView) text);
            }
        }
    }

    private static String texts(Dialog dialog) {
        // The dialog's whole window is searched, so text is found wherever the dialog places it.
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * A text view, including an EditText or a Button, gives its text and a newline and its
     * children are not visited; a view group joins its children's text in order; any other view
     * gives nothing. Example: a frame holding an image and a 保存 text gives "保存\n".
     */
    private static String texts(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }


    @Test
    public void repairHistoryGroupsTheRecordsByDayNewestFirst() throws Exception {
        // Times are parsed in the default time zone, so both day-2 times fall on the same local
        // day.
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Three rows over two days, inserted out of time order, so the grouping and sorting are
        // the screen's own work.
        creation("day2-late", time.parse("2031-01-02 11:00").getTime(), 0);
        creation("day1", time.parse("2031-01-01 09:00").getTime(), 0);
        creation("day2-early", time.parse("2031-01-02 08:00").getTime(), 0);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // At least two groups means both days are loaded.
        assertTrue(TestSupport.await(() -> history.historyAdapter.groups.size() >= 2));

        List<List<RepairedPIC>> groups = history.historyAdapter.groups;
        // The newest day comes first, and within it the 11:00 row comes before the 08:00 one.
        assertEquals(2, groups.get(0).size());
        assertEquals("day2-late", groups.get(0).get(0).getPaintingsId());
        assertEquals("day2-early", groups.get(0).get(1).getPaintingsId());
        assertEquals("day1", groups.get(1).get(0).getPaintingsId());
    }

    /** Opening the repair history loads it once: the first onResume does not start a second load beside onCreate's. */
    @Test
    public void repairHistoryOpensWithOneLoad() throws Exception {
        creation("once", System.currentTimeMillis(), 0);
        CountDownLatch hold = TestSupport.holdThePool(); // the screen's loads wait until the count is watched
        // setup() runs onCreate and the first onResume while the pool is held, so any load either
        // one asks for waits.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        int[] loads = {0};
        // Counts onChanged, the adapter's whole-data change, each time a load applies its result.
        history.historyAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        // Releases the held loads now that the count is watched.
        hold.countDown();
        TestSupport.idle(1500);
        // Exactly one whole-data change means onCreate and onResume together applied one load.
        assertEquals(1, loads[0]);
    }

    /** Once the repair history is closed, a change to a record reloads nothing on the closed screen. */
    @Test
    public void aClosedRepairHistoryHearsNoMoreChanges() throws Exception {
        RepairedPIC pic = creation("closed", System.currentTimeMillis(), 0);
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = screen.get();
        // Waits for the first load, so the observer counts only later changes.
        assertTrue(TestSupport.await(() -> !history.historyAdapter.groups.isEmpty()));
        int[] loads = {0};
        history.historyAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        // Takes the screen through pause, stop and destroy before the change is made.
        screen.pause().stop().destroy();
        RepairedPicDao.getInstance().updateEnhancedImages(pic.getPaintingsId(), pic.getImage_list(), true); // broadcasts the change
        TestSupport.idle(1500);
        RepairedPicDao.getInstance().deleteById(String.valueOf(pic.getId()), false); // the changed record would open another viewer in the next cases
        // No whole-data change reached the destroyed screen.
        assertEquals(0, loads[0]);
    }

    /** An unpaid cut-out costs points to save: short of them the pay choice shows, with them they are spent; on a phone its cost, 保存 and 删除 show. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingAnUnpaidCutoutNeedsAndSpendsPoints() throws Exception {
        User guest = TestSupport.guest();
        // Grants storage permissions, so saving is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as LauncherActivity does at start: the tools' costs from function-clicks/getOrder
        AppConfig.toolboxList = new Gson().fromJson(MeituApi.getInstance().getOrder(), new TypeToken<List<ToolboxInfo>>() {
        }.getType());
        // The row's title and path below are set on the object only; the preview reads it from the
        // intent extra.
        RepairedPIC pic = creation("cut-1", 5_000L);
        pic.setTitle("抠图换背景");
        pic.setPath(picture("cut.png", 200).getAbsolutePath());
        standin.backend.Store.User account = TestSupport.backend().store.users.get(Integer.parseInt(guest.getId()));
        // No diamonds and no VIP, so the first save has nothing to pay with.
        account.diamonds = 0;
        account.vip = false;
        MeituApi.getInstance().refreshUserData();

        // The row is passed whole as the extra_pic_bean extra.
        HistoryPreviewActivity preview = Robolectric.buildActivity(HistoryPreviewActivity.class,
                new Intent().putExtra("extra_pic_bean", pic)).setup().get();
        TestSupport.assertOnScreen(preview.getWindow().getDecorView(), R.id.tv_jifen, R.id.iv_history_original, R.id.iv_history_repaired,
                R.id.fl_save, R.id.fl_delete, R.id.touchImageView);
        assertSays(preview.findViewById(R.id.fl_save), preview.getString(R.string.common_save));
        assertSays(preview.findViewById(R.id.fl_delete), preview.getString(R.string.common_delete));
        // Counts the saved pictures first, so a new file shows up as one more.
        int before = FileUtil.getPicturesDir().listFiles().length;
        preview.findViewById(R.id.fl_save).performClick();
        // Drains the main looper, so the save tap's dialog has had its chance to show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the pay choice", preview.payDialog.isShowing());
        // Without payment no file is written.
        assertEquals(before, FileUtil.getPicturesDir().listFiles().length);

        account.diamonds = 10;
        MeituApi.getInstance().refreshUserData();
        preview.findViewById(R.id.fl_save).performClick();
        // The save writes one file and the balance falls from 10 to 8, so this save spends 2.
        assertTrue(TestSupport.await(() -> FileUtil.getPicturesDir().listFiles().length == before + 1 && account.diamonds == 8));
    }

    /** On a short phone: the photo opened from the repair history keeps 保存 and 删除 readable. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePreviewKeepsSaveAndDeleteReadableOnAShortPhone() throws Exception {
        RepairedPIC photo = new RepairedPIC(); // as a repair tool keeps a repaired photo
        photo.setCreateTime(System.currentTimeMillis());
        photo.setOriginal_path(picture("short-before.png", 100).getAbsolutePath());
        photo.setPath(picture("short-after.png", 100).getAbsolutePath());
        // Resource type 0 is this row's value; the viewer chosen for it is checked below to be
        // HistoryPreviewActivity.
        photo.setResourceType(0);
        photo.setTitle("照片修复");
        RepairedPicDao.getInstance().insertPic(photo);
        // The Gallery is opened only so home is set for repairHistoryViewers.
        openGallery();
        // The viewer intent the repair history started for this row's path.
        Intent opened = repairHistoryViewers().get(photo.getPath());
        assertEquals(HistoryPreviewActivity.class.getName(), opened.getComponent().getClassName());
        HistoryPreviewActivity preview = Robolectric.buildActivity(HistoryPreviewActivity.class, opened).setup().get();
        TestSupport.saveScreen(preview.getWindow().getDecorView(), "history-preview-640");
        TestSupport.assertOnScreen(preview.getWindow().getDecorView(), R.id.fl_save, R.id.fl_delete);
        assertSays(preview.findViewById(R.id.fl_save), preview.getString(R.string.common_save));
        assertSays(preview.findViewById(R.id.fl_delete), preview.getString(R.string.common_delete));
    }

    @Test
    public void historyPreviewSavesTheSideChosenToTheGallery() throws Exception {
        TestSupport.guest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RepairedPIC pic = creation("prev-1", 3_000L);
        // The original is 300 pixels wide and the repaired picture 600, so the saved file's width
        // shows which side was written.
        pic.setOriginal_path(picture("before.png", 300).getAbsolutePath());
        pic.setPath(picture("after.png", 600).getAbsolutePath());
        HistoryPreviewActivity preview = Robolectric.buildActivity(HistoryPreviewActivity.class,
                new Intent().putExtra("extra_pic_bean", pic)).setup().get();
        // Chooses the original side before saving.
        preview.findViewById(R.id.iv_history_original).performClick();
        // Snapshots the folder so the new file can be told apart afterwards.
        File[] before = FileUtil.getPicturesDir().listFiles();
        preview.findViewById(R.id.fl_save).performClick();
        assertTrue(TestSupport.await(() -> FileUtil.getPicturesDir().listFiles().length == before.length + 1));
        File saved = null;
        for (File f : FileUtil.getPicturesDir().listFiles()) {
            // A file absent from the snapshot, compared by path, is the one just saved.
            if (!java.util.Arrays.asList(before).contains(f)) {
                saved = f;
            }
        }
        assertEquals("the original was saved", 300, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
    }

    /** The video repair viewer's 保存 puts the repaired mp4 in the gallery as a video; on a phone 保存成功 shows and its buttons read whole. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theVideoViewerSavesTheVideoAsAVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RepairedPIC video = repairedVideo("saving.mp4", "saving-cover.jpg");
        for (String path : new String[]{video.getPath(), video.getOriginal_path()}) { // the frames the viewer shows
            ShadowMediaMetadataRetriever.addFrame(path, 1000L, BitmapFactory.decodeFile(path));
        }
        // The viewer sizes its video from these width and height values.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "100");
        // The Gallery is opened only so home is set for repairHistoryViewers.
        openGallery();
        Intent opened = repairHistoryViewers().get(video.getPath());
        HistoryVideoActivity viewer = Robolectric.buildActivity(HistoryVideoActivity.class, opened).setup().get();
        // FileUtil's resolver; with no MediaStore here its first entry is <collection>/1, whose stream keeps the bytes
        android.content.ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // Sets the id the next insert is given, which the existing comment above ties to the
        // <collection>/1 entry.
        shadowOf(media).setNextDatabaseIdForInserts(0);
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // Bytes written to that entry's stream are caught in the buffer checked below.
        shadowOf(media).registerOutputStream(android.net.Uri.parse(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        // Counts earlier inserts so only this save's insert is checked.
        int before = shadowOf(media).getInsertStatements().size();

        viewer.findViewById(R.id.fl_save).performClick();
        // Drains the main looper so the save and its toast finish before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> saved = shadowOf(media).getInsertStatements();
        // Exactly one new insert, so no image entry was added beside the video.
        assertEquals("one gallery entry, no image/jpeg one", before + 1, saved.size());
        assertEquals("video/mp4", saved.get(before).getContentValues().getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.get(before).getUri());
        // The caught bytes must equal the mp4 file's bytes one for one.
        org.junit.Assert.assertArrayEquals("the mp4's bytes", java.nio.file.Files.readAllBytes(new File(video.getPath()).toPath()), written.toByteArray());
        // The toast uses its own view, and its message sits in tv_message.
        TextView told = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals(viewer.getString(R.string.customtoast_save_suc), told.getText().toString());
        TestSupport.saveScreen(viewer.getWindow().getDecorView(), "history-video-saved");
        TestSupport.saveScreen(org.robolectric.shadows.ShadowToast.getLatestToast().getView(), "history-video-saved-toast");
        TestSupport.assertWordsWhole(told);
        TestSupport.assertOnScreen(viewer.getWindow().getDecorView(), R.id.fl_close, R.id.fl_save, R.id.fl_delete);
        assertSays(viewer.findViewById(R.id.fl_close), viewer.getString(R.string.common_close));
        assertSays(viewer.findViewById(R.id.fl_save), viewer.getString(R.string.common_save));
        assertSays(viewer.findViewById(R.id.fl_delete), viewer.getString(R.string.common_delete));
    }

    /** Home's 修复记录 opens the repair history; a tap on each row's picture gives the viewer it opens, by the row's path. */
    private Map<String, Intent> repairHistoryViewers() {
        // Needs home from openGallery; the 修复记录 control starts HistoryActivity.
        home.findViewById(R.id.iv_history).performClick();
        // The history is built from the intent Home started.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.await(() -> history.historyAdapter.groups.size() > 0));
        Map<String, Intent> viewers = new HashMap<>();
        // Each picture's tap is followed at once by reading the started intent, so each intent
        // pairs with its own row; a later row with the same path replaces the earlier entry.
        for (View pic : views(history.getWindow().getDecorView(), R.id.iv_history_show_pic)) {
            pic.performClick();
            Intent viewer = shadowOf(history).getNextStartedActivity();
            // The row comes back from the intent's extra, and its path is the map key.
            viewers.put(((RepairedPIC) viewer.getSerializableExtra("extra_pic_bean")).getPath(), viewer);
        }
        return viewers;
    }

    /** A repaired video row, as VideoInterceptActivity keeps it: the mp4 and its cover. */
    private static RepairedPIC repairedVideo(String video, String cover) throws Exception {
        RepairedPIC pic = new RepairedPIC();
        pic.setCreateTime(System.currentTimeMillis());
        // The path ends in .mp4 but holds PNG bytes from picture(), as does the cover.
        pic.setPath(picture(video, 100).getAbsolutePath());
        pic.setOriginal_path(picture(cover, 100).getAbsolutePath());
        // Resource type 1 is this row's value; its viewer is checked to be HistoryVideoActivity.
        pic.setResourceType(1);
        pic.setTitle("视频修复");
        RepairedPicDao.getInstance().insertPic(pic);
        return pic;
    }

    private static File picture(String name, int width) throws Exception {
        // Files go in the app's cache folder; a second call with the same name writes over the
        // first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A width-by-100 bitmap, so picture("x", 300) gives a 300 by 100 picture.
        Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the bytes written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
