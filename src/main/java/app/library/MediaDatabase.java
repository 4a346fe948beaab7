package app.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The media library's database. mediatbl holds every scanned file (type 0 audio, 1 video; show 1
 * listed, 0 in a folder hidden from the lists, 3 private); playlist_map links playlists to items,
 * playlist row 1 is the favourite list; hide_folder holds the music folders hidden from the lists;
 * hide_media_tbl the private items; album_picture the pictures chosen for sets (by set id and
 * name) and items (by item id and path).
 */
public class MediaDatabase extends SQLiteOpenHelper {
    private static final String NAME = "media.db";
    private static final int VERSION = 1;

    public MediaDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table mediatbl (_id integer primary key autoincrement, type integer not null default 0,"
                + " path text not null unique, title text, artist text, album text, album_id integer default 0,"
                + " genres text, folder_path text, duration integer default 0, size integer default 0,"
                + " date integer default 0, date_modified integer default 0, year integer default 0,"
                + " track integer default 0, width integer default 0, height integer default 0,"
                + " show integer default 1, play_count integer default 0, last_play_time integer default 0,"
                + " play_position integer default 0, lyric_path text, subtitle_path text)");
        db.execSQL("create table playlist (_id integer primary key autoincrement, name text, type integer default 0,"
                + " sort integer default 0, setup_time integer default 0)");
        db.execSQL("create table playlist_map (_id integer primary key autoincrement, p_id integer, m_id integer,"
                + " sort integer default 0, unique (p_id, m_id))");
        db.execSQL("create table hide_folder (folder_path text primary key)");
        db.execSQL("create table hide_media_tbl (_id integer, path text)");
        db.execSQL("create table album_picture (s_id integer, s_name text, s_pic text, primary key (s_id, s_name))");
        db.execSQL("create table bookmark (_id integer primary key autoincrement, path text, title text,"
                + " position integer default 0, time integer default 0)");
        db.execSQL("insert into playlist (_id, name, type, sort, setup_time) values (1, 'favourite', 0, 0, 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
