/*
 * Static conversions between Drawable, Bitmap and JPEG bytes, used to keep frames compressed in
 * memory and rebuild them when needed.
 */
package com.obvetro.meitubao.creator.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable already wraps a bitmap, which is returned directly rather than copied.
        // Any other drawable is drawn onto a new ARGB_8888 bitmap of its intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, which createBitmap rejects with an
            // exception.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must cover the canvas, or the drawable would draw at its old bounds and
            // leave the bitmap partly empty.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }
    }

    public static byte[] toJpegBytes(Bitmap bitmap){
        byte[] result = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream();// 字节数组输出流
            // 100 is the highest JPEG quality. JPEG stores no alpha, so transparency is lost in
            // the round trip.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);// 将位图压缩到指定的输出流
            byteArrayOutputStream.flush();
            result = byteArrayOutputStream.toByteArray(); // 创建分配字节数组并填写其内容
        }
        catch (IOException e)
        {
            // When this path is taken, result is still null, and null is returned.
            e.printStackTrace();
        }
        finally
        {
            if (byteArrayOutputStream != null)
            {
                try
                {
                    byteArrayOutputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    public static Bitmap fromBytes(byte[] bytes){
        // The whole array is decoded. decodeByteArray returns null when the bytes are not a
        // decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
