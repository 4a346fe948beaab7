/*
 * Shows the recently played videos in a RecyclerView that switches between a grid, a detailed list
 * and a full-name list, following the video display style setting. initView builds the toolbar,
 * empty view, adapter and layout manager, then starts a load. loadData queries the library into
 * the shared mediaItems field, and onDataLoaded hands that list to VideoListAdapter, toggles the
 * empty view and reattaches the divider. Layout change events, configuration changes and theme
 * changes rebuild the layout manager or the divider, while list change events and gift clicks
 * start a fresh load. The adapter's layoutType decides which holder is created and bound, and each
 * video holder uses the outer mediaSet and mediaItems to play an item, open its menu or start
 * editing.
 */
package com.prisario.music.activity.video;

import org.greenrobot.eventbus.Subscribe;

import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.video.dialog.VideoListMenu;
import app.video.dialog.VideoMenuDialog;

import app.model.LayoutChangeEvent;

import app.util.EqualizerHelper;
import app.util.LockStateUtil;
import app.util.MediaSetUtil;

import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;

import gift.AppComponents;
import loader.DataLoader;
import event.MusicListChangedEvent;

import app.player2.AudioController;

import app.widget.EmptyViewHelper;

import decoration.FolderItemDecoration;

import app.settings.FormatUtil;
import app.settings.MediaUtils;
import app.settings.PlayerLauncher;
import app.settings.VideoSettings;

import app.library.MediaLibrary;

import app.image.ImageLoader;
import app.image.ImageRequest;

import app.common.DateUtil;
import util.DensityUtil;
import app.util.ScreenUtil;

import app.video.ui.PlayQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the data change listener, registered in initView and removed in onDestroy,
 * and the click handler for the toolbar menu icons and the tip close button.
 */
public class HistoryVideoActivity extends BaseActivity implements DataLoader.DataChangeListener, View.OnClickListener {
    private CustomToolbarLayout toolbarLayout;
    private MusicRecyclerView recyclerView;
    private VideoListAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * One divider instance is reused across layout switches, theme changes and reloads, and it is
     * removed before every add so only one copy is attached.
     */
    private FolderItemDecoration itemDecoration;
    /**
     * Starts true and is set true again in onResume; onPrepareOptionsMenu plays the app wall
     * animation only while it holds.
     */
    private boolean resumed = true;
    /**
     * Latest result of loadData; the adapter receives this same list, and the more-button dialog
     * is given it as the full item list.
     */
    private List<MediaItem> mediaItems;
    /**
     * Built in initView as the recent-play set; holders check its id to decide on long-click
     * editing and on the recent flag.
     */
    private MediaSet mediaSet;
    private GiftEntity giftEntity;
    /**
     * Top tip banner whose visibility mirrors the history tip setting.
     */
    private RelativeLayout titleLayout;
    private EmptyViewHelper emptyView;

    /**
     * Runs for each LayoutChangeEvent delivered through EventBus and rebuilds the layout with the
     * event's style and the current configuration.
     */
    @Subscribe
    public void setupLayoutManager(LayoutChangeEvent event) {
        // Only video list layout events affect this screen; folder layout events do not.
        if (event.getMediaType() == 1 && !event.isFolder()) {
            updateLayoutManager(event.getDisplayStyle(), getResources().getConfiguration());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_list_layout;
    }

    /**
     * Order matters: the adapter is created before updateLayoutManager, because that method calls
     * adapter.setLayoutType and its span lookup reads adapter view types. onDataLoaded also needs
     * the adapter to exist, or its null check skips the whole update.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.recent_play));
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        // The divider gets 1 dp converted to pixels and the same faint color that onThemeChanged
        // uses for dark themes.
        itemDecoration = new FolderItemDecoration(DensityUtil.dp2px(this, 1.0f), 0x0df4f4f4);
        // Uses the same media type value 1 as the layout event filter and the library query.
        mediaSet = MediaSetUtil.createRecentPlaySet(this, 1);

        findViewById(R.id.title_close).setOnClickListener(this);
        titleLayout = findViewById(R.id.ll_title);
        // The close button turns this setting off, so the banner stays hidden on later launches.
        titleLayout.setVisibility(VideoSettings.getInstance().isHistoryTopTipShow() ? View.VISIBLE : View.GONE);
        // Wraps the recycler and the empty-state ViewStub; onDataLoaded shows or hides it after
        // each load.
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.no_recent_history_tips));
        adapter = new VideoListAdapter(getLayoutInflater());
        // The first layout follows the stored video display style and the current orientation.
        updateLayoutManager(VideoSettings.getInstance().getVideoDisplayStyle(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        reloadData();
        AppComponents.getInstance().addDataChangeListener(this);
    }


    /**
     * Style 0 builds a grid and any other value a single-column list. Span count is 3 on tablets
     * and, on phones, 3 in landscape and 2 in portrait, so a portrait phone shows two videos per
     * row. The adapter's layout type is set from the same style, which keeps holder choice and
     * layout manager in step. Nothing happens before the recycler exists.
     */
    public void updateLayoutManager(int displayStyle, Configuration configuration) {
        if (recyclerView != null) {
            if (displayStyle == 0) {
                int gridNum = ScreenUtil.isTablet(this) ? 3 : (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3
                        : 2);
                layoutManager = new GridLayoutManager(this, gridNum);
                // Because getItemViewType returns the layout type, every video item in grid mode
                // reports type 0 and takes one span.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int viewType = adapter.getItemViewType(position);
                        // view types 6 and 7 fill the whole row
                        if (viewType == 6 || viewType == 7) {
                            return layoutManager.getSpanCount();
                        } else {
                            return 1;
                        }
                    }
                });
            } else {
                layoutManager = new GridLayoutManager(this, 1);
            }
            adapter.setLayoutType(displayStyle);
            // The divider is kept only in the full-name layout; removing it first leaves a single
            // copy, since RecyclerView accepts the same decoration more than once.
            if (adapter.getLayoutType() == VideoListAdapter.LAYOUT_TYPE_FULL_NAME) {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            // Setting the new layout manager makes the recycler lay out again with the new span
            // count.
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * The menu is cleared and inflated again each time it is prepared, for example after
     * invalidateOptionsMenu in onResume, so tints and listeners go onto fresh action views.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_history_play, menu);
        Theme theme = ThemeManager.getInstance().getTheme();

        View moreActionView = menu.findItem(R.id.menu_more).getActionView();
        if (moreActionView instanceof ImageView) {
            ImageView moreIcon = (ImageView) moreActionView;
            // LightingColorFilter multiplies RGB by the first color and adds the second. On light
            // themes the multiplier's RGB is 0, so the icon turns near black with blue at 1. On
            // dark themes 0xffffffff keeps the colors, plus 1 on blue.
            moreIcon.setColorFilter(
                    new LightingColorFilter((theme.isLightTheme() ? 0xff000000 : 0xffffffff), 0x01));
            moreIcon.setOnClickListener(this);
        }

        View searchMenuView = menu.findItem(R.id.menu_search).getActionView();
        if (searchMenuView instanceof ImageView) {
            ImageView searchView = (ImageView) searchMenuView;
            searchView.setColorFilter(
                    new LightingColorFilter((theme.isLightTheme() ? 0xff000000 : 0xffffffff), 0x01));
            searchView.setOnClickListener(this);
        }

        View menuMoreView = menu.findItem(R.id.menu_more).getActionView();
        if (menuMoreView instanceof ImageView) {
            ImageView moreMenu = (ImageView) menuMoreView;
            moreMenu.setColorFilter(
                    new LightingColorFilter((theme.isLightTheme() ? 0xff000000 : 0xffffffff), 0x01));
            moreMenu.setOnClickListener(this);
        }

        View appWallMenuView = menu.findItem(R.id.menu_appwall).getActionView();
        if (appWallMenuView instanceof ImageView) {
            ImageView appWallView = (ImageView) appWallMenuView;
            // The app wall icon is tinted with the theme's item text color instead of black or
            // white.
            appWallView.setColorFilter(
                    new LightingColorFilter(theme.getItemTextColor(), 0x01));
            appWallView.setOnClickListener(this);
        }

        final AppWallView appWallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager.getInstance().applyTheme(appWallView);
        // The animation starts 300 ms after the menu is prepared, and only while resumed is true.
        if (appWallView != null && resumed) {
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWallView.playAnimation();
                }
            }, 300L);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the search and more icons and the tip close button; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_search:
                AndroidUtil.start(this, SearchVideoActivity.class);
                break;
            case R.id.menu_more:
                VideoListMenu menu = new VideoListMenu(this, mediaSet);
                // The menu is anchored to the tapped icon and scoped to the recent-play set.
                menu.show(view);
                break;
            case R.id.title_close:
                // Storing false keeps the banner hidden on later launches, because initView reads
                // this setting.
                VideoSettings.getInstance().setHistoryTopTipShow(false);
                titleLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Invalidating the menu runs onPrepareOptionsMenu again, which replays the app wall animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        invalidateOptionsMenu();
    }

    /**
     * Recolors the shared divider for the new theme, then leaves it attached only in the full-name
     * layout. notifyDataSetChanged rebinds the visible holders so their bind calls apply the theme
     * to each row again.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            // divider color depends on the theme brightness
            if (theme.isLightTheme()) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(0xfff4f4f4);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(0x0df4f4f4);
            }
            recyclerView.addItemDecoration(itemDecoration);
            if (adapter.getLayoutType() == VideoListAdapter.LAYOUT_TYPE_FULL_NAME) {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the layout manager with the new configuration, so on phones rotation moves the span
     * count between 2 and 3. The display style is read from settings, not from the adapter.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutManager(VideoSettings.getInstance().getVideoDisplayStyle(), newConfig);
    }

    @Override
    public void onDataChanged() {

    }

    /**
     * Holds the video items and picks the row layout from layoutType, which getItemViewType
     * returns for every position, so all rows share one holder kind at a time.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Types 3 to 5 select app wall holders; values 0 to 2 are layout types that select video
         * holders.
         */
        public static final int TYPE_APP_WALL_LIST_MODE = 3;
        public static final int TYPE_APP_WALL_GRID_MODE = 4;
        public static final int TYPE_AD = 5;
        public static final int LAYOUT_TYPE_FULL_NAME = 2;
        public static final int LAYOUT_TYPE_DETAIL_LIST = 1;
        public static final int LAYOUT_TYPE_GRID = 0;
        /**
         * Set through setLayoutType from updateLayoutManager: 0 is grid, 1 is detail list, 2 is
         * full name.
         */
        public int layoutType;

        /**
         * Starts as an empty list so getItemCount works before the first load.
         */
        private List<MediaItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        public VideoListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Returns a new list holding the current items, so the player gets its own list; a null
         * items field gives an empty list.
         */
        private List<MediaItem> copyItems() {
            List<MediaItem> items = new ArrayList<MediaItem>();
            if (this.items != null) {
                items.clear();
                items.addAll(this.items);
            }
            return items;
        }

        public int getLayoutType() {
            return layoutType;
        }

        /**
         * Keeps the given list itself, not a copy, and redraws every row.
         */
        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return layoutType;
        }

        public void setLayoutType(int layoutType) {
            this.layoutType = layoutType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 and any value not matched here fall through to the full-name holder.
            if (viewType == TYPE_APP_WALL_LIST_MODE) {
                return new AppWallHolder(inflater.inflate(R.layout.layout_video_list_gift_item, parent, false));
            } else if (viewType == TYPE_APP_WALL_GRID_MODE) {
                return new AppWallHolder(inflater.inflate(R.layout.layout_video_grid_gift_item, parent, false));
            } else if (viewType == TYPE_AD) {
                return new AppWallHolder(inflater.inflate(R.layout.layout_video_full_title_list_gift_item, parent, false));
            } else if (viewType == LAYOUT_TYPE_GRID) {
                return new GridVideoHolder(inflater.inflate(R.layout.layout_video_list_item_grid, parent, false));
            } else if (viewType == LAYOUT_TYPE_DETAIL_LIST) {
                return new ListVideoHolder(inflater.inflate(R.layout.layout_video_list_item_list, parent, false));
            } else {
                return new FullNameVideoHolder(inflater.inflate(R.layout.layout_video_list_item_full_name, parent, false));
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // App wall holders are chosen by the holder's own type and video holders by the
            // adapter's current layoutType, so each cast relies on the holder having been created
            // for that same layout type.
            int itemType = holder.getItemViewType();
            MediaItem item = this.items.get(position);
            if (itemType == TYPE_APP_WALL_LIST_MODE || itemType == TYPE_APP_WALL_GRID_MODE
                    || itemType == TYPE_AD) {
                ((AppWallHolder) holder).bind(item);
            } else if (layoutType == LAYOUT_TYPE_DETAIL_LIST) {
                ((ListVideoHolder) holder).bind(item);
            } else if (layoutType == LAYOUT_TYPE_GRID) {
                ((GridVideoHolder) holder).bind(item);
            } else {
                ((FullNameVideoHolder) holder).bind(item);
            }
        }
    }


    /**
     * Shared behaviour of the three video holders: bind resets recycled views, a click opens the
     * item menu or starts playback, and a long click starts edit mode.
     */
    private class BaseVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ThemeListener {
        MediaItem mediaItem;
        ImageView moreButton;
        ImageView selectorView;
        TextView recentFlagView;

        public BaseVideoHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.image_more);
            selectorView = itemView.findViewById(R.id.image_video_selector);
            recentFlagView = itemView.findViewById(R.id.tv_recent_add_flag);
            itemView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // Long click, and with it edit mode, is wired only when the shown set has a negative
            // id.
            if (mediaSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * Tints views tagged videoCheckBox and returns true for them; every other view returns
         * false.
         */
        @Override
        public boolean applyViewTheme(Theme theme, Object tag, View view) {
            if ("videoCheckBox".equals(tag)) {
                LockStateUtil.applyCheckBoxTint(theme, tag, view);
                return true;
            }
            return false;
        }

        void bind(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
            // Visibility is reset on every bind because holders are recycled across items.
            moreButton.setVisibility(View.VISIBLE);
            selectorView.setVisibility(View.GONE);
            // A set with id -14 never shows the recent flag; other sets show it when MediaUtils
            // reports the item as new.
            if (mediaSet.getId() == -14) {
                recentFlagView.setVisibility(View.GONE);
            } else {
                recentFlagView.setVisibility(MediaUtils.isNewItem(mediaItem) ? View.VISIBLE : View.GONE);
            }
            // Passes this holder to the theme manager so applyViewTheme can handle tagged views in
            // the row.
            ThemeManager.getInstance().applyTheme(itemView, this);
        }

        @Override
        public void onClick(View v) {
            // The more button opens the item dialog with the set and the whole loaded list; a tap
            // anywhere else on the row plays the item.
            if (v == moreButton) {
                VideoMenuDialog.newInstance(mediaItem, mediaSet, (ArrayList<MediaItem>) mediaItems)
                        .show(HistoryVideoActivity.this.getSupportFragmentManager(), null);
            } else {
                // The play source label is set before launch so it names the set the item came
                // from.
                AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(mediaSet, mediaItem));
                // Playback gets a snapshot copy of the adapter list plus the tapped item.
                PlayerLauncher.play(HistoryVideoActivity.this, adapter.copyItems(), mediaItem);
            }
        }

        /**
         * Adds the pressed item to the play queue and opens the edit screen for the set. Returning
         * true consumes the press, so onClick does not also fire.
         */
        @Override
        public boolean onLongClick(View v) {
            PlayQueue.getInstance().setEnabled(true);
            PlayQueue.getInstance().addItem(mediaItem);
            VideoEditActivity.start(HistoryVideoActivity.this, mediaSet);
            EqualizerHelper.setSkipLock(true);
            return true;
        }
    }

    private class ListVideoHolder extends BaseVideoHolder {
        TextView nameView;
        TextView timeView;
        TextView sizeView;
        TextView dateView;
        ImageView frameView;
        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public ListVideoHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        /**
         * Each field falls back to the unknown text: an empty title, a duration at or below 0, a
         * size at or below 0, or a date at or below 0.
         */
        @Override
        public void bind(MediaItem mediaItem) {
            super.bind(mediaItem);
            moreButton.setVisibility(View.VISIBLE);
            nameView.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown)
                    : MediaUtils.getDisplayName(mediaItem));
            timeView.setText(mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtil.formatDuration(mediaItem.getDuration()));
            sizeView.setText(mediaItem.getSize() > 0 ? FormatUtil.formatSize(mediaItem.getSize())
                    : getString(R.string.text_unknown));
            dateView.setText(mediaItem.getDate() <= 0 ? getString(R.string.text_unknown)
                    : DateUtil.format(mediaItem.getDate(),
                    "yyyy-MM-dd"));
            // Progress shows only when the duration is positive, which also keeps the division
            // from dividing by zero, and only when resume status is on. Integer math: position
            // 45000 of duration 90000 gives 45000*100/90000 = 50, shown as 50%.
            if (mediaItem.getDuration() > 0 && VideoSettings.getInstance().isResumeStatusOpen()) {
                int currentPlay = mediaItem.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = currentPlay * 100 / mediaItem.getDuration();
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                // GONE removes the space here, whereas the grid and full-name rows use INVISIBLE
                // and keep it.
                percentLayout.setVisibility(View.GONE);
            }
            // The thumbnail loads from the item, with the default video icon as placeholder.
            ImageLoader.load(frameView,
                    new ImageRequest(mediaItem).setPlaceholder(MediaSetUtil.getDefaultIcon(false, false)));
            // When marking is on, the last played item's name takes the theme color.
            if (VideoSettings.getInstance().isMarkLastMedia() && LockStateUtil.isLastPlayed(mediaItem)) {
                nameView.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
            }
        }
    }

    /**
     * The full-name row shows only the name, the duration and the progress, with no thumbnail,
     * size or date.
     */
    private class FullNameVideoHolder extends BaseVideoHolder {
        TextView nameView;
        TextView timeView;
        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public FullNameVideoHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem mediaItem) {
            super.bind(mediaItem);
            nameView.setText(mediaItem.getTitle());
            nameView.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown)
                    : MediaUtils.getDisplayName(mediaItem));
            // Same progress rule as the list row; for example, position 30 of duration 120 gives
            // 3000/120 = 25%.
            if (mediaItem.getDuration() > 0 && VideoSettings.getInstance().isResumeStatusOpen()) {
                int currentPlay = mediaItem.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = currentPlay * 100 / mediaItem.getDuration();
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                // INVISIBLE hides the progress area but keeps its space in the row.
                percentLayout.setVisibility(View.INVISIBLE);
            }
            if (mediaItem.getDuration() <= 0) {
                timeView.setText(getString(R.string.text_unknown));
            } else {
                timeView.setText(FormatUtil.formatDuration(mediaItem.getDuration()));
            }
            if (VideoSettings.getInstance().isMarkLastMedia() && LockStateUtil.isLastPlayed(mediaItem)) {
                nameView.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
            }
        }
    }

    /**
     * Grid cell with thumbnail, name, duration, size and progress, but no date.
     */
    private class GridVideoHolder extends BaseVideoHolder {
        TextView nameView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public GridVideoHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem mediaItem) {
            super.bind(mediaItem);
            nameView.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown)
                    : MediaUtils.getDisplayName(mediaItem));
            timeView.setText(mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtil.formatDuration(mediaItem.getDuration()));
            sizeView.setText(mediaItem.getSize() > 0 ? FormatUtil.formatSize(mediaItem.getSize())
                    : getString(R.string.text_unknown));
            // Integer division truncates: position 100 of duration 300 gives 10000/300 = 33%.
            if (mediaItem.getDuration() > 0 && VideoSettings.getInstance().isResumeStatusOpen()) {
                int currentPlay = mediaItem.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = currentPlay * 100 / mediaItem.getDuration();
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            ImageLoader.load(frameView,
                    new ImageRequest(mediaItem).setPlaceholder(MediaSetUtil.getDefaultIcon(false, false)));
            if (VideoSettings.getInstance().isMarkLastMedia() && LockStateUtil.isLastPlayed(mediaItem)) {
                nameView.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
            }
        }
    }

    /**
     * Row for app wall entries; a click opens giftEntity when one is set and then reloads the
     * list.
     */
    private class AppWallHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView nameView;
        private TextView detailsView;
        private ImageView menuView;

        public AppWallHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.appwall_item_image);
            nameView = itemView.findViewById(R.id.appwall_item_name);
            detailsView = itemView.findViewById(R.id.appwall_item_details);
            menuView = itemView.findViewById(R.id.video_item_menu);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem item) {
            // The menu icon is hidden on these rows; title and extra info fill the name and
            // details.
            menuView.setVisibility(View.GONE);
            nameView.setText(item.getTitle());
            detailsView.setText(item.getExtraInfo());
            ImageLoader.load(imageView, new ImageRequest(item).setPlaceholder(MediaSetUtil.getGiftDefaultIcon()));
            // Faint background behind the image: a dark tint on light themes and a light tint on
            // dark themes.
            imageView.setBackgroundColor(ThemeManager.getInstance().getTheme().isLightTheme() ? 0x0d000000 : 0x0dffffff);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (giftEntity != null) {
                AppComponents.getInstance().openGift(giftEntity);
                reloadData();
            }
        }
    }

    /**
     * Reloads only when the event reports a change.
     */
    @Subscribe
    public void onMediaQueueChanged(MusicListChangedEvent event) {
        if (event.isChanged()) {
            reloadData();
        }
    }

    /**
     * Queries with media type 1 and a set of id -2, stores the result in mediaItems and returns
     * it.
     */
    @Override
    protected Object loadData(Object extra) {
        mediaItems = MediaLibrary.queryItems(1, new MediaSet(-2), true);
        return mediaItems;
    }

    /**
     * Reads the mediaItems field rather than the data argument, and does nothing until initView
     * has created the adapter.
     */
    @Override
    protected void onDataLoaded(Object data, Object extra) {
        if (adapter != null) {
            adapter.setItems(mediaItems);

            // An empty result shows the empty-state view; any items hide it.
            if (adapter.getItemCount() == 0) {
                emptyView.show();
            } else {
                emptyView.hide();
            }
            // After each load the divider is reattached, in the full-name layout only, with the
            // first divider off and the last one on. Removing first keeps it from being added twice.
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setDrawFirstDivider(false);
            itemDecoration.setDrawLastDivider(true);
            if (adapter.getLayoutType() == VideoListAdapter.LAYOUT_TYPE_FULL_NAME) {
                recyclerView.addItemDecoration(itemDecoration);
            }
        }
    }

    /**
     * Removes the listener added in initView before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        AppComponents.getInstance().removeDataChangeListener(this);
        super.onDestroy();
    }
}
