/*
 * Tests finding, downloading and showing subtitles in the video player. In the first test, a copy
 * of the playing video is put on the test subtitle server under another name. The test searches
 * from the player menu, picks the result and waits for the .srt to be saved beside the video. It
 * then checks the cue text, size and color, and that the subtitle stays hidden after subtitles are
 * turned off and the activity is recreated. The second test checks that a WebVTT file placed
 * beside a video is picked up on its own.
 */
package app.video.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;

import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.settings.VideoSettings;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

/** A subtitle found for the playing video, downloaded from the results and shown by the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class SubtitleResultDialogTest {

    /**
     * Stops playback through TestMedia after the test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    @Test
    public void aChosenSubtitleIsSavedBesideTheVideoAndShownAtItsTime() throws Exception {
        // The size and color are set before the player starts, so the SubtitleView can be checked
        // against 24 sp and yellow later.
        VideoSettings.getInstance().setSubtitleSize(24);
        VideoSettings.getInstance().setSubtitleColor(Color.YELLOW);
        // start returns the controller rather than only the activity, so the test can call
        // recreate at the end.
        ActivityController<VideoPlayActivity> controller = PlayerScreen.start("clip");
        VideoPlayActivity player = controller.get();
        // The service holds a copy of the video under another name, beside its subtitle: the
        // search by the video's hash finds it.
        File video = new File(AudioController.getInstance().getCurrentItem().getPath());
        File folder = TestMedia.subtitleServer();
        Files.copy(video.toPath(), new File(folder, "Holiday.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String srt = "1\n00:00:02,000 --> 00:00:04,000\nAt the café\n\n2\n00:00:05,000 --> 00:00:06,000\nBye\n";
        // "é" in "café" takes two bytes in UTF-8. That is why the size label below is built from
        // the byte length, not the string length.
        Files.write(new File(folder, "Holiday.srt").toPath(), srt.getBytes(StandardCharsets.UTF_8));

        PlayerScreen.clickMenuItem(player, "Subtitle");
        PlayerScreen.shown(player, SubtitleSearchDialog.class).getView().findViewById(R.id.subtitle_confirm).performClick();
        TestMedia.waitFor("results", () -> PlayerScreen.shown(player, SubtitleResultDialog.class) != null);
        View results = LibraryScreens.layout(PlayerScreen.shown(player, SubtitleResultDialog.class).getView());
        // A result row's text is the file name, a space, the language, a comma and the size as
        // Formatter.formatFileSize shows it. The click has to match that text exactly.
        PlayerScreen.clickText(results, "Holiday.srt English," + Formatter.formatFileSize(player, srt.getBytes(StandardCharsets.UTF_8).length));
        results.findViewById(R.id.subtitle_confirm).performClick();

        File saved = new File(video.getParentFile(), "Holiday.srt");
        TestMedia.waitFor("download", saved::exists);
        // The saved file has every "\n" turned into "\r\n", so it is compared against the source
        // text with that change applied.
        assertEquals(srt.replace("\n", "\r\n"), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        SubtitleView view = player.findViewById(R.id.player_subtitle_view);
        // 2500 ms falls inside the first cue, which runs from 2000 ms to 4000 ms, so its text is
        // the one shown.
        AudioController.getInstance().seekTo(2500, false);
        TestMedia.waitFor("first cue", () -> "At the café".equals(String.valueOf(view.getText())));
        // A 24 sp size becomes pixels through the display metrics. The float comparison allows
        // 0.01 of rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, player.getResources().getDisplayMetrics()),
                view.getTextSize(), 0.01f);
        assertEquals(Color.YELLOW, view.getCurrentTextColor());
        assertEquals(saved.getPath(), AudioController.getInstance().getCurrentItem().getSubtitlePath());
        // After the download finishes, the progress dialog is gone.
        assertNull(PlayerScreen.shown(player, SubtitleProgressDialog.class));

        // Turned off, the subtitle is not shown when the player opens again.
        VideoSettings.getInstance().setSubtitleEnable(false);
        // recreate builds a new activity, so controller.get() must be called again to read the new
        // view.
        controller.recreate();
        assertEquals(View.GONE, controller.get().findViewById(R.id.player_subtitle_view).getVisibility());
    }

    @Test
    public void aWebVttFileBesideTheVideoIsShownAtItsTime() throws Exception {
        // The .vtt file is named like the talk video in Movies, which is how the player finds it
        // without a search.
        Files.write(scan.TestMedia.file("Movies/talk.vtt").toPath(),
                "WEBVTT\n\n00:02.000 --> 00:04.000\nHello there\n".getBytes(StandardCharsets.UTF_8));
        VideoPlayActivity player = PlayerScreen.open("talk");
        SubtitleView view = player.findViewById(R.id.player_subtitle_view);
        // 2500 ms lies in the only cue, which runs from 2 s to 4 s.
        AudioController.getInstance().seekTo(2500, false);
        TestMedia.waitFor("cue", () -> "Hello there".equals(String.valueOf(view.getText())));
    }
}
