package com.obvetro.meitubao.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.view.activity.HistoryActivity;
import com.obvetro.meitubao.view.activity.HistoryPreviewActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Gallery tab and the viewers it opens over the creations kept in the local DB (jobs 77–78). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryHistoryJobsTest {

    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    static RepairedPIC creation(String paintingsId, long createTime) {
        RepairedPIC pic = new RepairedPIC();
        pic.setPaintingsId(paintingsId);
        pic.setPaintingsStatus("SUCCESS");
        pic.setControlNetType("0");
        pic.setCreateTime(createTime);
        pic.setImage_list("[\"/sdcard/" + paintingsId + ".png\"]");
        RepairedPicDao.getInstance().insertPic(pic);
        return pic;
    }

    @Test
    public void galleryListsTheCreationsAndOpensTheTappedOneAmongTheFinished() {
        creation("gal-old", 1_000L);
        creation("gal-new", 2_000L);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HistoryFragment2 gallery = new HistoryFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        assertTrue(await(() -> indexOf(gallery, "gal-old") > indexOf(gallery, "gal-new") && indexOf(gallery, "gal-new") >= 0));

        RecyclerView grid = gallery.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        int index = indexOf(gallery, "gal-old");
        grid.findViewHolderForAdapterPosition(gallery.displayList.indexOf(gallery.allPics.get(index))).itemView.performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(UnlockPaintingsNewActivity.class.getName(), opened.getComponent().getClassName());
        int finishedBefore = 0;
        for (RepairedPIC each : gallery.allPics.subList(0, index)) {
            finishedBefore += "SUCCESS".equals(each.getPaintingsStatus()) ? 1 : 0;
        }
        assertEquals("its place among the finished ones", finishedBefore, opened.getIntExtra("type", -1));
    }

    @Test
    public void aLongPressSelectsAndDeleteRemovesTheCreationOnceConfirmed() {
        creation("gal-del", 4_000L);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HistoryFragment2 gallery = new HistoryFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        assertTrue(await(() -> indexOf(gallery, "gal-del") >= 0));
        RecyclerView grid = gallery.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(gallery.displayList.indexOf(gallery.allPics.get(indexOf(gallery, "gal-del"))))
                .itemView.performLongClick();

        gallery.getView().findViewById(R.id.tv_history2_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        assertTrue(await(() -> RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{"gal-del"}).isEmpty()));
        assertTrue(await(() -> indexOf(gallery, "gal-del") < 0 && !gallery.editMode));
    }

    @Test
    public void repairHistoryGroupsTheRecordsByDayNewestFirst() throws Exception {
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        creation("day2-late", time.parse("2031-01-02 11:00").getTime());
        creation("day1", time.parse("2031-01-01 09:00").getTime());
        creation("day2-early", time.parse("2031-01-02 08:00").getTime());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertTrue(await(() -> history.historyAdapter.groups.size() >= 2));

        List<List<RepairedPIC>> groups = history.historyAdapter.groups;
        assertEquals(2, groups.get(0).size());
        assertEquals("day2-late", groups.get(0).get(0).getPaintingsId());
        assertEquals("day2-early", groups.get(0).get(1).getPaintingsId());
        assertEquals("day1", groups.get(1).get(0).getPaintingsId());
    }

    /** An unpaid cut-out costs points to save: short of them the pay choice shows, with them they are spent. */
    @Test
    public void savingAnUnpaidCutoutNeedsAndSpendsPoints() throws Exception {
        User guest = TestSupport.guest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as LauncherActivity does at start: the tools' costs from function-clicks/getOrder
        AppConfig.toolboxList = new Gson().fromJson(MeituApi.getInstance().getOrder(), new TypeToken<List<ToolboxInfo>>() {
        }.getType());
        RepairedPIC pic = creation("cut-1", 5_000L);
        pic.setTitle("抠图换背景");
        pic.setPath(picture("cut.png", 200).getAbsolutePath());
        standin.backend.Store.User account = TestSupport.backend().store.users.get(Integer.parseInt(guest.getId()));
        account.diamonds = 0;
        account.vip = false;
        MeituApi.getInstance().refreshUserData();

        HistoryPreviewActivity preview = Robolectric.buildActivity(HistoryPreviewActivity.class,
                new Intent().putExtra("extra_pic_bean", pic)).setup().get();
        int before = FileUtil.getPicturesDir().listFiles().length;
        preview.findViewById(R.id.fl_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the pay choice", preview.payDialog.isShowing());
        assertEquals(before, FileUtil.getPicturesDir().listFiles().length);

        account.diamonds = 10;
        MeituApi.getInstance().refreshUserData();
        preview.findViewById(R.id.fl_save).performClick();
        assertTrue(await(() -> FileUtil.getPicturesDir().listFiles().length == before + 1 && account.diamonds == 8));
    }

    private static int indexOf(HistoryFragment2 gallery, String paintingsId) {
        for (int i = 0; i < gallery.allPics.size(); i++) {
            if (paintingsId.equals(gallery.allPics.get(i).getPaintingsId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void historyPreviewSavesTheSideChosenToTheGallery() throws Exception {
        TestSupport.guest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RepairedPIC pic = creation("prev-1", 3_000L);
        pic.setOriginal_path(picture("before.png", 300).getAbsolutePath());
        pic.setPath(picture("after.png", 600).getAbsolutePath());
        HistoryPreviewActivity preview = Robolectric.buildActivity(HistoryPreviewActivity.class,
                new Intent().putExtra("extra_pic_bean", pic)).setup().get();
        preview.findViewById(R.id.iv_history_original).performClick();
        File[] before = FileUtil.getPicturesDir().listFiles();
        preview.findViewById(R.id.fl_save).performClick();
        assertTrue(await(() -> FileUtil.getPicturesDir().listFiles().length == before.length + 1));
        File saved = null;
        for (File f : FileUtil.getPicturesDir().listFiles()) {
            if (!java.util.Arrays.asList(before).contains(f)) {
                saved = f;
            }
        }
        assertEquals("the original was saved", 300, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
    }

    private static File picture(String name, int width) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
