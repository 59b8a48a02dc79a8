/*
 * A frame source built from a list of bitmaps. The constructor JPEG-compresses each bitmap into a
 * queue and recycles it. next() removes and decodes the head of the queue, so frames come back in
 * list order, each one once. size() reports the list length, which stays fixed as frames are
 * consumed, while position counts calls to next(). add, finish and prepare do nothing.
 */
package com.obvetro.meitubao.creator.util;

import android.graphics.Bitmap;

import com.obvetro.meitubao.creator.ItemWriter;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BitmapListSource implements ItemWriter<Bitmap> {

    public int position = 0;

    public List<Bitmap> bitmaps;

    public Queue<byte[]> encodedFrames;

    public BitmapListSource(List<Bitmap> bitmaps) {

        this.bitmaps = bitmaps;
        encodedFrames = new LinkedList<>();

        // Store each frame JPEG-encoded and release the original bitmap
        for (int i = 0; i < this.bitmaps.size(); i++) {
            Bitmap bitmap = this.bitmaps.get(i);

            bitmap.copyPixelsToBuffer(ByteBuffer.allocate(bitmap.getByteCount()));
            byte[] bytes = BitmapUtils.toJpegBytes(bitmap);
            encodedFrames.add(bytes);
            // Recycling frees the pixel memory, but the list still holds the recycled bitmaps, so
            // afterwards only its size is used.
            bitmap.recycle();
        }

    }

    @Override
    public Bitmap next() {
        byte[] encodedBitmap = encodedFrames.poll();
        position++;
        return BitmapUtils.fromBytes(encodedBitmap);
    }

    @Override
    public void add(Bitmap item) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void prepare() {

    }

    @Override
    public int size() {
        return bitmaps.size();
    }
}
