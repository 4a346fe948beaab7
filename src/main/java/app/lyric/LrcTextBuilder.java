package app.lyric;

import java.util.Locale;

import app.lrc.LyricInfo;

/**
 * Turns a lyric back into text for editing: timed lines as "[mm:ss.xx]text", plain lines as they
 * are, one line each.
 */
public class LrcTextBuilder {

    private LrcTextBuilder() {
    }

    public static String build(LyricInfo info) {
        StringBuilder sb = new StringBuilder();
        if (info == null) {
            return sb.toString();
        }
        for (LyricInfo.Line line : info.getLines()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            if (line.getTime() >= 0) {
                int time = line.getTime();
                sb.append(String.format(Locale.US, "[%02d:%02d.%02d]", time / 60000, time / 1000 % 60, time % 1000 / 10));
            }
            sb.append(line.getText());
        }
        return sb.toString();
    }
}
