package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A USB storage to browse: its folder path and the root handed to the browser, which is the
 * granted tree URI when access goes through the storage access framework, else the path itself.
 */
public class UsbFile implements Parcelable {

    private final String path;
    private final String rootPath;

    private UsbFile(String path, String rootPath) {
        this.path = path;
        this.rootPath = rootPath;
    }

    public static UsbFile create(String path, String rootPath) {
        return new UsbFile(path, rootPath);
    }

    public String getPath() {
        return path;
    }

    public String getRootPath() {
        return rootPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(rootPath);
    }

    public static final Creator<UsbFile> CREATOR = new Creator<UsbFile>() {
        @Override
        public UsbFile createFromParcel(Parcel in) {
            return new UsbFile(in.readString(), in.readString());
        }

        @Override
        public UsbFile[] newArray(int size) {
            return new UsbFile[size];
        }
    };
}
