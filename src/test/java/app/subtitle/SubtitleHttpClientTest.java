/*
 * Checks that a subtitle download refuses a file name leading out of the target folder, using the
 * local subtitle server that TestMedia.subtitleServer starts, and then saves the same download
 * under a plain name.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.player2.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class SubtitleHttpClientTest {

    /** A file name from the service that leads out of the video's folder saves nothing. */
    @Test
    public void aDownloadIsSavedOnlyInsideTheFolder() throws Exception {
        File service = TestMedia.subtitleServer();
        // The server serves files from this folder, so the .srt written here is what the download
        // fetches.
        Files.write(new File(service, "plain.srt").toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHi\n".getBytes());
        File folder = Files.createTempDirectory("videos").toFile();
        SubtitleInfo info = new SubtitleInfo();
        info.setUrl(System.getProperty(SubtitleHttpClient.SERVER_URL_PROPERTY).replace("xml-rpc", "download/plain.srt.gz"));
        // Resolved against the folder, this name points into its parent, which is checked just
        // below.
        info.setFileName("../escaped.srt");
        assertNull(SubtitleHttpClient.downloadFile(info, folder.getPath()));
        assertFalse(new File(folder.getParentFile(), "escaped.srt").exists());
        info.setFileName("plain.srt");
        assertEquals(new File(folder, "plain.srt").getPath(), SubtitleHttpClient.downloadFile(info, folder.getPath()));
    }
}
