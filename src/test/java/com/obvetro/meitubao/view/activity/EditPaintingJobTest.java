package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 30: the post-edit hub opens on a finished painting, and its "more" menu hands the picture on. */
@RunWith(RobolectricTestRunner.class)
public class EditPaintingJobTest {

    @Test
    public void moreMenuOpensWatermarkOnThePainting() throws Exception {
        TestSupport.guest();
        RepairedPIC pic = AiToolsJobsTest.finishedPainting();
        ArrayList<SendTypeInfo> more = new ArrayList<>();
        more.add(new SendTypeInfo(R.mipmap.iv_ai_default, "添加水印", 6));
        Intent intent = new Intent().putExtra("mMoreTypeInfos", more)
                .putExtra("extra_current_path", pic.getPath()).putExtra("bannerPosition", 0);
        EditPaintingActivity activity = Robolectric.buildActivity(EditPaintingActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recy_more);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AddWaterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pic.getPath(), next.getStringExtra("originalPath"));
    }
}
