/*
 * Feeds a horizontal RecyclerView with the breadcrumb trail of the folder being browsed, one title
 * row per VideoDirectory. setItems swaps the whole list and redraws it. Each row's click hands its
 * bound directory and the clicked view to the shared OnItemClickListener, which in this package is
 * FileBrowserFragment, and that listener switches folders.
 */
package app.filebrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.ListUtils;
import app.model.VideoDirectory;
import app.theme.ThemeManager;

import free.mediaplayer.hd.video.player.R;

import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoDirectory> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    /**
     * Replaces the list reference and redraws every row with no diffing, so callers pass the full
     * breadcrumb list each time.
     */
    public void setItems(List<VideoDirectory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public DirectoryAdapter(LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((IndexHolder) holder).bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndexHolder(inflater.inflate(R.layout.layout_video_index_item, parent, false));
    }

    private class IndexHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private VideoDirectory item;

        public IndexHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.file_item_title);
            itemView.setOnClickListener(this);
        }

        /**
         * Keeps the directory for later clicks, because a recycled holder is rebound to other
         * positions.
         */
        void bind(VideoDirectory item) {
            this.item = item;
            titleView.setText(item.getName());
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it may be set after the rows are created.
            if (listener != null) {
                listener.onItemClick(item, v);
            }
        }
    }

}
