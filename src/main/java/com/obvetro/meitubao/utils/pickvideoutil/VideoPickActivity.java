/*
 * Grid picker for device videos. onCreate builds a four-column grid whose adapter is handed the
 * same selectedPaths list, then either requests the media permission or loads at once. Loading
 * runs on a single background thread and gives the list to the adapter on the UI thread. Taps
 * toggle paths in selectedPaths, and returnVideos turns them into VideoFile objects for the
 * result. onDestroy stops the loader thread.
 */
package com.obvetro.meitubao.utils.pickvideoutil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.pickvideoutil.beans.VideoFile;
import com.obvetro.meitubao.view.imagepicker.activity.MediaGridAdapter;
import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.imagepicker.loader.MediaResultFactory;
import com.obvetro.meitubao.view.imagepicker.loader.VideoQueryLoader;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the device's videos and returns the chosen ones as the VideoFile list "ResultPickVideo"
 * with RESULT_OK. "MaxNumber" (default 1) limits the choice; with 1 a tap returns the video.
 */
public class VideoPickActivity extends Activity implements MediaGridAdapter.OnCellClickListener {

    private static final int SPAN_COUNT = 4;
    private static final int REQUEST_PERMISSION = 1;

    /**
     * One background thread, so loads run one after another and never on the UI thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Handed to the adapter in onCreate; onItemClick changes it and then calls
     * notifyDataSetChanged.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private int maxNumber;
    private MediaGridAdapter adapter;
    private TextView doneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker_grid);
        maxNumber = getIntent().getIntExtra("MaxNumber", 1);

        ((TextView) findViewById(R.id.picker_title)).setText("选择视频");
        findViewById(R.id.picker_tabs).setVisibility(View.GONE);
        findViewById(R.id.picker_back).setOnClickListener(v -> finish());
        doneView = findViewById(R.id.picker_done);
        // The done button appears only in multi-pick mode; in single mode onItemClick returns
        // after the first pick instead.
        doneView.setVisibility(maxNumber > 1 ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(v -> returnVideos());

        RecyclerView grid = findViewById(R.id.picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        adapter = new MediaGridAdapter(new GlideImageLoader(), selectedPaths, maxNumber > 1, SPAN_COUNT, this);
        grid.setAdapter(adapter);

        // READ_MEDIA_VIDEO is the media permission from Android 13 (TIRAMISU) on; runtime checks
        // exist only from M, so older devices load directly.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadVideos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads whatever the requestCode or grantResults are.
        loadVideos();
    }

    private void loadVideos() {
        executor.execute(() -> {
            // The media query and conversion to MediaItem run on the executor; only setItems
            // touches the adapter, on the UI thread.
            ArrayList<MediaItem> videos = MediaResultFactory.fromVideos(this, new VideoQueryLoader(this).load());
            runOnUiThread(() -> adapter.setItems(videos, false));
        });
    }

    @Override
    public void onItemClick(MediaItem item) {
        // A tap on an already selected path removes it (remove returns true) and stops here, so
        // deselecting is never blocked by the limit.
        if (selectedPaths.remove(item.getPath())) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Example: with maxNumber 3 and three paths selected, a fourth tap shows the limit toast
        // and adds nothing.
        if (selectedPaths.size() >= maxNumber) {
            Toast.makeText(this, "最多只能选择" + maxNumber + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        selectedPaths.add(item.getPath());
        // In single mode the first pick is returned right away.
        if (maxNumber <= 1) {
            returnVideos();
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCameraClick() {
        // No camera cell is shown here.
    }

    private void returnVideos() {
        // Reached from the done button when nothing is chosen.
        if (selectedPaths.isEmpty()) {
            Toast.makeText(this, "请先选择", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each selected path becomes a VideoFile, kept in selection order.
        ArrayList<VideoFile> videos = new ArrayList<>();
        for (String path : selectedPaths) {
            videos.add(new VideoFile(path));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("ResultPickVideo", videos);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow stops the loader thread so no further query starts once the activity is
        // gone.
        executor.shutdownNow();
    }
}
