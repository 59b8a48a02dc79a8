/*
 * Makes thumbnail JPEGs from a video by playing it muted at 20x speed and copying the TextureView
 * frame each time playback passes the next target time. setupThumbnails creates the player, then
 * starts a background thread that fills thumbnailMillSecList with evenly spaced times. That thread
 * posts captureThumbnail to the UI thread, which polls every 30 ms, saves a frame, passes its path
 * and index to thumbnailCallback, and drops the first target. onFinishInflate must run before
 * capturing, since it binds textureView. releaseThumbnails empties the list, which ends the loop,
 * and releases the player.
 */
package com.video.player

import android.content.Context
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.video.player.player.PlayerFactory

class ThumbExoPlayerView(context: Context, attrs: AttributeSet?) :
    PlayerView(context, attrs) {

    private var player: SimpleExoPlayer? = null
    private lateinit var textureView: TextureView

    private lateinit var mediaPath: String
    /**
     * Number of frames saved so far, used both in the file name and as the callback index.
     */
    private var savedCount: Int = 0

    /**
     * Target times in milliseconds, in ascending order and consumed from the front.
     */
    val thumbnailMillSecList = arrayListOf<Long>()
    var playerListener: Player.EventListener = PlayerStateLogger()
    var thumbnailCallback: ((String, Int) -> Boolean)? = null

    class PlayerStateLogger : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.d(TAG, "player state $playbackState")
        }
    }

    private fun extractThumbnails(count: Int, intervalMs: Int) {
        // thumbnail list
        val ctx = context
        // If the duration cannot be read this is 0, so every target becomes 0.
        val videoDuration = VideoFrameUtils.getVideoDuration(ctx, mediaPath)
        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(mediaPath)
        mmr.release()
        var sent: Long = 0

        // playMillSec
        for (position in 0 until count) {
            // Times past the end are clamped. Example: duration 2500, interval 1000, count 5 gives
            // 0, 1000, 2000, 2500, 2500.
            if (sent <= videoDuration) {
                thumbnailMillSecList.add(sent)
                Log.d(TAG, "getThumbnail()  [$position] time:$sent")
                sent += intervalMs.toLong()
            } else {
                sent = videoDuration
                thumbnailMillSecList.add(sent)
                Log.d(TAG, "getThumbnail()  [$position] time:$sent")
                sent += intervalMs.toLong()
            }
        }
        // Runs the capture loop on the UI thread, where the player was created.
        post {
            captureThumbnail()
        }
    }

    private fun runCaptureLoop() {
        captureThumbnail()
    }

    fun setupThumbnails(
        source: String,
        intervalMs: Int,
        count: Int,
        callback: (String, Int) -> Boolean
    ) {
        mediaPath = source

        player = PlayerFactory.createPlayer(context, mediaPath, this, playerListener)
        player?.setVolume(0f)
        // repeat off
        player!!.setRepeatMode(Player.REPEAT_MODE_OFF)
        player!!.setPlayWhenReady(false)

        // 20x speed makes playback reach each target quickly.
        val params = PlaybackParameters(20F)
        getPlayer()!!.setPlaybackParameters(params)

        thumbnailCallback = callback

        Thread {
            extractThumbnails(count, intervalMs)
        }.start()
    }


    /**
     * Polls every 30 ms while the video plays, until no target times remain. A frame is grabbed
     * only once playback has passed the first target or has ended, so it comes slightly after
     * that time or at the end.
     */
    fun captureThumbnail() {
        if (thumbnailMillSecList.size == 0) {
            return
        }

        val target = thumbnailMillSecList[0]
        val playPosition = player!!.currentPosition

        // The ended state lets targets that playback never passes, such as clamped end times, take
        // the last frame.
        if (playPosition > target || player!!.playbackState == Player.STATE_ENDED) {
            player?.setPlayWhenReady(false)

            val bitmap = textureView.bitmap
            // If no bitmap is available, the target stays and is retried on the next tick.
            if (bitmap != null) {
                val outPath =
                    context.externalCacheDir!!.absolutePath + "/thumbnail_" + savedCount
                VideoFrameUtils.saveJpeg(bitmap, outPath)
                thumbnailCallback?.invoke(outPath, savedCount++)
                thumbnailMillSecList.removeAt(0)
            }
        }

        // Playback resumes on every tick, including the first call, which starts the video.
        player?.setPlayWhenReady(true)
        postDelayed({ runCaptureLoop() }, 30)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The cast requires the player's surface to be a TextureView, because captureThumbnail
        // reads frames from it.
        textureView = videoSurfaceView as TextureView
    }

    companion object {
        private const val TAG = "ThumbExoPlayerView"

    }

    /** Stops the frame capture (the loop ends on an empty list) and releases the player. */
    fun releaseThumbnails() {
        // An empty list makes the next tick return early, so polling stops.
        thumbnailMillSecList.clear()
        player?.release()
    }

    fun reset() {

    }
}
