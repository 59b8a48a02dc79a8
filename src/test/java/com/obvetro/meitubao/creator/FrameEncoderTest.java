/*
 * Encodes Bitmap frames with FrameEncoder and reads the file back with Glide's StandardGifDecoder.
 * The first test checks size, frame count, looping, per-frame delay, colours and progress
 * callbacks for three solid frames. The second checks an exact pixel round trip for one noisy
 * frame. The third checks that an empty source yields no success. decode also checks the GIF89a
 * signature and the 0x3B trailer byte before parsing, and Provider hands the decoder plain new
 * buffers.
 */
package com.obvetro.meitubao.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.obvetro.meitubao.creator.encoder.FrameEncoder;
import com.obvetro.meitubao.creator.util.BitmapListSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The GIF maker: frames become a looping GIF89a that a standard decoder reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameEncoderTest {
    /**
     * Each test gets a fresh folder, which is deleted afterward.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void framesFromTheListSourceDecodeBackWithTheirColoursAndTiming() throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        List<Bitmap> frames = new ArrayList<>();
        for (int colour : colours) {
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colour);
            frames.add(frame);
        }
        final List<Integer> progress = new ArrayList<>();
        File out = new File(folder.getRoot(), "made.gif");

        // With 5 as the second argument each frame is expected to carry a 200 ms delay, and with 0
        // as the fourth the GIF is expected to loop forever.
        boolean written = new FrameEncoder(new BitmapListSource(frames), 5, out, 0, progress::add).encode();

        assertTrue(written);
        // Progress is an integer percent after each frame: 1/3 gives 33, 2/3 gives 66, 3/3 gives
        // 100.
        assertEquals(Arrays.asList(33, 66, 100), progress);
        StandardGifDecoder decoder = decode(out);
        assertEquals(3, decoder.getFrameCount());
        assertEquals(40, decoder.getWidth());
        assertEquals(30, decoder.getHeight());
        assertEquals(GifDecoder.TOTAL_ITERATION_COUNT_FOREVER, decoder.getTotalIterationCount());
        for (int colour : colours) {
            // advance must run before each frame is read; the first call moves to frame 0.
            decoder.advance();
            assertEquals(200, decoder.getNextDelay());
            Bitmap frame = decoder.getNextFrame();
            // Opposite corners are compared with a tolerance, since colour reduction may shift a
            // channel slightly.
            assertClose(colour, frame.getPixel(0, 0));
            assertClose(colour, frame.getPixel(39, 29));
        }
    }

    @Test
    public void longNoisyFrameSurvivesTableResetsExactly() throws Exception {
        // 200 colours on a 32-step grid are their own palette entries, so the round trip must be
        // exact; 160x160 noise fills the 4096-code LZW table several times over.
        int[] palette = new int[200];
        for (int i = 0; i < palette.length; i++) {
            // i is split as i%8, (i/8)%5 and i/40, so each index gives a distinct colour; for
            // example i = 41 gives rgb(32, 0, 32).
            palette[i] = Color.rgb((i % 8) * 32, ((i / 8) % 5) * 32, (i / 40) * 32);
        }
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(7);
        int[] pixels = new int[160 * 160];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = palette[random.nextInt(palette.length)];
        }
        Bitmap frame = Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888);
        File out = new File(folder.getRoot(), "noise.gif");

        // A null progress callback is accepted.
        assertTrue(new FrameEncoder(single(frame), 10, out, 1, null).encode());

        StandardGifDecoder decoder = decode(out);
        decoder.advance();
        Bitmap decoded = decoder.getNextFrame();
        int[] back = new int[pixels.length];
        // Stride 160 copies the decoded frame row for row into the same layout as the source
        // array.
        decoded.getPixels(back, 0, 160, 0, 0, 160, 160);
        assertTrue(Arrays.equals(pixels, back));
    }

    @Test
    public void nothingToEncodeWritesNoGif() {
        File out = new File(folder.getRoot(), "empty.gif");
        // encode reports false for a source of size zero; the file itself is not checked.
        assertFalse(new FrameEncoder(single(), 10, out, 0, null).encode());
    }

    /**
     * Wraps the given frames as a SizedIterator; next has no end check, so a call past the last
     * frame throws ArrayIndexOutOfBoundsException.
     */
    private static SizedIterator<Bitmap> single(Bitmap... frames) {
        return new SizedIterator<Bitmap>() {
            int next;

            @Override
            public Bitmap next() {
                return frames[next++];
            }

            @Override
            public int size() {
                return frames.length;
            }
        };
    }

    private static StandardGifDecoder decode(File gif) throws Exception {
        byte[] data = Files.readAllBytes(gif.toPath());
        assertEquals("GIF89a", new String(data, 0, 6, "US-ASCII"));
        // 0x3B is the GIF trailer byte, so the encoder must have closed the stream.
        assertEquals(0x3B, data[data.length - 1]);
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        // The decoder is built only from a header that parsed with STATUS_OK.
        assertEquals(GifDecoder.STATUS_OK, header.getStatus());
        return new StandardGifDecoder(new Provider(), header, ByteBuffer.wrap(data));
    }

    private static void assertClose(int expected, int actual) {
        // Each channel may differ by less than 12; the hex of the actual pixel is the failure
        // message.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /**
     * Allocates fresh bitmaps and arrays on every request; release does nothing, so the garbage
     * collector reclaims them.
     */
    private static class Provider implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
