/*
 * Wraps one ExoPlayer behind VideoPlayer. initPlayer must run first: it builds the player and
 * attaches it to the PlayerView. setDataSource then sets and prepares a file, and the playback
 * calls pass straight through. stop also releases the player, so the instance needs initPlayer
 * again before further use.
 */
package com.video.player.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * VideoPlayer over ExoPlayer, shown in a PlayerView.
 */
public class ExoVideoPlayer implements VideoPlayer {

    public final PlayerView playerView;
    public SimpleExoPlayer player;

    public ExoVideoPlayer(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void initPlayer() {
        player = PlayerFactory.createPlayer(playerView.getContext());
        playerView.setPlayer(player);
    }

    @Override
    public void setDataSource(Context context, String path) {
        // prepare loads asynchronously, and a play issued before it finishes waits until the
        // player is ready.
        player.setMediaItem(MediaItem.fromUri(Uri.parse(path)));
        player.prepare();
    }

    @Override
    public void play() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
        player.release();
    }

    @Override
    public void seekTo(long position) {
        player.seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }
}
