/*
 * Robolectric test of the player's equalizer page and the full equalizer screen. The device's
 * audio effects are replaced by `TestMedia` shadows, and `TestMedia.effect` returns the
 * `Equalizer` the app made, so band levels and the enabled state can be read directly. The test
 * turns the equalizer on, picks a preset, drags a band so the preset becomes custom, saves that
 * under a name and turns the equalizer off. It then sets the volume from the full screen. Playback
 * is stopped after the test.
 */
package app.player.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.music.MusicPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.player2.TestMedia;
import app.player2.VolumeHelper;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestMedia.HeldAudioTrack.class, TestMedia.DeviceEffect.class, TestMedia.DeviceEqualizer.class})
public class EqualizerPlayFragmentTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    @Test
    public void playerPageSetsBandsAndPresetsOfThePlayingSong() throws Exception {
        MusicPlayActivity player = PlayerScreen.music(PlayerScreen.launcherWithSongs("alpha"));
        ((ViewGroup) player.findViewById(R.id.play_indicator)).getChildAt(1).performClick();
        // Child 1 of the play indicator switches the player to the equalizer page. Idling the
        // looper lets the page's fragment attach before it is looked up.
        ShadowLooper.idleMainLooper();
        // The page is laid out so that its bars have sizes, because the touches below land at a
        // fraction of a bar's width.
        View page = LibraryScreens.layout(LibraryScreens.find(player, EqualizerPlayFragment.class).getView());
        TextView type = page.findViewById(R.id.equalizer_type_text);
        Equalizer equalizer = TestMedia.effect(Equalizer.class);

        page.findViewById(R.id.equalizer_toggle).performClick();
        assertTrue(equalizer.getEnabled());
        page.findViewById(R.id.equalizer_type_layout).performClick();
        LibraryScreens.clickMenu("Jazz");
        assertEquals("Jazz", type.getText().toString());
        // The Jazz preset sets band 0 to 400 and band 4 to 500, in millibels.
        assertEquals(400, equalizer.getBandLevel((short) 0));
        assertEquals(500, equalizer.getBandLevel((short) 4));

        RecyclerView bands = page.findViewById(R.id.equalizer_recycler);
        // A touch at fraction 0 drags band 4 to its lowest level, -1500. Any hand-set band turns
        // the preset name into "Custom".
        PlayerScreen.touch(bands.getChildAt(4).findViewById(R.id.h9_band_seek), 0f);
        assertEquals(-1500, equalizer.getBandLevel((short) 4));
        assertEquals("Custom", type.getText().toString());
        page.findViewById(R.id.equalizer_type_image).performClick();
        ShadowLooper.idleMainLooper();
        // The save button opens a name dialog. Its OK button saves the current bands under the
        // typed name, closes the dialog and shows that name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PlayerScreen.find(dialog.getWindow().getDecorView(), EditText.class).setText("Quiet top");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Quiet top", type.getText().toString());

        page.findViewById(R.id.equalizer_toggle).performClick();
        assertFalse(equalizer.getEnabled());
        // Turning the equalizer off also disables the band bars.
        assertFalse(bands.getChildAt(0).findViewById(R.id.h9_band_seek).isEnabled());

        // The player's equalizer button opens the full screen, there with the volume panel.
        player.findViewById(R.id.menu_equalizer).performClick();
        // `next` gives the intent the player started, and the screen is built from it so it gets
        // the same extras.
        ActivityEqualizer screen = Robolectric.buildActivity(ActivityEqualizer.class,
                LibraryScreens.next(player, ActivityEqualizer.class)).setup().get();
        LibraryScreens.layout(screen.getWindow().getDecorView());
        PlayerScreen.touch(screen.findViewById(R.id.equalizer_volume_progress), 0.5f);
        // Touching the volume bar halfway sets the volume to about half the maximum, within one
        // step.
        assertEquals(VolumeHelper.getInstance().getMaxVolume() / 2f, VolumeHelper.getInstance().getVolume(), 1f);
    }
}
