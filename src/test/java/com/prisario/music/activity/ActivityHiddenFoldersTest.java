/*
 * Robolectric test of the hidden-folders screen. It writes three 61 s WAVs in "Music", "Podcasts"
 * and "Podcasts Old", scans them and opens the screen through the launcher's audio folders page.
 * "Podcasts" is added through the folder choice activity, and the test feeds that activity's
 * result back by hand. It then checks what the library still lists, that a reopened choice has
 * "Podcasts" ticked, and that the row's icon brings the songs back. The "Podcasts Old" folder
 * shows that hiding "Podcasts" does not also catch a folder whose name starts the same way.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import app.home.LocalAudioFragment;
import app.library.MediaLibrary;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class ActivityHiddenFoldersTest {

    /** The folder choice's row for a folder below the storage root. */
    private static View folderRow(RecyclerView list, String name) {
        // Only the rows that are laid out are searched. A missing name throws an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.scan_setting_item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the folder choice from the add button and enters the storage root. */
    private static ScanSettingActivity openChoice(ActivityHiddenFolders activity) {
        activity.findViewById(R.id.menu_add).performClick();
        // Takes the intent the add button started, which also clears it from the shadow's queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScanSettingActivity choice = Robolectric.buildActivity(ScanSettingActivity.class, intent).setup().get();
        RecyclerView list = choice.findViewById(R.id.recyclerview);
        // Row 0 of the choice is the storage root. Settling lets its folders be listed.
        list.getChildAt(0).performClick();
        TestMedia.settle();
        return choice;
    }

    /** Opens the screen as a user does: audio tab, folders page, its menu's "Hidden folders". */
    private static ActivityController<ActivityHiddenFolders> openFromLauncher() {
        MainActivity launcher = LibraryScreens.launch();
        ((ViewGroup) launcher.findViewById(R.id.main_tab_layout)).getChildAt(1).performClick();
        LibraryScreens.settle();
        LocalAudioFragment audio = LibraryScreens.find(launcher, LocalAudioFragment.class);
        ((TabLayout) audio.getView().findViewById(R.id.tab_layout)).getTabAt(4).select();
        LibraryScreens.settle();
        audio.getView().findViewById(R.id.main_title_image_more).performClick();
        LibraryScreens.clickMenu(launcher.getString(R.string.hidden_folders));
        Intent intent = LibraryScreens.next(launcher, ActivityHiddenFolders.class);
        return Robolectric.buildActivity(ActivityHiddenFolders.class, intent).setup();
    }

    @Test
    public void addedFolderIsHiddenFromTheMusicListsAndItsRowShowsItAgain() throws Exception {
        TestMedia.wav("Music/song.wav", 61);
        TestMedia.wav("Podcasts/talk.wav", 61);
        TestMedia.wav("Podcasts Old/old.wav", 61);
        TestMedia.scan();
        // The parent of a path inside "Podcasts" gives that folder's full path without creating
        // any file.
        String podcasts = TestMedia.file("Podcasts/x").getParent();

        ActivityController<ActivityHiddenFolders> controller = openFromLauncher();
        ActivityHiddenFolders activity = controller.get();
        TestMedia.settle();
        RecyclerView hidden = activity.findViewById(R.id.recyclerview);
        // At first nothing is hidden, and the empty-list message is shown.
        assertEquals(0, hidden.getAdapter().getItemCount());
        assertTrue(TestMedia.shownText(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_hidden_folders)));

        ScanSettingActivity choice = openChoice(activity);
        RecyclerView folders = choice.findViewById(R.id.recyclerview);
        TextView count = folderRow(folders, "Podcasts").findViewById(R.id.scan_setting_item_extra);
        // The row's extra text starts with the song count of the folder, which is 1. The text is
        // also the failure message.
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("1 "));
        folderRow(folders, "Podcasts").findViewById(R.id.scan_setting_item_checkbox).performClick();
        // The start button confirms the choice and sets its result intent.
        choice.findViewById(R.id.scan_setting_path_start).performClick();
        // The test delivers the choice's result to the hidden-folders screen itself, paired with
        // the request that screen started, as Robolectric does not return it on its own.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        // The new entry shows up asynchronously.
        TestMedia.waitFor(() -> hidden.getChildCount() == 1);

        // The row shows the folder's full path, not just its name.
        assertEquals(podcasts, ((TextView) hidden.getChildAt(0).findViewById(R.id.music_item_title)).getText().toString());
        // Only the songs of "Podcasts" drop out: two of the three items remain, including the one
        // in "Podcasts Old".
        assertEquals(2, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());
        assertEquals(2, MediaLibrary.getMediaSets(0, -6, false).size());
        assertEquals(2, MediaLibrary.getMediaSets(0, -4, false).get(0).getCount());

        // The folder choice opens with the hidden folder ticked.
        choice = openChoice(activity);
        assertTrue(folderRow((RecyclerView) choice.findViewById(R.id.recyclerview), "Podcasts")
                .findViewById(R.id.scan_setting_item_checkbox).isSelected());

        // Tapping the row's menu icon unhides the folder and removes the row, and all three songs
        // come back.
        hidden.getChildAt(0).findViewById(R.id.music_item_menu).performClick();
        TestMedia.waitFor(() -> hidden.getAdapter().getItemCount() == 0);
        assertEquals(3, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());
        controller.destroy();
    }
}
