/*
 * Unit tests of `LyricInfo.parse`, which reads LRC text. They check that time tags become
 * milliseconds, that lines are sorted by time and repeated once for each of their tags, that an
 * offset tag is applied, and that text with no times is typed as plain or as none. `lines` prints
 * each parsed line as "time text" so that one string compare checks both the order and the values.
 */
package app.lrc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LyricInfoTest {

    /** The lines as "time text", one a line. */
    private static String lines(LyricInfo info) {
        // A line with no time prints as -1.
        StringBuilder out = new StringBuilder();
        for (LyricInfo.Line line : info.getLines()) {
            out.append(line.getTime()).append(' ').append(line.getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void timesAreReadToTheMillisecondAndLinesSortedByTime() {
        LyricInfo info = LyricInfo.parse("[ti:Song]\r\n[ar:Ann]\n[01:02.5]half\n[1:02.05]hundredths\n[00:03.125]ms\n[00:01]whole\n\n[00:04.00]");
        assertEquals(LyricInfo.TYPE_LRC, info.getType());
        // Worked examples: [01:02.5] is 62500 because one decimal is tenths, [1:02.05] is 62050,
        // [00:03.125] is 3125 and [00:01] is 1000. Tag lines and blank lines are dropped, and
        // [00:04.00] with no text is kept with empty text.
        assertEquals("1000 whole\n3125 ms\n4000 \n62050 hundredths\n62500 half\n", lines(info));
    }

    @Test
    public void aLineWithSeveralTimesIsRepeatedAtEach() {
        LyricInfo info = LyricInfo.parse("[00:05.00]verse\n[00:01.00][00:10.00][00:20.00]chorus\n");
        // The chorus, with three times, appears at 1000, 10000 and 20000, in between the verse at
        // 5000.
        assertEquals("1000 chorus\n5000 verse\n10000 chorus\n20000 chorus\n", lines(info));
    }

    @Test
    public void theOffsetTagShiftsEveryLineAndNeverBelowZero() {
        // A positive offset moves lines earlier: 200 - 500 is clamped to 0, and 2000 - 500 = 1500.
        // A negative offset moves them later and counts for the whole text, including the line
        // before the tag (200 + 500 = 700).
        assertEquals("0 a\n1500 b\n", lines(LyricInfo.parse("[offset:+500]\n[00:00.20]a\n[00:02.00]b\n")));
        assertEquals("700 a\n2500 b\n", lines(LyricInfo.parse("[00:00.20]a\n[offset:-500]\n[00:02.00]b\n")));
    }

    @Test
    public void textWithoutTimesIsPlainAndNothingIsNone() {
        LyricInfo plain = LyricInfo.parse("[ar:Ann]\nfirst line\nsecond line\n");
        assertEquals(LyricInfo.TYPE_TEXT, plain.getType());
        // Plain lines get the time -1, and the tag line is dropped. Text holding only tags, or
        // null, gives `TYPE_NONE`.
        assertEquals("-1 first line\n-1 second line\n", lines(plain));
        assertEquals(LyricInfo.TYPE_NONE, LyricInfo.parse("[ti:Only tags]\n\n").getType());
        assertEquals(LyricInfo.TYPE_NONE, LyricInfo.parse(null).getType());
    }
}
