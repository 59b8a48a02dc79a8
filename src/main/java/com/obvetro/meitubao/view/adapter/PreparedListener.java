/*
 * Decides what happens when a muted preview player finishes preparing, in one of two modes picked
 * by which SurfaceListener constructor was used. For VideoPaintingsAdapter holders, it marks the
 * holder prepared and starts playback for the first four positions or for positions the adapter
 * has queued as pending. For StaggerdPaintingsAdapter holders, it rechecks that the holder still
 * shows the same item before handing off to the adapter's video bind.
 */
package com.obvetro.meitubao.view.adapter;

import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.utils.DebugLog;

public class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final SurfaceListener surfaceListener;

    public PreparedListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (surfaceListener.videoHolder != null) {
            surfaceListener.videoHolder.prepared = true;
            // Positions 0 to 3 start at once, are stored in playersByPosition while holding the
            // map's lock, and are reported through onHolderReady.
            if (surfaceListener.position < 4) {
                surfaceListener.videoHolder.startVideo();
                synchronized (surfaceListener.videoAdapter.playersByPosition) {
                    surfaceListener.videoAdapter.playersByPosition.put(surfaceListener.position, surfaceListener.videoHolder);
                }
                surfaceListener.videoAdapter.listener.onHolderReady(surfaceListener.position, surfaceListener.videoHolder);
            }
            // Pending positions also start. A position below 4 that is also pending is started and
            // reported twice; the break stops at the first match.
            if (!surfaceListener.videoAdapter.pendingPositions.isEmpty()) {
                for (int i = 0; i < surfaceListener.videoAdapter.pendingPositions.size(); i++) {
                    if (surfaceListener.position == surfaceListener.videoAdapter.pendingPositions.get(i)) {
                        surfaceListener.videoHolder.startVideo();
                        surfaceListener.videoAdapter.listener.onHolderReady(surfaceListener.position, surfaceListener.videoHolder);
                        break;
                    }
                }
            }
            // Video-adapter holders stop here and skip the staggered checks.
            return;
        }
        // 多重验证，防止异步回调时ViewHolder状态已改变
        int currentPosition = surfaceListener.holder.getAdapterPosition();

        // 验证1: ViewHolder是否仍然有效
        if (currentPosition == RecyclerView.NO_POSITION) {
            DebugLog.warn("🚫 onPrepared回调中ViewHolder已被回收，拒绝播放(期望位置:" + surfaceListener.position + ")");
            return;
        }

        // 验证2: 版本号是否匹配
        if (surfaceListener.holder.version != surfaceListener.version) {
            DebugLog.warn("🚫 onPrepared回调中版本不匹配，拒绝播放：当前=" + surfaceListener.holder.version + ", 期望=" + surfaceListener.version);
            return;
        }

        // 验证3: 位置是否匹配
        if (currentPosition != surfaceListener.position) {
            DebugLog.warn("🚫 onPrepared回调中位置变化，拒绝播放：当前=" + currentPosition + ", 期望=" + surfaceListener.position);
            return;
        }

        // 验证4: URL是否匹配
        if (!surfaceListener.url.equals(surfaceListener.holder.videoUrl)) {
            DebugLog.warn("🚫 onPrepared回调中URL不匹配，拒绝播放：期望=" + surfaceListener.holder.videoUrl + ", 实际=" + surfaceListener.url);
            return;
        }

        // 所有验证通过，安全播放
        DebugLog.debug("✅ onPrepared智能验证通过，开始播放(位置:" + surfaceListener.position + ", 版本:" + surfaceListener.version + ")");
        // The bind receives the position just read from the holder, which the checks above proved
        // equal to the captured one, plus the captured version.
        StaggerdPaintingsAdapter.invokeVideoBind(surfaceListener.adapter, surfaceListener.holder, currentPosition, surfaceListener.version);
    }
}
