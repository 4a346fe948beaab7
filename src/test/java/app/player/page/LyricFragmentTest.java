/*
 * Robolectric tests of the player's lyric page. It shows an .lrc file found beside the song and
 * follows the play position. It can pick another file from the folder, reset to no lyric, fetch a
 * lyric from a local HTTP search site, edit and save the file, and change the lyric size, colour
 * and desk window. The helpers write lyric files, open the player on the lyric page, and render a
 * page's lyric view as text, with the line drawn in the highlight colour marked "*". Lyric changes
 * show up some time after the clicks, so the tests poll with `waitFor`.
 */
package app.player.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricList;

import com.prisario.music.activity.music.MusicPlayActivity;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.dialog.LrcEditDialog;
import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingDialog;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.settings.PlaybackSettings;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import site.LyricSiteServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class LyricFragmentTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    public static File write(String path, String text) throws Exception {
        // The file is placed through the scan helper's file method, so it sits where a song of the
        // same path would. The bytes are UTF-8, and the file is returned so a test can read it
        // back.
        File file = scan.TestMedia.file(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The player screen of the song on its lyric page. */
    public static MusicPlayActivity lyricPage(String song) throws Exception {
        return lyricScreen(song).get();
    }

    /** As lyricPage, giving the screen's lifecycle controller. */
    static ActivityController<MusicPlayActivity> lyricScreen(String song) throws Exception {
        ActivityController<MusicPlayActivity> player = PlayerScreen.musicScreen(PlayerScreen.launcherWithSongs(song));
        ((ViewGroup) player.get().findViewById(R.id.play_indicator)).getChildAt(2).performClick();
        // Child 2 of the play indicator is the lyric page. Idling lets its fragment attach so
        // `LibraryScreens.find` can reach it.
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** What the lyric page's lyric view shows: its lines, the highlighted one marked with "*". */
    public static String shown(MusicPlayActivity player) {
        return shown(player, LyricFragment.class);
    }

    /** What the lyric view of that page of the player shows. */
    static String shown(MusicPlayActivity player, Class<? extends Fragment> page) {
        LyricView view = LibraryScreens.find(player, page).getView().findViewById(R.id.music_play_lrc);
        StringBuilder out = new StringBuilder();
        for (PlayerScreen.DrawnText line : PlayerScreen.drawnText(view)) {
            // Highlighting is judged by colour alone, so after the lyric colour setting changes,
            // the "*" follows the new colour.
            out.append(line.color() == PlaybackSettings.getInstance().getLyricColor() ? "*" : "").append(line.text()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void lrcBesideTheSongIsShownAndFollowsThePlayPosition() throws Exception {
        write("Music/alpha.lrc", "[ti:Alpha]\n[00:00.00]one\n[00:10.00][00:20.00]two\n[00:15.00]three\n");
        MusicPlayActivity player = lyricPage("alpha");
        TestMedia.waitFor("lyric", () -> shown(player).contains("three"));
        // "[00:10.00][00:20.00]two" yields "two" at both 10 s and 20 s, so the lines in time order
        // are one, two, three, two. At the start, "one" is highlighted.
        assertEquals("*one\ntwo\nthree\ntwo\n", shown(player));
        AudioController.getInstance().seekTo(16000, false);
        // At 16 s the highlight sits on "three" (15 s ≤ 16 s < 20 s). The album page's lyric view
        // shows the same state.
        TestMedia.waitFor("line at 16 s", () -> shown(player).contains("*three"));
        assertEquals("one\ntwo\n*three\ntwo\n", shown(player, AlbumPlayFragment.class));
    }

    /** The lyric page's search button: the search dialog, once its look for local lyrics is done. */
    public static LrcSearchDialog openSearch(MusicPlayActivity player) {
        LibraryScreens.find(player, LyricFragment.class).getView().findViewById(R.id.music_play_search).performClick();
        ShadowLooper.idleMainLooper();
        LrcSearchDialog dialog = LibraryScreens.find(player, LrcSearchDialog.class);
        // The edit button shows only once the dialog's local lyric search has finished, so callers
        // get a dialog that is ready.
        TestMedia.waitFor("local search", () -> dialog.getView().findViewById(R.id.dialog_button_search_edit).isShown());
        return dialog;
    }

    @Test
    public void searchDialogChoosesAFileOfTheFolderResetsAndFetchesFromTheSite() throws Exception {
        write("Music/alpha.lrc", "[00:00.00]beside\n");
        write("Music/other.lrc", "[00:00.00]chosen\n");
        File site = write("site/alpha.lrc", "[ti:alpha]\n[ar:Ann]\n[00:00.00]from the site\n").getParentFile();
        // Port 0 lets the system choose a free port. The property points the app's online search
        // at this server, and the `finally` block stops the server and clears the property even
        // when a step fails.
        HttpServer server = LyricSiteServer.start(site, 0);
        System.setProperty("lrc.search.url", "http://localhost:" + server.getAddress().getPort() + "/api/search?q=");
        try {
            MusicPlayActivity player = lyricPage("alpha");
            TestMedia.waitFor("lyric", () -> shown(player).equals("*beside\n"));

            LrcSearchDialog search = openSearch(player);
            // A local lyric exists, so the dialog's button reads as the edit label.
            assertEquals(player.getString(R.string.equalizer_edit), text(search, R.id.dialog_button_search_edit));
            search.getView().findViewById(R.id.dialog_button_ok).performClick();
            // OK opens the list of .lrc files in the song's folder: alpha.lrc and other.lrc. The
            // site folder's file is elsewhere and is not counted.
            ActivityLyricList files = LibraryScreens.open(ActivityLyricList.class, LibraryScreens.next(player, ActivityLyricList.class));
            RecyclerView rows = files.findViewById(R.id.recyclerview);
            TestMedia.waitFor("files", () -> rows.getAdapter().getItemCount() == 2);
            LibraryScreens.row(rows, "other.lrc").performClick();
            // Picking a file closes the list and shows that file's lyric.
            assertTrue(files.isFinishing());
            TestMedia.waitFor("chosen", () -> shown(player).equals("*chosen\n"));

            openSearch(player).getView().findViewById(R.id.lrc_search_reset).performClick();
            // Reset leaves the page showing the no-lyric text.
            TestMedia.waitFor("reset", () -> shown(player).equals(player.getString(R.string.h9_lyric_none) + "\n"));

            search = openSearch(player);
            // The search field is filled in with the song's title.
            assertEquals("alpha", text(search, R.id.edittext));
            ((EditText) search.getView().findViewById(R.id.edittext)).setText("");
            search.getView().findViewById(R.id.dialog_button_search_online).performClick();
            // An empty query shows the input-error toast instead of searching.
            assertEquals(player.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
            // A new dialog is opened because its field is filled with the title again. The search
            // opens the net results screen, which gets one result from the server. Choosing it
            // loads that lyric and closes the screen.
            openSearch(player).getView().findViewById(R.id.dialog_button_search_online).performClick();
            ActivityLrcNetSearch net = LibraryScreens.open(ActivityLrcNetSearch.class, LibraryScreens.next(player, ActivityLrcNetSearch.class));
            ListView results = net.findViewById(R.id.h9_net_search_list);
            TestMedia.waitFor("results", () -> results.getAdapter().getCount() == 1);
            results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
            TestMedia.waitFor("from the site", () -> shown(player).equals("*from the site\n"));
            assertTrue(net.isFinishing());
        } finally {
            server.stop(0);
            System.clearProperty("lrc.search.url");
        }
    }

    @Test
    public void editDialogRewritesTheLyricBesideTheSongAndShowsIt() throws Exception {
        File lrc = write("Music/alpha.lrc", "[ar:Ann]\n[00:01.50]old line\n");
        MusicPlayActivity player = lyricPage("alpha");
        // The only line starts at 1.5 s, so at position 0 no line is highlighted.
        TestMedia.waitFor("lyric", () -> shown(player).equals("old line\n"));
        openSearch(player).getView().findViewById(R.id.dialog_button_search_edit).performClick();
        ShadowLooper.idleMainLooper();
        LrcEditDialog edit = LibraryScreens.find(player, LrcEditDialog.class);
        assertEquals(player.getString(R.string.edit_lyric), text(edit, R.id.lrc_edit_title));
        EditText input = edit.getView().findViewById(R.id.lrc_edit_input);
        TestMedia.waitFor("lyric text", () -> input.length() > 0);
        // The edit field holds the file without its tag line "[ar:Ann]".
        assertEquals("[00:01.50]old line", input.getText().toString());

        edit.getView().findViewById(R.id.dialog_button_clear).performClick();
        edit.getView().findViewById(R.id.dialog_button_ok).performClick();
        // An empty lyric is refused with the input-error toast.
        assertEquals(player.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        input.setText("[00:00.00]new line\n[00:05.00]second");
        edit.getView().findViewById(R.id.dialog_button_ok).performClick();
        TestMedia.waitFor("new lyric", () -> shown(player).equals("*new line\nsecond\n"));
        // The edited text is written back to the file unchanged, without a trailing newline, and
        // is shown right away.
        assertEquals("[00:00.00]new line\n[00:05.00]second", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void settingsChangeSizeAndColourAtOnceAndTheDeskLyricAsksForTheOverlayPermission() throws Exception {
        write("Music/alpha.lrc", "[00:00.00]one\n");
        ActivityController<MusicPlayActivity> screen = lyricScreen("alpha");
        MusicPlayActivity player = screen.get();
        TestMedia.waitFor("lyric", () -> shown(player).equals("*one\n"));
        LibraryScreens.find(player, LyricFragment.class).getView().findViewById(R.id.music_lyric_setting).performClick();
        ShadowLooper.idleMainLooper();
        LyricSettingDialog settings = LibraryScreens.find(player, LyricSettingDialog.class);
        LyricView lyric = LibraryScreens.find(player, LyricFragment.class).getView().findViewById(R.id.music_play_lrc);

        PlayerScreen.touch(settings.getView().findViewById(R.id.lyric_seek_bar), 0.76f);   // 14 + 6
        assertEquals(20, PlaybackSettings.getInstance().getLyricSize());
        // The size is stored in sp and drawn in pixels, so the drawn size is compared after
        // converting 20 sp with the display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, player.getResources().getDisplayMetrics()),
                PlayerScreen.drawnText(lyric).get(0).size(), 0.01f);
        ((ViewGroup) settings.getView().findViewById(R.id.lyric_color_select)).getChildAt(3).performClick();
        // Colour choice 3 stores 0xfff44336. The line is still marked, because the highlight now
        // uses that colour.
        assertEquals(0xfff44336, PlaybackSettings.getInstance().getLyricColor());
        assertEquals("*one\n", shown(player));

        // Without the overlay permission the desk lyric asks for it; granted, the window shows.
        View desk = settings.getView().findViewById(R.id.lyric_desk_select);
        // Without the overlay permission, clicking desk lyric asks for it. The dialog's positive
        // button opens the overlay permission settings, and the setting stays off.
        desk.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(player).getNextStartedActivity().getAction());
        assertFalse(PlaybackSettings.getInstance().isDeskLyric());
        ShadowSettings.setCanDrawOverlays(true);
        // After the permission is granted, the pause and resume make the dialog check again, and
        // it turns the desk lyric on.
        screen.pause().resume();
        assertTrue(desk.isSelected());
        assertTrue(PlaybackSettings.getInstance().isDeskLyric());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(player.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The desk lyric is the last view added to the window manager, and it shows the current
        // line, "one".
        TextView line = (TextView) windows.get(windows.size() - 1);
        TestMedia.waitFor("desk lyric", () -> line.getText().toString().equals("one"));
        // Clicking again turns the desk lyric off and removes its window.
        desk.performClick();
        assertFalse(desk.isSelected());
        assertFalse(PlaybackSettings.getInstance().isDeskLyric());
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(player.getApplication().getSystemService(Context.WINDOW_SERVICE)))
                .getViews().contains(line));
    }

    static String text(androidx.fragment.app.DialogFragment dialog, int id) {
        // Reads the text of a `TextView` by id in a dialog fragment's view.
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}
