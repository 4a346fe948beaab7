/*
 * Top overflow menu for the main library lists. The listType given at construction decides which
 * entries appear and which sort submenu opens. A click first dismisses this popup, then opens a
 * follow-up popup at the same anchorView or starts a screen or playback. createItems and
 * onItemClick branch on the same listType values, so adding a list type means updating both.
 */
package app.menu;

import android.widget.ImageView;

import com.prisario.music.activity.music.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ThemeActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.util.MediaSetUtil;
import app.player2.AudioController;
import app.popup.MenuItem2;
import app.theme.Theme;
import app.video.dialog.AnchoredPopup;

import java.util.ArrayList;
import java.util.List;

public class MainMenuPopup extends AnchoredPopup {

    private int listType;

    public MainMenuPopup(BaseActivity baseActivity, int listType) {
        super(baseActivity, false);
        this.listType = listType;
        // Called only after listType is stored, so code reached from init already sees the list
        // type.
        init();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.view_as:
                // The submenu gets this popup's list type and opens at the anchorView this popup
                // has just left.
                new ViewAsMenu(activity, listType).show(anchorView);
                break;
            case R.string.sort_by:
                // Only -5, -6, -4 and -8 map to a sort menu, and any other value does nothing
                // here. This matches createItems, which offers sort_by only for those four.
                if (listType == -5) {
                    new SongSortMenu(activity).show(anchorView);
                } else if (listType == -6) {
                    new FolderSortMenu(activity).show(anchorView);
                } else if (listType == -4) {
                    new ArtistSortMenu(activity).show(anchorView);
                } else if (listType == -8) {
                    new GenreSortMenu(activity).show(anchorView);
                }
                break;
            case R.string.shuffle_all:
                // Builds the whole-library set with MediaSetUtil.createAllMusicSet, passing 0 as
                // its second argument, and has AudioController play it at once with null as the
                // second argument.
                AudioController.getInstance().playSetNow(MediaSetUtil.createAllMusicSet(activity, 0), null);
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
            case R.string.hidden_folders:
                ActivityHiddenFolders.start(activity);
                break;
        }
    }

    @Override
    protected void onItemStyle(ImageView imageView, MenuItem2 menuItem, Theme theme) {
        super.onItemStyle(imageView, menuItem, theme);
        // ARGB tints: opaque white on a dark theme, opaque grey otherwise. This is set after
        // super, so it is the filter left on the icon.
        imageView.setColorFilter(theme.isDarkTheme() ? 0xFFFFFFFF : 0xFF737373);
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.shuffle_all).setIcon(R.drawable.vector_menu_shuffle));
        // -6 is left out here, so the folder list gets sort_by but no view_as entry.
        if (listType == -5 || listType == -4 || listType == -8) {
            menuItems.add(MenuItem2.createSubmenu(R.string.view_as).setIcon(R.drawable.vector_menu_view_as));
        }
        if (listType == -5 || listType == -4 || listType == -8 || listType == -6) {
            menuItems.add(MenuItem2.createSubmenu(R.string.sort_by).setIcon(R.drawable.vector_menu_sort));
        }
        menuItems.add(MenuItem2.create(R.string.drive_mode).setIcon(R.drawable.vector_menu_drive_mode));
        menuItems.add(MenuItem2.create(R.string.video_left_menu_theme).setIcon(R.drawable.vector_menu_skin));
        menuItems.add(MenuItem2.create(R.string.equalizer).setIcon(R.drawable.vector_menu_eq));
        // The folders page hides folders through its set menu; this entry shows them again.
        if (listType == -6) {
            // This is the only entry in the list built without an icon.
            menuItems.add(MenuItem2.create(R.string.hidden_folders));
        }

        menuItems.add(MenuItem2.create(R.string.video_left_menu_setting).setIcon(R.drawable.vector_menu_setting));
        return menuItems;
    }
}
