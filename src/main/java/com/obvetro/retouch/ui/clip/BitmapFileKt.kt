/*
 * Decodes a bitmap from a file path or an input stream, closing the file stream afterwards and
 * turning decode failures into a null result.
 */
package com.obvetro.retouch.ui.clip

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.FileInputStream
import java.io.InputStream

fun decodeFile(file: String): Bitmap? {
    val stream = FileInputStream(file)
    try {
        return decodeStream(stream)
    } finally {
        stream.close()
    }
}

fun decodeStream(inputStream: InputStream): Bitmap? {
    val options = BitmapFactory.Options()
    options.inPurgeable = true
    options.inInputShareable = true

    // Any Throwable is caught here, including out-of-memory errors, so a decode that fails for any
    // reason yields null.
    return try {
        BitmapFactory.decodeStream(inputStream, null, options)
    } catch (t: Throwable) {
        null
    }
}
