package media.sort;

import java.text.Collator;

/**
 * Compares names the way people read them (case and accents aside); a missing name goes last.
 */
public final class SortText {
    private static final Collator COLLATOR = Collator.getInstance();

    private SortText() {
    }

    public static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        synchronized (COLLATOR) {
            return COLLATOR.compare(a, b);
        }
    }
}
