/*
 * Lets the user pick video folders and then hide them, delete their videos, or open a folder menu
 * for the picked folders. The selection lives in two places that must agree: the activity's
 * selectedMediaSets list and the shared PlayQueue singleton. Each tap updates both, and
 * refreshSelection then rebuilds the queue from the local list and refreshes the title count.
 * Loading goes through loadData and then onDataLoaded, which restores a selection that is still in
 * the queue and scrolls to its first folder. The saved folder display style picks between list
 * rows and grid cells, and event-bus callbacks reload the folders or switch the bottom
 * controllers.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.video.dialog.VideoDialogs;
import app.video.dialog.FolderMenuDialog;
import app.video.dialog.FolderMenuDialog2;

import app.util.LockStateUtil;
import app.util.MediaSetUtil;

import java.util.ArrayList;
import java.util.List;

import app.settings.VideoSettings;
import app.settings.MediaUtils;
import app.settings.FormatUtil;
import media.sort.MediaSetSortComparator;

import app.library.MediaLibrary;

import app.image.ImageRequest;

import app.home.MediaControlFragment;

import app.util.ClickThrottle;
import util.ListUtils;
import app.util.ScreenUtil;
import app.util.ToastUtil;
import app.util.ColorUtil;

import app.video.VideoToAudioFragment;

import app.video.ui.PlayQueue;

import app.player2.AudioController;

import app.dialog.CommonDialog;

import request.DeleteRequestBuilder;

import app.widget.EmptyViewHelper;

import app.theme.Theme;
import app.theme.ThemeManager;
import theme.ThemeListener;

import util.DrawableUtils;

import app.image.ImageLoader;

import org.greenrobot.eventbus.Subscribe;

import event.MediaDisplayEvent;
import event.MusicListChangedEvent;

/**
 * Screen for selecting several video folders, with select-all, hide, delete and more actions in
 * the toolbar.
 */
public class VideoFolderEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index, in the loaded list, of the first folder held by the queue, or -1 when that folder is
     * not in the list.
     */
    private int scrollPosition = -1;
    private MusicRecyclerView recyclerView;
    private FolderEditAdapter folderAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Local copy of the selection; holders read it through contains() when binding, so an equal
     * MediaSet counts as selected.
     */
    private ArrayList<MediaSet> selectedMediaSets = new ArrayList<>();
    private CustomToolbarLayout toolbarLayout;
    private ImageView selectAllView;
    private EmptyViewHelper emptyView;

    /**
     * Called after every selection change. It clears the queue and refills it from the local list,
     * so the queue's order follows the local list. The select-all icon is on only when the
     * selected count equals the item count; for example 5 of 5 gives "5 / 5" with the icon on, and
     * 2 of 5 gives "2 / 5" with it off.
     */
    private void refreshSelection() {
        int size = selectedMediaSets.size();
        selectAllView.setSelected(size == folderAdapter.getItemCount());
        PlayQueue.getInstance().clearSets();
        PlayQueue.getInstance().addSets(selectedMediaSets);
        toolbarLayout.setTitle(size + " / " + folderAdapter.getItemCount());
    }

    /**
     * Opens this screen from any context.
     */
    public static void start(Context context) {
        AndroidUtil.start(context, VideoFolderEditActivity.class);
    }

    @Override
    protected Object loadData(Object param) {
        // A queue that is not enabled holds a stale selection, so both the local list and the
        // shared queue are emptied before reloading.
        if (!PlayQueue.getInstance().isEnabled()) {
            selectedMediaSets.clear();
            PlayQueue.getInstance().clearSets();
        }
        List<MediaSet> mediaSets = MediaLibrary.getMediaSets(1, -6, true);
        // Sorts with the same pair of arguments that was passed to the query, so the order fits
        // the set type that was fetched.
        MediaSetSortComparator.create(1, -6).sort(mediaSets);
        // Returns the sorted list after loadSetInfo has run on it, and onDataLoaded receives that
        // list as its result.
        MediaLibrary.loadSetInfo(mediaSets);
        return mediaSets;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<MediaSet> mediaSets = (List<MediaSet>) result;
        // An empty result closes the screen and stops here, so the reset queue stays empty.
        if (ListUtils.size(mediaSets) == 0) {
            onBackPressed();
            return;
        }
        // A non-empty queue replaces the local selection, for example when returning from a menu
        // that turned the queue on. Otherwise the local list is kept.
        if (!PlayQueue.getInstance().isSetsEmpty()) {
            selectedMediaSets.clear();
            selectedMediaSets.addAll(PlayQueue.getInstance().getSets());
        }
        // The adapter exists only after initView, so a result that arrives earlier leaves the
        // views untouched but can still scroll below.
        if (folderAdapter != null) {
            folderAdapter.setMediaSets(mediaSets);
            if (folderAdapter.getItemCount() > 0) {
                emptyView.hide();
            } else {
                emptyView.show();
            }
            refreshSelection();
        }
        List<MediaSet> mediaSetList = PlayQueue.getInstance().getSets();
        if (mediaSetList != null && !mediaSetList.isEmpty()) {
            // indexOf relies on MediaSet equality. For example, if the queue's first folder sits
            // at index 7, the grid scrolls so that item 7 is 16 pixels below the top.
            scrollPosition = mediaSets.indexOf(PlayQueue.getInstance().getSets().get(0));
            if (scrollPosition != -1 && gridLayoutManager != null) {
                gridLayoutManager.scrollToPositionWithOffset(scrollPosition, 16);
            }
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Theme callback for the custom toolbar view, which initView themes with this activity as
        // the listener. Returning true means the tag was handled here.
        if ("videoCheckBox".equals(tag)) {
            LockStateUtil.applyCheckBoxTint(theme, tag, view);
            return true;
        }
        if ("titleVideoCheckBox".equals(tag)) {
            // Builds a two-state icon: when selected, the theme-coloured background with the check
            // mark on top; otherwise the empty box.
            Drawable drawable_none = DrawableUtils.getDrawable(view.getContext(), R.drawable.vector_checked_none);
            Drawable drawable_bg = DrawableUtils.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
            if (drawable_bg != null) {
                // Wrapping before setTintList lets DrawableCompat apply the tint on older platform
                // versions as well.
                drawable_bg = DrawableCompat.wrap(drawable_bg);
                DrawableCompat.setTintList(drawable_bg, ColorStateList.valueOf(theme.getThemeColor()));
            }
            Drawable drawable_checked = DrawableUtils.getDrawable(view.getContext(), R.drawable.vector_checked);
            LayerDrawable drawable_select = new LayerDrawable(new Drawable[]{drawable_bg, drawable_checked});
            StateListDrawable drawable = new StateListDrawable();
            // The selected state is added first because StateListDrawable uses the first entry
            // whose states match.
            drawable.addState(ColorUtil.STATE_SELECTED, drawable_select);
            drawable.addState(ColorUtil.STATE_DEFAULT, drawable_none);
            ((ImageView) view).setImageDrawable(drawable);
            return true;
        } else if ("titleLayoutChildView".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.isLightTheme() ? 0xFF404040 : 0xFFFFFFFF, 1));
            }
            return true;
        }
        return false;
    }

    /**
     * Row used in list mode (layout mode 1). Tapping either the whole row or its check box toggles
     * the folder.
     */
    private class ListFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeListener {
        private MediaSet mediaSet;
        private TextView nameView;
        private TextView countView;
        private ImageView moreView, selectView, imageView;
        private TextView recentFlagView;
        private View spaceView;

        public ListFolderHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.video_folder_item_name);
            countView = view.findViewById(R.id.video_folder_item_count);
            moreView = view.findViewById(R.id.video_folder_item_more);
            selectView = view.findViewById(R.id.video_folder_item_select);
            LinearLayout firstFolderImageLayout = view.findViewById(R.id.layout_folder_item_root);
            imageView = view.findViewById(R.id.video_folder_item_image);
            recentFlagView = view.findViewById(R.id.tv_recent_add_flag);
            spaceView = view.findViewById(R.id.space);
            selectView.setOnClickListener(this);
            itemView.setOnClickListener(this);

            ThemeManager.getInstance().applyTheme(view, this);
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            // Loads the folder's own image through ImageLoader and shows the default folder icon
            // until it arrives.
            ImageLoader.load(imageView, new ImageRequest(mediaSet).setPlaceholder(MediaSetUtil.getDefaultIcon(false, false)));
            nameView.setText(mediaSet.getDisplayName());
            // The more button is hidden because this screen edits selections only.
            moreView.setVisibility(View.GONE);
            selectView.setSelected(selectedMediaSets.contains(mediaSet));
            selectView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            // Exactly one video uses the singular subtitle; any other count, 0 included, uses the
            // plural one. Both are filled with the count and the formatted total size.
            if (mediaSet.getCount() == 1) {
                countView.setText(getResources().getString(R.string.folder_single_subtitles,
                        mediaSet.getCount(), FormatUtil.formatSize(mediaSet.getTotalSize())));
            } else {
                countView.setText(getResources().getString(R.string.folder_mult_subtitles,
                        mediaSet.getCount(), FormatUtil.formatSize(mediaSet.getTotalSize())));
            }
            recentFlagView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The check box's current state decides the direction, not the local list. The queue,
            // the view and the list are updated together so they stay in step.
            if (selectView.isSelected()) {
                PlayQueue.getInstance().removeSet(mediaSet);
                selectView.setSelected(false);
                selectedMediaSets.remove(mediaSet);
            } else {
                PlayQueue.getInstance().addSet(mediaSet);
                selectView.setSelected(true);
                selectedMediaSets.add(mediaSet);
            }
            refreshSelection();
        }

        @Override
        public boolean applyViewTheme(Theme theme, Object tag, View view) {
            // The list row's own check-box drawable. On light themes the unchecked icon is the
            // gray version so it stays visible on a light background.
            if ("videoCheckBox".equals(tag)) {
                Drawable none = DrawableUtils.getDrawable(view.getContext(),
                        theme.isLightTheme() ? R.drawable.vector_checked_none_gray : R.drawable.vector_checked_none);
                Drawable bg = DrawableUtils.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
                if (bg != null) {
                    bg = DrawableCompat.wrap(bg);
                    DrawableCompat.setTintList(bg, ColorStateList.valueOf(theme.getThemeColor()));
                }
                Drawable done = DrawableUtils.getDrawable(view.getContext(), R.drawable.vector_checked);
                LayerDrawable select = new LayerDrawable(new Drawable[]{bg, done});
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(ColorUtil.STATE_SELECTED, select);
                drawable.addState(ColorUtil.STATE_DEFAULT, none);
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Cell used for every layout mode except 1. Only the whole cell gets a click listener.
     */
    private class GridFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeListener {
        private TextView nameView;
        private TextView countView;
        private ImageView imageView;
        private TextView recentFlagView;
        private ImageView selectView;
        private MediaSet mediaSet;

        public GridFolderHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.video_folder_item_name);
            countView = view.findViewById(R.id.video_folder_item_count);
            LinearLayout firstFolderImageLayout = view.findViewById(R.id.layout_folder_item_root);
            imageView = view.findViewById(R.id.video_folder_item_image);
            recentFlagView = view.findViewById(R.id.tv_recent_add_flag);
            selectView = view.findViewById(R.id.video_folder_item_select);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view, this);
        }

        @Override
        public boolean applyViewTheme(Theme theme, Object tag, View view) {
            if ("videoCheckBox".equals(tag)) {
                LockStateUtil.applyCheckBoxTint(theme, tag, view);
                return true;
            }
            return false;
        }

        public void bind(MediaSet set) {
            this.mediaSet = set;
            selectView.setVisibility(View.VISIBLE);
            selectView.setSelected(selectedMediaSets.contains(mediaSet));
            // Shows a folder icon from resources rather than a loaded thumbnail.
            ImageLoader.displayResource(imageView, MediaSetUtil.getFolderIcon(set));
            nameView.setText(mediaSet.getDisplayName());
            // A count above 1 uses the plural text; 1 and 0 use the singular text. The count is
            // passed as a string.
            countView.setText(set.getCount() > 1 ?
                    getResources().getString(R.string.folders_list_text_size, "" + set.getCount()) :
                    getResources().getString(R.string.folder_list_text_size, "" + set.getCount()));
            recentFlagView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (selectView.isSelected()) {
                PlayQueue.getInstance().removeSet(mediaSet);
                selectView.setSelected(false);
                selectedMediaSets.remove(mediaSet);
            } else {
                PlayQueue.getInstance().addSet(mediaSet);
                selectView.setSelected(true);
                selectedMediaSets.add(mediaSet);
            }
            refreshSelection();
        }
    }

    /**
     * Every item has view type 2, and the holder class is chosen by layoutMode. onBindViewHolder
     * casts by that same mode, so the mode must not change while holders of the other class are
     * still attached; updateLayoutManager sets it and then attaches the adapter again.
     */
    private class FolderEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MediaSet> mediaSets;
        private LayoutInflater inflater;
        private int layoutMode;

        public FolderEditAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Keeps the given list itself rather than a copy. The select-all action reads this field
         * directly.
         */
        public void setMediaSets(List<MediaSet> mediaSets) {
            this.mediaSets = mediaSets;
            notifyDataSetChanged();
        }

        public void setLayoutMode(int mode) {
            this.layoutMode = mode;
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first load, so the counts in refreshSelection start at zero.
            return mediaSets == null ? 0 : mediaSets.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            // Mode 1 uses list rows, any other mode grid cells
            if (layoutMode == 1) {
                ListFolderHolder listFolderHolder = (ListFolderHolder) holder;
                if (itemType == 2) {
                    listFolderHolder.bind(mediaSets.get(position));
                }
            } else {
                GridFolderHolder gridFolderHolder = (GridFolderHolder) holder;
                if (itemType == 2) {
                    gridFolderHolder.bind(mediaSets.get(position));
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (layoutMode == 1) {
                return new ListFolderHolder(inflater.inflate(R.layout.layout_video_folder_list_item, parent, false));
            } else {
                return new GridFolderHolder(inflater.inflate(R.layout.layout_video_folder_grid_item, parent, false));
            }
        }
    }

    /**
     * Does nothing before initView has created the adapter. Otherwise it empties both the local
     * list and the queue and redraws every check box.
     */
    public void clearSelection() {
        if (folderAdapter != null) {
            selectedMediaSets.clear();
            // The queue is reset rather than only cleared, matching finish().
            PlayQueue.getInstance().reset();
            folderAdapter.notifyDataSetChanged();
            // The title count and the select-all icon follow the emptied selection.
            refreshSelection();
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The toolbar title is set first. The custom title view is then added at the end of the
        // toolbar, and its buttons are found only after it is attached.
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.dlg_edit));
        View customize = getLayoutInflater().inflate(R.layout.layout_video_folder_edit_title, null);
        // The activity is the theme listener here, so its applyViewTheme handles the title tags.
        ThemeManager.getInstance().applyTheme(customize, this);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbarLayout.getToolbar().addView(customize, lp);
        selectAllView = customize.findViewById(R.id.iv_title_select);
        findViewById(R.id.iv_title_hide).setOnClickListener(this);
        findViewById(R.id.iv_title_delete).setOnClickListener(this);
        findViewById(R.id.iv_title_more).setOnClickListener(this);
        findViewById(R.id.iv_title_select).setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        // The adapter has to exist before updateLayoutManager, which sets its layout mode and
        // attaches it.
        folderAdapter = new FolderEditAdapter(getLayoutInflater());
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getResources().getString(R.string.no_video_file_tips_main));
        int columnIndex = VideoSettings.getInstance().getFolderDisplayStyle();
        updateLayoutManager(columnIndex, getResources().getConfiguration());
        // Loading starts only after the adapter and the layout manager exist, so onDataLoaded can
        // fill the list and scroll it.
        reloadData();
        // The controller fragments are added only on first creation; after a restore the fragment
        // manager already holds them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.play_controller_container, new MediaControlFragment(), MediaControlFragment.class.getName()).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commit();
        }
        // Starts with the controller visibility that fits the current playback state, before any
        // display event arrives.
        int mode = AudioController.getInstance().getPlayState().getState();
        updateControllerVisibility(mode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_folder_edit;
    }

    /**
     * Does nothing before the recycler view exists. The mode comes from the saved folder display
     * style.
     */
    public void updateLayoutManager(int columnIndex, Configuration configuration) {
        if (recyclerView != null) {
            // Mode 0 is the grid; every other mode shows a single column
            if (columnIndex == 0) {
                // A tablet, or any screen in landscape, gets 4 columns; a phone in portrait gets
                // 3.
                boolean land = ScreenUtil.isTablet(this) || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
                int spanCount;
                if (land) {
                    spanCount = 4;
                } else {
                    spanCount = 3;
                }
                gridLayoutManager = new GridLayoutManager(this, spanCount);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Each cell takes exactly one column.
                        return 1;
                    }
                });
            } else {
                // Mode 1 gets list rows in this single column; any other non-zero mode gets grid
                // cells stacked in one column.
                gridLayoutManager = new GridLayoutManager(this, 1);
            }
            folderAdapter.setLayoutMode(columnIndex);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(folderAdapter);
        }
    }

    // Mode 3 shows the play controller, mode 4 the video controller, anything else neither
    public void updateControllerVisibility(int mode) {
        // Mode 4 returns early so the video controller stays visible; every other branch falls
        // through to the line that hides it.
        if (mode == 3) {
            findViewById(R.id.play_controller_container).setVisibility(View.VISIBLE);
        } else if (mode == 4) {
            findViewById(R.id.play_controller_container).setVisibility(View.GONE);
            findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
            return;
        } else {
            findViewById(R.id.play_controller_container).setVisibility(View.GONE);
        }
        findViewById(R.id.video_controller_container).setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // The shared queue is reset when the screen closes.
        PlayQueue.getInstance().reset();
    }

    @Override
    public void onClick(View v) {
        DialogFragment commonDialog;
        switch (v.getId()) {
            // The selection is cleared first. If the icon was on, nothing is added back; otherwise
            // every loaded folder is selected. For example, with 5 folders and 2 selected, one tap
            // gives "5 / 5" and the next gives "0 / 5".
            case R.id.iv_title_select:
                selectedMediaSets.clear();
                if (selectAllView.isSelected()) {
                    selectAllView.setSelected(false);
                } else if (folderAdapter.getItemCount() > 0) {
                    selectAllView.setSelected(true);
                    selectedMediaSets.addAll(folderAdapter.mediaSets);
                }
                refreshSelection();
                // Rebinds every holder so each check box matches the new selection.
                folderAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_title_hide:
                // Hide and delete turn the queue off. The "more" action turns it on for the
                // menu.
                PlayQueue.getInstance().setEnabled(false);
                if (selectedMediaSets.size() <= 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                } else {
                    // Rapid repeat taps are dropped before a second dialog can open.
                    if (!ClickThrottle.shouldAllowClick()) return;
                    VideoDialogs.showHideMediaDialog(this, selectedMediaSets);
                }
                break;
            case R.id.iv_title_delete:
                PlayQueue.getInstance().setEnabled(false);
                if (selectedMediaSets.size() <= 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                } else {
                    if (!ClickThrottle.shouldAllowClick()) return;
                    // Gathers the media items of all selected folders and hands a new list of them
                    // to the delete dialog.
                    List mediaItems = MediaUtils.collectMediaItems(selectedMediaSets);
                    commonDialog = CommonDialog.newInstanceWithData(1,
                            new DeleteRequestBuilder().withItems(new ArrayList<>(mediaItems)));
                    commonDialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.iv_title_more:
                if (selectedMediaSets.size() <= 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                } else {
                    if (!ClickThrottle.shouldAllowClick()) return;
                    // The same list object as the selection, not a copy.
                    List<MediaSet> mediaSets = selectedMediaSets;
                    PlayQueue.getInstance().setEnabled(true);
                    // More than one folder opens the menu for several folders; exactly one opens
                    // the single-folder menu for that folder.
                    if (mediaSets.size() > 1) {
                        commonDialog = FolderMenuDialog.newInstance(selectedMediaSets);
                    } else {
                        commonDialog = FolderMenuDialog2.newInstance(mediaSets.get(0), true);
                    }
                    commonDialog.show(getSupportFragmentManager(), null);
                }
                break;
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        updateControllerVisibility(event.getDisplay().getState());
    }

    @Subscribe
    public void onVideoListChanged(MusicListChangedEvent event) {
        // Only changes to the video list reload the folders; other list changes are ignored.
        if (event.isVideoList()) {
            reloadData();
        }
    }
}
