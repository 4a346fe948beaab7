/*
 * Drives the effects feature through the record-audio permission it needs, in Robolectric. The
 * player screen's visualizer page asks first, and a refusal there brings the ask-again dialog. The
 * effects screen's use button then asks again. A refusal leaves its label unchanged, and a grant
 * turns the effect on at the pager's current page and enables the visualizer. A data capture then
 * redraws the shown EffectView. PlaybackSettings and TestMedia are shared singletons, and tearDown
 * stops playback so later tests start without a song.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.music.MusicPlayActivity;
import com.prisario.music.view.effect.EffectView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVisualizer;

import app.player.page.PlayerScreen;
import app.player2.TestMedia;
import app.settings.PlaybackSettings;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestMedia.HeldAudioTrack.class, TestMedia.DeviceVisualizer.class})
public class JYEffectActivityTest {

    // One array serves both for granting through the shadow application and as the permissions
    // argument of the result callback, so the two always name the same permission.
    private static final String[] RECORD = {Manifest.permission.RECORD_AUDIO};

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    /** Answers the record permission request the screen made, as the user does. */
    private static void answer(Activity activity, boolean grant) {
        // Fails when the screen never asked, because the last recorded request must name
        // RECORD_AUDIO before it is answered.
        assertEquals(RECORD[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // The grant is recorded before the callback runs, so any permission check the screen
            // makes while handling the result sees the same answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        }
        // The result goes straight to the activity's callback, so no system permission dialog is
        // involved.
        activity.onRequestPermissionsResult(12307, RECORD,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Running the main looper lets work posted by the callback, such as showing a dialog,
        // happen before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String dialogMessage() {
        // Reads android.R.id.message, where a standard AlertDialog puts its message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void effectsAskToRecordAndShowThePlayingSound() throws Exception {
        MusicPlayActivity player = PlayerScreen.music(PlayerScreen.launcherWithSongs("alpha"));
        // The visualizer page asks; a refusal brings the way to the settings.
        ((ViewGroup) player.findViewById(R.id.play_indicator)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        answer(player, false);
        // A refusal on the player screen shows the ask-again text, not the plain ask text shown
        // later on the effects screen.
        assertEquals(player.getString(R.string.permission_record_ask_again), dialogMessage());

        player.findViewById(R.id.music_play_effect).performClick();
        // Robolectric records the started intent without launching it, so the effects screen is
        // built here from that intent.
        JYEffectActivity effects = Robolectric.buildActivity(JYEffectActivity.class,
                LibraryScreens.next(player, JYEffectActivity.class)).setup().get();
        // The window is laid out before the use button is clicked and before the pager's pages are
        // looked up by child index further down.
        LibraryScreens.layout(effects.getWindow().getDecorView());
        TextView use = effects.findViewById(R.id.use_effect);
        use.performClick();
        answer(effects, false);
        assertEquals(effects.getString(R.string.permission_record_ask), dialogMessage());
        // After a refusal the button still offers to use the effect.
        assertEquals(effects.getString(R.string.use_effect), use.getText().toString());

        // Allowed, the effect in view is used and the sound of the song is captured for it.
        androidx.viewpager.widget.ViewPager pager = effects.findViewById(R.id.viewpager);
        // Page 2 is chosen so the saved effect index can be checked as 2 after the grant.
        pager.setCurrentItem(2);
        use.performClick();
        answer(effects, true);
        assertTrue(PlaybackSettings.getInstance().isEffectEnabled());
        assertEquals(2, PlaybackSettings.getInstance().getEffectIndex());
        // Once the effect is on, the same button offers to stop using it.
        assertEquals(effects.getString(R.string.not_use_effect), use.getText().toString());
        Visualizer visualizer = TestMedia.visualizer();
        assertTrue(visualizer.getEnabled());
        EffectView shown = PlayerScreen.find(pager.getChildAt(2), EffectView.class);
        // The invalidated flag is cleared so that the next check sees only the redraw caused by
        // the captured data.
        shadowOf(shown).clearWasInvalidated();
        ((ShadowVisualizer) Shadow.extract(visualizer)).triggerDataCapture();
        assertTrue(shadowOf(shown).wasInvalidated());
    }
}
