/*
 * Shows the items of one media set in a list under a collapsing app bar, with a shuffle header at
 * adapter position 0 and one row per item after it. initViews reads the set from the arguments,
 * wires the toolbar, app bar and adapter, then starts the first load through onMusicListChanged.
 * loadData asks MediaLibrary for the set's items, and onDataLoaded takes that ListHolderData to
 * refresh the count, cover, empty view and scroll behaviour. Dragging rows swaps items and saves
 * the new order under the set's id. A tap plays an item and a long press opens the edit screen.
 */
package app.video;

import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.video.ActivityMixedListEdit;
import com.prisario.music.activity.video.ActivitySelectMedia;
import com.prisario.music.view.PlayStateView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.player2.AudioController;
import app.settings.MediaUtils;
import app.settings.PlayerLauncher;
import app.util.MediaSetUtil;
import app.util.ToolbarOffsetListener;
import app.video.dialog.MusicMenuDialog;
import app.video.dialog.VideoDialogs;
import app.video.dialog.VideoSetPopupMenu;

import app.theme.Theme;
import app.theme.ThemeManager;

import event.MusicListChangedEvent;

import drag.ItemTouchCallback;
import drag.ItemMoveListener;
import drag.ItemSelectionListener;

import app.image.ImageLoader;
import app.image.ImageRequest;

import app.widget.EmptyViewHelper;

import app.library.MediaLibrary;

import util.Logger;
import app.util.ToastUtil;

import app.playlist.PlaylistOrderSaver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FixedMediaPlaylistFragment extends BaseFragment implements OnClickListener {
    private MusicRecyclerView recyclerView;
    private MediaItemAdapter adapter;
    private EmptyViewHelper emptyStateView;
    private TextView titleView;
    private MediaSet mediaSet;
    private AppBarLayout appBarLayout;
    private LinearLayout titleLayout;
    private ImageView coverImage;

    private AppBarLayout.LayoutParams appBarParams;
    private View appBarChild;

    /**
     * The set is stored under the "set" key, which getMediaSet reads back.
     */
    public static FixedMediaPlaylistFragment newInstance(MediaSet set) {
        FixedMediaPlaylistFragment fragment = new FixedMediaPlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to an all-music set when there are no arguments or no "set" parcelable, so
     * mediaSet is never null after initViews.
     */
    private MediaSet getMediaSet() {
        Bundle argument = getArguments();
        MediaSet set = argument != null ? argument.getParcelable("set") : null;
        if (set == null) {
            set = MediaSetUtil.createAllMusicSet(activity, -1);
        }
        return set;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fixed_media_playlist;
    }

    @Override
    public void reloadData() {
        super.reloadData();
    }

    @Override
    protected Object loadData(Object param) {
        // The list is wrapped so that onDataLoaded can cast the loaded object back and read its
        // items.
        ListHolderData data = new ListHolderData();
        data.items = MediaLibrary.getPlaylistItems(mediaSet);
        return data;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // mediaSet must be assigned first, because the title, the offset listener, the drag setup
        // and the adapter all read it.
        mediaSet = getMediaSet();

        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_play_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        titleView = view.findViewById(R.id.tv_set_name);
        titleView.setText(mediaSet.getName());
        TextView tipsView = view.findViewById(R.id.tv_set_tips);

        ImageView albumView = view.findViewById(R.id.image_set_album);


        coverImage = view.findViewById(R.id.bar_cover_bg);
        titleLayout = view.findViewById(R.id.title_layout);

        appBarLayout = view.findViewById(R.id.appbar_layout);

        appBarLayout.addOnOffsetChangedListener(new ToolbarOffsetListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, OffsetState State, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // A zero scroll range would divide by zero in the alpha formula, so the update is
                // skipped. When collapsed, the set name moves into the toolbar and the expanded
                // title block and cover are hidden; any other state reverses this.
                if (totalScrollRange != 0) {
                    coverImage.setAlpha(1 - verticalOffset * 1.0f / totalScrollRange);
                    if (State == OffsetState.COLLAPSED) {
                        toolbar.setTitle(mediaSet.getName());
                        titleLayout.setVisibility(View.GONE);
                    } else {
                        titleLayout.setVisibility(View.VISIBLE);
                        toolbar.setTitle("");
                    }
                    coverImage.setVisibility(State == OffsetState.COLLAPSED ? View.GONE : View.VISIBLE);
                }
            }
        });

        // The first child's layout params are cached so onDataLoaded can change its scroll flags
        // later and apply them again.
        appBarChild = appBarLayout.getChildAt(0);
        appBarParams = (AppBarLayout.LayoutParams) appBarChild.getLayoutParams();

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setScrollBarVisibility(true);
        emptyStateView = new EmptyViewHelper(this.recyclerView, ((ViewStub) view.findViewById(R.id.layout_list_empty)));
        emptyStateView.setEmptyText(getString(R.string.no_media_file_tips));
        emptyStateView.setEmptyImage(R.drawable.vector_search_list_none_white);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new MediaItemAdapter();
        recyclerView.setAdapter(adapter);
        // Drag reordering is attached only when the set's stored count is positive at creation.
        // canMove rejects position 0, so the shuffle header can never be dragged.
        if (mediaSet.getCount() > 0) {
            new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.ItemMoveFilter() {

                @Override
                public boolean canMove(int adapterPosition) {
                    return adapterPosition > 0;
                }
            })).attachToRecyclerView(this.recyclerView);
        }
        // The first load goes through the same handler that list-change events use, which calls
        // reloadData.
        onMusicListChanged(MusicListChangedEvent.create(0, -1));
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        if (adapter != null) {
            List<MediaItem> items = ((ListHolderData) data).items;
            // The set's count is replaced by the loaded size, which the shuffle header then shows.
            mediaSet.setCount(items.size());
            // A failed cover load is logged only when Logger.DEBUG and does not stop the list
            // update below.
            try {
                ImageLoader.load(coverImage, new ImageRequest(mediaSet).setPlaceholder(R.drawable.default_album_large));
            } catch (IllegalStateException e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
            adapter.setItems(items);
            // getItemCount includes the header, so more than 1 means at least one item. For
            // example, 0 items gives a count of 1 and shows the empty view.
            if (adapter.getItemCount() > 1) {
                emptyStateView.hide();
            } else {
                emptyStateView.show();
            }

            // With only the header row, the scroll flags are cleared so the app bar stays
            // expanded. Otherwise it scrolls and exits until collapsed.
            if (adapter.getItemCount() == 1) {
                appBarParams.setScrollFlags(0);
            } else {
                appBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            }
            appBarChild.setLayoutParams(appBarParams);

        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both ids belong to the action views wired in onPrepareOptionsMenu, which pass clicks to
        // this method.
        if (viewId == R.id.menu_more) {
            new VideoSetPopupMenu(activity, mediaSet).show(v);
        } else if (viewId == R.id.menu_question) {
            VideoDialogs.showMixedPlaylistTipDialog(activity);
        }
    }

    /**
     * Any list change reloads the whole list through reloadData().
     */
    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        reloadData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so items from an earlier menu do not stay
        // alongside these.
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.menu_secondary_media, menu);
        menu.findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        menu.findItem(R.id.menu_question).getActionView().setOnClickListener(this);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
    }

    public class ListHolderData {
        List<MediaItem> items;
    }

    /**
     * Adapter position 0 is the shuffle header. Position n shows items.get(n - 1).
     */
    private class MediaItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        public List<MediaItem> items;
        /**
         * Receives a copy of the list after each successful drag swap.
         */
        private PlaylistOrderSaver orderSaver = new PlaylistOrderSaver();

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (items == null) return;
            // adapter positions are shifted by one for the shuffle header
            if (fromPosition > 0 && fromPosition < getItemCount()) {
                if (toPosition > 0 && toPosition < getItemCount()) {
                    // Item indices are adapter positions minus one for the header, e.g. moving 4
                    // to 3 swaps items 3 and 2. A copy of the new order is saved under the set's
                    // id.
                    Collections.swap(items, fromPosition - 1, toPosition - 1);
                    notifyItemMoved(fromPosition, toPosition);
                    ArrayList<MediaItem> updatedItems = new ArrayList<>(items);
                    orderSaver.save(updatedItems, mediaSet.getId());
                }
            }
        }

        public List<MediaItem> getItems() {
            return items;
        }

        /**
         * The list reference itself is kept, not a copy, so drag swaps change this same list.
         * Every row is redrawn.
         */
        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The header is always counted, so the count is 1 even when items is null or empty.
            return items != null ? 1 + items.size() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the header and 1 is an item row; onCreateViewHolder uses the same
            // split to pick the holder class.
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 always gets a ShuffleHeaderHolder because of the view type split, so
            // these casts match the holders that were created.
            if (position == 0) {
                ((ShuffleHeaderHolder) holder).bind();
            } else {
                ((MediaItemHolder) holder).bind(items.get(position - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ShuffleHeaderHolder(getLayoutInflater().inflate(R.layout.layout_top_shuffle_fixed_list, parent, false));
            }
            return new MediaItemHolder(getLayoutInflater().inflate(R.layout.layout_fixed_media_item, parent, false));
        }
    }

    private class ShuffleHeaderHolder extends RecyclerView.ViewHolder implements OnClickListener {

        private LinearLayout shuffleLayout;
        private ImageView addSongsButton;
        private TextView shuffleText;

        public ShuffleHeaderHolder(View itemView) {
            super(itemView);
            shuffleLayout = itemView.findViewById(R.id.shuffle_play_layout);
            addSongsButton = itemView.findViewById(R.id.image_add_songs);
            shuffleText = itemView.findViewById(R.id.tv_shuffle);

            shuffleLayout.setOnClickListener(this);
            addSongsButton.setOnClickListener(this);
        }

        void bind() {
            // The label shows the set's count, which onDataLoaded sets to the loaded list size.
            // For example, 12 items give the label followed by " (12)".
            String shuffle = activity.getString(R.string.shuffle_all_main_top) + " (" + mediaSet.getCount() + ")";
            shuffleText.setText(shuffle);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View view) {
            if (view == shuffleLayout) {
                // A list that is empty or not yet loaded shows a toast instead of starting
                // playback.
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                AudioController.getInstance().playShuffled(adapter.getItems());
            } else if (view == addSongsButton) {
                ActivitySelectMedia.start3(activity, mediaSet);
            }
        }
    }

    /**
     * Binds one media item row and handles its tap, long press and drag highlight.
     */
    private class MediaItemHolder extends RecyclerView.ViewHolder implements OnClickListener, ItemSelectionListener, OnLongClickListener {
        MediaItem mediaItem;
        TextView titleText;
        TextView extraText;
        ImageView menuButton;
        PlayStateView playStateView;

        MediaItemHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.media_item_title);
            this.extraText = itemView.findViewById(R.id.media_item_extra);
            this.menuButton = itemView.findViewById(R.id.media_item_menu);
            this.playStateView = itemView.findViewById(R.id.media_item_state);


            this.menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onItemClear() {
            // Together with onItemSelected, this toggles the row between fully opaque and 0.6 alpha.
            itemView.setAlpha(1);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.6f);
        }

        void bind(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
            titleText.setText(MediaUtils.getDisplayName(mediaItem));
            extraText.setText(mediaItem.getExtraInfo());
            extraText.setVisibility(TextUtils.isEmpty(mediaItem.getExtraInfo()) ? View.GONE : View.VISIBLE);

            // The play-state indicator is shown only on the row whose item equals the controller's
            // current item.
            if (AudioController.getInstance().getCurrentItem().equals(mediaItem)) {
                playStateView.setVisibility(View.VISIBLE);
            } else {
                playStateView.setVisibility(View.GONE);
            }
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicMenuDialog.newInstance(mediaItem, mediaSet).show(activity.getSupportFragmentManager(), null);
            } else {
                // The play-source label is set before launching, and playback gets the whole list
                // with this row's item as the starting point.
                AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(mediaSet, mediaItem));
                PlayerLauncher.play(activity, adapter.getItems(), mediaItem);
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // The edit screen gets the whole set and, if this row is bound, the id of its item to
            // pre-select.
            Intent intent = new Intent(activity, ActivityMixedListEdit.class);
            intent.putExtra("set", mediaSet);
            if (mediaItem != null) {
                intent.putExtra("preSelectId", mediaItem.getId());
            }
            activity.startActivity(intent);
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        }
    }
}
