/*
 * Follows a USB drive through the app: the USB-host feature is switched on, attach and detach are
 * announced by broadcast, and the drive's row is checked on the folder page and in the file
 * manager overview. The first test uses a drive the app reads by path and browses it from both
 * places. The second uses a removable volume that needs a folder grant through the system
 * document-tree picker. It checks which picked trees are accepted and that the accepted one is
 * reused from VideoSettings.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.view.View;

import com.prisario.mediaplayer.entity.UsbFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.settings.VideoSettings;
import app.video.LibraryScreens;
import app.video.VideoFolderFragmentTest;
import app.video.dialog.UsbPermissionDialog;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class ActivityUsbDeviceTest extends LibraryScreens {

    @Before
    public void usbHost() {
        // Makes the package manager report USB host support before each test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
    }

    /**
     * Sends the broadcast to the app and runs the posted work. It then waits for any media scan
     * that set off, so the folder page has reloaded before the next check.
     */
    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        settle();
        TestMedia.waitForScan();
    }

    /**
     * Robolectric's StorageManager, whose volume list the tests change through its shadow.
     */
    private static StorageManager storage() {
        return RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
    }

    @Test
    public void attachedDriveIsListedAndBrowsedUntilItIsDetached() throws Exception {
        MainActivity launcher = launch();
        View folders = VideoFolderFragmentTest.folderPage(launcher);
        row(folders, "Directory").performClick();
        ActivityFile files = open(ActivityFile.class, next(launcher, ActivityFile.class));
        assertEquals(View.GONE, files.findViewById(R.id.layout_file_usb).getVisibility());

        File usb = usbDrive();
        // Writes 3000 zero bytes under an .mp4 name; the checks below only look for the name.
        Files.write(new File(usb, "clip.mp4").toPath(), new byte[3000]);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // The folder page lists the drive's path as its first line.
        TestMedia.waitFor(() -> TestMedia.shownText(layout(folders)).startsWith(usb.getPath() + "\n"));
        TestMedia.waitFor(() -> files.findViewById(R.id.layout_file_usb).isShown());
        // The file manager opens the drive once its second look, 2 s after the attach, found it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();

        // On the folder page, the drive's row is found by its path.
        row(folders, usb.getPath()).performClick();
        ActivityUsbDevice device = open(ActivityUsbDevice.class, next(launcher, ActivityUsbDevice.class));
        // Only the row lookup matters here; its result is unused.
        row(device.findViewById(R.id.fl_container), "clip.mp4");
        pause();
        // The overview's USB row opens the same drive inside the file manager's container.
        files.findViewById(R.id.layout_file_usb).performClick();
        settle();
        row(files.findViewById(R.id.fl_container), "clip.mp4");
        files.onBackPressed();
        settle();

        // The volume list is emptied before the detach, so the reload that the broadcast sets off
        // no longer finds the drive.
        shadowOf(storage()).resetStorageVolumeList();
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
        TestMedia.waitFor(() -> !TestMedia.shownText(layout(folders)).contains(usb.getPath()));
        assertFalse(files.findViewById(R.id.layout_file_usb).isShown());
    }

    @Test
    public void driveWithoutFileAccessAsksForItsFolderAndKeepsTheGrant() throws Exception {
        // A drive the app can't read by path: the system's folder picker grants it.
        File usb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ABCD-1234");
        // Adds a volume that is removable and mounted, under the app's files directory.
        shadowOf(storage()).addStorageVolume(new StorageVolumeBuilder("usb", usb, "USB drive",
                android.os.Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        MainActivity launcher = launch();
        View folders = VideoFolderFragmentTest.folderPage(launcher);
        pause();
        row(folders, usb.getPath()).performClick();
        // Confirming the permission dialog starts the folder picker for a result.
        clickDialog(launcher, UsbPermissionDialog.class, R.id.confirm);
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());

        // Another folder than the drive's root is refused.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3AMovies")));
        settle();
        // A tree below the drive's root is refused, and nothing is stored.
        assertEquals("", VideoSettings.getInstance().getUsbUri());
        String root = "content://com.android.externalstorage.documents/tree/ABCD-1234%3A";
        // The drive's root tree is accepted, stored in VideoSettings, and opened.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(root)));
        settle();
        assertEquals(root, VideoSettings.getInstance().getUsbUri());
        // The accepted grant opens ActivityUsbDevice with a UsbFile extra rooted at that tree URI.
        UsbFile opened = next(launcher, ActivityUsbDevice.class).getParcelableExtra("file");
        assertEquals(root, opened.getRootPath());

        // The grant is kept: the next tap opens the drive at once.
        pause();
        row(folders, usb.getPath()).performClick();
        assertEquals(root, ((UsbFile) next(launcher, ActivityUsbDevice.class).getParcelableExtra("file")).getRootPath());
        // The second tap shows no permission dialog.
        assertTrue(find(launcher, UsbPermissionDialog.class) == null);
    }
}
