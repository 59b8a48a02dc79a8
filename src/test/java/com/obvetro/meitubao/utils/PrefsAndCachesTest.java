/*
 * Tests settings and the small shared caches under AppTu. The settings part shows that PrefsHelper
 * and AppPrefs hand out one object with its defaults, and that a key with no default reads back as
 * -1. PaintingCache must hand back the very list it was given. ChannelFreeTime is counted down
 * from values seeded in its preferences file, and a channel with nothing stored gives 0.
 * ParentalControlHelper checks the password and the enabled flag that another screen writes.
 * Resetting AppPrefs.instance before each test makes every test read this test's application.
 */
package com.obvetro.meitubao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** Settings and hand-over caches shared between screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTu.class)
public class PrefsAndCachesTest {

    @Before
    public void freshPrefs() {
        AppPrefs.instance = null; // it keeps the settings of the first app it saw; this test's app has fresh ones
    }

    @Test
    public void prefsHelperAndAppPrefsShareOneStoreWithItsDefaults() {
        // assertSame proves that both accessors return one object, so a value written through
        // either one is seen through the other.
        assertSame(AppPrefs.getInstance(), PrefsHelper.getInstance());
        // KEY_TOUTIAO_SHOWBING defaults to true, and the next two lines show a write of false
        // through one accessor being read back through the other.
        assertTrue(PrefsHelper.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING"));
        PrefsHelper.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
        assertFalse(AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING"));
        // a key without a default is not readable back
        PrefsHelper.getInstance().putInt("NO_SUCH_KEY", 5);
        // Even right after a put of 5, a key without a default is read back as -1.
        assertEquals(-1, PrefsHelper.getInstance().getInt("NO_SUCH_KEY"));
    }

    @Test
    public void theResultViewerReadsTheListTheLastScreenHandedOver() {
        List<RepairedPIC> pics = Collections.singletonList(new RepairedPIC());
        PaintingCache.getInstance().setPics(pics);
        // The same list object comes back, not a copy.
        assertSame(pics, PaintingCache.getInstance().getPaintings());
        PaintingCache.getInstance().setList(null);
        // After setList(null), getPicList gives an empty list, not null.
        assertTrue(PaintingCache.getInstance().getPicList().isEmpty());
    }

    @Test
    public void channelFreeUsesAreCountedDownAndNeverGranted() {
        // Channel 65540 has nothing stored, so both counts are 0, and consuming a use leaves the
        // count at 0.
        assertEquals(0, ChannelFreeTime.getRemainingFreeTimes(65540));
        assertEquals(0, ChannelFreeTime.getFreeDays(65540));
        ChannelFreeTime.consumeFreeTime(65540);
        assertEquals(0, ChannelFreeTime.getRemainingFreeTimes(65540));

        // Seeds a count of 2 for channel 65555 under the key "times_65555". Three uses follow, and
        // the test expects 0 afterwards, not -1.
        AppTu.getInstance().getSharedPreferences("channel_free_time", Context.MODE_PRIVATE)
                .edit().putInt("times_65555", 2).commit();
        ChannelFreeTime.consumeFreeTime(65555);
        ChannelFreeTime.useOnce(65555);
        ChannelFreeTime.consumeFreeTime(65555);
        assertEquals(0, ChannelFreeTime.getRemainingTimes(65555));
    }

    @Test
    public void parentalModePasswordMustMatchTheOneSet() {
        Context context = AppTu.getInstance();
        // With no password stored, even an empty guess is rejected.
        assertFalse(ParentalControlHelper.checkPassword(context, ""));
        // as ParentalPasswordActivity saves it
        context.getSharedPreferences("parental_control", Context.MODE_PRIVATE).edit()
                .putString("password", "1234").putBoolean("enabled", true).commit();
        assertTrue(ParentalControlHelper.isParentalModeEnabled(context));
        assertTrue(ParentalControlHelper.checkPassword(context, "1234"));
        assertFalse(ParentalControlHelper.checkPassword(context, "4321"));
        // Turning the mode off clears the flag that was set above.
        ParentalControlHelper.setParentalModeEnabled(context, false);
        assertFalse(ParentalControlHelper.isParentalModeEnabled(context));
    }
}
