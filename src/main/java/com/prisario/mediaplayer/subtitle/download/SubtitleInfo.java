package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One subtitle file offered by the subtitle service. Equal when the service ids are equal.
 */
public class SubtitleInfo implements Parcelable {
    private String id;
    private String fileName;
    private String encoding;
    private String format;
    private String iso639;
    private String languageName;
    private long size;
    private String url;

    public SubtitleInfo() {
    }

    protected SubtitleInfo(Parcel in) {
        id = in.readString();
        fileName = in.readString();
        encoding = in.readString();
        format = in.readString();
        iso639 = in.readString();
        languageName = in.readString();
        size = in.readLong();
        url = in.readString();
    }

    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            return new SubtitleInfo(in);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fileName);
        dest.writeString(encoding);
        dest.writeString(format);
        dest.writeString(iso639);
        dest.writeString(languageName);
        dest.writeLong(size);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The name shown to the user: the subtitle's file name.
     */
    public String getTitle() {
        return fileName;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getIso639() {
        return iso639;
    }

    public void setIso639(String iso639) {
        this.iso639 = iso639;
    }

    /**
     * The language's name as the service gives it, e.g. "English".
     */
    public String getLanguage() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubtitleInfo)) return false;
        return TextUtils.equals(id, ((SubtitleInfo) o).id) && TextUtils.equals(url, ((SubtitleInfo) o).url);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
