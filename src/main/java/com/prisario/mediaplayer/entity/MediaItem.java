/*
 * Holds the metadata and playback state of one playable item, and sorts its path into empty, local
 * file, content uri or network stream so callers can tell what the item allows. Equality and
 * hashing rest on id and path alone, so copies and rows read again compare equal while other
 * fields differ. updateFrom and copy move every stored field, and the Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. The selected flag takes part in none of
 * these.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

/**
 * One audio (media type 0) or video (media type 1) file of the library, or a stream/uri item
 * that is not in the database (id below 0). Times are in milliseconds, sizes in bytes.
 */
public class MediaItem implements Parcelable {
    /**
     * -1 marks an item with no database row. needSaveSubtitle and canHide need an id of 0 or more,
     * while isValidAudio only rules out -1 itself.
     */
    private int id = -1;
    private int mediaType;
    private String title;
    private String path;
    private String artist;
    private String album;
    private String genre;
    private long albumId;
    /**
     * getExtraInfo shows this only when it is above zero, and in whole seconds.
     */
    private int duration;
    private long size;
    private long date;
    private long dateModified;
    private int width;
    private int height;
    private int year;
    private int track;
    private boolean favorite;
    private int playCount;
    private long lastPlayTime;
    private int playPosition;
    private boolean hidden;
    private String lyricPath;
    private String subtitlePath;
    private String subtitleLabel;
    private String albumArt;
    /** Ticked by the user in a multi-select list; kept in memory only. */
    private boolean selected;

    public MediaItem() {
    }

    /**
     * An item that stands for "nothing to play" in the given media type: id -1 and no path.
     */
    public static MediaItem createEmpty(int mediaType) {
        // The id keeps its default of -1, so the item fails needSaveSubtitle, isValidAudio and
        // canHide, and the empty path makes isEmpty true.
        MediaItem item = new MediaItem();
        item.setMediaType(mediaType);
        item.setTitle("");
        item.setPath("");
        return item;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * A media type other than 0 or 1 makes both isAudio and isVideo false.
     */
    public boolean isAudio() {
        return mediaType == 0;
    }

    public boolean isVideo() {
        return mediaType == 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The time the item was added to the library. */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    /** The saved position to resume from. */
    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /** True for an item in the private (hidden) list. */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    /** A library video keeps the subtitle chosen for it. */
    public boolean needSaveSubtitle() {
        return id >= 0 && isVideo();
    }

    public String getSubtitleLabel() {
        return subtitleLabel;
    }

    public void setSubtitleLabel(String subtitleLabel) {
        this.subtitleLabel = subtitleLabel;
    }

    /** The path of the picture chosen for this item's album, or null. */
    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** No path: nothing to play. */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and "" alike, so an item whose path was never set also
        // counts as empty.
        return TextUtils.isEmpty(path);
    }

    public boolean isContentUri() {
        // The prefix test is case-sensitive, and a null path is never a content uri.
        return path != null && path.startsWith("content://");
    }

    /** A network stream (http, rtsp, ...), not a file of the device. */
    public boolean isOnline() {
        return path != null && path.contains("://") && !path.startsWith("file://") && !isContentUri();
    }

    public boolean isLocalFile() {
        return !isEmpty() && !isOnline() && !isContentUri();
    }

    /** Streams and uri items are outside the library: they can't be favourited or shared. */
    public boolean isRestricted() {
        return isOnline() || isContentUri();
    }

    /** A real audio file of the library (not the empty item). */
    public boolean isValidAudio() {
        // Only -1 is excluded here, so an item with id -2 passes this check although canHide,
        // which needs id >= 0, refuses it.
        return isAudio() && id != -1 && isLocalFile();
    }

    public boolean canHide() {
        // An item that is already hidden, a stream, a uri item or one without a database row
        // cannot be hidden.
        return !hidden && id >= 0 && isLocalFile();
    }

    /** The second line under the title: the artist for audio, the length for video. */
    public String getExtraInfo() {
        if (isAudio()) {
            return artist;
        }
        // Integer division drops the milliseconds: 125400 ms becomes 125 seconds, formatted as
        // minutes and seconds. A video of length 0 gets null, and an audio item returns its artist
        // even when that is null.
        return duration > 0 ? DateUtils.formatElapsedTime(duration / 1000) : null;
    }

    /**
     * Only the subtitle path and label change; every other field stays as it is, and the argument
     * must not be null.
     */
    public void copySubtitleFrom(MediaItem item) {
        subtitlePath = item.subtitlePath;
        subtitleLabel = item.subtitleLabel;
    }

    /** Takes every field of the given item except the id. */
    public void updateFrom(MediaItem item) {
        // Because the id stays, equals afterwards compares this object by its own id and the new
        // path. The selected flag is left as it was.
        mediaType = item.mediaType;
        title = item.title;
        path = item.path;
        artist = item.artist;
        album = item.album;
        genre = item.genre;
        albumId = item.albumId;
        duration = item.duration;
        size = item.size;
        date = item.date;
        dateModified = item.dateModified;
        width = item.width;
        height = item.height;
        year = item.year;
        track = item.track;
        favorite = item.favorite;
        playCount = item.playCount;
        lastPlayTime = item.lastPlayTime;
        playPosition = item.playPosition;
        hidden = item.hidden;
        lyricPath = item.lyricPath;
        subtitlePath = item.subtitlePath;
        subtitleLabel = item.subtitleLabel;
        albumArt = item.albumArt;
    }

    public MediaItem copy() {
        MediaItem item = new MediaItem();
        // The id has to be set here because updateFrom skips it, so the copy equals the original.
        item.id = id;
        item.updateFrom(this);
        return item;
    }

    /**
     * Two items are equal when they have the same id and the same path, so a copy or a row read
     * again from the database matches the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }
        MediaItem other = (MediaItem) o;
        // TextUtils.equals treats two null paths as equal. Two items with id -1 and the same path,
        // such as two empty items, therefore match.
        return id == other.id && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // This is built from the same two fields as equals, so equal items hash alike; a null path
        // adds 0.
        return 31 * id + (path == null ? 0 : path.hashCode());
    }

    @Override
    public String toString() {
        return "MediaItem{id=" + id + ", type=" + mediaType + ", path=" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here form the parcel layout. The Parcel constructor must read the
        // same fields in the same order, so a field added on one side must be added on the other
        // at the same position.
        dest.writeInt(id);
        dest.writeInt(mediaType);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeLong(albumId);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeLong(dateModified);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(year);
        dest.writeInt(track);
        // Booleans travel as the ints 1 or 0 and are read back as "not 0".
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(playCount);
        dest.writeLong(lastPlayTime);
        dest.writeInt(playPosition);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeString(lyricPath);
        dest.writeString(subtitlePath);
        dest.writeString(subtitleLabel);
        dest.writeString(albumArt);
    }

    protected MediaItem(Parcel in) {
        id = in.readInt();
        mediaType = in.readInt();
        title = in.readString();
        path = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        albumId = in.readLong();
        duration = in.readInt();
        size = in.readLong();
        date = in.readLong();
        dateModified = in.readLong();
        width = in.readInt();
        height = in.readInt();
        year = in.readInt();
        track = in.readInt();
        favorite = in.readInt() != 0;
        playCount = in.readInt();
        lastPlayTime = in.readLong();
        playPosition = in.readInt();
        hidden = in.readInt() != 0;
        lyricPath = in.readString();
        subtitlePath = in.readString();
        subtitleLabel = in.readString();
        albumArt = in.readString();
    }

    /**
     * Parcel readers use this to rebuild items; newArray returns an array filled with nulls.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
