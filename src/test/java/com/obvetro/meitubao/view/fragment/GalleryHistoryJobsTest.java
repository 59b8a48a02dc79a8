package com.obvetro.meitubao.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Gallery tab and the viewers it opens over the creations kept in the local DB (jobs 77–78). */
@RunWith(RobolectricTestRunner.class)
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
        assertTrue(await(() -> gallery.allPics.size() == 2));

        RecyclerView grid = gallery.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        int position = gallery.displayList.indexOf(gallery.allPics.get(1));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(UnlockPaintingsNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("type", -1));
        assertEquals("gal-old", gallery.allPics.get(1).getPaintingsId());
    }
}
