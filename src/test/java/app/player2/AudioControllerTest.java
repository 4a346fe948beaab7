/*
 * Drives the AudioController singleton directly, using WAV songs that are written to external
 * storage and scanned into MediaLibrary. It checks playback to the end, the queue index after
 * moves and removals, what each PlayMode does when an item completes, skipping a file that cannot
 * play, and audio-focus handling. Most tests hold the audio and call onCompleted themselves to
 * simulate an item ending; the first test lets real playback reach the end. tearDown stops
 * playback, because the shared controller would otherwise keep its queue into the next test.
 */
package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.library.MediaLibrary;
import app.player.CompleteInfo;
import app.player.PlayMode;
import app.player.PlayState;
import event.MusicProgressEvent;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class AudioControllerTest {

    /** Remembers the furthest position the player reported. */
    public static class ProgressProbe {
        /**
         * -1 means no progress event has arrived. Keeping the maximum means a later, smaller
         * report cannot lower the result.
         */
        int furthest = -1;

        @Subscribe
        public void onProgress(MusicProgressEvent event) {
            furthest = Math.max(furthest, event.getProgress());
        }
    }

    /**
     * getInstance() returns the one controller the screens use too, so state left here reaches
     * other tests unless tearDown stops it.
     */
    private final AudioController audio = AudioController.getInstance();

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    /** Songs (10 s of WAV data each) in Music; all the program's scan lists, by title. */
    private static List<MediaItem> songs(String... titles) throws Exception {
        // Each song is 10000 ms long. The set -1 query is sorted by title, so index 0 is the first
        // title alphabetically whatever order the library returns.
        for (String title : titles) {
            TestMedia.wav("Music/" + title + ".wav", 10000);
        }
        TestMedia.scan();
        List<MediaItem> items = MediaLibrary.queryItems(0, new MediaSet(-1), false);
        items.sort(Comparator.comparing(MediaItem::getTitle));
        return items;
    }

    private String current() {
        return audio.getCurrentItem().getTitle();
    }

    @Test
    public void wavPlaysThroughExoPlayerToItsEnd() throws Exception {
        List<MediaItem> list = songs("song");
        ProgressProbe probe = new ProgressProbe();
        EventBus.getDefault().register(probe);
        audio.playList(list, 0);
        audio.setQueueConfig(PlayMode.of(1, 2));                  // play the list once
        assertTrue(audio.isPlaying());
        // The audio is not held in this test, so playback really runs until it stops by itself.
        TestMedia.waitFor("the end", () -> !audio.isPlaying());
        EventBus.getDefault().unregister(probe);
        // The last progress event reaches the full 10000 ms length before playback stops.
        assertEquals(10000, probe.furthest);
        assertEquals(10000, audio.getCurrentItem().getDuration());  // learnt from the player
        assertEquals(0, audio.getPlayPosition());                  // back at the start, stopped
        // After being played, the song is listed in set -2.
        assertEquals("song", MediaLibrary.queryItems(0, new MediaSet(-2), false).get(0).getTitle());
    }

    @Test
    public void queueRulesAtTheEndsAndOnRemoveAndMove() throws Exception {
        // Held audio keeps the songs from ending while the queue is rearranged.
        TestMedia.holdAudio(true);
        List<MediaItem> list = songs("a", "b", "c", "d");
        audio.playList(list, 0);
        audio.playPrevious();                                      // before the first: the last
        assertEquals("d", current());
        audio.playNext();                                          // after the last: the first
        assertEquals("a", current());

        // Moving index 0 to index 2 in [a, b, c, d] gives [b, c, a, d], and the current index
        // follows "a" from 0 to 2.
        audio.moveItem(0, 2);                                      // the current item moves along
        assertEquals("[b, c, a, d]", titles(audio.getPlayList(false)));
        assertEquals(2, audio.getQueueIndex());
        audio.removeAt(0);                                         // one before it: index follows
        assertEquals("a", current());
        assertEquals(1, audio.getQueueIndex());
        // Removing "a" from [c, a, d] leaves [c, d], and "d", now at index 1, starts.
        audio.removeAt(1);                                         // the current: the next plays
        assertEquals("d", current());
        assertTrue(audio.isPlaying());
        // Removing "d" from [c, d] wraps to the first item, "c", leaving [c].
        audio.removeItem(audio.getCurrentItem());                  // the current last: the first
        assertEquals("c", current());
        audio.removeAt(0);                                         // the last one: playback ends
        // Idling runs any work the last removal queued on the main looper before the empty queue
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, audio.getQueueCount());
        assertFalse(audio.isPlaying());
    }

    /**
     * Joins the titles in queue order in List.toString form, for example [b, c, a, d], so a whole
     * order fits in one assert.
     */
    private static String titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getTitle());
        }
        return titles.toString();
    }

    /** Starts the list at index in the mode, then lets the current item end. */
    private void endOf(List<MediaItem> list, int index, PlayMode mode) {
        audio.playList(list, index);
        audio.setQueueConfig(mode);
        // Ending the item by hand avoids waiting for the held audio. The idle then runs what the
        // controller queued in response.
        audio.onCompleted(CompleteInfo.create(audio.getCurrentItem(), true, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playModesDecideWhatFollowsTheEnd() throws Exception {
        TestMedia.holdAudio(true);
        List<MediaItem> list = songs("a", "b", "c");
        endOf(list, 0, PlayMode.of(1, 0));                         // single: the same again
        assertEquals("a", current());
        assertTrue(audio.isPlaying());
        endOf(list, 1, PlayMode.of(1, 2));                         // list: the next
        assertEquals("c", current());
        assertTrue(audio.isPlaying());
        endOf(list, 2, PlayMode.of(1, 2));                         // list, at its end: stops
        assertEquals("c", current());
        // The stop is polled for, since it need not happen within the idle.
        TestMedia.waitFor("stop", () -> !audio.isPlaying());
        endOf(list, 2, PlayMode.of(1, 1));                         // list loop: the first
        assertEquals("a", current());
        assertTrue(audio.isPlaying());
        endOf(list, 1, PlayMode.of(1, 3));                         // stop after current
        assertEquals("b", current());
        TestMedia.waitFor("stop", () -> !audio.isPlaying());
        // Stopping after the current item also rewinds it to position 0.
        assertEquals(0, audio.getPlayPosition());

        endOf(list, 0, PlayMode.of(0, 1));                         // shuffle: all, once a round
        Set<String> round = new HashSet<>();
        // Each of three completions moves on. Three distinct titles in the set show that no song
        // repeated within a round of three.
        for (int i = 0; i < 3; i++) {
            round.add(current());
            audio.onCompleted(CompleteInfo.create(audio.getCurrentItem(), true, 0));
        }
        assertEquals(3, round.size());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void aFileThatCannotPlayIsReportedAndSkipped() throws Exception {
        TestMedia.holdAudio(true);
        // 200 KiB of zero bytes under an .mp3 name: the scan lists the file, but it holds no
        // audio.
        File broken = new File(Environment.getExternalStorageDirectory(), "Music/a.mp3");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[200 * 1024]);                       // no audio in it
        }
        List<MediaItem> list = songs("b");                         // lists a.mp3 too
        // Sorted by title, "a" comes first, so playback starts on the unplayable file.
        assertEquals("a", list.get(0).getTitle());
        audio.playList(list, 0);
        // The expected toast is the invalid_music string formatted with the title "a".
        String message = RuntimeEnvironment.getApplication().getString(R.string.invalid_music, "a");
        TestMedia.waitFor("the error", () -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("a", current());
        TestMedia.waitFor("the next song", () -> "b".equals(current()));   // after the toast's 2 s
        assertTrue(audio.isPlaying());
    }

    @Test
    public void playbackEndedAfterAFocusLossStaysEndedWhenTheFocusComesBack() throws Exception {
        TestMedia.holdAudio(true);
        audio.playList(songs("a"), 0);
        // The test calls VolumeHelper's focus listener directly to simulate the system's focus
        // changes.
        AudioManager.OnAudioFocusChangeListener focus = VolumeHelper.getInstance();  // what asks for it
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);     // a call comes in
        ShadowLooper.idleMainLooper();
        assertFalse(audio.isPlaying());
        // Playback is ended while the focus is lost, which is the case where regaining the focus
        // must not restart it.
        audio.stopAndExit();
        ShadowLooper.idleMainLooper();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);               // the call ends
        ShadowLooper.idleMainLooper();
        assertFalse("ended playback restarted", audio.isPlaying());
    }
}
