package app.player.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.music.MusicPlayActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.player2.AudioController;
import app.player2.TestMedia;
import app.settings.VideoSettings;
import free.mediaplayer.hd.video.player.R;

/**
 * Opens the video player from the program's start: WAV files with a video extension are written,
 * found by the scan and shown in the launcher; a tap on the first one's row starts the player.
 */
public final class PlayerScreen {

    private PlayerScreen() {
    }

    /**
     * Plays the first of the named videos (20 s each) in the player; the help pages were seen
     * before. The audio is held (the test class runs with TestMedia.HeldAudioTrack and calls
     * TestMedia.stopPlayback() after), so the video stays at its position while the test works.
     */
    public static VideoPlayActivity open(String... names) throws Exception {
        return start(names).get();
    }

    /** As open, giving the player's lifecycle controller. */
    public static ActivityController<VideoPlayActivity> start(String... names) throws Exception {
        MainActivity launcher = TestMedia.launcherWithVideos(names);
        TestMedia.holdAudio(true);
        TestMedia.row(launcher, names[0]).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        VideoSettings.getInstance().markFirstTimeVideoDone();
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        TestMedia.waitFor("playing", () -> AudioController.getInstance().isPlaying());
        assertEquals(names.length, AudioController.getInstance().getQueueCount());
        return player;
    }

    /**
     * Writes each song (30 s of WAV data) in Music, runs the scan, starts the launcher and taps
     * the first song's row in the Audio tab's track list; returns once it plays and the player
     * has told its length.
     */
    public static MainActivity launcherWithSongs(String... titles) throws Exception {
        for (String title : titles) {
            TestMedia.wav("Music/" + title + ".wav", 30000);
        }
        MainActivity launcher = TestMedia.launcherWithVideos();
        TestMedia.holdAudio(true);
        ((ViewGroup) launcher.findViewById(R.id.main_tab_layout)).getChildAt(1).performClick();
        TestMedia.row(launcher, titles[0]).performClick();
        TestMedia.waitFor("playing", () -> AudioController.getInstance().isPlaying()
                && AudioController.getInstance().getCurrentItem().getDuration() > 0);   // its length learnt
        return launcher;
    }

    /** Opens the music player screen from the launcher's mini controller. */
    public static MusicPlayActivity music(MainActivity launcher) {
        return musicScreen(launcher).get();
    }

    /** As music, giving the screen's lifecycle controller. */
    public static ActivityController<MusicPlayActivity> musicScreen(MainActivity launcher) {
        launcher.findViewById(R.id.h6_media_control_info).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MusicPlayActivity> player = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** A button of the overlay; while the controls are hidden the first tap only shows them. */
    public static void tapOverlay(VideoPlayActivity player, int id) {
        View button = player.findViewById(id);
        if (!player.getOverlayView().isControlsVisible()) {
            button.performClick();
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The panel of the overlay's setting button. */
    public static PlayerMenuFragment openMenu(VideoPlayActivity player) {
        tapOverlay(player, R.id.video_overlay_setting);
        return (PlayerMenuFragment) player.getControllerFragment();
    }

    /** A button of the panel's grid, the panel opened afresh (the area around a button closes it). */
    public static void clickMenuItem(VideoPlayActivity player, String title) {
        findRow(openMenu(player).getView(), title).findViewById(R.id.root).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The player's fragment (a dialog) of this type, null when none shows. */
    public static <T extends Fragment> T shown(androidx.fragment.app.FragmentActivity player, Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The shown view (or list row) holding a text view with this text, null when none. */
    public static View findRow(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return view instanceof RecyclerView ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** Clicks the text's nearest clickable view (the text itself or a row holding it). */
    public static void clickText(View root, String text) {
        View view = findRow(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first view of this type in the tree, null when none. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A text a view drew, with the colour and size it was drawn in. */
    public record DrawnText(String text, int color, float size) {
    }

    /** The texts a view draws (laid out on the screen's size), in drawing order. */
    public static java.util.List<DrawnText> drawnText(View view) {
        app.video.LibraryScreens.layout(view.getRootView());
        java.util.List<DrawnText> texts = new java.util.ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, android.graphics.Paint paint) {
                texts.add(new DrawnText(text.subSequence(start, end).toString(), paint.getColor(), paint.getTextSize()));
            }

            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                texts.add(new DrawnText(text, paint.getColor(), paint.getTextSize()));
            }
        });
        return texts;
    }

    /** A tap at a fraction of the view's width. */
    public static void touch(View view, float fraction) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
