package com.obvetro.meitubao.creator.encoder;

import android.graphics.Bitmap;

import com.obvetro.meitubao.creator.ProgressListener;
import com.obvetro.meitubao.creator.SizedIterator;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes the source's frames as a looping GIF89a animation.
 * <p>
 * The canvas takes the first frame's size; other frames are scaled to it. Each frame gets its own
 * 256-colour table: colours are counted in 5-bit-per-channel bins (every quality-th pixel; values
 * below 1 count as 1, the best) and the most frequent bins, each as the average of its colours,
 * make the table. Pixels map to the nearest table colour and the indices are LZW-compressed.
 */
public class FrameEncoder {

    public static final int MAX_CODES = 4096;

    public final SizedIterator<Bitmap> source;
    public final int fps;
    public final File output;
    public final int quality;
    public final ProgressListener listener;

    public FrameEncoder(SizedIterator<Bitmap> source, int fps, File output, int quality, ProgressListener listener) {
        this.source = source;
        this.fps = fps;
        this.output = output;
        this.quality = quality;
        this.listener = listener;
    }

    /**
     * @return false when there is no frame or the file cannot be written
     */
    public boolean encode() {
        int count = source.size();
        if (count <= 0) {
            return false;
        }
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
            int width = 0;
            int height = 0;
            int delay = Math.max(1, Math.round(100f / (fps > 0 ? fps : 10)));
            for (int i = 0; i < count; i++) {
                Bitmap frame = source.next();
                if (frame == null) {
                    continue;
                }
                if (width == 0) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                    writeHeader(out, width, height);
                }
                if (frame.getWidth() != width || frame.getHeight() != height) {
                    frame = Bitmap.createScaledBitmap(frame, width, height, true);
                }
                int[] argb = new int[width * height];
                frame.getPixels(argb, 0, width, 0, 0, width, height);
                writeFrame(out, argb, width, height, delay);
                if (listener != null) {
                    listener.onProgress((i + 1) * 100 / count);
                }
            }
            if (width == 0) {
                return false;
            }
            out.write(0x3B);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x00); // no global colour table
        out.write(0);    // background colour index
        out.write(0);    // square pixels
        // NETSCAPE2.0 application extension: loop forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    public void writeFrame(OutputStream out, int[] argb, int width, int height, int delay) throws IOException {
        int[] palette = buildPalette(argb, Math.max(1, quality));
        byte[] indices = mapToPalette(argb, palette);
        // graphic control extension: frame stays in place, delay in 1/100 s, no transparency
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x04});
        writeShort(out, delay);
        out.write(new byte[]{0x00, 0x00});
        // image descriptor with a 256-entry local colour table
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x80 | 0x07);
        for (int i = 0; i < 256; i++) {
            int c = i < palette.length ? palette[i] : 0;
            out.write((c >> 16) & 0xFF);
            out.write((c >> 8) & 0xFF);
            out.write(c & 0xFF);
        }
        out.write(8); // LZW minimum code size
        writeBlocks(out, lzw(indices));
        out.write(0);
    }

    /**
     * @return up to 256 RGB colours, most frequent bins first
     */
    public static int[] buildPalette(int[] argb, int sample) {
        int[] counts = new int[1 << 15];
        long[] sums = new long[(1 << 15) * 3];
        for (int i = 0; i < argb.length; i += sample) {
            int c = argb[i];
            int bin = bin(c);
            counts[bin]++;
            sums[bin * 3] += (c >> 16) & 0xFF;
            sums[bin * 3 + 1] += (c >> 8) & 0xFF;
            sums[bin * 3 + 2] += c & 0xFF;
        }
        Integer[] bins = new Integer[1 << 15];
        int used = 0;
        for (int b = 0; b < counts.length; b++) {
            if (counts[b] > 0) {
                bins[used++] = b;
            }
        }
        Arrays.sort(bins, 0, used, (a, b) -> counts[b] - counts[a]);
        int[] palette = new int[Math.min(256, used)];
        for (int i = 0; i < palette.length; i++) {
            int b = bins[i];
            int n = counts[b];
            palette[i] = (int) (sums[b * 3] / n) << 16 | (int) (sums[b * 3 + 1] / n) << 8 | (int) (sums[b * 3 + 2] / n);
        }
        return palette;
    }

    public static byte[] mapToPalette(int[] argb, int[] palette) {
        short[] cache = new short[1 << 15];
        Arrays.fill(cache, (short) -1);
        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int bin = bin(argb[i]);
            if (cache[bin] < 0) {
                cache[bin] = (short) nearest(palette, argb[i]);
            }
            indices[i] = (byte) cache[bin];
        }
        return indices;
    }

    public static int nearest(int[] palette, int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = ((palette[i] >> 16) & 0xFF) - r;
            int dg = ((palette[i] >> 8) & 0xFF) - g;
            int db = (palette[i] & 0xFF) - b;
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    public static int bin(int c) {
        return ((c >> 19) & 0x1F) << 10 | ((c >> 11) & 0x1F) << 5 | ((c >> 3) & 0x1F);
    }

    /**
     * GIF LZW for 8-bit indices: clear code 256, end code 257, codes of 9 to 12 bits written
     * least significant bit first; the table restarts with a clear code when it holds 4096 codes.
     */
    public static byte[] lzw(byte[] indices) {
        LzwWriter writer = new LzwWriter();
        int[] table = new int[MAX_CODES << 8];
        writer.write(256);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            int key = prefix << 8 | k;
            if (table[key] != 0) {
                prefix = table[key] - 1;
                continue;
            }
            writer.write(prefix);
            if (writer.nextCode < MAX_CODES) {
                table[key] = writer.nextCode + 1;
                writer.nextCode++;
            } else {
                Arrays.fill(table, 0);
                writer.nextCode = 258;
                writer.clearPending = true;
                writer.write(256);
            }
            prefix = k;
        }
        writer.write(prefix);
        writer.write(257);
        return writer.finish();
    }

    public static class LzwWriter {
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        public int codeSize = 9;
        public int nextCode = 258;
        public boolean clearPending;
        public int bits;
        public int bitCount;

        /**
         * Writes code at the current width, then widens the codes once the next code to assign no
         * longer fits (or narrows them to 9 bits after a clear code).
         */
        public void write(int code) {
            bits |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                bytes.write(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
            if (clearPending) {
                codeSize = 9;
                clearPending = false;
            } else if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
        }

        public byte[] finish() {
            if (bitCount > 0) {
                bytes.write(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            return bytes.toByteArray();
        }
    }

    public static void writeBlocks(OutputStream out, byte[] data) throws IOException {
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            out.write(length);
            out.write(data, offset, length);
        }
    }

    public static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
