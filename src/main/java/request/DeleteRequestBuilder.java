package request;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What a delete or clear confirmation (app.dialog.CommonDialog) acts on: some items, or one set
 * (a playlist, folder, album... or a list such as the recent plays or the queue).
 */
public class DeleteRequestBuilder {

    private final List<MediaItem> items = new ArrayList<>();
    private MediaSet mediaSet;

    public DeleteRequestBuilder addItem(MediaItem item) {
        if (item != null) {
            items.add(item);
        }
        return this;
    }

    public DeleteRequestBuilder withItems(List<MediaItem> list) {
        if (list != null) {
            items.addAll(list);
        }
        return this;
    }

    public DeleteRequestBuilder setMediaSet(MediaSet set) {
        this.mediaSet = set;
        return this;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    /**
     * The set, or null when the request is for items.
     */
    public MediaSet getMediaSet() {
        return mediaSet;
    }
}
