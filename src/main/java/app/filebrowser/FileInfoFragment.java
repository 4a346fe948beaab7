/*
 * Shows used and total space for internal storage, an SD card and a USB drive, and opens
 * FileBrowserFragment for the row tapped. loadData builds the list of storage paths, with index 0
 * for internal storage, then the SD card, and the USB path moved to the end. onDataLoaded fills
 * the rows with updateUsbLabels when DeviceUtils.isAndroidR is true, else with
 * updateStorageLabels. storageStatus tracks USB attach and detach, so the USB row opens only after
 * a full load has listed the drive. USB access without a readable path goes through a folder URI
 * that the user picks and that is saved in VideoSettings.
 */
package app.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.BaseFragment;
import app.common.BackgroundExecutor;
import app.util.ClickThrottle;
import utils.DeviceUtils;
import app.util.FileNameUtil;
import util.ListUtils;
import app.listener.Reloadable;
import app.settings.FolderPathHelper;
import app.settings.VideoSettings;
import app.theme.ThemeManager;
import app.usb.UsbDeviceMonitor;
import app.video.dialog.UsbPermissionDialog;

import com.prisario.music.activity.video.ActivityFile;
import com.lb.library.storage.StorageHelper;

import free.mediaplayer.hd.video.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileInfoFragment extends BaseFragment implements View.OnClickListener, Reloadable, UsbDeviceMonitor.UsbListener {
    /**
     * USB mount path; empty when no drive is known or after a detach.
     */
    private String usbPath = "";
    private List<String> storagePaths = new ArrayList<>();
    private TextView storageSizeView;
    private TextView sdcardSizeView;
    private TextView usbSizeView;
    private TextView usbTitleView;
    private ConstraintLayout usbLayout;
    private ConstraintLayout sdcardLayout;
    /**
     * USB drive stats from FolderPathHelper; a zero in either of the first two slots makes the USB
     * row show the folder name instead.
     */
    private long[] storageStats;
    private boolean hasUsbPath;
    // 1 after a USB attach, 2 once the USB path is listed, 3 after a detach
    private int storageStatus = -1;


    public static FileInfoFragment newInstance() {
        return new FileInfoFragment();
    }

    /**
     * Total bytes are block count times block size; the long cast keeps the product from
     * overflowing int, since 30,000,000 blocks of 4096 bytes come to 122,880,000,000 bytes.
     */
    private String formatTotalSize(Context context, String path) {
        StatFs statFs = new StatFs(path);
        return Formatter.formatFileSize(context, ((long) statFs.getBlockCount() * statFs.getBlockSize()));
    }

    /**
     * Used bytes are total blocks minus available blocks, times block size, all in long
     * arithmetic.
     */
    private String formatUsedSize(Context context, String path) {
        StatFs statFs = new StatFs(path);
        return Formatter.formatFileSize(context, ((long) statFs.getBlockCount() - statFs.getAvailableBlocks()) * statFs.getBlockSize());
    }

    /**
     * Fills rows by position: index 0 fills the internal row, index 1 shows the SD card row, and
     * index 2 shows the USB row and becomes usbPath; any further entries are ignored.
     */
    private void updateStorageLabels() {
        for (int i = 0, len = ListUtils.size(storagePaths); i < len; i++) {
            if (i == 0) {
                storageSizeView.setText(formatUsedSize(activity, storagePaths.get(0)) + " / " + formatTotalSize(activity, storagePaths.get(0)));
            } else if (i == 1) {
                sdcardLayout.setVisibility(View.VISIBLE);
                sdcardSizeView.setText(formatUsedSize(activity, storagePaths.get(1)) + " / " + formatTotalSize(activity, storagePaths.get(1)));
            } else if (i == 2) {
                usbLayout.setVisibility(View.VISIBLE);
                usbPath = storagePaths.get(2);
                usbSizeView.setText(formatUsedSize(activity, storagePaths.get(2)) + " / " + formatTotalSize(activity, storagePaths.get(2)));
                usbTitleView.setText(getResources().getString(R.string.file_manage_sdcard) + "1");
            }
        }

    }

    /**
     * Fills rows by matching: index 0 is internal storage, the entry equal to usbPath fills the
     * USB row, and any other entry shows the SD card row from index 1. The USB title gets a 1
     * suffix only when more than two paths are listed.
     */
    private void updateUsbLabels() {
        int len = ListUtils.size(storagePaths);
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                storageSizeView.setText(formatUsedSize(activity, storagePaths.get(0)) + " / " + formatTotalSize(activity, storagePaths.get(0)));
            } else {
                if (TextUtils.equals(storagePaths.get(i), usbPath)) {
                    usbLayout.setVisibility(View.VISIBLE);
                    if (storageStats[0] == 0 || storageStats[1] == 0) {
                        usbSizeView.setText(new File(usbPath).getName());
                    } else {
                        usbSizeView.setText(FolderPathHelper.formatStorageStats(activity, storageStats));
                    }
                    usbTitleView.setText(len <= 2 ? getResources().getString(R.string.file_manage_sdcard) :
                            getResources().getString(R.string.file_manage_sdcard) + "1");
                } else {
                    sdcardLayout.setVisibility(View.VISIBLE);
                    sdcardSizeView.setText(formatUsedSize(activity, storagePaths.get(1)) + " / " + formatTotalSize(activity, storagePaths.get(1)));
                }
            }

        }
        // A detach or an unknown USB path hides the row even if the loop showed it.
        if (storageStatus == 3 || TextUtils.isEmpty(usbPath)) {
            usbLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshData() {
        reloadData();
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        view.findViewById(R.id.layout_file_storage).setOnClickListener(this);
        sdcardLayout = view.findViewById(R.id.layout_file_sdcard);
        sdcardLayout.setVisibility(View.GONE);
        sdcardLayout.setOnClickListener(this);
        storageSizeView = view.findViewById(R.id.tv_file_storage_size);
        sdcardSizeView = view.findViewById(R.id.tv_file_sdcard_size);
        usbLayout = view.findViewById(R.id.layout_file_usb);
        usbLayout.setVisibility(View.GONE);
        usbLayout.setOnClickListener(this);
        usbSizeView = view.findViewById(R.id.tv_file_usb_size);
        usbTitleView = view.findViewById(R.id.tv_file_usb);
        reloadData();
        applyTheme(ThemeManager.getInstance().getTheme());
        StorageHelper.addListener(this);
        UsbDeviceMonitor.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_info;
    }

    @Override
    protected Object loadData(Object saveData) {
        List<String> paths = StorageHelper.getStoragePaths(activity);
        usbPath = FolderPathHelper.getStoragePath(activity, true);
        storageStats = FolderPathHelper.getStorageStats(activity, true);
        // The platform list may already hold the USB path; removing it first means it is appended
        // once at the end, if at all.
        if (paths.contains(usbPath)) {
            paths.remove(usbPath);
        }
        hasUsbPath = !TextUtils.isEmpty(usbPath);
        // Status 1 means just attached, and the USB path is added when it is known. With
        // non-null saveData the status stays 1, so USB taps are ignored until a later load.
        if (storageStatus == 1) {
            if (hasUsbPath) {
                paths.add(usbPath);
            }
            if (null != saveData) {
                return paths;
            }
        } else {
            // With no USB path, or after a detach, the list goes back without USB and the status
            // is kept, so the USB row stays closed.
            if (!hasUsbPath || storageStatus == 3) {
                return paths;
            }
            paths.add(usbPath);
        }
        // Reached after a full load that listed the drive, or from status 1 with no saveData. For
        // example, after an attach, reloadData(1) leaves the status at 1, and the reload 2000 ms
        // later reaches this line.
        storageStatus = 2;
        return paths;
    }

    @Override
    protected void onDataLoaded(Object saveData, Object data) {
        storagePaths = (List<String>) data;
        // Hidden first, so that only a row the label update shows again stays visible.
        sdcardLayout.setVisibility(View.GONE);
        if (DeviceUtils.isAndroidR()) {
            updateUsbLabels();
        } else {
            updateStorageLabels();
        }
        super.onDataLoaded(saveData, data);
    }

    @Override
    public boolean isLocationIndexEnabled() {
        return super.isLocationIndexEnabled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles the folder picked for USB access: read and write permission is granted and
        // persisted, and any failure is printed while the flow carries on.
        if (requestCode == 42 && intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    activity.grantUriPermission(activity.getPackageName(),
                            data,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.getContentResolver().
                            takePersistableUriPermission(
                                    data,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String name = new File(usbPath).getName();
                if (!TextUtils.isEmpty(name)) {
                    name += "%3A";
                } else {
                    name += "%3A";
                }

                // The picked URI is kept only when it ends with the USB folder name plus %3A; it
                // is then saved and the USB folder opens through it.
                if (data.toString().endsWith(name)) {
                    VideoSettings.getInstance().setUsbUri(data.toString());
                    FileBrowserFragment browserFragment = FileBrowserFragment.newInstance(2, usbPath, VideoSettings.getInstance().getUsbUri());
                    ((ActivityFile) activity).showFragment(browserFragment, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast after another are dropped.
        if (!ClickThrottle.shouldAllowClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_file_sdcard:
                ((ActivityFile) activity).showFragment(FileBrowserFragment.newRootInstance(1, storagePaths.get(1)), true);
                break;
            case R.id.layout_file_storage:
                ((ActivityFile) activity).showFragment(FileBrowserFragment.newRootInstance(0, storagePaths.get(0)), true);
                break;
            case R.id.layout_file_usb:
                // Ignored until loadData has listed the drive and set status 2.
                if (storageStatus != 2) {
                    return;
                }
                // Opens the drive when its path is valid or a saved folder URI exists; otherwise
                // the user is asked for access first.
                if (FileNameUtil.isValidPath(usbPath) || !TextUtils.isEmpty(VideoSettings.getInstance().getUsbUri())) {
                    ((ActivityFile) activity).showFragment(FileBrowserFragment.newInstance(2, usbPath, VideoSettings.getInstance().getUsbUri()), true);
                } else {
                    UsbPermissionDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listeners added in initViews.
        StorageHelper.removeListener(this);
        UsbDeviceMonitor.unregister(this);
    }


    @Override
    public void onUsbDetached() {
        // A detach forgets the drive and its saved URI; status 3 keeps later loads from listing it
        // until the next attach.
        storageStatus = 3;
        usbPath = "";
        VideoSettings.getInstance().setUsbUri("");
        reloadData();
    }

    @Override
    public void onUsbAttached() {
        storageStatus = 1;
        // Runs a quick reload with a non-null argument, then a second reload 2000 ms later without
        // one, which can move the status to 2.
        reloadData(1);
        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        }, 2000);
    }
}
