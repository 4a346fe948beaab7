/*
 * Checks the lock screen that opens when the screen turns off during music playback. play starts
 * songs from the launcher together with the music service and allows drawing over other apps.
 * screenOff sends ACTION_SCREEN_OFF and builds the LockScreenActivity that was started, or returns
 * null if none was. One test covers what the lock screen shows, its controls and the sideways
 * slide that closes it. The other covers each condition that stops it from showing: no overlay
 * permission, paused music, or its setting turned off from its own menu.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.service.MusicPlayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.settings.PlaybackSettings;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class LockScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioController audio = AudioController.getInstance();
    /**
     * Set only by play, and tearDown destroys it without a null check, so every test has to call
     * play first.
     */
    private ServiceController<MusicPlayService> service;

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
        service.destroy();
        // The second test turns the setting off; restoring it keeps later tests from starting with
        // the lock screen disabled.
        PlaybackSettings.getInstance().setLockScreenEnabled(true);
    }

    /** Music plays from the launcher, with its service; the user lets the app show over the lock screen. */
    private void play(String... songs) throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        PlayerScreen.launcherWithSongs(songs);
        // The controller is kept so that tearDown can destroy the service.
        service = TestMedia.deliver(null);
    }

    /** The screen turns off; returns the lock screen that opens, or null. */
    private LockScreenActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Robolectric takes the intent off its list, so each call sees only activities started
        // since the previous call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Whatever was started must be the lock screen, not some other activity.
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        // Started activities are not launched automatically, so the lock screen is built and set
        // up from its intent.
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    private static String text(LockScreenActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffWhileMusicPlaysShowsTheLockScreenWhoseControlsActAndSlidingLeavesIt() throws Exception {
        play("alpha", "beta");
        LockScreenActivity lock = screenOff();
        assertEquals("alpha", text(lock, R.id.lock_play_title));
        // The test songs are thirty seconds long, so the total time reads 00:30.
        assertEquals("00:30", text(lock, R.id.lock_total_time));
        // The clock shows the current time, so only its two-digit pair format is checked.
        assertTrue(text(lock, R.id.lock_time).matches("\\d\\d:\\d\\d"));
        // The play/pause control is selected while music plays.
        assertTrue(lock.findViewById(R.id.control_play_pause).isSelected());

        lock.findViewById(R.id.control_next).performClick();
        assertEquals("beta", text(lock, R.id.lock_play_title));
        lock.findViewById(R.id.control_play_pause).performClick();
        // Pausing happens off the click, so the test polls until the control is no longer
        // selected.
        TestMedia.waitFor("pause", () -> !lock.findViewById(R.id.control_play_pause).isSelected());
        assertFalse(audio.isPlaying());

        View pull = LibraryScreens.layout(lock.findViewById(R.id.pull));
        // The slide is horizontal: down at x 100, moves every 50 px up to 700 at a fixed y of 900,
        // then up at 700, which is a 600 px drag.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 900, 0));
        for (int x = 150; x <= 700; x += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, x, MotionEvent.ACTION_MOVE, x, 900, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 700, 900, 0));
        // Moves the main looper clock 300 ms ahead, so work the slide posted with a delay has run
        // before isFinishing is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenShowsOnlyForPlayingMusicWithItsSettingAndPermissionAndTurnsItselfOff() throws Exception {
        play("alpha");
        ShadowSettings.setCanDrawOverlays(false);
        // Without the overlay permission, screen-off starts nothing.
        assertNull(screenOff());
        ShadowSettings.setCanDrawOverlays(true);
        audio.pause();
        // Paused music does not bring the lock screen either.
        assertNull(screenOff());
        // Playback is resumed so that the following screen-off opens it.
        audio.togglePlayPause();

        LockScreenActivity lock = screenOff();
        lock.findViewById(R.id.lock_more).performClick();
        // Accepting the lock-screen menu's dialog turns the feature off, clears the setting,
        // closes the screen and stops playback.
        LibraryScreens.ok();                                           // turn off
        assertFalse(PlaybackSettings.getInstance().isLockScreenEnabled());
        assertTrue(lock.isFinishing());
        TestMedia.waitFor("stop", () -> !audio.isPlaying());
        audio.togglePlayPause();
        TestMedia.waitFor("play", audio::isPlaying);
        // Even with music playing again, the cleared setting keeps the lock screen closed.
        assertNull(screenOff());
    }
}
