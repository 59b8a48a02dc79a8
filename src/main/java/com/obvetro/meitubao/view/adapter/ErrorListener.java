/*
 * Logs a MediaPlayer error for a staggered-list video holder, adding a readable message from the
 * adapter. It then passes the error to the adapter with the holder and the bind position captured
 * by the SurfaceListener.
 */
package com.obvetro.meitubao.view.adapter;

import android.media.MediaPlayer;

import com.obvetro.meitubao.utils.DebugLog;

class ErrorListener implements MediaPlayer.OnErrorListener {
    private final SurfaceListener surfaceListener;

    public ErrorListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugLog.error("MediaPlayer错误: what=" + what + ", extra=" + extra +
                " (" + StaggerdPaintingsAdapter.invokeErrorMessage(surfaceListener.adapter, what, extra) + ")");

        // 交给适配器处理播放错误
        StaggerdPaintingsAdapter.invokeHandleError(surfaceListener.adapter, surfaceListener.holder, what, extra, surfaceListener.position);

        // Returning true also stops MediaPlayer from calling its completion listener after this
        // error.
        return true; // 返回true表示已处理错误
    }
}
