package com.prisario.music.entity;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Locale;

import app.item.OperationItem;

/**
 * A lyric (.lrc) or subtitle file, or a folder, as the lyric screens and folder browsers list it.
 * Depth 0 is the top of a browser (the list of storage roots), depth 1 a storage root, deeper
 * entries the folders and files below it.
 */
public class LyricFile implements Parcelable, OperationItem {

    /** A lyric file (.lrc). */
    public static final int TYPE_LYRIC = 0;
    /** A subtitle file (.srt, .ass...). */
    public static final int TYPE_SUBTITLE = 1;

    private String name;
    private String path;
    private int type;
    private boolean directory;
    private int depth;

    /**
     * The entry for a file or folder; its depth is one below its parent (0 without a parent).
     */
    public LyricFile(File file, LyricFile parent) {
        this.name = file.getName().length() == 0 ? file.getAbsolutePath() : file.getName();
        this.path = file.getAbsolutePath();
        this.directory = file.isDirectory();
        this.depth = parent == null ? 0 : parent.depth + 1;
        this.type = path.toLowerCase(Locale.ROOT).endsWith(".lrc") ? TYPE_LYRIC : TYPE_SUBTITLE;
    }

    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        type = in.readInt();
        directory = in.readByte() != 0;
        depth = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParentPath() {
        return new File(path).getParent();
    }

    /**
     * The line shown under the name in lists: the folder the file is in.
     */
    public String getDescription() {
        return getParentPath();
    }

    public int getType() {
        return type;
    }

    public boolean isDirectory() {
        return directory;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * True for a storage root other than the primary (internal) storage.
     */
    public boolean isSdCard() {
        File primary = Environment.getExternalStorageDirectory();
        return depth == 1 && (primary == null || !primary.getAbsolutePath().equals(path));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LyricFile && path != null && path.equals(((LyricFile) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeInt(depth);
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
