/*
 * Runs MeituApi against the test backend, which TestSupport.backend() returns before each test.
 * The first test saves the parameters and a guest, overwrites the server fields and compression
 * quality, and then calls GuideActivity.restartApp. It then polls until the values the backend
 * names are back in place. The second test funds a guest, posts a reward, and reads it back from
 * both the feed list and the poster's own list.
 */
package com.obvetro.meitubao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.activity.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/**
 * MeituApi and ConfigLoader against the backend stand-in: the remote config read on a process restart
 * points the app at the servers it names, and the two bounty lists store each reward value alike.
 */
@RunWith(RobolectricTestRunner.class)
public class MeituApiStandInTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @Test
    public void restartReloadsTheRemoteConfigAndItsServers() throws Exception {
        // An earlier launch saved the config and the guest; the new process starts from the defaults.
        MeituApi.getInstance().refreshSysParams(true);
        TestSupport.guest();
        // These overwrites act as a fresh process's values; after the restart, each one must be
        // replaced by the backend's value.
        MeituApi.analyseServerUrl = "http://203.0.113.10:9500/";
        AppConfig.backupServerAddress = "203.0.113.20:9500";
        AppConfig.compressionQuality = 0;

        Robolectric.buildActivity(GuideActivity.class).get().restartApp();
        // Waits up to 100 × 100 ms, about ten seconds, for the backup address to match the
        // backend's text URL. If it never does, the asserts below fail.
        for (int i = 0; i < 100 && !backend.textUrl().equals(AppConfig.backupServerAddress); i++) {
            Thread.sleep(100);
        }

        assertEquals(backend.textUrl(), AppConfig.backupServerAddress);
        assertEquals(backend.aiBaseUrl(), MeituApi.analyseServerUrl);
        assertEquals(backend.apiBaseUrl(), MeituApi.apiBaseUrl);
        // The quality of 0 set above must come back as 0.8, compared with a delta of 0.
        assertEquals(0.8, AppConfig.compressionQuality, 0);
    }

    @Test
    public void bothBountyListsKeepEachRewardValueInTheSameField() throws Exception {
        MeituApi.getInstance().refreshSysParams(true);
        User poster = TestSupport.guest();
        // Gives the poster 10 diamonds straight in the backend's store before posting a reward
        // worth 2.
        backend.store.users.get(Integer.parseInt(poster.getId())).diamonds = 10;
        MeituApi.getInstance().releaseReward("画一只猫", "橘猫", 2, 1, "2030-01-01 00:00:00", null, 0);

        LocalResource fromFeed = MeituApi.getInstance().getRewards(1).get(0);
        LocalResource fromPoster = MeituApi.getInstance().getRewardsByUser(1, null, Integer.parseInt(poster.getId())).get(0);
        // Both lists must fill LocalResource the same way: name holds the poster id, version holds
        // the title, width holds the reward value 2, and selected is false.
        for (LocalResource reward : new LocalResource[]{fromFeed, fromPoster}) {
            assertEquals(poster.getId(), reward.getName());
            assertEquals("画一只猫", reward.getVersion());
            assertEquals(2, reward.getWidth());
            assertFalse(reward.isSelected());
        }
    }
}
