/*
 * Tests the LuckyMonkeyPanelView raffle wheel by advancing the main looper's clock with run, so
 * the wheel's timed steps happen without real waiting. Each test builds a fresh panel with eight
 * prizes whose ids are 100 to 107. One test asks the wheel to stop on a drawn id, then checks the
 * final index and that the listener fired exactly once. The other stops the wheel by hand and
 * checks that it freezes where it is and the listener is never called.
 */
package com.obvetro.meitubao.view.ui.nineluckypan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obvetro.meitubao.Infos.ShowRaffleConfinInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The raffle: the wheel stops on the cell of the prize the server drew. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LuckyMonkeyPanelViewTest {

    private LuckyMonkeyPanelView panel() {
        LuckyMonkeyPanelView panel = new LuckyMonkeyPanelView(RuntimeEnvironment.getApplication());
        List<ShowRaffleConfinInfo.ObjDTO> prizes = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            ShowRaffleConfinInfo.ObjDTO prize = new ShowRaffleConfinInfo.ObjDTO();
            // Setting the id to 100 + i ties each prize id to index i, so tryToStop(105) is
            // expected to end on index 5.
            prize.setId(100 + i);
            prize.setPrizeName("prize " + i);
            prizes.add(prize);
        }
        panel.setRaffleInfo(prizes);
        return panel;
    }

    /**
     * idleFor runs every main-looper task that falls due within ms of virtual time, in order, so
     * the wheel's steps advance the same way on every run.
     */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void stopsOnTheDrawnPrizeAndTellsTheListenerOnce() {
        LuckyMonkeyPanelView panel = panel();
        AtomicInteger ends = new AtomicInteger();
        panel.startGame();
        run(1000);
        assertTrue(panel.isGameRunning());
        panel.tryToStop(105);
        // The listener is attached after tryToStop, yet the test still expects exactly one end
        // call. So the end has to be reported during the later run, not inside tryToStop.
        panel.setGameListener(ends::incrementAndGet);
        run(10000);
        assertFalse(panel.isGameRunning());
        assertEquals(5, panel.currentIndex);
        assertEquals(1, ends.get());
        // Two more seconds of looper time must leave the wheel at index 5.
        run(2000);
        assertEquals(5, panel.currentIndex);
    }

    @Test
    public void stopGameHaltsWithoutTellingTheListener() {
        LuckyMonkeyPanelView panel = panel();
        AtomicInteger ends = new AtomicInteger();
        panel.setGameListener(ends::incrementAndGet);
        panel.startGame();
        run(500);
        panel.stopGame();
        // Records where stopGame left the wheel. Five further seconds must not move it, and the
        // end count must stay at 0.
        int at = panel.currentIndex;
        run(5000);
        assertFalse(panel.isGameRunning());
        assertEquals(at, panel.currentIndex);
        assertEquals(0, ends.get());
    }
}
