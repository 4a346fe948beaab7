/*
 * Shows a confirmation dialog over the current top activity and finishes that activity when the
 * user presses OK.
 */
package exit;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import free.mediaplayer.hd.video.player.R;
import util.AppContext;

/**
 * Asks before the launcher is left: OK closes the screen on top, Cancel stays.
 */
public class ExitHelper {

    public void show() {
        final Activity activity = AppContext.getInstance().getTopActivity();
        // The dialog needs a live window to attach to, so a missing or finishing activity gets
        // none.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_confirm_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the activity captured when the dialog was shown, not whichever
                        // activity is on top at click time.
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
