/*
 * Robolectric tests for the all-videos page, the recent tab and the launcher's menu with its view
 * and sort choices, over the same three videos as VideoFolderFragmentTest. assertOrder checks the
 * relative order of whole lines in a page's shown text, and menu taps the launcher's more button
 * and then each given title. A view or sort change is thus one menu call followed by one order
 * check. Folder-page cases switch tabs through VideoFolderFragmentTest.folderPage.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.ThemeActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;

import org.junit.Test;

import app.dialog.CommonDialog;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.settings.VideoSettings;
import free.mediaplayer.hd.video.player.R;

public class VideoListFragmentTest extends LibraryScreens {

    /** Asserts that the texts appear in this order in the shown text. */
    public static void assertOrder(View list, String... titles) {
        // The leading line break lets the first line match the "\n"+title+"\n" pattern too; a
        // title on the last line only matches if the shown text ends with a line break.
        String shown = "\n" + scan.TestMedia.shownText(layout(list));
        int at = -1;
        for (String title : titles) {
            // indexOf gives the first match or -1, and at starts at -1, so a missing title fails
            // next > at; with alpha at 12, gamma at 30 passes while gamma at 5 fails.
            int next = shown.indexOf("\n" + title + "\n");
            assertTrue(title + " after " + at + " in\n" + shown, next > at);
            at = next;
        }
    }

    /** Opens the launcher's "more" menu and taps an entry, then an entry of its sub menu if given. */
    static void menu(MainActivity activity, int... titles) {
        // With no titles given, the menu is only opened.
        activity.findViewById(R.id.main_title_image_more).performClick();
        for (int title : titles) {
            clickMenu(activity.getString(title));
        }
    }

    @Test
    public void allVideosPlayOnTapAndShowAsListGridOrFullTitle() {
        MainActivity activity = launch();
        View list = videoPages(activity).getCurrentFragment().getView();
        // Each duration line sits above its title, and the default order is beta clip, alpha,
        // gamma, the order the date sort also yields below.
        assertOrder(list, "3 videos", "00:05", "beta clip", "01:00", "alpha", "00:10", "gamma");
        // Tapping a row plays it with all three videos as the play list.
        row(list, "alpha").performClick();
        next(activity, VideoPlayActivity.class);
        assertEquals("alpha", AudioController.getInstance().getCurrentItem().getTitle());
        assertEquals(3, AudioController.getInstance().getPlayList(false).size());

        RecyclerView rv = list.findViewById(R.id.recyclerview);
        menu(activity, R.string.view_as, R.string.view_as_grid);
        // Grid stores video style 0 with two spans, against three spans in the folder grid.
        assertEquals(0, VideoSettings.getInstance().getVideoDisplayStyle());
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertOrder(list, "beta clip", "alpha", "gamma");
        menu(activity, R.string.view_as, R.string.view_as_full_title);
        // Full title uses one span and is identified by the adapter's display type 2; neither view
        // style changes the order.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(2, ((VideoListFragment) videoPages(activity).getCurrentFragment()).adapter.getDisplayType());
        assertOrder(list, "beta clip", "alpha", "gamma");
    }

    @Test
    public void recentTabListsPlayedVideosUntilRemoved() {
        // The setting is turned on before launch, and tab index 2 is then expected to be a
        // RecentPlayFragment.
        VideoSettings.getInstance().setShowRecentOnHome(true);
        MainActivity activity = launch();
        row(videoPages(activity).getCurrentFragment().getView(), "gamma").performClick();
        VideoPlayActivity player = open(VideoPlayActivity.class, next(activity, VideoPlayActivity.class));
        // The played video is recorded after the player opens, so the test waits for the set -2
        // query to return an entry before leaving the player.
        scan.TestMedia.waitFor(() -> !MediaLibrary.queryItems(1, new MediaSet(-2), false).isEmpty());
        player.onBackPressed();
        settle();
        TabLayout tabs = videoPages(activity).getView().findViewById(R.id.video_main_tab);
        tabs.getTabAt(2).view.performClick();
        settle();
        assertTrue(videoPages(activity).getCurrentFragment() instanceof RecentPlayFragment);
        View recent = videoPages(activity).getCurrentFragment().getView();
        assertOrder(recent, "1 video", "gamma");
        menu(activity, R.string.video_menu_remove_recent);
        clickDialog(activity, CommonDialog.class, R.id.dialog_button_ok);
        // Once the confirmed removal empties the set -2 query, the page shows the no-history tip.
        scan.TestMedia.waitFor(() -> MediaLibrary.queryItems(1, new MediaSet(-2), false).isEmpty());
        String shown = scan.TestMedia.shownText(layout(recent));
        assertTrue(shown, shown.contains(activity.getString(R.string.no_recent_history_tips)));

        // The tab turned off in the settings while the folder page shows: that page stays.
        VideoFolderFragmentTest.folderPage(activity);
        menu(activity, R.string.slidingmenu_setting);
        // The switch was turned on at the start, so this click turns it off; the folder fragment
        // must stay current.
        open(VideoSettingsActivity.class, next(activity, VideoSettingsActivity.class))
                .findViewById(R.id.recent_play_on_page_switch).performClick();
        settle();
        assertEquals(VideoFolderFragment.class, videoPages(activity).getCurrentFragment().getClass());
    }

    @Test
    public void menuEntriesReachTheirTargets() throws Exception {
        MainActivity activity = launch();
        // Playing alpha here makes it the video that the folder screen's last-play entry returns
        // below, although alpha is not in Camera.
        row(videoPages(activity).getCurrentFragment().getView(), "alpha").performClick();
        next(activity, VideoPlayActivity.class);
        menu(activity, R.string.select);
        // Select on the all-videos page hands VideoEditActivity the set with id -1.
        assertEquals(-1, ((MediaSet) next(activity, VideoEditActivity.class).getParcelableExtra("KEY_EDIT_SET")).getId());
        menu(activity, R.string.video_left_menu_theme);
        next(activity, ThemeActivity.class);
        menu(activity, R.string.equalizer);
        next(activity, ActivityEqualizer.class);
        menu(activity, R.string.slidingmenu_setting);
        next(activity, VideoSettingsActivity.class);
        // A fourth video is added on disk; after refresh the test waits for the set -1 query to
        // reach four, and the header then reads 4 videos.
        scan.TestMedia.video("Movies/delta.mp4");
        menu(activity, R.string.video_menu_refresh);
        scan.TestMedia.waitFor(() -> MediaLibrary.queryItems(1, new MediaSet(-1), false).size() == 4);
        assertOrder(videoPages(activity).getCurrentFragment().getView(), "4 videos");

        VideoFolderFragmentTest.folderPage(activity);
        // Select on the folder page opens the folder edit screen instead.
        menu(activity, R.string.select);
        next(activity, VideoFolderEditActivity.class);

        // The menu of one folder's screen.
        VideoFolderFragmentTest.folderPage(activity);
        row(videoPages(activity).getCurrentFragment().getView(), "Camera").performClick();
        FolderVideoActivity folder = open(FolderVideoActivity.class, next(activity, FolderVideoActivity.class));
        // The folder screen's more button is the action view of its toolbar's menu_more item,
        // reused for both taps.
        View more = ((CustomToolbarLayout) folder.findViewById(R.id.custom_toolbar_layout)).getToolbar().getMenu()
                .findItem(R.id.menu_more).getActionView();
        more.performClick();
        clickMenu(folder.getString(R.string.main_menu_select));
        assertEquals("Camera", ((MediaSet) next(folder, VideoEditActivity.class).getParcelableExtra("KEY_EDIT_SET")).getDisplayName());
        more.performClick();
        clickMenu(folder.getString(R.string.video_menu_last_play));
        next(folder, VideoPlayActivity.class);
        assertEquals("alpha", AudioController.getInstance().getCurrentItem().getTitle());
    }

    @Test
    public void sortMenusOrderByEachKeyAndReverse() {
        MainActivity activity = launch();
        View list = videoPages(activity).getCurrentFragment().getView();
        // By name: alpha, beta clip, gamma; by size: gamma, alpha, beta clip; by duration,
        // shortest first: beta clip (00:05), gamma (00:10), alpha (01:00).
        menu(activity, R.string.sort_by, R.string.sort_name);
        assertOrder(list, "alpha", "beta clip", "gamma");
        menu(activity, R.string.sort_by, R.string.sort_size);
        assertOrder(list, "gamma", "alpha", "beta clip");
        menu(activity, R.string.sort_by, R.string.sort_duration);
        assertOrder(list, "beta clip", "gamma", "alpha");
        // Reverse flips the current duration order.
        menu(activity, R.string.sort_by, R.string.reverse_all);
        assertOrder(list, "alpha", "gamma", "beta clip");
        // A new key starts in its own direction again.
        menu(activity, R.string.sort_by, R.string.sort_date);
        assertOrder(list, "beta clip", "alpha", "gamma");
        assertEquals("video_date", VideoSettings.getInstance().getVideoSortStyle());

        // Folders: by name, by number of videos, by date, reversed.
        View folders = VideoFolderFragmentTest.folderPage(activity);
        // Folder sorts use the same sub menu; by video count Camera, with one video, comes before
        // Movies, with two.
        assertOrder(folders, "Camera", "Movies");
        menu(activity, R.string.sort_by, R.string.sort_video_amount);
        assertOrder(folders, "Camera", "Movies");
        // By date Movies leads, reverse puts Camera first, and choosing name afterwards gives name
        // order again.
        menu(activity, R.string.sort_by, R.string.sort_date);
        assertOrder(folders, "Movies", "Camera");
        menu(activity, R.string.sort_by, R.string.reverse_all);
        assertOrder(folders, "Camera", "Movies");
        menu(activity, R.string.sort_by, R.string.sort_name);
        assertOrder(folders, "Camera", "Movies");
    }
}
