/*
 * Tests the app's file helpers under Robolectric, with AppTu as the application. Texts saved under
 * a key are read back, and a text saved through StorageUtils is read through FileUtil. Base64
 * images are turned into files, and entries that cannot be decoded are dropped. Serialized objects
 * make a round trip through a file. A nested cache folder is sized, deleted and then recreated,
 * and byte counts are turned into readable text.
 */
package com.obvetro.meitubao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.obvetro.meitubao.utils.networkutil.AppTu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Files the app keeps: texts under a key, results saved from Base64, objects, folders and sizes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTu.class)
public class FileUtilTest {

    @Test
    public void textsAreKeptUnderTheirKeyIncludingTheEmptyOne() {
        // Before anything is saved, reading a key gives an empty string, not null.
        assertEquals("", FileUtil.readStringFromInternal("LABELS_FILE_NAME"));
        FileUtil.saveStringToInternal("labels.json", "LABELS_FILE_NAME");
        // the system-parameter cache is kept under the empty key (ResourceFileConfig.setParamMap)
        FileUtil.saveStringToInternal("[{\"paramName\":\"a\"}]", "");
        // Saved through StorageUtils but read through FileUtil.readString, so the two helpers must
        // use the same store.
        StorageUtils.saveStringToInternal("{\"id\":\"7\"}", "USER");

        assertEquals("labels.json", FileUtil.readStringFromInternal("LABELS_FILE_NAME"));
        assertEquals("[{\"paramName\":\"a\"}]", FileUtil.readStringFromInternal(""));
        assertEquals("{\"id\":\"7\"}", FileUtil.readString("USER"));
    }

    @Test
    public void base64ResultsBecomeFilesAndBadOnesAreLeftOut() throws Exception {
        // A 12×8 red bitmap, encoded as PNG and then as Base64 with NO_WRAP, as a server result
        // would arrive.
        Bitmap red = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        File dir = FileUtil.getExternalOrInternalDir("repaired");

        // The middle entry "%%%" is not valid Base64. Two paths back means that only the bad entry
        // was skipped, not the whole list.
        List<String> paths = FileUtil.saveBase64ImagesToFiles(Arrays.asList(image, "%%%", image), "ai_painting", dir);

        assertEquals(2, paths.size());
        for (String path : paths) {
            // Each file must decode to width 12 with red pixels, which shows the PNG bytes were
            // written unchanged.
            Bitmap back = BitmapFactory.decodeFile(path);
            assertEquals(12, back.getWidth());
            assertEquals(Color.RED, back.getPixel(3, 3));
        }
        String copy = new File(dir, "copy.png").getAbsolutePath();
        assertTrue(FileUtil.copyFile(paths.get(0), copy));
        assertEquals(new File(paths.get(0)).length(), new File(copy).length());
        String jpeg = new File(FileUtil.getPicturesDir(), "saved.jpg").getAbsolutePath();
        // For the JPEG only the height of 8 is checked, since JPEG compression can shift colours.
        assertTrue(FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, red, jpeg));
        assertEquals(8, BitmapFactory.decodeFile(jpeg).getHeight());
    }

    @Test
    public void objectsRoundTripAndAMissingFileGivesNull() {
        File file = new File(FileUtil.getExternalOrInternalDir("gif"), "gifs");
        HashMap<String, String> map = new HashMap<>();
        map.put("a", "b");
        assertTrue(FileUtil.writeObjectToFile(map, file));
        assertEquals(map, FileUtil.readObjectFromFile(file));
        // The file "none" was never written, so reading it gives null rather than an exception.
        assertNull(FileUtil.readObjectFromFile(new File(file.getParentFile(), "none")));
    }

    @Test
    public void clearingTheCacheDeletesEverythingAndSizesAreReadable() throws Exception {
        // 1536 + 512 = 2048 bytes in total, split between a nested folder and the top folder,
        // which the size text below gives as 2.0 KB.
        File cache = FileUtil.getCacheSubDir(".piccache");
        File nested = new File(cache, "a/b");
        nested.mkdirs();
        FileUtil.writeBytes(new byte[1536], new File(nested, "x.tmp").getAbsolutePath());
        FileUtil.writeBytes(new byte[512], new File(cache, "y.tmp").getAbsolutePath());

        assertEquals("2.0 KB", FileUtil.getDirectorySizeText(cache.getAbsolutePath()));
        // The true flag makes the delete recurse, so the nested a/b folder and the cache folder
        // itself are both removed.
        FileUtil.delete(cache, true);

        assertFalse(cache.exists());
        assertEquals("0.0 B", FileUtil.formatFileSize(0));
        // 1536 × 1024 = 1,572,864 bytes, which is 1.5 MiB and is shown as "1.5 MB".
        assertEquals("1.5 MB", FileUtil.formatFileSize(1536 * 1024));
        // Asking for the cache subfolder again recreates it after the delete.
        assertTrue(FileUtil.getCacheSubDir(".piccache").isDirectory());
    }
}
