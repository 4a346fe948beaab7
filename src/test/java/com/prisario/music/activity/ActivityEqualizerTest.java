/*
 * Robolectric test of the equalizer screen, with TestMedia shadows standing in for the device's
 * audio effects. launchAndPlay plays a video first, so AudioSessionManager holds a session for the
 * effects. openFromMenu then opens the screen from the launcher's menu and lays it out so that
 * touches land on measured views. The test moves each control, reads the effects fetched through
 * TestMedia.effect, and finally destroys and reopens the screen to check that the settings were
 * kept.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.RotateStepBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.player.page.PlayerScreen;
import app.player2.TestMedia;
import app.video.LibraryScreens;
import audio.AudioSessionManager;
import free.mediaplayer.hd.video.player.R;

@Config(shadows = {TestMedia.DeviceEffect.class, TestMedia.DeviceEqualizer.class})
public class ActivityEqualizerTest extends LibraryScreens {

    static String text(ActivityEqualizer screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The resource of the preset's icon: a preset's own, the save button or the saved-preset icon. */
    private static int icon(ActivityEqualizer screen) {
        // Robolectric records the resource a drawable was created from, which lets the icon be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(R.id.equalizer_text_image)).getDrawable()).getCreatedFromResId();
    }

    /** Plays a video from the launcher, which then stays open, as the tests' launcher. */
    static MainActivity launchAndPlay() {
        MainActivity launcher = launch();
        // Tapping the "alpha" row on the current video page starts VideoPlayActivity, whose intent
        // next consumes.
        row(videoPages(launcher).getCurrentFragment().getView(), "alpha").performClick();
        next(launcher, VideoPlayActivity.class);
        // Polls until the session id is positive, because the effects are tied to that session.
        TestMedia.waitFor("session", () -> AudioSessionManager.getInstance().getAudioSession().getSessionId() > 0);
        return launcher;
    }

    /** Opens the equalizer from the launcher's video menu. */
    static ActivityController<ActivityEqualizer> openFromMenu(MainActivity launcher) {
        launcher.findViewById(R.id.main_title_image_more).performClick();
        clickMenu(launcher.getString(R.string.equalizer));
        ActivityController<ActivityEqualizer> controller =
                Robolectric.buildActivity(ActivityEqualizer.class, next(launcher, ActivityEqualizer.class)).setup();
        // Laid out so that touches at a fraction of a control's width hit real coordinates.
        layout(controller.get().getWindow().getDecorView());
        return controller;
    }

    /** Turns a knob by a tap at its right edge (5/6 of its arc); the screen applies it 100 ms later. */
    private static void turn(RotateStepBar knob) {
        PlayerScreen.touch(knob, 1f);
        // Idling 150 ms covers the screen's 100 ms delay before it applies the knob.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    @Test
    public void settingsReachThePlayingSessionAndAreKept() {
        MainActivity launcher = launchAndPlay();
        ActivityController<ActivityEqualizer> controller = openFromMenu(launcher);
        ActivityEqualizer screen = controller.get();
        Equalizer equalizer = TestMedia.effect(Equalizer.class);

        screen.findViewById(R.id.equalizer_box).performClick();
        // Tapping the box turns on the session's Equalizer.
        assertTrue(equalizer.getEnabled());
        screen.findViewById(R.id.equalizer_text_layout).performClick();
        clickMenu("Rock");
        assertEquals("Rock", text(screen, R.id.equalizer_text));
        assertEquals(R.drawable.h9_eq_preset_10, icon(screen));
        // Band levels are in millibels: Rock sets band 0 to 500 and band 2 to -100.
        assertEquals(500, equalizer.getBandLevel((short) 0));
        assertEquals(-100, equalizer.getBandLevel((short) 2));

        // A band slider moved to its top makes the levels the custom preset.
        RecyclerView bands = screen.findViewById(R.id.equalizer_recycler);
        PlayerScreen.touch(bands.getChildAt(2).findViewById(R.id.h9_band_seek), 1f);
        // Band 2 jumps to 1500 while band 0 keeps Rock's 500, so the other bands carry over into
        // Custom.
        assertEquals(1500, equalizer.getBandLevel((short) 2));
        assertEquals(500, equalizer.getBandLevel((short) 0));
        assertEquals("Custom", text(screen, R.id.equalizer_text));
        assertEquals(R.drawable.vector_equalizer_save, icon(screen));

        // Custom shows the save button: an empty name is refused, a name saves the preset.
        screen.findViewById(R.id.equalizer_text_image).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name gives the input error toast and leaves the dialog open.
        assertEquals(screen.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        PlayerScreen.find(dialog.getWindow().getDecorView(), EditText.class).setText("Mine");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Mine", text(screen, R.id.equalizer_text));
        assertEquals(R.drawable.vector_effect_defined, icon(screen));

        // Bass, virtualizer and balance.
        turn(screen.findViewById(R.id.equalizer_bass_rotate));
        turn(screen.findViewById(R.id.equalizer_virtual_rotate));
        assertTrue(TestMedia.effect(BassBoost.class).getEnabled());
        // 5/6 of the arc gives knob progress 83, which is checked after reopening. That shows here
        // as strength 830 for both bass and virtualizer.
        assertEquals(830, TestMedia.effect(BassBoost.class).getRoundedStrength());
        assertEquals(830, TestMedia.effect(Virtualizer.class).getRoundedStrength());
        screen.findViewById(R.id.equalizer_balance_box).performClick();
        // Ticking the balance box enables the left knob.
        assertTrue(screen.findViewById(R.id.equalizer_left_rotate).isEnabled());
        turn(screen.findViewById(R.id.equalizer_left_rotate));
        // The same progress of 83 becomes a left level of 0.83.
        assertEquals(0.83f, AudioSessionManager.getInstance().getLeftLevel(), 0.001f);
        // Volume boost: up to 10 dB of gain; the panel of the volume itself shows from the player screen only.
        assertFalse(screen.findViewById(R.id.equalizer_volume_parent).isShown());
        screen.findViewById(R.id.equalizer_volume_boost_box).performClick();
        PlayerScreen.touch(screen.findViewById(R.id.equalizer_volume_boost_progress), 1f);
        assertTrue(TestMedia.effect(LoudnessEnhancer.class).getEnabled());
        // Target gain is in millibels, so 1000 is the top of 10 dB.
        assertEquals(1000f, TestMedia.effect(LoudnessEnhancer.class).getTargetGain(), 0f);

        // A new start shows what was set.
        controller.destroy();
        screen = openFromMenu(launcher).get();
        assertEquals("Mine", text(screen, R.id.equalizer_text));
        assertTrue(screen.findViewById(R.id.equalizer_box).isSelected());
        assertTrue(screen.findViewById(R.id.equalizer_balance_box).isSelected());
        // The bass knob comes back at progress 83, the value the earlier tap set.
        assertEquals(83, ((RotateStepBar) screen.findViewById(R.id.equalizer_bass_rotate)).getProgress());
    }
}
