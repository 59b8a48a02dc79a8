package com.obvetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

import com.obvetro.meitubao.nightmodel.utils.NightModePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings → night mode: day, night or follow the system, kept and applied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenUtilsTest {

    @Test
    public void choicesAreStoredAppliedAndSeenByTheDayNightFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, ScreenUtils.getNightModeSetting(activity));

        // NightActivity, dark chosen: theme colour 1 and night mode 1
        ScreenUtils.applyThemeColor(activity, 1);
        ScreenUtils.setNightMode(activity, 1);
        assertEquals(1, ScreenUtils.getNightMode(activity));
        assertTrue(NightModePrefs.isNightModeEnabled(activity));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        ScreenUtils.setNightMode(activity, 2);
        assertEquals(2, ScreenUtils.getStatusBarMode(activity));
        assertFalse(NightModePrefs.isNightModeEnabled(activity));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        // light chosen after following the system: only the theme colour is written, and it ends
        // the following
        ScreenUtils.applyThemeColor(activity, 0);
        assertEquals(0, ScreenUtils.getNightModeSetting(activity));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
