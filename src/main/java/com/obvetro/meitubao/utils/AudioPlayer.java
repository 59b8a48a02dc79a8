/*
 * Plays one audio source at a time through a single MediaPlayer held by a lazily created shared
 * instance, and reports state changes to one optional listener. play resets the player, loads an
 * http(s) URL or an existing local file, prepares it synchronously and starts it. pause, resume,
 * stop and seekTo then act on that same player. While audio plays, a main-thread runnable polls
 * position and duration every second. release frees the player and clears the shared instance, so
 * the next getInstance builds a fresh one.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AudioPlayer {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    public static volatile AudioPlayer instance;
    public MediaPlayer player;
    /**
     * Bound to the main looper, so progress polling and the completion, error and progress
     * notifications run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A weak reference, so the shared player does not keep a Context alive. Once it is cleared,
     * play loads by plain file path instead.
     */
    public WeakReference<Context> contextRef;
    public PlayerListener listener;
    public String currentPath;
    /**
     * Set only by a successful pause and cleared by resume, stop and play; resume does nothing
     * unless it is true.
     */
    public boolean paused = false;
    public String TAG = "";
    public interface PlayerListener {
        void onStart();
        void onPause();
        void onResume();
        void onComplete();
        void onProgress(int currentPosition, int duration);
        void onError(String message);
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    public AudioPlayer() {
        player = new MediaPlayer();
        setupListeners();
    }

    public final void setupListeners() {
        player.setOnCompletionListener(this::onCompletion);
        player.setOnErrorListener(this::onError);
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            if (listener != null) {
                listener.onError("音频路径为空");
            }
            return;
        }

        try {
            if (isPlaying()) {
                MediaPlayerHelper.stopPlayer(player);
            }

            // reset returns the player to its idle state, which setDataSource requires whatever
            // state the previous playback left behind.
            player.reset();
            // Only these two prefixes count as remote; any other string is treated as a local file
            // path that must exist.
            if (audioPath.startsWith("http://") || audioPath.startsWith("https://")) {
                player.setDataSource(audioPath);
            } else {
                File file = new File(audioPath);
                if (!file.exists()) {
                    if (listener != null) {
                        listener.onError("音频文件不存在");
                    }
                    return;
                }
                Context context = contextRef != null ? contextRef.get() : null;
                if (context != null) {
                    player.setDataSource(context, Uri.fromFile(file));
                } else {
                    player.setDataSource(file.getAbsolutePath());
                }
            }

            // prepare blocks the calling thread until the source is ready; for a remote URL that
            // includes network loading.
            player.prepare();
            player.start();
            currentPath = audioPath;
            paused = false;

            if (listener != null) {
                listener.onStart();
            }
            startProgressUpdates();

        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError("播放失败: " + e.getMessage());
            }
        }
    }

    public void pause() {
        // Both helper calls must succeed. If pausing fails, paused stays false and no onPause is
        // sent.
        if (MediaPlayerHelper.isPlaying(player) && MediaPlayerHelper.pausePlayer(player)) {
            paused = true;
            removeProgressCallbacks();

            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void resume() {
        if (player != null && paused) {
            try {
                player.start();
                paused = false;
                startProgressUpdates();

                if (listener != null) {
                    listener.onResume();
                }
            } catch (Exception e) {
                Log.e(TAG, "恢复播放失败: " + e.getMessage());
            }
        }
    }

    public void stop() {
        if (player != null) {
            try {
                // stop throws IllegalStateException when the player is idle or not prepared, so it
                // is caught and reset still runs.
                player.stop();
            } catch (Exception e) {
                Log.e(TAG, "停止播放失败: " + e.getMessage());
            }
            player.reset();
            paused = false;
            currentPath = null;
            removeProgressCallbacks();
        }
    }

    public boolean isPlaying() {
        return MediaPlayerHelper.isPlaying(player);
    }

    public void seekTo(int position) {
        if (player != null) {
            try {
                player.seekTo(position);
            } catch (Exception e) {
                Log.e(TAG, "跳转到指定位置失败: " + e.getMessage());
            }
        }
    }

    /**
     * stop first clears state and polling, then the native player is released and dropped.
     * removeCallbacksAndMessages(null) also discards queued completion, error and progress
     * notifications.
     */
    public void release() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
        removeProgressCallbacks();
        instance = null;
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            handler.post(this::notifyComplete);
        }
        removeProgressCallbacks();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls the completion
     * callback too; the listener gets onError followed by onComplete.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            handler.post(() -> notifyError(what));
        }
        return false;
    }

    /**
     * Removing first keeps a single polling chain, because each run reschedules itself.
     */
    public final void startProgressUpdates() {
        removeProgressCallbacks();
        handler.post(progressRunnable);
    }

    public final void removeProgressCallbacks() {
        handler.removeCallbacks(progressRunnable);
    }

    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain ends once playback stops or the listener is cleared, and only
            // startProgressUpdates restarts it.
            if (MediaPlayerHelper.isPlaying(player) && listener != null) {
                final int current = MediaPlayerHelper.getPosition(player);
                final int total = MediaPlayerHelper.getDuration(player);
                handler.post(() -> notifyProgress(current, total));
                handler.postDelayed(this, 1000);
            }
        }
    };

    // 监听器通知方法
    private void notifyComplete() {
        // A local copy makes the null check and the call use the same reference, even if the field
        // is cleared in between.
        PlayerListener l = listener;
        if (l != null) {
            l.onComplete();
        }
    }

    private void notifyError(int errorCode) {
        PlayerListener l = listener;
        if (l != null) {
            l.onError("播放出错: " + errorCode);
        }
    }

    private void notifyProgress(int current, int total) {
        PlayerListener l = listener;
        if (l != null) {
            l.onProgress(current, total);
        }
    }
}
