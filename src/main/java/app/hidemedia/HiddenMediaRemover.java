/*
 * Deletes one hidden-media record, matched by both id and path, as a write operation on the
 * database.
 */
package app.hidemedia;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import app.database.DatabaseOperation;

public class HiddenMediaRemover implements DatabaseOperation<Boolean> {
    private MediaItem item;

    @Override
    public boolean isReadOnly() {
        return false;
    }

    public HiddenMediaRemover(MediaItem item) {
        this.item = item;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        // Returns TRUE once the statement runs; a row with no match leaves nothing deleted.
        database.execSQL("DELETE FROM hide_media_tbl WHERE _id = ?  and path = ? ",
                new String[]{String.valueOf(item.getId()), item.getPath()});
        return Boolean.TRUE;
    }
}
