/*
 * Builds, once at construction, the query for one playlist's entries in ascending sort order. It
 * keeps type-1 rows with show = 1 above the size limit and type-0 rows with show = 1 outside
 * hidden folders. t.p_id is non-null when an entry is also in playlist 1.
 */
package app.mediaset;

import com.prisario.mediaplayer.entity.MediaSet;

import app.settings.VideoSettings;

public class PlaylistItemQuery extends ItemQuery {
	private String query;
	private String[] queryArgs;
	private final MediaSet mediaSet;

	public PlaylistItemQuery(MediaSet playlist) {
		this.mediaSet = playlist;
		buildQuery();
	}

	private void buildQuery() {
		query = "select mediatbl.*, list._id as temp_id, t.p_id from playlist_map list" + " left join mediatbl"
				+ " on mediatbl.[_id] = list.[m_id]" + " left join (select m_id, p_id from playlist_map where "
				+ "playlist_map.p_id = 1) as t on mediatbl.[_id] = t.[m_id]"
				+ "where (mediatbl.type = 1 and mediatbl.show = 1"
				+ " and mediatbl.size > " + getSizeLimit() + " and list.[p_id] = ?)"
				+ " or (mediatbl.type = 0 and mediatbl.show = 1"
				+ " and mediatbl.folder_path not in (select folder_path from hide_folder) and list.[p_id] = ?)"
				+ " order by list.sort asc";
		// The same playlist id is bound twice, once for each p_id placeholder.
		queryArgs = new String[] { String.valueOf(mediaSet.getId()), String.valueOf(mediaSet.getId()) };
	}

	/** Return the size for the minimum file size. */
	public static int getSizeLimit() {
		// Settings 1 to 4 give 5, 10, 20 or 30 MiB minus one byte, for example 5 * 1048576 - 1 =
		// 5242879, so "size > limit" admits files of at least 5 MiB. Any other value returns -1,
		// which admits every non-negative size.
		switch (VideoSettings.getInstance().getVideoSize()) {
		case 1:
			return 5 * 1024 * 1024 - 1;
		case 2:
			return 10 * 1024 * 1024 - 1;
		case 3:
			return 20 * 1024 * 1024 - 1;
		case 4:
			return 30 * 1024 * 1024 - 1;
		}
		return -1;
	}

	@Override
	public String[] getQueryArgs() {
		return queryArgs;
	}

	@Override
	public String getQuery() {
		return query;
	}
}
