package app.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import app.transform.BaseTransformation;

/**
 * What {@link ImageLoader} shows: the picture of a media item (a video's frame, a song's album
 * art) or of a set (its cover), with the placeholder shown while loading or when there is none.
 * For a bitmap decoded in code, the fields give the source and the size.
 */
public class ImageRequest {

    /**
     * Where the bitmap of {@link ImageLoader#loadBitmap} comes from: "file" or "assets".
     */
    public String scheme = "file";
    public String path;
    public int width;
    public int height;
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    public BaseTransformation transformation;

    private Object model;
    private int placeholder;

    public ImageRequest() {
    }

    public ImageRequest(MediaItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.getAlbumArt())) {
                model = item.getAlbumArt();
            } else if (item.isVideo()) {
                model = item.getPath();
            }
        }
    }

    public ImageRequest(MediaSet set) {
        if (set != null && !TextUtils.isEmpty(set.getCoverPath())) {
            model = set.getCoverPath();
        }
    }

    public ImageRequest setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    /**
     * What Glide loads (a path or an address), or null when there is no picture.
     */
    Object getModel() {
        return model;
    }
}
