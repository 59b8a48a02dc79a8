package com.obvetro.meitubao.view.adapter;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MediaPlayerHelper;

/**
 * Listener installed by setupSurface. It builds a muted, looping player for url once the surface
 * exists and carries the bind position that PreparedListener's auto-start rule uses.
 */
public class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final VideoPaintingsAdapter adapter;
    public final VideoPaintingsAdapter.Holder holder;
    public final String url;
    public final int position;

    public SurfaceListener(VideoPaintingsAdapter adapter, VideoPaintingsAdapter.Holder holder, String url, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.url = url;
        this.position = position;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        try {
            holder.player = new MediaPlayer();
            MediaPlayerHelper.resetPlayer(holder.player);
            holder.player.setDataSource(url);
            holder.player.setSurface(new Surface(surfaceTexture));//绑定
            holder.player.setVolume(0, 0);
            holder.player.setLooping(true);
            if (holder.player != null) {
                holder.player.prepareAsync();
                holder.player.setOnPreparedListener(new PreparedListener(this));
                holder.player.setOnInfoListener(new InfoListener(this));
            }
        } catch (Exception ex) {
            DebugLog.info("播放失败" + ex.getMessage());
            holder.releasePlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself. The null check below only
     * matters if releasePlayer failed before clearing player.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        holder.releasePlayer();
        if(holder.player!=null){
            MediaPlayerHelper.releasePlayer(holder.player);
            holder.player=null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
