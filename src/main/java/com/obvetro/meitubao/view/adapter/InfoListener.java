/*
 * Receives MediaPlayer info events for a SurfaceListener's player and ignores them; returning
 * false reports each event as unhandled.
 */
package com.obvetro.meitubao.view.adapter;

import android.media.MediaPlayer;

public class InfoListener implements MediaPlayer.OnInfoListener {
    public final SurfaceListener surfaceListener;

    public InfoListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // 可以处理缓冲、渲染等信息
        return false;
    }
}
