package app.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bookmark.Bookmark;
import app.database.DatabaseOperation;
import app.hidemedia.HiddenMediaRemover;
import app.mediaset.ItemQuery;
import app.mediaset.MediaSetLoader;
import app.mediaset.PlaylistByNameQuery;
import app.mediaset.PlaylistItemQuery;
import app.mediaset.SetQuery;
import app.player2.AudioController;
import app.settings.MediaUtils;
import db.DatabaseHolder;
import media.sort.AudioSortComparator;
import media.sort.MediaSetSortComparator;
import free.mediaplayer.hd.video.player.R;
import util.AppContext;
import util.Logger;

/**
 * The media library: the one entry to the media database for queries and writes. Set ids: -1 all,
 * -2 recent play, -3 recent add, -4 artist, -5 album, -6 folder, -8 genre, -9 the play queue,
 * -11 most played, -14 private, -17 hidden music folders, 1 favourite, above 1 playlists. Media
 * types: 0 audio, 1 video. Music lists leave out the folders in hide_folder; video lists leave out
 * files not above the minimum size of the settings.
 */
public class MediaLibrary {
    /** Items added within this time make the "recent add" list. */
    private static final long RECENT_ADD_TIME = 7L * 24 * 60 * 60 * 1000;

    private static final String ITEM_COLUMNS = "m.*, (select p_id from playlist_map where p_id = 1 and m_id = m._id) as p_id,"
            + " (select s_pic from album_picture where (s_id = m._id and s_name = m.path)"
            + " or (s_id = -5 and s_name = m.album) order by s_id < 0 limit 1) as album_art";
    private static final String MUSIC_WHERE = "(m.type = 0 and m.show = 1 and (m.folder_path is null or m.folder_path not in (select folder_path from hide_folder)))";
    private static final String VIDEO_WHERE = "(m.type = 1 and m.show = 1 and m.size > ?)";

    private static DatabaseHolder holder;
    /** The application the database belongs to (a new application gets its own). */
    private static Context holderContext;

    private static DatabaseHolder getHolder() {
        Context context = AppContext.getInstance().getContext();
        synchronized (MediaLibrary.class) {
            if (holder == null || holderContext != context) {
                DatabaseHolder created = new DatabaseHolder(new MediaDatabase(context));
                // The library keeps one use open, so the database stays open between calls.
                created.getDatabase();
                holder = created;
                holderContext = context;
            }
            return holder;
        }
    }

    private static <T> T run(DatabaseOperation<T> operation, T fallback) {
        try {
            return getHolder().execute(operation);
        } catch (RuntimeException e) {
            Logger.error("MediaLibrary", e);
            return fallback;
        }
    }

    private static <T> T read(final Reader<T> reader, T fallback) {
        return run(new DatabaseOperation<T>() {
            @Override
            public boolean isReadOnly() {
                return true;
            }

            @Override
            public T execute(SQLiteDatabase database) {
                return reader.read(database);
            }
        }, fallback);
    }

    private static <T> T write(final Reader<T> writer, T fallback) {
        return run(new DatabaseOperation<T>() {
            @Override
            public boolean isReadOnly() {
                return false;
            }

            @Override
            public T execute(SQLiteDatabase database) {
                return writer.read(database);
            }
        }, fallback);
    }

    private interface Reader<T> {
        T read(SQLiteDatabase database);
    }

    /** An item query on the given condition of mediatbl m. */
    private static class SqlItemQuery extends ItemQuery {
        private final String query;
        private final String[] args;

        SqlItemQuery(String where, List<String> args, String order) {
            this.query = "select " + ITEM_COLUMNS + " from mediatbl m where " + where
                    + (order == null ? "" : " order by " + order);
            this.args = args.toArray(new String[0]);
        }

        @Override
        public String getQuery() {
            return query;
        }

        @Override
        public String[] getQueryArgs() {
            return args;
        }
    }

    /** The condition for the listed items of a media type (0, 1, or any other for both). */
    private static String typeWhere(int mediaType, List<String> args) {
        String limit = String.valueOf(MediaUtils.getVideoSizeLimit());
        if (mediaType == 0) {
            return MUSIC_WHERE;
        } else if (mediaType == 1) {
            args.add(limit);
            return VIDEO_WHERE;
        }
        args.add(limit);
        return "(" + MUSIC_WHERE + " or " + VIDEO_WHERE + ")";
    }

    // ---------------------------------------------------------------- items

    /**
     * The items of the given media type in a set. With sort, lists without an order of their own
     * (not recent play, recent add, most played, the queue or a playlist) are put in the order
     * chosen in the sort settings.
     */
    public static List<MediaItem> queryItems(int mediaType, MediaSet set, boolean sort) {
        if (set == null) {
            set = new MediaSet(-1);
        }
        final int id = set.getId();
        if (id == -9) {
            List<MediaItem> list = new ArrayList<>();
            for (MediaItem item : AudioController.getInstance().getPlayList(false)) {
                if (item.getMediaType() == mediaType) {
                    list.add(item);
                }
            }
            return list;
        }
        if (id > 0) {
            List<MediaItem> list = new ArrayList<>();
            for (MediaItem item : getPlaylistItems(set)) {
                if (item.getMediaType() == mediaType) {
                    list.add(item);
                }
            }
            return list;
        }
        List<String> args = new ArrayList<>();
        String order = null;
        String where;
        switch (id) {
            case -2:
                where = typeWhere(mediaType, args) + " and m.last_play_time > 0";
                order = "m.last_play_time desc";
                break;
            case -3:
                where = typeWhere(mediaType, args) + " and m.date >= ?";
                args.add(String.valueOf(System.currentTimeMillis() - RECENT_ADD_TIME));
                order = "m.date desc";
                break;
            case -4:
                where = typeWhere(mediaType, args) + " and m.artist = ?";
                args.add(String.valueOf(set.getName()));
                break;
            case -5:
                where = typeWhere(mediaType, args) + " and m.album = ?";
                args.add(String.valueOf(set.getName()));
                break;
            case -6:
                where = typeWhere(mediaType, args) + " and m.folder_path = ?";
                args.add(String.valueOf(set.getPath() != null ? set.getPath() : set.getName()));
                break;
            case -8:
                where = typeWhere(mediaType, args) + " and m.genres = ?";
                args.add(String.valueOf(set.getName()));
                break;
            case -11:
                where = typeWhere(mediaType, args) + " and m.play_count > 0";
                order = "m.play_count desc";
                break;
            case -14:
                where = "m.type = ? and m.show = 3";
                args.add(String.valueOf(mediaType));
                break;
            case -1:
                where = typeWhere(mediaType, args);
                break;
            default:
                return new ArrayList<>();
        }
        final ItemQuery query = new SqlItemQuery(where, args, order);
        List<MediaItem> list = read(new Reader<List<MediaItem>>() {
            @Override
            public List<MediaItem> read(SQLiteDatabase database) {
                return query.query(database);
            }
        }, new ArrayList<MediaItem>());
        if (sort && order == null) {
            AudioSortComparator comparator = AudioSortComparator.create(mediaType, id);
            comparator.sort(list);
        }
        return list;
    }

    /**
     * A playlist's items (audio and video) in the playlist's order; for a list that is no
     * playlist, all its audio and then all its video.
     */
    public static List<MediaItem> getPlaylistItems(MediaSet set) {
        if (set.getId() > 0) {
            final PlaylistItemQuery query = new PlaylistItemQuery(set);
            return read(new Reader<List<MediaItem>>() {
                @Override
                public List<MediaItem> read(SQLiteDatabase database) {
                    return query.query(database);
                }
            }, new ArrayList<MediaItem>());
        }
        List<MediaItem> list = queryItems(0, set, true);
        list.addAll(queryItems(1, set, true));
        return list;
    }

    /**
     * The items of a set as its list screens show them: a playlist's or the private list's (-14)
     * audio and video, any other set's items of its media type in the sort settings' order.
     */
    public static List<MediaItem> getSetItems(MediaSet set) {
        if (set.getId() > 0 || set.getId() == -14) {
            return getPlaylistItems(set);
        }
        return queryItems(set.getMediaType(), set, true);
    }

    /** The number of items (audio and video) of a set. */
    public static int countItems(MediaSet set) {
        return getPlaylistItems(set).size();
    }

    // ---------------------------------------------------------------- sets

    /**
     * The sets of one kind with their item counts: genre 0 music sets (-4 artists, -5 albums,
     * -6 folders, -8 genres, -16 playlists, -17 hidden folders), genre 1 video sets (-6 listed
     * folders, 4 all folders with their hidden flag, 5 hidden folders), any other genre -16 all
     * playlists. Playlists are shared by audio and video (all made with type 0), so genre 1 lists
     * them as the other genres do. includeDefault keeps the favourite list among playlists.
     * Music sets, playlists and video folders come in the order of the sort settings.
     */
    public static List<MediaSet> getMediaSets(int genre, int setType, boolean includeDefault) {
        final SetQuery<MediaSet> query = setType == -16 ? new MediaSetLoader(genre == 1 ? 2 : genre, includeDefault)
                : new MediaSetLoader(genre, setType);
        List<MediaSet> list = read(new Reader<List<MediaSet>>() {
            @Override
            public List<MediaSet> read(SQLiteDatabase database) {
                return query.query(database);
            }
        }, new ArrayList<MediaSet>());
        if (genre == 0 && setType == -5) {
            Map<String, String> artists = read(new Reader<Map<String, String>>() {
                @Override
                public Map<String, String> read(SQLiteDatabase database) {
                    Map<String, String> map = new HashMap<>();
                    try (Cursor cursor = database.rawQuery("select album, max(artist) from mediatbl where type = 0 group by album", null)) {
                        while (cursor.moveToNext()) {
                            map.put(cursor.getString(0), cursor.getString(1));
                        }
                    }
                    return map;
                }
            }, new HashMap<String, String>());
            for (MediaSet set : list) {
                set.setArtist(artists.get(set.getName()));
            }
        }
        MediaSetSortComparator comparator = null;
        if (setType == -16) {
            comparator = MediaSetSortComparator.create(0, -16);
        } else if (genre == 0) {
            comparator = MediaSetSortComparator.create(0, setType);
        } else if (setType == -6 || setType == 4 || setType == 5) {
            comparator = MediaSetSortComparator.create(1, -6);
        }
        if (comparator != null) {
            comparator.sort(list);
        }
        return list;
    }

    /**
     * The playlists (see {@link #getMediaSets(int, int, boolean)} with -16), in the order of the
     * sort settings when sort is set, else in the order they were made.
     */
    public static List<MediaSet> queryPlaylists(int genre, boolean includeDefault, boolean sort) {
        final SetQuery<MediaSet> query = new MediaSetLoader(genre == 1 ? 2 : genre, includeDefault);
        List<MediaSet> list = read(new Reader<List<MediaSet>>() {
            @Override
            public List<MediaSet> read(SQLiteDatabase database) {
                return query.query(database);
            }
        }, new ArrayList<MediaSet>());
        if (sort) {
            MediaSetSortComparator.create(0, -16).sort(list);
        }
        return list;
    }

    /** Fills count, total size and the recently-added flag of each set from its items. */
    public static void loadSetInfo(List<MediaSet> sets) {
        if (sets == null) {
            return;
        }
        for (MediaSet set : sets) {
            List<MediaItem> items = set.getId() > 0 || set.getId() == -14 ? getPlaylistItems(set)
                    : queryItems(set.getMediaType(), set, false);
            long size = 0;
            boolean recent = false;
            for (MediaItem item : items) {
                size += Math.max(0, item.getSize());
                recent |= MediaUtils.isNewItem(item);
            }
            set.setCount(items.size());
            set.setTotalSize(size);
            set.setRecentAdded(recent);
        }
    }

    /**
     * Completes an artist (-4) or album (-5) set given by name with its count, album id, album
     * count and cover; returns the set as given when the library has no such set.
     */
    public static MediaSet fillInfo(MediaSet set) {
        for (MediaSet found : getMediaSets(0, set.getId(), true)) {
            if (found.getName() != null && found.getName().equals(set.getName())) {
                return found;
            }
        }
        return set;
    }

    /** The picture chosen for a set (by its id and name), or null. */
    public static String getArtPath(final MediaSet set) {
        return read(new Reader<String>() {
            @Override
            public String read(SQLiteDatabase database) {
                try (Cursor cursor = database.rawQuery("select s_pic from album_picture where s_id = ? and s_name = ?",
                        new String[]{String.valueOf(set.getId()), String.valueOf(set.getName())})) {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                }
            }
        }, null);
    }

    /**
     * True when the file is the user's own (a media or gallery file), false for a picture that
     * lives in the app's own folders and may be deleted with its use.
     */
    public static boolean isInLibrary(String path) {
        Context context = AppContext.getInstance().getContext();
        String filesDir = context.getFilesDir().getParent();
        File external = context.getExternalFilesDir(null);
        if (path.startsWith(filesDir)) {
            return false;
        }
        return external == null || !path.startsWith(external.getParent());
    }

    /**
     * Stores the picture for an item (type 0: by its id and path) or a set (by its id and name);
     * null removes it. With applyAll on a set, every item of the set gets the picture too.
     * Returns the items whose picture changed.
     */
    public static List<MediaItem> setArtwork(final AlbumData data, final String path) {
        final List<MediaItem> items = new ArrayList<>();
        if (data.getType() == 0) {
            MediaItem item = getItem(data.getSetId());
            if (item != null) {
                items.add(item);
            }
        } else if (data.applyAll || data.getSetId() == -5) {
            MediaSet set = new MediaSet(data.getSetId(), data.getName(), 0);
            items.addAll(getPlaylistItems(set));
        }
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                if (data.getType() != 0) {
                    savePicture(database, data.getSetId(), data.getName(), path);
                }
                for (MediaItem item : items) {
                    if (data.getType() == 0 || data.applyAll) {
                        savePicture(database, item.getId(), item.getPath(), path);
                    }
                }
                return true;
            }
        }, false);
        for (MediaItem item : items) {
            item.setAlbumArt(path);
        }
        data.setAlbumArt(path);
        return items;
    }

    private static void savePicture(SQLiteDatabase database, int id, String name, String path) {
        String[] key = {String.valueOf(id), String.valueOf(name)};
        database.delete("album_picture", "s_id = ? and s_name = ?", key);
        if (path != null) {
            ContentValues values = new ContentValues();
            values.put("s_id", id);
            values.put("s_name", name);
            values.put("s_pic", path);
            database.insert("album_picture", null, values);
        }
    }

    /** The library items with the given paths, in the order of the paths; unknown paths are left out. */
    public static List<MediaItem> findItems(List<String> paths) {
        List<MediaItem> list = new ArrayList<>();
        for (String path : paths) {
            List<String> args = new ArrayList<>();
            args.add(path);
            final ItemQuery query = new SqlItemQuery("m.path = ?", args, null);
            list.addAll(read(new Reader<List<MediaItem>>() {
                @Override
                public List<MediaItem> read(SQLiteDatabase database) {
                    return query.query(database);
                }
            }, new ArrayList<MediaItem>()));
        }
        return list;
    }

    private static MediaItem getItem(int id) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        final ItemQuery query = new SqlItemQuery("m._id = ?", args, null);
        List<MediaItem> list = read(new Reader<List<MediaItem>>() {
            @Override
            public List<MediaItem> read(SQLiteDatabase database) {
                return query.query(database);
            }
        }, new ArrayList<MediaItem>());
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------------------------------------------------------- playlists

    /** Also true for the favourites' shown name, under which its row is listed. */
    public static boolean playlistExists(String name) {
        if (AppContext.getInstance().getContext().getString(R.string.my_favorite).equals(name)) {
            return true;
        }
        final PlaylistByNameQuery query = new PlaylistByNameQuery(name);
        return read(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                return !query.query(database).isEmpty();
            }
        }, false);
    }

    /** Makes an empty playlist at the end of the user's order; null when it fails. */
    public static MediaSet createPlaylist(final String name) {
        return write(new Reader<MediaSet>() {
            @Override
            public MediaSet read(SQLiteDatabase database) {
                int sort = 0;
                try (Cursor cursor = database.rawQuery("select max(sort) from playlist", null)) {
                    if (cursor.moveToFirst()) {
                        sort = cursor.getInt(0) + 1;
                    }
                }
                long time = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("type", 0);
                values.put("sort", sort);
                values.put("setup_time", time);
                long id = database.insert("playlist", null, values);
                if (id == -1) {
                    return null;
                }
                MediaSet set = new MediaSet((int) id, name, 0);
                set.setSort(sort);
                set.setDate(time);
                return set;
            }
        }, null);
    }

    /**
     * Renames a playlist, or an album (-5), artist (-4) or genre (-8) in the tags of its songs,
     * and the key of its picture. Playlists are shared by audio and video, so the list type of
     * the screen doesn't narrow it.
     */
    public static void renamePlaylist(int listType, final MediaSet set, final String name) {
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                String column = set.getId() == -5 ? "album" : set.getId() == -4 ? "artist" : set.getId() == -8 ? "genres" : null;
                if (column != null) {
                    values.put(column, name);
                    database.update("mediatbl", values, "type = 0 and " + column + " = ?", new String[]{String.valueOf(set.getName())});
                } else {
                    values.put("name", name);
                    database.update("playlist", values, "_id = ?", new String[]{String.valueOf(set.getId())});
                }
                ContentValues picture = new ContentValues();
                picture.put("s_name", name);
                database.update("album_picture", picture, "s_id = ? and s_name = ?",
                        new String[]{String.valueOf(set.getId()), String.valueOf(set.getName())});
                return true;
            }
        }, false);
    }

    /** Deletes playlists with their entries and pictures; the favourite list (1) stays. */
    public static void deletePlaylists(final List<MediaSet> sets) {
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                for (MediaSet set : sets) {
                    if (set.getId() <= 1) {
                        continue;
                    }
                    String[] id = {String.valueOf(set.getId())};
                    database.delete("playlist", "_id = ?", id);
                    database.delete("playlist_map", "p_id = ?", id);
                    database.delete("album_picture", "s_id = ? and s_name = ?",
                            new String[]{id[0], String.valueOf(set.getName())});
                }
                return true;
            }
        }, false);
    }

    /** Saves the order of a playlist: each item's place in the list. */
    public static void savePlaylistOrder(final int setId, final List<MediaItem> items) {
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                for (int i = 0; i < items.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("sort", i);
                    database.update("playlist_map", values, "p_id = ? and m_id = ?",
                            new String[]{String.valueOf(setId), String.valueOf(items.get(i).getId())});
                }
                return true;
            }
        }, false);
    }

    /**
     * Adds items to a playlist (1 the favourites) at its end, or makes them private (-14).
     * Returns how many were added; items already in the list don't count.
     */
    public static int addToList(final int setId, final List<MediaItem> items) {
        if (setId == -14) {
            return setPrivate(items, true);
        }
        if (setId <= 0 || items == null) {
            return 0;
        }
        return write(new Reader<Integer>() {
            @Override
            public Integer read(SQLiteDatabase database) {
                int sort = 0;
                try (Cursor cursor = database.rawQuery("select max(sort) from playlist_map where p_id = ?",
                        new String[]{String.valueOf(setId)})) {
                    if (cursor.moveToFirst()) {
                        sort = cursor.getInt(0) + 1;
                    }
                }
                int added = 0;
                for (MediaItem item : items) {
                    if (item.getId() < 0) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("p_id", setId);
                    values.put("m_id", item.getId());
                    values.put("sort", sort);
                    if (database.insertWithOnConflict("playlist_map", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                        added++;
                        sort++;
                    }
                }
                return added;
            }
        }, 0);
    }

    /**
     * Takes items out of a list: a playlist (1 the favourites), the recent play (-2) or most
     * played (-11) history, or the private list (-14). True when any item was taken out.
     */
    public static boolean removeFromList(final int setId, final List<MediaItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        if (setId == -14) {
            return setPrivate(items, false) > 0;
        }
        return write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                int changed = 0;
                for (MediaItem item : items) {
                    String[] id = {String.valueOf(item.getId())};
                    if (setId > 0) {
                        changed += database.delete("playlist_map", "p_id = ? and m_id = ?",
                                new String[]{String.valueOf(setId), id[0]});
                    } else if (setId == -2) {
                        ContentValues values = new ContentValues();
                        values.put("last_play_time", 0);
                        changed += database.update("mediatbl", values, "_id = ?", id);
                    } else if (setId == -11) {
                        ContentValues values = new ContentValues();
                        values.put("play_count", 0);
                        changed += database.update("mediatbl", values, "_id = ?", id);
                    }
                }
                return changed > 0;
            }
        }, false);
    }

    /** Moves items into (show 3, hide_media_tbl) or out of the private list; returns the count. */
    public static int setPrivate(final List<MediaItem> items, final boolean hidden) {
        return write(new Reader<Integer>() {
            @Override
            public Integer read(SQLiteDatabase database) {
                int changed = 0;
                for (MediaItem item : items) {
                    ContentValues values = new ContentValues();
                    values.put("show", hidden ? 3 : 1);
                    String[] id = {String.valueOf(item.getId())};
                    if (hidden) {
                        changed += database.update("mediatbl", values, "_id = ? and show != 3", id);
                        ContentValues row = new ContentValues();
                        row.put("_id", item.getId());
                        row.put("path", item.getPath());
                        database.insert("hide_media_tbl", null, row);
                    } else {
                        changed += database.update("mediatbl", values, "_id = ? and show = 3", id);
                        new HiddenMediaRemover(item).execute(database);
                    }
                    item.setHidden(hidden);
                }
                return changed;
            }
        }, 0);
    }

    // ---------------------------------------------------------------- item writes

    /** Adds (liked 1) or removes (0) an item from the favourites. */
    public static void setLikedById(final int id, final int liked) {
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                setLiked(database, id, liked != 0);
                return true;
            }
        }, false);
    }

    private static void setLiked(SQLiteDatabase database, int id, boolean liked) {
        if (liked) {
            ContentValues values = new ContentValues();
            values.put("p_id", 1);
            values.put("m_id", id);
            database.insertWithOnConflict("playlist_map", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            database.delete("playlist_map", "p_id = 1 and m_id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Writes an item's editable values (title, artist, album, genre, year, lyric and subtitle,
     * favourite, play history and position) to its row.
     */
    public static void updateItem(MediaItem item) {
        updateItems(java.util.Collections.singletonList(item));
    }

    public static void updateItems(final List<MediaItem> items) {
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                for (MediaItem item : items) {
                    if (item.getId() < 0) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("title", item.getTitle());
                    values.put("artist", item.getArtist());
                    values.put("album", item.getAlbum());
                    values.put("genres", item.getGenre());
                    values.put("year", item.getYear());
                    values.put("lyric_path", item.getLyricPath());
                    values.put("subtitle_path", item.getSubtitlePath());
                    values.put("play_count", item.getPlayCount());
                    values.put("last_play_time", item.getLastPlayTime());
                    values.put("play_position", item.getPlayPosition());
                    database.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(item.getId())});
                    setLiked(database, item.getId(), item.isFavorite());
                }
                return true;
            }
        }, false);
    }

    public static void updateSubtitle(final int id, final String subtitlePath) {
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put("subtitle_path", subtitlePath);
                return database.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
            }
        }, false);
    }

    /** Adds a new file to the library (or refreshes its row); its id is set. True on success. */
    public static boolean insert(final MediaItem item) {
        return write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                return saveScanned(database, item);
            }
        }, false);
    }

    private static ContentValues fileValues(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.getMediaType());
        values.put("path", item.getPath());
        values.put("title", item.getTitle());
        values.put("artist", item.getArtist());
        values.put("album", item.getAlbum());
        values.put("album_id", item.getAlbumId());
        values.put("genres", item.getGenre());
        values.put("folder_path", new File(item.getPath()).getParent());
        values.put("duration", item.getDuration());
        values.put("size", item.getSize());
        values.put("date_modified", item.getDateModified());
        values.put("year", item.getYear());
        values.put("track", item.getTrack());
        values.put("width", item.getWidth());
        values.put("height", item.getHeight());
        return values;
    }

    /** Inserts a file's row, or updates the file values of the row with its path. */
    private static boolean saveScanned(SQLiteDatabase database, MediaItem item) {
        ContentValues values = fileValues(item);
        String[] path = {item.getPath()};
        if (database.update("mediatbl", values, "path = ?", path) == 0) {
            values.put("date", item.getDate() > 0 ? item.getDate() : System.currentTimeMillis());
            // A new video in a folder hidden from the video list stays hidden with it.
            try (Cursor cursor = database.rawQuery("select min(show), max(show) from mediatbl where type = 1 and show != 3 and folder_path = ?",
                    new String[]{String.valueOf(values.getAsString("folder_path"))})) {
                if (item.getMediaType() == 1 && cursor.moveToFirst() && !cursor.isNull(0) && cursor.getInt(1) == 0) {
                    values.put("show", 0);
                }
            }
            if (database.insert("mediatbl", null, values) == -1) {
                return false;
            }
        }
        try (Cursor cursor = database.rawQuery("select _id from mediatbl where path = ?", path)) {
            if (cursor.moveToFirst()) {
                item.setId(cursor.getInt(0));
            }
        }
        return true;
    }

    /**
     * Records that an item's file now lives at a new path (after a rename or move): its row,
     * private entry and bookmarks follow; the title becomes the new file name. True on success.
     */
    public static boolean moveItem(final MediaItem item, final String newPath) {
        final File file = new File(newPath);
        String name = file.getName();
        final String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        boolean moved = write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put("path", newPath);
                values.put("folder_path", file.getParent());
                values.put("title", title);
                String[] id = {String.valueOf(item.getId())};
                if (database.update("mediatbl", values, "_id = ?", id) == 0) {
                    return false;
                }
                ContentValues path = new ContentValues();
                path.put("path", newPath);
                database.update("hide_media_tbl", path, "_id = ?", id);
                database.update("bookmark", path, "path = ?", new String[]{String.valueOf(item.getPath())});
                return true;
            }
        }, false);
        if (moved) {
            item.setPath(newPath);
            item.setTitle(title);
        }
        return moved;
    }

    // ---------------------------------------------------------------- scan

    /**
     * Path to modification time of every file in the library; -1 for audio known to be shorter
     * than minAudioDuration, so that a scan reads it again and its filter drops it.
     */
    public static Map<String, Long> getFileDates(final int minAudioDuration) {
        return read(new Reader<Map<String, Long>>() {
            @Override
            public Map<String, Long> read(SQLiteDatabase database) {
                Map<String, Long> map = new HashMap<>();
                try (Cursor cursor = database.rawQuery("select path, case when type = 0 and duration > 0 and duration < ?"
                        + " then -1 else date_modified end from mediatbl", new String[]{String.valueOf(minAudioDuration)})) {
                    while (cursor.moveToNext()) {
                        map.put(cursor.getString(0), cursor.getLong(1));
                    }
                }
                return map;
            }
        }, new HashMap<String, Long>());
    }

    /**
     * Writes a scan: the new or changed files are saved (a file already known keeps its id, so
     * its favourites and history stay), the files that are gone are dropped with their entries.
     */
    public static boolean applyScan(final List<MediaItem> changed, final Collection<String> gone) {
        return write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                for (MediaItem item : changed) {
                    saveScanned(database, item);
                }
                for (String path : gone) {
                    String[] arg = {path};
                    database.execSQL("delete from playlist_map where m_id in (select _id from mediatbl where path = ?)", arg);
                    database.delete("hide_media_tbl", "path = ?", arg);
                    database.delete("mediatbl", "path = ?", arg);
                }
                return true;
            }
        }, false);
    }

    // ---------------------------------------------------------------- hidden folders

    /**
     * Hides a folder from every list or shows it again: a music folder (media type 0) through
     * hide_folder, a video folder through the show flag of its files. True on success.
     */
    public static boolean setFolderHidden(final MediaSet set, final boolean hidden) {
        final String folder = set.getPath() != null ? set.getPath() : set.getName();
        if (folder == null) {
            return false;
        }
        return write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                if (set.getMediaType() == 0) {
                    if (hidden) {
                        ContentValues values = new ContentValues();
                        values.put("folder_path", folder);
                        database.insertWithOnConflict("hide_folder", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        database.delete("hide_folder", "folder_path = ?", new String[]{folder});
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("show", hidden ? 0 : 1);
                    database.update("mediatbl", values, "type = 1 and show != 3 and folder_path = ?", new String[]{folder});
                }
                return true;
            }
        }, false);
    }

    /** The music folders hidden from the lists. */
    public static List<String> getHiddenFolders() {
        return read(new Reader<List<String>>() {
            @Override
            public List<String> read(SQLiteDatabase database) {
                List<String> list = new ArrayList<>();
                try (Cursor cursor = database.rawQuery("select folder_path from hide_folder", null)) {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));
                    }
                }
                return list;
            }
        }, new ArrayList<String>());
    }

    // ---------------------------------------------------------------- bookmarks

    /** The bookmarks of a file, by position. */
    public static List<Bookmark> queryBookmarks(final String path) {
        return read(new Reader<List<Bookmark>>() {
            @Override
            public List<Bookmark> read(SQLiteDatabase database) {
                List<Bookmark> list = new ArrayList<>();
                try (Cursor cursor = database.rawQuery("select _id, path, title, position, time from bookmark where path = ? order by position",
                        new String[]{String.valueOf(path)})) {
                    while (cursor.moveToNext()) {
                        Bookmark bookmark = new Bookmark();
                        bookmark.setId(cursor.getLong(0));
                        bookmark.setPath(cursor.getString(1));
                        bookmark.setTitle(cursor.getString(2));
                        bookmark.setPosition(cursor.getInt(3));
                        bookmark.setTime(cursor.getLong(4));
                        list.add(bookmark);
                    }
                }
                return list;
            }
        }, new ArrayList<Bookmark>());
    }

    /** Stores a new bookmark and sets its id; true on success. */
    public static boolean insertBookmark(final Bookmark bookmark) {
        return write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put("path", bookmark.getPath());
                values.put("title", bookmark.getTitle());
                values.put("position", bookmark.getPosition());
                values.put("time", bookmark.getTime());
                long id = database.insert("bookmark", null, values);
                bookmark.setId(id);
                return id != -1;
            }
        }, false);
    }

    public static void updateBookmark(final Bookmark bookmark) {
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put("title", bookmark.getTitle());
                values.put("position", bookmark.getPosition());
                return database.update("bookmark", values, "_id = ?", new String[]{String.valueOf(bookmark.getId())}) > 0;
            }
        }, false);
    }

    public static void deleteBookmark(final Bookmark bookmark) {
        write(new Reader<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                return database.delete("bookmark", "_id = ?", new String[]{String.valueOf(bookmark.getId())}) > 0;
            }
        }, false);
    }
}
