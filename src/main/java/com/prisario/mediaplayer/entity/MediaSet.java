package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A list of media: a fixed list (id -1 all, -2 recent play, -3 recent add, -11 most played,
 * -14 private, 1 favourite), a group named by {@link #getName()} (-4 artist, -5 album, -6 folder,
 * -8 genre) or a playlist (id above 1).
 */
public class MediaSet implements Parcelable {
    private int id;
    private String name;
    private String displayName;
    private int count;
    private int mediaType;
    private String path;
    private String coverPath;
    private long albumId;
    private int albumCount;
    private long date;
    private int year;
    private int sort;
    private boolean hidden;
    private boolean onSdCard;
    private String description;
    private String artist;
    private long totalSize;
    private boolean recentAdded;

    public MediaSet() {
    }

    public MediaSet(int id) {
        this.id = id;
    }

    /** For a folder set (-6) the name is the folder path. */
    public MediaSet(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
        if (id == -6) {
            this.path = name;
        }
    }

    /** The list of all music. */
    public static MediaSet createDefault() {
        return new MediaSet(-1);
    }

    public void copyFrom(MediaSet set) {
        id = set.id;
        name = set.name;
        displayName = set.displayName;
        count = set.count;
        mediaType = set.mediaType;
        path = set.path;
        coverPath = set.coverPath;
        albumId = set.albumId;
        albumCount = set.albumCount;
        date = set.date;
        year = set.year;
        sort = set.sort;
        hidden = set.hidden;
        onSdCard = set.onSdCard;
        description = set.description;
        artist = set.artist;
        totalSize = set.totalSize;
        recentAdded = set.recentAdded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The short name shown for a folder (its last path segment); the name otherwise. */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The number of items in the set. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** The folder path of a folder set, the device path of the USB set. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The picture or media file the set's cover is drawn from, or null. */
    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /** For an artist: the number of albums. */
    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /** The creation time of a playlist, the latest add time of an album or folder. */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** The user's order of a playlist. */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** True when the set lies outside the primary external storage (an SD card). */
    public boolean isOnSdCard() {
        return onSdCard;
    }

    public void setOnSdCard(boolean onSdCard) {
        this.onSdCard = onSdCard;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** For an album: its artist. */
    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /** The size in bytes of all items of a folder. */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /** True when the set holds an item added in the last 24 hours and never played. */
    public boolean isRecentAdded() {
        return recentAdded;
    }

    public void setRecentAdded(boolean recentAdded) {
        this.recentAdded = recentAdded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaSet)) {
            return false;
        }
        MediaSet other = (MediaSet) o;
        return id == other.id && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * id + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        return "MediaSet{id=" + id + ", name=" + name + ", count=" + count + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeInt(count);
        dest.writeInt(mediaType);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeLong(albumId);
        dest.writeInt(albumCount);
        dest.writeLong(date);
        dest.writeInt(year);
        dest.writeInt(sort);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(onSdCard ? 1 : 0);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeLong(totalSize);
        dest.writeInt(recentAdded ? 1 : 0);
    }

    protected MediaSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        displayName = in.readString();
        count = in.readInt();
        mediaType = in.readInt();
        path = in.readString();
        coverPath = in.readString();
        albumId = in.readLong();
        albumCount = in.readInt();
        date = in.readLong();
        year = in.readInt();
        sort = in.readInt();
        hidden = in.readInt() != 0;
        onSdCard = in.readInt() != 0;
        description = in.readString();
        artist = in.readString();
        totalSize = in.readLong();
        recentAdded = in.readInt() != 0;
    }

    public static final Creator<MediaSet> CREATOR = new Creator<MediaSet>() {
        @Override
        public MediaSet createFromParcel(Parcel in) {
            return new MediaSet(in);
        }

        @Override
        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };
}
