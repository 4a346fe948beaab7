package db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.DatabaseOperation;

/**
 * Shares one open database among its users: each {@link #getDatabase()} is matched by one
 * {@link #close()}, and the database closes when the last user is done.
 */
public class DatabaseHolder {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int users;

    public DatabaseHolder(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
            users = 0;
        }
        users++;
        return database;
    }

    public synchronized void close() {
        if (users > 0 && --users == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Runs the operation on the database; a writing operation runs in a transaction.
     */
    public <T> T execute(DatabaseOperation<T> operation) {
        SQLiteDatabase db = getDatabase();
        try {
            if (operation.isReadOnly()) {
                return operation.execute(db);
            }
            db.beginTransaction();
            try {
                T result = operation.execute(db);
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
            }
        } finally {
            close();
        }
    }
}
