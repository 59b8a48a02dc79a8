/*
 * Builds its whole UI in code: a TextureView for the picture and two translucent bars over it. A
 * video plays only once both a URL and a Surface exist, because setVideoUrl and
 * onSurfaceTextureAvailable each call prepare() when the other part is already there. prepare()
 * sets up a MediaPlayer asynchronously, and onPrepared seeks to the saved position and starts.
 * While playing, a main-thread handler refreshes the time and seek bar every 500 ms and hides the
 * bars 3 s after play or touch. When the surface is destroyed or the player is re-initialised, the
 * current position is saved first so the next prepare resumes there.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Video player with its own controls: a title bar (back, title) and a control bar (play/pause,
 * time, seek bar, duration, zoom). A tap on the picture shows or hides the bars. It plays a file
 * path or URL with MediaPlayer on a TextureView, the picture fitted to the view. Times are in ms.
 */
public class CustomVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /** Control events; every method does nothing unless overridden. */
    public static class VideoListener {
        public void onCompletion() {
        }

        public void onPlayClick() {
        }

        public void onPauseClick() {
        }

        public void onZoomClick() {
        }

        public void onBackClick() {
        }

        public void onError(String errorMsg) {
        }
    }

    /**
     * The bars hide this long after the last start, tap or seek-bar release.
     */
    private static final long HIDE_DELAY_MS = 3000;

    public final TextureView textureView;
    public final TextView titleView;
    public final TextView playButton;
    public final TextView timeView;
    public final TextView durationView;
    public final SeekBar seekBar;
    public final ImageView zoomView;
    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    /**
     * Bound to the main looper, so progressTask and hideTask always touch views on the UI thread;
     * removeCallbacks cancels them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoUrl;
    /**
     * True only between onPrepared and the next release or error; calls that need a prepared
     * player check it first.
     */
    private boolean prepared;
    /**
     * Milliseconds; 0 until known. The seek-bar maths divide by it only when it is above zero.
     */
    private int duration;
    /**
     * Resume position in ms. It is saved on surface loss and in reinitPlayer, and onPrepared seeks
     * to it.
     */
    private int currPosition;
    private int videoWidth;
    private int videoHeight;
    private VideoListener videoListener = new VideoListener();

    /**
     * Reposts itself every 500 ms until releasePlayer or detach removes it, and it keeps ticking
     * while paused. It maps position to the 0–1000 seek range: 30000 of 120000 ms gives 250.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer != null) {
                int pos = mediaPlayer.getCurrentPosition();
                timeView.setText(format(pos));
                if (duration > 0) {
                    seekBar.setProgress((int) (1000L * pos / duration));
                }
            }
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Hides both bars together, so the tap toggle can judge visibility from bottomBar alone.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            topBar.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
        }
    };

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Added first so the bars added after it draw on top.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x66000000);
        TextView back = label(context, "‹", 24);
        back.setPadding(pad, 0, pad, 0);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoListener.onBackClick();
            }
        });
        topBar.addView(back);
        titleView = label(context, "", 16);
        titleView.setSingleLine(true);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density), Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        bottomBar.setPadding(pad, 0, pad, 0);
        playButton = label(context, "▶", 18);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        bottomBar.addView(playButton);
        timeView = label(context, format(0), 12);
        timeView.setPadding(pad, 0, 0, 0);
        bottomBar.addView(timeView);
        seekBar = new SeekBar(context);
        // A fixed scale of 1000 steps keeps progress independent of video length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser skips the updates made by progressTask, which would otherwise seek on
                // every tick. Progress 250 of 120000 ms seeks to 30000.
                if (fromUser && prepared && duration > 0) {
                    mediaPlayer.seekTo((int) ((long) duration * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Keeps the bars visible while the thumb is dragged; release starts the countdown
                // again.
                handler.removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                scheduleHide();
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        durationView = label(context, format(0), 12);
        bottomBar.addView(durationView);
        zoomView = new ImageView(context);
        zoomView.setPadding(pad, 0, 0, 0);
        zoomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoListener.onZoomClick();
            }
        });
        bottomBar.addView(zoomView, new LinearLayout.LayoutParams((int) (36 * density), (int) (24 * density)));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density), Gravity.BOTTOM));

        // A tap on the picture flips both bars, and showing them starts the hide countdown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = bottomBar.getVisibility() != VISIBLE;
                topBar.setVisibility(show ? VISIBLE : GONE);
                bottomBar.setVisibility(show ? VISIBLE : GONE);
                if (show) {
                    scheduleHide();
                }
            }
        });
    }

    private static TextView label(Context context, String text, int sp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return tv;
    }

    private static String format(int ms) {
        // Negative input counts as 0. Minutes do not wrap into hours: 125000 ms gives "02:05" and
        // 3661000 ms gives "61:01".
        int s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private void scheduleHide() {
        // Removing first leaves only one pending hide, so each call restarts the full delay.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY_MS);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * onPrepared calls this again with the player's own duration, replacing any value set earlier.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        durationView.setText(format(duration));
    }

    /** Where playback starts once the video is ready. */
    public void setCurrPosition(int position) {
        currPosition = position;
    }

    public void setZoomIco(int resId) {
        zoomView.setImageResource(resId);
    }

    public void setVideoListener(VideoListener listener) {
        // A null listener becomes a no-op instance, so the listener calls never need a null check.
        videoListener = listener == null ? new VideoListener() : listener;
    }

    /**
     * Plays url from the start position; waits for the picture surface when it isn't ready yet.
     */
    public void setVideoUrl(String url) {
        videoUrl = url;
        // Without a surface, onSurfaceTextureAvailable calls prepare() later using the stored URL.
        if (surface != null) {
            prepare();
        }
    }

    /** Drops the player and plays the same video again from the current position. */
    public void reinitPlayer() {
        // Read before releasePlayer, because afterwards getCurrentPosition can only return the
        // stored value.
        currPosition = getCurrentPosition();
        releasePlayer();
        if (videoUrl != null && surface != null) {
            prepare();
        }
    }

    public int getCurrentPosition() {
        // Before preparation, or after release, this returns the saved resume position.
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : currPosition;
    }

    public int getDuration() {
        return duration;
    }

    private void prepare() {
        // Any previous player is released first, so at most one MediaPlayer is held at a time.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Set before setDuration and start so the progress and seek guards pass as
                    // soon as playback runs.
                    prepared = true;
                    setDuration(mp.getDuration());
                    // Seeking before start resumes at the saved point instead of from 0.
                    if (currPosition > 0) {
                        mp.seekTo(currPosition);
                    }
                    start();
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    fitVideo();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setText("▶");
                    videoListener.onCompletion();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not follow it
                    // with OnCompletionListener.
                    prepared = false;
                    videoListener.onError((what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? "MEDIA_ERROR_UNKNOWN" : "MEDIA_ERROR")
                            + (extra == MediaPlayer.MEDIA_ERROR_IO ? " IO" : "") + " what=" + what + " extra=" + extra);
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Reached when setSurface, setDataSource or prepareAsync throws; the player then stays
            // allocated but never prepared.
            videoListener.onError("MediaPlayer初始化失败: " + e.getMessage());
        }
    }

    private void start() {
        mediaPlayer.start();
        playButton.setText("II");
        // Removing before posting keeps a single progress loop running even if start() is called
        // again while playing.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        scheduleHide();
    }

    private void togglePlay() {
        // Taps before preparation or after an error do nothing.
        if (!prepared || mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setText("▶");
            videoListener.onPauseClick();
        } else {
            start();
            videoListener.onPlayClick();
        }
    }

    /** Sizes the picture to the video's shape, as large as the view allows. */
    private void fitVideo() {
        // Waits until both the video size and the view size are known. It runs from both the size
        // listener and onSizeChanged, so whichever comes last does the fit.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio keeps the whole picture inside: a 1920x1080 video in a 1080x1920 view
        // gives scale 0.5625 and a 1080x607 texture.
        float scale = Math.min(getWidth() / (float) videoWidth, getHeight() / (float) videoHeight);
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        lp.width = (int) (videoWidth * scale);
        lp.height = (int) (videoHeight * scale);
        textureView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the layout-params change in fitVideo runs after the current layout pass and
        // triggers a new layout.
        post(new Runnable() {
            @Override
            public void run() {
                fitVideo();
            }
        });
    }

    private void releasePlayer() {
        // Stops progress updates before the player goes, so progressTask never reads a released
        // player.
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Wraps the new texture in a Surface; if a URL is already set, playback begins.
        surface = new Surface(texture);
        if (videoUrl != null) {
            prepare();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Saves the position so a later surface resumes there. Returning true lets the TextureView
        // release the texture itself.
        currPosition = getCurrentPosition();
        releasePlayer();
        if (surface != null) {
            surface.release();
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null removes every pending task on this handler, including progressTask and hideTask.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }
}
