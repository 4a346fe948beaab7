/*
 * Popup bound to one MediaSet whose id keys every read and write in MusicPreferences, so each set
 * keeps its own track order and direction. createItems ticks the stored choice. onItemClick stores
 * a new one and posts a MusicListChangedEvent carrying that set's id.
 */
package app.menu;

import com.prisario.mediaplayer.entity.MediaSet;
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
 * Track sort choices for the items of one set, kept per set id in MusicPreferences under the keys
 * that AudioSortComparator reads: "year", "album", "artist", "date", "folder_path", "track"; any
 * other key ("title") sorts by title.
 */
public class MediaSetSortMenu extends BaseAnchoredPopup<BaseActivity> {

    /**
     * The set whose track order this popup edits; its id is read on each preference access rather
     * than kept.
     */
    private final MediaSet mediaSet;

    public MediaSetSortMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, true);
        this.mediaSet = mediaSet;
    }

    /**
     * A null sort keeps the stored key and changes only the direction.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setItemSortType(mediaSet.getId(), sort);
        }
        // The direction is written on every call, so artist, album, year, track, folder path and
        // date are always stored ascending; only reverse all can make them descending.
        MusicPreferences.getInstance().setItemSortDescending(mediaSet.getId(), reverse);
        // Posted after both writes, so listeners reading this set's preferences see the new key
        // and direction.
        EventBus.getDefault().post(MusicListChangedEvent.create(0, mediaSet.getId()));
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        // Title ids matching no case, such as the header, do nothing beyond closing the popup.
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
            case R.string.sort_album:
                applySort("album", false);
                break;
            case R.string.sort_year:
                applySort("year", false);
                break;
            case R.string.sort_track:
                applySort("track", false);
                break;
            case R.string.sort_folder_path:
                applySort("folder_path", false);
                break;
            case R.string.sort_add_time:
                applySort("date", false);
                break;
            case R.string.sort_reverse_all:
                // Keeps the stored key and flips its direction: artist ascending becomes artist
                // descending.
                applySort(null, !MusicPreferences.getInstance().isItemSortDescending(mediaSet.getId()));
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        String sort = MusicPreferences.getInstance().getItemSortType(mediaSet.getId());
        boolean descending = MusicPreferences.getInstance().isItemSortDescending(mediaSet.getId());
        // Any key other than the six named ones is the title order.
        boolean byTitle = !"artist".equals(sort) && !"album".equals(sort) && !"year".equals(sort)
                && !"track".equals(sort) && !"folder_path".equals(sort) && !"date".equals(sort);
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        // Only the title order is split by direction; each of the other six entries is ticked
        // regardless of it, so exactly one of the eight checkable entries is ticked.
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title, byTitle && !descending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title_reverse, byTitle && descending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_artist, "artist".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_album, "album".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_year, "year".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_track, "track".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_folder_path, "folder_path".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_add_time, "date".equals(sort)));
        // Reverse all is added as a plain entry, so it never shows a tick.
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
