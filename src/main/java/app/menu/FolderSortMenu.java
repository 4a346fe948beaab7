/*
 * Popup that reads the stored folder sort key and direction to tick the matching entry. A click
 * writes the new choice back and posts a MusicListChangedEvent. createItems and onItemClick must
 * agree on the same string keys, and any key other than amount or date counts as name order.
 */
package app.menu;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import event.MusicListChangedEvent;
import app.popup.MenuItem2;
import popup.BaseAnchoredPopup;
import prefs.MusicPreferences;

/**
 * Music folder sort choices, kept in MusicPreferences under the keys that MediaSetSortComparator
 * reads: "music_folder_amount" (track count), "music_folder_date" (date added), any other key by
 * name.
 */
class FolderSortMenu extends BaseAnchoredPopup<BaseActivity> {

    FolderSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null sort keeps the stored key and changes only the direction.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setFolderSortType(sort);
        }
        // The direction is written on every call, so picking track number or date always resets
        // the order to ascending.
        MusicPreferences.getInstance().setFolderSortDescending(reverse);
        // Posted only after both preferences are written, so any listener reading them sees the
        // new values.
        EventBus.getDefault().post(MusicListChangedEvent.create(0, -1));
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        // The popup closes before the switch runs, so a title id outside the cases, such as the
        // header, just closes it.
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.sort_title:
                applySort("music_folder_name", false);
                break;
            case R.string.sort_title_reverse:
                applySort("music_folder_name", true);
                break;
            case R.string.sort_track_number:
                applySort("music_folder_amount", false);
                break;
            case R.string.sort_add_time:
                applySort("music_folder_date", false);
                break;
            case R.string.sort_reverse_all:
                // Keeps the key and flips the direction: date ascending becomes date descending,
                // and a second press returns it to ascending.
                applySort(null, !MusicPreferences.getInstance().isFolderSortDescending());
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        String sort = MusicPreferences.getInstance().getFolderSortType();
        boolean descending = MusicPreferences.getInstance().isFolderSortDescending();
        boolean byAmount = "music_folder_amount".equals(sort);
        boolean byDate = "music_folder_date".equals(sort);
        // Name is the fallback for any stored key, null included, so exactly one of the four
        // checkable entries is ticked.
        boolean byName = !byAmount && !byDate;
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        // The two title entries share the name key and differ only by direction; the amount and
        // date entries are ticked whatever the direction.
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title, byName && !descending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title_reverse, byName && descending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_track_number, byAmount));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_add_time, byDate));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
