/*
 * Covers the subtitle search opened from a video row's menu. setUp writes four .srt files to the
 * test server folder before the main activity launches. The search helper opens the dialog for a
 * row, and results taps OK and returns the laid-out result dialog. The tests cover keyword
 * matching and downloading, the messages for a blank keyword and for no network, and a changed
 * language choice that is saved and sent as the search's language id.
 */
package app.video.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import app.library.MediaLibrary;
import app.player2.TestMedia;
import app.settings.VideoSettings;
import app.subtitle.LanguagePrefs;
import app.text.LinkSpan;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

/** The subtitle search of a video's menu, against the service's stand-in that the test starts. */
public class SubtitleSearchDialogTest extends LibraryScreens {

    /**
     * The main activity launched in setUp and used by every helper and test.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File folder = TestMedia.subtitleServer();
        // Each file holds one cue whose text is its own name. That makes the byte sizes fixed:
        // "1\n" plus the 29-character time line and its newline come to 32 bytes, and the name
        // plus its newline brings "alpha.en.srt" to 45 B and "alpha director cut.en.srt" to 58 B.
        for (String name : new String[]{"alpha.en.srt", "alpha.fr.srt", "alpha director cut.en.srt", "gamma.en.srt"}) {
            Files.write(new File(folder, name).toPath(), ("1\n00:00:01,000 --> 00:00:02,000\n" + name + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        activity = launch();
    }

    /** The subtitle search opened from the video row's menu. */
    private View search(String title) throws Exception {
        View list = videoPages(activity).getCurrentFragment().getView();
        // pause lets pending UI work run before the row is looked up and again before the menu
        // dialog is clicked.
        pause();
        row(list, title).findViewById(R.id.image_more).performClick();
        pause();
        clickDialog(activity, VideoEntityMenuDialog.class, R.id.menu_video_subtitle);
        return find(activity, SubtitleSearchDialog.class).getView();
    }

    /** Taps Ok and waits for the list of what the service found. */
    private View results(View search) {
        search.findViewById(R.id.subtitle_confirm).performClick();
        // Idling the looper and then polling covers both results that arrive straight away and
        // results that arrive later.
        ShadowLooper.idleMainLooper();
        scan.TestMedia.waitFor(() -> find(activity, SubtitleResultDialog.class) != null);
        return layout(find(activity, SubtitleResultDialog.class).getView());
    }

    @Test
    public void searchListsTheServiceFilesForTheKeyword() throws Exception {
        View search = search("alpha");
        assertEquals("alpha", ((EditText) search.findViewById(R.id.subtitle_edit)).getText().toString());
        View results = results(search);
        // With English as the language, the French file is left out, and "gamma" does not match
        // the keyword. So only the two English alpha files are listed, in the order shown.
        assertEquals("Subtitles found\nalpha director cut.en.srt English,58 B\nalpha.en.srt English,45 B\nCancel\nOK\n",
                scan.TestMedia.shownText(results));

        // The chosen one is saved beside the video, which keeps it for its next play.
        row(results, "alpha.en.srt English,45 B").performClick();
        results.findViewById(R.id.subtitle_confirm).performClick();
        // The download goes into Movies beside alpha.mp4, and the library item for that video then
        // records the file as its subtitle path.
        File saved = file("Movies/alpha.en.srt");
        scan.TestMedia.waitFor(() -> saved.getPath().equals(MediaLibrary.findItems(
                Collections.singletonList(file("Movies/alpha.mp4").getPath())).get(0).getSubtitlePath()));
        assertEquals(activity.getString(R.string.subtitle_download_succeed, "alpha.en.srt"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyKeywordAndNoNetworkGetTheirMessages() throws Exception {
        View search = search("gamma");
        ((EditText) search.findViewById(R.id.subtitle_edit)).setText("  ");
        search.findViewById(R.id.subtitle_confirm).performClick();
        settle();
        assertEquals(activity.getString(R.string.equize_edit_input_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(find(activity, SubtitleSearchDialog.class));

        ((EditText) search.findViewById(R.id.subtitle_edit)).setText("gamma");
        // With no active network the search fails at once with a toast. No progress dialog or
        // result dialog is shown.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        search.findViewById(R.id.subtitle_confirm).performClick();
        scan.TestMedia.waitFor(() -> activity.getString(R.string.subtitle_search_failed1).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find(activity, SubtitleProgressDialog.class));
        assertNull(find(activity, SubtitleResultDialog.class));
    }

    @Test
    public void aSavedLanguageChoiceIsSentWithTheSearch() throws Exception {
        View search = search("alpha");
        TextView languages = search.findViewById(R.id.subtitle_language);
        assertEquals("Languages: English", languages.getText().toString());
        Spanned text = (Spanned) languages.getText();
        // The language line holds a LinkSpan; clicking it opens the language picker dialog.
        text.getSpans(0, text.length(), LinkSpan.class)[0].onClick(languages);
        settle();

        // French added from the list of all languages, English taken off the chosen ones.
        View dialog = find(activity, SubtitleLanguageDialog.class).getView();
        RecyclerView all = dialog.findViewById(R.id.subtitle_language_recycler2);
        // The full list is scrolled to French first, because row only finds rows that are laid
        // out.
        all.scrollToPosition(LanguagePrefs.getSupportedLanguages().indexOf(new com.lb.country.Language("fr", "")));
        row(dialog, "French").performClick();
        // Recycler1 holds the chosen languages. Removing English there leaves French as the only
        // choice.
        row(dialog.findViewById(R.id.subtitle_language_recycler1), "English").findViewById(R.id.language_item_remove).performClick();
        dialog.findViewById(R.id.subtitle_confirm).performClick();
        settle();
        // The choice is saved as "code,name", which the label then shows as "Languages: French".
        assertEquals("fr,French", VideoSettings.getInstance().getSubtitleLanguage());
        assertEquals("Languages: French", languages.getText().toString());

        View results = results(search);
        assertEquals("Subtitles found\nalpha.fr.srt French,45 B\nCancel\nOK\n", scan.TestMedia.shownText(results));
        SubtitleRequest request = find(activity, SubtitleResultDialog.class).getArguments().getParcelable("request");
        // The request sent with the results holds the French choice as the three-letter id "fra"
        // under "sublanguageid".
        assertEquals("fra", ((HashMap<?, ?>) request.getQuery()[0]).get("sublanguageid"));
    }
}
