/*
 * Tests the table of saved creations through RepairedPicDao, with the shared test backend started
 * once for the class. The pic helper builds rows and find reads them back by PaintingsId. One test
 * covers the two ways an update behaves: a RETRY update, and an update that writes a finished
 * result. The other test seeds picture files and then runs removeProhibitedImages twice. The first
 * run only makes the reference picture exist, and the second sweeps the rows that were inserted in
 * between.
 */
package com.obvetro.meitubao.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.utils.StorageUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The creations' local table: what the creation flows insert and update, and the prohibited-image sweep. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalDatabaseTest {

    /**
     * Runs once, before any test in the class, so TestSupport.backend() has been called before the
     * DAO is first used.
     */
    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    /**
     * Builds a row that is not yet stored. Its createTime of 1000 is the baseline: a later result
     * write must leave a larger value.
     */
    private static RepairedPIC pic(String paintingsId, String status) {
        RepairedPIC pic = new RepairedPIC();
        pic.setPaintingsId(paintingsId);
        pic.setPaintingsStatus(status);
        pic.setControlNetType("0");
        pic.setCreateTime(1000L);
        return pic;
    }

    /**
     * Fails unless exactly one row carries the id, so a duplicate insert or a deleted row shows up
     * here and not as a wrong field later.
     */
    private static RepairedPIC find(String paintingsId) {
        List<RepairedPIC> found = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{paintingsId});
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void insertedTaskIsFoundAndItsResultWrittenByUpdate() {
        RepairedPicDao dao = RepairedPicDao.getInstance();
        // A positive return from insertPic is taken to mean the row was stored.
        assertTrue(dao.insertPic(pic("db-1", "RUNNING")) > 0);
        assertEquals("RUNNING", find("db-1").getPaintingsStatus());

        // RETRY changes the status alone; any other status writes the result and moves createTime up
        dao.updateRepairedPic("db-1", 0, 0, "RETRY", null, null, null, "[\"/a.png\"]", null, null, null, null);
        // This RETRY update passes an image list too. The checks on the next two lines confirm
        // that only the status changed, with createTime still 1000 and the image list still empty.
        assertEquals("RETRY", find("db-1").getPaintingsStatus());
        assertEquals(1000L, find("db-1").getCreateTime());
        assertTrue(android.text.TextUtils.isEmpty(find("db-1").getImage_list()));

        // A return of 1 means exactly one row matched the id. The height passed in, 768, is read
        // back from bitmap_height below.
        assertEquals(1, dao.updateRepairedPic("db-1", 512, 768, "SUCCESS", "/orig.png", null, "42",
                "[\"/a.png\"]", null, null, null, null));
        RepairedPIC done = find("db-1");
        assertEquals("SUCCESS", done.getPaintingsStatus());
        assertEquals("[\"/a.png\"]", done.getImage_list());
        assertEquals(768, done.getBitmap_height());
        assertTrue(done.getCreateTime() > 1000L);
    }

    @Test
    public void prohibitedImagesLeaveTheListAndARowWithNoneLeftIsDeleted() throws Exception {
        RepairedPicDao dao = RepairedPicDao.getInstance();
        // the reference picture is rebuilt from the asset on first use
        dao.removeProhibitedImages(RuntimeEnvironment.getApplication());
        // The reference is iv_prohibit.jpg, kept in the "repaired_befor" storage directory.
        File reference = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), "iv_prohibit.jpg");
        assertTrue(reference.exists());

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File blocked = new File(dir, "blocked.jpg");
        File blockedToo = new File(dir, "blocked2.jpg");
        File kept = new File(dir, "kept.jpg");
        // Both copies are byte for byte the reference picture, so the sweep is expected to treat
        // them as prohibited.
        copy(reference, blocked);
        copy(reference, blockedToo);
        // A solid blue 64×64 JPEG that is unlike the reference, so it must survive the sweep.
        Bitmap plain = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.BLUE);
        StorageUtils.saveHighQualityJpeg(plain, kept.getAbsolutePath(), 100);

        // Holds one blocked path and one kept path; after the sweep only the kept path should
        // remain.
        RepairedPIC mixed = pic("db-mixed", "SUCCESS");
        mixed.setImage_list("[\"" + blocked + "\",\"" + kept + "\"]");
        dao.insertPic(mixed);
        // Every path in this row is blocked, so the sweep is expected to delete the whole row.
        RepairedPIC allBlocked = pic("db-blocked", "SUCCESS");
        allBlocked.setImage_list("[\"" + blockedToo + "\"]");
        dao.insertPic(allBlocked);

        dao.removeProhibitedImages(RuntimeEnvironment.getApplication());

        assertEquals("[\"" + kept + "\"]", find("db-mixed").getImage_list());
        // Blocked files are removed from disk as well, while the kept file is left in place.
        assertFalse(blocked.exists());
        assertTrue(kept.exists());
        // Queries directly, because find would fail on the zero rows expected here.
        assertEquals(0, dao.queryPics("PaintingsId=?", new String[]{"db-blocked"}).size());
    }

    /**
     * REPLACE_EXISTING lets a rerun overwrite files left in the cache directory.
     */
    private static void copy(File from, File to) throws Exception {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
