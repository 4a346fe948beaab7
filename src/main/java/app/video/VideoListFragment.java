/*
 * Shows the videos of one MediaSet in a RecyclerView that can switch between a grid, a list and a
 * full-name layout, with a header row and ad slots placed by AdHelper. initViews reads the set
 * from the arguments, builds the adapter and layout manager, then starts a load. loadData builds a
 * LoadResult, and onDataLoaded casts its data argument back to one, fills the adapter, toggles the
 * empty view and scrolls. In selector mode, taps on rows and on the header keep the adapter's
 * selectedItems and the PlayQueue singleton in step. EventBus subscribers reload, relayout or
 * patch items when playback, subtitle, resume or layout settings change.
 */
package app.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.RadiuImageView;
import com.prisario.mediaplayer.view.commen.CustomSwipeRefreshLayout;
import com.prisario.mediaplayer.view.recycle.FastBarRecyclerView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityAddMediaToPrivacy;
import com.prisario.music.activity.video.ActivitySelectMedia;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.util.ClickThrottle;
import app.common.DateUtil;
import util.DensityUtil;
import util.ListUtils;
import util.Logger;
import app.util.ScreenUtil;
import decoration.FolderItemDecoration;
import org.greenrobot.eventbus.Subscribe;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.library.MediaLibrary;
import event.MusicListChangedEvent;
import app.event.VideoSubtitleChangeEvent;
import app.model.LayoutChangeEvent;
import app.model.ResumeStatusEvent;
import app.model.VideoRefreshEvent;
import app.player2.AudioController;
import app.privacy.PrivacyHelper;
import app.settings.FormatUtil;
import app.settings.MediaUtils;
import app.settings.PlayerLauncher;
import app.settings.VideoSettings;
import app.subtitle.SubtitlePositionEvent;
import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;
import app.util.AdHelper;
import app.util.EqualizerHelper;
import app.util.LockStateUtil;
import app.util.MediaSetUtil;
import app.video.dialog.VideoEntityMenuDialog;
import app.video.ui.PlayQueue;
import app.widget.EmptyViewHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FastBarRecyclerView.OnFastTouchListener {

    /**
     * Created in initViews with one header slot. It maps adapter positions to data positions and
     * sets the total row count, so an adapter position is never used directly as an index into the
     * item list. It is released in onDestroyView.
     */
    private AdHelper adHelper;
    /**
     * Null until initViews runs; onDataLoaded and applyTheme check for null before using it.
     */
    public VideoAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private EmptyViewHelper emptyState;
    /**
     * Starts at -1 and is set only on the VideoEditActivity selector path, to the index of the
     * first queued item in the loaded list.
     */
    private int scrollPosition = -1;
    private MediaSet mediaSet;
    /**
     * Set by the delayed runnable in onRefresh, so onDataLoaded stops the refresh spinner only for
     * loads started that way.
     */
    private boolean refreshPending = false;
    /**
     * Updated only when the private set (id -14) is loaded; for any other set it keeps its last
     * value, which starts at 0.
     */
    private int videoCount;
    /**
     * A single divider instance shared by every branch. It is always removed before it is added,
     * so it is never attached twice, and it stays attached only while the display type is 2.
     */
    private FolderItemDecoration itemDecoration;
    private CustomSwipeRefreshLayout refreshLayout;
    private MusicRecyclerView recyclerView;

    public VideoListFragment() {
    }

    /**
     * The "set" and "selector_state" keys are read back by readMediaSet and isSelectorMode, so
     * both must keep the same names.
     */
    public static VideoListFragment newInstance(MediaSet mediaSet, boolean selectorMode) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        bundle.putBoolean("selector_state", selectorMode);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    /**
     * Falls back to MediaSetUtil.createAllMusicSet(context, -1) when there are no arguments or no
     * "set" parcel, so mediaSet is not null after initViews. It needs context to be available when
     * it is called.
     */
    private MediaSet readMediaSet() {
        Bundle arguments = getArguments();
        MediaSet mediaSet = arguments != null ? (MediaSet) arguments.getParcelable("set") : null;
        return mediaSet == null ? MediaSetUtil.createAllMusicSet(context, -1) : mediaSet;
    }

    /**
     * Needs arguments to be present, as newInstance sets them. getBoolean returns false when the
     * key is missing.
     */
    private boolean isSelectorMode() {
        return getArguments().getBoolean("selector_state");
    }

    @Override
    public void onRefresh() {
        // The reload waits 1200 ms. refreshPending is set just before reloadData, so the spinner
        // is cleared by the onDataLoaded call that the reload produces.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.measure(0, 0);
                refreshPending = true;
                reloadData();
            }
        }, 1200);
    }

    @Override
    public void onFastTouchEnd() {
        // Undoes onFastTouchStart when a fast-bar drag ends. It looks for VideoMainFragment2 as
        // the parent or grandparent fragment and re-enables its swipe. If there is none, it
        // re-enables the refresh layout only when the host is FolderVideoActivity; for other hosts
        // it changes nothing.
        VideoMainFragment2 parentFragment;
        if (getParentFragment() instanceof VideoMainFragment2) {
            parentFragment = (VideoMainFragment2) getParentFragment();
        } else if (getParentFragment() != null && getParentFragment().getParentFragment() != null && getParentFragment().getParentFragment() instanceof VideoMainFragment2) {
            parentFragment = (VideoMainFragment2) getParentFragment().getParentFragment();
        } else if (refreshLayout != null && context instanceof FolderVideoActivity) {
            refreshLayout.requestDisallowInterceptTouchEvent(false);
            refreshLayout.setEnabled(true);
            return;
        } else {
            return;
        }
        parentFragment.setSwipeEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void reloadData() {
        // Clears any empty view set on the recycler before the base class reloads. Showing the
        // empty layout is then left to emptyState in onDataLoaded.
        recyclerView.setEmptyView(null);
        super.reloadData();
    }

    @Override
    protected Object loadData(Object data) {
        LoadResult result = new LoadResult();
        // The private set (-14) reads its videos from PrivacyHelper and records their count. Every
        // other set queries media type 1 through MediaLibrary.
        if (mediaSet.getId() == -14) {
            result.items = PrivacyHelper.getPrivateVideos(true);
            videoCount = result.items.size();
        } else {
            result.items = MediaLibrary.queryItems(1, this.mediaSet, true);
        }
        // The set with id -2 is queried on every load. onDataLoaded uses the first entry as a
        // scroll target when the current item has no usable match of its own.
        result.recentItems = MediaLibrary.queryItems(1, new MediaSet(-2), true);
        // The queue keeps its items only while it is enabled, which onLongClick does before it
        // opens VideoEditActivity. On any other load, leftover queued items are cleared.
        if (!PlayQueue.getInstance().isEnabled())
            PlayQueue.getInstance().clearItems();
        return result;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Pull-to-refresh is enabled only inside FolderVideoActivity, and only outside selector
        // mode. Every other host gets a disabled refresh layout.
        refreshLayout = view.findViewById(R.id.refresh_layout);
        if (context instanceof FolderVideoActivity) {
            if (!isSelectorMode()) {
                refreshLayout.setEnabled(true);
                refreshLayout.setOnRefreshListener(this);
            } else {
                refreshLayout.setEnabled(false);
            }
        } else {
            refreshLayout.setEnabled(false);
        }
        // Must run before the empty-state setup below and before any view holder is built, because
        // both read mediaSet.getId().
        this.mediaSet = readMediaSet();
        adHelper = new AdHelper(context, true);
        adHelper.setAutoShow(false);
        // One header slot makes adapter position 0 the header row. This matches the type-7 branch
        // in getItemViewType and the position-0 branch in onBindViewHolder.
        adHelper.setHeaderCount(1);
        refreshLayout.isEnabled();
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setScrollBarVisibility(true);
        recyclerView.setOnFastTouchListener(this);
        if (getParentFragment() instanceof RecentPlayFragment)
            refreshLayout.setScrollTarget(recyclerView);
        itemDecoration = new FolderItemDecoration(DensityUtil.dp2px(context, 1.0F), 234157300);
        emptyState = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyState.setEmptyImage(R.drawable.vector_no_video);
        // Positive ids get the playlist empty text and an "add videos" button that opens
        // ActivitySelectMedia for this same set.
        if (mediaSet.getId() > 0) {
            emptyState.setEmptyText(context.getString(R.string.no_video_in_play_list));
            emptyState.setButtonVisible(true);
            emptyState.setButtonText(context.getString(R.string.add_videos));
            emptyState.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySelectMedia.start3(context, mediaSet);
                }
            });
        }
        // The empty-state text depends on the set: -14 private, -2 recent, other non-positive ids
        // the main list.
        if (mediaSet.getId() == -14) {
            emptyState.setEmptyText(context.getString(R.string.no_video_file_tips_private));
        } else if (mediaSet.getId() == -2) {
            emptyState.setEmptyText(context.getString(R.string.no_recent_history_tips));
        } else if (mediaSet.getId() <= 0)
            emptyState.setEmptyText(context.getString(R.string.no_video_file_tips_main));
        // The adapter is created before updateLayoutManager runs, because that method sets the
        // adapter's display type and its span lookup queries the adapter's view types.
        adapter = new VideoAdapter(inflater);
        updateLayoutManager(VideoSettings.getInstance().getVideoDisplayStyle(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        // First load. Its result reaches onDataLoaded, which sets the selector mode and the items.
        reloadData();
    }

    /**
     * Shows the spinner at once, then goes through onRefresh, whose reload starts 1200 ms later.
     * Hosts other than FolderVideoActivity ignore the event.
     */
    @Subscribe
    public void clickToRefresh(VideoRefreshEvent refreshEvent) {
        if (context instanceof FolderVideoActivity) {
            refreshLayout.measure(0, 0);
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void onDataLoaded(Object loadingData, Object data) {
        // Stops the spinner only for loads that onRefresh started, so loads from events or
        // initViews leave it as it is.
        if (refreshPending) {
            refreshLayout.setRefreshing(false);
            refreshPending = false;
        }
        // Results are dropped until initViews has created the adapter.
        if (adapter == null)
            return;
        LoadResult result = (LoadResult) data;
        // Selector mode is applied again on every load. setSelectorMode(true) replaces
        // selectedItems with a new empty list, so the selection is rebuilt from PlayQueue right
        // after.
        adapter.setSelectorMode(isSelectorMode());
        adapter.setItems(result.items);
        if (isSelectorMode() && !PlayQueue.getInstance().isItemsEmpty()) {
            adapter.getSelectedItems().addAll(PlayQueue.getInstance().getItems());
        }
        // getItemCount goes through adHelper.getTotalCount, so this test uses the count with
        // padding added, not the raw list size.
        if (adapter.getItemCount() > 0)
            emptyState.hide();
        else
            emptyState.show();
        // Both branches detach the divider before changing it. The divider is then re-added, and
        // removed again at the end of this method unless the display type is 2.
        if (result.showDecoration) {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setDrawFirstDivider(true);
        } else {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setDrawFirstDivider(false);
        }
        recyclerView.addItemDecoration(itemDecoration);
        // In VideoEditActivity the selection title is refreshed and the screen closes when no
        // items are left. In selector mode, the list scrolls to the index of the first queued
        // item.
        if (context instanceof VideoEditActivity) {
            adapter.notifySelectionChanged();
            if (adapter.getItemsCopy().size() == 0) {
                ((VideoEditActivity) context).finish();
            } else {
                if (isSelectorMode() && !PlayQueue.getInstance().isItemsEmpty()) {
                    scrollPosition = adapter.getItemsCopy().indexOf(PlayQueue.getInstance().getItems().get(0));
                    this.gridLayoutManager.scrollToPosition(scrollPosition);
                }
            }
        } else {
            // Scrolls to the last media. When recents exist and the current item has id -1 or
            // media type 0, the first recent item is the target; otherwise the current item is.
            // The +1 skips the header row: an item at index 4 scrolls to adapter position 5, and
            // an item that is not found (indexOf returns -1) scrolls to position 0, the header.
            if (VideoSettings.getInstance().isScrollLastMedia()) {
                MediaItem item = AudioController.getInstance().getCurrentItem();
                if (!item.isEmpty()) {
                    int position;
                    if (!result.recentItems.isEmpty() && (item.getId() == -1 || item.getMediaType() == 0)) {
                        position = result.items.indexOf(result.recentItems.get(0));
                    } else {
                        position = result.items.indexOf(item);
                    }
                    this.gridLayoutManager.scrollToPosition(position + 1);
                }
            }
        }
        // The divider is kept only for display type 2. Grid and list layouts end up without it.
        if (adapter.getDisplayType() != 2) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
    }

    /**
     * Attaches the floating button to this list and gives it the add icon. Its clicks reach
     * onClick through the listener passed to attach.
     */
    @Override
    public void hideFloatingButtonAndIndex(CustomFloatingActionButton fbtn, RecyclerLocationView indexBar) {
        super.hideFloatingButtonAndIndex(fbtn, indexBar);
        if (fbtn != null) {
            fbtn.attach(recyclerView, this);
            fbtn.setImageResource(R.drawable.ic_add);
        }
    }

    @Override
    public void onClick(View view) {
        // Opens ActivityAddMediaToPrivacy for the current set.
        if (view.getId() == R.id.main_float_button) {
            ActivityAddMediaToPrivacy.start2(context, this.mediaSet);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 1 and 2 are Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE. Rebuilding the
        // layout is what moves a phone grid from 2 to 3 columns in landscape.
        if (newConfig.orientation == 2 || newConfig.orientation == 1) {
            updateLayoutManager(VideoSettings.getInstance().getVideoDisplayStyle(), newConfig);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the ad helper before the base class tears down the view.
        adHelper.release();
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaQueueChanged(MusicListChangedEvent changedEvent) {
        if (Logger.DEBUG)
            Log.e("FragmentVideo", "onMediaQueueChanged");
        // Reloads only when the event reports a change.
        if (changedEvent.isChanged())
            reloadData();
    }

    @Subscribe
    public void onResumeStatusChange(ResumeStatusEvent resumeStatusEvent) {
        reloadData();
    }

    @Subscribe
    public void onSubtitlePositionChanged(SubtitlePositionEvent positionEvent) {
        // Copies subtitle data into matching items in place. Every equal item is updated, not just
        // the first, and there is no reload or adapter notification. It returns early when no list
        // has been loaded yet.
        MediaItem mediaItem = positionEvent.getMediaItem();
        List<MediaItem> videoItems = adapter.items;
        if (mediaItem == null || videoItems == null)
            return;
        for (MediaItem item : videoItems) {
            if (mediaItem.equals(item)) {
                item.copySubtitleFrom(mediaItem);
            }
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent videoSubtitleEvent) {
        // Goes through onRefresh, so the reload is delayed 1200 ms and refreshPending is set even
        // though no pull took place.
        onRefresh();
    }

    @Override
    public void onFastTouchStart() {
        // Counterpart of onFastTouchEnd. Without a VideoMainFragment2 ancestor, any host's
        // refresh layout is disabled here.
        VideoMainFragment2 parentFragment;
        if (getParentFragment() instanceof VideoMainFragment2) {
            parentFragment = (VideoMainFragment2) getParentFragment();
        } else if (getParentFragment() != null && getParentFragment().getParentFragment() != null && getParentFragment().getParentFragment() instanceof VideoMainFragment2) {
            parentFragment = (VideoMainFragment2) getParentFragment().getParentFragment();
        } else if (refreshLayout != null) {
            // requestDisallowInterceptTouchEvent(true) stops the refresh layout and its parents
            // from taking the fast-bar drag as a pull or swipe. Disabling the layout also blocks
            // refresh until onFastTouchEnd.
            refreshLayout.requestDisallowInterceptTouchEvent(true);
            refreshLayout.setEnabled(false);
            return;
        } else
            return;
        parentFragment.setSwipeEnabled(false);
    }

    @Subscribe
    public void setupLayoutManager(LayoutChangeEvent event) {
        // Only events for media type 1 that are not for folders are handled. This is the same type
        // that loadData queries.
        if (event.getMediaType() == 1 && !event.isFolder())
            updateLayoutManager(event.getDisplayStyle(), context.getResources().getConfiguration());
    }

    /**
     * Holds a count only after the private set has loaded. For other sets it keeps its last value,
     * which starts at 0.
     */
    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (adapter != null) {
            // A light theme and a dark theme each get their own divider color; the dark one is the
            // color given in initViews. The divider is re-added so the new color is drawn, then
            // the display-type-2 rule is applied again before all rows rebind.
            if (theme.isLightTheme()) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(-723724);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(234157300);
            }
            recyclerView.addItemDecoration(itemDecoration);
            if (adapter.getDisplayType() != 2) {
                recyclerView.removeItemDecoration(itemDecoration);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the first visible position, builds a new GridLayoutManager and restores that position.
     * Display type 0 is a grid with 3 spans on tablets or in landscape and 2 otherwise; every
     * other type uses a single column. For example, a phone grid in portrait has 2 spans, and the
     * header (type 7) and grid ad (type 5001) rows take both.
     */
    public void updateLayoutManager(int displayType, Configuration newConfig) {
        if (recyclerView != null) {
            int currentStartPosition = -1;
            if (gridLayoutManager != null) {
                currentStartPosition = gridLayoutManager.findFirstVisibleItemPosition();
            }
            if (displayType == 0) {
                int spanCount = (ScreenUtil.isTablet(context) || newConfig.orientation == 2) ? 3 : 2;
                gridLayoutManager = new GridLayoutManager(context, spanCount);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = adapter.getItemViewType(position);
                        // header and native ad rows take the full width
                        return (type == 5001 || type == 7) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            } else {
                gridLayoutManager = new GridLayoutManager(context, 1);
            }
            // Set before the new manager is attached, so the view types reported after the swap
            // match the new layout.
            adapter.setDisplayType(displayType);
            if (currentStartPosition != -1) {
                // Puts the item that was first visible back at the top edge. It is skipped on the
                // first call, when no manager existed yet.
                gridLayoutManager.scrollToPositionWithOffset(currentStartPosition, 0);
            }
            if (adapter.getDisplayType() != 2) {
                recyclerView.removeItemDecoration(itemDecoration);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Carries the set's items and the recent list from loadData to onDataLoaded. showDecoration
     * selects whether the divider draws its first line.
     */
    private class LoadResult {
        List<MediaItem> items;
        boolean showDecoration = false;
        List<MediaItem> recentItems;

        private LoadResult() {
        }
    }

    /**
     * Row 0 is the header and AdHelper decides where ad rows go. Every other row maps to items
     * through adHelper.getDataPosition, and its view type is the current display type.
     */
    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Public because the view holders read it to switch between selection and normal behavior.
         */
        public boolean selectorMode;
        private List<MediaItem> items;
        public int displayType;
        private LayoutInflater inflater;
        /**
         * Null until setSelectorMode(true) runs. View holders use it only while selectorMode is
         * true.
         */
        private List<MediaItem> selectedItems;

        public VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Does nothing outside selector mode. Otherwise it rebinds every row, so the row and
         * header checkboxes follow the selection, and updates the selected count in
         * VideoEditActivity.
         */
        private void notifySelectionChanged() {
            if (selectorMode) {
                notifyDataSetChanged();
                if (context instanceof VideoEditActivity) {
                    ((VideoEditActivity) context).setSelectedTitle(selectedItems.size());
                }
            }
        }

        /**
         * Returns a new list each call, empty when no items are loaded. The dialog, the player and
         * the header therefore get a snapshot that a later setItems does not change.
         */
        private List<MediaItem> getItemsCopy() {
            List<MediaItem> result = new ArrayList<>();
            if (this.items != null) {
                result.clear();
                result.addAll(items);
            }
            return result;
        }

        @Override
        public int getItemCount() {
            // The row count comes from AdHelper, which adds the header and ad slots to the number
            // of items.
            return adHelper.getTotalCount(ListUtils.size(items));
        }

        public List<MediaItem> getSelectedItems() {
            return selectedItems;
        }

        public int getDisplayType() {
            return displayType;
        }

        // 7: header, 5000/5001/5002: native ad for list/grid/full-name layouts
        @Override
        public int getItemViewType(int position) {
            // The header is checked before ads. Non-ad rows return the display type itself, so
            // onCreateViewHolder maps 0 to grid, 1 to list and any other value to full name.
            if (adHelper.isHeaderPosition(position)) {
                return 7;
            }
            if (adHelper.isAdPosition(position)) {
                int type = this.displayType;
                if (type == 1) return 5000;
                if (type == 0) return 5001;
                return 5002;
            }
            return this.displayType;
        }

        /**
         * Keeps the given list reference without copying it. onSubtitlePositionChanged edits items
         * in that same list.
         */
        public void setItems(List<MediaItem> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        /**
         * Passing true always starts a new empty selection. Passing false keeps the old list.
         */
        public void setSelectorMode(boolean selectorMode) {
            this.selectorMode = selectorMode;
            if (selectorMode)
                this.selectedItems = new ArrayList<>();
        }

        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Position 0 binds the header with a snapshot of all items. Other rows are mapped
            // through getDataPosition, ad rows only receive the theme, and the row holder type is
            // chosen by displayType, the same rule onCreateViewHolder uses.
            viewHolder.getItemViewType();
            if (position == 0) {
                ((HeaderViewHolder) viewHolder).bindHeader(getItemsCopy());
            } else {
                MediaItem item = items.get(adHelper.getDataPosition(position));
                if (adHelper.isAdPosition(position)) {
                    ((AdHelper.AdViewHolder) viewHolder).bindTheme(ThemeManager.getInstance().getTheme());
                } else {
                    if (displayType == 1) {
                        ListViewHolder holder = (ListViewHolder) viewHolder;
                        holder.bind(item);
                    } else if (displayType == 0) {
                        GridViewHolder holder = (GridViewHolder) viewHolder;
                        holder.bind(item);
                    } else {
                        FullNameViewHolder holder = (FullNameViewHolder) viewHolder;
                        holder.bind(item);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // The parameter called position holds the view type from getItemViewType: 7 is the
            // header, 0 grid, 1 list, 5000 to 5002 ads, and anything else a full-name row.
            if (position == 7) {
                return new HeaderViewHolder(inflater.inflate(R.layout.layout_video_list_item_top, viewGroup, false));
            }
            if (position == 0) {
                return new GridViewHolder(inflater.inflate(R.layout.layout_video_list_item_grid, viewGroup, false));
            }
            if (position == 1) {
                return new ListViewHolder(inflater.inflate(R.layout.layout_video_list_item_list, viewGroup, false));
            }
            if (position == 5000) {
                return new AdHelper.AdViewHolder(adHelper.createAdView(R.layout.layout_list_native_banner_item));
            }
            if (position == 5001) {
                return new AdHelper.AdViewHolder(adHelper.createAdView(R.layout.layout_grid_native_banner_item));
            }
            if (position == 5002) {
                return new AdHelper.AdViewHolder(adHelper.createAdView(R.layout.layout_full_name_native_banner_item));
            }
            return new FullNameViewHolder(inflater.inflate(R.layout.layout_video_list_item_full_name, viewGroup, false));
        }

    }

    /**
     * Click, long-click and theme behavior shared by the three row layouts. item is replaced on
     * every bind, so clicks always act on the item currently shown.
     */
    private class BaseVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ThemeListener {
        MediaItem item;
        ImageView moreButton;
        ImageView selectorView;
        private TextView recentFlagView;

        public BaseVideoViewHolder(View view) {
            super(view);
            moreButton = view.findViewById(R.id.image_more);
            selectorView = view.findViewById(R.id.image_video_selector);
            recentFlagView = view.findViewById(R.id.tv_recent_add_flag);
            view.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // Long press, which opens edit mode, is registered only for sets with a negative id.
            if (mediaSet.getId() < 0) {
                view.setOnLongClickListener(this);
            }
        }

        @Override
        public boolean applyViewTheme(Theme theme, Object tag, View view) {
            // Only views tagged "videoCheckBox" get the check-box tint. Returning false leaves
            // every other view to the default theming.
            if ("videoCheckBox".equals(tag)) {
                LockStateUtil.applyCheckBoxTint(theme, tag, view);
                return true;
            }
            return false;
        }

        /**
         * Selector mode hides the more button and shows a checkbox whose state comes from
         * selectedItems. Normal mode does the reverse and, except for the private set, shows the
         * recent flag for new items.
         */
        void bind(MediaItem item) {
            this.item = item;
            if (adapter.selectorMode) {
                moreButton.setVisibility(View.GONE);
                selectorView.setVisibility(View.VISIBLE);
                selectorView.setSelected(adapter.selectedItems.contains(item));
            } else {
                moreButton.setVisibility(View.VISIBLE);
                selectorView.setVisibility(View.GONE);
                if (mediaSet.getId() != -14)
                    recentFlagView.setVisibility(MediaUtils.isNewItem(item) ? View.VISIBLE : View.GONE);
            }
            ThemeManager.getInstance().applyTheme(itemView, this);
        }

        @Override
        public void onClick(View view) {
            // In selector mode a tap toggles the checkbox and updates selectedItems and PlayQueue
            // together, so the two stay in step.
            if (adapter.selectorMode) {
                if (selectorView.isSelected()) {
                    selectorView.setSelected(false);
                    adapter.selectedItems.remove(item);
                    PlayQueue.getInstance().removeItem(item);
                } else {
                    selectorView.setSelected(true);
                    adapter.selectedItems.add(item);
                    PlayQueue.getInstance().addItem(item);
                }
                adapter.notifySelectionChanged();
            } else if (view == this.moreButton) {
                // The menu opens only when ClickThrottle accepts the click.
                if (ClickThrottle.shouldAllowClick()) {
                    VideoEntityMenuDialog.newInstance(item, mediaSet, (ArrayList) adapter.getItemsCopy(), false).show(((BaseActivity) context).getSupportFragmentManager(), null);
                }
            } else {
                // The play source is set before launching. The player gets a snapshot of the whole
                // list together with the tapped item.
                AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(mediaSet, item));
                PlayerLauncher.play(context, adapter.getItemsCopy(), item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false in selector mode, so no long-press action is taken there.
            if (adapter.selectorMode)
                return false;
            // Seeds the queue with this item and enables it before VideoEditActivity starts.
            // loadData clears the queue only while it is disabled, so the seeded item survives the
            // next load.
            PlayQueue.getInstance().addItem(item);
            PlayQueue.getInstance().setEnabled(true);
            VideoEditActivity.start(context, mediaSet);
            EqualizerHelper.setSkipLock(true);
            return true;
        }
    }

    private class FullNameViewHolder extends BaseVideoViewHolder {
        LinearLayout percentLayout;
        TextView percentView;
        ProgressBar progressBar;
        TextView timeView;
        TextView titleView;

        public FullNameViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_video_name);
            this.timeView = (TextView) view.findViewById(R.id.tv_video_time);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            this.percentView = (TextView) view.findViewById(R.id.percent);
            this.percentLayout = (LinearLayout) view.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            super.bind(item);
            // Falls back to the unknown text when the title is empty. In selector mode the second
            // line shows the file size instead of the duration.
            titleView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(item));
            if (adapter.selectorMode) {
                timeView.setText(item.getSize() > 0 ? FormatUtil.formatSize(item.getSize()) : getString(R.string.text_unknown));
            } else {
                timeView.setText(item.getDuration() > 1 ? FormatUtil.formatDuration(item.getDuration()) : getString(R.string.text_unknown));
            }
            // Requiring a duration above 1 keeps the division valid. For example, a position of
            // 30000 in a duration of 120000 gives 30000 * 100 / 120000 = 25, shown as "25%".
            if (item.getDuration() > 1 && item.getPlayPosition() > 0 && VideoSettings.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.VISIBLE);
                int per = item.getPlayPosition() * 100 / item.getDuration();
                progressBar.setProgress(per);
                percentView.setText(per + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            // Highlights the title of the last played item when marking is turned on in settings.
            if (VideoSettings.getInstance().isMarkLastMedia() && LockStateUtil.isLastPlayed(item)) {
                titleView.setTextColor(ThemeManager.getInstance().getTheme().getHighlightColor());
            }
        }
    }


    /**
     * Grid cell: adds the size line and a thumbnail loaded by ImageLoader with the default icon as
     * placeholder.
     */
    private class GridViewHolder extends BaseVideoViewHolder {
        ImageView frameView;
        LinearLayout percentLayout;
        TextView percentView;
        ProgressBar progressBar;
        TextView sizeView;
        TextView timeView;
        TextView titleView;

        public GridViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_video_name);
            this.timeView = (TextView) view.findViewById(R.id.tv_video_time);
            this.sizeView = (TextView) view.findViewById(R.id.tv_video_size);
            this.frameView = (ImageView) view.findViewById(R.id.image_video_frame);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            this.percentView = (TextView) view.findViewById(R.id.percent);
            this.percentLayout = (LinearLayout) view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            titleView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(item));
            // A duration of 1 or less shows the unknown text instead of a formatted time.
            timeView.setText(item.getDuration() <= 1 ? getString(R.string.text_unknown) : FormatUtil.formatDuration(item.getDuration()));
            sizeView.setText(item.getSize() > 0 ? FormatUtil.formatSize(item.getSize()) : getString(R.string.text_unknown));
            if (item.getDuration() > 1 && item.getPlayPosition() > 0 && VideoSettings.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.VISIBLE);
                int per = item.getPlayPosition() * 100 / item.getDuration();
                progressBar.setProgress(per);
                percentView.setText(per + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            ImageLoader.load(this.frameView, new ImageRequest(item).setPlaceholder(MediaSetUtil.getDefaultIcon(false, false)));
            if (VideoSettings.getInstance().isMarkLastMedia() && LockStateUtil.isLastPlayed(item)) {
                titleView.setTextColor(ThemeManager.getInstance().getTheme().getHighlightColor());
            }
        }
    }

    /**
     * List row: like the grid cell, plus a date line formatted as yyyy-MM-dd. A date of 0 or less
     * shows the unknown text.
     */
    private class ListViewHolder extends BaseVideoViewHolder {
        TextView dateView;
        RadiuImageView frameView;
        LinearLayout percentLayout;
        TextView percentView;
        ProgressBar progressBar;
        TextView sizeView;
        TextView timeView;
        TextView titleView;

        public ListViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_video_name);
            this.dateView = (TextView) view.findViewById(R.id.tv_video_date);
            this.timeView = (TextView) view.findViewById(R.id.tv_video_time);
            this.sizeView = (TextView) view.findViewById(R.id.tv_video_size);
            this.frameView = (RadiuImageView) view.findViewById(R.id.image_video_frame);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            this.percentView = (TextView) view.findViewById(R.id.percent);
            this.percentLayout = (LinearLayout) view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            titleView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(item));
            timeView.setText(item.getDuration() <= 1 ? getString(R.string.text_unknown) : FormatUtil.formatDuration(item.getDuration()));
            sizeView.setText(item.getSize() > 0 ? FormatUtil.formatSize(item.getSize()) : getString(R.string.text_unknown));
            dateView.setText(item.getDate() <= 0 ? getString(R.string.text_unknown) : DateUtil.format(item.getDate(), "yyyy-MM-dd"));
            if (item.getDuration() > 1 && item.getPlayPosition() > 0 && VideoSettings.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.VISIBLE);
                int per = item.getPlayPosition() * 100 / item.getDuration();
                progressBar.setProgress(per);
                percentView.setText(per + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            ImageLoader.load(this.frameView, new ImageRequest(item).setPlaceholder(MediaSetUtil.getDefaultIcon(false, false)));
            if (VideoSettings.getInstance().isMarkLastMedia() && LockStateUtil.isLastPlayed(item)) {
                titleView.setTextColor(ThemeManager.getInstance().getTheme().getHighlightColor());
            }
        }
    }

    /**
     * Header row: shows the item count, the total size and, in selector mode, a select-all
     * checkbox.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeListener {
        TextView countView;
        ImageView selectorView;
        TextView sizeView;

        public HeaderViewHolder(View view) {
            super(view);
            this.countView = (TextView) view.findViewById(R.id.tv_video_count);
            this.sizeView = (TextView) view.findViewById(R.id.tv_videos_size);
            this.selectorView = (ImageView) view.findViewById(R.id.image_video_selector);
            this.selectorView.setOnClickListener(this);
        }

        @Override
        public boolean applyViewTheme(Theme theme, Object tag, View view) {
            if ("videoCheckBox".equals(tag)) {
                LockStateUtil.applyCheckBoxTint(theme, tag, view);
                return true;
            }
            return false;
        }

        void bindHeader(List<MediaItem> items) {
            // Exactly one item uses the singular string. Any other count, 0 included, uses the
            // plural form with the count passed as text.
            if (items.size() == 1) {
                this.countView.setText(R.string.video_list_video_count);
            } else {
                this.countView.setText(getString(R.string.video_list_videos_count, items.size() + ""));
            }
            // Total size of all items, using the same snapshot that was counted.
            this.sizeView.setText(FormatUtil.formatSize(MediaUtils.getTotalSize(items)));
            this.selectorView.setVisibility(adapter.selectorMode ? View.VISIBLE : View.INVISIBLE);
            if (adapter.selectorMode) {
                // The header is checked when every item is selected. It is bound before the first
                // load too, so selector mode is read from the adapter, which sets it with the list.
                selectorView.setSelected(adapter.selectedItems.size() == adapter.getItemsCopy().size());
            }
            ThemeManager.getInstance().applyTheme(itemView, this);
        }

        @Override
        public void onClick(View v) {
            // Both lists are cleared first. A checked header then stays empty, which deselects
            // everything; an unchecked one is filled with every item in both the adapter selection
            // and the queue.
            adapter.selectedItems.clear();
            PlayQueue.getInstance().clearItems();
            if (selectorView.isSelected()) {
                selectorView.setSelected(false);
            } else {
                selectorView.setSelected(true);
                adapter.selectedItems.addAll(adapter.getItemsCopy());
                PlayQueue.getInstance().addItems(adapter.getItemsCopy());
            }
            adapter.notifySelectionChanged();
        }
    }
}
