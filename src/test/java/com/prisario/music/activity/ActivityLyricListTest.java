/*
 * Robolectric tests for the lyric files screen and the lyric file browser, both reached from a
 * playing song's lyric page. Each test writes lyric files, opens the page for the song "alpha"
 * through LyricFragmentTest, and walks the screens with the helpers below. The first test lists,
 * filters, switches scope, picks, renames, deletes and browses files, checking what the player's
 * lyric page then shows. The second checks the rename prompt's refusals and that an .srt file
 * keeps its extension. Playback is stopped after each test.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.music.ActivityLyricBrowser;
import com.prisario.music.activity.music.MusicPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.dialog.LyricFileDialog;
import app.player.page.LyricFragmentTest;
import app.player.page.PlayerScreen;
import app.player2.TestMedia;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class ActivityLyricListTest {

    @After
    public void tearDown() {
        // Stops the player so that no playback carries over into the next test.
        TestMedia.stopPlayback();
    }

    /** The player's lyric page, its search dialog, "local lyrics": the lyric files screen. */
    private static ActivityLyricList openFiles(MusicPlayActivity player) {
        // The search dialog's OK button is the way to the local lyric files.
        LyricFragmentTest.openSearch(player).getView().findViewById(R.id.dialog_button_ok).performClick();
        return LibraryScreens.open(ActivityLyricList.class, LibraryScreens.next(player, ActivityLyricList.class));
    }

    /** The lyric files screen's menu button: the file browser. */
    private static ActivityLyricBrowser openBrowser(ActivityLyricList files) {
        files.findViewById(R.id.h9_menu_lyric_browse).performClick();
        return LibraryScreens.open(ActivityLyricBrowser.class, LibraryScreens.next(files, ActivityLyricBrowser.class));
    }

    /** The file names the list's rows show, one a line. */
    private static String names(View list) {
        StringBuilder out = new StringBuilder();
        ViewGroup rows = (ViewGroup) LibraryScreens.layout(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The browser's ListView and the files screen's RecyclerView use different name views,
            // so one helper can read both in their shown order.
            View name = rows.getChildAt(i).findViewById(rows instanceof ListView ? R.id.h9_lrc_browser_name : R.id.music_item_title);
            out.append(((TextView) name).getText()).append('\n');
        }
        return out.toString();
    }

    /** Long-presses a file's row and picks an action of the file dialog. */
    private static void fileAction(FragmentActivity screen, View row, int action) {
        // A long press on a row opens the LyricFileDialog, and clickDialog taps the action by its
        // view id.
        row.performLongClick();
        LibraryScreens.clickDialog(screen, LyricFileDialog.class, action);
    }

    /** Taps the browser's row of that name. */
    private static void tap(ListView list, String name) {
        View row = LibraryScreens.row(list, name);
        // The click goes through the ListView so that its item click listener runs, which a plain
        // click on the row view would not reach.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The browser's row of that name, long-pressed: the file dialog, then the action. */
    private static void browserAction(ActivityLyricBrowser browser, String name, int action) {
        ListView list = browser.findViewById(R.id.lrc_browser_list);
        View row = LibraryScreens.row(list, name);
        int position = list.getPositionForView(row);
        // The long-click listener is called directly, with the position also used as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        LibraryScreens.clickDialog(browser, LyricFileDialog.class, action);
    }

    /** Types the name into the rename prompt and taps OK. */
    private static AlertDialog rename(String name) {
        // The prompt is returned so a caller can check whether it stayed open after a refused
        // name.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        PlayerScreen.find(prompt.getWindow().getDecorView(), EditText.class).setText(name);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LibraryScreens.settle();
        return prompt;
    }

    @Test
    public void filesAreListedPickedRenamedDeletedAndBrowsed() throws Exception {
        LyricFragmentTest.write("Music/alpha.lrc", "[00:00.00]beside\n");
        File other = LyricFragmentTest.write("Music/other.lrc", "[00:00.00]other words\n");
        LyricFragmentTest.write("Lyrics/far.lrc", "[00:00.00]far away\n");
        MusicPlayActivity player = LyricFragmentTest.lyricPage("alpha");
        ActivityLyricList files = openFiles(player);
        RecyclerView rows = files.findViewById(R.id.recyclerview);
        // The list starts with the song's own folder, so "far.lrc" in "Lyrics" is not listed yet.
        TestMedia.waitFor("the folder's files", () -> names(rows).equals("alpha.lrc\nother.lrc\n"));
        ((EditText) files.findViewById(R.id.search_edit_text)).setText("OTH");
        // Filtering ignores case: "OTH" still finds "other.lrc".
        assertEquals("other.lrc\n", names(rows));
        files.findViewById(R.id.search_close_btn).performClick();
        files.findViewById(R.id.main_info_spinner).performClick();
        ListView choices = PlayerScreen.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The spinner opens a popup with a ListView. Item 1 widens the list to the device, so
        // "far.lrc" joins, sorted by name.
        choices.performItemClick(null, 1, 1);
        TestMedia.waitFor("the device's files", () -> names(rows).equals("alpha.lrc\nfar.lrc\nother.lrc\n"));
        LibraryScreens.row(rows, "other.lrc").performClick();
        // Picking a file closes the screen, and the player then shows that file's words.
        assertTrue(files.isFinishing());
        TestMedia.waitFor("chosen", () -> LyricFragmentTest.shown(player).equals("*other words\n"));

        // The chosen file renamed: the song follows it.
        files = openFiles(player);
        RecyclerView list = files.findViewById(R.id.recyclerview);
        TestMedia.waitFor("files", () -> names(list).equals("alpha.lrc\nother.lrc\n"));
        fileAction(files, LibraryScreens.row(list, "other.lrc"), R.id.lyric_rename);
        rename("chosen");
        TestMedia.waitFor("renamed", () -> names(list).equals("alpha.lrc\nchosen.lrc\n"));
        assertFalse(other.exists());
        // The rename moves the file, and the current song's lyric path follows it to the new name.
        assertEquals(scan.TestMedia.file("Music/chosen.lrc").getPath(), app.player2.AudioController.getInstance().getCurrentItem().getLyricPath());
        TestMedia.waitFor("still shown", () -> LyricFragmentTest.shown(player).equals("*other words\n"));

        // Deleted: the song falls back to the file beside it.
        fileAction(files, LibraryScreens.row(list, "chosen.lrc"), R.id.lyric_delete);
        // The deletion only happens once the confirmation dialog's OK is tapped.
        LibraryScreens.ok();
        TestMedia.waitFor("deleted", () -> names(list).equals("alpha.lrc\n"));
        assertFalse(scan.TestMedia.file("Music/chosen.lrc").exists());
        TestMedia.waitFor("beside", () -> LyricFragmentTest.shown(player).equals("*beside\n"));

        // The browser opens at the song's folder; a file picked there closes both screens.
        ActivityLyricBrowser browser = openBrowser(files);
        // The browser opens at the folder holding the song.
        assertEquals(scan.TestMedia.file("Music/x").getParent(), ((TextView) browser.findViewById(R.id.lrc_browser_dir)).getText().toString());
        // Back moves the browser up a folder rather than closing it, so the sibling "Lyrics"
        // folder can be tapped next.
        browser.onBackPressed();
        ListView entries = browser.findViewById(R.id.lrc_browser_list);
        tap(entries, "Lyrics");
        tap(entries, "far.lrc");
        assertTrue(browser.isFinishing());
        // Picking a file in the browser finishes both the browser and the files screen beneath it.
        assertTrue(files.isFinishing());
        TestMedia.waitFor("far", () -> LyricFragmentTest.shown(player).equals("*far away\n"));
    }

    @Test
    public void renameRefusesAClashOrAnEmptyNameAndKeepsASubtitlesExtension() throws Exception {
        LyricFragmentTest.write("Music/alpha.lrc", "[00:00.00]beside\n");
        File other = LyricFragmentTest.write("Music/other.lrc", "[00:00.00]other words\n");
        LyricFragmentTest.write("Music/film.srt", "1\n00:00:01,000 --> 00:00:02,000\nhello\n");
        MusicPlayActivity player = LyricFragmentTest.lyricPage("alpha");
        ActivityLyricBrowser browser = openBrowser(openFiles(player));
        ListView entries = browser.findViewById(R.id.lrc_browser_list);
        // The browser lists the .srt file too, sorted by name.
        assertEquals("alpha.lrc\nfilm.srt\nother.lrc\n", names(entries));

        browserAction(browser, "other.lrc", R.id.lyric_rename);
        // The rename prompt is filled with the name without its extension.
        assertEquals("other", PlayerScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        rename("alpha");
        // A name that clashes gives the name-exists toast and leaves the file where it was.
        assertEquals(player.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(other.exists());

        browserAction(browser, "other.lrc", R.id.lyric_rename);
        // An empty name keeps the prompt open with the input error. The next rename call then
        // reuses that same prompt, as it is still the latest dialog.
        assertTrue(rename("").isShowing());
        assertEquals(player.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        rename("lyric of other");
        TestMedia.waitFor("renamed", () -> names(entries).equals("alpha.lrc\nfilm.srt\nlyric of other.lrc\n"));

        browserAction(browser, "film.srt", R.id.lyric_rename);
        rename("movie");
        // The subtitle file keeps its .srt extension after the rename.
        TestMedia.waitFor("subtitle renamed", () -> names(entries).equals("alpha.lrc\nlyric of other.lrc\nmovie.srt\n"));
    }
}
