package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an artwork change applies to: one item (type 0, the item's id and album) or one set
 * (type 1, the set's id and name). The artwork path is the picture in use when the data was made;
 * the album art is the new picture once one is chosen.
 */
public class AlbumData implements Parcelable {
    private int type;
    private int setId;
    private String name;
    private String title;
    private String artist;
    private String artworkPath;
    private String albumArt;
    /** With a set of albums, artists or genres: apply the picture to every item of the set. */
    public boolean applyAll;

    public AlbumData(MediaItem item) {
        type = 0;
        setId = item.getId();
        name = item.getAlbum();
        title = item.getTitle();
        artist = item.getArtist();
        artworkPath = item.getAlbumArt();
    }

    public AlbumData(MediaSet set) {
        type = 1;
        setId = set.getId();
        name = set.getName();
        title = set.getName();
        artist = set.getArtist();
        artworkPath = set.getCoverPath();
    }

    /** 0 for an item, 1 for a set. */
    public int getType() {
        return type;
    }

    /** The set id, or the item id for type 0. */
    public int getSetId() {
        return setId;
    }

    /** The album name of an item, the name of a set. */
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(setId);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(artworkPath);
        dest.writeString(albumArt);
        dest.writeInt(applyAll ? 1 : 0);
    }

    protected AlbumData(Parcel in) {
        type = in.readInt();
        setId = in.readInt();
        name = in.readString();
        title = in.readString();
        artist = in.readString();
        artworkPath = in.readString();
        albumArt = in.readString();
        applyAll = in.readInt() != 0;
    }

    public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
        @Override
        public AlbumData createFromParcel(Parcel in) {
            return new AlbumData(in);
        }

        @Override
        public AlbumData[] newArray(int size) {
            return new AlbumData[size];
        }
    };
}
