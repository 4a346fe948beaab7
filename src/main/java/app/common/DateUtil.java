package app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Formats dates given in milliseconds since the epoch. Formatters are cached per pattern for the
 * locale current at {@link #init()} (or the first use).
 */
public class DateUtil {

    private static final Map<String, SimpleDateFormat> FORMATS = new HashMap<>();
    private static Locale locale;

    /**
     * Drops the cached formatters so the next ones follow the current locale.
     */
    public static synchronized void init() {
        FORMATS.clear();
        locale = Locale.getDefault();
    }

    public static synchronized String format(long millis, String pattern) {
        if (locale == null || !locale.equals(Locale.getDefault())) {
            init();
        }
        SimpleDateFormat format = FORMATS.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, locale);
            FORMATS.put(pattern, format);
        }
        return format.format(new Date(millis));
    }
}
