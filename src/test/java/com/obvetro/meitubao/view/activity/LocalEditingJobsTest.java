/*
 * Opens each local editing screen, from watermark, text, mosaic, daub, crop and beautify to the
 * camera, the gallery picker and the video editor, with the intent extras its callers pass, then
 * drives it by clicks, synthetic strokes or direct onActivityResult calls and checks what it
 * produces. Outputs are read back as files in the pictures folder, result intents, rows in
 * RepairedPicDao, toasts and dialogs. setUp fetches the remote parameters, rewrites a 320x240
 * solid-colour input picture and grants storage permissions before each test. await drives the
 * main looper in 50 ms steps while background work finishes, and changed compares one pixel row of
 * two pictures by their green channel.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.content.ContentValues;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.view.imagepicker.MediaPickerTest;
import com.obvetro.meitubao.view.imagepicker.activity.ImagePickerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The local editing screens: each opened with its callers' extras, used, and its output checked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalEditingJobsTest {
    /** The AIGC label a painting's task gives its pictures (meta_data), which a saved copy carries in its XMP. */
    private static final String LABEL = "{\"Label\":\"1\",\"ProduceID\":\"task-7\"}";
    /**
     * Rewritten by setUp before every test, so edits in one test do not reach the next one's
     * input.
     */
    private File picture;

    /**
     * Starts the backend once for the class, before any setUp asks it for the system parameters.
     */
    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        // as LauncherActivity does at start: the remote config names the services' addresses
        MeituApi.getInstance().fetchSysParams();
        // A solid rgb(40, 120, 200) picture saved as lossless PNG, so the beautify test can read
        // that exact colour back from its canvas.
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "input.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage access is granted up front so screens that check for it find it granted.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper while background work finishes, until the condition holds (10 s at most). */
    static boolean await(BooleanSupplier condition) {
        // The deadline is real time, 10 000 ms, while each round advances the looper's clock by 50
        // ms and then sleeps 20 ms of real time so background threads can progress; on timeout it
        // returns false and callers assert on that.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is recorded again on the thread and the wait goes on until the
                // deadline.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    private static File[] pictures() {
        // listFiles gives null when the folder does not exist yet, read here as no pictures, so
        // the first save counts from 0.
        File[] files = FileUtil.getPicturesDir().listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void addWatermarkSavesTheMarkedPictureToTheGallery() {
        // meta_data carries the AIGC label the watermarked copy must keep.
        AddWaterActivity activity = Robolectric.buildActivity(AddWaterActivity.class,
                new Intent().putExtra("originalPath", picture.getAbsolutePath()).putExtra("meta_data", LABEL)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Counted after setup and idling, so the one new file can only come from the save.
        int before = pictures().length;
        activity.findViewById(R.id.iv_save).performClick();
        assertTrue("a picture saved to the gallery", await(() -> pictures().length == before + 1));
        // newest picks the file with the greatest name, taken here as the one just saved.
        assertTrue("the saved picture carries the AIGC label", await(() -> carriesLabel(newest(pictures()))));
    }

    /** The watermark-text dialog: the rounded panel the dialog gives its background holds the input and both buttons. */
    @Test
    public void watermarkTextDialogHoldsItsInputAndButtonsInItsPanel() {
        AddWaterActivity activity = Robolectric.buildActivity(AddWaterActivity.class,
                new Intent().putExtra("originalPath", picture.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // lin_addwater opens the watermark text dialog.
        activity.findViewById(R.id.lin_addwater).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling after the dialog is shown lets it lay out before isShowing and the panel check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        TestSupport.assertPanelHolds(dialog, R.id.et_input, R.id.tv_cancel, R.id.tv_ok);
    }

    /** On a phone: the picture and its tools are on the screen, and 完成 that hands the mosaic back. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mosaicSmearsThePictureWhereTheStrokeIsDrawn() throws Exception {
        // The checkerboard is used because a mosaic over 4-pixel black and white squares changes
        // almost every pixel it covers, while a flat picture could look the same.
        File squares = checkerboard();
        MosaicActivity activity = Robolectric.buildActivity(MosaicActivity.class,
                new Intent().putExtra("extra_current_path", squares.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The stroke runs over picture row 120 from x 80 to 240; the tools are checked after it,
        // with the screen as the stroke left it.
        strokeAcrossTheMiddle(activity.findViewById(R.id.doodleView));
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.seekBar_size, R.id.iv_write, R.id.iv_ersee,
                R.id.iv_undo, R.id.iv_redo, R.id.bt_next);
        // On this screen the next button reads repair_done.
        assertEquals(activity.getString(R.string.repair_done), activity.nextButton.getText().toString());
        activity.findViewById(R.id.bt_next).performClick();
        // The finish is awaited rather than checked at once after the click.
        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent names the written mosaic under MosaicPath.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("MosaicPath"));
        Bitmap original = BitmapFactory.decodeFile(squares.getAbsolutePath());
        // Row 120 lies on the stroke: more than 30 of the 120 pixels from x 100 to 219 must
        // change. Row 20 lies well away from it: fewer than 5 may.
        assertTrue("smeared along the stroke", changed(saved, original, 120) > 30);
        assertTrue("untouched away from it", changed(saved, original, 20) < 5);
    }

    @Test
    public void cropChecksThePictureThenWritesTheCropToSavePath() {
        TestSupport.guest();
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg");
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent()
                .putExtra("path", picture.getAbsolutePath()).putExtra("savePath", saved.getAbsolutePath())).setup().get();
        com.obvetro.meitubao.view.ui.cropper.CropImageView crop = activity.findViewById(R.id.cropImageView);
        // The crop view gets the picture only once the screen's check has passed, so a non-null
        // crop marks both.
        assertTrue("the check passed and the crop view shows the picture", await(() -> crop.getCroppedImage() != null));
        // The bottom button saves the crop and finishes: the test checks right after the click
        // with no wait.
        activity.findViewById(R.id.ctn_ctl_crop_bottom).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("savePath"));
        // 320 is the input's width, so the crop frame left untouched keeps the picture's full
        // width.
        assertEquals(320, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
    }

    @Test
    public void cropKeepsATurnSavedWithoutCropping() {
        TestSupport.guest();
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent()
                .putExtra("path", picture.getAbsolutePath()).putExtra("savePath", saved.getAbsolutePath())).setup().get();
        com.obvetro.meitubao.view.ui.cropper.CropImageView crop = activity.findViewById(R.id.cropImageView);
        assertTrue(await(() -> crop.getCroppedImage() != null));
        activity.findViewById(R.id.ctl_top_right).performClick(); // a quarter turn: 320x240 stands up
        activity.findViewById(R.id.ctn_ctl_crop_bottom).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // After the turn the 320x240 input should come out taller than wide, for example 240x320.
        assertTrue("saved standing, as turned: " + out.getWidth() + "x" + out.getHeight(), out.getHeight() > out.getWidth());
    }

    @Test
    public void cropClosesOnABrokenPicture() throws Exception {
        TestSupport.guest();
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        // A five-byte file too short to hold a picture, which the screen's check should refuse.
        java.nio.file.Files.write(broken.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("path", broken.getAbsolutePath())
                .putExtra("savePath", new File(broken.getParent(), "out.jpg").getAbsolutePath())).setup().get();
        // The screen closes by itself once its check refuses the file.
        assertTrue("the check found the picture unsupported", await(activity::isFinishing));
        // The toast uses a custom view, so its text is read from tv_message inside it.
        assertEquals("目前不支持基于此图片创作，请更换其他图片。",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void textEditorSwapsInTheCameraPictureThroughCropAndSavesIt() throws Exception {
        AddTestActivity activity = Robolectric.buildActivity(AddTestActivity.class, new Intent()
                .putExtra("originalPath", picture.getAbsolutePath()).putExtra("meta_data", LABEL).putExtra("TaskId", "t1")).setup().get();
        // 100x50, unlike the 320x240 input, so the saved picture's width tells which one was kept.
        File shot = writePicture("shot.png", 100, 50);
        // Request code 257 delivers the camera shot's path; the screen answers by starting
        // CropActivity on it.
        activity.onActivityResult(257, Activity.RESULT_OK, new Intent().putExtra("path", shot.getAbsolutePath()));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(shot.getAbsolutePath(), crop.getStringExtra("path"));
        // CropActivity is not run here, so the test writes the cropped file itself at the savePath
        // the screen asked for, then returns it under request code 258.
        writePicture(crop.getStringExtra("savePath"), 100, 50);
        activity.onActivityResult(258, Activity.RESULT_OK, new Intent().putExtra("savePath", crop.getStringExtra("savePath")));

        int before = pictures().length;
        activity.findViewById(R.id.iv_save).performClick();
        assertTrue(await(() -> pictures().length == before + 1));
        // Saving also shows a dialog.
        assertNotNull("the saved dialog", ShadowDialog.getLatestDialog());
        File saved = newest(pictures());
        // A width of 100 rather than 320 proves the swapped-in crop, not the original, was saved.
        assertEquals("the cropped picture is the one saved", 100, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
        assertTrue("the saved picture carries the AIGC label", carriesLabel(saved));
    }

    @Test
    public void beautifySavesOnlyForVip() throws Exception {
        User guest = TestSupport.guest();
        PhotoBeautifyActivity activity = Robolectric.buildActivity(PhotoBeautifyActivity.class,
                new Intent().putExtra("single_path", picture.getAbsolutePath())).setup().get();
        int before = pictures().length;
        // Without VIP the save button sends the guest to PayVipActivity and writes nothing.
        activity.findViewById(R.id.ctl_selectpic).performClick();
        assertEquals(PayVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing saved without VIP", before, pictures().length);

        // VIP is turned on in the backend's store and pulled into the client with refreshUserData;
        // the finally block undoes both so later tests keep a plain guest.
        TestSupport.backend().store.users.get(Integer.parseInt(guest.getId())).setVip(true);
        try {
            MeituApi.getInstance().refreshUserData();
            activity.findViewById(R.id.ctl_selectpic).performClick();
            assertTrue(await(() -> pictures().length == before + 1));
            // One row keyed by the input's path in original_path shows the save was also recorded
            // in the database.
            assertEquals(1, RepairedPicDao.getInstance().queryPics("original_path=?", new String[]{picture.getAbsolutePath()}).size());
        } finally {
            TestSupport.backend().store.users.get(Integer.parseInt(guest.getId())).setVip(false);
            MeituApi.getInstance().refreshUserData();
        }
    }

    /** On a phone: the picture opened to beautify shows on the first screen, before any scroll, and its tools below. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void beautifyShowsThePictureOnTheFirstScreen() {
        PhotoBeautifyActivity activity = Robolectric.buildActivity(PhotoBeautifyActivity.class,
                new Intent().putExtra("single_path", picture.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        TestSupport.saveScreen(root, "beautify");
        View canvas = activity.findViewById(R.id.image_canvass);
        int[] at = new int[2];
        // The canvas's top in window coordinates must not be above the window and its bottom must
        // be within the window height, so no scroll is needed to see it whole.
        canvas.getLocationInWindow(at);
        assertTrue("the canvas whole on the first screen: top " + at[1] + " of " + root.getHeight(),
                at[1] >= 0 && at[1] + canvas.getHeight() <= root.getHeight());
        // Drawing the canvas into a bitmap and reading its centre checks the picture itself is
        // painted, with the exact input colour since the input is a lossless PNG.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(shown));
        assertEquals("the picture in the canvas", Color.rgb(40, 120, 200), shown.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
        TestSupport.assertOnScreen(root, R.id.image_canvass, R.id.rela_vacuity, R.id.ctl_selectpic);
    }

    /** A mosaic stroke across the picture's top right, where its diagonal never runs, is an edit too: back asks first. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void beautifyBackAfterAMosaicAwayFromTheDiagonalAsksFirst() throws Exception {
        PhotoBeautifyActivity activity = Robolectric.buildActivity(PhotoBeautifyActivity.class,
                new Intent().putExtra("single_path", checkerboard().getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rela_vacuity).performClick();
        View canvas = activity.findViewById(R.id.image_canvass);
        // The picture is fitted whole and centred: scale is the smaller of the width and height
        // ratios. For a 1080x900 canvas, scale = min(3.375, 3.75) = 3.375, the picture is
        // 1080x810, left = 0 and top = 45.
        float scale = Math.min(canvas.getWidth() / 320f, canvas.getHeight() / 240f);
        float left = (canvas.getWidth() - 320 * scale) / 2, top = (canvas.getHeight() - 240 * scale) / 2;
        // Picture row 20 from x 200 to 300, that is y 112.5 and x 675 to 1012.5 in that example;
        // the picture's diagonal runs at y 150 to 225 for those x, so the stroke stays clear of
        // it.
        TestSupport.drawStroke(canvas, top + 20 * scale, left + 200 * scale, left + 300 * scale);
        // Back must not close the screen with an edit pending; a shown dialog asks first.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** On a phone: after the repaint, its tools (马赛克 in words) and 保存 that hands the picture back are on the screen. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void daubStrokeIsRepaintedThroughInpaintAndTheResultGoesToTheTaskImages() throws Exception {
        TestSupport.guest();
        File squares = checkerboard();
        Bitmap original = BitmapFactory.decodeFile(squares.getAbsolutePath());
        // A task row with two images; bannerPosition 1 names the second, which the repaint must
        // replace.
        RepairedPIC task = new RepairedPIC();
        task.setPaintingsId("daub-1");
        task.setImage_list("[\"/a.png\",\"/b.png\"]");
        RepairedPicDao.getInstance().insertPic(task);
        DaubActivity activity = Robolectric.buildActivity(DaubActivity.class, new Intent()
                .putExtra("originalPath", squares.getAbsolutePath()).putExtra("TaskId", "daub-1").putExtra("bannerPosition", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View painted = activity.findViewById(R.id.doodleView);
        strokeAcrossTheMiddle(painted);
        // hasDoodle confirms the stroke registered as a drawing before it is sent.
        assertTrue(((com.obvetro.meitubao.view.ui.view.doodle.DoodleView) painted).hasDoodle());
        // but_ok sends the stroke for repainting; the screen then shows the result in a new
        // doodleView, so a different view object marks the result's arrival.
        activity.findViewById(R.id.but_ok).performClick();
        assertTrue("the repaired picture is shown", await(() -> activity.findViewById(R.id.doodleView) != painted));
        TestSupport.assertOnScreen(activity.getWindow().getDecorView(), R.id.doodleView, R.id.seekBar_size, R.id.iv_mosaic,
                R.id.iv_write, R.id.iv_ersee, R.id.iv_undo, R.id.iv_redo, R.id.bt_next);
        // After the repaint the next button reads common_save, and the mosaic tool is labelled in
        // words.
        assertEquals(activity.getString(R.string.common_save), activity.nextButton.getText().toString());
        assertEquals(activity.getString(R.string.beautify_mosaic), ((TextView) activity.findViewById(R.id.iv_mosaic)).getText().toString());

        activity.findViewById(R.id.bt_next).performClick();
        // The result is set at once on the click, with no wait.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // Only the entry at bannerPosition 1 is replaced by the saved path; the first, /a.png,
        // stays as it was.
        assertEquals("[\"/a.png\",\"" + path + "\"]",
                RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{"daub-1"}).get(0).getImage_list());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The same row checks as for the mosaic, now for the filled stroke.
        assertTrue("filled along the stroke", changed(saved, original, 120) > 30);
        assertTrue("untouched away from it", changed(saved, original, 20) < 5);
    }

    /**
     * No camera here: the prompt's one button, 确定, asks the device for the camera; refused, 去开启 opens the app's
     * settings, and back from there still without it the camera screen closes.
     */
    @Test
    public void cameraAsksForThePermissionBeforeThePreview() {
        // setUp grants only storage, so the camera permission is missing and the screen opens on
        // its prompt.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent()
                .putExtra("extra_camera_id", 0).putExtra("extra_show_outline", false)).setup().get();
        android.app.Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.premission_hide_paise),
                ((android.widget.TextView) hint.findViewById(R.id.tv_content)).getText().toString());
        // tv_queding is the prompt's one button; clicking it leads to the system request for the
        // camera.
        hint.findViewById(R.id.tv_queding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // The request is answered as refused, with the same request code, which brings up the
        // dialog offering the settings.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        android.widget.TextView open = settings.findViewById(R.id.tv_queding);
        assertEquals(activity.getString(R.string.common_to_open), open.getText().toString());
        open.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The settings intent opens the app's details page; the screen stays open while the user
        // is away.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertFalse(activity.isFinishing());
        // Coming back uses the permission request's code, a cancelled result and no data; with the
        // camera still not granted the screen must finish.
        activity.onActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("closed without the camera", activity.isFinishing());
    }

    /** A front-camera shot is kept mirrored as the preview shows it, and still stands upright when read with its orientation. */
    @Test
    public void frontCameraPhotoKeepsItsOrientation() throws Exception {
        // The camera is granted up front so the screen goes straight to its preview, with camera
        // id 1 registered as front-facing at orientation 270.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent()
                .putExtra("extra_camera_id", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the sensor's landscape frame, red in its top left corner
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(Color.RED);
        new android.graphics.Canvas(frame).drawRect(0, 0, 40, 40, red);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // The JPEG is fed straight to the screen's picture callback, as if the front camera had
        // taken it.
        activity.pictureCallback.onPictureTaken(jpeg.toByteArray(), activity.camera);

        // photoFile is where the callback wrote the shot.
        String path = activity.photoFile.getPath();
        Bitmap saved = BitmapFactory.decodeFile(path);
        android.graphics.Matrix turn = new android.graphics.Matrix();
        // The saved file is turned by the rotation its EXIF records, as a viewer would, so the
        // 320x240 landscape frame should come out portrait.
        turn.postRotate(com.obvetro.meitubao.utils.ImageUtils.readExifRotation(path));
        Bitmap upright = Bitmap.createBitmap(saved, 0, 0, saved.getWidth(), saved.getHeight(), turn, true);
        assertTrue("portrait", upright.getHeight() > upright.getWidth());
        // upright, the corner is at the bottom left; mirrored, at the bottom right
        assertTrue("red at the bottom right", Color.red(upright.getPixel(upright.getWidth() - 5, upright.getHeight() - 5)) > 200);
    }

    @Test
    public void galleryPickGoesBackToTheWatermarkScreenAndOnToCrop() {
        // A fake media store is registered under MediaStore's authority and given one image row
        // pointing at the input picture, so the picker finds exactly one item.
        Robolectric.setupContentProvider(MediaPickerTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, 100L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The newer media permissions are granted so the picker can read the store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        AddWaterActivity water = Robolectric.buildActivity(AddWaterActivity.class).setup().get();
        // A bare view with id tv_alumselect is passed to onClick, taking the album path without
        // needing that view in the layout.
        android.view.View albumItem = new android.view.View(water);
        albumItem.setId(R.id.tv_alumselect);
        water.onClick(albumItem);
        Intent pick = shadowOf(water).getNextStartedActivity();
        // The picker is started from the intent the watermark screen issued, so it gets the same
        // extras.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = picker.findViewById(R.id.picker_grid);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 1));
        // measure(0, 0) passes unspecified specs; the layout at 1080x1920 then creates the first
        // cell so it can be tapped.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Request code 256 hands the picker's result back; the watermark screen then opens
        // CropActivity on the picked path.
        water.onActivityResult(256, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent crop = shadowOf(water).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), crop.getStringExtra("path"));
    }

    /** The orphan video editor: it asks the system for a video and shows one frame a second of it. */
    @Test
    public void videoEditorPicksAVideoAndStripsOneFrameASecond() {
        com.example.videoeditor.VideoEditActivity editor =
                Robolectric.buildActivity(com.example.videoeditor.VideoEditActivity.class).setup().get();
        // The editor asks for a video as soon as it is set up.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        android.net.Uri video = android.net.Uri.parse("content://media/external/video/media/7");
        DataSource source = DataSource.toDataSource(editor, video);
        // 3.5 s of video is registered with the player and the metadata retriever, with a frame at
        // 0, 1, 2 and 3 s; the retriever's times are in microseconds, hence second * 1 000 000.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3500, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");
        for (long second = 0; second < 4; second++) {
            ShadowMediaMetadataRetriever.addFrame(source, second * 1_000_000, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        }
        editor.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(video));
        // One frame a second over 3.5 s gives 4 frames, at 0 to 3 s.
        assertTrue(await(() -> editor.frameAdapter.getItemCount() == 4));
        // each HD frame is kept as a thumbnail as wide as its item, not at the video's full size
        int itemWidth = editor.frameAdapter.dpToPx(editor, 120);
        for (Bitmap frame : editor.frameAdapter.frames) {
            assertEquals(itemWidth, frame.getWidth());
            assertEquals(itemWidth * 1080 / 1920, frame.getHeight());
        }

        // a tap on the third frame, cut off at the strip's right edge, seeks to 2 s and highlights it; the strip
        // then scrolls it into view, which must not seek elsewhere
        assertTrue(await(() -> editor.frameList.findViewHolderForAdapterPosition(2) != null));
        android.view.View third = editor.frameList.findViewHolderForAdapterPosition(2).itemView;
        // The tap must land on a frame cut off at the right edge, so the scroll that brings it in
        // is tested too.
        assertTrue("the third frame is cut off", third.getRight() > editor.frameList.getWidth());
        third.performClick();
        assertTrue(await(() -> third.getRight() <= editor.frameList.getWidth()
                && editor.frameList.getScrollState() == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE));
        // A further 100 ms lets any seek from the scroll happen before the position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Frame 2 sits at 2 s, so the video is at 2000 ms.
        assertEquals(2000, editor.videoView.getCurrentPosition());
        assertEquals(2, editor.frameAdapter.getSelectedIndex());
        // only the highlighted frame is shown at full strength; the others, the first one included, are dimmed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.6f, editor.frameList.findViewHolderForAdapterPosition(0).itemView.getAlpha(), 0.01f);
        assertEquals(0.6f, editor.frameList.findViewHolderForAdapterPosition(1).itemView.getAlpha(), 0.01f);
        assertEquals(1f, editor.frameList.findViewHolderForAdapterPosition(2).itemView.getAlpha(), 0.01f);
    }

    /** A picked video whose file gives no duration leaves the strip empty, and the frame thread does not crash. */
    @Test
    public void videoEditorTakesAVideoWithoutADuration() throws Exception {
        com.example.videoeditor.VideoEditActivity editor =
                Robolectric.buildActivity(com.example.videoeditor.VideoEditActivity.class).setup().get();
        android.net.Uri video = android.net.Uri.parse("content://media/external/video/media/8");
        // This URI gets player info but no duration in the metadata retriever.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(editor, video), new ShadowMediaPlayer.MediaInfo(3500, 0));
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Crashes on the frame thread are collected by a temporary default handler, restored in
        // finally so later tests keep the usual one.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            editor.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(video));
            // Ten rounds of 50 ms looper time and 50 ms real sleep give the frame thread time to
            // run and to fail if it would.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // No uncaught throwable was collected, and the strip stays empty.
        assertEquals(java.util.List.of(), crashes);
        assertEquals(0, editor.frameAdapter.getItemCount());
    }

    /**
     * Draws a stroke across the middle of the canvas, over the fitted picture's row 120 from x 80 to 240 (the
     * picture is 320×240, fitted to the canvas's width); the whole canvas must be on the screen.
     */
    private static void strokeAcrossTheMiddle(android.view.View canvas) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect fills shown with the canvas's part on screen; its height must equal
        // the canvas's, and be at least three quarters of its width, the height of a 4:3 picture
        // fitted to that width.
        assertTrue("the canvas shows the whole picture on the screen: " + shown,
                canvas.getGlobalVisibleRect(shown) && shown.height() == canvas.getHeight() && shown.height() >= canvas.getWidth() * 3 / 4);
        // For a 1080 px canvas scale is 3.375, so the stroke runs from x 270 to 810 at half the
        // canvas's height.
        float scale = canvas.getWidth() / 320f;
        TestSupport.drawStroke(canvas, canvas.getHeight() / 2f, 80 * scale, 240 * scale);
    }

    /** A 320×240 picture of 4-pixel black and white squares, which a mosaic or a fill visibly changes. */
    private static File checkerboard() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // (x/4 + y/4) % 2 alternates every 4 pixels both ways, so (0,0) is black, (4,0)
                // white and (4,4) black again.
                bitmap.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        // Each call overwrites the same squares.png in the cache.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "squares.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** How many pixels of the row between x 100 and 220 differ plainly between the two pictures. */
    private static int changed(Bitmap a, Bitmap b, int y) {
        int n = 0;
        for (int x = 100; x < 220; x++) {
            // Black and white differ by 255 in green, so a threshold of 100 counts only plain
            // changes and ignores small shifts; the row has 120 pixels, from x 100 to 219.
            if (Math.abs(Color.green(a.getPixel(x, y)) - Color.green(b.getPixel(x, y))) > 100) {
                n++;
            }
        }
        return n;
    }

    private static boolean carriesLabel(File file) {
        try {
            // The whole file is read as UTF-8 text and searched for the label in its AIGC tags; a
            // read failure counts as not carried, so await keeps polling.
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8)
                    .contains("<AIGC:AIGC>" + LABEL + "</AIGC:AIGC>");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static File newest(File[] files) {
        // Callers use this only after a save has added a file, so the array has at least one
        // entry; the greatest name in String order counts as newest, not the latest modified time.
        File newest = files[0];
        for (File f : files) {
            if (f.getName().compareTo(newest.getName()) > 0) {
                newest = f;
            }
        }
        return newest;
    }

    private static File writePicture(String name, int width, int height) throws Exception {
        // An absolute name, like the crop's savePath, is used as it is; others go in the cache
        // folder. Parent folders are created first so a missing folder does not stop the write.
        File file = name.startsWith("/") ? new File(name) : new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
