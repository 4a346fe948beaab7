/*
 * Overflow menu for the list of playlists: selection, sorting, creation, backup, restore and
 * removal of empty playlists, plus shortcuts to other screens. onItemClick dismisses first and
 * then dispatches on the title id. Backup and empty-playlist removal run on ThreadPool's executor
 * and report through toasts; the other actions open dialogs, popups or activities. The playlists
 * list given at construction is read only by the select action.
 */
package app.menu;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.music.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ThemeActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ToastUtil;
import util.ListUtils;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.dialog.BackupListDialog;
import app.dialog.NewPlaylistDialog;
import app.backup.BackupUtils;
import app.thread.ThreadPool;
import app.popup.MenuItem2;
import app.video.dialog.AnchoredPopup;

/**
 * Menu for the playlist list screen. It passes true to the base constructor, as the sort menus do,
 * and does not call init itself.
 */
public class PlaylistMenuPopup extends AnchoredPopup {

    /**
     * The select action replaces a null value here with an empty list before filtering, which then
     * leads to the empty toast.
     */
    private List<MediaSet> playlists;

    public PlaylistMenuPopup(BaseActivity baseActivity, List<MediaSet> playlists) {
        super(baseActivity, true);
        this.playlists = playlists;
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.select:
                if (playlists == null) {
                    playlists = new ArrayList<>();
                }
                List<MediaSet> editSets = new ArrayList<>();
                // Only ids above 1 are passed on. For playlists with ids 1, 3 and 7, the edit
                // screen gets 3 and 7; a list holding only id 1 shows playlist_is_empty.
                for (MediaSet set : playlists) {
                    if (set.getId() > 1) {
                        editSets.add(set);
                    }
                }
                if (editSets.isEmpty()) {
                    ToastUtil.show(activity, R.string.playlist_is_empty);
                } else {
                    ActivityPlaylistEdit.start(activity, editSets);
                }
                break;
            case R.string.sort_by:
                new PlaylistSortMenu(activity).show(anchorView);
                break;
            case R.string.new_list:
                NewPlaylistDialog.newTargetDialog(0, 0).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.list_backup:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean succeed;
                        // A backup already in progress reports failure at once, without starting a
                        // second one.
                        if (BackupUtils.isRunning()) {
                            succeed = false;
                        } else {
                            // The backup is given the application context rather than the
                            // activity.
                            succeed = BackupUtils.backup(activity.getApplicationContext());
                        }
                        ToastUtil.show(activity, succeed ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                });
                break;
            case R.string.list_recovery:
                BackupListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.list_delete_empty:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Queries the playlists with arguments 0, false, false inside the executor
                        // task, away from the click handler.
                        List<MediaSet> sets = MediaLibrary.queryPlaylists(0, false, false);
                        // leave only the non-favorite playlists that hold no songs
                        ListUtils.removeIf(sets, new ListUtils.EventFilter<MediaSet>() {
                            @Override
                            public boolean accept(MediaSet mediaSet) {
                                // Returning true removes the set. For example, with ids 1 (0
                                // songs), 4 (0 songs) and 5 (3 songs), only 4 remains to be
                                // deleted.
                                return mediaSet.getId() == 1 || mediaSet.getCount() > 0;
                            }
                        });
                        // When nothing is left, the failure toast is shown and no delete runs.
                        // After a delete, AudioController is told through notifyListChanged.
                        if (!sets.isEmpty()) {
                            MediaLibrary.deletePlaylists(sets);
                            ToastUtil.show(activity, R.string.delete_success);
                            AudioController.getInstance().notifyListChanged();
                        } else {
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                });
                break;
            case R.string.equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.string.drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.string.video_left_menu_theme:
                ThemeActivity.start(activity, false);
                break;
            case R.string.video_left_menu_setting:
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.select));
        // A submenu entry; its click opens PlaylistSortMenu at the same anchorView.
        menuItems.add(MenuItem2.createSubmenu(R.string.sort_by));
        menuItems.add(MenuItem2.create(R.string.new_list));

        menuItems.add(MenuItem2.create(R.string.list_backup));
        menuItems.add(MenuItem2.create(R.string.list_recovery));
        menuItems.add(MenuItem2.create(R.string.list_delete_empty));
        menuItems.add(MenuItem2.create(R.string.drive_mode));
        menuItems.add(MenuItem2.create(R.string.equalizer));
        menuItems.add(MenuItem2.create(R.string.video_left_menu_theme));
        menuItems.add(MenuItem2.create(R.string.video_left_menu_setting));
        return menuItems;
    }
}
