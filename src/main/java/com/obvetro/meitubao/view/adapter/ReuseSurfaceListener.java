/*
 * Ties a holder's video to the lifecycle of its TextureView surface. When the surface becomes
 * available, it builds a new muted, looping MediaPlayer for url, binds it to a Surface that wraps
 * the texture, and prepares it asynchronously; ReusePreparedListener then registers and starts it.
 * When the surface is destroyed, it removes the holder from the adapter's position map and
 * releases both the player and the Surface.
 */
package com.obvetro.meitubao.view.adapter;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MediaPlayerHelper;

public class ReuseSurfaceListener implements TextureView.SurfaceTextureListener {
    public final VideoPaintingsAdapter adapter;
    public final VideoPaintingsAdapter.Holder holder;
    public final String url;
    /**
     * Kept between callbacks so that a newer texture can release the previous Surface before
     * wrapping a fresh one, and so that teardown can release it.
     */
    private Surface surface;

    public ReuseSurfaceListener(VideoPaintingsAdapter adapter, VideoPaintingsAdapter.Holder holder, String url) {
        this.adapter = adapter;
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        try {
            holder.player = new MediaPlayer();
            MediaPlayerHelper.resetPlayer(holder.player);
            holder.player.setDataSource(url);
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
            holder.player.setSurface(surface);//绑定
            holder.player.setVolume(0, 0);
            holder.player.setLooping(true);
            if (holder.player != null) {
                holder.player.prepareAsync();
                holder.player.setOnPreparedListener(new ReusePreparedListener(this));
            }
        } catch (Exception ex) {
            DebugLog.info("播放失败" + ex.getMessage());
            holder.releasePlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // The position check and the removal use the same lock as the prepared callback, so a
        // registration and a removal cannot interleave.
        synchronized (adapter.playersByPosition) {
            int posToRemove = holder.getAdapterPosition();
            if (posToRemove != RecyclerView.NO_POSITION && posToRemove >= 0) {
                adapter.removePlayerPosition(holder);
            } else {
                DebugLog.warn("ViewHolder位置无效，跳过从活动播放器列表移除");
            }
        }
        holder.releasePlayer();
        if(holder.player!=null){
            MediaPlayerHelper.releasePlayer(holder.player);
            holder.player=null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
