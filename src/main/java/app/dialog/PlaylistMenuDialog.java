/*
 * Offers four playlist actions in an anchored popup: create a list, back up lists, restore from a
 * backup, and delete empty lists. A click dismisses the popup, then branches on the item's title
 * string id. Creating and restoring open dialog fragments from the click handler. Backup and
 * empty-list deletion run on the shared thread pool and report their outcome only through toasts.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import app.backup.BackupUtils;
import app.library.MediaLibrary;
import app.popup.MenuItem2;
import app.player2.AudioController;
import app.theme.Theme;
import app.thread.ThreadPool;
import util.ListUtils;
import app.util.ToastUtil;
import app.video.dialog.AnchoredPopup;
import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistMenuDialog extends AnchoredPopup {

    public PlaylistMenuDialog(BaseActivity context) {
        super(context, true);
    }

    @Override
    protected List<MenuItem2> createItems() {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.new_list).setIcon(R.drawable.vector_menu_create_new_list));
        menuItems.add(MenuItem2.create(R.string.list_backup).setIcon(R.drawable.vector_menu_backup_list));
        menuItems.add(MenuItem2.create(R.string.list_recovery).setIcon(R.drawable.vector_menu_recover_list));
        menuItems.add(MenuItem2.create(R.string.list_delete_empty).setIcon(R.drawable.vector_menu_delete_empty_list));
        return menuItems;
    }

    @Override
    protected void onItemStyle(ImageView imageView, MenuItem2 item, Theme theme) {
        super.onItemStyle(imageView, item, theme);
        // Runs after the base styling so this colour filter is the last one set: white on night
        // themes, otherwise the fixed grey ARGB value.
        imageView.setColorFilter(theme.isNightTheme() ? Color.WHITE : 0xFF737373);
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        // Dismissal comes before the switch, so the popup is already gone when any dialog opens or
        // background task starts.
        popupWindow.dismiss();
        // Title ids that match no case fall to default and do nothing beyond the dismissal.
        switch (item.getTitleId()) {
            case R.string.new_list: {
                NewPlaylistDialog.newTargetDialog(0, 2).show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.string.list_backup: {
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A backup already in progress counts as a failure, and the short-circuit
                        // && means backup is not even called then. The toast is issued from the
                        // pool thread.
                        boolean success = !BackupUtils.isRunning() && BackupUtils.backup(activity.getApplicationContext());
                        ToastUtil.show(activity, success ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                });
                break;
            }
            case R.string.list_recovery: {
                BackupListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.string.list_delete_empty: {
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The filter below prunes this returned list in place, and whatever
                        // survives is what gets deleted.
                        List<MediaSet> data = MediaLibrary.getMediaSets(2, -16, false);
                        // Drop the set with id 1 and every non-empty set; what remains is deleted
                        ListUtils.removeIf(data, new ListUtils.EventFilter<MediaSet>() {
                            @Override
                            public boolean accept(MediaSet event) {
                                return event.getId() == 1 || event.getCount() > 0;
                            }
                        });
                        // Example: sets with id 1, 5 and 7 and counts 0, 0 and 3 leave only id 5,
                        // which is deleted. If nothing is left, only the failure toast is shown
                        // and listeners are not notified.
                        if (!data.isEmpty()) {
                            MediaLibrary.deletePlaylists(data);
                            ToastUtil.show(activity, R.string.equize_edit_delete_success);
                            // Listeners hear about the change only after a deletion has actually
                            // been issued.
                            AudioController.getInstance().notifyListChanged();
                        } else {
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }
}
