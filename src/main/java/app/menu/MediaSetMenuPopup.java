/*
 * Overflow menu for a single media set, built from the set's id, the editable flag and the hosting
 * activity. createItems decides which entries exist. onItemClick dismisses the popup and runs the
 * chosen action: another popup at anchorView, a dialog, an activity or playback. Actions that must
 * load or count the set's items run that query through AsyncExecutor, then post a Runnable on
 * BackgroundExecutor that enqueues, shows a toast or opens the clear dialog.
 */
package app.menu;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.music.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.ActivityMixedListEdit;
import com.prisario.music.activity.video.ActivitySelectMedia;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.ThemeActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.util.HomeShortcutHelper;
import app.util.LockStateUtil;
import app.util.ClickThrottle;
import app.util.ToastUtil;
import app.common.BackgroundExecutor;
import app.library.MediaLibrary;
import app.media.AsyncExecutor;
import app.player2.AudioController;
import app.dialog.AlbumArtworkDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.CommonDialog;
import request.DeleteRequestBuilder;
import app.home.HomeScreenSupport;
import app.popup.MenuItem2;
import app.theme.Theme;
import app.video.dialog.AnchoredPopup;

import java.util.ArrayList;
import java.util.List;

public class MediaSetMenuPopup extends AnchoredPopup {

    private MediaSet mediaSet;
    private boolean editable;

    public MediaSetMenuPopup(BaseActivity activity, MediaSet mediaSet, boolean editable) {
        super(activity, false);
        this.mediaSet = mediaSet;
        this.editable = editable;
        // Called after both fields are stored, so code reached from init sees the set and the
        // flag.
        init();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.select:
                // With no set there is nothing to edit, so only a toast is shown.
                if (mediaSet == null) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    Intent intent = new Intent(activity, ActivityMixedListEdit.class);
                    // The set travels to ActivityMixedListEdit as the "set" extra. This overload
                    // of putExtra only compiles if MediaSet is Parcelable or Serializable.
                    intent.putExtra("set", mediaSet);
                    activity.startActivity(intent);
                }
                break;
            case R.string.play_next:
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The items are queried (0, set, true) inside the AsyncExecutor task. The
                        // list is then posted so enqueueListAt runs from BackgroundExecutor. items
                        // is effectively final, which lets the inner Runnable capture it.
                        List<MediaItem> items = MediaLibrary.queryItems(0, mediaSet, true);
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().enqueueListAt(items);
                            }
                        });

                    }
                });
                break;
            case R.string.add_songs:
                ActivitySelectMedia.start3(activity, mediaSet);
                break;
            case R.string.sort_by:
                new MediaSetSortMenu(activity, mediaSet).show(anchorView);
                break;
            case R.string.shuffle_all:
                AudioController.getInstance().playSetNow(mediaSet, null);
                break;
            case R.string.dlg_manage_artwork:
                AlbumArtworkDialog.newInstance(new AlbumData(mediaSet)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.add_to_home_screen:
                HomeShortcutHelper.addShortcut(activity, mediaSet);
                break;
            case R.string.equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.string.drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.string.add_to_list:
                // Starts the screen only when ClickThrottle.shouldAllowClick returns true;
                // otherwise the tap is dropped.
                if (ClickThrottle.shouldAllowClick()) {
                    ActivityAddToPlayList.startWithSet(activity, mediaSet);
                }
                break;
            case R.string.add_to_queue:
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> items = MediaLibrary.queryItems(0, mediaSet, true);
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set gets a toast and nothing is enqueued. Otherwise the
                                // count is announced first; for example, 12 items produce the
                                // enqueue_msg_count text for 12, then all 12 are enqueued.
                                if (items.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                    return;
                                }
                                ToastUtil.show(activity, activity.getString(R.string.enqueue_msg_count, items.size()));
                                AudioController.getInstance().enqueueItems(items);
                            }
                        });

                    }
                });
                break;
            case R.string.rename:
                NewPlaylistDialog.newSetDialog(mediaSet, 1, 0).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.clear:
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing is decided from a count alone. Zero gives a toast; any other
                        // value opens CommonDialog type 4 with a delete request covering the whole
                        // set.
                        int count = MediaLibrary.countItems(mediaSet);
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (count == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                } else {
                                    CommonDialog.newInstanceWithData(4, new DeleteRequestBuilder().setMediaSet(mediaSet)).show(activity.getSupportFragmentManager(), null);
                                }
                            }
                        });

                    }
                });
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
    protected void onItemStyle(ImageView imageView, MenuItem2 menuItem, Theme theme) {
        super.onItemStyle(imageView, menuItem, theme);
        imageView.setColorFilter(theme.isDarkTheme() ? 0xFFFFFFFF : 0xFF737373);
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> menuItems = new ArrayList<>();

        // editable only changes presentation: icons are attached when it is true, and the entries
        // stay the same.
        menuItems.add(editable ? MenuItem2.create(R.string.select).setIcon(R.drawable.vector_menu_edit) : MenuItem2.create(R.string.select));
        menuItems.add(editable ? MenuItem2.create(R.string.shuffle_all).setIcon(R.drawable.vector_menu_shuffle) : MenuItem2.create(R.string.shuffle_all));
        // Every id except -1 sets this flag. It gates play_next, add_to_queue, add_to_list and the
        // home-screen entry.
        boolean systemPlaylist = mediaSet.getId() != -1;
        if (systemPlaylist) {
            menuItems.add(MenuItem2.create(R.string.play_next));
        }
        // Ids of 1 and above get add_songs; 0 and negative ids do not.
        if (mediaSet.getId() >= 1) {
            menuItems.add(MenuItem2.create(R.string.add_songs));
        }
        if (mediaSet.getId() != -2 && mediaSet.getId() != -11) {
            // Hidden for ids -2 and -11. When editable it is a plain entry with an icon, otherwise
            // a submenu entry without one; either way the click opens MediaSetSortMenu.
            menuItems.add(editable ? MenuItem2.create(R.string.sort_by).setIcon(R.drawable.vector_menu_sort) : MenuItem2.createSubmenu(R.string.sort_by));
        }
        // Rename needs id -5, -4, -8 or above 1. So id 1 gets add_songs but not rename, while id 2
        // gets both.
        if (mediaSet.getId() == -5 || mediaSet.getId() == -4 || mediaSet.getId() == -8 || mediaSet.getId() > 1) {
            menuItems.add(MenuItem2.create(R.string.rename));
        }
        // -6 gets artwork management but not rename, while -5, -4 and -8 get both.
        if (mediaSet.getId() == -5 || mediaSet.getId() == -4 || mediaSet.getId() == -8 || mediaSet.getId() == -6) {
            menuItems.add(MenuItem2.create(R.string.dlg_manage_artwork));
        }
        if (systemPlaylist) {
            menuItems.add(MenuItem2.create(R.string.add_to_queue));
            menuItems.add(MenuItem2.create(R.string.add_to_list));
        }
        // The home-screen entry also needs HomeScreenSupport.isSupported to return true for this
        // activity.
        if (systemPlaylist && HomeScreenSupport.isSupported(activity)) {
            menuItems.add(MenuItem2.create(R.string.add_to_home_screen));
        }
        String clearText = LockStateUtil.getClearText(activity, mediaSet);
        // TextUtils.isEmpty treats null as empty, so a null or empty clear text drops the entry.
        // Otherwise that text becomes its description.
        if (!TextUtils.isEmpty(clearText)) {
            menuItems.add(MenuItem2.create(R.string.clear).setDescription(clearText));
        }
        // The app-wide shortcuts appear only when the host is MainActivity, so in other screens
        // this popup lists just the set actions.
        if (activity instanceof MainActivity) {
            menuItems.add(MenuItem2.create(R.string.drive_mode).setIcon(R.drawable.vector_menu_drive_mode));
            menuItems.add(MenuItem2.create(R.string.video_left_menu_theme).setIcon(R.drawable.vector_menu_skin));
            menuItems.add(MenuItem2.create(R.string.equalizer).setIcon(R.drawable.vector_menu_eq));
            menuItems.add(MenuItem2.create(R.string.video_left_menu_setting).setIcon(R.drawable.vector_menu_setting));
        }
        return menuItems;
    }
}
