/*
 * Handles player setup and teardown for one TextureView surface, for either a staggered-list
 * holder or a video-list holder; a non-null videoHolder picks the video path in every callback.
 * Setup waits for onSurfaceTextureAvailable, and teardown happens in onSurfaceTextureDestroyed.
 * Both paths pass preparation events to PreparedListener and InfoListener built around this
 * object, and the staggered path also to ErrorListener. The staggered path also updates the
 * adapter's shared player count and tracked-player map under their locks.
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

/**
 * Creates a muted, looping MediaPlayer once a holder's TextureView surface exists. The holder may
 * have been rebound before this callback, so position, version and url captured at setup must all
 * still match.
 * For VideoPaintingsAdapter (installed by setupSurface) it builds a muted, looping player for url
 * once the surface exists and carries the bind position that PreparedListener's auto-start rule
 * uses.
 */
public class SurfaceListener implements TextureView.SurfaceTextureListener {
    /**
     * Set only by the staggered constructor; on the video path these stay null and version stays
     * 0.
     */
    StaggerdPaintingsAdapter adapter;
    StaggerdPaintingsAdapter.Holder holder;
    int version;
    public final int position;
    public final String url;
    /**
     * Set only by the video constructor; a non-null videoHolder is what routes each callback.
     */
    public VideoPaintingsAdapter videoAdapter;
    public VideoPaintingsAdapter.Holder videoHolder;
    /**
     * Kept so the video path can release the Surface it wrapped around the texture once the
     * texture is destroyed.
     */
    private Surface videoSurface;

    public SurfaceListener(StaggerdPaintingsAdapter adapter, StaggerdPaintingsAdapter.Holder holder, int version, int position, String url) {
        this.adapter = adapter;
        this.holder = holder;
        this.version = version;
        this.position = position;
        this.url = url;
    }

    public SurfaceListener(VideoPaintingsAdapter adapter, VideoPaintingsAdapter.Holder holder, String url, int position) {
        this.videoAdapter = adapter;
        this.videoHolder = holder;
        this.url = url;
        this.position = position;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        if (videoHolder != null) {
            try {
                // The new player is stored on the holder before any call that can throw, so the
                // catch below finds it there for releasePlayer.
                videoHolder.player = new MediaPlayer();
                MediaPlayerHelper.resetPlayer(videoHolder.player);
                videoHolder.player.setDataSource(url);
                videoSurface = new Surface(surface);
                videoHolder.player.setSurface(videoSurface);//绑定
                videoHolder.player.setVolume(0, 0);
                videoHolder.player.setLooping(true);
                if (videoHolder.player != null) {
                    videoHolder.player.prepareAsync();
                    videoHolder.player.setOnPreparedListener(new PreparedListener(this));
                    videoHolder.player.setOnInfoListener(new InfoListener(this));
                }
            } catch (Exception ex) {
                // Any failure, such as a bad url in setDataSource, is logged at info level and the
                // holder's player is released.
                DebugLog.info("播放失败" + ex.getMessage());
                videoHolder.releasePlayer();
            }
            return;
        }
        try {
            // SurfaceTexture回调时重新检查ViewHolder状态
            int currentPosition = holder.getAdapterPosition();
            // These four checks mirror those in PreparedListener: a recycled holder, a newer bind
            // version, a moved position or a different url each stops setup before any player is
            // counted.
            if (currentPosition == RecyclerView.NO_POSITION) {
                DebugLog.warn("🚫 SurfaceTexture回调中ViewHolder已被真正回收，拒绝创建");
                return;
            }

            // 验证版本和位置是否仍然有效
            if (holder.version != version) {
                DebugLog.warn("🚫 SurfaceTexture回调中版本不匹配，拒绝创建：当前=" + holder.version + ", 期望=" + version);
                return;
            }

            if (currentPosition != position) {
                DebugLog.warn("🚫 SurfaceTexture回调中位置变化，拒绝创建：当前=" + currentPosition + ", 期望=" + position);
                return;
            }

            // 检查URL是否仍然匹配
            if (!url.equals(holder.videoUrl)) {
                DebugLog.warn("🚫 SurfaceTexture回调中URL不匹配，拒绝创建：期望=" + holder.videoUrl + ", 实际=" + url);
                return;
            }

            // 检查播放器数量，避免过多实例
            synchronized (StaggerdPaintingsAdapter.getPlayerCountLock()) {
                // 检查计数器异常和负数问题
                if (StaggerdPaintingsAdapter.getPlayerCount() < 0) {
                    // A negative count is reset to 0 before incrementing, so a count left below
                    // zero does not carry into the new total.
                    DebugLog.error("🚨 创建前发现计数器为负数: " + StaggerdPaintingsAdapter.getPlayerCount() + "，重置为0");
                    StaggerdPaintingsAdapter.setPlayerCount(0);
                }

                // Reaching 6 only logs; creation still goes ahead and the count is incremented,
                // for example from 6 to 7.
                if (StaggerdPaintingsAdapter.getPlayerCount() >= 6) {
                    DebugLog.warn("MediaPlayer实例过多(" + StaggerdPaintingsAdapter.getPlayerCount() + "/6)，先清理隐藏的");
                }
                StaggerdPaintingsAdapter.incrementPlayerCount();
                DebugLog.debug("创建MediaPlayer实例(版本验证通过)，当前总数: " + StaggerdPaintingsAdapter.getPlayerCount());
            }

            // 创建MediaPlayer和Surface
            holder.mediaPlayer = new MediaPlayer();
            // The id joins the bind position and the current millisecond (position 3 gives mp_3_
            // followed by the time) and keys the holder in the global tracked-player map.
            holder.playerId = "mp_" + position + "_" + System.currentTimeMillis(); // 设置唯一ID

            // 添加MediaPlayer到全局追踪集合
            synchronized (StaggerdPaintingsAdapter.getTrackedPlayersLock()) {
                StaggerdPaintingsAdapter.getTrackedPlayers().put(holder.playerId, holder);
                DebugLog.debug("📋 全局追踪MediaPlayer(ID:" + holder.playerId + ", 位置:" + position + ")，总追踪数: " + StaggerdPaintingsAdapter.getTrackedPlayers().size());
            }

            // reset() leaves the player idle, the state setDataSource needs.
            holder.mediaPlayer.reset();
            holder.mediaPlayer.setDataSource(url);
            Surface playerSurface = new Surface(surface);
            holder.mediaPlayer.setSurface(playerSurface);
            playerSurface.release();
            holder.mediaPlayer.setVolume(0, 0);
            holder.mediaPlayer.setLooping(true);

            // 设置监听器
            holder.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            // All three listeners are attached before prepareAsync below, so a prepare or error
            // cannot arrive before its listener is in place.
            holder.mediaPlayer.setOnInfoListener(new InfoListener(this));
            holder.mediaPlayer.setOnErrorListener(new ErrorListener(this));

            // 异步准备
            holder.mediaPlayer.prepareAsync();

        } catch (Exception e) {
            // Any exception from the checks or the player setup is logged and ends in
            // holder.stopVideo().
            DebugLog.error("初始化播放器失败: " + e.getMessage());
            holder.stopVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // The video path releases the holder's player and then the wrapped Surface; the staggered
        // path leaves all cleanup to holder.releasePlayer().
        if (videoHolder != null) {
            // The null check below only matters if releasePlayer failed before clearing player.
            videoHolder.releasePlayer();
            if(videoHolder.player!=null){
                MediaPlayerHelper.releasePlayer(videoHolder.player);
                videoHolder.player=null;
            }
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            // Returning true lets TextureView release the SurfaceTexture itself once this callback
            // returns.
            return true;
        }
        holder.releasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        if (videoHolder != null) {
            return;
        }
        // 视频第一帧渲染完成，隐藏占位图显示视频
        if (!holder.firstFrameShown && holder.mediaPlayer != null) {
            // Hiding waits until the player reports playing. isPlaying can throw
            // IllegalStateException in states such as after release, so the check is wrapped in a
            // try.
            try {
                if (holder.mediaPlayer.isPlaying()) {
                    StaggerdPaintingsAdapter.Holder.hidePlaceholderOf(holder);
                    DebugLog.debug("视频首帧渲染完成，占位图已隐藏");
                }
            } catch (Exception e) {
                DebugLog.warn("检查首帧渲染时出错: " + e.getMessage());
            }
        }
    }
}
