/*
 * Sort picker for the artist list. Each choice writes an artist sort key and a direction to
 * MusicPreferences, then posts a MusicListChangedEvent so listeners can reload. createItems reads
 * the same two preferences back to place the checkmarks. The key strings in onItemClick and
 * createItems must therefore stay identical.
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

public class ArtistSortMenu extends BaseAnchoredPopup<BaseActivity> {

    public ArtistSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * Only a non-null key replaces the stored type, but the direction is written on every call.
     * The change event is posted after both writes, so listeners see the new values.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setArtistSortType(sort);
        }
        MusicPreferences.getInstance().setArtistSortDescending(reverse);
        EventBus.getDefault().post(MusicListChangedEvent.create(0, -1));
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.sort_title:
                applySort("artist", false);
                break;
            case R.string.sort_title_reverse:
                applySort("artist", true);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            case R.string.sort_album_number:
                applySort("album_count", false);
                break;
            case R.string.sort_reverse_all:
                // Passing null keeps the current key and flips only the direction. For example,
                // artist ascending becomes artist descending, so Title reverse is the checked
                // entry the next time the menu is built.
                applySort(null, !MusicPreferences.getInstance().isArtistSortDescending());
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        String sort = MusicPreferences.getInstance().getArtistSortType();
        boolean isDescending = MusicPreferences.getInstance().isArtistSortDescending();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title, "artist".equals(sort) && !isDescending));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_title_reverse, "artist".equals(sort) && isDescending));
        // The count entries ignore direction. With music_count stored, this entry stays checked
        // whether descending is true or false.
        menuItems.add(MenuItem2.createCheckable(R.string.sort_track_number, "music_count".equals(sort)));
        menuItems.add(MenuItem2.createCheckable(R.string.sort_album_number, "album_count".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
