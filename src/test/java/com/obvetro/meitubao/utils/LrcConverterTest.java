/*
 * Converts a JSON array of start_time and text entries into LRC lines with jsonToLrc. 5.91 s
 * becomes [00:05.91], and 65.5 s becomes [01:05.50]. Each line ends in a newline. The output must
 * not change under a German locale, so the dot stays the separator. One entry without start_time,
 * or null input, gives an empty string.
 */
package com.obvetro.meitubao.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The music screen's lyrics: the server's JSON subtitles become LRC lines. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LrcConverterTest {
    @Test
    public void convertsEntriesToTimedLines() {
        String lrc = LrcConverter.jsonToLrc(
                "[{\"start_time\":5.91,\"text\":\"la\"},{\"start_time\":65.5,\"text\":\"da\"}]");
        assertEquals("[00:05.91]la\n[01:05.50]da\n", lrc);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a device whose decimal separator is a comma
        try {
            assertEquals(lrc, LrcConverter.jsonToLrc(
                    "[{\"start_time\":5.91,\"text\":\"la\"},{\"start_time\":65.5,\"text\":\"da\"}]"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void oneBadEntryOrNoInputGivesNothing() {
        // The second entry has no start_time, and this empties the whole result rather than
        // dropping just that line.
        assertEquals("", LrcConverter.jsonToLrc("[{\"start_time\":1,\"text\":\"a\"},{\"text\":\"b\"}]"));
        assertEquals("", LrcConverter.jsonToLrc(null));
    }
}
