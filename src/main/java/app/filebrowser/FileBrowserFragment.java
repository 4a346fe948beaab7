/*
 * Browses one storage root folder by folder, with a file list, a breadcrumb bar and
 * pull-to-refresh. Navigation only records a requested directory through setCurrentDirectory and
 * then calls reloadData. loadData fetches info for that requested directory, and onDataLoaded
 * shows it only if it is still the one requested, saving the old folder's scroll spot and
 * restoring the new one's. Clicks on folders, breadcrumbs and files all arrive at onItemClick,
 * which navigates, opens a menu or starts playback. Event-bus messages about the media list or
 * subtitles clear VideoFileCache and reload.
 */
package app.filebrowser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;
import app.dialog.MusicMenuDialog;
import event.MusicListChangedEvent;
import app.event.VideoSubtitleChangeEvent;
import app.listener.Reloadable;
import app.model.VideoDirectory;
import app.model.VideoEntry;
import app.model.VideoFile;
import app.player2.AudioController;
import app.settings.MediaUtils;
import app.settings.PlayerLauncher;
import app.subtitle.SubtitlePositionEvent;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.video.dialog.MediaItemMenuDialog;
import app.video.dialog.VideoEntityMenuDialog;
import app.widget.EmptyViewHelper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomSwipeRefreshLayout;
import com.prisario.mediaplayer.view.recycle.FastBarRecyclerView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.storage.StorageHelper;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FileBrowserFragment extends BaseFragment implements OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, Reloadable, FastBarRecyclerView.OnFastTouchListener {
    /**
     * 0 for internal storage; the callers in this package pass 1 for the SD card and 2 for USB,
     * and USB gets its own file menu.
     */
    private int storageType = 0;
    /**
     * Guards pendingDirectory for getCurrentDirectory and setCurrentDirectory.
     */
    private final Object lock = new Object();
    /**
     * Set only by a pull-to-refresh, so onDataLoaded stops the spinner just for that load.
     */
    private boolean refreshRequested = false;

    private CustomSwipeRefreshLayout refreshLayout;
    private MusicRecyclerView fileRecycler;
    private FileListAdapter fileAdapter;
    /**
     * The directory on screen, while pendingDirectory is the one last requested; the two differ
     * while a load is in flight.
     */
    private VideoDirectory currentDirectory;
    private VideoDirectory pendingDirectory;
    private DirectoryAdapter directoryAdapter;
    private RecyclerView directoryRecycler;
    private String rootPath;
    private String rootUri;
    private EmptyViewHelper emptyView;

    public static FileBrowserFragment newRootInstance(int type, String rootPath) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putInt("storageType", type);
        args.putString("rootpath", rootPath);
        args.putString("rootUri", "");
        fragment.setArguments(args);
        return fragment;
    }

    public static FileBrowserFragment newInstance(int type, String rootPath, String rootUri) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putInt("storageType", type);
        args.putString("rootpath", rootPath);
        args.putString("rootUri", rootUri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and builds the parentless root. With an empty root path, the directory
     * path is empty and, for storage types above 0, the empty view says no SD card is present.
     * Otherwise the path is the root URI when one was given, else the root path, so newInstance(2,
     * path, uri) with a non-empty uri browses by uri. The title is the root path for types above 0
     * and the storage label for type 0.
     */
    private VideoDirectory loadRootDirectory() {
        storageType = 0;
        if (getArguments() != null) {
            storageType = getArguments().getInt("storageType");
            rootPath = getArguments().getString("rootpath", "");
            rootUri = getArguments().getString("rootUri", "");
        }

        VideoDirectory videoDirectory = new VideoDirectory(null);
        if (TextUtils.isEmpty(rootPath)) {
            videoDirectory.setPath("");
            if (storageType > 0) {
                emptyView.setEmptyText(activity.getString(R.string.not_sdcard));
                emptyView.setEmptyImage(0);
            }
        } else {
            videoDirectory.setPath(TextUtils.isEmpty(rootUri) ? rootPath : rootUri);
        }
        videoDirectory.setTitle(storageType > 0 ? rootPath : activity.getString(R.string.storage));
        return videoDirectory;
    }

    /**
     * Scrolls to the stored position and offset of the directory now shown, skipping the scroll
     * when the first attached child already sits at that position.
     */
    private void restoreScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) fileRecycler.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        int position = view != null ? layoutManager.getPosition(view) : 0;
        if (position != this.currentDirectory.getScrollPosition()) {
            layoutManager.scrollToPositionWithOffset(this.currentDirectory.getScrollPosition(), this.currentDirectory.getScrollOffset());
        }
    }

    /**
     * Stores the first attached child's adapter position and its top pixel offset on
     * currentDirectory, or 0 and 0 when the list has no children.
     */
    private void saveScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) fileRecycler.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        int position = 0;
        int top = 0;
        if (view != null) {
            position = layoutManager.getPosition(view);
            top = view.getTop();
        }
        this.currentDirectory.setScrollPosition(position);
        this.currentDirectory.setScrollOffset(top);
    }


    @Override
    public void onRefresh() {
        // After 1200 ms the flag is set and a reload starts; onDataLoaded clears the spinner.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.measure(0, 0);
                refreshRequested = true;
                reloadData();
            }
        }, 1200);

    }

    @Override
    public void refreshData() {
        reloadData();
    }

    @Override
    public void onFastTouchEnd() {
        // Gives touch handling back to the refresh layout once the fast-scroll drag ends, undoing
        // onFastTouchStart.
        if (this.refreshLayout != null) {
            this.refreshLayout.requestDisallowInterceptTouchEvent(false);
            this.refreshLayout.setEnabled(true);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_file;
    }

    @Override
    public void reloadData() {
        fileRecycler.setEmptyView(null);
        super.reloadData();
    }

    @Override
    protected Object loadData(Object arg) {
        // Works on the requested directory, not the displayed one, and returns that same object so
        // onDataLoaded can tell whether it is still current.
        VideoDirectory currentDirectory = getCurrentDirectory();
        VideoFileCache.loadInfo(activity, currentDirectory);
        return currentDirectory;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        fileRecycler = view.findViewById(R.id.recyclerview);
        fileRecycler.setScrollBarVisibility(true);
        fileRecycler.setOnFastTouchListener(this);
        refreshLayout.setScrollTarget(fileRecycler);
        fileRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        fileAdapter = new FileListAdapter(activity, layoutInflater);
        fileAdapter.setOnItemClickListener(this);
        fileRecycler.setAdapter(fileAdapter);

        // Created before loadRootDirectory runs, because that method may change the empty text and
        // image.
        emptyView = new EmptyViewHelper(fileRecycler, view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyImage(R.drawable.vector_no_video);
        emptyView.setEmptyText(activity.getString(R.string.no_media_file_tips));

        directoryRecycler = view.findViewById(R.id.file_directory_recycler);
        directoryRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        directoryAdapter = new DirectoryAdapter(layoutInflater);
        directoryAdapter.setOnItemClickListener(this);
        directoryRecycler.setAdapter(directoryAdapter);
        // The root becomes both the displayed and the requested directory, so loadData has a
        // directory to load and the first onDataLoaded has one to save the scroll spot on.
        currentDirectory = loadRootDirectory();
        setCurrentDirectory(currentDirectory);
        applyTheme(ThemeManager.getInstance().getTheme());
        reloadData();
        StorageHelper.addListener(this);
    }

    @Override
    protected void onDataLoaded(Object arg, Object data) {
        // Ends a spinner started by onRefresh; other loads leave it alone.
        if (refreshRequested) {
            refreshLayout.setRefreshing(false);
            refreshRequested = false;
        }
        VideoDirectory videoDirectory = (VideoDirectory) data;
        // The identity check drops a stale result: if the user picked another folder while this
        // one loaded, only that later load is shown.
        if (getCurrentDirectory() == videoDirectory) {
            // Must run before currentDirectory changes, so the folder being left keeps its own
            // scroll spot for when it is reopened.
            saveScrollPosition();
            currentDirectory = videoDirectory;
            fileAdapter.setItems(videoDirectory.getChildren());
            restoreScrollPosition();
            directoryAdapter.setItems(currentDirectory.getBreadcrumbs());
            // The empty view follows the item count after the new list is set, so a folder with no
            // entries shows the empty state.
            if (fileAdapter.getItemCount() > 0) {
                emptyView.hide();
            } else {
                emptyView.show();
            }
        }
    }


    @Override
    public boolean isLocationIndexEnabled() {
        // Goes up one level when the shown folder has a parent and returns true to report the call
        // as handled; at the root the base class decides.
        if (currentDirectory != null && currentDirectory.getParent() != null) {
            setCurrentDirectory(currentDirectory.getParent());
            reloadData();
            return true;
        }
        return super.isLocationIndexEnabled();
    }

    @Override
    public void onDestroyView() {
        StorageHelper.removeListener(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaQueueChanged(MusicListChangedEvent event) {
        // Cached folder info is dropped so the reload rebuilds it.
        VideoFileCache.invalidate();
        reloadData();
    }

    @Subscribe
    public void onSubtitlePositionChanged(SubtitlePositionEvent event) {
        MediaItem mediaItem = event.getMediaItem();
        List<MediaItem> siblingItems = currentDirectory.getSiblingItems(mediaItem);
        // Copies subtitle data from the event's item into each equal item among the current
        // folder's siblings, so the listed items reflect the change.
        if (mediaItem != null && siblingItems != null) {
            for (MediaItem item : siblingItems) {
                if (mediaItem.equals(item)) {
                    item.copySubtitleFrom(mediaItem);
                }
            }
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        VideoFileCache.invalidate();
        reloadData();
    }


    public VideoDirectory getCurrentDirectory() {
        // Returns the requested directory, which may be ahead of the one displayed.
        synchronized (lock) {
            return pendingDirectory;
        }
    }

    public void setCurrentDirectory(VideoDirectory currentDirectory) {
        synchronized (lock) {
            pendingDirectory = currentDirectory;
        }
    }

    @Override
    public void onFastTouchStart() {
        // While the fast-scroll bar is dragged, the swipe layout is disabled and told not to
        // intercept, so the drag cannot start a pull-to-refresh.
        if (this.refreshLayout != null) {
            this.refreshLayout.requestDisallowInterceptTouchEvent(true);
            this.refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onItemClick(VideoEntry item, View view) {
        if (item.isDirectory()) {
            // A click on the folder already shown or already requested does nothing instead of
            // reloading it.
            if (item == currentDirectory || item == getCurrentDirectory()) {
                return;
            }
            setCurrentDirectory((VideoDirectory) item);
            reloadData();
        } else {
            VideoFile videoFile = (VideoFile) item;
            MediaItem mediaItem = videoFile.getMediaItem();
            // The parent folder's matching items become the play queue or the menu's list.
            List<MediaItem> siblingItems = item.getParent().getSiblingItems(mediaItem);
            if (view.getId() == R.id.file_item_more) {
                MediaSet mediaSet = videoFile.getMediaSet();
                if (mediaItem.isVideo()) {
                    // USB browsing, type 2, gets the menu that takes just the item; other storage
                    // gets the full video menu with the sibling list.
                    if (storageType == 2) {
                        MediaItemMenuDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                    } else {
                        VideoEntityMenuDialog.newInstance(mediaItem, mediaSet, (ArrayList<MediaItem>) siblingItems, true).show(activity.getSupportFragmentManager(), null);
                    }
                } else {
                    MusicMenuDialog.newInstance(mediaItem, mediaSet, true).show(activity.getSupportFragmentManager(), null);
                }
            } else if (mediaItem.isAudio()) {
                // Audio plays in place through AudioController with the folder's items as the
                // list; video sets the play source title and opens the player.
                AudioController.getInstance().playItemWithMode((List<MediaItem>) siblingItems, mediaItem, 1);
            } else {
                AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(null, mediaItem));
                PlayerLauncher.play(activity, (List<MediaItem>) siblingItems, mediaItem);
            }
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The null checks cover calls made before the adapters exist; every visible row is rebound
        // so it picks up the theme.
        if (directoryAdapter != null) {
            directoryAdapter.notifyDataSetChanged();
        }
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }
}
