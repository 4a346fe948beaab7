/*
 * Tests the music scan screen and the MediaScanService it starts. Robolectric only records started
 * services, so clickStart and the first test build the service from its intent and run its start
 * command themselves. The first test picks the Music folder in ScanSettingActivity and returns the
 * choice to the scan screen, whose scan then finds only the song in that folder. The second holds
 * the ScanManager monitor so a scan cannot move on until stop or the back dialog is used, and then
 * checks that nothing was written. tearDown clears the chosen folders and resets the scan state so
 * tests do not share them.
 */
package com.prisario.music.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.service.MediaScanService;
import com.prisario.music.activity.ScanSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import app.library.MediaLibrary;
import free.mediaplayer.hd.video.player.R;
import prefs.MusicPreferences;
import scan.ScanManager;
import scan.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {

    @After
    public void tearDown() {
        MusicPreferences.getInstance().setScanFolders(new ArrayList<String>());
        ScanManager.getInstance().resetState();
    }

    /** Clicks the start button and runs the service it starts, as Android would. */
    private static void clickStart(ScanMusicActivity activity) {
        activity.findViewById(R.id.scan_start_stop).performClick();
        // Takes the start request off Robolectric's list and checks that it targets the scan
        // service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaScanService.class.getName(), service.getComponent().getClassName());
        // Runs the service as the system would, with start flags 0 and start id 1.
        Robolectric.buildService(MediaScanService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void startButtonScansTheChosenFolderAndShowsTheResult() throws Exception {
        TestMedia.wav("Music/song.wav", 61);
        // The second file lies outside the folder chosen below, so a correct scan adds only one
        // item.
        TestMedia.wav("Podcasts/talk.wav", 61);
        ActivityController<ScanMusicActivity> controller = Robolectric.buildActivity(ScanMusicActivity.class).setup();
        ScanMusicActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        TextView button = activity.findViewById(R.id.scan_start_stop);
        assertEquals(activity.getString(R.string.scan_start), button.getText().toString());

        // The toolbar's settings button opens the folder choice; the user ticks "Music".
        ArrayList<View> found = new ArrayList<>();
        // The toolbar's settings button is found through its content description, not its text.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.h3_settings),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Intent choice = shadowOf(activity).getNextStartedActivity();
        ScanSettingActivity folders = Robolectric.buildActivity(ScanSettingActivity.class, choice).setup().get();
        RecyclerView list = folders.findViewById(R.id.recyclerview);
        // After the first row is clicked and the screen settles, the list's first row is the Music
        // folder, which the test then checks.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        TestMedia.settle();
        View music = list.getChildAt(0);
        assertEquals("Music", ((TextView) music.findViewById(R.id.scan_setting_item_title)).getText().toString());
        music.findViewById(R.id.scan_setting_item_checkbox).performClick();
        folders.findViewById(R.id.scan_setting_path_start).performClick();
        assertTrue(folders.isFinishing());
        Intent result = shadowOf(folders).getResultIntent();
        // The chosen path is the parent of a file under Music, which is the Music folder itself.
        assertEquals(Collections.singletonList(TestMedia.file("Music/x").getParent()),
                result.getStringArrayListExtra("selectPaths"));

        // Back on the scan screen the result starts the scan at once.
        shadowOf(activity).receiveResult(choice, Activity.RESULT_OK, result);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MediaScanService.class, service).create().startCommand(0, 1);
        // The scan runs on its own thread, so the test waits for it and then runs the main looper
        // for the screen's update.
        TestMedia.waitForScan();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.scan_end), button.getText().toString());
        String text = ((TextView) activity.findViewById(R.id.scan_path)).getText().toString();
        // The result text includes the one-file message among other text, which is shown when the
        // check fails.
        assertTrue(text, text.contains(activity.getString(R.string.scan_result_1, "1")));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.scan_progress)).getProgress());
        // Only the Music song reached the library; the Podcasts file was left out.
        assertEquals(1, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());

        button.performClick();
        // Once a scan has ended, the same button closes the screen.
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void stopButtonEndsARunningScanWithoutWriting() throws Exception {
        TestMedia.wav("Music/song.wav", 61);
        ActivityController<ScanMusicActivity> controller = Robolectric.buildActivity(ScanMusicActivity.class).setup();
        ScanMusicActivity activity = controller.get();
        TextView button = activity.findViewById(R.id.scan_start_stop);
        // Holding the scan's lock keeps its thread from going on until the stop is clicked.
        synchronized (ScanManager.getInstance()) {
            clickStart(activity);
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(R.string.scan_stop), button.getText().toString());
            // Stop is pressed while the scan thread is still blocked on the held monitor.
            button.performClick();
        }
        // With the monitor released, the scan thread can see the stop before the state is checked.
        TestMedia.settle();
        assertEquals(0, MediaScanService.getScanState());
        assertEquals(activity.getString(R.string.scan_start), button.getText().toString());
        // Stopping restores the idle screen: a start label and the filter boxes shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_checkbox_layout).getVisibility());
        // The stopped scan added nothing to the library.
        assertEquals(0, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());

        // The filter boxes write the scan settings.
        activity.findViewById(R.id.scan_checkbox2).performClick();
        // The filter starts enabled, so the first click disables it and the second enables it
        // again.
        assertFalse(MusicPreferences.getInstance().isSecondScanFilterEnabled());
        activity.findViewById(R.id.scan_checkbox2).performClick();
        assertTrue(MusicPreferences.getInstance().isSecondScanFilterEnabled());

        // Back during a scan asks first; yes stops the scan and leaves.
        synchronized (ScanManager.getInstance()) {
            clickStart(activity);
            // Back during a scan does not close the screen; it opens a confirmation dialog first.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isFinishing());
            // The confirmation is expected to be the first fragment in the fragment manager.
            DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
            ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        TestMedia.settle();
        // Confirming stops the scan and closes the screen, again without writing to the library.
        assertTrue(activity.isFinishing());
        assertFalse(MediaScanService.isScanning());
        assertEquals(0, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());
        // Destroys the activity so it does not outlive the test.
        controller.destroy();
    }
}
