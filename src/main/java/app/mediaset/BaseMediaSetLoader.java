package app.mediaset;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaSet;

/**
 * Reads the four leading columns every set query shares: name, count, album id and cover path.
 * Genre 0 lists music sets, any other genre video sets; the media type is the set kind.
 */
public abstract class BaseMediaSetLoader extends SetQuery<MediaSet> {
    protected final int genre;
    protected final int mediaType;

    protected BaseMediaSetLoader(int genre, int mediaType) {
        this.genre = genre;
        this.mediaType = mediaType;
    }

    @Override
    public MediaSet parseMediaSet(Cursor cursor) {
        MediaSet mediaSet = new MediaSet(mediaType == 4 || mediaType == 5 || mediaType == -17 ? -6 : mediaType,
                cursor.getString(0), cursor.getInt(1));
        mediaSet.setMediaType(genre == 0 ? 0 : 1);
        mediaSet.setAlbumId(cursor.getLong(2));
        mediaSet.setCoverPath(cursor.getString(3));
        return mediaSet;
    }
}
