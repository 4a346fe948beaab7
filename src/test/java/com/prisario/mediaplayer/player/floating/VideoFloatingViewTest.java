/*
 * Robolectric test of the floating video window. It checks the overlay permission round trip
 * through the system settings screen and the move of playback into a VideoFloatingView added to
 * the WindowManager. It then checks the window's play, next, tap, drag and pinch handling, the
 * return to a full-screen VideoPlayActivity, and closing. floatingWindow looks for the view among
 * those the shadowed WindowManager holds, so null means no window is shown. The touch helpers
 * build raw MotionEvents and dispatch them straight to the window.
 */
package com.prisario.mediaplayer.player.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import app.player.PlayState;
import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class VideoFloatingViewTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    private static VideoFloatingView floatingWindow() {
        // The Robolectric shadow of the application's WindowManager lists the views added to it;
        // the first VideoFloatingView among them is returned.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof VideoFloatingView) {
                return (VideoFloatingView) view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // A new single-pointer event at (x, y) with down time, event time and meta state all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A two-finger event with the fingers at x1 and x2 on one line. */
    private static void touch2(View view, int action, float x1, float x2) {
        // Pointer ids 0 and 1; both fingers share y = 100, so only the x distance between them
        // changes.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x1;
        at[1].x = x2;
        at[0].y = at[1].y = 100;
        // The long form of obtain: two pointers, meta and button state 0, x and y precision 1, and
        // device id, edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void floatButtonAsksForPermissionThenFloatsAndComesBack() throws Exception {
        // Two items are queued so that next has somewhere to go; the controller is kept to drive
        // the activity's lifecycle by hand.
        ActivityController<VideoPlayActivity> controller = PlayerScreen.start("float1", "float2");
        VideoPlayActivity player = controller.get();
        AudioController audio = AudioController.getInstance();

        // Without the permission the button sends the user to the system screen.
        ShadowSettings.setCanDrawOverlays(false);
        PlayerScreen.tapOverlay(player, R.id.video_overlay_float);
        assertEquals(player.getString(R.string.float_window_permission_tip), ShadowToast.getTextOfLatestToast());
        // The permission screen is started for a result, and no window has been added yet.
        Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertNull(floatingWindow());

        // Granted there: back in the player, the video moves to the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        // The activity is paused and stopped as when the settings screen covers it, and the result
        // is delivered. It then comes back through restart, start and resume, and 600 ms of
        // simulated time pass before the window is looked up.
        controller.pause().stop();
        shadowOf(player).receiveResult(ask, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        VideoFloatingView window = floatingWindow();
        assertNotNull(window);
        // The play state becomes the one for a surface with no target, and the activity finishes
        // while playback goes on in the window.
        assertEquals(PlayState.createSurface(null).getState(), audio.getPlayState().getState());
        assertTrue(player.isFinishing());
        assertTrue(audio.isPlaying());

        // Its own buttons: pause, and next in the queue.
        window.findViewById(R.id.float_play).performClick();
        TestMedia.waitFor("paused", () -> !audio.isPlaying());
        String first = audio.getCurrentItem().getTitle();
        window.findViewById(R.id.float_next).performClick();
        TestMedia.waitFor("next", () -> !first.equals(audio.getCurrentItem().getTitle()));

        // A tap shows or hides the controls; a drag moves the window.
        View controls = window.findViewById(R.id.float_controller);
        // The tap toggles the controls from whatever visibility they had before.
        int shown = controls.getVisibility();
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, controls.getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int x = params.x, y = params.y;
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag of (40, 60) moves the window's layout params by the same amount.
        touch(window, MotionEvent.ACTION_MOVE, 140, 160);
        touch(window, MotionEvent.ACTION_UP, 140, 160);
        params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(x + 40, params.x);
        assertEquals(y + 60, params.y);
        // Two fingers spreading by 100 px make it 80 px wider.
        int width = params.width;
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action adds the second finger,
        // and the first MOVE at the same spot sets the starting gap of 100 px. The spread to 50
        // and 250 makes the gap 200 px.
        touch2(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        touch2(window, MotionEvent.ACTION_MOVE, 100, 200);
        touch2(window, MotionEvent.ACTION_MOVE, 50, 250);
        touch2(window, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250);
        touch(window, MotionEvent.ACTION_UP, 50, 100);
        assertEquals(width + 80, ((WindowManager.LayoutParams) window.getLayoutParams()).width);

        // Full screen: the window goes and the player opens on the same video.
        String current = audio.getCurrentItem().getTitle();
        // float_full removes the window and starts VideoPlayActivity with KEY_FROM_FLOAT set to
        // true.
        window.findViewById(R.id.float_full).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(floatingWindow());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("KEY_FROM_FLOAT", false));
        // Robolectric only records the started intent, so the activity is built from it by hand;
        // it takes back the video play state and keeps the current item.
        VideoPlayActivity again = Robolectric.buildActivity(VideoPlayActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(PlayState.video(null).getState(), audio.getPlayState().getState());
        assertEquals(current, audio.getCurrentItem().getTitle());
        assertFalse(again.isFinishing());

        // Floated again (the permission is there now), its close button ends playback.
        PlayerScreen.tapOverlay(again, R.id.video_overlay_float);
        window = floatingWindow();
        window.findViewById(R.id.float_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(floatingWindow());
        assertFalse(audio.isPlaying());
    }
}
