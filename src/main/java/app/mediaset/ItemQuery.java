/*
 * Subclasses supply the SQL text and optional bind arguments, and query runs them on the given
 * database, turning each row into a MediaItem through parseItem. The cursor is closed by
 * try-with-resources even when parsing throws. parseItem is static, so code that already holds a
 * cursor on mediatbl rows can read one row without a query object.
 */
package app.mediaset;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on mediatbl rows (select mediatbl.* ...). An extra p_id column that is not null marks
 * the item as a favourite; an extra album_art column gives its picture.
 */
public abstract class ItemQuery {

    public abstract String getQuery();

    /**
     * Null means the SQL has no ? placeholders to bind; override this when getQuery uses them,
     * keeping the array in placeholder order.
     */
    public String[] getQueryArgs() {
        return null;
    }

    public List<MediaItem> query(SQLiteDatabase database) {
        List<MediaItem> list = new ArrayList<>();
        // An empty result gives an empty list, never null; rows are added in the order the SQL
        // returns them.
        try (Cursor cursor = database.rawQuery(getQuery(), getQueryArgs())) {
            while (cursor.moveToNext()) {
                list.add(parseItem(cursor));
            }
        }
        return list;
    }

    public static MediaItem parseItem(Cursor cursor) {
        MediaItem item = new MediaItem();
        // getColumnIndexOrThrow makes each of these columns required, so a query selecting fewer
        // columns than mediatbl.* fails here with IllegalArgumentException rather than filling in
        // a default.
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        item.setMediaType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
        item.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("album")));
        item.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
        item.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genres")));
        item.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
        item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
        item.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        item.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")));
        item.setYear(cursor.getInt(cursor.getColumnIndexOrThrow("year")));
        item.setTrack(cursor.getInt(cursor.getColumnIndexOrThrow("track")));
        item.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
        item.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
        // Only a show value of exactly 3 marks the item hidden; every other value leaves it
        // visible.
        item.setHidden(cursor.getInt(cursor.getColumnIndexOrThrow("show")) == 3);
        item.setPlayCount(cursor.getInt(cursor.getColumnIndexOrThrow("play_count")));
        item.setLastPlayTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_play_time")));
        item.setPlayPosition(cursor.getInt(cursor.getColumnIndexOrThrow("play_position")));
        item.setLyricPath(cursor.getString(cursor.getColumnIndexOrThrow("lyric_path")));
        item.setSubtitlePath(cursor.getString(cursor.getColumnIndexOrThrow("subtitle_path")));
        // getColumnIndex returns -1 instead of throwing, so p_id and album_art are optional; a
        // query without p_id yields items that are never favourites.
        int favourite = cursor.getColumnIndex("p_id");
        item.setFavorite(favourite >= 0 && !cursor.isNull(favourite));
        int art = cursor.getColumnIndex("album_art");
        // Without an album_art column setAlbumArt is not called, so the item keeps whatever
        // MediaItem holds by default.
        if (art >= 0) {
            item.setAlbumArt(cursor.getString(art));
        }
        return item;
    }
}
