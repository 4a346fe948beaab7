/*
 * Each choice becomes a stored key string plus a direction, after which
 * MusicListChangedEvent.create(0, -1) is posted. The next time the menu is built, createItems
 * reads both values back to place the checkmarks.
 */
package app.menu;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import prefs.MusicPreferences;
import org.greenrobot.eventbus.EventBus;
import event.MusicListChangedEvent;
import app.popup.MenuItem2;
import popup.BaseAnchoredPopup;

/**
 * Album sort choices kept in MusicPreferences. The key strings here must match those compared in
 * createItems exactly, or no entry shows as checked.
 */
class SongSortMenu extends BaseAnchoredPopup<BaseActivity> {

    SongSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null sort leaves the stored key alone, but the direction is written every time. The event
     * goes out only after both writes.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setAlbumSortType(sort);
        }
        MusicPreferences.getInstance().setAlbumSortDescending(reverse);
        EventBus.getDefault().post(MusicListChangedEvent.create(0, -1));
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.sort_title:
                applySort("title", false);
                break;
            case R.string.sort_title_reverse:
                applySort("title", true);
                break;
            case R.string.sort_artist:
                applySort("artist", false);
                break;
            case R.string.sort_track_number:
                // Keys are stored verbatim, including expression strings such as this one and
                // max(date).
                applySort("count(musictbl._id)", false);
                break;
            case R.string.sort_year:
                applySort("year", false);
                break;
            case R.string.sort_add_time:
                applySort("max(date)", false);
                break;
            case R.string.sort_reverse_all:
                // Flips only the direction. With title ascending stored, this makes Title reverse
                // the checked entry.
                applySort(null, !MusicPreferences.getInstance().isAlbumSortDescending());
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        String sort = MusicPreferences.getInstance().getAlbumSortType();
        boolean isDescending = MusicPreferences.getInstance().isAlbumSortDescending();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title, "title".equals(sort) && !isDescending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title_reverse, "title".equals(sort) && isDescending));
        // The year, artist, count and date entries match on the key alone, so they stay checked
        // when reverse all toggles the direction.
        menuItems.add(MenuItem2.createCheckable(R.string.sort_year, "year".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_artist, "artist".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_track_number, "count(musictbl._id)".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_add_time, "max(date)".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
