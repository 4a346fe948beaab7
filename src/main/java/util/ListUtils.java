package util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtils {

    /**
     * Decides whether an element is picked (e.g. removed by {@link #removeIf}).
     */
    public interface EventFilter<T> {
        boolean accept(T item);
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Removes every element the filter accepts and returns how many were removed.
     */
    public static <T> int removeIf(List<T> list, EventFilter<T> filter) {
        if (list == null || filter == null) {
            return 0;
        }
        int removed = 0;
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * True when both lists hold equal elements in the same order (two nulls are the same).
     */
    public static boolean isSameList(List<?> a, List<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i);
            Object y = b.get(i);
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new modifiable list with the same elements; an empty one for null.
     */
    public static <T> List<T> copyList(Collection<? extends T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    /**
     * Splits a ";"-separated string into its non-empty parts.
     */
    public static List<String> splitString(String text) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            for (String part : text.split(";")) {
                if (!part.isEmpty()) {
                    list.add(part);
                }
            }
        }
        return list;
    }
}
