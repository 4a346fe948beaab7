/*
 * Drives the launcher and its dialogs through LibraryScreens to check three features: a pinned
 * home-screen shortcut for an audio folder that reopens that folder's songs, the widget tips
 * dialog's paging arrows, and the overlay permission round trip behind the desktop lyric setting.
 * Each tap is followed by settling the main looper before the result is read.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import app.dialog.LyricSettingDialog;
import app.dialog.SetMenuDialog;
import app.dialog.WidgetTipsDialog;
import app.home.LocalAudioFragment;
import app.settings.PlaybackSettings;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class HomeShortcutHelperTest {

    @Test
    public void folderMenuPinsAShortcutThatOpensTheFolderSongs() throws Exception {
        // A single scanned song under Music gives the folders page a Music row.
        TestMedia.wav("Music/song.wav", 61);
        TestMedia.scan();
        MainActivity launcher = LibraryScreens.launch();
        ((ViewGroup) launcher.findViewById(R.id.main_tab_layout)).getChildAt(1).performClick();
        LibraryScreens.settle();
        LocalAudioFragment audio = LibraryScreens.find(launcher, LocalAudioFragment.class);
        ((TabLayout) audio.getView().findViewById(R.id.tab_layout)).getTabAt(4).select();
        // Tab 4 of the audio page is the folders list, as LibraryScreens.audioPage numbers them.
        LibraryScreens.settle();
        // The row's own menu button opens the folder's menu dialog, whose add-to-home-screen entry
        // is tapped next.
        LibraryScreens.row(audio.getView(), "Music").findViewById(R.id.music_item_menu).performClick();
        LibraryScreens.clickDialog(launcher, SetMenuDialog.class, R.id.menu_music_add_to_home_screen);

        // Exactly one pinned shortcut, labelled with the folder name, shows that the menu entry
        // pinned it.
        List<ShortcutInfo> pinned = launcher.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Music", pinned.get(0).getShortLabel().toString());
        // Starting the album screen with the shortcut's own intent checks that the intent alone
        // leads to the folder's song.
        ActivityAlbumMusic album = LibraryScreens.open(ActivityAlbumMusic.class, pinned.get(0).getIntent());
        TestMedia.waitFor(() -> TestMedia.shownText(album.getWindow().getDecorView()).contains("song"));
    }

    /** Nothing in the program opens the widget tips; shown here as their code sets them up. */
    @Test
    public void widgetTipsPageWithArrowsThatStopAtTheEnds() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        new WidgetTipsDialog().show(launcher.getSupportFragmentManager(), null);
        LibraryScreens.settle();
        WidgetTipsDialog tips = LibraryScreens.find(launcher, WidgetTipsDialog.class);
        TextView text = tips.getView().findViewById(R.id.tips);
        assertEquals(launcher.getString(R.string.dlg_add_widget_tips_1), text.getText().toString());
        // On the first tip there is no earlier page, so the left arrow is disabled.
        assertFalse(tips.getView().findViewById(R.id.dialog_widget_left).isEnabled());
        // From tip 1, three taps reach tip 4; the fourth tap is past the end and must leave the
        // text on tip 4.
        for (int i = 0; i < 4; i++) {
            LibraryScreens.clickDialog(launcher, WidgetTipsDialog.class, R.id.dialog_widget_right);
        }
        assertEquals(launcher.getString(R.string.dlg_add_widget_tips_4), text.getText().toString());
        assertFalse(tips.getView().findViewById(R.id.dialog_widget_right).isEnabled());
        LibraryScreens.clickDialog(launcher, WidgetTipsDialog.class, R.id.dialog_widget_left);
        assertEquals(launcher.getString(R.string.dlg_add_widget_tips_3), text.getText().toString());
    }

    /** The lyric settings' desktop lyric asks for the float window permission (PermissionAdapter). */
    @Test
    public void floatWindowPermissionIsAskedThroughTheSettingsAndAnsweredOnReturn() {
        // With overlays refused, choosing the desktop lyric and confirming the alert must open the
        // overlay settings page for this package and leave the setting off.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity launcher = controller.get();
        LyricSettingDialog.newInstance().show(launcher.getSupportFragmentManager(), null);
        LibraryScreens.clickDialog(launcher, LyricSettingDialog.class, R.id.lyric_desk_select);
        LibraryScreens.ok();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + launcher.getPackageName(), settings.getDataString());
        assertFalse(PlaybackSettings.getInstance().isDeskLyric());

        // Granting the permission, then pausing and resuming the activity, acts out the return
        // from settings: the setting turns on and the dialog's desktop option shows as selected.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        LibraryScreens.settle();
        assertTrue(PlaybackSettings.getInstance().isDeskLyric());
        assertTrue(launcher.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LyricSettingDialog).findFirst().get()
                .getView().findViewById(R.id.lyric_desk_select).isSelected());
    }
}
