package com.video.player

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import java.io.FileOutputStream
import java.io.IOException

object VideoFrameUtils {
    /**
     * Returns 0 when the source can't be opened or has no duration metadata, because every
     * exception is swallowed.
     */
    @JvmStatic
    fun getVideoDuration(context: Context, mediaPath: String): Long {
        val start = System.currentTimeMillis()
        var durationMs = 0L

        var retriever = MediaMetadataRetriever()

        var d: String? = null

        try {
            retriever.setDataSource(context, Uri.parse(mediaPath))
            d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            Log.e(TAG, "duration $d, use:" + (System.currentTimeMillis() - start) + "ms")
            // A null or non-numeric value throws here and ends up as 0.
            durationMs = d!!.toLong()
        } catch (e: Exception) {
        } finally {
            // The retriever is released on both the success and the failure path.
            retriever.release()
        }

        return durationMs
    }

    /**
     * Returns true only when compress reports success. An IOException, including a file that can't
     * be opened, gives false.
     */
    fun saveJpeg(bitmap: Bitmap, outBitmap: String, quality: Int = 50): Boolean {
        var r = false
        var outStream: FileOutputStream? = null
        try {
            outStream = FileOutputStream(outBitmap)
            //format:压缩的格式
            //quality:压缩的质量0~100，不压缩为100
            //Stream:输出流
            r = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream)
        } catch (e: IOException) {
        } finally {
            try {
                outStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return r
    }

    private const val TAG = "ThumbExoPlayerView"
}
