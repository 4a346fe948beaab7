package util;

import android.text.TextUtils;

/**
 * Null-safe comparisons for selected and current items, and an empty-text check.
 */
public class SelectionUtils {

    /**
     * True when both are null or equal.
     */
    public static boolean isSameItem(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text) || text.toString().trim().isEmpty();
    }
}
