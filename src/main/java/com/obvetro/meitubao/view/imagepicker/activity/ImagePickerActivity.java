/*
 * Builds the grid from the PickerConfig and SelectionManager singletons as they stand when the
 * activity opens, then loads the starting tab once read permission is settled. Each tab load runs
 * as one task on a single-thread executor and hands its items back through a callback that
 * switches to the UI thread. The adapter reads the list that selection.getSelectedPaths() returned
 * at creation on every bind, so a toggle plus a redraw is what moves the ticks. The camera file's
 * path is kept in the saved state so a recreated activity can still return the photo.
 */
package com.obvetro.meitubao.view.imagepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.listener.ResultCallback;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.imagepicker.manager.PickerConfig;
import com.obvetro.meitubao.view.imagepicker.manager.SelectionManager;
import com.obvetro.meitubao.view.imagepicker.provider.ImagePickerProvider;
import com.obvetro.meitubao.view.imagepicker.task.LoadAllMediaTask;
import com.obvetro.meitubao.view.imagepicker.task.LoadHistoryImagesTask;
import com.obvetro.meitubao.view.imagepicker.task.LoadHistoryMediaTask;
import com.obvetro.meitubao.view.imagepicker.task.LoadHistoryVideosTask;
import com.obvetro.meitubao.view.imagepicker.task.LoadImagesTask;
import com.obvetro.meitubao.view.imagepicker.task.LoadVideosTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the device's images and videos (tab 0) or the app's own history (tab 1) as PickerConfig
 * asks, and returns the chosen paths as the string list "selectItems" with RESULT_OK. In single
 * mode a tap returns the item; in multi mode items are ticked up to the limit and returned with
 * the done button. The camera cell returns the photo taken with the system camera.
 */
public class ImagePickerActivity extends Activity implements MediaGridAdapter.OnCellClickListener {

    private static final int SPAN_COUNT = 4;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PickerConfig config;
    private SelectionManager selection;
    private MediaGridAdapter adapter;
    private TextView doneView, albumTab, historyTab;
    private int tabType;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker_grid);
        // onSaveInstanceState writes this path; without it a recreated activity would have
        // cameraFile null and onActivityResult would drop the photo just taken.
        String savedCameraPath = savedInstanceState != null ? savedInstanceState.getString("cameraFile") : null;
        if (savedCameraPath != null) {
            cameraFile = new File(savedCameraPath);
        }
        config = PickerConfig.getInstance();
        selection = SelectionManager.getInstance();

        TextView titleView = findViewById(R.id.picker_title);
        // With no title set: no video gives the image title, video plus images gives the mixed
        // title, and video alone gives the video title.
        titleView.setText(TextUtils.isEmpty(config.title)
                ? (!config.enableVideo ? "选择图片" : config.showImage ? "选择图片或视频" : "选择视频") : config.title);
        findViewById(R.id.picker_back).setOnClickListener(v -> finish());
        doneView = findViewById(R.id.picker_done);
        // The done button only exists in multi mode, because single mode returns on the first tap.
        doneView.setVisibility(config.multiSelect ? TextView.VISIBLE : TextView.GONE);
        doneView.setOnClickListener(v -> returnPaths(selection.getSelectedPaths()));
        albumTab = findViewById(R.id.picker_tab_album);
        historyTab = findViewById(R.id.picker_tab_history);
        albumTab.setOnClickListener(v -> showTab(0));
        historyTab.setOnClickListener(v -> showTab(1));

        RecyclerView grid = findViewById(R.id.picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        // Falls back to GlideImageLoader when the caller set no loader.
        adapter = new MediaGridAdapter(config.imageLoader != null ? config.imageLoader : new GlideImageLoader(),
                selection.getSelectedPaths(), config.multiSelect, SPAN_COUNT, this);
        grid.setAdapter(adapter);
        // Shows the count before any tick, e.g. 0 of a limit of 9.
        updateDone();

        String[] permissions = readPermissions();
        // Runtime permission checks exist from API 23; below that, or once granted, the tab loads
        // at once, otherwise loading waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, REQUEST_PERMISSION);
        } else {
            showTab(config.tabType);
        }
    }

    private String[] readPermissions() {
        // Before API 33 one storage permission covers both kinds; from API 33 media permissions
        // are split by type, and the image one is asked for only when images are shown.
        if (Build.VERSION.SDK_INT < 33) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return config.showImage
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_MEDIA_VIDEO};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The tab is loaded whatever the grant results are.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the permission the album is empty; the history tab still works.
        showTab(config.tabType);
    }

    private void showTab(int type) {
        // Recorded before the task starts so the callback can compare it with the tab that is
        // current when results arrive.
        tabType = type;
        albumTab.setTextColor(type == 0 ? Color.WHITE : Color.GRAY);
        historyTab.setTextColor(type == 1 ? Color.WHITE : Color.GRAY);
        // The load task may call back on the executor thread, so the adapter is touched only
        // inside runOnUiThread.
        ResultCallback callback = items -> runOnUiThread(() -> {
            // A result for a tab left meanwhile is dropped.
            if (tabType == type) {
                // The camera cell appears only on the device album tab and only when the config
                // enables it.
                adapter.setItems(items, type == 0 && config.showCamera);
            }
        });
        boolean images = config.showImage;
        boolean videos = config.enableVideo;
        Runnable task;
        // Both flags on picks the combined task, video alone the video task, and every other case
        // the image task, including both flags off.
        if (type == 0) {
            task = images && videos ? new LoadAllMediaTask(this, callback)
                    : videos ? new LoadVideosTask(this, callback) : new LoadImagesTask(this, callback);
        } else {
            task = images && videos ? new LoadHistoryMediaTask(this, callback)
                    : videos ? new LoadHistoryVideosTask(this, callback) : new LoadHistoryImagesTask(this, callback);
        }
        // The single thread runs loads one at a time, so a quick tab switch queues behind the load
        // still running.
        executor.execute(task);
    }

    @Override
    public void onItemClick(MediaItem item) {
        // Single mode returns the tapped item straight away, ignoring any paths ticked beforehand.
        if (!config.multiSelect) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(item.getPath());
            returnPaths(paths);
            return;
        }
        // A false result leaves the selection as it was, shows the limit and skips the redraw.
        if (!selection.toggle(item.getPath())) {
            Toast.makeText(this, "最多只能选择" + selection.getMaxCount() + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        // A full redraw is needed because unticking one path shifts the numbers shown on other
        // ticked cells.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    @Override
    public void onCameraClick() {
        // getExternalFilesDir may return null when external storage is unavailable, so the app's
        // internal files directory is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        cameraFile = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes into a FileProvider content URI, which needs the write grant flag
        // added next.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, ImagePickerProvider.getAuthority(this), cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A zero-length file means the camera wrote nothing even though it reported success, so
        // nothing is returned.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(cameraFile.getAbsolutePath());
            returnPaths(paths);
        }
    }

    private void updateDone() {
        doneView.setText("完成(" + selection.getSelectedPaths().size() + "/" + selection.getMaxCount() + ")");
    }

    private void returnPaths(List<String> paths) {
        // Covers the done button pressed with nothing ticked; the activity stays open.
        if (paths.isEmpty()) {
            Toast.makeText(this, "请先选择", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // The extra needs an ArrayList, so any List passed in is copied into one.
        data.putStringArrayListExtra("selectItems", new ArrayList<>(paths));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the load in progress and drops queued ones so no task outlives
        // the screen.
        executor.shutdownNow();
    }
}
