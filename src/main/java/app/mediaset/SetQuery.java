/*
 * Runs a subclass's SQL and maps each row to a T through parseItem, which by default forwards to
 * parseMediaSet. A subclass may override parseItem to return another row object, which is why the
 * result is cast unchecked to T.
 */
package app.mediaset;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A query whose rows each make one set (or one row object).
 */
public abstract class SetQuery<T> {

    public abstract String getQuery();

    public String[] getQueryArgs() {
        return null;
    }

    public abstract T parseMediaSet(Cursor cursor);

    public Object parseItem(Cursor cursor) {
        return parseMediaSet(cursor);
    }

    @SuppressWarnings("unchecked")
    public List<T> query(SQLiteDatabase database) {
        List<T> list = new ArrayList<>();
        // A null query skips the database entirely and yields an empty list.
        if (getQuery() == null) {
            return list;
        }
        try (Cursor cursor = database.rawQuery(getQuery(), getQueryArgs())) {
            while (cursor.moveToNext()) {
                list.add((T) parseItem(cursor));
            }
        }
        return list;
    }
}
