/*
 * Notifies registered listeners when a USB device is attached or detached. All state is static: a
 * listener list and at most one broadcast receiver, registered on the application for the attach
 * and detach actions. register adds a listener and registers the receiver the first time it is
 * needed. unregister removes a listener and unregisters the receiver once the last one is gone.
 * Both methods do nothing when DeviceUtils.isUsbSupported() is false.
 */
package app.usb;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.AppContext;
import utils.DeviceUtils;

/**
 * 监听接入的USB设备
 */

public class UsbDeviceMonitor {

    static class UsbEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String stateExtra = intent.getAction();

            if (stateExtra == null) return;

            // Iterating over a copy lets a listener call register or unregister from inside its
            // callback without a ConcurrentModificationException.
            Iterator<UsbListener> iterator = new ArrayList<>(listeners).iterator();
            switch (stateExtra) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    while (iterator.hasNext()) {
                        iterator.next().onUsbAttached();
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    while (iterator.hasNext()) {
                        iterator.next().onUsbDetached();
                    }
                    break;
            }
        }
    }

    private static List<UsbListener> listeners = new ArrayList<>();

    private static UsbEventReceiver receiver;

    public static void register(UsbListener listener) {
        if (DeviceUtils.isUsbSupported()) {
            // A duplicate registration is ignored, so each listener gets one callback per
            // broadcast.
            if (!listeners.contains(listener))
                listeners.add(listener);
            // A null receiver means nothing is registered yet; the one receiver is shared by every
            // listener.
            if (receiver == null) {
                Application application = AppContext.getInstance().getApplication();
                receiver = new UsbEventReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                application.registerReceiver(receiver, filter);
            }
        }
    }

    public static void unregister(UsbListener listener) {
        if (DeviceUtils.isUsbSupported()) {
            // The receiver is dropped only when this removal empties the list; if the application
            // is null, the receiver stays registered and the field keeps pointing to it.
            if (listeners.remove(listener) && listeners.size() == 0 && receiver != null) {
                Application application = AppContext.getInstance().getApplication();
                if (application != null) {
                    application.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        }
    }

    public interface UsbListener {
        void onUsbAttached();

        void onUsbDetached();
    }
}
