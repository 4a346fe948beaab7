/*
 * Looks up a language's English name in a bundled SQLite database through a lazily created
 * singleton. getInstance builds it once with the application context. getEnglishName queries the
 * language table by any of three code columns and closes the cursor and the database holder after
 * each call. When no row matches or the query fails, the input code comes back unchanged.
 */
package app.language;

import android.content.Context;
import android.database.Cursor;

import db.DatabaseHolder;
import util.IoUtils;
import util.Logger;

public class LanguageDatabase {
    private final DatabaseHolder database;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LanguageDatabase instance;

    private LanguageDatabase(Context context) {
        database = new DatabaseHolder(new LanguageDatabaseHelper(context));
    }

    public static LanguageDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageDatabase.class) {
                if (instance == null) {
                    // The application context is stored so the singleton does not keep the
                    // caller's activity alive.
                    instance = new LanguageDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getEnglishName(String language) {
        Cursor cursor = null;
        try {
            // The same code is bound to all three columns; if several rows match, only the first
            // row returned is used.
            cursor = database.getDatabase().query("language", new String[]{"language_english"}, "iso1 = ? or iso2 = ? or iso2_1 = ? ", new String[]{language, language, language}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error("LanguageDB", e);
        } finally {
            IoUtils.closeQuietly(cursor);
            // The holder is closed after every lookup, whether it succeeded or not.
            database.close();
        }
        // For a code with no row, such as "zz", the result is "zz".
        return language;
    }
}
