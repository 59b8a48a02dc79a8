package com.video.player.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps playback inside the clip range: while started, whenever the position passes the clip end
 * the player goes back to the clip start.
 */
public class PlayerProgressController {

    private static final long CHECK_MS = 50;

    public final VideoPlayer player;
    public long clipStart = 0;
    public long clipEnd = Long.MAX_VALUE;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying() && player.getCurrentPosition() >= clipEnd) {
                player.seekTo(clipStart);
            }
            handler.postDelayed(this, CHECK_MS);
        }
    };

    public PlayerProgressController(VideoPlayer player) {
        this.player = player;
    }

    public void start() {
        handler.removeCallbacks(checkTask);
        handler.post(checkTask);
    }

    public void setClipRange(long start, long end) {
        clipStart = start;
        clipEnd = end;
    }

    public void release() {
        handler.removeCallbacks(checkTask);
    }
}
