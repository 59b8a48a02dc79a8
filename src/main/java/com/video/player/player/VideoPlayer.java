package com.video.player.player;

import android.content.Context;

/**
 * A video player the clip screen drives: give it a file, play, pause, seek (ms), read the position.
 */
public interface VideoPlayer {

    void initPlayer();

    void setDataSource(Context context, String path);

    void play();

    void pause();

    void stop();

    void seekTo(long position);

    int getCurrentPosition();

    boolean isPlaying();
}
