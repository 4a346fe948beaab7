/*
 * Runs every entry of a video row's menu against the library on screen. The first test covers
 * info, rename and delete. The second covers share, add to a new playlist, play as audio and hide
 * into the privacy space. The menu helper opens a row's overflow menu and taps an entry. After
 * each action the test waits until both the files on disk and the visible list have changed, then
 * reads the library, playlists or AudioController to check the stored result.
 */
package app.video.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.library.MediaLibrary;
import app.player.PlayState;
import app.player2.AudioController;
import app.privacy.PrivacyHelper;
import app.settings.VideoSettings;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

public class VideoEntityMenuDialogTest extends LibraryScreens {

    /**
     * Launched in setUp and shared by the helpers and both tests.
     */
    private MainActivity activity;
    /**
     * The view of the current video page. menu and the waits on shown text all read it.
     */
    private View list;

    @Before
    public void setUp() throws Exception {
        activity = launch();
        list = videoPages(activity).getCurrentFragment().getView();
    }

    /** Opens the menu of the video row with that title and taps an entry. */
    private void menu(String title, int entry) throws Exception {
        // The pauses let pending UI work finish before the row is looked up and before the menu
        // dialog is clicked.
        pause();
        row(list, title).findViewById(R.id.image_more).performClick();
        pause();
        clickDialog(activity, VideoEntityMenuDialog.class, entry);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void itemMenuShowsInfoRenamesAndDeletes() throws Exception {
        // One video track whose format tells no frame rate: the line leaves the fps part out.
        String alpha = file("Movies/alpha.mp4").getPath();
        // The bitrate of 2500000 is shown as "2500kb/s" in the stream line, and the AVC track type
        // is shown as h264.
        ShadowMediaMetadataRetriever.addMetadata(alpha, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2500000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(alpha),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), new byte[0]);
        menu("alpha", R.id.menu_video_info);
        View info = find(activity, VideoInfoDialog2.class).getView();
        assertEquals("01:00", text(info, R.id.tv_video_info_duration2));
        assertEquals("46.92 KB", text(info, R.id.tv_video_info_size2));
        assertEquals("1280 x 720", text(info, R.id.tv_video_info_resolution2));
        assertEquals("mp4", text(info, R.id.tv_video_info_format2));
        assertEquals(file("Movies/alpha.mp4").getPath(), text(info, R.id.tv_video_info_path2));
        assertEquals("VIDEO,h264,2500kb/s,1280x720", text(info, R.id.tv_video_info_video_stream_2));
        info.findViewById(R.id.video_info_confirm).performClick();

        menu("alpha", R.id.menu_rename_video);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.video_rename_edit);
        assertEquals("alpha", name.getText().toString());
        // The name is typed with spaces on both sides. The file becomes first.mp4, so the entered
        // name is trimmed.
        name.setText(" first ");
        ok();
        // The rename happens on disk and then in the list, so each one is polled separately.
        scan.TestMedia.waitFor(() -> file("Movies/first.mp4").exists() && !file("Movies/alpha.mp4").exists());
        scan.TestMedia.waitFor(() -> scan.TestMedia.shownText(layout(list)).contains("first\n"));
        List<MediaItem> all = MediaLibrary.queryItems(1, new MediaSet(-1), false);
        // The library must hold the new path and title together. The list is printed as the
        // message if it does not.
        assertTrue(all.toString(), all.stream().anyMatch(m -> m.getPath().equals(file("Movies/first.mp4").getPath())
                && m.getTitle().equals("first")));

        menu("first", R.id.menu_delete_video);
        // Delete asks for confirmation through a CommonDialog, whose OK button has to be tapped.
        clickDialog(activity, CommonDialog.class, R.id.dialog_button_ok);
        scan.TestMedia.waitFor(() -> !file("Movies/first.mp4").exists());
        scan.TestMedia.waitFor(() -> !scan.TestMedia.shownText(layout(list)).contains("first\n"));
        // After the deletion, only two videos are left in the library.
        assertEquals(2, MediaLibrary.queryItems(1, new MediaSet(-1), false).size());
    }

    @Test
    public void itemMenuSharesAddsToANewPlaylistHidesAndPlaysAsAudio() throws Exception {
        menu("gamma", R.id.menu_share_video);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does, so
        // the action and MIME type are read from that inner intent.
        Intent share = next(activity, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());

        menu("gamma", R.id.menu_add_to_list);
        ActivityAddToPlayList add = open(ActivityAddToPlayList.class, next(activity, ActivityAddToPlayList.class));
        // The add-to-playlist screen offers a "new playlist" row, which opens NewPlaylistDialog.
        row(add.findViewById(R.id.recyclerview), add.getString(R.string.h5_new_playlist)).performClick();
        settle();
        View dialog = find(add, NewPlaylistDialog.class).getView();
        ((EditText) dialog.findViewById(R.id.new_playlist_edittext)).setText("Trips");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // The add activity finishes once the playlist is created and gamma has been added to it.
        scan.TestMedia.waitFor(add::isFinishing);
        MediaSet trips = MediaLibrary.queryPlaylists(1, false, false).stream()
                .filter(s -> s.getName().equals("Trips")).findFirst().get();
        assertEquals("gamma", MediaLibrary.getPlaylistItems(trips).get(0).getTitle());

        menu("alpha", R.id.menu_play_as_audio);
        assertEquals("alpha", AudioController.getInstance().getCurrentItem().getTitle());
        // Play as audio makes alpha the current item in the background-video state, the same state
        // the mini controller test checks.
        assertEquals(PlayState.videoInBackground().getState(), AudioController.getInstance().getPlayState().getState());

        // With a privacy password set, the video moves into the privacy space at once.
        VideoSettings.getInstance().setSafePassword("1234");
        VideoSettings.getInstance().setHidePassword("1234");
        VideoSettings.getInstance().setQuestionSkip(true);
        menu("beta clip", R.id.menu_hide_video);
        ok();
        scan.TestMedia.waitFor(() -> PrivacyHelper.getPrivateVideos(false).size() == 1);
        assertEquals("beta clip", PrivacyHelper.getPrivateVideos(false).get(0).getTitle());
        scan.TestMedia.waitFor(() -> !scan.TestMedia.shownText(layout(list)).contains("beta clip\n"));
        // Hiding leaves the file where it was on disk. The video only leaves the visible list and
        // the play list.
        assertTrue(file("Movies/beta clip.mp4").exists());
        assertFalse(AudioController.getInstance().getPlayList(false).stream().anyMatch(m -> m.getTitle().equals("beta clip")));
    }
}
