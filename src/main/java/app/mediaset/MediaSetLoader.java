/*
 * Builds one SQL string per loader, chosen in the constructor by genre and then by mediaType, and
 * turns each result row into a MediaSet. Genre 0 works on rows with type = 0 and show = 1 outside
 * hidden folders, grouped as playlists, albums, artists, genres, folders or hidden folders. Genre
 * 1 works on rows with type = 1 above the MediaUtils size limit, for playlists and folder views.
 * Any other genre supports only the playlist view, with no type filter. A mediaType with no
 * matching case leaves the query null. parseMediaSet depends on each query's column positions,
 * reading extra columns by index for the current mediaType.
 */
package app.mediaset;

import android.database.Cursor;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaSet;

import app.settings.MediaUtils;
import free.mediaplayer.hd.video.player.R;
import util.AppContext;
import app.util.FileNameUtil;

public class MediaSetLoader extends BaseMediaSetLoader {
	private String query;
	/**
	 * When false, the playlist with _id 1 is left out (_id > 1). When it is included,
	 * parseMediaSet renames that row to the my_favorite string.
	 */
	private final boolean includeDefault;

	public MediaSetLoader(int genre, int mediaType) {
		this(genre, mediaType, true);
	}

	protected MediaSetLoader(int genre, int mediaType, boolean includeDefault) {
		super(genre, mediaType);
		this.includeDefault = includeDefault;
		// The query is built once, here, so genre and mediaType must already be set by the super
		// constructor.
		if (this.genre == 0) {
			buildMediaSetQuery();
		} else if (this.genre == 1){
			buildAudioQuery();
		}else {
			buildVideoQuery();
		}
	}

	public MediaSetLoader(int genre, boolean includeDefault) {
		// -16 selects the playlist listing in every build method.
		this(genre, -16, includeDefault);
	}

	/* 构建媒体列表信息 */
	private void buildMediaSetQuery() {
		// A mediaType with no case here leaves query null.
		switch (mediaType) {
		case -16:
			String defSql;
			if (includeDefault) {
				defSql = "(select * from playlist ) as list";
			} else {
				defSql = "(select * from playlist where  _id > 1) as list";
			}

			// Column order is name, count, album_id, s_pic, _id, sort, setup_time. Case -16 in
			// parseMediaSet reads 4, 5 and 6 by position. The left joins keep playlists with no
			// visible songs, with a count of 0.
			query = "select list.[name], count(map.[p_id]), music.[album_id], album.[s_pic], list.[_id], list.[sort], list.setup_time from "
					+ defSql
					+ " left join (select * from playlist_map where m_id in (select _id from "
					+ "(select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music))"
					+ " as map on list.[_id] = map.[p_id] left join mediatbl as music on music.[_id] = map.[m_id]"
					+ "  left join album_picture album on list.name = album.s_name and list._id  = album.s_id  group by list.[_id]";
			break;
		case -5:
			// Columns 4 and 5, the latest date and year in the album, are read by case -5 in
			// parseMediaSet.
			query = "select album, count(album), max(album_id), a.s_pic, max(date), max(year) from "
					+ "(select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music"
					+ " left join album_picture a on music.album = a.s_name and a.s_id = -5 group by album";
			break;
		case -4:
			// The inner query yields one row per artist and album, so the outer count(album)
			// counts albums per artist and sum(c_id) counts tracks. For example, 3 songs on album
			// A plus 2 on B gives 5 tracks and 2 albums. Column 4 feeds setAlbumCount.
			query = "select artist, sum(c_id), max(a_id), a.s_pic, count(album) album_count from "
					+ "(select artist, album, count(music._id) c_id, max(album_id) a_id from "
					+ "(select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music"
					+ " group by artist, album) as artisttbl left join album_picture a on artisttbl.artist = a.s_name and a.s_id = -4 group by artist";
			break;
		case -8:
			query = "select genres, count(genres), max(album_id), a.s_pic from "
					+ "(select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music"
					+ " left join album_picture a on music.genres = a.s_name and a.s_id = -8 group by genres";
			break;
		case -6:
			// Grouped by full folder path; parseMediaSet derives the display name from that path.
			query = "select folder_path, count(folder_path), max(album_id), a.s_pic from "
					+ "(select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music"
					+ " left join album_picture a on music.folder_path = a.s_name and a.s_id = -6 group by folder_path";
			break;
		case -17:
			// Starts from hide_folder, so a hidden folder with no matching songs still appears,
			// with a count of 0. Cover pictures are looked up with s_id -6, the same key the
			// folder view uses.
			query = "select h.folder_path, count(m.folder_path), max(m.album_id), a.s_pic from hide_folder h"
					+ " left join mediatbl m on m.folder_path = h.folder_path and m.type = 0 and m.show = 1"
					+ " left join album_picture a on m.folder_path = a.s_name and a.s_id = -6 group by h.folder_path";
			break;
		}
	}

	/* 构建媒体列表信息 */
	private void buildVideoQuery() {
		switch (mediaType) {
			case -16:
				String defSql;
				if (includeDefault) {
					defSql = "(select * from playlist) as list";
				} else {
					defSql = "(select * from playlist where _id > 1) as list";
				}
				// The size limit is concatenated into the SQL as a literal. This query has no type
				// filter.
				String videoSql = "(select * from mediatbl where show = 1 and size > "
						+ MediaUtils.getVideoSizeLimit() + ") as video";
				String mapSql = "(select * from playlist_map where m_id in (select _id from " + videoSql + ")) as map";
				// Slot 3 holds path where the music playlist query has s_pic, and album_id is
				// always 0. Columns 4 to 6 match the music playlist query, so case -16 parsing is
				// shared.
				query = "select list.[name], count(map.[p_id]), 0 as album_id, path, list.[_id], list.[sort], list.setup_time from "
						+ defSql + " left join " + mapSql
						+ " on list.[_id] = map.[p_id] left join mediatbl as video on video.[_id] = map.[m_id]  group by list.[_id]";
				break;
		}
	}


	private void buildAudioQuery() {
		switch (mediaType) {
			case -16:
				String defSql;
				if (includeDefault) {
					// Same shape as the video playlist query, but restricted to playlists and
					// media rows of type 1.
					defSql = "(select * from playlist where type = 1) as list";
				} else {
					defSql = "(select * from playlist where type = 1 and _id > 1) as list";
				}
				String videoSql = "(select * from mediatbl where type = 1 and show = 1 and size > "
						+ MediaUtils.getVideoSizeLimit() + ") as video";
				String mapSql = "(select * from playlist_map where m_id in (select _id from " + videoSql + ")) as map";
				query = "select list.[name], count(map.[p_id]), 0 as album_id, path, list.[_id], list.[sort], list.setup_time from "
						+ defSql + " left join " + mapSql
						+ " on list.[_id] = map.[p_id] left join mediatbl as video on video.[_id] = map.[m_id]  group by list.[_id]";
				break;
			case -6:
				query = "select folder_path, count(folder_path), 0 as album_id, path from mediatbl  where type = 1 and show = 1 and size > "
						+ MediaUtils.getVideoSizeLimit()
						+ " group by folder_path";
				break;
			// Takes every row except show = 3, and adds sum(show) as column 4. Case 4 in
			// parseMediaSet marks a folder hidden when that sum is 0, for example when all its
			// files have show = 0.
			case 4:
				query = "select folder_path, count(folder_path), 0 as album_id, path, sum(show)  from mediatbl  where type = 1 and show != 3 and size > "
						+ MediaUtils.getVideoSizeLimit()
						+ " group by folder_path";
				break;
			case 5:
				// Only rows with show = 0, one row per folder.
				query = "select folder_path, count(folder_path), 0 as album_id, path from mediatbl  where type = 1 and show = 0 and size > "
						+ MediaUtils.getVideoSizeLimit()
						+ " group by folder_path";
				break;
		}
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public Object parseItem(Cursor cursor) {
		return parseMediaSet(cursor);
	}

	@Override
	public MediaSet parseMediaSet(Cursor cursor) {
		// The base class fills the common fields first. The switch then reads the extra columns
		// that only the matching query selects.
		MediaSet mediaSet = super.parseMediaSet(cursor);
		switch (mediaType) {
		case -5:

			mediaSet.setDate(cursor.getLong(4));
			mediaSet.setYear(cursor.getInt(5));
			break;
		case -4:
			mediaSet.setAlbumCount(cursor.getInt(4));
			break;
		case -17:
		case -6:
			mediaSet.setDisplayName(FileNameUtil.getFileName(mediaSet.getName()));
			break;
		case -16:
			mediaSet.setId(cursor.getInt(4));
			mediaSet.setSort(cursor.getInt(5));
			mediaSet.setDate(cursor.getLong(6));
			if (mediaSet.getId() == 1) {
				mediaSet.setName(AppContext.getInstance().getContext().getString(R.string.my_favorite));
			}
			break;
		case 5:
			// Both folder variants, 5 and 4, get id -6, the folder kind.
			mediaSet.setId(-6);
			mediaSet.setDisplayName(FileNameUtil.getFileName(mediaSet.getName()));
			break;
		case 4:
			mediaSet.setId(-6);
			mediaSet.setDisplayName(FileNameUtil.getFileName(mediaSet.getName()));
			mediaSet.setHidden(cursor.getInt(4) == 0);
			break;
		}

		// A cover whose path does not contain the external storage root is flagged as on the SD
		// card; a null cover leaves the flag unchanged.
		if (mediaSet.getCoverPath() != null && !mediaSet.getCoverPath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			mediaSet.setOnSdCard(true);
		}
		return mediaSet;
	}
}
