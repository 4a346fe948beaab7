/*
 * Reads the language table once into an unmodifiable list, held by a singleton that is created on
 * first use. Every lookup after that is answered from the list without opening the database. If
 * the first read fails, the list stays empty for the life of the process, because the load is
 * never retried.
 */
package localization;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.language.LanguageDatabaseHelper;
import util.IoUtils;
import util.Logger;

/**
 * The languages subtitles can be searched in, read once from the bundled language database
 * (ISO 639-1 code and English name), sorted by name.
 */
public class LanguageProvider {

    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile LanguageProvider instance;

    private final List<Language> languages;

    private LanguageProvider(Context context) {
        languages = Collections.unmodifiableList(load(context));
    }

    public static LanguageProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageProvider.class) {
                if (instance == null) {
                    // The application context is stored so the process-wide singleton does not
                    // keep an activity alive.
                    instance = new LanguageProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty list when the database can't be opened or the query throws. The error is
     * logged, not rethrown, so the provider is still built.
     */
    private static List<Language> load(Context context) {
        List<Language> list = new ArrayList<>();
        LanguageDatabaseHelper helper = new LanguageDatabaseHelper(context);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db != null) {
                // Columns are read by index below: 0 is the code and 1 is the English name.
                // Ordering by language_english gives the name sort.
                cursor = db.query("language", new String[]{"iso1", "language_english"}, null, null, null, null, "language_english");
                while (cursor.moveToNext()) {
                    list.add(new Language(cursor.getString(0), cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            Logger.error("LanguageProvider", e);
        } finally {
            // The cursor and the helper are closed on every path, including when the query threw.
            IoUtils.closeQuietly(cursor);
            helper.close();
        }
        return list;
    }

    public List<Language> getAllLanguages() {
        return languages;
    }

    /**
     * The languages with that code, or the fallback alone when there is none.
     */
    public List<Language> getLanguagesFor(String code, Language fallback) {
        List<Language> list = new ArrayList<>();
        for (Language language : languages) {
            // The match ignores case, so "EN" finds "en". A null or empty code matches nothing, so
            // the fallback is returned.
            if (!TextUtils.isEmpty(code) && code.equalsIgnoreCase(language.getCode())) {
                list.add(language);
            }
        }
        // The result is never empty, but its one element is null when nothing matched and fallback
        // is null.
        if (list.isEmpty()) {
            list.add(fallback);
        }
        return list;
    }
}
