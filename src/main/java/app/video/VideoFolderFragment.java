/*
 * Shows the device's video folders as a grid or list in a RecyclerView, led by an optional USB
 * storage row and a recently added row and closed by a file browser row. loadData builds a
 * FolderData from the storage path and the media library, and onDataLoaded hands it to
 * FolderAdapter. The adapter picks each row's view type from which of those rows exist, and its
 * holder class from the display style passed through updateLayoutManager. The fragment's own mode
 * field tracks USB attach and detach, deciding whether loadData adds the USB row and what that row
 * shows, while the adapter's separate mode picks list or grid holders. Taps open a folder, the
 * recent set, the file browser or the USB device screen, which may first need a folder permission
 * granted through onActivityResult. USB callbacks, event bus messages, theme changes and
 * configuration changes all lead back to reloadData or updateLayoutManager.
 */
package app.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.entity.UsbFile;
import com.prisario.mediaplayer.view.RadiuImageView;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.recycle.FastBarRecyclerView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityFile;
import com.prisario.music.activity.video.ActivityUsbDevice;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.adapter.BaseRecyclerAdapter;
import event.MusicListChangedEvent;
import org.greenrobot.eventbus.Subscribe;
import app.library.MediaLibrary;
import app.model.FlagHolder;
import app.model.LayoutChangeEvent;
import app.model.ResumeStatusEvent;
import app.settings.FolderPathHelper;
import app.settings.VideoSettings;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.usb.UsbDeviceMonitor;
import app.util.ClickThrottle;
import app.util.FileNameUtil;
import app.image.ImageLoader;
import app.image.ImageRequest;
import util.ListUtils;
import app.util.LockStateUtil;
import app.util.MediaSetUtil;
import scan.ScanManager;
import app.util.ScreenUtil;
import util.StatusBarUtil;
import app.video.dialog.FolderMenuDialog2;
import app.video.dialog.UsbPermissionDialog;
import decoration.FolderItemDecoration;
import app.video.ui.PlayQueue;
import app.widget.EmptyViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFolderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, UsbDeviceMonitor.UsbListener, FastBarRecyclerView.OnFastTouchListener {
    /**
     * Created in initViews before the first updateLayoutManager call, which needs it to set the
     * display mode.
     */
    private FolderAdapter adapter;
    private MusicRecyclerView recyclerView;
    private AppWallView wallView;
    /**
     * Attached only while the adapter's display mode is 2, and only if not null;
     * updateLayoutManager removes it in every other mode.
     */
    private FolderItemDecoration itemDecoration;
    /**
     * Rebuilt on each updateLayoutManager call; the old instance is read first for its first
     * visible row so the scroll position carries over.
     */
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private EmptyViewHelper emptyHelper;


    /**
     * Result handed from loadData to onDataLoaded, which casts it back to this type.
     */
    private class FolderData {
        /**
         * The USB set, when loadData adds one, sits at index 0 ahead of the library's video sets;
         * the adapter's view types rely on that order.
         */
        List<MediaSet> sets;
        /**
         * Recently added videos; when non-empty the adapter shows a recently added row and uses
         * the first item's path as its cover.
         */
        List<MediaItem> items;
    }


    /**
     * Shows the app wall half a second after the views are set up; nothing happens if wallView is
     * null.
     */
    private void showAppWall() {
        if (wallView != null) {
            this.wallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoFolderFragment.this.wallView.show();
                }
            }, 500L);
        }
    }

    public static VideoFolderFragment newInstance() {
        return new VideoFolderFragment();
    }

    /**
     * True only between a delayed onRefresh callback and the next reloadData, which clears it
     * along with the spinner.
     */
    private boolean refreshPending = false;

    /**
     * Waits 1200 ms, then sets refreshPending so that reloadData stops the spinner before
     * reloading.
     */
    @Override
    public void onRefresh() {
        this.refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoFolderFragment.this.refreshLayout.measure(0, 0);
                VideoFolderFragment.this.refreshPending = true;
                VideoFolderFragment.this.reloadData();
            }
        }, 1200L);
    }

    /**
     * Style 0 is a grid whose span count depends on device and orientation; any other style is a
     * single column. The first visible position is read from the old manager and the new one is
     * scrolled there, so switching style or rotating keeps the user's place.
     */
    public void updateLayoutManager(int mode, Configuration configuration) {
        if (this.recyclerView != null) {
            LinearLayoutManager linearLayoutManager = this.layoutManager;
            int firstVisibleItem = linearLayoutManager != null ? linearLayoutManager.findFirstVisibleItemPosition() : -1;
            if (mode == 0) {
                // Orientation 2 is landscape: a phone in portrait gets 3 columns, while a phone in
                // landscape or any tablet gets 4.
                this.layoutManager = new GridLayoutManager(this.activity, !ScreenUtil.isTablet(this.activity) && configuration.orientation != 2 ? 3 : 4);
                this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Every row takes one span, so the USB, recent and file browser rows are
                        // laid out like folder cells.
                        return 1;
                    }
                });
            } else {
                this.layoutManager = new GridLayoutManager(this.activity, 1);
            }
            // The adapter keeps its own copy of the style; onCreateViewHolder reads it to pick
            // list holders for style 1 and grid holders otherwise.
            this.adapter.setMode(mode);
            // The decoration is removed in every case and added back only in style 2, so repeated
            // calls never stack it.
            if (this.adapter.getMode() != 2) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
            } else {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
                if (this.itemDecoration != null) {
                    this.recyclerView.addItemDecoration(this.itemDecoration);
                }
            }
            // -1 means there was no old manager or no visible row, so there is nothing to restore.
            if (firstVisibleItem != -1) {
                this.layoutManager.scrollToPositionWithOffset(firstVisibleItem, 0);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // Setting the adapter again makes the RecyclerView drop views built for the old style,
            // so onCreateViewHolder creates holders of the new kind.
            this.recyclerView.setAdapter(this.adapter);
        }
    }


    /**
     * The parent's swipe is on again once the fast scroll bar is let go; onFastTouchStart turns
     * it off.
     */
    @Override
    public void onFastTouchEnd() {
        if (getParentFragment() instanceof VideoMainFragment2) {
            ((VideoMainFragment2) getParentFragment()).setSwipeEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_folder;
    }

    @Override
    public void reloadData() {
        if (this.refreshPending) {
            this.refreshLayout.setRefreshing(false);
            this.refreshPending = false;
        }
        // The empty view is detached before each reload; onDataLoaded shows or hides emptyHelper
        // once the new rows are in.
        this.recyclerView.setEmptyView(null);
        super.reloadData();
    }


    /**
     * Builds the rows: the USB set first, so it lands at index 0, then the library video sets.
     * Mode 3 keeps the USB set out even when a stored path exists. Mode 1 turns into 2 only when
     * arg is null.
     */
    @Override
    protected Object loadData(Object arg) {
        FolderData data = new FolderData();
        // The path is read fresh on every load, so the null set by onUsbDetached lasts only until
        // here; it is mode 3 that keeps the USB row out after a detach.
        currentPath = FolderPathHelper.getStoragePath(this.activity, true);
        List<MediaSet> sets = new ArrayList<>();
        boolean hasUsbPath = !TextUtils.isEmpty(this.currentPath);
        this.hasPath = hasUsbPath;
        // Mode 1 adds the USB row even when the stored path is empty, so the row with its loading
        // label appears before a path is known.
        if (this.mode == 1) {
            sets.add(MediaSetUtil.createUsbSet(this.activity, this.currentPath));
            // Example: a reload whose arg is non-null keeps mode 1 and the loading label; the next
            // reload with a null arg moves to mode 2 and the row shows its path.
            if (arg == null) {
                this.mode = 2;
            }
        } else if (hasUsbPath && this.mode != 3) {
            sets.add(MediaSetUtil.createUsbSet(this.activity, this.currentPath));
            this.mode = 2;
        }
        data.sets = sets;
        data.items = MediaLibrary.queryItems(1, MediaSetUtil.createRecentAddSet(this.activity, 1), true);
        // The long-press handlers accept only sets whose id is -6, the same value passed here.
        List<MediaSet> videoSets = MediaLibrary.getMediaSets(1, -6, true);
        // Paths and set info are filled only for the USB list, before the library sets are
        // appended, so the library sets stay as getMediaSets returned them.
        MediaSetUtil.fillSetPaths(data.sets);
        MediaLibrary.loadSetInfo(data.sets);
        data.sets.addAll(videoSets);
        return data;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        showAppWall();
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        this.recyclerView.setScrollBarVisibility(true);
        this.recyclerView.setOnFastTouchListener(this);
        this.recyclerView.setHasFixedSize(true);
        // Must exist before updateLayoutManager, which calls setMode on it.
        this.adapter = new FolderAdapter(inflater);
        int savedDisplay = VideoSettings.getInstance().getFolderDisplayStyle();
        updateLayoutManager(savedDisplay, getResources().getConfiguration());
        this.refreshLayout = rootView.findViewById(R.id.refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled, so a swipe does not trigger onRefresh until the layout
        // is enabled.
        this.refreshLayout.setEnabled(false);
        VideoSettings.getInstance().isShowRecentOnHome();
        // The first load goes through reLoad with a built change event, so it passes the same
        // isChanged check as bus events.
        reLoad(MusicListChangedEvent.create(1, -1));
        this.emptyHelper = new EmptyViewHelper(this.recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        this.emptyHelper.setEmptyText(getResources().getString(R.string.no_video_file_tips_main));
        this.emptyHelper.setEmptyImage(R.drawable.video_vector_list_none);
        // Paired with unregister in onDestroyView, so USB callbacks only reach the fragment while
        // its views exist.
        UsbDeviceMonitor.register(this);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // A result that arrives before initViews has built the adapter is dropped.
        if (this.adapter != null) {
            FolderData data = (FolderData) result;
            this.adapter.setData(data.sets, data.items);
            if (this.adapter.getItemCount() == 0) {
                this.emptyHelper.show();
            } else {
                this.emptyHelper.hide();
            }
        }
    }

    @Override
    public void onUsbAttached() {
        // Mode 1 is also passed as the reload argument; if it reaches loadData as a non-null arg,
        // the USB row keeps its loading label instead of switching to the path.
        this.mode = 1;
        reloadData(this.mode);
        ScanManager.getInstance().scan();
    }

    @Override
    public void onUsbDetached() {
        // Clearing the path and setting mode 3 keeps loadData from adding the USB set again.
        // The blank URI makes the next tap on a USB row show the permission dialog.
        this.currentPath = null;
        this.mode = 3;
        reloadData();
        ScanManager.getInstance().scan();
        VideoSettings.getInstance().setUsbUri("");
    }

    private boolean hasPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a null Intent are ignored.
        if (requestCode == 42 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    ((BaseActivity) this.activity).grantUriPermission(((BaseActivity) this.activity).getPackageName(), uri, 3);
                    this.activity.getContentResolver().takePersistableUriPermission(uri, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The URI is accepted only if it ends with the storage path's last segment plus an
                // encoded colon. Example: currentPath /storage/ABCD-1234 gives suffix
                // ABCD-1234%3A; an empty name falls back to just %3A.
                String suffix = new File(this.currentPath).getName();
                suffix = android.text.TextUtils.isEmpty(suffix) ? "%3A" : suffix + "%3A";
                String uriStr = uri.toString();
                // A URI that does not match is neither stored nor opened, though the permission
                // above has already been taken.
                if (uriStr.endsWith(suffix)) {
                    VideoSettings.getInstance().setUsbUri(uri.toString());
                    ActivityUsbDevice.start(this.activity, UsbFile.create(this.currentPath, uriStr));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only landscape and portrait changes rebuild the layout, since the grid's column count
        // depends on orientation.
        if (configuration.orientation == 2 || configuration.orientation == 1) {
            updateLayoutManager(VideoSettings.getInstance().getFolderDisplayStyle(), configuration);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UsbDeviceMonitor.unregister(this);
    }

    /**
     * Its mode is the display style from updateLayoutManager, not the fragment's USB mode field of
     * the same name.
     */
    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MediaSet> sets;
        private List<MediaItem> items;
        private int mode;
        private LayoutInflater inflater;


        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private boolean hasItems() {
            return this.items != null && !this.items.isEmpty();
        }

        /**
         * True when the first set has id -100, the id the click handlers treat as the USB row.
         */
        private boolean hasRecentFolder() {
            return ListUtils.size(sets) > 0 && sets.get(0).getId() == -100;
        }

        public int getMode() {
            return mode;
        }

        /**
         * One trailing file browser row, one recent row when items exist, and one row per set.
         * Example: 5 sets and 3 recent items give 7 rows; null sets and no items still give the
         * single browser row, so the count is never below 1.
         */
        @Override
        public int getItemCount() {
            int count = 2;
            if (this.sets == null) {
                if (hasItems()) {
                    count = 2;
                } else {
                    count = 1;
                }
            } else if (!hasItems()) {
                count = this.sets.size() + 1;
            } else {
                count = 2 + this.sets.size();
            }
            return count;
        }

        // 1: USB device entry, 2: recently added, 3: folder, 4: file browser entry
        @Override
        public int getItemViewType(int position) {
            // Example with a USB set and recent items: position 0 is type 1, position 1 is type 2,
            // the last is type 4, the rest type 3. Without the USB set the recent row moves to
            // position 0.
            if (position == 0 && hasRecentFolder()) {
                return 1;
            }
            if (position == 0 && hasItems()) {
                return 2;
            }
            if (position == 1 && hasRecentFolder() && hasItems()) {
                return 2;
            }
            if (position == getItemCount() - 1) {
                return 4;
            }
            return 3;
        }

        /**
         * Both lists are replaced by reference and every row is rebound.
         */
        public void setData(List<MediaSet> sets, List<MediaItem> items) {
            this.sets = sets;
            this.items = items;
            notifyDataSetChanged();
        }

        public void setMode(int layoutMode) {
            this.mode = layoutMode;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // In list style the USB row uses TopFolderHolder, matching what onCreateViewHolder
            // built for type 1 in that style.
            if (this.mode == 1) {
                if (viewType == 1) {
                    ((TopFolderHolder) holder).bind(this.sets.get(0));
                    return;
                } else if (viewType == 3) {
                    position = hasItems() ? position - 1 : position;
                    ((ListItemHolder) holder).bind(this.sets.get(position), 3);
                    return;
                } else if (viewType == 2) {
                    // The recent row has no set of its own, so a throwaway set with id -3 is built
                    // per bind; the click handlers recognise -3 and open the recently added set.
                    MediaSet recentFolder = new MediaSet();
                    recentFolder.setId(-3);
                    recentFolder.setName(VideoFolderFragment.this.getResources().getString(R.string.recent_add));
                    // Type 2 occurs only when items is non-empty, so index 0 is in range.
                    recentFolder.setCoverPath(items.get(0).getPath());
                    ((ListItemHolder) holder).bind(recentFolder, 2);
                    return;
                } else {
                    ((ListItemHolder) holder).bind(null, 4);
                    return;
                }
            }
            if (viewType == 1) {
                ((GridItemHolder) holder).bind(this.sets.get(0), 1);
            } else if (viewType == 3) {
                position = hasItems() ? position - 1 : position;
                ((GridItemHolder) holder).bind(this.sets.get(position), 3);
            } else if (viewType == 2) {
                MediaSet recentFolder2 = new MediaSet();
                recentFolder2.setId(-3);
                recentFolder2.setName(VideoFolderFragment.this.getResources().getString(R.string.recent_add));
                recentFolder2.setCoverPath(items.get(0).getPath());
                ((GridItemHolder) holder).bind(recentFolder2, 2);
            } else {
                ((GridItemHolder) holder).bind(null, 4);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder class depends on both view type and adapter mode; onBindViewHolder casts
            // by the same rules, so the two must change together.
            if (viewType == 1) {
                if (this.mode == 1) {
                    return new TopFolderHolder(this.inflater.inflate(R.layout.item_folder_top_layout, parent, false));
                }
                return new GridItemHolder(this.inflater.inflate(R.layout.layout_video_folder_grid_item, parent, false));
            }
            if (this.mode == 1) {
                return new ListItemHolder(this.inflater.inflate(R.layout.layout_video_folder_list_item, parent, false));
            }
            return new GridItemHolder(this.inflater.inflate(R.layout.layout_video_folder_grid_item, parent, false));
        }
    }


    /**
     * Cell used for every row type when the display style is not 1.
     */
    private class GridItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView imageview;
        private TextView name;
        private TextView recentFlag;
        private MediaSet mediaSet;
        private TextView countView;

        public GridItemHolder(View inflate) {
            super(inflate);
            this.name = inflate.findViewById(R.id.video_folder_item_name);
            this.countView = inflate.findViewById(R.id.video_folder_item_count);
            LinearLayout root = inflate.findViewById(R.id.layout_folder_item_root);
            this.imageview = inflate.findViewById(R.id.video_folder_item_image);
            this.recentFlag = inflate.findViewById(R.id.tv_recent_add_flag);
            inflate.setOnClickListener(this);
            inflate.setOnLongClickListener(this);
        }

        /**
         * A stored USB URI opens the device screen directly; with none stored, the permission
         * dialog is shown instead.
         */
        private void showUsbOrPicker() {
            if (!android.text.TextUtils.isEmpty(VideoSettings.getInstance().getUsbUri())) {
                ActivityUsbDevice.start(VideoFolderFragment.this.activity, UsbFile.create(this.mediaSet.getPath(), VideoSettings.getInstance().getUsbUri()));
            } else {
                UsbPermissionDialog.newInstance().show(((BaseActivity) VideoFolderFragment.this.activity).getSupportFragmentManager(), null);
            }
        }

        public void bind(MediaSet mediaSet, int viewType) {
            this.mediaSet = mediaSet;
            ImageLoader.displayResource(this.imageview, MediaSetUtil.getFolderIcon(mediaSet));
            // Visibility values: 0 visible, 4 invisible but keeping its space, 8 gone.
            this.countView.setVisibility(0);
            if (viewType == 1) {
                // While the fragment's mode is 1 the USB row shows a loading label, otherwise the
                // set's path.
                this.name.setText(VideoFolderFragment.this.mode == 1 ? ((BaseActivity) VideoFolderFragment.this.activity).getResources().getString(R.string.usb_device_loading) : mediaSet.getPath());
                this.countView.setVisibility(4);
            } else {
                if (viewType == 2) {
                    this.name.setText(R.string.recent_add);
                    this.recentFlag.setVisibility(8);
                    // The count comes straight from the adapter's recent list. Example: 1 item
                    // picks the singular string, 2 or more the plural one.
                    int count = VideoFolderFragment.this.adapter.items.size();
                    TextView textView = this.countView;
                    Resources resources = VideoFolderFragment.this.getResources();
                    String countText = "" +
                            count;
                    textView.setText(count > 1 ? resources.getString(R.string.folders_list_text_size, countText) : resources.getString(R.string.folder_list_text_size, countText));
                    ThemeManager.getInstance().applyTheme(itemView);
                    return;
                }
                if (viewType == 4) {
                    this.name.setText(R.string.video_left_menu_directory);
                    this.recentFlag.setVisibility(8);
                    this.countView.setVisibility(4);
                    ThemeManager.getInstance().applyTheme(itemView);
                    return;
                }
                this.name.setText(mediaSet.getDisplayName());
                TextView textView2 = this.countView;
                Resources resources2 = VideoFolderFragment.this.getResources();
                String countText = "" +
                        mediaSet.getCount();
                textView2.setText(mediaSet.getCount() > 1 ? resources2.getString(R.string.folders_list_text_size, countText) : resources2.getString(R.string.folder_list_text_size, countText));
                this.recentFlag.setVisibility(mediaSet.isRecentAdded() ? 0 : 8);
            }

            ThemeManager.getInstance().applyTheme(itemView);
            // Coming after applyTheme, this colour is the last one set on the name; only folder
            // rows are marked.
            if (viewType == 3 && VideoSettings.getInstance().isMarkLastMedia() && LockStateUtil.isLastPlayed(mediaSet)) {
                this.name.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
            }
        }

        @Override
        public void onClick(View view) {
            // Only the file browser row binds a null set.
            if (this.mediaSet == null) {
                AndroidUtil.start(VideoFolderFragment.this.activity, ActivityFile.class);
            } else {
                if (this.mediaSet.getId() == -3) {
                    // The current time is stored as the recent-added time before the recently
                    // added set opens.
                    VideoSettings.getInstance().setRecentAddedTime(System.currentTimeMillis());
                    BActivity baseActivity = VideoFolderFragment.this.activity;
                    FolderVideoActivity.start(baseActivity, MediaSetUtil.createRecentAddSet(
                            VideoFolderFragment.this.activity, 1));
                } else if (this.mediaSet.getId() == -100) {
                    // The USB row ignores taps while a device is loading (mode 1) or detached
                    // (mode 3).
                    if (VideoFolderFragment.this.mode == 1 || VideoFolderFragment.this.mode == 3) {
                        return;
                    }
                    if (ClickThrottle.shouldAllowClick()) {
                        // A valid local path opens the device screen with the path used as both
                        // path and URI; otherwise showUsbOrPicker falls back to a stored URI or
                        // the permission dialog.
                        if (FileNameUtil.isValidPath(VideoFolderFragment.this.currentPath)) {
                            ActivityUsbDevice.start(VideoFolderFragment.this.activity, UsbFile.create(this.mediaSet.getPath(), this.mediaSet.getPath()));
                        } else {
                            showUsbOrPicker();
                        }
                    }
                } else {
                    FolderVideoActivity.start(VideoFolderFragment.this.activity, this.mediaSet);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Only sets with id -6 are queued in PlayQueue and opened for editing; other rows
            // return false, leaving the press unconsumed.
            if (this.mediaSet == null || this.mediaSet.getId() != -6) {
                return false;
            }
            PlayQueue.getInstance().setEnabled(true);
            PlayQueue.getInstance().addSet(this.mediaSet);
            VideoFolderEditActivity.start(VideoFolderFragment.this.activity);
            return true;
        }
    }

    /**
     * Row used in display style 1 for recent, folder and browser rows; the USB row in that style
     * uses TopFolderHolder, so this holder has no USB branch.
     */
    private class ListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private RadiuImageView imageview;
        private TextView name;
        private TextView recentFlag;
        private MediaSet mediaSet;
        private TextView countView;
        private ImageView moreView;
        private View spaceView;

        public ListItemHolder(View inflate) {
            super(inflate);
            this.name = inflate.findViewById(R.id.video_folder_item_name);
            this.countView = inflate.findViewById(R.id.video_folder_item_count);
            this.moreView = inflate.findViewById(R.id.video_folder_item_more);
            LinearLayout root = inflate.findViewById(R.id.layout_folder_item_root);
            this.imageview = inflate.findViewById(R.id.video_folder_item_image);
            this.recentFlag = inflate.findViewById(R.id.tv_recent_add_flag);
            this.spaceView = inflate.findViewById(R.id.space);
            this.moreView.setOnClickListener(this);
            inflate.setOnClickListener(this);
            inflate.setOnLongClickListener(this);
        }


        public void bind(MediaSet mediaSet, int viewType) {
            TextView textView;
            String subtitle;
            this.mediaSet = mediaSet;
            // Reset to visible on every bind because the browser row hides it and holders are
            // recycled.
            this.spaceView.setVisibility(0);
            if (viewType == 2) {
                ImageLoader.load(this.imageview, new ImageRequest(mediaSet).setPlaceholder(MediaSetUtil.getDefaultIcon(false, false)));
                this.name.setText(R.string.recent_add);
                this.moreView.setVisibility(8);
                this.countView.setVisibility(0);
                int count = VideoFolderFragment.this.adapter.items.size();
                TextView textView2 = this.countView;
                Resources resources = VideoFolderFragment.this.getResources();
                String countText = "" +
                        count;
                textView2.setText(count > 1 ? resources.getString(R.string.folders_list_text_size, countText) : resources.getString(R.string.folder_list_text_size, countText));
                this.recentFlag.setVisibility(8);
            } else if (viewType == 4) {
                ImageLoader.displayResource(this.imageview, MediaSetUtil.getListDirectoryIcon());
                this.name.setText(R.string.video_left_menu_directory);
                this.spaceView.setVisibility(8);
                this.moreView.setVisibility(8);
                this.recentFlag.setVisibility(8);
                this.countView.setVisibility(8);
            } else {
                ImageLoader.load(this.imageview, new ImageRequest(mediaSet).setPlaceholder(MediaSetUtil.getDefaultIcon(false, false)));
                this.name.setText(mediaSet.getDisplayName());
                this.moreView.setVisibility(0);
                this.countView.setVisibility(0);
                // Here only a count of exactly 1 takes the singular subtitle, so 0 reads as
                // plural, whereas the grid cell makes only counts above 1 plural.
                if (mediaSet.getCount() == 1) {
                    textView = this.countView;
                    subtitle = VideoFolderFragment.this.getResources().getString(R.string.folder_single_subtitles, mediaSet.getCount(), MediaSetUtil.getParentPath(mediaSet.getPath()));
                } else {
                    textView = this.countView;
                    subtitle = VideoFolderFragment.this.getResources().getString(R.string.folder_mult_subtitles, mediaSet.getCount(), MediaSetUtil.getParentPath(mediaSet.getPath()));
                }
                textView.setText(subtitle);
                this.recentFlag.setVisibility(mediaSet.isRecentAdded() ? 0 : 8);
            }
            ThemeManager.getInstance().applyTheme(this.itemView);
            if (viewType == 3 && VideoSettings.getInstance().isMarkLastMedia() && LockStateUtil.isLastPlayed(mediaSet)) {
                this.name.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
            }
        }

        @Override
        public void onClick(View view) {
            // The more button shares this listener, so it is checked first; it opens the folder
            // menu, throttled by ClickThrottle.
            if (view == this.moreView) {
                if (ClickThrottle.shouldAllowClick()) {
                    FolderMenuDialog2.newInstance(this.mediaSet, false).show(((BaseActivity) VideoFolderFragment.this.activity).getSupportFragmentManager(), null);
                }
            } else if (this.mediaSet == null) {
                AndroidUtil.start(VideoFolderFragment.this.activity, ActivityFile.class);
            } else if (this.mediaSet.getId() == -3) {
                VideoSettings.getInstance().setRecentAddedTime(System.currentTimeMillis());
                BActivity baseActivity = VideoFolderFragment.this.activity;
                FolderVideoActivity.start(baseActivity, MediaSetUtil.createRecentAddSet(
                        VideoFolderFragment.this.activity, 1));
            } else {
                FolderVideoActivity.start(VideoFolderFragment.this.activity, this.mediaSet);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (this.mediaSet == null || this.mediaSet.getId() != -6) {
                return false;
            }
            PlayQueue.getInstance().setEnabled(true);
            PlayQueue.getInstance().addSet(this.mediaSet);
            VideoFolderEditActivity.start(VideoFolderFragment.this.activity);
            return true;
        }
    }

    /**
     * List-style USB row; only a set with id -100 gets a name and image.
     */
    private class TopFolderHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        private ImageView imageview;
        private TextView name;
        private MediaSet mediaSet;

        public TopFolderHolder(View inflate) {
            super(inflate);
            this.imageview = inflate.findViewById(R.id.video_folder_top_image);
            this.name = inflate.findViewById(R.id.video_folder_top_item_name);
            inflate.setOnClickListener(this);
        }

        private void showUsbOrPicker() {
            if (!android.text.TextUtils.isEmpty(VideoSettings.getInstance().getUsbUri())) {
                ActivityUsbDevice.start(VideoFolderFragment.this.activity, UsbFile.create(this.mediaSet.getPath(), VideoSettings.getInstance().getUsbUri()));
            } else {
                UsbPermissionDialog.newInstance().show(((BaseActivity) VideoFolderFragment.this.activity).getSupportFragmentManager(), null);
            }
        }


        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            if (mediaSet.getId() == -100) {
                this.name.setText(VideoFolderFragment.this.mode == 1 ? ((BaseActivity) VideoFolderFragment.this.activity).getResources().getString(R.string.usb_device_loading) : mediaSet.getPath());
                ImageLoader.load(this.imageview, new ImageRequest(mediaSet).setPlaceholder(MediaSetUtil.getDefaultIconWithUsb(false, false, mediaSet.getId() == -100)));
            }
            ThemeManager.getInstance().applyTheme(this.itemView);
        }

        @Override
        public void onClick(View view) {
            // Same rules as the grid's USB row: ignored in modes 1 and 3 and throttled by
            // ClickThrottle.
            if (VideoFolderFragment.this.mode != 1 && VideoFolderFragment.this.mode != 3 && ClickThrottle.shouldAllowClick() && this.mediaSet.getId() == -100) {
                if (FileNameUtil.isValidPath(VideoFolderFragment.this.currentPath)) {
                    ActivityUsbDevice.start(VideoFolderFragment.this.activity, UsbFile.create(this.mediaSet.getPath(), this.mediaSet.getPath()));
                } else {
                    showUsbOrPicker();
                }
            }
        }
    }

    /**
     * Rebinds every row so each holder's applyTheme call picks up the new theme.
     */
    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onFastTouchStart() {
        // Has effect only when the parent is VideoMainFragment2; any other parent's swipe is left
        // alone.
        if (getParentFragment() instanceof VideoMainFragment2) {
            ((VideoMainFragment2) getParentFragment()).setSwipeEnabled(false);
        }
    }

    /**
     * Storage path from the latest loadData; the USB click handlers validate it and
     * onActivityResult builds the URI suffix from it.
     */
    private String currentPath = "";
    /**
     * USB state, separate from the adapter's display mode: -1 before any USB decision, 1 after an
     * attach, 2 once loadData has added the USB set, 3 after a detach.
     */
    private int mode = -1;

    @Subscribe
    public void onRecentShowChanged(FlagHolder holder) {
        VideoSettings.getInstance().isShowRecentOnHome();
        reloadData();
    }

    @Subscribe
    public void onResumeStatusChange(ResumeStatusEvent event) {
        // Reloads on every ResumeStatusEvent, with no filtering.
        reloadData();
    }

    @Subscribe
    public void reLoad(MusicListChangedEvent event) {
        // Only events that report a change trigger a reload.
        if (event.isChanged()) {
            reloadData();
        }
    }

    @Subscribe
    public void setupLayoutManager(LayoutChangeEvent event) {
        // Layout events not meant for folders are ignored; folder ones rebuild with the event's
        // style rather than the saved setting.
        if (event.isFolder()) {
            updateLayoutManager(event.getDisplayStyle(), this.activity.getResources().getConfiguration());
        }
    }
}
