package com.obvetro.meitubao.view.adapter;

import android.media.MediaPlayer;

public class InfoListener implements MediaPlayer.OnInfoListener {
    public final SurfaceListener surfaceListener;

    public InfoListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
