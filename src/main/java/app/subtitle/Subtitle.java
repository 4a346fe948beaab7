/*
 * Reads a subtitle file line by line into cues, each holding a start, an end in milliseconds and
 * plain text, then sorts them by start so playback can ask which text shows at a position. A
 * timing line opens a cue, and the non-blank lines after it make up its text. A blank line or the
 * next timing line closes the cue. Cues left without text are dropped. Lines outside any cue, such
 * as counters after a blank line or a header, are ignored.
 */
package app.subtitle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A subtitle file read into timed lines. SubRip (.srt) and WebVTT timings are understood:
 * "00:01:02,500 --> 00:01:04,000" followed by the text lines of the cue.
 */
public class Subtitle {
    /**
     * Groups 1-4 are the start's optional hours, minutes, seconds and fraction; groups 5-8 are the
     * same for the end.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(?:(\\d+):)?(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(?:(\\d+):)?(\\d{2}):(\\d{2})[,.](\\d{1,3})");

    private final String path;
    private final List<Cue> cues;

    private Subtitle(String path, List<Cue> cues) {
        this.path = path;
        this.cues = cues;
    }

    /**
     * Reads the file as UTF-8 (a leading byte order mark is skipped). Returns null when the file
     * holds no timed line.
     */
    public static Subtitle parse(File file) throws IOException {
        List<Cue> cues = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"))) {
            Cue cue = null;
            StringBuilder text = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                // The byte order mark, decoded as U+FEFF, is removed before the line is looked at.
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                Matcher matcher = TIMING.matcher(line);
                // find() rather than matches(), so cue settings after the end time still match.
                if (matcher.find()) {
                    // The open cue is stored first, so a timing line following text with no blank
                    // line still closes the previous cue.
                    addCue(cues, cue, text);
                    cue = new Cue(toMillis(matcher, 1), toMillis(matcher, 5));
                    text.setLength(0);
                } else if (cue != null && line.trim().length() > 0) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line.trim());
                } else if (cue != null && line.trim().length() == 0) {
                    addCue(cues, cue, text);
                    cue = null;
                    text.setLength(0);
                }
            }
            // Closes a cue still open at end of file when the last line isn't blank.
            addCue(cues, cue, text);
        }
        // Sorting by start lets getText stop at the first cue that starts later than the position.
        Collections.sort(cues, new Comparator<Cue>() {
            @Override
            public int compare(Cue a, Cue b) {
                return Long.compare(a.start, b.start);
            }
        });
        return cues.isEmpty() ? null : new Subtitle(file.getAbsolutePath(), cues);
    }

    private static void addCue(List<Cue> cues, Cue cue, StringBuilder text) {
        if (cue != null && text.length() > 0) {
            // Simple markup such as <i> or {\an8} is dropped, the text is shown plain.
            cue.text = text.toString().replaceAll("<[^>]*>|\\{[^}]*\\}", "");
            cues.add(cue);
        }
    }

    private static long toMillis(Matcher m, int group) {
        // The fraction is right-padded to three digits so it counts milliseconds: "5" becomes 500,
        // "05" becomes 050.
        String ms = m.group(group + 3);
        while (ms.length() < 3) {
            ms += "0";
        }
        String hours = m.group(group);
        // Example: "01:02,5" gives ((0*60+1)*60+2)*1000+500 = 62500.
        return (((hours == null ? 0 : Long.parseLong(hours)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(ms);
    }

    public String getPath() {
        return path;
    }

    /**
     * The text shown at the given position in milliseconds, or null between cues.
     */
    public String getText(long position) {
        StringBuilder builder = null;
        for (Cue cue : cues) {
            // Sorted order lets the loop stop at the first cue not yet started. Earlier cues still
            // running overlap and are joined, one per line.
            if (cue.start > position) {
                break;
            }
            // The end is exclusive: at position equal to end the cue no longer shows.
            if (position < cue.end) {
                if (builder == null) {
                    builder = new StringBuilder(cue.text);
                } else {
                    builder.append('\n').append(cue.text);
                }
            }
        }
        return builder == null ? null : builder.toString();
    }

    private static class Cue {
        final long start;
        final long end;
        String text;

        Cue(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
