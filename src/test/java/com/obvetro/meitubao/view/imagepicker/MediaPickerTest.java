/*
 * Tests the media pickers against FakeMediaStore, a ContentProvider registered under MediaStore's
 * authority that keeps inserted rows per table in a static map. setUp clears that map and
 * registers the provider before every test. insert adds a row pointing at a file in a temporary
 * folder, either creating the file or leaving it absent. The tests then run LoadAllMediaTask
 * directly, drive ImagePickerActivity through a camera capture across a recreation, and tick
 * videos in VideoPickActivity, checking order, durations and the returned paths.
 */
package com.obvetro.meitubao.view.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.pickvideoutil.VideoPickActivity;
import com.obvetro.meitubao.utils.pickvideoutil.beans.VideoFile;
import com.obvetro.meitubao.view.imagepicker.activity.ImagePickerActivity;
import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.task.LoadAllMediaTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pickers read the device's media from MediaStore, here a provider holding inserted rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPickerTest {

    /** MediaStore's rows: each insert is kept per table and returned by every query on it. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Rows are keyed by table name. The map is static, so the provider instance Robolectric
         * creates and the test code see the same rows; setUp clears it so rows do not carry over
         * between tests.
         */
        static final Map<String, List<ContentValues>> TABLES = new HashMap<>();

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows are appended in insertion order, and the returned uri is the table uri, not one
            // per row.
            TABLES.computeIfAbsent(table(uri), k -> new ArrayList<>()).add(values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, its arguments and sortOrder are ignored and every row of the table comes
            // back in insertion order, so any ordering the tests assert comes from the code
            // reading the cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : TABLES.getOrDefault(table(uri), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row never set comes back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed or changed; delete and update both report zero affected rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The map is static, so without this clear, rows inserted by an earlier test would remain.
        FakeMediaStore.TABLES.clear();
        // Registers the provider under MediaStore.AUTHORITY, so resolver calls on MediaStore uris
        // made by the code under test reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    private String insert(Uri table, String name, long modifiedSeconds, boolean exists) throws Exception {
        // With exists false only the path is built, giving a MediaStore row whose file is not on
        // disk.
        File file = exists ? folder.newFile(name) : new File(folder.getRoot(), name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        // Only rows in the video table get a 5000 duration; image rows get 0.
        values.put(MediaStore.Video.Media.DURATION, table == MediaStore.Video.Media.EXTERNAL_CONTENT_URI ? 5000 : 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        // Returns the absolute path stored in the row, for comparing with what the pickers hand
        // back.
        return file.getAbsolutePath();
    }

    @Test
    public void albumListsExistingImagesAndVideosNewestFirst() throws Exception {
        String oldImage = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", 100, true);
        // This row is the second newest by date (300), but no file backs it, so it must not be
        // listed.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "deleted.jpg", 300, false);
        String video = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 200, true);
        String newImage = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "new.jpg", 400, true);

        List<MediaItem> listed = new ArrayList<>();
        // run is called directly on the test thread, and the callback adds the whole result list
        // at once.
        new LoadAllMediaTask(RuntimeEnvironment.getApplication(), listed::addAll).run();

        // Four rows, minus the one without a file, leave three, merged across both tables by date
        // modified: new.jpg at 400, clip.mp4 at 200, old.jpg at 100.
        assertEquals(3, listed.size());
        assertEquals(newImage, listed.get(0).getPath());
        assertEquals(video, listed.get(1).getPath());
        assertEquals(5000, listed.get(1).getDuration());
        assertEquals(oldImage, listed.get(2).getPath());
    }

    /** A photo taken with the camera is returned even when the picker was recreated while the camera was in front. */
    @Test
    public void aPhotoTakenWhileThePickerWasRecreatedIsReturned() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CameraActivity");
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE with the default category, so
        // the picker finds a camera to launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class).setup();
        controller.get().onCameraClick();
        // Reads the output uri the picker put on the capture intent; the photo is written there
        // below, as a camera would do.
        Uri output = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreation replaces the picker instance while the camera is in front, so the new
        // instance must still know the output uri.
        controller.recreate();
        try (OutputStream photo = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            photo.write(new byte[]{1, 2, 3});
        }
        ImagePickerActivity picker = controller.get();
        // Delivers the capture result to the new instance with request code 1 and no data intent,
        // so the photo can only be found through the uri kept across recreation.
        shadowOf(picker).callOnActivityResult(1, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringArrayListExtra("selectItems").get(0);
        // The three bytes written above show that the returned path holds that photo.
        assertEquals(3, new File(path).length());
    }

    @Test
    public void videoPickerReturnsTheTickedVideosToItsCaller() throws Exception {
        String first = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "a.mp4", 100, true);
        String second = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "b.mp4", 200, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPickActivity.class);
        // MaxNumber 2 lets both videos be ticked.
        intent.putExtra("MaxNumber", 2);
        ActivityController<VideoPickActivity> controller = Robolectric.buildActivity(VideoPickActivity.class, intent).setup();
        Activity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.picker_grid);
        // Loading happens asynchronously: this polls up to 500 times, about 5 s, idling the main
        // looper each time, until the adapter has both videos and the grid has laid out two
        // children to click.
        for (int i = 0; i < 500 && (grid.getAdapter().getItemCount() < 2 || grid.getChildCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getItemCount());

        // Newest first: tick b, then a, then confirm.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        activity.findViewById(R.id.picker_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // b.mp4, the newer video and the first one ticked, is expected to lead the list.
        ArrayList<VideoFile> videos = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("ResultPickVideo");
        assertEquals(2, videos.size());
        assertEquals(second, videos.get(0).getPath());
        assertEquals(first, videos.get(1).getPath());
    }
}
