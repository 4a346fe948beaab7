package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lb.country.Language;
import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * What a subtitle search asks the service for: the video (searched by its file hash), the keyword
 * (searched when the hash finds nothing) and the languages. The application id is sent as the
 * user agent. Two requests are equal when all of these are equal.
 */
public class SubtitleRequest implements Parcelable {
    private static final int HASH_CHUNK = 64 * 1024;

    private MediaItem mediaItem;
    private String keyword;
    private String languageIds = "";
    private String appId;

    public SubtitleRequest() {
    }

    protected SubtitleRequest(Parcel in) {
        mediaItem = in.readParcelable(MediaItem.class.getClassLoader());
        keyword = in.readString();
        languageIds = in.readString();
        appId = in.readString();
    }

    public static final Creator<SubtitleRequest> CREATOR = new Creator<SubtitleRequest>() {
        @Override
        public SubtitleRequest createFromParcel(Parcel in) {
            return new SubtitleRequest(in);
        }

        @Override
        public SubtitleRequest[] newArray(int size) {
            return new SubtitleRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaItem, flags);
        dest.writeString(keyword);
        dest.writeString(languageIds);
        dest.writeString(appId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SubtitleRequest setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        return this;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * The service names languages by three-letter codes ("eng"), joined by commas.
     */
    public SubtitleRequest setLanguages(List<Language> languages) {
        StringBuilder builder = new StringBuilder();
        if (languages != null) {
            for (Language language : languages) {
                String code;
                try {
                    code = new Locale(language.getCode()).getISO3Language();
                } catch (MissingResourceException e) {
                    code = language.getCode();
                }
                if (!TextUtils.isEmpty(code)) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(code);
                }
            }
        }
        languageIds = builder.toString();
        return this;
    }

    public SubtitleRequest setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SubtitleRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getUserAgent() {
        return appId;
    }

    public String getVideoPath() {
        return mediaItem == null ? null : mediaItem.getPath();
    }

    /**
     * The criteria of a search by file hash, as the service's SearchSubtitles takes them: one
     * struct with the hash, the file size and the languages. The hash is the file size plus the
     * little-endian 64-bit sum of the first and the last 64 KiB. An unreadable file gives an empty
     * hash, which the service answers with no result.
     */
    public Object[] getMovieHash() {
        HashMap<String, Object> criteria = new HashMap<>();
        String hash = "";
        long size = 0;
        String path = getVideoPath();
        if (path != null) {
            File file = new File(path);
            size = file.length();
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                long chunk = Math.min(HASH_CHUNK, size);
                long sum = size + sumOf(raf, 0, chunk) + sumOf(raf, Math.max(0, size - HASH_CHUNK), chunk);
                hash = String.format(Locale.US, "%016x", sum);
            } catch (IOException e) {
                hash = "";
            }
        }
        criteria.put("moviehash", hash);
        criteria.put("moviebytesize", String.valueOf(size));
        criteria.put("sublanguageid", languageIds);
        return new Object[]{criteria};
    }

    private static long sumOf(RandomAccessFile raf, long offset, long length) throws IOException {
        byte[] bytes = new byte[(int) length];
        raf.seek(offset);
        raf.readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        while (buffer.remaining() >= 8) {
            sum += buffer.getLong();
        }
        return sum;
    }

    /**
     * The criteria of a search by keyword: one struct with the query and the languages.
     */
    public Object[] getQuery() {
        HashMap<String, Object> criteria = new HashMap<>();
        criteria.put("query", keyword == null ? "" : keyword);
        criteria.put("sublanguageid", languageIds);
        return new Object[]{criteria};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubtitleRequest)) return false;
        SubtitleRequest other = (SubtitleRequest) o;
        return TextUtils.equals(getVideoPath(), other.getVideoPath()) && TextUtils.equals(keyword, other.keyword)
                && TextUtils.equals(languageIds, other.languageIds) && TextUtils.equals(appId, other.appId);
    }

    @Override
    public int hashCode() {
        String path = getVideoPath();
        return (path == null ? 0 : path.hashCode()) * 31 + (keyword == null ? 0 : keyword.hashCode());
    }
}
