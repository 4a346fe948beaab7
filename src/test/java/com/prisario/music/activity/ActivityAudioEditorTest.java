/*
 * Robolectric tests for the audio trimming screen. openEditor writes a 10 s WAV, tells the fake
 * MediaPlayer its length, scans it and opens the editor from the song's menu. It then waits until
 * the wave has loaded and play is enabled. The helpers type times into the start and end fields,
 * trigger the toolbar's save, and work the AlertDialogs through ShadowDialog.getLatestDialog, so
 * each helper acts only on the newest dialog. The tests check the saved clip's bytes, the toasts,
 * the library and the song list.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.model.soundclip.TimeEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.dialog.MusicMenuDialog;
import app.home.MusicListFragment;
import app.library.MediaLibrary;
import app.settings.NetworkUtils;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorTest {

    /**
     * Set again by openEditor before each test and shared by the helpers.
     */
    private File song;
    private MainActivity launcher;
    private ActivityAudioEditor editor;

    /**
     * A 10 s song (8 kHz mono PCM WAV) that the scan finds, opened from its menu on the launcher's
     * audio tab, its wave loaded. Robolectric's MediaPlayer decodes nothing: it is told the length.
     */
    @Before
    public void openEditor() throws Exception {
        song = TestMedia.wav("Music/song.wav", 10);
        // The fake player reports 10000 ms with no preparation delay, which is why the end field
        // starts at 00:10.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        TestMedia.scan();
        launcher = LibraryScreens.launch();
        ((ViewGroup) launcher.findViewById(R.id.main_tab_layout)).getChildAt(1).performClick();
        LibraryScreens.settle();
        View songs = LibraryScreens.find(launcher, MusicListFragment.class).getView();
        LibraryScreens.row(songs, "song").findViewById(R.id.music_item_menu).performClick();
        LibraryScreens.clickDialog(launcher, MusicMenuDialog.class, R.id.menu_music_trim);
        editor = LibraryScreens.open(ActivityAudioEditor.class, LibraryScreens.next(launcher, ActivityAudioEditor.class));
        // The wave loads asynchronously, and play is only enabled once it is ready.
        TestMedia.waitFor(() -> editor.findViewById(R.id.audio_editor_play).isEnabled());
    }

    /** Types a time into the start or end field and takes it with the keyboard's done key. */
    private String type(int field, String time) {
        TimeEditText edit = editor.findViewById(field);
        edit.setText(time);
        // The done action is what makes the field accept the typed time. The returned text shows
        // what the field kept after any clamping.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return edit.getText().toString();
    }

    private void save() {
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        LibraryScreens.settle();
    }

    /** Whether the dialog on screen shows the text. */
    private static boolean dialogShows(String text) {
        // The appended newline ties the match to the end of a shown line of text.
        return TestMedia.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text + "\n");
    }

    /** Taps a button of the dialog on screen. */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        LibraryScreens.settle();
    }

    /** The name field of the save dialog on screen. */
    private static EditText nameField() {
        // The save dialog's first focusable EditText is taken as the name field. If there is none,
        // the helper throws an AssertionError.
        for (View view : ShadowDialog.getLatestDialog().getWindow().getDecorView().getFocusables(View.FOCUS_DOWN)) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        throw new AssertionError("no name field");
    }

    /** Types a name into the save dialog and taps SAVE; the toast it gave, if any. */
    private static String saveAs(String name) {
        // Reset first so that a toast from an earlier step is not mistaken for this one.
        ShadowToast.reset();
        nameField().setText(name);
        button(AlertDialog.BUTTON_POSITIVE);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savesThePlayedSelectionAsANewSongInTheLibrary() throws Exception {
        // The end time starts at the full length of the song.
        assertEquals("00:10", ((TextView) editor.findViewById(R.id.audio_editor_end_time)).getText().toString());
        type(R.id.audio_editor_start_time, "00:02");
        // Plays from the start; held "next" skips 0.5 s on; "End" puts the end there.
        editor.findViewById(R.id.audio_editor_play).performClick();
        LibraryScreens.settle();
        assertTrue(editor.findViewById(R.id.audio_editor_play).isSelected());
        View next = editor.findViewById(R.id.audio_editor_next);
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Settling lets the held "next" take effect before "End" reads the position.
        LibraryScreens.settle();
        editor.findViewById(R.id.audio_editor_end).performClick();

        save();
        // A warning dialog comes first. Its negative button leads on to the name dialog that
        // saveAs fills in.
        assertTrue(dialogShows(editor.getString(R.string.audio_editor_warning)));
        button(AlertDialog.BUTTON_NEGATIVE);
        saveAs("ring");
        // Saving finishes the editor once the clip is written.
        TestMedia.waitFor(editor::isFinishing);

        // 2 s to 2.5 s, in whole frames of 1024 samples (128 ms): samples 15360 to 20480.
        byte[] source = Files.readAllBytes(song.toPath());
        byte[] clip = Files.readAllBytes(new File(NetworkUtils.getClipDirectory(), "ring.wav").toPath());
        // 1024 samples take 2048 bytes, so a sample is 2 bytes. 2 s is 16000 samples, which falls
        // in frame 15 (from sample 15360). 2.5 s is 20000 samples, which is rounded up to frame 20
        // (sample 20480). That gives 5 frames after the 44-byte header.
        assertEquals(44 + 5 * 2048, clip.length);
        // The clip's data must be byte for byte the source's frames 15 to 20.
        assertArrayEquals(Arrays.copyOfRange(source, 44 + 15 * 2048, 44 + 20 * 2048), Arrays.copyOfRange(clip, 44, clip.length));
        assertEquals(editor.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(MediaLibrary.queryItems(0, new MediaSet(-1), false).stream()
                .anyMatch(m -> m.getTitle().equals("ring") && m.getDuration() == 500));
        View songs = LibraryScreens.find(launcher, MusicListFragment.class).getView();
        // The launcher's song list refreshes later, so the test polls until "ring" appears as a
        // line of its own.
        TestMedia.waitFor(() -> TestMedia.shownText(LibraryScreens.layout(songs)).contains("ring\n"));
    }

    @Test
    public void typedEndsStayInsideTheSongAndAnEmptySelectionIsNotSaved() {
        // A typed end beyond the song is clamped to its length, 00:10.
        assertEquals("00:10", type(R.id.audio_editor_end_time, "99:00"));
        assertEquals("00:04", type(R.id.audio_editor_end_time, "00:04"));
        // A start after the end is pulled back to the end: nothing is left to save.
        assertEquals("00:04", type(R.id.audio_editor_start_time, "00:06"));
        // With an empty selection, the save shows the clip error instead of any dialog leading to
        // a file.
        save();
        assertTrue(dialogShows(editor.getString(R.string.song_clip_error)));
        // The clip folder stays empty, so no file was written.
        assertEquals(0, new File(NetworkUtils.getClipDirectory()).list().length);
    }

    @Test
    public void saveDialogRefusesAnEmptyOrTakenName() throws Exception {
        // An existing "taken.wav" sets up the name clash.
        new File(NetworkUtils.getClipDirectory(), "taken.wav").createNewFile();
        type(R.id.audio_editor_start_time, "00:02");
        save();
        button(AlertDialog.BUTTON_NEGATIVE);
        // The name dialog opens with "song_clip" filled in.
        assertEquals("song_clip", nameField().getText().toString());
        // A blank name is refused with the input error, and a taken name with the name-exists
        // toast.
        assertEquals(editor.getString(R.string.input_error), saveAs(" "));
        assertEquals(editor.getString(R.string.name_exist), saveAs("taken"));
        // After both refusals the dialog is still open and only "taken.wav" is in the folder.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, new File(NetworkUtils.getClipDirectory()).list().length);
    }
}
