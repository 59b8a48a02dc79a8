/*
 * The prepared flag tracks MediaPlayer's state. Play and seek requests made earlier are held in
 * playWhenReady and pendingSeek, and onPrepared applies the seek first, then starts playback. The
 * SurfaceHolder callback attaches and detaches the display as the surface comes and goes.
 * initPlayer must run before setDataSource, and stop releases the MediaPlayer and sets it to null.
 */
package com.video.player.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * VideoPlayer over MediaPlayer, drawing on a SurfaceView once its surface exists. Calls made before
 * the file is prepared take effect when it is (play, seek).
 */
public class SurfaceVideoPlayer implements VideoPlayer {

    public final SurfaceView surfaceView;
    public MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    /**
     * -1 means no seek is waiting; before preparation, only the latest requested position is kept.
     */
    private long pendingSeek = -1;

    public SurfaceVideoPlayer(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void initPlayer() {
        mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        // The callback only hears about surfaces created later, so a surface that already exists
        // is attached here.
        if (surfaceView.getHolder().getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeek >= 0) {
                    mp.seekTo((int) pendingSeek);
                    pendingSeek = -1;
                }
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
    }

    @Override
    public void setDataSource(Context context, String path) {
        try {
            // prepared is cleared before reset, so play, seek and position calls wait for the new
            // file's onPrepared.
            prepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        playWhenReady = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        playWhenReady = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        } else {
            pendingSeek = position;
        }
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 until the file is prepared.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }
}
