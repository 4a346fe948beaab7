/*
 * Lists the audio tracks of one MediaSet, passed in the arguments as a Parcelable, and starts
 * playback from them. initViews restores the set, builds a vertical list with MusicAdapter and
 * asks for data; loadData queries the library, and onDataLoaded fills the adapter, shows or hides
 * the empty view and refreshes the location bar. The host hands over its floating button and
 * location bar through hideFloatingButtonAndIndex, after which the button calls back into this
 * fragment's onClick. Library events reload the tracks, and track changes rebind the rows so the
 * current one stays marked.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.dialog.MusicMenuDialog;
import app.image.ImageLoader;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.theme.ThemeManager;
import app.util.MediaItemTitle;
import app.widget.EmptyViewHelper;
import event.MusicListChangedEvent;
import free.mediaplayer.hd.video.player.R;
import media.MusicChangedEvent;

/**
 * The tracks of one music set: the tracks tab of the audio page (set -1) and the list under an
 * album, artist, genre, folder or playlist header. A tap plays the list from that track, the menu
 * icon opens the track's menu, the floating button shuffles the list.
 */
public class MusicListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The set this page lists; LocalAudioFragment reads it for its overflow menu.
     */
    public MediaSet mediaSet;
    private MusicRecyclerView recyclerView;
    private MusicAdapter adapter;
    private EmptyViewHelper emptyHelper;
    /**
     * Given by the host in hideFloatingButtonAndIndex and null until then, so updateIndexView does
     * nothing before it arrives.
     */
    private RecyclerLocationView locationView;

    /**
     * The set travels as a Parcelable under "set".
     */
    public static MusicListFragment newInstance(MediaSet mediaSet) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h8_fragment_music_list;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A missing or null set falls back to set -1, all tracks, so mediaSet is never null after
        // this and later code reads its id without checks.
        mediaSet = bundle != null ? (MediaSet) bundle.getParcelable("set") : null;
        if (mediaSet == null) {
            mediaSet = new MediaSet(-1);
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new MusicAdapter(inflater);
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyHelper.setEmptyImage(R.drawable.vector_no_music);
        reloadData();
    }

    @Override
    protected Object loadData(Object arg) {
        // Negative ids are the library's own lists, which follow the sort settings; playlists keep
        // their own order.
        return MediaLibrary.queryItems(0, mediaSet, mediaSet.getId() < 0);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // result is expected to be the List<MediaItem> loadData returns; null becomes an empty
        // list in setItems.
        adapter.setItems((List<MediaItem>) result);
        if (adapter.getItemCount() > 0) {
            emptyHelper.hide();
        } else {
            emptyHelper.show();
        }
        // Runs after the adapter has its items, because whether the bar may show depends on the
        // row count.
        updateIndexView();
    }

    @Override
    public void hideFloatingButtonAndIndex(CustomFloatingActionButton fab, RecyclerLocationView index) {
        super.hideFloatingButtonAndIndex(fab, index);
        // Kept so later loads can show or hide the bar again.
        locationView = index;
        // The button is attached only once the list exists; this fragment becomes its click
        // listener, so a tap lands in onClick.
        if (fab != null && recyclerView != null) {
            fab.attach(recyclerView, this);
            fab.setImageResource(R.drawable.vector_menu_shuffle);
        }
        // Either this call or onDataLoaded may come first, so both update the bar.
        updateIndexView();
    }

    /**
     * The location bar scrolls this list while it has tracks; with none it stays hidden.
     */
    public void updateIndexView() {
        // Does nothing until the list, the adapter and the bar are all present.
        if (locationView != null && recyclerView != null && adapter != null) {
            locationView.setRecyclerView(recyclerView);
            locationView.setAllowShown(adapter.getItemCount() > 0);
        }
    }

    /**
     * The floating button: shuffle play of the whole list.
     */
    @Override
    public void onClick(View v) {
        // With no tracks a tap does nothing; otherwise a copy of the shown list goes to the player
        // for shuffled play.
        if (adapter.getItemCount() > 0) {
            AudioController.getInstance().playShuffled(new ArrayList<>(adapter.items));
        }
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        // Video changes (type 1) are ignored; other events reload only when they match this set's
        // id.
        if (event.getMediaType() != 1 && event.matchesSet(mediaSet.getId())) {
            reloadData();
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // Rebinds the rows so the playing mark follows the current track.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Listens for taps on the row and on its menu icon; item is the track last bound, which
     * onClick acts on.
     */
    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final TextView nameView;
        private final TextView artistView;
        private MediaItem item;

        MusicHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            nameView = itemView.findViewById(R.id.music_item_name);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.music_item_menu).setOnClickListener(this);
        }

        void bind(MediaItem item) {
            this.item = item;
            nameView.setText(MediaItemTitle.getDisplayTitle(item));
            artistView.setText(item.getArtist());
            // Tracks without album art show the default music picture.
            ImageLoader.loadAlbumArt(albumView, item, R.drawable.vector_default_music);
            ThemeManager.getInstance().applyTheme(itemView);
            // The playing track's title takes the accent colour.
            if (item.equals(AudioController.getInstance().getCurrentItem())) {
                nameView.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.music_item_menu) {
                // Opens the track's menu with the track and this page's set, hosted by the child
                // fragment manager.
                MusicMenuDialog.newInstance(item, mediaSet, false).show(getChildFragmentManager(), null);
            } else {
                // Playback starts at the tapped track, within a copy of the list in the order
                // shown.
                AudioController.getInstance().playFromSet(mediaSet, new ArrayList<>(adapter.items), item, 2);
            }
        }
    }

    private class MusicAdapter extends RecyclerView.Adapter<MusicHolder> {
        private final LayoutInflater inflater;
        /**
         * Starts empty so the count is 0 before the first load; setItems replaces this reference
         * rather than copying the list.
         */
        private List<MediaItem> items = new ArrayList<>();

        MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setItems(List<MediaItem> items) {
            // Null becomes an empty list, so getItemCount and the shuffle button never meet null.
            this.items = items != null ? items : new ArrayList<MediaItem>();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the one track item layout.
            return new MusicHolder(inflater.inflate(R.layout.h8_item_music, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MusicHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
