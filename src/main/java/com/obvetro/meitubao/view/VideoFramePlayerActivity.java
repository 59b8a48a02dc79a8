/*
 * Plays a video, whose path comes from the launching intent, on a SurfaceView under a horizontal
 * strip of thumbnails, one per second, that works as a scrubber. When the surface is created (or
 * on resume with a valid surface) a MediaPlayer is built and prepared asynchronously. Its prepared
 * callback records the duration, starts thumbnail extraction on a worker thread, fits the surface
 * to the video's aspect ratio and installs the scroll listener. While playing, a main-thread loop
 * scrolls the strip to follow the player; while paused, dragging, scrolling or tapping the strip
 * seeks to the frame under the screen's center. Frame views carry their time in ms as an Integer
 * tag, and the padding views at each end carry none, which is how every scan tells them apart.
 */
package com.obvetro.meitubao.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.MediaPlayerHelper;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoFramePlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String TAG = "VideoFramePlayer";
    /**
     * Spacing in ms between sampled thumbnails; also the divisor that turns the duration into a
     * frame count.
     */
    private static final int FRAME_INTERVAL_MS = 1000;
    /**
     * Pixel width every thumbnail bitmap is scaled to and every frame view takes; together with
     * FRAME_INTERVAL_MS it fixes the strip's scale of 0.16 px per ms.
     */
    private static final int FRAME_WIDTH = 160;
    private static final int FRAME_HEIGHT = 120;

    public SurfaceView surfaceView;
    public HorizontalScrollView thumbnailScroll;
    public LinearLayout framesContainer;
    public ImageButton playPauseButton;
    public TextView timeText;
    public View centerLine;

    public MediaPlayer mediaPlayer;
    public String videoPath;
    /**
     * Set by playVideo, pauseVideo and the completion listener; gates the progress loop and the
     * paused-only seeking in the scroll listener.
     */
    public boolean isPlaying = false;
    public int duration = 0;
    public int currentPosition = 0;

    public boolean isSeeking = false;
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL on the strip, so the
     * progress loop stops moving the strip while the user holds it.
     */
    public boolean isTouching = false;

    public int durationInSeconds = 0;
    /**
     * Half the display width in px: the strip's content x under the screen's middle is scrollX +
     * screenCenterX, and each end padding is this wide so the first and last frames can reach the
     * middle.
     */
    public int screenCenterX;

    public long lastProgressTime = 0;

    /**
     * Bound to the main looper so the runnable it runs can touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only thumbnail generation is submitted here; onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Reposts itself about every 16 ms; once any flag blocks it, it stops reposting and only
     * playVideo starts it again.
     */
    public final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying && !isSeeking && !isTouching) {
                updateProgress();
                handler.postDelayed(this, 16);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_frame_player);

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("video_path");
        // Without a path there is nothing to play, so the activity ends before any view or
        // callback is wired.
        if (videoPath == null || videoPath.isEmpty()) {
            finish();
            return;
        }

        initViews();
        calculateScreenCenter();
        // Registering the holder callback is what later triggers surfaceCreated and with it the
        // player's creation.
        setupSurfaceHolder();
        setupTouchListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Cleared after the player is released, so a tick already queued can still run
        // updateProgress; it returns early once the strip is empty or the duration is zero.
        handler.removeCallbacks(updateProgressRunnable);
        executor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        // pauseVideo removes the callbacks only when the player is really playing, so this removal
        // also covers a loop left posted in other states.
        handler.removeCallbacks(updateProgressRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface is not yet valid, surfaceCreated will create the player instead, so
        // exactly one path builds it.
        if (mediaPlayer == null && surfaceView.getHolder().getSurface().isValid()) {
            initMediaPlayer();
        }
    }

    /**
     * Example: a display 1080 px wide gives screenCenterX = 540.
     */
    public final void calculateScreenCenter() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        screenCenterX = screenWidth / 2;
    }

    public final void initViews() {
        surfaceView = findViewById(R.id.video_surface);
        thumbnailScroll = findViewById(R.id.frames_scroll_view);
        framesContainer = findViewById(R.id.frames_container);
        playPauseButton = findViewById(R.id.play_pause_button);
        timeText = findViewById(R.id.frame_time_text);
        centerLine = findViewById(R.id.center_line);

        playPauseButton.setOnClickListener(v -> togglePlayPause());
    }

    public final void setupSurfaceHolder() {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    /**
     * A surface created anew, for instance after returning to the activity, gets the existing
     * player reattached; the first surface triggers the player's creation.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        } else {
            initMediaPlayer();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Only pauses; the player keeps its position and is reattached in surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        pauseVideo();
    }

    /**
     * Called from the prepared callback, so it takes effect only once a player exists. It clamps
     * scrolling so the center line stays between the first frame's left edge and the last frame's
     * right edge. Example: with screenCenterX 540 and the first frame's left at 540, scrollMin is
     * 0.
     */
    public final void setupScrollListener() {
        thumbnailScroll.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // One child or none means at most the start padding has been added, so there are no
            // frames to clamp to.
            if (framesContainer.getChildCount() <= 1) return;

            View firstFrame = null;
            View lastFrame = null;
            for (int i = 0; i < framesContainer.getChildCount(); i++) {
                View child = framesContainer.getChildAt(i);
                // Only Integer-tagged children are frames; the untagged padding views are skipped.
                if (child.getTag() instanceof Integer) {
                    if (firstFrame == null) firstFrame = child;
                    lastFrame = child;
                }
            }
            if (firstFrame == null || lastFrame == null) return;

            int scrollMin = firstFrame.getLeft() - screenCenterX;
            int scrollMax = lastFrame.getRight() - screenCenterX;

            if (scrollX < scrollMin) {
                thumbnailScroll.scrollTo(scrollMin, scrollY);
            } else if (scrollX > scrollMax) {
                thumbnailScroll.scrollTo(scrollMax, scrollY);
            }

            // Fires on every scroll change while paused, both drags and flings, so each step seeks
            // to the frame nearest the center line.
            if (!isPlaying) snapAndSeek();
        });
    }

    public final void setupTouchListener() {
        // Returning false leaves the event to the HorizontalScrollView, so its own drag and fling
        // still run after these flags are set.
        thumbnailScroll.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;
                    if (isPlaying) {
                        pauseVideo();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Rebuilds the touch state if a move arrives while the flag is clear, pausing
                    // playback as ACTION_DOWN would.
                    if (!isTouching) {
                        isTouching = true;
                        if (isPlaying) pauseVideo();
                    }
                    snapAndSeek();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouching = false;
                    // The final seek on release goes through seekToPosition, which also
                    // smooth-scrolls the strip so the chosen frame's center sits under the line.
                    snapToNearestFrame();
                    break;
            }
            return false;
        });
    }

    /**
     * Finds the tagged frame whose center is nearest the content x under the screen's middle.
     * Example: scrollX 300 and center 540 give 840; frames 160 px wide starting at 540 have
     * centers 620, 780, 940; distances 220, 60, 100 pick the 1000 ms frame.
     */
    public final void snapToNearestFrame() {
        if (mediaPlayer == null || framesContainer.getChildCount() == 0) return;

        int scrollX = thumbnailScroll.getScrollX() + screenCenterX;
        int closestIndex = 0;
        int minDistance = Integer.MAX_VALUE;

        for (int i = 0; i < framesContainer.getChildCount(); i++) {
            View child = framesContainer.getChildAt(i);
            if (!(child.getTag() instanceof Integer)) continue;
            int childCenter = (child.getLeft() + child.getRight()) / 2;
            int distance = Math.abs(childCenter - scrollX);
            if (distance < minDistance) {
                minDistance = distance;
                closestIndex = framesContainer.indexOfChild(child);
            }
        }

        // If no child is tagged, closestIndex stays 0 (the start padding) and the tag check below
        // skips the seek.
        View targetChild = framesContainer.getChildAt(closestIndex);
        if (targetChild.getTag() instanceof Integer) {
            int time = (Integer) targetChild.getTag();
            seekToPosition(time);
        }
    }

    /**
     * Same nearest-frame search as snapToNearestFrame, but seeks without scrolling, so it does not
     * fight the drag or fling that called it.
     */
    public final void snapAndSeek() {
        if (mediaPlayer == null || framesContainer.getChildCount() == 0) return;

        int scrollX = thumbnailScroll.getScrollX() + screenCenterX;
        int closestIndex = 0;
        int minDistance = Integer.MAX_VALUE;

        for (int i = 0; i < framesContainer.getChildCount(); i++) {
            View child = framesContainer.getChildAt(i);
            if (!(child.getTag() instanceof Integer)) continue;
            int childCenter = (child.getLeft() + child.getRight()) / 2;
            int distance = Math.abs(childCenter - scrollX);
            if (distance < minDistance) {
                minDistance = distance;
                closestIndex = framesContainer.indexOfChild(child);
            }
        }

        View targetChild = framesContainer.getChildAt(closestIndex);
        if (targetChild.getTag() instanceof Integer) {
            int time = (Integer) targetChild.getTag();
            isSeeking = true;
            mediaPlayer.seekTo(time);
            currentPosition = time;
            updateTimeText(currentPosition);
            isSeeking = false;
        }
    }

    /**
     * Both listeners are set before prepareAsync so neither event can be missed. The duration has
     * to be stored before thumbnails start, because generateThumbnails reads it to count frames.
     */
    public final void initMediaPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, Uri.parse(videoPath));
            mediaPlayer.setDisplay(surfaceView.getHolder());

            mediaPlayer.setOnPreparedListener(mp -> {
                duration = mp.getDuration();
                updateTimeText(0);

                // Extraction runs on a worker; each view change in it is posted back to the UI
                // thread.
                executor.execute(this::generateThumbnails);
                setVideoAspectRatio();
                setupScrollListener();
            });

            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                updatePlayButton();
                // Scrolls the strip to the end so the last frame lines up with the center after
                // playback finishes.
                scrollToPosition(duration);
            });

            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // An IOException from setDataSource ends the activity, since no player can be
            // prepared.
            Log.e(TAG, "Error initializing MediaPlayer", e);
            finish();
        }
    }

    /**
     * Reads the stored video size with a separate retriever and posts the resize through
     * surfaceView so it runs with the view's laid-out width and height. A missing key skips the
     * resize; a bad number is caught and logged.
     */
    public final void setVideoAspectRatio() {
        if (mediaPlayer == null) return;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (widthStr != null && heightStr != null) {
                int videoWidth = Integer.parseInt(widthStr);
                int videoHeight = Integer.parseInt(heightStr);
                runOnUiThread(() -> surfaceView.post(() -> updateSurfaceSize(videoWidth, videoHeight)));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting video aspect ratio", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "Error releasing retriever", e);
            }
        }
    }

    /**
     * Fits the video inside the surface's current bounds and keeps its ratio. Example: a 1920x1080
     * video (1.78) in a 1080x1920 view (0.56) is wider, so it becomes 1080x607. Only a
     * RelativeLayout parent gets the new size and centering rule.
     */
    private void updateSurfaceSize(int videoWidth, int videoHeight) {
        int containerWidth = surfaceView.getWidth();
        int containerHeight = surfaceView.getHeight();
        float videoRatio = (float) videoWidth / videoHeight;
        float containerRatio = (float) containerWidth / containerHeight;
        int targetWidth, targetHeight;
        if (videoRatio > containerRatio) {
            targetWidth = containerWidth;
            targetHeight = (int) (containerWidth / videoRatio);
        } else {
            targetHeight = containerHeight;
            targetWidth = (int) (containerHeight * videoRatio);
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
            relativeParams.width = targetWidth;
            relativeParams.height = targetHeight;
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            surfaceView.setLayoutParams(relativeParams);
        }
    }

    /**
     * stop throws IllegalStateException in states where stopping is not allowed, such as before
     * prepare; the exception is logged and release still runs. Nulling the field lets every other
     * method treat the player as absent.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Error releasing MediaPlayer", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds the strip in order: start padding, one frame per FRAME_INTERVAL_MS, end padding, then
     * returns to scroll 0. Example: duration 3500 gives totalFrames 3 and frames at 0, 1000, 2000,
     * 3000. Duration 500 is raised to one frame, so the loop reaches 1000 ms, finds it past the
     * end and stops after the 0 ms frame. Each view change is queued to the UI thread in this
     * order.
     */
    private void generateThumbnails() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);

            int totalFrames = (duration / FRAME_INTERVAL_MS);
            if (totalFrames < 1) totalFrames = 1;

            runOnUiThread(() -> framesContainer.removeAllViews());

            View paddingStart = new View(this);
            LinearLayout.LayoutParams paddingParams =
                    new LinearLayout.LayoutParams(screenCenterX, FRAME_HEIGHT);
            runOnUiThread(() -> framesContainer.addView(paddingStart, paddingParams));

            for (int i = 0; i <= totalFrames; i++) {
                int timeMs = i * FRAME_INTERVAL_MS;

                if (timeMs > duration) break;

                // getFrameAtTime takes microseconds, hence the factor of 1000; the closest sync
                // frame may lie near rather than at timeMs, yet the view is still tagged with
                // timeMs.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                // A time that yields no bitmap adds no view, and the next frame follows directly
                // in the strip.
                if (frame != null) {
                    Bitmap scaledFrame = scaleBitmap(frame, FRAME_WIDTH, FRAME_HEIGHT);
                    frame.recycle();

                    // Labels every second frame only: 0, 2000, 4000 ms and so on.
                    boolean showTimestamp = timeMs % (FRAME_INTERVAL_MS * 2) == 0;
                    String timestamp = formatTime(timeMs);
                    runOnUiThread(() -> addFrameView(scaledFrame, timeMs, showTimestamp, timestamp));
                }
            }

            View paddingEnd = new View(this);
            LinearLayout.LayoutParams endParams =
                    new LinearLayout.LayoutParams(screenCenterX, FRAME_HEIGHT);
            runOnUiThread(() -> {
                framesContainer.addView(paddingEnd, endParams);
                thumbnailScroll.post(() -> thumbnailScroll.scrollTo(0, 0));
            });

        } catch (Exception e) {
            Log.e(TAG, "Error generating thumbnails", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "Error releasing retriever", e);
            }
        }
    }

    /**
     * Stretches to exactly width by height without keeping the aspect ratio. Example: 1920x1080 to
     * 160x120 scales x by 0.083 and y by 0.111.
     */
    public final Bitmap scaleBitmap(Bitmap original, int width, int height) {
        float scaleWidth = ((float) width) / original.getWidth();
        float scaleHeight = ((float) height) / original.getHeight();
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
    }

    /**
     * Wraps the thumbnail, plus an optional time label, in a vertical container whose Integer tag
     * the scroll, snap and click code read as its position in ms. Labeled containers wrap their
     * content and so grow taller than FRAME_HEIGHT.
     */
    public final void addFrameView(Bitmap frame, int timeMs, boolean showTimestamp, String timestamp) {
        LinearLayout frameContainer = new LinearLayout(this);
        frameContainer.setOrientation(LinearLayout.VERTICAL);
        frameContainer.setGravity(android.view.Gravity.CENTER_HORIZONTAL);

        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(frame);
        LinearLayout.LayoutParams imageParams =
                new LinearLayout.LayoutParams(FRAME_WIDTH, FRAME_HEIGHT);
        frameContainer.addView(imageView, imageParams);

        LinearLayout.LayoutParams containerParams;
        if (showTimestamp) {
            TextView textView = new TextView(this);
            textView.setText(timestamp);
            textView.setTextColor(0xFFFFFFFF);
            textView.setTextSize(10);
            textView.setGravity(android.view.Gravity.CENTER);
            LinearLayout.LayoutParams textParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            frameContainer.addView(textView, textParams);
            containerParams = new LinearLayout.LayoutParams(FRAME_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            containerParams = new LinearLayout.LayoutParams(FRAME_WIDTH, FRAME_HEIGHT);
        }
        frameContainer.setLayoutParams(containerParams);
        frameContainer.setTag(timeMs);
        frameContainer.setOnClickListener(v -> {
            int position = (int) v.getTag();
            seekToPosition(position);
        });

        framesContainer.addView(frameContainer);
    }

    /**
     * Example: 3725000 ms is 3725 s, which is 62 min and 1 h, giving 01:02:05; minutes and seconds
     * wrap at 60, hours do not.
     */
    public final String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Shows current and total time, e.g. "00:00:05 / 00:01:30"; it reads duration, so before
     * prepare the total shows zero.
     */
    public final void updateTimeText(int currentMs) {
        String currentStr = formatTime(currentMs);
        String totalStr = formatTime(duration);
        timeText.setText(currentStr + " / " + totalStr);
    }

    public final void togglePlayPause() {
        if (mediaPlayer == null) return;
        if (isPlaying) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Starting the progress loop here is what resumes strip following after any pause, since the
     * loop stops reposting once blocked.
     */
    public final void playVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
            updatePlayButton();
            lastProgressTime = System.currentTimeMillis();
            handler.post(updateProgressRunnable);
        }
    }

    /**
     * Acts only when MediaPlayerHelper reports the player as playing; otherwise neither the flag
     * nor the button changes.
     */
    public final void pauseVideo() {
        if (mediaPlayer != null && MediaPlayerHelper.isPlaying(mediaPlayer)) {
            MediaPlayerHelper.pausePlayer(mediaPlayer);
            isPlaying = false;
            updatePlayButton();
            handler.removeCallbacks(updateProgressRunnable);
        }
    }

    public final void updatePlayButton() {
        if (isPlaying) {
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Each tick reads the player's position and moves the time text and the strip to it. With no
     * strip or no duration there is nothing to align, and a zero lastProgressTime only records the
     * time for the next tick.
     */
    public final void updateProgress() {
        if (framesContainer.getChildCount() == 0 || duration == 0) return;

        long currentTime = System.currentTimeMillis();
        if (lastProgressTime == 0) {
            lastProgressTime = currentTime;
            return;
        }

        int position;
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error getting current position", e);
            return;
        }
        currentPosition = position;
        updateTimeText(currentPosition);
        scrollToPosition(currentPosition);
        lastProgressTime = currentTime;
    }

    /**
     * The added half frame width puts a frame's center, not its left edge, under the line: at 5000
     * ms the frame starts at content x screenCenterX + 800, its center sits at screenCenterX +
     * 880, and scrolling to 800 + 80 = 880 places that point at the screen's middle.
     */
    public final void scrollToPosition(int position) {
        if (framesContainer.getChildCount() == 0) return;
        // one frame of FRAME_WIDTH px per FRAME_INTERVAL_MS ms
        thumbnailScroll.smoothScrollTo((int) (position * 0.16F) + FRAME_WIDTH / 2, 0);
    }

    /**
     * Used by frame clicks and on touch release. It seeks, then updates the time text and
     * smooth-scrolls the strip, with isSeeking raised for the length of the call.
     */
    public final void seekToPosition(int position) {
        if (mediaPlayer == null) return;

        isSeeking = true;
        mediaPlayer.seekTo(position);
        currentPosition = position;
        updateTimeText(currentPosition);
        scrollToPosition(currentPosition);
        isSeeking = false;
    }
}
