package utils;

import android.content.pm.PackageManager;
import android.os.Build;

import util.AppContext;

/**
 * What the device and its Android version support.
 */
public class DeviceUtils {

    public static boolean isAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * USB host mode, which USB storage needs.
     */
    public static boolean isUsbSupported() {
        return AppContext.getInstance().getApplication().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /**
     * API 23+: MediaExtractor and the other newer media APIs the readers use.
     */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Playback speed (PlaybackParams) needs API 23.
     */
    public static boolean isSpeedSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * API 21+, where the platform limits the size of media session artwork.
     */
    public static boolean isSpecialDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
