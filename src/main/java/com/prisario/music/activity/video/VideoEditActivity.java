/*
 * Multi-select screen for the videos of one MediaSet, hosting a VideoListFragment and acting on
 * its selected items. The set comes from the "KEY_EDIT_SET" extra, with an all-media set as
 * fallback. The toolbar title tracks the selection count through setSelectedTitle. Menu action
 * views send their clicks to onClick, which reads the selection from the fragment's adapter and
 * opens a delete dialog, an item menu popup, or a lock or unhide dialog. Each action sets a flag
 * on the shared PlayQueue, and onDestroy resets it.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.video.dialog.MediaItemMenuPopup;
import app.video.dialog.VideoDialogs;

import app.dialog.CommonDialog;

import request.DeleteRequestBuilder;

import app.theme.ThemeManager;

import app.util.MediaSetUtil;

import app.video.VideoListFragment;

import app.video.ui.PlayQueue;

import app.util.ClickThrottle;
import app.util.ToastUtil;

import java.util.ArrayList;

public class VideoEditActivity extends BaseActivity implements View.OnClickListener {
    private VideoListFragment listFragment;
    private MediaSet mediaSet;
    /**
     * Static, so it outlives each instance; start sets it true and this class never clears it.
     */
    private static boolean fromEdit;
    private CustomToolbarLayout toolbarLayout;

    public static void start(Context context, MediaSet mediaSet) {
        fromEdit = true;
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", mediaSet);
        context.startActivity(intent);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_EDIT_SET");
        }
        if (mediaSet == null) {
            // Used when the intent carries no set, so the id checks below always have a set to
            // read.
            mediaSet = MediaSetUtil.createAllMusicSet(this, 1);
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.select_media, 0),
                R.drawable.vector_menu_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toolbar back icon closes the screen.
                        AndroidUtil.end(VideoEditActivity.this);
                    }
                });
        // A new fragment is always built here, but it is discarded when a restored one is found
        // below.
        listFragment = VideoListFragment.newInstance(mediaSet, true);
        // On a fresh launch, or when start was not used, the new fragment is added; otherwise the
        // one the fragment manager restored under the class-name tag is kept so onClick reads the
        // adapter actually shown.
        if (savedInstanceState == null || !fromEdit) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, listFragment,
                    VideoListFragment.class.getName()).commit();
        } else {
            VideoListFragment restored = (VideoListFragment) getSupportFragmentManager()
                    .findFragmentByTag(VideoListFragment.class.getName());
            if (restored != null) {
                listFragment = restored;
            }
        }
    }

    public void setSelectedTitle(int count) {
        // Counts 0 and 1 use the singular string; 3 uses select_medias.
        toolbarLayout.setTitle(count == 1 || count == 0 ? getString(R.string.select_media, count) :
                getString(R.string.select_medias, count));
    }

    /**
     * Each action sets the PlayQueue flag before checking the selection, so the flag changes even
     * when nothing is selected. Delete and lock are also throttled by ClickThrottle.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_delete) {
            PlayQueue.getInstance().setEnabled(false);
            VideoListFragment.VideoAdapter adapter = listFragment.adapter;
            if (adapter == null || adapter.getSelectedItems().size() == 0) {
                ToastUtil.show(this, R.string.select_videos_is_blank);
                return;
            }
            if (!ClickThrottle.shouldAllowClick()) {
                return;
            }
            // Builds the delete request from the current selection and shows it in a CommonDialog
            // of kind 1.
            CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().withItems(listFragment.adapter.getSelectedItems()))
                    .show(getSupportFragmentManager(), null);

        } else if (id == R.id.menu_more) {
            PlayQueue.getInstance().setEnabled(true);
            VideoListFragment.VideoAdapter adapter = listFragment.adapter;
            if (adapter == null || adapter.getSelectedItems().size() == 0) {
                ToastUtil.show(this, R.string.select_videos_is_blank);
                return;
            }
            // Unlike delete and lock, the popup is not throttled; it receives the set so its items
            // can act on the selection.
            MediaItemMenuPopup itemMenuPopup = new MediaItemMenuPopup(this, mediaSet, listFragment.adapter.getSelectedItems());
            itemMenuPopup.show(v);
        } else if (id == R.id.menu_safe) {
            PlayQueue.getInstance().setEnabled(false);
            VideoListFragment.VideoAdapter adapter = listFragment.adapter;
            if (adapter == null || adapter.getSelectedItems().size() == 0) {
                ToastUtil.show(this, R.string.select_videos_is_blank);
                return;
            }
            if (!ClickThrottle.shouldAllowClick()) {
                return;
            }
            // Set id -14 selects unhide instead of lock, the same test onCreateOptionsMenu uses to
            // pick the private menu; the selection is copied into a new list for the dialog.
            if (mediaSet.getId() == -14) {
                VideoDialogs.showUnhideMediaDialog(this, new ArrayList<>(listFragment.adapter.getSelectedItems()), 1);
            } else {
                VideoDialogs.showLockMediaDialog(this, new ArrayList<>(listFragment.adapter.getSelectedItems()), 1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_edit;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from doubling if the menu is built again.
        menu.clear();
        // The private menu variant is chosen by the same set id -14 used in onClick.
        boolean isPrivateSet = mediaSet.getId() == -14;
        getMenuInflater().inflate(isPrivateSet ? R.menu.menu_private_video_editor : R.menu.menu_activity_video_editor, menu);
        // Each action view is themed, but gets this activity as click listener only when it is an
        // ImageView.
        View safeView = menu.findItem(R.id.menu_safe).getActionView();
        ThemeManager.getInstance().applyTheme(safeView);
        if (safeView instanceof ImageView) {
            safeView.setOnClickListener(this);
        }
        View deleteView = menu.findItem(R.id.menu_delete).getActionView();
        if (deleteView instanceof ImageView) {
            deleteView.setOnClickListener(this);
        }
        ThemeManager.getInstance().applyTheme(deleteView);
        View moreView = menu.findItem(R.id.menu_more).getActionView();
        if (moreView instanceof ImageView) {
            moreView.setOnClickListener(this);
        }
        ThemeManager.getInstance().applyTheme(moreView);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the PlayQueue flag the menu actions set while this screen was open.
        PlayQueue.getInstance().reset();
    }
}
