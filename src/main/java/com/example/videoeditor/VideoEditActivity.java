/*
 * Lets the user pick a video, plays it in a VideoView and shows a horizontal strip with one
 * thumbnail per second of video. onCreate binds views, wires listeners, builds the strip and opens
 * the picker. The picked video is loaded, and a background thread samples frames and hands them to
 * the adapter on the UI thread. Strip and player follow each other both ways: while playing, the
 * ticker scrolls the strip to the playback position, and while paused, hand drags or taps on the
 * strip seek the player. The retriever is shared by the extraction thread and onDestroy, so both
 * touch it only while holding the activity's lock.
 */
package com.example.videoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.videoeditor.adapter.FrameListAdapter;
import com.obvetro.meitubao.R;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class VideoEditActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int PICK_VIDEO = 1;

    public VideoView videoView;
    public ImageButton playPauseButton;
    public MediaMetadataRetriever retriever;

    /**
     * Bound to the looper of the constructing thread, which for an activity is the main thread, so
     * the ticker runs where views may be touched.
     */
    public Handler handler = new Handler();

    public RecyclerView frameList;
    public FrameListAdapter frameAdapter;

    /**
     * Flipped by togglePlayPause; it also decides whether the ticker keeps running and whether
     * strip drags and taps seek.
     */
    public boolean isPlaying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);

        // Must run first, because the two setup calls dereference the view fields it assigns.
        bindViews();
        setupVideoListeners();
        setupFrameList();
        frameList.setHorizontalScrollBarEnabled(true);
        frameList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only opens the picker; the video itself loads when the result arrives in
        // onActivityResult.
        pickVideo();
    }

    public final void bindViews() {
        videoView = findViewById(R.id.videoView);
        playPauseButton = findViewById(R.id.btnPlayPause);
        frameList = findViewById(R.id.frameListView);

        // Keeps the video surface behind the window's own views, so the buttons drawn over it stay
        // visible.
        videoView.setZOrderOnTop(false);
        videoView.setZOrderMediaOverlay(false);

        findViewById(R.id.btnBack).setOnClickListener(this::onBackClicked);
        findViewById(R.id.btnExport).setOnClickListener(this::onExportClicked);
        playPauseButton.setOnClickListener(this::onPlayPauseClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onExportClicked(View v) {
        exportVideo();
    }

    private void onPlayPauseClicked(View v) {
        togglePlayPause();
    }

    public final void setupVideoListeners() {
        videoView.setOnPreparedListener(this::onVideoPrepared);

        videoView.setOnClickListener(null);

        videoView.setOnTouchListener(VideoEditActivity::onVideoTouch);

        videoView.setOnCompletionListener(this::onVideoCompleted);
    }

    // Consume all touch events on the video view.
    public static boolean onVideoTouch(View v, MotionEvent event) {
        return true;
    }

    private void onVideoPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        updatePlayPauseIcon();

        // The ticker exists only from here on, once a video is prepared; togglePlayPause, onPause,
        // onResume and onDestroy all use this field.
        playbackTicker = new PlaybackTicker(this);
    }

    private void onVideoCompleted(MediaPlayer mp) {
        // With the flag false, the ticker's next run does not repost itself.
        isPlaying = false;
        updatePlayPauseIcon();
    }

    public final void updatePlayPauseIcon() {
        playPauseButton.setImageResource(
                isPlaying ? R.drawable.video : R.drawable.sig_image_video_mute
        );
    }

    public final void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // The chosen video comes back to onActivityResult under PICK_VIDEO.
        startActivityForResult(intent, PICK_VIDEO);
    }

    public final void setupFrameList() {

        frameAdapter = new FrameListAdapter();


        frameList.setAdapter(frameAdapter);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        frameList.setLayoutManager(layoutManager);
        // Without an item animator a selection change rebinds the same holder, so the adapter's
        // own fade runs; the default one would cancel it and show a fresh, fully opaque holder.
        frameList.setItemAnimator(null);

        frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Main-thread handler used to delay and coalesce seeks while the strip is dragged.
            Handler h = new Handler(Looper.getMainLooper());

            // The most recently scheduled seek; each new scroll replaces it so only the newest one
            // runs.
            Runnable pending;

            // True from a hand drag until the strip settles, so scrolls made in code do not seek.
            boolean dragged;

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only hand scrolls made while paused seek. During playback the ticker moves the
                // strip itself, and seeking from those scrolls would fight the player.
                if (!isPlaying && dragged) {
                    // Each scroll event cancels the previous seek, so a seek runs only after 16 ms
                    // with no further scroll events.
                    if (pending != null) h.removeCallbacks(pending);
                    pending = () -> syncFrameFromScroll(layoutManager);
                    h.postDelayed(pending, 16);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                super.onScrollStateChanged(rv, state);
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) dragged = true;
                // When the drag settles, the waiting seek runs at once so the final position is
                // applied without the delay.
                if (state == RecyclerView.SCROLL_STATE_IDLE && pending != null && dragged && !isPlaying) {
                    h.removeCallbacks(pending);
                    pending.run();
                }
                // Cleared on idle so later scrolls made in code, such as smoothScrollToPosition or
                // the ticker's, do not seek.
                if (state == RecyclerView.SCROLL_STATE_IDLE) dragged = false;
            }

            private void syncFrameFromScroll(LinearLayoutManager lm) {
                int first = lm.findFirstVisibleItemPosition();
                View child = lm.findViewByPosition(first);
                if (child == null) return;

                int itemWidth = child.getWidth();
                // For example, with 120 px items, item 3 first and its left edge at -30 gives an
                // offset of 0.25, frameIndex 3.25 and a seek to 3250 ms.
                float offset = -child.getLeft() / (float) itemWidth;
                float frameIndex = first + offset;

                videoView.seekTo((int) (frameIndex * 1000));

                // Truncation picks the item at the strip's left edge; the bound keeps the
                // selection inside the list.
                if ((int) frameIndex < frameAdapter.getItemCount()) {
                    frameAdapter.selectItem((int) frameIndex);
                }
            }
        });

        frameAdapter.setOnFrameClickListener(this::seekToFrame);
    }


    private void seekToFrame(int index) {
        // Taps are ignored during playback so the ticker alone moves the strip.
        if (!isPlaying) {
            videoView.seekTo(index * 1000);
            frameAdapter.selectItem(index);

            // This scroll is made in code, so dragged stays false and it does not start another
            // seek.
            frameList.smoothScrollToPosition(index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful answer to this request that carries data is loaded.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null) {
            Uri videoUri = data.getData();
            loadVideo(videoUri);
        }
    }

    public final void loadVideo(Uri videoUri) {
        videoView.setVideoURI(videoUri);

        // The data source is set before the extraction thread starts, so that thread finds the
        // retriever ready.
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, videoUri);

        // Keeps frame decoding, one call per second of video, off the UI thread.
        new Thread(this::loadFramesInBackground).start();
    }

    private void loadFramesInBackground() {
        List<Bitmap> frames = extractFrames();
        // The adapter is touched only on the UI thread.
        runOnUiThread(() -> applyFrames(frames));
    }

    private void applyFrames(List<Bitmap> frames) {
        frameAdapter.setFrames(frames);
    }

    /**
     * Samples one frame per second of the duration, which the metadata gives in milliseconds.
     * getFrameAtTime takes microseconds, hence time * 1000. For example, 3500 ms gives samples at
     * 0, 1, 2 and 3 s. Null frames are left out. Each frame is kept scaled down to the strip's
     * 120 dp item width, keeping its aspect ratio, so a long video holds only small thumbnails.
     */
    public final List<Bitmap> extractFrames() {
        List<Bitmap> frameList = new ArrayList<>();

        String durationText;
        // Same lock as onDestroy, which releases and nulls the retriever; checking for null inside
        // the lock keeps a released retriever from being used.
        synchronized (this) {
            if (retriever == null) return frameList;
            durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        // No duration metadata yields an empty strip.
        if (durationText == null) return frameList;
        long duration = Long.parseLong(durationText);
        // Same 120 dp as the strip's item width.
        int thumbWidth = frameAdapter.dpToPx(this, 120);

        for (long time = 0; time < duration; time += 1000) {
            Bitmap frame;
            synchronized (this) {
                // If the activity is destroyed mid-loop, the frames gathered so far are returned.
                if (retriever == null) break;
                frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
            if (frame != null) {
                // Multiplying before dividing keeps integer precision: a 1920×1080 frame at width
                // 360 gets height 1080 × 360 / 1920 = 202.
                frameList.add(Bitmap.createScaledBitmap(frame, thumbWidth, frame.getHeight() * thumbWidth / frame.getWidth(), true));
            }
        }

        return frameList;
    }

    public final void togglePlayPause() {
        // Pausing removes any waiting tick; starting posts one to run at once.
        if (isPlaying) {
            videoView.pause();
            handler.removeCallbacks(playbackTicker);
        } else {
            videoView.start();
            handler.post(playbackTicker);
        }
        isPlaying = !isPlaying;
        updatePlayPauseIcon();
    }



    public Runnable playbackTicker;

    public final void syncFrameListToPosition() {
        if (!isPlaying) return;

        float frameIndex = videoView.getCurrentPosition() / 1000f; // 计算浮点帧位置（每1000ms是一帧）

        LinearLayoutManager lm = (LinearLayoutManager) frameList.getLayoutManager();
        if (lm != null && frameAdapter.getItemCount() > 0) {
            // Every item is 120 dp wide, so any visible child supplies the item width.
            View child = lm.findViewByPosition(lm.findFirstVisibleItemPosition());
            if (child == null) return;

            int itemWidth = child.getWidth();


            int firstVisible = (int) frameIndex;
            // For example, at 3250 ms frameIndex is 3.25, so item 3 goes first with offset -30 for
            // 120 px items, its left edge 30 px before the strip start; this is the inverse of
            // syncFrameFromScroll.
            int offset = (int) -((frameIndex - firstVisible) * itemWidth);
            lm.scrollToPositionWithOffset(firstVisible, offset);


            // Selecting only on change avoids notifying the adapter on every 16 ms tick.
            if (firstVisible != frameAdapter.getSelectedIndex() && firstVisible < frameAdapter.getItemCount()) {
                frameAdapter.selectItem(firstVisible);
            }
        }
    }

    public final void exportVideo() {
    }

    @Override
    @SneakyThrows
    public void onDestroy() {
        super.onDestroy();
        // The ticker is stopped before the retriever is released.
        handler.removeCallbacks(playbackTicker);
        synchronized (this) {
            if (retriever != null) retriever.release();
            retriever = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(playbackTicker);
        // togglePlayPause clears isPlaying, so onResume finds it false and the video stays paused
        // on return.
        if (isPlaying) togglePlayPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPlaying) {
            handler.post(playbackTicker);
        }
    }

    /**
     * Static accessors through which PlaybackTicker reads the flag, syncs the strip and reposts
     * itself.
     */
    public static boolean isPlaying(VideoEditActivity activity) {
        return activity.isPlaying;
    }

    public static void syncFrameList(VideoEditActivity activity) {
        activity.syncFrameListToPosition();
    }

    public static Handler getHandler(VideoEditActivity activity) {
        return activity.handler;
    }
}
