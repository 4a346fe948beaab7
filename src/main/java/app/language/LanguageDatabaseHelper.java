/*
 * Opens a prebuilt language database that ships in the app's assets. Both database getters first
 * copy the asset to the app's database path when the file is missing, and return null if that copy
 * fails. This way SQLiteOpenHelper never creates an empty file in its place. onCreate and
 * onUpgrade do nothing because the schema and data come from the copied file.
 */
package app.language;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import util.IoUtils;
import util.Logger;

public class LanguageDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public LanguageDatabaseHelper(Context context) {
        super(context, "language_v1.db", null, 1);
        this.context = context;
    }

    // Copies the prebuilt database out of the assets the first time it is needed.
    private boolean copyDatabaseFromAssets() {
        File file = context.getDatabasePath("language_v1.db");
        // An existing file is kept as it is and never recopied.
        if (!file.exists()) {
            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = context.getAssets().open("language_v1.db");
                // The databases directory may not exist yet on first use.
                file.getParentFile().mkdirs();
                os = new FileOutputStream(file);
                IoUtils.copy(is, os, null, null);
            } catch (Exception e) {
                Logger.error("CountryDBHelper", e);
                // The output is closed before the partial file is deleted; with no file left, the
                // next call retries the copy.
                IoUtils.closeQuietly(os);
                file.delete();
                return false;
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
            }
        }
        return true;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // The copy must come before super, which would otherwise create a new empty database with
        // no language table.
        return !copyDatabaseFromAssets() ? null : super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return !copyDatabaseFromAssets() ? null : super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
