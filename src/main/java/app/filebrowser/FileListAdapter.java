/*
 * Lists a folder's entries, both folders and media files, in one RecyclerView with one row type
 * per kind. Every row click, including a file's more button, goes to the shared
 * OnItemClickListener with the entry and the clicked view. Folder rows without counts show a blank
 * description and load the counts on ThreadPool, then post the result back to update the same
 * holder.
 */
package app.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.BackgroundExecutor;
import util.ListUtils;
import app.thread.ThreadPool;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.model.VideoDirectory;
import app.model.VideoEntry;
import app.model.VideoFile;
import app.settings.FormatUtil;
import app.theme.ThemeManager;
import app.util.MediaSetUtil;

import free.mediaplayer.hd.video.player.R;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoEntry> items;
    private Context context;
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    public FileListAdapter(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        this.inflater = layoutInflater;
    }

    public void setItems(List<VideoEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for files and 0 for folders; onCreateViewHolder and onBindViewHolder rely on the same
        // split when they cast the holder.
        return !items.get(position).isDirectory() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoEntry item = items.get(position);
        if (item.isDirectory()) {
            ((DirectoryHolder) holder).bind((VideoDirectory) item);
        } else {
            ((FileHolder) holder).bind((VideoFile) item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the folder layout; any other type inflates the file layout.
        if (viewType == 0) {
            return new DirectoryHolder(inflater.inflate(R.layout.layout_video_directory_item, parent, false));
        }
        return new FileHolder(inflater.inflate(R.layout.layout_video_file_item, parent, false));
    }

    private class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView frameView;
        private ImageView moreButton;
        private TextView titleView;
        private TextView descView;
        private VideoFile item;

        public FileHolder(View itemView) {
            super(itemView);
            frameView = (ImageView) itemView.findViewById(R.id.file_item_video_frame);
            moreButton = (ImageView) itemView.findViewById(R.id.file_item_more);
            titleView = (TextView) itemView.findViewById(R.id.file_item_title);
            descView = (TextView) itemView.findViewById(R.id.file_item_desc);
            itemView.setOnClickListener(this);
            // The more button shares this listener, and the receiver tells the two apart by the
            // clicked view's id.
            moreButton.setOnClickListener(this);
        }

        void bind(VideoFile item) {
            this.item = item;
            titleView.setText(item.getName());
            descView.setText(FormatUtil.formatSize(item.getMediaItem().getSize()));
            // Media type 1 gets one default icon and every other type gets the icon for type -1,
            // used as the placeholder while ImageLoader fills the frame.
            int videoDefaultIcon = item.getMediaItem().getMediaType() == 1
                    ? MediaSetUtil.getDefaultIcon(false, false) : MediaSetUtil.getIconForType(-1);
            ImageLoader.load(frameView, new ImageRequest(item.getMediaItem()).setPlaceholder(videoDefaultIcon));
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item, v);
            }
        }
    }

    private class DirectoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Runnable {

        private TextView titleView;
        private TextView descView;
        /**
         * Volatile because the pool thread reads it in loadInfo while the main thread may rebind
         * the holder.
         */
        private volatile VideoDirectory item;

        public DirectoryHolder(View itemView) {
            super(itemView);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.file_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.file_item_title);
            descView = (TextView) itemView.findViewById(R.id.file_item_desc);
            itemView.setOnClickListener(this);
        }


        void bind(VideoDirectory item) {
            this.item = item;
            titleView.setText(item.getName());
            // Counts that are already known are shown at once; otherwise the line is made
            // INVISIBLE, keeping its space, and is filled after the background load.
            if (this.item.hasInfo()) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(MediaSetUtil.describeDirectory(context, item.getSubfolderCount(), item.getFileCount(), item.getDepth() == 0));
            } else {
                descView.setVisibility(View.INVISIBLE);
                loadAsync();
            }
            ThemeManager.getInstance().applyTheme(itemView);
        }

        protected void loadAsync() {
            ThreadPool.getExecutor().execute(this);
        }

        protected Object loadInfo() {
            // Reads the field once, so the load and the return value use one directory even if the
            // holder is rebound in the meantime.
            final VideoDirectory dir = item;
            if (dir.isDirectory()) {
                dir.setLoading(true);
                VideoFileCache.loadInfo(context, dir);
            }
            return dir;
        }

        /**
         * Called from the posted runnable; it reads the holder's current item rather than the
         * loaded result, so a holder rebound in the meantime shows its new directory's state.
         */
        protected void onInfoLoaded(Object data) {
            if (item.hasInfo()) {
                this.descView.setVisibility(View.VISIBLE);
                this.descView.setText(MediaSetUtil.describeDirectory(context, item.getSubfolderCount(), item.getFileCount(), item.getDepth() == 0));
            } else {
                this.descView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item, v);
            }
        }

        /**
         * Loads on the pool thread, then hands the result to onInfoLoaded through
         * BackgroundExecutor.post.
         */
        @Override
        public void run() {
            final Object result = loadInfo();
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onInfoLoaded(result);
                }
            });
        }
    }

}
