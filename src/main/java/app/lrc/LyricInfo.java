package app.lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lyric of one song as the lyric views show it: timed lines read from an LRC text, plain
 * text lines, or a state without lines (searching, none found).
 */
public class LyricInfo {

    /** Timed lines, from an LRC text with [mm:ss.xx] tags. */
    public static final int TYPE_LRC = 0;
    /** The lyric is still being looked for. */
    public static final int TYPE_SEARCHING = 1;
    /** No lyric was found (or the lyric was turned off). */
    public static final int TYPE_NONE = 2;
    /** Lines without times. */
    public static final int TYPE_TEXT = 5;

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern INFO_TAG = Pattern.compile("^\\[[a-zA-Z]+:.*\\]$");

    /** One line of a lyric; time is -1 for a line without a time. */
    public static class Line {
        private final int time;
        private final String text;

        public Line(int time, String text) {
            this.time = time;
            this.text = text;
        }

        public int getTime() {
            return time;
        }

        public String getText() {
            return text;
        }
    }

    private final int type;
    private final List<Line> lines;

    public LyricInfo(int type, List<Line> lines) {
        this.type = type;
        this.lines = lines == null ? new ArrayList<Line>() : lines;
    }

    public int getType() {
        return type;
    }

    /** The lines in time order (timed lyrics) or text order. */
    public List<Line> getLines() {
        return lines;
    }

    /**
     * Reads an LRC text. Lines with time tags (several tags on a line repeat it) become timed
     * lines shifted by an [offset:ms] tag; info tags such as [ar:...] are skipped. A text without
     * any time tag becomes plain lines; an empty one gives TYPE_NONE.
     */
    public static LyricInfo parse(String text) {
        if (text == null) {
            return new LyricInfo(TYPE_NONE, null);
        }
        List<Line> timed = new ArrayList<>();
        List<Line> plain = new ArrayList<>();
        int offset = 0;
        Matcher offsetMatcher = OFFSET_TAG.matcher(text);
        if (offsetMatcher.find()) {
            offset = Integer.parseInt(offsetMatcher.group(1).replace("+", ""));
        }
        for (String raw : text.replace("\r", "").split("\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher matcher = TIME_TAG.matcher(line);
            List<Integer> times = new ArrayList<>();
            int end = 0;
            while (matcher.find() && matcher.start() == end) {
                int ms = Integer.parseInt(matcher.group(1)) * 60000 + Integer.parseInt(matcher.group(2)) * 1000;
                String fraction = matcher.group(3);
                if (fraction != null) {
                    // ".5" is half a second, ".05" and ".050" are 50 ms.
                    ms += Integer.parseInt(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                }
                times.add(Math.max(0, ms - offset));
                end = matcher.end();
            }
            if (!times.isEmpty()) {
                String content = line.substring(end).trim();
                for (int time : times) {
                    timed.add(new Line(time, content));
                }
            } else if (!INFO_TAG.matcher(line).matches()) {
                plain.add(new Line(-1, line));
            }
        }
        if (!timed.isEmpty()) {
            Collections.sort(timed, new Comparator<Line>() {
                @Override
                public int compare(Line a, Line b) {
                    return Integer.compare(a.time, b.time);
                }
            });
            return new LyricInfo(TYPE_LRC, timed);
        }
        return plain.isEmpty() ? new LyricInfo(TYPE_NONE, null) : new LyricInfo(TYPE_TEXT, plain);
    }
}
