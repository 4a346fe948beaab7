/*
 * Screen that adds media items to a playlist. It gets either an item list or a source set through
 * its intent. loadData runs off the main thread: it fills the item list from the set when needed
 * and queries the playlists of the items' media type. onDataLoaded then hands that list to the
 * adapter, whose first row creates a new playlist. Tapping a playlist adds a snapshot of the items
 * on a pool thread, shows the outcome and closes the screen.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.BackgroundExecutor;
import app.dialog.NewPlaylistDialog;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.player2.PlayQueue;
import app.thread.ThreadPool;
import app.theme.ThemeManager;
import app.util.MediaSetUtil;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Adds the given items (or all items of the given set) to a playlist the user picks here, or to a
 * new one made through NewPlaylistDialog.
 */
public class ActivityAddToPlayList extends BaseActivity {

    private static final String EXTRA_ITEMS = "items";
    private static final String EXTRA_SET = "set";

    /**
     * Comes from the intent, or is filled in by loadData from sourceSet. It stays null when
     * neither extra was given.
     */
    private ArrayList<MediaItem> items;
    private MediaSet sourceSet;
    private PlaylistAdapter adapter;

    public static void startWithItem(Context context, MediaItem item) {
        ArrayList<MediaItem> list = new ArrayList<>(1);
        list.add(item);
        startWithItems(context, list);
    }

    public static void startWithItems(Context context, List<MediaItem> items) {
        Intent intent = new Intent(context, ActivityAddToPlayList.class);
        intent.putParcelableArrayListExtra(EXTRA_ITEMS, new ArrayList<>(items));
        context.startActivity(intent);
    }

    /**
     * The set's items are read when the screen opens.
     */
    public static void startWithSet(Context context, MediaSet set) {
        Intent intent = new Intent(context, ActivityAddToPlayList.class);
        intent.putExtra(EXTRA_SET, set);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h5_activity_add_to_playlist;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The start methods put either the items or the set into the intent, so one of these two
        // fields is null.
        items = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        sourceSet = getIntent().getParcelableExtra(EXTRA_SET);
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.add_to_list));
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new PlaylistAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // The adapter shows only the new-playlist row until onDataLoaded supplies the playlists.
        reloadData();
    }

    @Override
    protected Object loadData(Object arg) {
        // Runs only for a screen opened with a set. A set with an id above 0 gives its playlist
        // items; any other set is queried by its media type. For example, startWithItem leaves
        // sourceSet null, so this step is skipped.
        if (items == null && sourceSet != null) {
            List<MediaItem> setItems = sourceSet.getId() > 0 ? MediaLibrary.getPlaylistItems(sourceSet)
                    : MediaLibrary.queryItems(sourceSet.getMediaType(), sourceSet, false);
            items = new ArrayList<>(setItems);
        }
        List<MediaSet> playlists = MediaLibrary.queryPlaylists(getMediaType(), true, true);
        // A set never lists itself as a target.
        if (sourceSet != null) {
            playlists.remove(sourceSet);
        }
        return playlists;
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // The result is the playlist list returned by loadData, with the source set already
        // removed.
        adapter.setPlaylists((List<MediaSet>) result);
    }

    // The playlists of the items' kind: 0 audio, 1 video.
    private int getMediaType() {
        // The first item decides the kind. With no items it falls back to the set's kind, and to
        // audio when there is neither.
        if (items != null && !items.isEmpty()) {
            return items.get(0).getMediaType();
        }
        return sourceSet != null ? sourceSet.getMediaType() : 0;
    }

    private void addToPlaylist(final MediaSet playlist) {
        // For a screen opened with a set, items stays null until loadData has run. A tap before
        // that therefore shows the empty-list toast.
        if (items == null || items.isEmpty()) {
            ToastUtil.show(this, R.string.list_is_empty);
            return;
        }
        // The background work uses this copy, so it always adds the same items it started with.
        final List<MediaItem> toAdd = new ArrayList<>(items);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The count returned here decides the toast below: 0 means nothing new went in.
                final int added = MediaLibrary.addToList(playlist.getId(), toAdd);
                if (playlist.getId() == 1) {
                    // The play queue's copies are favourites now too, so that saving one of them
                    // (position, history) keeps it in the list.
                    AudioController.getInstance().updateListAndNotify(toAdd, new PlayQueue.ItemUpdater<MediaItem>() {
                        @Override
                        public void update(MediaItem queueItem, MediaItem source) {
                            queueItem.setFavorite(true);
                        }
                    });
                }
                BackgroundExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing added means every item was already in the list.
                        ToastUtil.show(ActivityAddToPlayList.this, added != 0 ? R.string.set_fav_tips
                                : (toAdd.get(0).isAudio() ? R.string.list_contains_music : R.string.list_contains_video));
                        AudioController.getInstance().notifyListChanged();
                        // The screen closes after every add, whether or not anything was new.
                        goBack();
                    }
                });
            }
        });
    }

    /**
     * A playlist made by NewPlaylistDialog from this screen receives the items.
     */
    public void onPlaylistCreated(MediaSet newSet) {
        // Goes through the same checks and background add as a tap on an existing playlist.
        addToPlaylist(newSet);
    }

    public void goBack() {
        AndroidUtil.end(this);
    }

    /**
     * The list has one extra first row for making a new playlist, so each playlist sits one
     * position below its index in the list.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        private final LayoutInflater inflater;
        private List<MediaSet> playlists = new ArrayList<>();

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setPlaylists(List<MediaSet> playlists) {
            this.playlists = playlists;
            notifyDataSetChanged();
        }

        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistHolder(inflater.inflate(R.layout.layout_fixed_queue_item, parent, false));
        }

        // Row 0 makes a new playlist; the playlists follow.
        @Override
        public void onBindViewHolder(PlaylistHolder holder, int position) {
            // Row 0 binds null, which the holder shows as the new-playlist row. Position 3, for
            // example, shows playlists.get(2).
            holder.bind(position == 0 ? null : playlists.get(position - 1));
            // Rows are recycled, so the theme is applied again on each bind.
            ThemeManager.getInstance().applyTheme(holder.itemView);
        }

        @Override
        public int getItemCount() {
            // The new-playlist row is always counted, so with no playlists the count is still 1.
            return playlists.size() + 1;
        }
    }

    private class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView extraView;
        final ImageView coverView;
        /**
         * Null marks the new-playlist row. The click handler checks it to choose between creating
         * a playlist and adding to one.
         */
        MediaSet playlist;

        PlaylistHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.media_item_title);
            extraView = itemView.findViewById(R.id.media_item_extra);
            coverView = itemView.findViewById(R.id.music_item_image);
            // The row layout's menu button has no use on this screen.
            itemView.findViewById(R.id.media_item_menu).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        void bind(MediaSet playlist) {
            this.playlist = playlist;
            if (playlist == null) {
                titleView.setText(R.string.h5_new_playlist);
                extraView.setVisibility(View.GONE);
                coverView.setImageResource(R.drawable.ic_add);
            } else {
                titleView.setText(playlist.getName());
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(MediaSetUtil.describeSet(ActivityAddToPlayList.this, playlist));
                coverView.setImageResource(MediaSetUtil.getIconForType(playlist.getId()));
            }
        }

        @Override
        public void onClick(View v) {
            if (playlist == null) {
                // The dialog gets the current items and media type. Per onPlaylistCreated's
                // comment, the playlist it makes receives the items.
                NewPlaylistDialog.newListDialog(items, 2, getMediaType()).show(getSupportFragmentManager(), null);
            } else {
                addToPlaylist(playlist);
            }
        }
    }
}
