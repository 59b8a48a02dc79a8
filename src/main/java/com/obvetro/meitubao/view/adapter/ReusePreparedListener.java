/*
 * Finishes a holder's video startup once its MediaPlayer has prepared. It flags the holder as
 * prepared and records it under its current adapter position in playersByPosition while holding
 * that map's lock, then starts playback.
 */
package com.obvetro.meitubao.view.adapter;

import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.utils.DebugLog;

public class ReusePreparedListener implements MediaPlayer.OnPreparedListener {
    public final ReuseSurfaceListener reuseSurfaceListener;

    public ReusePreparedListener(ReuseSurfaceListener reuseSurfaceListener) {
        this.reuseSurfaceListener = reuseSurfaceListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        reuseSurfaceListener.holder.prepared = true;
        synchronized (reuseSurfaceListener.adapter.playersByPosition) {
            int pos = reuseSurfaceListener.holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && pos >= 0) {
                reuseSurfaceListener.adapter.playersByPosition.put(pos, reuseSurfaceListener.holder);
            } else {
                DebugLog.warn("ViewHolder位置无效，跳过添加到活动播放器列表");
            }
        }
        // prepared is already true here, so startVideo takes its direct path and starts the
        // player.
        reuseSurfaceListener.holder.startVideo();
    }
}
