/*
 * Robolectric tests drive the TestActivity screen through its views. One test types the same text
 * into both inputs and reads the comparison line. The other selects the second tab, then checks
 * the toast and the banner's picture count. Each test builds its own activity, so no state passes
 * between them.
 */
package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.obvetro.meitubao.R;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The debug widget screen compares two inputs, toasts the tab picked and shows its sample pictures. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenJobTest {

    @Test
    public void identicalInputsAreFullySimilar() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_1)).setText("月光下的猫");
        ((EditText) screen.findViewById(R.id.et_2)).setText("月光下的猫");
        screen.findViewById(R.id.butt).performClick();
        // The expected line joins the ratio 1.0 and the percentage 100.0 with six dashes, which is
        // the result for two equal strings.
        assertEquals("相似度1.0------100.0", ((TextView) screen.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void pickedTabIsToastedAndTheBannerHoldsTheSamplePictures() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Idling the main looper runs anything the tab selection posted, so the toast exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tab=" + tabs.getTabAt(1).getText(), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((Banner<?, ?>) screen.findViewById(R.id.banner)).getRealCount());
    }
}
