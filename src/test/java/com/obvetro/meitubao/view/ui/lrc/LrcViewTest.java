package com.obvetro.meitubao.view.ui.lrc;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The music screen's lyrics: which line is sung at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LrcViewTest {

    @Test
    public void highlightsTheLastLineStartedAtThatTime() {
        LrcView view = new LrcView(RuntimeEnvironment.getApplication());
        // out of order, one line with two time tags, one line without a tag
        view.loadLrc("[00:10.00]c\n[00:01.00][00:05.5]a\nno time\n[00:03.50]b");
        assertEquals(4, view.lines.size());

        view.updateTime(0);
        assertEquals(0, view.currentLine);
        view.updateTime(3600);
        assertEquals("b", view.lines.get(view.currentLine).text);
        view.updateTime(5500);
        assertEquals(2, view.currentLine);
        assertEquals("a", view.lines.get(view.currentLine).text);
        view.updateTime(600000);
        assertEquals("c", view.lines.get(view.currentLine).text);

        view.loadLrc("");
        view.updateTime(1000);
        assertEquals(-1, view.currentLine);
    }
}
