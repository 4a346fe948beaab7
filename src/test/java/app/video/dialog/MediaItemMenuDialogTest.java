/*
 * Checks the file-info dialog for a video on the USB drive. The test writes a clip there, goes
 * from the main folder page through the Directory row into the file browser, switches it to the
 * USB listing, and opens the clip's info from its item menu. The path and the size are then read
 * back from the info dialog.
 */
package app.video.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.video.ActivityFile;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import app.video.LibraryScreens;
import app.video.VideoFolderFragmentTest;
import free.mediaplayer.hd.video.player.R;

public class MediaItemMenuDialogTest extends LibraryScreens {

    @Test
    public void usbFileMenuShowsTheFileInfo() throws Exception {
        File clip = new File(usbDrive(), "clip.mp4");
        // 3000 zero bytes make the size label predictable: 3000 / 1024 is about 2.93, shown as
        // "2.93 KB".
        Files.write(clip.toPath(), new byte[3000]);
        MainActivity main = launch();
        row(VideoFolderFragmentTest.folderPage(main), "Directory").performClick();
        // next takes the started ActivityFile intent, and open builds that activity so its views
        // can be clicked.
        ActivityFile files = open(ActivityFile.class, next(main, ActivityFile.class));
        pause();
        // The browser's USB entry switches the listing to the drive folder that usbDrive returned,
        // where clip.mp4 was written.
        files.findViewById(R.id.layout_file_usb).performClick();
        settle();
        row(files.findViewById(R.id.fl_container), "clip.mp4").findViewById(R.id.file_item_more).performClick();
        clickDialog(files, MediaItemMenuDialog.class, R.id.menu_video_info);
        View info = find(files, VideoInfoDialog2.class).getView();
        assertEquals(clip.getPath(), ((TextView) info.findViewById(R.id.tv_video_info_path2)).getText().toString());
        assertEquals("2.93 KB", ((TextView) info.findViewById(R.id.tv_video_info_size2)).getText().toString());
    }
}
