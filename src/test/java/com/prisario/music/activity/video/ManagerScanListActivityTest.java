/*
 * Checks the folder list reached from the settings' hide-from-list row. Its per-folder button
 * hides that folder's videos from every media query checked, including a playlist, and marks the
 * row as hidden. Videos added later to that folder stay hidden after a rescan, and pressing the
 * button again brings them all back. The test runs on RobolectricTestRunner with its own videos
 * made through TestMedia and reads results from MediaLibrary.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.library.MediaLibrary;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class ManagerScanListActivityTest {

    /**
     * Collects the titles of the type-1 items in a set, sorted so comparisons do not depend on
     * query order.
     */
    private static List<String> videoTitles(MediaSet set) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : MediaLibrary.queryItems(1, set, false)) {
            titles.add(item.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Searches only the children the RecyclerView has laid out, matching the name text exactly. A
     * missing folder fails the test with the folder's name.
     */
    private static View row(RecyclerView list, String folder) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name.getText().toString().equals(folder)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + folder);
    }

    @Test
    public void settingsRowOpensTheFolderListWhoseButtonHidesAFolderFromEveryList() throws Exception {
        TestMedia.video("Movies/a.mp4");
        TestMedia.video("Movies/b.mp4");
        TestMedia.video("Camera/c.mp4");
        TestMedia.scan();
        // Gets the Movies folder's path by calling getParent on a path below it, which does not
        // touch the file system.
        String movies = TestMedia.file("Movies/x").getParent();
        MediaSet playlist = MediaLibrary.createPlaylist("trip");
        // The playlist holds all three videos, so hiding can be checked inside a playlist too.
        MediaLibrary.addToList(playlist.getId(), MediaLibrary.queryItems(1, new MediaSet(-1), false));

        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_settings_hide_from_list).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ManagerScanListActivity activity = Robolectric.buildActivity(ManagerScanListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // There is one row per folder: Movies and Camera.
        TestMedia.waitFor(() -> list.getChildCount() == 2);

        TextView hide = row(list, movies).findViewById(R.id.hide);
        assertEquals(activity.getString(R.string.list_hide), hide.getText().toString());
        hide.performClick();
        TestMedia.settle();
        // Only c from Camera is left in each set queried, the playlist included.
        assertEquals(Collections.singletonList("c"), videoTitles(new MediaSet(-1)));
        assertEquals(Collections.singletonList("c"), videoTitles(new MediaSet(-3)));
        assertEquals(Collections.singletonList("c"), videoTitles(playlist));
        // The set query for type 1 with -6 now returns a single set.
        assertEquals(1, MediaLibrary.getMediaSets(1, -6, false).size());
        View hiddenRow = row(list, movies);
        assertEquals(activity.getString(R.string.list_show),
                ((TextView) hiddenRow.findViewById(R.id.hide)).getText().toString());
        // The hidden folder's name carries exactly one strikethrough span.
        Spanned name = (Spanned) ((TextView) hiddenRow.findViewById(R.id.name)).getText();
        assertEquals(1, name.getSpans(0, name.length(), StrikethroughSpan.class).length);

        // A new video in the hidden folder stays hidden; showing the folder brings all back.
        TestMedia.video("Movies/d.mp4");
        // d lands in the hidden folder and stays out of the list after the rescan.
        TestMedia.scan();
        assertEquals(Collections.singletonList("c"), videoTitles(new MediaSet(-1)));
        ((TextView) row(list, movies).findViewById(R.id.hide)).performClick();
        TestMedia.settle();
        // Showing the folder brings back a, b and d beside c, for four titles.
        assertEquals(4, videoTitles(new MediaSet(-1)).size());
        assertEquals(activity.getString(R.string.list_hide),
                ((TextView) row(list, movies).findViewById(R.id.hide)).getText().toString());
    }
}
