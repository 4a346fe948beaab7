package app.settings;

import android.content.Context;

import app.dialog.SingleChoiceDialog;
import dialog.DialogBuilder;
import free.mediaplayer.hd.video.player.R;

/**
 * Builders for the app's alert and single-choice dialogs.
 */
public class DialogBuilderFactory {

    /**
     * An alert; callers set the title, message, buttons and listeners.
     */
    public static DialogBuilder createDialogBuilder(Context context) {
        return new DialogBuilder();
    }

    /**
     * A single-choice list whose rows use the app's check mark.
     */
    public static SingleChoiceDialog.Builder createListBuilder(Context context) {
        SingleChoiceDialog.Builder builder = new SingleChoiceDialog.Builder();
        builder.iconRes = R.drawable.h5_selector_radio;
        return builder;
    }
}
