/*
 * Lets the user browse storage folders one level at a time, tick folders, and return the ticked
 * paths to the caller. start sends the current selection in as the "selectPaths" string list
 * extra, and onPreCreate copies it into selectedPaths. The check boxes edit that set, and the
 * start button returns it with RESULT_OK. FolderNavigator holds the current folder and its
 * children. onDataChanged redraws the toolbar and the list from it, and onBackPressed climbs one
 * level before it lets the screen close. A background load of media sets supplies each row's song
 * count. Scroll positions are saved per depth, so going back to a parent restores its place in the
 * list.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.view.SelectBox;
import com.lb.library.storage.StorageHelper;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import browser.FolderNavigator;
import browser.FolderProvider;
import browser.ScrollState;
import app.listener.Reloadable;
import app.util.MediaSetUtil;
import app.media.AsyncExecutor;
import app.library.MediaLibrary;
import app.theme.DividerStyle;
import event.MusicListChangedEvent;
import icon.DefaultIconProvider;
import app.image.ImageLoader;
import org.greenrobot.eventbus.Subscribe;
import app.theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import util.ListUtils;
import util.Logger;
import util.StatusBarUtil;

public class ScanSettingActivity extends BaseActivity implements Reloadable {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FolderNavigator navigator;
    /**
     * Keyed by the depth of the level that was left. onClick adds an entry when entering a child
     * folder, and onBackPressed takes it out when returning.
     */
    private SparseArray<ScrollState> scrollStates = new SparseArray<>();
    /**
     * Replaced as a whole on the UI thread by onMusicListChanged, and read by countMediaUnderPath
     * while rows bind.
     */
    private final List<MediaSet> mediaSets = new ArrayList<>();
    /**
     * A LinkedHashSet ignores duplicate paths and keeps insertion order, so the returned list
     * follows the order in which folders were ticked.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();

    /**
     * The result intent uses the same "selectPaths" key, so the caller reads its selection back
     * the same way it passed it in.
     */
    public static void start(Activity activity, ArrayList<String> selectPaths, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", selectPaths);
        activity.startActivityForResult(intent, requestCode);
    }

    private LyricListAdapter adapter;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        navigator = new FolderNavigator(getApplicationContext(), new FolderProvider(), 0);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LyricListAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Copies the set into an ArrayList because the extra is a string ArrayList, the
                // same type that onPreCreate reads.
                intent.putExtra("selectPaths", new ArrayList<>(selectedPaths));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The folder list is drawn at once with whatever mediaSets holds. Calling
        // onMusicListChanged with null starts the first count load, because that method never
        // reads its event.
        onDataChanged();
        onMusicListChanged(null);
        // Paired with removeListener in onDestroy.
        StorageHelper.addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyStyle(recyclerView, DividerStyle.LIST_DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    /**
     * At depth 0 the toolbar shows the fixed title with no subtitle. Any deeper folder shows its
     * name and its full path. The adapter's items are then replaced by the navigator's current
     * child list.
     */
    private void onDataChanged() {
        LyricFile browserFile = navigator.getCurrentFile();
        if (browserFile.getDepth() == 0) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(browserFile.getName());
            toolbar.setSubtitle(browserFile.getPath());
        }
        adapter.setItems(navigator.getFileList());
    }

    @Override
    public void refreshData() {
        navigator.refresh(this);
        onDataChanged();
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Outlines the scan button with the theme color over the item background color. Both sizes
        // are converted from dp, so they scale with screen density. Returning true skips the base
        // class styling for this view.
        if ("scanButton".equals(tag)) {
            int size = DensityUtil.dp2px(view.getContext(), 4);
            int strokeWidth = DensityUtil.dp2px(view.getContext(), 1.5f);
            DrawableUtils.setBackground(view, DrawableFactory.createStrokeRect(size, strokeWidth, theme.getThemeColor(), theme.getItemBackgroundColor()));
            ((TextView) view).setTextColor(theme.getButtonColor());
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onBackPressed() {
        // back returns false at the top level, and only then does the activity close.
        if (navigator.back(navigator.getCurrentFile())) {
            onDataChanged();
            int depth = navigator.getCurrentFile().getDepth();
            if (Logger.DEBUG) {
                Log.i("ActivityBrowser", "back depth : " + depth);
            }
            // restore the scroll position saved when this level was left
            ScrollState scrollState = scrollStates.get(depth, null);
            // The entry is dropped once used, so a later entry from this depth saves a fresh
            // position instead of finding an old one.
            scrollStates.delete(depth);
            if (scrollState != null) {
                layoutManager.scrollToPositionWithOffset(scrollState.position, scrollState.offset);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        StorageHelper.removeListener(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMusicListChanged(final MusicListChangedEvent event) {
        // The media sets are fetched off the main thread. They are applied on the UI thread
        // because binding reads mediaSets there.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaSet> sets = MediaLibrary.getMediaSets(0,
                        -6, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the previous sets. A non-null result replaces them,
                        // and every row rebinds so its count updates.
                        if (sets != null) {
                            mediaSets.clear();
                            mediaSets.addAll(sets);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> selectPaths = intent.getStringArrayListExtra("selectPaths");
            if (selectPaths != null) {
                // With no intent or no extra, the selection starts empty.
                this.selectedPaths.addAll(selectPaths);
            }
        }
        return super.onPreCreate(savedInstanceState);
    }

    private class LyricListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<LyricFile> items;

        private LayoutInflater inflater;

        LyricListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List<LyricFile> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are themed again on each bind, so a reused view takes on the current theme.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            LyricItemHolder itemHolder = (LyricItemHolder) holder;
            itemHolder.bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LyricItemHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private class LyricItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            SelectBox.SelectListener {
        private ImageView icon;
        private TextView titleView;
        private TextView extraView;
        private LyricFile file;
        private SelectBox checkBox;

        LyricItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            icon = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(LyricFile file) {
            this.file = file;
            int logoResId;
            // Depth 1 entries get an SD card or internal storage icon. Deeper folders use the
            // generic folder icon.
            if (file.getDepth() == 1) {
                logoResId = file.isSdCard() ? R.drawable.vector_sd_card
                        : R.drawable.vector_internal_storage;
            } else {
                logoResId = DefaultIconProvider.getFolderIcon();
            }
            ImageLoader.displayResource(icon, logoResId);
            // The tick is set from selectedPaths on every bind, so a recycled row never keeps the
            // previous folder's state.
            checkBox.setSelected(selectedPaths.contains(file.getPath()));

            titleView.setText(file.getName());
            extraView.setText(MediaSetUtil.formatSongCount(countMediaUnderPath(file.getPath())));
        }

        /**
         * Sums the counts of media sets whose path equals the given path or lies under it. A "/"
         * is added to both sides to stop prefix matches on sibling names. For example, with path
         * "/sdcard/Music", a set at "/sdcard/Music2" becomes "/sdcard/Music2/", which does not
         * start with "/sdcard/Music/". A set at "/sdcard/Music/Rock" does. Sets with a null path
         * are skipped.
         */
        private int countMediaUnderPath(String path) {
            int count = 0;
            for (MediaSet set : mediaSets) {
                if (set.getPath() != null && (set.getPath() + "/").startsWith(path + "/")) {
                    count += set.getCount();
                }
            }
            return count;
        }

        @Override
        public void onClick(View v) {
            // Only directories respond to a click. Other entries do nothing.
            if (file.isDirectory()) {
                if (navigator.enter(file, false)) {
                    if (Logger.DEBUG) {
                        Log.i("ActivityBrowser", "forward depth : " + file.getDepth());
                    }
                    // remember the scroll position of the parent level
                    ScrollState scrollState = new ScrollState();
                    scrollState.position = layoutManager
                            .findFirstVisibleItemPosition();
                    View child = layoutManager.getChildAt(0);
                    scrollState.offset = child == null ? 0 : child.getTop();
                    scrollStates.put(file.getDepth() - 1, scrollState);
                    onDataChanged();
                }
            }
        }

        @Override
        public void onSelectChanged(SelectBox checkBox, boolean fromUser, boolean checked) {
            // Only the user's taps update the selection. Adding an already present path has no
            // effect.
            if (fromUser) {
                if (checked) {
                    selectedPaths.add(file.getPath());
                } else {
                    // Removing a path that is not in the set has no effect.
                    selectedPaths.remove(file.getPath());
                }
            }
        }
    }
}
