package app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One unit of work on a database, run by {@link db.DatabaseHolder#execute(DatabaseOperation)}.
 */
public interface DatabaseOperation<T> {

    /** False when the operation writes, so it runs in a transaction. */
    boolean isReadOnly();

    T execute(SQLiteDatabase database);
}
