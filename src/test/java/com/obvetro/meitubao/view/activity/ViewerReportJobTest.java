/*
 * Robolectric tests of BoostActivity, BoostBitmapActivity, ZoomImageView2 and VideoViewActivity,
 * each opened from an Intent that carries the extras those screens read. Most tests sign in the
 * backend's guest through TestSupport and load the remote config. They then either check window
 * flags and layout at once, or act and poll with CommunityJobsTest.await until the backend's store
 * shows the outcome. The guest account and the store are shared across the run, so a test that
 * changes the account undoes it in a finally block. The store's events are read under its lock.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.view.activity.restore.RepairJobsTest;
import com.obvetro.meitubao.view.ui.view.ZoomImageView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import standin.backend.Store;

/** The full-screen viewer blocks screenshots for a non-VIP user, sends a report and saves a video. */
@RunWith(RobolectricTestRunner.class)
public class ViewerReportJobTest {

    /** The full-screen viewer, on a phone a black page with a readable counter, sends a report from its button. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportFromTheFullScreenViewerReachesTheServer() {
        // The guest's id is what the stored report body must contain at the end.
        User me = TestSupport.guest();
        CommunityJobsTest.loadRemoteConfig();
        // The URL is derived from the API base by replacing its api/ part with files/big.png, so
        // it names a file the test backend serves.
        String picture1 = TestSupport.backend().apiBaseUrl().replace("api/", "files/big.png");
        // Two copies of the same picture make the counter's total 2; with Position 0 the counter
        // reads 1/2.
        ArrayList<String> images = new ArrayList<>(List.of(picture1, picture1));
        // showReport turns the report button on. The body is later searched for the
        // latestPaintingId value 777.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoostActivity.class)
                .putStringArrayListExtra("IMAGE_LIST", images).putExtra("Position", 0).putExtra("showReport", true)
                .putExtra("latestPaintingId", "777").putExtra("reportedUserId", 9);
        BoostActivity viewer = Robolectric.buildActivity(BoostActivity.class, intent).setup().get();
        // The guest is not VIP and no screenshots extra is given, so the window must carry
        // FLAG_SECURE; the AND keeps only that flag's bit, which is nonzero when it is set.
        assertNotEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // the picture takes the whole page; download is not offered here, so its button is hidden; the report button shows its icon
        RepairJobsTest.layOut(viewer);
        // layOut has just measured the window at 1080x1920, so these sizes are real and not zero.
        View page = viewer.findViewById(android.R.id.content), pager = viewer.findViewById(R.id.viewPager), picture = pager.findViewById(R.id.zoom);
        // Comparing "WxH" strings reports both dimensions in one failure message.
        assertEquals(page.getWidth() + "x" + page.getHeight(), pager.getWidth() + "x" + pager.getHeight());
        assertEquals(pager.getWidth() + "x" + pager.getHeight(), picture.getWidth() + "x" + picture.getHeight());
        assertEquals(View.GONE, viewer.findViewById(R.id.tv_download).getVisibility());
        assertNotNull(((ImageView) viewer.findViewById(R.id.iv_report)).getDrawable());
        // on a phone the page is black around the picture, and the counter reads on it
        View screen = viewer.getWindow().getDecorView();
        TestSupport.assertOnScreen(screen, R.id.tv_number);
        TextView counter = viewer.findViewById(R.id.tv_number);
        assertEquals("1/2", counter.getText().toString());
        // Drawing the decor view into a bitmap gives real pixels only because the test runs in
        // NATIVE graphics mode.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The sample point is centred and two pixels above the bottom edge, below the picture and
        // off the edge row.
        assertEquals("the page below the picture is black", Color.BLACK, shot.getPixel(screen.getWidth() / 2, screen.getHeight() - 2));
        // A luminance above 0.5 means a light text colour, which stays readable on the black page.
        assertTrue("the counter reads on black", Color.luminance(counter.getCurrentTextColor()) > 0.5f);

        // the report dialog's panel holds the edit box and both buttons
        viewer.findViewById(R.id.iv_report).performClick();
        // Clicking the report icon shows a dialog, and ShadowDialog returns the most recent one
        // shown.
        Dialog report = ShadowDialog.getLatestDialog();
        TestSupport.assertPanelHolds(report, R.id.tv_content, R.id.tv_quxiao, R.id.tv_queding);
        assertEquals(viewer.getString(R.string.report_hint), ((EditText) report.findViewById(R.id.tv_content)).getHint().toString());
        assertEquals("取消", ((TextView) report.findViewById(R.id.tv_quxiao)).getText().toString());
        assertEquals("确定", ((TextView) report.findViewById(R.id.tv_queding)).getText().toString());
        ((EditText) report.findViewById(R.id.tv_content)).setText("抄袭");
        // Confirming sends the report in the background, so the store is polled rather than read
        // at once.
        report.findViewById(R.id.tv_queding).performClick();
        Store store = TestSupport.backend().store;
        // The wait ends once any stored report body mentions the painting id 777.
        CommunityJobsTest.await("report stored", () -> reports(store).stream().anyMatch(b -> b.contains("777")));
        // The last report in the list is the newest, taken as this test's report; it must hold
        // both the typed text and the guest's id.
        String body = reports(store).get(reports(store).size() - 1);
        assertTrue(body.contains("抄袭") && body.contains(me.getId()));
    }

    /** In the viewer's zoomed picture, a tap and then a drag from another spot moves the picture by the drag alone. */
    @Test
    public void aDragAfterATapMovesThePictureByTheDragAlone() {
        // A bare FrameLayout hosts the view, so no activity is needed.
        FrameLayout page = new FrameLayout(RuntimeEnvironment.getApplication());
        ZoomImageView2 picture = new ZoomImageView2(RuntimeEnvironment.getApplication(), null);
        page.addView(picture);
        // Measuring and laying out by hand gives the view its 100x100 size before the bitmap is
        // set.
        page.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 100, 100);
        picture.setImageBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        // After this translation the 1000x1000 picture spans -400 to 600 on both axes.
        picture.matrix.postTranslate(-400, -400); // zoomed in: the picture overhangs the view on every side
        // A tap at (10,10): down at time 0, up 50 ms later.
        touch(picture, 0, 0, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picture, 0, 50, MotionEvent.ACTION_UP, 10, 10);
        // Advancing one virtual second puts the next gesture well apart in time from the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drag starts at (60,60) at 1000 ms and moves to (90,60) 50 ms later, 30 pixels right
        // and none down.
        touch(picture, 1000, 1000, MotionEvent.ACTION_DOWN, 60, 60);
        touch(picture, 1000, 1050, MotionEvent.ACTION_MOVE, 90, 60);
        float[] values = new float[9];
        picture.matrix.getValues(values);
        // The expected x translation is -400 + 30 = -370. If the move were measured from the tap's
        // point (10,10), it would be 80 and give -320.
        assertEquals(-370f, values[Matrix.MTRANS_X], 0.01f);
    }

    /** The single-picture viewer, given a new picture after its first layout, fits and centres that picture. */
    @Test
    public void aPictureSetAfterTheFirstLayoutIsFittedAndCentred() {
        BoostBitmapActivity viewer = Robolectric.buildActivity(BoostBitmapActivity.class).setup().get();
        // Idling runs the first layout, so the view has its size before the new picture arrives.
        shadowOf(Looper.getMainLooper()).idle();
        ZoomImageView2 picture = viewer.zoomView;
        int side = picture.getWidth();
        // A square view with a nonzero side is what the expected numbers below rely on.
        assertTrue(side > 0 && side == picture.getHeight());
        // The picture is four sides wide and two sides tall.
        picture.setImageBitmap(Bitmap.createBitmap(side * 4, side * 2, Bitmap.Config.ARGB_8888));
        // Anything posted when the bitmap was set runs before the matrix is read.
        shadowOf(Looper.getMainLooper()).idle();
        float[] values = new float[9];
        picture.matrix.getValues(values);
        assertEquals(0.25f, picture.getScale(), 0.001f); // the wide picture fits the view's width
        // The fit scale is side / (4 * side) = 0.25, so the picture shows at side by side/2. That
        // leaves an x offset of 0 and a y offset of (side - side/2) / 2 = side/4.
        assertEquals(0f, values[Matrix.MTRANS_X], 0.5f);
        assertEquals(side / 4f, values[Matrix.MTRANS_Y], 0.5f); // and sits in the middle of its height
    }

    /**
     * Delivers one single-pointer MotionEvent through dispatchTouchEvent. downTime and time are
     * event times in milliseconds, and metaState is 0.
     */
    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling returns the event to MotionEvent's pool after dispatch, so it must not be used
        // again.
        event.recycle();
    }

    /** VIP rule: a VIP viewing a painting the caller lets be captured gets no FLAG_SECURE. */
    @Test
    public void vipMayCaptureWhereTheCallerAllowsIt() throws Exception {
        User me = TestSupport.guest();
        // The guest's account record on the backend; the VIP flag is changed there, and
        // refreshUserData then pulls it into the app.
        Store.User account = TestSupport.backend().store.users.get(Integer.parseInt(me.getId()));
        account.setVip(true);
        try {
            MeituApi.getInstance().refreshUserData();
            ArrayList<String> images = new ArrayList<>(List.of(TestSupport.backend().apiBaseUrl().replace("api/", "files/big.png")));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoostActivity.class)
                    .putStringArrayListExtra("IMAGE_LIST", images).putExtra("screenshots", true);
            BoostActivity viewer = Robolectric.buildActivity(BoostActivity.class, intent).setup().get();
            // With a VIP user and capture allowed, the masked flag must be exactly 0.
            assertEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        } finally {
            account.setVip(false); // the run shares this guest
            // Refreshing after the reset puts the app's cached user back to non-VIP too, not only
            // the server record.
            MeituApi.getInstance().refreshUserData();
        }
    }

    /** Download: a video the server holds comes back from its webm-to-mp4 conversion and is saved as an MP4. */
    @Test
    public void aVideoDownloadedFromTheViewerIsSavedAsAnMp4() throws Exception {
        TestSupport.guest();
        CommunityJobsTest.loadRemoteConfig();
        // Storage permissions are granted before the click, so saving to the pictures directory
        // does not wait on a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The video's URL is built on the AI base URL and names motion1.mp4, a file the backend
        // serves.
        ArrayList<String> videos = new ArrayList<>(List.of(TestSupport.backend().aiBaseUrl() + "files/motion1.mp4"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoostActivity.class)
                .putStringArrayListExtra("IMAGE_LIST", videos).putExtra("download", true);
        BoostActivity viewer = Robolectric.buildActivity(BoostActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, viewer.downloadView.getVisibility());
        assertEquals("下载", viewer.downloadView.getText().toString());
        // File names already in the pictures directory are taken before the click, so only a file
        // this download adds can match.
        Set<String> before = Set.of(StorageUtils.getPicturesDir().list());
        viewer.downloadView.performClick();
        File[] saved = new File[1];
        // The array slot lets the lambda hand the found file out. The wait ends when a new .mp4
        // name appears.
        CommunityJobsTest.await("video saved", () -> (saved[0] = Arrays.stream(StorageUtils.getPicturesDir().listFiles())
                .filter(f -> f.getName().endsWith(".mp4") && !before.contains(f.getName())).findFirst().orElse(null)) != null);
        // assertMp4 checks the saved file's box structure, not only its name.
        RepairJobsTest.assertMp4(saved[0]);
    }

    /** Offline: a video whose copy is already cached plays from that copy; the viewer stays open. */
    @Test
    public void aCachedVideoPlaysOffline() throws Exception {
        TestSupport.guest();
        String url = "https://res.example.com/videos/clip.mp4";
        // The cached copy's path is the GLIDE directory's GlideCache folder plus the file name
        // AppUtil derives from the URL.
        File cached = new File(new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache"), AppUtil.getFileNameFromUrl(url));
        cached.getParentFile().mkdirs();
        // An empty file is enough, because the retriever's answers for this path are faked below.
        cached.createNewFile();
        // ShadowMediaMetadataRetriever reports for this path that it has video and lasts 3000 ms.
        ShadowMediaMetadataRetriever.addMetadata(cached.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(cached.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // A null active network makes the device look offline, so only the cached copy can be
        // used.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("VideoData", url);
        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        // The check is only that the activity has not finished after setup.
        assertFalse(viewer.isFinishing());
    }

    /** The report bodies the stand-in stored, read under the lock it adds them with. */
    private static List<String> reports(Store store) {
        // Matching bodies are collected into a new list inside the lock, so callers index it after
        // the lock is released. Events keep their insertion order, so the last element is the
        // newest.
        synchronized (store) {
            return store.events.stream().filter(e -> "report".equals(e.get("kind")))
                    .map(e -> e.get("body").toString()).collect(Collectors.toList());
        }
    }
}
