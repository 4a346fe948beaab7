/*
 * Looks up playlist rows by exact name, binding it to the single placeholder, and maps each row's
 * _id and name into a MediaSet.
 */
package app.mediaset;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaSet;

public class PlaylistByNameQuery extends SetQuery<MediaSet> {
	private final String name;

	public PlaylistByNameQuery(String name) {
		this.name = name;
	}

	@Override
	public String[] getQueryArgs() {
		// A null name produces no bind arguments for the placeholder.
		return name == null ? new String[0] : new String[] { name };
	}

	@Override
	public String getQuery() {
		return "select * from playlist where name = ? ";
	}

	@Override
	public MediaSet parseMediaSet(Cursor cursor) {
		MediaSet mediaSet = new MediaSet();
		mediaSet.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		mediaSet.setName(cursor.getString(cursor.getColumnIndex("name")));
		return mediaSet;
	}
}
