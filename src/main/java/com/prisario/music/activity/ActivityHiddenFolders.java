/*
 * Lists the folders hidden from the media library and lets the user unhide them or change which
 * ones are hidden. Loading runs on AsyncExecutor, reads media set -17, then posts back through
 * BackgroundExecutor to fill the adapter and show or hide the empty view. The add menu opens
 * ScanSettingActivity with the current hidden names, and onActivityResult applies the difference.
 * Each change ends with AudioController.notifyListChanged. The list itself reloads in
 * onMusicListChanged, which the event bus calls and initView calls once directly.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player2.AudioController;

import app.widget.EmptyViewHelper;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import icon.DefaultIconProvider;

import app.adapter.BaseRecyclerAdapter;

import org.greenrobot.eventbus.Subscribe;

import event.MusicListChangedEvent;

import app.media.AsyncExecutor;
import app.library.MediaLibrary;

import app.image.ImageLoader;

import app.common.BackgroundExecutor;
import util.ListUtils;
import util.StatusBarUtil;

public class ActivityHiddenFolders extends BaseActivity {
    /**
     * Request code passed to ScanSettingActivity and checked in onActivityResult.
     */
    private static final int REQUEST_ADD_FOLDERS = 1;
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyLayout;
    private FoldersAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Set id -17 lists the hidden folders
                final List<MediaSet> list = MediaLibrary.getMediaSets(0, -17, true);
                BackgroundExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after the activity is gone, so views are left alone
                        // in that case.
                        if (isDestroyed()) {
                            return;
                        }
                        adapter.setFolders(list);
                        // The empty view follows the count after every load, so unhiding the last
                        // folder shows it.
                        if (adapter.getItemCount() == 0) {
                            emptyLayout.show();
                        } else {
                            emptyLayout.hide();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_add) {
                    // The current hidden names go along as the starting selection; the reply
                    // arrives in onActivityResult.
                    ScanSettingActivity.start(ActivityHiddenFolders.this, getHiddenPaths(), REQUEST_ADD_FOLDERS);
                }
                return true;
            }
        });
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new FoldersAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // The empty view sits in a ViewStub and is shown or hidden in place of the list after each
        // load.
        emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyLayout.setUseAnimation(false);
        emptyLayout.setEmptyImage(R.drawable.folder_empty_image);
        emptyLayout.setEmptyText(getString(R.string.no_hidden_folders));
        // The handler ignores the event's contents; this call just triggers the first load.
        onMusicListChanged(MusicListChangedEvent.create(0, -17));
    }

    /**
     * Builds a snapshot from the adapter's current items. Each folder's name is used as its path,
     * the same string later given to MediaSet(-6, path, 0).
     */
    private ArrayList<String> getHiddenPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            paths.add(adapter.folders.get(i).getName());
        }
        return paths;
    }

    /**
     * The folder choice (ScanSettingActivity, opened ticked with the hidden folders) gives the
     * folders to hide: the newly ticked ones are hidden, the unticked ones shown again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request that carries data is applied.
        if (requestCode != REQUEST_ADD_FOLDERS || resultCode != RESULT_OK || data == null) {
            return;
        }
        final List<String> selected = data.getStringArrayListExtra("selectPaths");
        // The hidden list is taken now, on the calling thread, so the background diff compares
        // against what was on screen.
        final List<String> hidden = getHiddenPaths();
        if (selected == null) {
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Example: hidden [A, B] and selected [B, C] hides C, unhides A and leaves B as it
                // is.
                for (String path : selected) {
                    if (!hidden.contains(path)) {
                        MediaLibrary.setFolderHidden(new MediaSet(-6, path, 0), true);
                    }
                }
                for (String path : hidden) {
                    if (!selected.contains(path)) {
                        MediaLibrary.setFolderHidden(new MediaSet(-6, path, 0), false);
                    }
                }
                // Runs once after both loops, so the list is notified a single time per result.
                BackgroundExecutor.getInstance().post(() -> AudioController.getInstance().notifyListChanged());
            }
        });
    }

    private class FoldersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until the first load completes; setFolders replaces the whole list and redraws
         * every row.
         */
        private List<MediaSet> folders;
        private LayoutInflater inflater;

        public FoldersAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setFolders(List<MediaSet> folders) {
            this.folders = folders;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(folders);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they do not stay with a folder when the list changes.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Theme is applied on every bind, since recycled rows may have been themed before.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((FolderViewHolder) holder).bind(folders.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_hidden_folders_item, parent, false));
        }
    }

    private class FolderViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        MediaSet mediaSet;

        public FolderViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
            menuButton = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleText = (TextView) itemView.findViewById(R.id.music_item_title);
            artistText = (TextView) itemView.findViewById(R.id.music_item_artist);
            TextView desText = (TextView) itemView.findViewById(R.id.music_item_des);
            menuButton.setOnClickListener(this);
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            // Every row shows the default icon for set -17 instead of per-folder artwork.
            ImageLoader.displayResource(albumImage, DefaultIconProvider.getDefaultIcon(-17));
            titleText.setText(mediaSet.getName());
            artistText.setText(this.mediaSet.getArtist());
        }

        @Override
        public void onClick(View v) {
            // The menu button unhides this row's folder at once, without asking; the row goes away
            // when the list reloads.
            if (v == menuButton) {
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaLibrary.setFolderHidden(mediaSet, false);
                        BackgroundExecutor.getInstance().post(() -> AudioController.getInstance().notifyListChanged());
                    }
                });
            }
        }
    }

}
