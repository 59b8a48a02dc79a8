/*
 * Helpers for the thumbnail view: one reads a video's duration in milliseconds through
 * MediaMetadataRetriever, the other writes a bitmap as a JPEG file. Both report the failures they
 * catch through their return value, 0 or false.
 */
package com.video.player

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import java.io.FileOutputStream
import java.io.IOException

object VideoFrameUtils {
    @JvmStatic
    fun getVideoDuration(context: Context, mediaPath: String): Long {
        val start = System.currentTimeMillis()
        var durationMs = 0L

        var retriever = MediaMetadataRetriever()

        var durationText: String? = null

        try {
            retriever.setDataSource(context, Uri.parse(mediaPath))
            durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            Log.e(TAG, "duration $durationText, use:" + (System.currentTimeMillis() - start) + "ms")
            // Missing or non-numeric metadata throws here and is caught, leaving the result at 0.
            durationMs = durationText!!.toLong()
        } catch (e: Exception) {
        } finally {
            // Releases the native retriever whether or not the read succeeded.
            retriever.release()
        }

        return durationMs
    }

    fun saveJpeg(bitmap: Bitmap, outPath: String, quality: Int = 50): Boolean {
        var saved = false
        var outStream: FileOutputStream? = null
        try {
            outStream = FileOutputStream(outPath)
            //format:压缩的格式
            //quality:压缩的质量0~100，不压缩为100
            //Stream:输出流
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream)
        } catch (e: IOException) {
        } finally {
            try {
                // The stream is closed even after a failure, and a close error is only printed and
                // does not change the result.
                outStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return saved
    }

    private const val TAG = "ThumbExoPlayerView"
}
