/*
 * Reads and writes one private SharedPreferences file, whose name the caller gives and which is
 * opened through the application context. Each write opens its own editor and calls apply(), so
 * the value can be read back at once while the disk write runs in the background. putAll batches
 * many keys into one editor.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.AppContext;

/**
 * A named SharedPreferences file of the application.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(String name) {
        preferences = AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void putString(String key, String value) {
        // apply() returns without waiting for the disk; a write that must be on disk before going
        // on would need commit() instead.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Writes Integer, Boolean, Long, Float and String values in one commit.
     */
    public void putAll(Map<String, Object> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else {
                // Any other type, such as Double or Short, is stored as its toString() text, so it
                // must be read back with getString; a null value passed to putString removes the
                // key.
                editor.putString(entry.getKey(), value == null ? null : value.toString());
            }
        }
        // One apply for the whole map, so the values take effect together.
        editor.apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
