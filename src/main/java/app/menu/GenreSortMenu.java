/*
 * Popup that ticks the genre sort stored in MusicPreferences. When an entry is clicked, it stores
 * the new key and direction and posts a MusicListChangedEvent. Unlike the folder menu, it offers
 * no date entry.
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
 * Genre sort choices, kept in MusicPreferences under the keys that MediaSetSortComparator reads:
 * "music_count" sorts by track count, any other key by name.
 */
class GenreSortMenu extends BaseAnchoredPopup<BaseActivity> {

    GenreSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null sort keeps the stored key and changes only the direction.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setGenreSortType(sort);
        }
        // Written on every call, so choosing track number always sets ascending; only reverse all
        // can make it descending.
        MusicPreferences.getInstance().setGenreSortDescending(reverse);
        EventBus.getDefault().post(MusicListChangedEvent.create(0, -1));
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        // Title ids matching no case, such as the header, change nothing once the popup has
        // closed.
        switch (menuItem.getTitleId()) {
            case R.string.sort_title:
                applySort("genre", false);
                break;
            case R.string.sort_title_reverse:
                applySort("genre", true);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            case R.string.sort_reverse_all:
                // Flips only the direction: count ascending becomes count descending.
                applySort(null, !MusicPreferences.getInstance().isGenreSortDescending());
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        String sort = MusicPreferences.getInstance().getGenreSortType();
        boolean descending = MusicPreferences.getInstance().isGenreSortDescending();
        // Any key but music_count, null included, is name order, so a stored "genre" key with
        // descending set ticks only the reverse title entry.
        boolean byCount = "music_count".equals(sort);
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title, !byCount && !descending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title_reverse, !byCount && descending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_track_number, byCount));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
