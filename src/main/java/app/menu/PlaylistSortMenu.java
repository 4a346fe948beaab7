/*
 * Popup that ticks the playlist sort stored in MusicPreferences. On a click it writes the new key
 * and direction, then posts a MusicListChangedEvent for set -16. Unlike the folder and genre
 * menus, name is not the fallback here.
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
 * Playlist sort choices, kept in MusicPreferences under the keys that MediaSetSortComparator reads
 * for set -16: "name", "amount" (track count), "date" (creation), any other key the default order.
 */
class PlaylistSortMenu extends BaseAnchoredPopup<BaseActivity> {

    PlaylistSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null sort keeps the stored key and changes only the direction.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setPlaylistSortType(sort);
        }
        // Written on every call, so choosing track number or date always resets to ascending.
        MusicPreferences.getInstance().setPlaylistSortDescending(reverse);
        // Posted after both preferences are written, so the new key and direction are in place for
        // listeners.
        EventBus.getDefault().post(MusicListChangedEvent.create(0, -16));
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.sort_title:
                applySort("name", false);
                break;
            case R.string.sort_title_reverse:
                applySort("name", true);
                break;
            case R.string.sort_track_number:
                applySort("amount", false);
                break;
            case R.string.sort_add_time:
                applySort("date", false);
                break;
            case R.string.sort_reverse_all:
                // Keeps the key and flips the direction: amount ascending becomes amount
                // descending.
                applySort(null, !MusicPreferences.getInstance().isPlaylistSortDescending());
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        String sort = MusicPreferences.getInstance().getPlaylistSortType();
        boolean descending = MusicPreferences.getInstance().isPlaylistSortDescending();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        // Only an exact "name" key ticks a title entry; a key matching none of name, amount and
        // date, null included, leaves all four checkable entries unticked.
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title, "name".equals(sort) && !descending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title_reverse, "name".equals(sort) && descending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_track_number, "amount".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_add_time, "date".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
