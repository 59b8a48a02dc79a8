/*
 * Drives the repair preview hub and the video frame screen under Robolectric, starting each with
 * an effect code or a video path, then clicking views and answering launched screens through the
 * shadow activity. Each step reads the next started intent, checks its target class and extras,
 * and replies with receiveResult, so the order of getNextStartedActivity calls must follow the
 * order in which the screens launch them. The hub helper drains the main looper after setup so
 * posted UI, such as the size dialog, exists before any assertion. TestSupport.guest runs before
 * every test, and one test flips a shared static flag and restores it in finally.
 */
package com.obvetro.meitubao.view.activity.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.obvetro.meitubao.Infos.IDPhotoSize;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.activity.CameraActivity;
import com.obvetro.meitubao.view.activity.CropActivity;
import com.obvetro.meitubao.view.activity.EliminateActivity;
import com.obvetro.meitubao.view.imagepicker.activity.ImagePickerActivity;
import com.obvetro.meitubao.view.ui.view.IVPicConstract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The effect hub (a code's demo, then a photo from the gallery or the camera, cropped, handed to the
 * code's screen), and a video frame taken to the restore screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairPreviewJobsTest {

    @Before
    public void setUp() {
        TestSupport.guest();
    }

    @Test
    public void galleryPhotoIsCroppedAndHandedToTheCodesScreen() {
        // Per the assertions below, code 0x10024 leads to EliminateActivity after the crop.
        RepairPreviewActivity hub = hub(0x10024);
        hub.findViewById(R.id.ctl_selectpic).performClick();
        popupOption(R.id.tv_alumselect);
        Intent picker = shadowOf(hub).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker answers with a one-item path list under "selectItems", and that path must
        // come back unchanged as the crop's "path" extra.
        shadowOf(hub).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg"))));

        Intent crop = shadowOf(hub).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", crop.getStringExtra("path"));
        assertEquals(0x10024, crop.getIntExtra("EXTRA_TYPE", 0));
        // The crop's own "savePath" is echoed back, so the later check proves the hub forwards the
        // cropped path rather than the gallery path.
        String cropped = crop.getStringExtra("savePath");
        shadowOf(hub).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("savePath", cropped));

        Intent target = shadowOf(hub).getNextStartedActivity();
        // The crop takes the code under "EXTRA_TYPE", but the target screen reads it under
        // "extra_type", so each key is checked on its own intent.
        assertEquals(EliminateActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(cropped, target.getStringExtra("extra_current_path"));
        assertEquals(0x10024, target.getIntExtra("extra_type", 0));
    }

    @Test
    public void idPhotoAsksForASizeFirstAndCarriesIt() {
        RepairPreviewActivity hub = hub(0x10009);
        // With code 0x10009 the size dialog is already open right after setup and the looper
        // drain, before any tap.
        assertTrue(hub.mSizeDialog.dialog.isShowing());
        hub.mSizeDialog.dialog.dismiss();
        hub.findViewById(R.id.ctl_selectpic).performClick();
        assertTrue("no size yet: the size dialog again", hub.mSizeDialog.dialog.isShowing());
        // Row position 1 is picked here, and the IDPhotoSize checked at the end must carry type 1
        // to match it.
        View sizeItem = sizeItem(hub, 1);
        sizeItem.performClick();
        assertEquals(View.VISIBLE, hub.sizeView.getVisibility());

        hub.findViewById(R.id.ctl_selectpic).performClick();
        popupOption(R.id.tv_camera);
        Intent camera = shadowOf(hub).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera option for this code must ask for camera id 1 with the outline shown.
        assertEquals(1, camera.getIntExtra("extra_camera_id", 0));
        assertTrue(camera.getBooleanExtra("extra_show_outline", false));
        shadowOf(hub).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/DCIM/b.jpg"));
        Intent crop = shadowOf(hub).getNextStartedActivity();
        // The crop extras are already covered by the gallery test; only the savePath echo is
        // needed to move on.
        shadowOf(hub).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("savePath", crop.getStringExtra("savePath")));

        Intent target = shadowOf(hub).getNextStartedActivity();
        assertEquals(RepairPaperActivity.class.getName(), target.getComponent().getClassName());
        // The size travels as a Serializable extra, so the cast recovers the object chosen from
        // the dialog.
        assertEquals(1, ((IDPhotoSize) target.getSerializableExtra("EXTRA_PHOTO_SIZE")).getType());
    }

    /** The colourize demo, like the other codes' demos, compares the uncoloured sample as the photo before. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourizeDemoHasTheUncolouredSampleBefore() {
        // NATIVE graphics mode gives the bitmaps real pixel data, so reading pixel (0,0) tests
        // actual colours.
        IVPicConstract demo = hub(0x10002).showPicIV;
        int before = demo.leftBitmap.getPixel(0, 0);
        int after = demo.rightBitmap.getPixel(0, 0);
        // A pixel counts as grey when red, green and blue are equal, e.g. 0xFF808080 gives 128,
        // 128, 128.
        assertTrue(Color.red(before) == Color.green(before) && Color.green(before) == Color.blue(before));
        assertFalse(Color.red(after) == Color.green(after) && Color.green(after) == Color.blue(after));
    }

    @Test
    public void aCancelledCropOpensNothingAndAnUnknownCodeClosesTheHub() {
        RepairPreviewActivity hub = hub(0x10001);
        // cropImage is called directly, skipping the popup and picker, because only the cancel
        // path is under test.
        hub.cropImage("/sdcard/DCIM/a.jpg");
        Intent crop = shadowOf(hub).getNextStartedActivity();
        shadowOf(hub).receiveResult(crop, Activity.RESULT_CANCELED, new Intent().putExtra("savePath", crop.getStringExtra("savePath")));
        // After RESULT_CANCELED no further screen may start, and the hub must stay open.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
        assertFalse(hub.isFinishing());

        // A fresh hub built with code 0x12345 must already be finishing once setup returns.
        assertTrue(hub(0x12345).isFinishing());
    }

    @Test
    public void ageWaitsWhileAnAgeTaskIsBeingMade() {
        RepairPreviewActivity hub = hub(0x10007);
        // The flag is static and shared by every test, so it is reset in finally even if the click
        // throws.
        AppConfig.isSignInEnabled = true;
        try {
            hub.findViewById(R.id.ctl_selectpic).performClick();
        } finally {
            AppConfig.isSignInEnabled = false;
        }
        // The latest popup may be null or an earlier one, so the check only requires that none is
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup == null || !popup.isShowing());
        // With the flag off again, the same click must now show the popup, and popupOption asserts
        // that before tapping cancel.
        hub.findViewById(R.id.ctl_selectpic).performClick();
        popupOption(R.id.tv_cancel);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void videoFrameIsCroppedAndRestored() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        video.createNewFile();
        // The shadow retriever answers only for this exact path: 2000 ms long, 64 by 48 pixels.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // Frames are keyed in microseconds, one every 100 000 µs from 0 to 2 000 000 µs inclusive,
        // 21 in all, so a frame exists at the clip's end.
        for (long t = 0; t <= 2_000_000; t += 100_000) {
            ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), t, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFrameActivity.class).putExtra("extra_video_path", video.getAbsolutePath());
        VideoFrameActivity screen = Robolectric.buildActivity(VideoFrameActivity.class, intent).setup().get();
        // Frame loading posted to the main looper must finish before the layout is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the picked frame takes the room, the clip's frames are a band under it
        View root = screen.getWindow().getDecorView();
        // Measuring exactly at the current window size and laying out fills in the child sizes and
        // positions read below.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        int[] frameAt = new int[2], stripAt = new int[2];
        screen.previewImage.getLocationInWindow(frameAt);
        screen.recyclerView.getLocationInWindow(stripAt);
        assertEquals(root.getWidth(), screen.previewImage.getWidth());
        assertTrue(screen.previewImage.getHeight() > 4 * screen.recyclerView.getHeight());
        // The strip's top must lie at or below the preview's bottom edge, so the two do not
        // overlap.
        assertTrue(stripAt[1] >= frameAt[1] + screen.previewImage.getHeight());
        // the bar runs over the whole clip: its end, in the screen's parts of 10000, picks the last second
        screen.seekBar.setProgress(screen.seekBar.getMax());
        shadowOf(screen.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.seekBar);
        // At the bar's maximum the screen must map its position to 2000 ms, the full duration
        // given above.
        assertEquals(2000, screen.currentTime);
        screen.findViewById(R.id.bt_repair).performClick();
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The extracted frame must already be written to a non-empty file before the crop opens.
        assertTrue(new File(crop.getStringExtra("path")).length() > 0);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("savePath", crop.getStringExtra("savePath")));

        Intent restore = shadowOf(screen).getNextStartedActivity();
        assertEquals(RepairRestoreActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(crop.getStringExtra("savePath"), restore.getStringExtra("extra_current_path"));
        // The restore screen must receive the cropped path and EXTRA_FROM_VIDEO_FRAME set to true.
        assertTrue(restore.getBooleanExtra("EXTRA_FROM_VIDEO_FRAME", false));
    }

    // ---- helpers ----

    private static RepairPreviewActivity hub(int code) {
        // The effect code travels under "extra_type", the key the hub reads it from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairPreviewActivity.class).putExtra("extra_type", code);
        RepairPreviewActivity hub = Robolectric.buildActivity(RepairPreviewActivity.class, intent).setup().get();
        // Draining the looper runs work posted during setup, such as showing the size dialog,
        // before the hub is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /** Taps an option of the image-source popup the hub shows. */
    private static void popupOption(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails with a clear message when the hub opened no popup at all.
        assertNotNull("the image source popup", popup);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
    }

    /** The size dialog's row at position, laid out as the dialog's window would. */
    private static View sizeItem(RepairPreviewActivity hub, int position) {
        View root = hub.mSizeDialog.dialog.getWindow().getDecorView();
        // Width exactly 1080 and height at most 1920 let the RecyclerView bind its rows; without a
        // layout pass findViewHolderForAdapterPosition would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return hub.mSizeDialog.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
