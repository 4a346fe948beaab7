/*
 * Types into the search screen's field and checks the listed videos, each shown as a title and an
 * mm:ss duration, then checks that a tap plays only the shown results.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import app.player2.AudioController;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class SearchVideoActivityTest extends LibraryScreens {

    @Test
    public void typingFiltersVideosByTitleAndATapPlaysTheShownOnes() {
        MainActivity main = launch();
        main.findViewById(R.id.main_title_image_search).performClick();
        SearchVideoActivity search = open(SearchVideoActivity.class, next(main, SearchVideoActivity.class));
        View list = search.findViewById(R.id.recyclerview);
        EditText query = search.findViewById(R.id.h4_search_edit);
        assertEquals("beta clip\n00:05\nalpha\n01:00\ngamma\n00:10\n", TestMedia.shownText(layout(list)));

        // Matching ignores case and surrounding spaces: "a" occurs in beta clip, alpha and gamma,
        // so all three stay listed.
        query.setText(" A ");
        assertEquals("beta clip\n00:05\nalpha\n01:00\ngamma\n00:10\n", TestMedia.shownText(layout(list)));
        query.setText("CLIP");
        assertEquals("beta clip\n00:05\n", TestMedia.shownText(layout(list)));
        row(list, "beta clip").performClick();
        next(search, VideoPlayActivity.class);
        assertEquals("beta clip", AudioController.getInstance().getCurrentItem().getTitle());
        // The queue holds one item, because only the filtered result is queued.
        assertEquals(1, AudioController.getInstance().getPlayList(false).size());

        query.setText("zzz");
        // No match leaves the list empty and shows the empty view.
        assertEquals("", TestMedia.shownText(layout(list)));
        assertTrue(search.findViewById(R.id.h4_search_empty).isShown());
    }
}
