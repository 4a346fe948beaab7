/*
 * Robolectric test of MusicPlayService's media notification and controls. It starts two songs,
 * runs the service's pending start commands through TestMedia.deliver, and checks the notification
 * posted under id 1001, the media session, the play-state broadcast and artwork loading. It also
 * checks each notification button, a headset media button, session callbacks, and stopping from
 * Close. A button is tapped by passing the saved intent of the action with the matching title to
 * startService and then delivering it.
 */
package com.prisario.mediaplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.view.KeyEvent;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.music.activity.music.MusicPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.artwork.ArtworkManager;
import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import media.session.MediaSessionManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class MusicPlayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioController audio = AudioController.getInstance();
    /**
     * The field starts null; whatever controller TestMedia.deliver returns is kept for the next
     * call and for tearDown.
     */
    private ServiceController<MusicPlayService> service;

    @After
    public void tearDown() {
        // Playback stops first; the service is destroyed only if a command was ever delivered, so
        // a test that fails early still tears down.
        TestMedia.stopPlayback();
        if (service != null) {
            service.destroy();
        }
    }

    private void deliver() {
        service = TestMedia.deliver(service);
    }

    private Notification notification() {
        // Null when no notification with id 1001 is posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
    }

    /** Taps the notification's button with this title. */
    private void tap(String title) {
        for (Notification.Action action : notification().actions) {
            // contentEquals compares with the action's CharSequence title whatever its concrete
            // type.
            if (title.contentEquals(action.title)) {
                send(action.actionIntent);
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }

    private void send(PendingIntent intent) {
        // The PendingIntent's saved intent is started as a service command and then delivered to
        // the service.
        app.startService(shadowOf(intent).getSavedIntent());
        deliver();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void playbackPostsTheNotificationWhoseButtonsAndTheMediaButtonsActOnThePlayer() throws Exception {
        PlayerScreen.launcherWithSongs("alpha", "beta");
        deliver();
        assertEquals("alpha", title(notification()));
        // The width of alpha's icon, which has no artwork, is kept so the loaded picture can later
        // be told apart from it.
        int placeholder = notification().getLargeIcon().getBitmap().getWidth();
        assertEquals("<unknown>", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(MediaSessionManager.getInstance().getSession().isActive());
        assertEquals(MusicPlayActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        // The last broadcast sent is the play-state change, carrying the track title.
        Intent meta = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.music.playstatechanged", meta.getAction());
        assertEquals("alpha", meta.getStringExtra("track"));

        // beta gets a picture (as the artwork dialog saves it); Glide loads it for the notification.
        File picture = new File(app.getFilesDir(), "beta.png");
        // A blank 64x48 PNG written with ImageIO on the JVM that Robolectric runs on.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        AlbumData album = new AlbumData(audio.getPlayList(false).get(1));
        ArtworkManager.saveArtwork(album, picture.getPath());
        // Waits until the playlist item reports the picture path as its album art.
        TestMedia.waitFor("artwork", () -> picture.getPath().equals(audio.getPlayList(false).get(1).getAlbumArt()));

        tap("Next");
        assertEquals("beta", audio.getCurrentItem().getTitle());
        // Glide loads the picture asynchronously, so each poll delivers pending commands again
        // until the notification shows beta with an icon whose width differs from the
        // placeholder's.
        TestMedia.waitFor("the picture", () -> {
            deliver();
            Icon icon = notification().getLargeIcon();
            return title(notification()).equals("beta") && icon.getBitmap().getWidth() != placeholder;
        });
        tap("Favourite");
        assertTrue(audio.getCurrentItem().isFavorite());
        tap("Pause");
        assertFalse(audio.isPlaying());
        tap("Play");
        assertTrue(audio.isPlaying());
        tap("Previous");
        assertEquals("alpha", audio.getCurrentItem().getTitle());

        // A headset button reaches the receiver; the session's controls reach the player.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        // Sent only to the app's own package, as an ACTION_UP for KEYCODE_MEDIA_NEXT.
        app.sendBroadcast(button);
        ShadowLooper.idleMainLooper();
        assertEquals("beta", audio.getCurrentItem().getTitle());
        MediaSessionManager.getInstance().onSkipToPrevious();
        assertEquals("alpha", audio.getCurrentItem().getTitle());
        MediaSessionManager.getInstance().onPause();
        assertFalse(audio.isPlaying());

        tap("Close");
        // Each poll delivers pending commands and then checks whether the service has stopped
        // itself.
        TestMedia.waitFor("the service to stop", () -> {
            deliver();
            return shadowOf(service.get()).isStoppedBySelf();
        });
        assertNull(notification());                                // taken off with the service
        // Close also leaves the play position at 0.
        assertEquals(0, audio.getPlayPosition());
    }
}
