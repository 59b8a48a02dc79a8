/*
 * Reposts itself every 16 ms on the activity's handler, moving the frame strip to the playback
 * position, and stops reposting once playback stops.
 */
package com.example.videoeditor;

public class PlaybackTicker implements Runnable {
    private final VideoEditActivity activity;

    public PlaybackTicker(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (VideoEditActivity.isPlaying(activity)) {
            VideoEditActivity.syncFrameList(activity);


            VideoEditActivity.getHandler(activity).postDelayed(this, 16);
        }
    }
}
