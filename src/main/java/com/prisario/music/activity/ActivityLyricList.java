/*
 * Lists the lyric or subtitle files for one media item and lets the user filter them by name and
 * pick one. onPreCreate reads the item and the fromMain flag from the intent, and initView then
 * builds the views and calls loadLyrics. loadLyrics searches on a background thread, using the
 * spinner choice to pick the search method, and hands the result to the adapter on the UI thread.
 * Each search-text change, and each reload, goes through LyricAdapter.filter, which rebuilds the
 * visible list and updates the empty view and the index bar. A tap passes the chosen file's path
 * to LyricFileStore, and a long press opens LyricFileDialog.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.music.ActivityLyricBrowser;
import com.prisario.music.activity.music.LyricFinishedEvent;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.lb.library.AndroidUtil;

import app.lyric.LyricFileStore;
import app.dialog.LyricFileDialog;
import dialog.DialogManager;
import lyric.LrcFileWriter;
import app.util.LockStateUtil;
import app.util.MediaSetUtil;
import app.theme.DividerStyle;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.media.AsyncExecutor;
import util.ActivityUtil;
import util.DensityUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import util.KeyboardUtils;
import util.SelectionUtils;
import util.StatusBarUtil;
import app.widget.EmptyViewHelper;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own search box, filter spinner and close button, so those three listener roles
 * are implemented on the activity itself.
 */
public class ActivityLyricList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener,
        View.OnClickListener {
    
    /**
     * Set only from the KEY_MUSIC extra; initView and loadLyrics read it, so it must be non-null
     * before either runs.
     */
    private MediaItem mediaItem;
    /**
     * Chooses between LyricFileStore.selectLyricFromMain and selectLyric when a row is tapped;
     * launch always stores false.
     */
    private boolean fromMain = false;
    private MusicRecyclerView recyclerView;
    private ImageView searchCloseButton;
    private EditText searchEdit;
    private LyricAdapter adapter;
    private CustomSpinner filterSpinner;
    private EmptyViewHelper emptyState;
    private IndexBarController indexController;

    /**
     * Opens the list with fromMain false.
     */
    public static void launch(Context context, MediaItem mediaItem) {
        Intent intent = new Intent(context, ActivityLyricList.class).putExtra("KEY_MUSIC", mediaItem).putExtra("KEY_FROM_MAIN", false);
        ActivityUtil.startActivity(context, intent);
    }

    /**
     * isInternal becomes the fromMain flag, so passing false behaves like launch.
     */
    public static void launchFromMain(Context context, MediaItem mediaItem, boolean isInternal) {
        Intent intent = new Intent(context, ActivityLyricList.class).putExtra("KEY_MUSIC", mediaItem).putExtra("KEY_FROM_MAIN", isInternal);
        ActivityUtil.startActivity(context, intent);
    }

    @Override // com.prisario.music.activity.base.BaseActivity
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(free.mediaplayer.hd.video.player.R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) rootView.findViewById(free.mediaplayer.hd.video.player.R.id.toolbar);
        toolbar.setNavigationIcon(free.mediaplayer.hd.video.player.R.drawable.vector_menu_back);
        toolbar.setTitle(mediaItem.isAudio() ? free.mediaplayer.hd.video.player.R.string.lyrics_selection
                : free.mediaplayer.hd.video.player.R.string.subtitles_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides an open soft keyboard before navigating back.
                if (KeyboardUtils.isKeyboardShown(searchEdit, ActivityLyricList.this)) {
                    KeyboardUtils.hideKeyboard(searchEdit, ActivityLyricList.this);
                }
                ActivityLyricList.this.onBackPressed();
            }
        });
        toolbar.inflateMenu(free.mediaplayer.hd.video.player.R.menu.menu_activity_lyric_list);
        // The item id is not checked, so every entry of the inflated menu opens the lyric browser
        // for the same media item.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityLyricBrowser.start(ActivityLyricList.this, ActivityLyricList.this.mediaItem);
                return true;
            }
        });
        recyclerView = (MusicRecyclerView) rootView.findViewById(free.mediaplayer.hd.video.player.R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; rows appear only once loadLyrics delivers data.
        adapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyState = new EmptyViewHelper(
                recyclerView,
                (ViewStub) rootView.findViewById(free.mediaplayer.hd.video.player.R.id.layout_list_empty));
        emptyState.setEmptyText(
                getString(mediaItem.isAudio() ? 
                        free.mediaplayer.hd.video.player.R.string.no_lrc_1
                        : free.mediaplayer.hd.video.player.R.string.no_subtitles_found));
        searchEdit = (EditText) rootView.findViewById(free.mediaplayer.hd.video.player.R.id.search_edit_text);
        searchEdit.setHint(mediaItem.isAudio() ? free.mediaplayer.hd.video.player.R.string.search_lyric
                : free.mediaplayer.hd.video.player.R.string.search_subtitle);
        searchEdit.addTextChangedListener(this);
        // The close button's id comes from the Material library's R rather than the app's, and
        // onClick compares against that same id.
        searchCloseButton = (ImageView) rootView.findViewById(R.id.search_close_btn);
        searchCloseButton.setOnClickListener(this);
        filterSpinner = (CustomSpinner) rootView.findViewById(free.mediaplayer.hd.video.player.R.id.main_info_spinner);
        // Entry 0 of this array selects the plain find in loadLyrics; any other entry selects the
        // scan.
        filterSpinner.setEntriesResourceId(mediaItem.isAudio() ? 
                free.mediaplayer.hd.video.player.R.array.search_lyric_array
                : free.mediaplayer.hd.video.player.R.array.search_subtitle_array);
        filterSpinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = (RecyclerIndexBar) rootView.findViewById(free.mediaplayer.hd.video.player.R.id.recyclerview_index);
        indexController = new IndexBarController(recyclerView, indexBar);
        // Runs last because it reads filterSpinner and ends in adapter, emptyState and
        // indexController, all created above.
        loadLyrics();
    }

    @Override // com.prisario.music.activity.base.BaseActivity
    protected int getLayoutId() {
        return free.mediaplayer.hd.video.player.R.layout.activity_lyric_list;
    }

    @Override // com.prisario.music.activity.base.BaseActivity
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onPreCreate, so mediaItem is ready by the time
        // initView needs it.
        if (getIntent() != null) {
            mediaItem = (MediaItem) getIntent().getParcelableExtra("KEY_MUSIC");
            fromMain = getIntent().getBooleanExtra("KEY_FROM_MAIN", false);
        }

        // With no media item, returns true without calling super.onPreCreate.
        if (mediaItem == null) {
            return true;
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override // com.prisario.music.activity.base.BaseActivity
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Re-applies the divider style to the list after the base theme pass.
        ThemeManager.getInstance().applyStyle(recyclerView, DividerStyle.DEFAULT, "TAG_RECYCLER_DIVIDER");
    }

    @Override // com.prisario.music.activity.base.BaseActivity
    public boolean applyViewTheme(Theme theme, Object key, View view) {
        // Light themes get one fixed background color and dark themes another, drawn as a
        // rectangle with 8 dp corners.
        if ("editTextBackground".equals(key)) {
            DrawableUtils.setBackground(view, DrawableFactory.createRoundRect(DensityUtil.dp2px(view.getContext(), 8.0f),
                    theme.isLightTheme() ? 335544320 : 352321535));
            return true;
        }
        if ("editText".equals(key)) {
            int textColor = theme.getTextColor();
            int highlightColor = theme.getThemeColor();
            EditText edit = (EditText) view;
            edit.setTextColor(textColor);
            // Alpha 128 of 255 gives the hint about 50% opacity; the 77 below gives the selection
            // highlight about 30%.
            edit.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 128));
            edit.setHighlightColor(ColorUtils.setAlphaComponent(highlightColor, 77));
            return true;
        }
        return super.applyViewTheme(theme, key, view);
    }

    public void loadLyrics() {
        // The selection is read here on the UI thread; the background task only sees this copy, so
        // a later spinner change needs another loadLyrics call.
        final int filterType = filterSpinner.getSelection();
        showLoading();
        final Context applicationContext = getApplicationContext();
        AsyncExecutor.execute(new Runnable() {

            @Override // java.lang.Runnable
            public void run() {
                final List<LyricFile> lrcFiles;
                // Selection 0 uses findLyricFiles on the item; any other value uses scanLyricFiles
                // with the application context.
                if (filterType == 0) {
                    lrcFiles = LrcFileWriter.findLyricFiles(ActivityLyricList.this.mediaItem);
                } else {
                    lrcFiles = LrcFileWriter.scanLyricFiles(applicationContext, ActivityLyricList.this.mediaItem);
                }

                ActivityLyricList.this.runOnUiThread(new Runnable() {

                    @Override // java.lang.Runnable
                    public void run() {
                        // The search can finish after the activity is gone, so views and the
                        // adapter are touched only while it is not destroyed.
                        if (!ActivityLyricList.this.isDestroyed()) {
                            ActivityLyricList.this.hideLoading();
                            // setData re-applies the current keyword, so a reload keeps whatever
                            // search is typed.
                            ActivityLyricList.this.adapter.setData(lrcFiles);
                        }
                    }
                });
            }
        });
    }

    private void showLoading() {
        DialogManager.showLoading(this, getString(free.mediaplayer.hd.video.player.R.string.common_waiting));
    }

    private void hideLoading() {
        // Calls dismissAll instead of dismissing one particular dialog.
        DialogManager.dismissAll();
    }

    @Override // com.prisario.music.activity.base.BaseActivity
    protected void onDestroy() {
        // Releases the index controller and clears the loading dialog so neither outlives the
        // activity.
        indexController.release();
        hideLoading();
        if (KeyboardUtils.isKeyboardShown(searchEdit, this)) {
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
        super.onDestroy();
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner pick reloads, even if the same entry is chosen again.
        loadLyrics();
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
        String keyword;
        // An empty box becomes "", which every non-null name contains, so the full list shows.
        if (SelectionUtils.isEmpty(s)) {
            keyword = "";
        } else {
            // Lowercased because filter lowercases each name too, making the match
            // case-insensitive: typing "Song" finds "my_song.lrc".
            keyword = s.toString().toLowerCase();
        }
        // The close button is visible only while there is text to clear.
        searchCloseButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
        adapter.filter(keyword);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getId() == R.id.search_close_btn) {
            // Clearing the text fires afterTextChanged, which hides this button and resets the
            // filter.
            searchEdit.setText("");
        }
    }

    /**
     * A file was picked in the lyric browser opened from here, so this list closes too.
     */
    @Subscribe
    public void onLyricFinished(LyricFinishedEvent event) {
        finish();
    }

    /**
     * If the item's current lyric path equals lyricPath, it is pointed at newLyricPath; e.g.
     * renaming a.lrc to b.lrc while a.lrc is attached keeps the item on b.lrc. A null current path
     * is left alone. The list is reloaded either way.
     */
    public void updateLyric(String lyricPath, String newLyricPath) {
        if (this.mediaItem.getLyricPath() != null && this.mediaItem.getLyricPath().equals(lyricPath)) {
            this.mediaItem.setLyricPath(newLyricPath);
        }
        loadLyrics();
    }

    /**
     * Holds the full search result in sourceList and shows only the rows of filteredList that
     * match the keyword.
     */
    private class LyricAdapter extends RecyclerView.Adapter<LyricViewHolder> {

        /**
         * One list reused for every filter pass; sourceList stays null until the first load, and
         * filtering then yields no rows.
         */
        private final List<LyricFile> filteredList;
        /**
         * Kept so setData can re-run the last search and onBindViewHolder can pass it on for each
         * title.
         */
        private String keyword = "";
        private LayoutInflater inflater;
        private List<LyricFile> sourceList;
        private Theme theme;

        public LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.filteredList = new ArrayList<>();
            this.theme = ThemeManager.getInstance().getTheme();
        }

        public void setData(List<LyricFile> data) {
            this.sourceList = data;
            filter(this.keyword);
        }

        public void filter(String keyword) {
            this.keyword = keyword;
            this.filteredList.clear();
            if (this.sourceList != null) {
                for (LyricFile file : this.sourceList) {
                    // Files with a null name are dropped even when the keyword is empty.
                    if (file.getName() != null && file.getName().toLowerCase().contains(keyword)) {
                        this.filteredList.add(file);
                    }
                }
            }
            notifyDataSetChanged();
            // The empty view follows the filtered count, so a search with no matches shows the
            // same empty text as an empty folder.
            if (getItemCount() == 0) {
                emptyState.show();
            } else {
                emptyState.hide();
            }
            // The index bar gets the filtered list itself, so it shows only the rows on screen.
            indexController.setItems(this.filteredList);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(LyricViewHolder viewHolder, int position) {
            // Theme is applied on every bind because recycled item views may have been themed
            // earlier.
            ThemeManager.getInstance().applyTheme(viewHolder.itemView);
            LyricFile lyricFile = this.filteredList.get(position);
            // Passes the file name, the current keyword and the theme color captured when the
            // adapter was created.
            viewHolder.titleView.setText(LockStateUtil.highlightKeyword(lyricFile.getName(), this.keyword, this.theme.getThemeColor()));
            viewHolder.artistView.setText(lyricFile.getDescription());
            // Stored so the holder's click and long-click handlers know which file the row shows.
            viewHolder.lyricFile = lyricFile;
            viewHolder.albumImage.setImageResource(MediaSetUtil.getLrcOrSubtitleIcon(lyricFile.getType()));
        }

        @Override
        public int getItemCount() {
            return this.filteredList != null ? this.filteredList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it follows the row and not the file after filtering.
            return position;
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = this.inflater.inflate(free.mediaplayer.hd.video.player.R.layout.activity_lyric_list_item, parent, false);
            return new LyricViewHolder(itemView);
        }
    }

    /**
     * Each row listens to its own clicks and long clicks and acts on the lyricFile set in
     * onBindViewHolder.
     */
    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView artistView;
        ImageView albumImage;
        TextView titleView;
        LyricFile lyricFile;

        LyricViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(free.mediaplayer.hd.video.player.R.id.music_item_album);
            titleView = itemView.findViewById(free.mediaplayer.hd.video.player.R.id.music_item_title);
            artistView = itemView.findViewById(free.mediaplayer.hd.video.player.R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The keyboard is hidden before AndroidUtil.end and before the selection is handed on.
            if (KeyboardUtils.isKeyboardShown(searchEdit, ActivityLyricList.this)) {
                KeyboardUtils.hideKeyboard(searchEdit, ActivityLyricList.this);
            }
            AndroidUtil.end(ActivityLyricList.this);
            if (fromMain) {
                // Only the chosen file's path is passed, together with the media item this list
                // was opened for.
                LyricFileStore.selectLyricFromMain(mediaItem, lyricFile.getPath());
            } else {
                LyricFileStore.selectLyric(mediaItem, lyricFile.getPath());
            }
        }

        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View v) {
            // Opens a dialog for this row's file; returning true consumes the long press so
            // onClick is not also fired.
            LyricFileDialog.newInstance(this.lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }
}
