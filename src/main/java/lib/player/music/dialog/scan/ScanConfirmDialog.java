/*
 * Shows a yes/no dialog that stops the media scan service when the user confirms. The caller's
 * type is kept in the fragment arguments, so it survives the framework rebuilding the fragment.
 * The click handler reads the type back to decide whether the hosting activity closes as well.
 */
package lib.player.music.dialog.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisario.mediaplayer.service.MediaScanService;

import free.mediaplayer.hd.video.player.R;

/**
 * Asks before a running scan is given up. Type 2: leaving the scan screen; yes stops the scan and
 * closes the screen.
 */
public class ScanConfirmDialog extends DialogFragment {

    /**
     * The type goes into the arguments bundle, not a field, because a DialogFragment recreated by
     * the system gets only its arguments back.
     */
    public static ScanConfirmDialog newInstance(int type) {
        ScanConfirmDialog dialog = new ScanConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.slidingmenu_scan)
                .setMessage(R.string.h3_scan_leave_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment may already be detached when the click arrives. Then
                        // getActivity() is null and nothing happens, so the scan keeps running.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        MediaScanService.stopScan(activity.getApplicationContext());
                        // Only type 2 finishes the activity. With any other type the scan stops
                        // and the user stays on the current screen.
                        if (requireArguments().getInt("type") == 2) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
