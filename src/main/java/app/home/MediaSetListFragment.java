/*
 * Shows one kind of music set from the library as a tappable grid or list, and refreshes itself as
 * settings and the library change. newInstance stores the set id in the arguments, and initViews
 * reads it back, builds SetAdapter, picks the layout and asks for data. loadData fetches the sets,
 * and onDataLoaded hands them to the adapter and shows or hides the empty view. setSort and the
 * two event handlers change a preference or the layout, then load again or rebuild the rows.
 * SetAdapter and SetHolder share the fragment's setId, which decides the name shown, the fallback
 * cover and whether grid rows are used.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.view.recycle.MusicRecyclerView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.dialog.SetMenuDialog;
import app.image.ImageLoader;
import app.library.MediaLibrary;
import app.model.LayoutChangeEvent;
import app.theme.ThemeManager;
import app.widget.EmptyViewHelper;
import event.MusicListChangedEvent;
import free.mediaplayer.hd.video.player.R;
import prefs.MusicPreferences;

/**
 * One tab of the audio page listing music sets: -5 albums, -4 artists, -8 genres or -6 folders,
 * as a grid or a list (chosen per tab in the "view as" menu; folders are always a list). A tap
 * opens the set's page, the menu icon its menu.
 */
public class MediaSetListFragment extends BaseFragment {

    /**
     * Which tab this is: it selects the query, the sort preference, the default cover and, for -6,
     * the folder name and the list-only layout.
     */
    private int setId;
    private MusicRecyclerView recyclerView;
    private SetAdapter adapter;
    private EmptyViewHelper emptyHelper;

    public static MediaSetListFragment newInstance(int setId) {
        MediaSetListFragment fragment = new MediaSetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h8_fragment_music_list;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // A fragment made without arguments, or without "setId" in them, falls back to the albums
        // tab (-5).
        setId = getArguments() != null ? getArguments().getInt("setId", -5) : -5;
        recyclerView = view.findViewById(R.id.recyclerview);
        // The adapter must exist before applyLayout, which writes its grid flag; it is set on the
        // view only after the layout manager is chosen.
        adapter = new SetAdapter(inflater);
        applyLayout();
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyHelper.setEmptyImage(R.drawable.vector_no_music);
        reloadData();
    }

    /**
     * Style 0 is a grid of three columns, 1 a list.
     */
    private void applyLayout() {
        // Folders (-6) ignore the stored style: -5 with style 0 gives a three-column grid, while
        // -6 with style 0 still gives a vertical list.
        boolean grid = setId != -6 && MusicPreferences.getInstance().getSetViewStyle(setId) == 0;
        // getItemViewType reads this flag, so rows inflated from now on match the layout manager.
        adapter.grid = grid;
        recyclerView.setLayoutManager(grid ? new GridLayoutManager(activity, 3)
                : new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    protected Object loadData(Object arg) {
        // Music sets (genre 0) of this tab's kind, put in order by the library; true keeps the
        // favourite list, which only matters for playlists (-16).
        return MediaLibrary.getMediaSets(0, setId, true);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // result is expected to be the List<MediaSet> loadData returns; null becomes an empty list
        // in setSets, and the empty view is then shown.
        adapter.setSets((List<MediaSet>) result);
        if (adapter.getItemCount() > 0) {
            emptyHelper.hide();
        } else {
            emptyHelper.show();
        }
    }

    /**
     * Sets the direction of this tab's order (1 descending, else ascending) and reloads.
     */
    public void setSort(int sortType) {
        // Any sortType other than 1 means ascending, so 0 and 2 both store false.
        boolean descending = sortType == 1;
        switch (setId) {
            case -5:
                MusicPreferences.getInstance().setAlbumSortDescending(descending);
                break;
            case -4:
                MusicPreferences.getInstance().setArtistSortDescending(descending);
                break;
            case -8:
                MusicPreferences.getInstance().setGenreSortDescending(descending);
                break;
            case -6:
                MusicPreferences.getInstance().setFolderSortDescending(descending);
                break;
        }
        // Ids outside the four cases write no preference but still reload.
        reloadData();
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        // Video changes (type 1) are skipped; other events reload only when they match this tab's
        // set id.
        if (event.getMediaType() != 1 && event.matchesSet(setId)) {
            reloadData();
        }
    }

    /**
     * adapter is null until initViews has run, so an event that arrives earlier changes nothing.
     */
    @Subscribe
    public void onLayoutChanged(LayoutChangeEvent event) {
        // Audio layout changes only; the rows are made again for the new form.
        if (event.getMediaType() == 0 && adapter != null) {
            // applyLayout goes first because the holders that setAdapter makes again take their
            // view type from the grid flag it writes.
            applyLayout();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The picture shown while a set has no cover of its own.
     */
    private int getDefaultCover() {
        // The dark theme picks the night drawables; any id other than -4, -8 and -6 gets the album
        // picture.
        boolean night = ThemeManager.getInstance().getTheme().isDarkTheme();
        switch (setId) {
            case -4:
                return night ? R.drawable.vector_icon_singer_night : R.drawable.vector_icon_singer_day;
            case -8:
                return night ? R.drawable.vector_icon_genres_night : R.drawable.vector_icon_genres_day;
            case -6:
                return night ? R.drawable.vector_icon_folder_night : R.drawable.vector_icon_folder_day;
            default:
                return night ? R.drawable.vector_icon_albums_nigth : R.drawable.vector_icon_albums_day;
        }
    }

    /**
     * The one listener serves both the row and its menu icon; set is the MediaSet last bound,
     * which onClick acts on.
     */
    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView countView;
        private MediaSet set;

        SetHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_album);
            nameView = itemView.findViewById(R.id.music_item_name);
            countView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.music_item_menu).setOnClickListener(this);
        }

        void bind(MediaSet set) {
            this.set = set;
            // Folders show their display name (the folder's own name), the others their name.
            nameView.setText(setId == -6 ? set.getDisplayName() : set.getName());
            // The count is both the plural quantity and the format argument, so 1 picks the
            // singular form and 12 the plural form showing 12.
            countView.setText(getResources().getQuantityString(R.plurals.h8_track_count, set.getCount(), set.getCount()));
            // A set without a cover path shows the tab's picture from getDefaultCover.
            ImageLoader.loadCover(coverView, set, getDefaultCover());
            // The theme is applied on every bind because holders are reused for other rows.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.music_item_menu) {
                SetMenuDialog.newInstance(set).show(getChildFragmentManager(), null);
            } else {
                // Any other click, on the row itself, opens the set's page.
                ActivityAlbumMusic.start(activity, set);
            }
        }
    }

    private class SetAdapter extends RecyclerView.Adapter<SetHolder> {
        private final LayoutInflater inflater;
        /**
         * Starts empty so getItemCount is 0 before the first load; setSets replaces this reference
         * rather than copying the list.
         */
        private List<MediaSet> sets = new ArrayList<>();
        /**
         * Written by applyLayout; all rows share one view type, 1 for grid and 0 for list.
         */
        boolean grid;

        SetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setSets(List<MediaSet> sets) {
            this.sets = sets != null ? sets : new ArrayList<MediaSet>();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return grid ? 1 : 0;
        }

        @NonNull
        @Override
        public SetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType 1 inflates the grid item, any other the list item.
            return new SetHolder(inflater.inflate(viewType == 1 ? R.layout.h8_item_media_set_grid
                    : R.layout.h8_item_media_set_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SetHolder holder, int position) {
            holder.bind(sets.get(position));
        }

        @Override
        public int getItemCount() {
            return sets.size();
        }
    }
}
