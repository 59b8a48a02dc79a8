package com.obvetro.meitubao.view.adapter;

import android.media.MediaPlayer;

public class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final SurfaceListener surfaceListener;

    public PreparedListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
            surfaceListener.holder.prepared = true;
            if (surfaceListener.position < 4) {
                surfaceListener.holder.startVideo();
                synchronized (surfaceListener.adapter.playersByPosition) {
                    surfaceListener.adapter.playersByPosition.put(surfaceListener.position, surfaceListener.holder);
                }
                surfaceListener.adapter.listener.onHolderReady(surfaceListener.position, surfaceListener.holder);
            }
            if (!surfaceListener.adapter.pendingPositions.isEmpty()) {
                for (int i = 0; i < surfaceListener.adapter.pendingPositions.size(); i++) {
                    if (surfaceListener.position == surfaceListener.adapter.pendingPositions.get(i)) {
                        surfaceListener.holder.startVideo();
                        surfaceListener.adapter.listener.onHolderReady(surfaceListener.position, surfaceListener.holder);
                        break;
                    }
                }
            }
    }
}
