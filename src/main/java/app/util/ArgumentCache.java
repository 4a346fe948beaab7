package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that should not be parcelled (lists, themes, builders) from the code that opens a
 * dialog or screen to the one that reads them, under a string key.
 */
public class ArgumentCache {

    private static final Map<String, Object> CACHE = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    /**
     * The object stored under key, or null; with remove it is taken out of the cache.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? CACHE.remove(key) : CACHE.get(key);
    }
}
