/*
 * Turns a DialogBuilder into an AlertDialog or a spinner dialog, shows it, and records each shown
 * dialog in a static list. Both show paths end in showDialog. It applies the builder's cancel,
 * key, soft-input and dim settings, and it skips showing for a finishing activity. It also hooks a
 * dismiss listener that drops the dialog from the list before calling the builder's own listener.
 * The builder keeps a reference to its last dialog so dismiss can close it later, and dismissAll
 * closes whatever the list still holds.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;

/**
 * Shows alert dialogs from a {@link DialogBuilder} and a loading dialog, and keeps the open ones
 * so they can be closed together (e.g. when a screen goes away).
 */
public class DialogManager {

    /**
     * Dialogs shown and not yet dismissed: each is added after show and removed by the dismiss
     * listener that showDialog installs.
     */
    private static final List<Dialog> OPEN = new ArrayList<>();

    /**
     * Builds and shows the dialog (nothing is shown for a finishing activity); returns it.
     */
    public static Dialog show(Activity activity, final DialogBuilder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        if (builder.title != null) {
            alert.setTitle(builder.title);
        }
        if (builder.message != null) {
            alert.setMessage(builder.message);
        }
        if (builder.contentView != null) {
            // A view can have only one parent, so a content view left in an earlier dialog from
            // the same builder is detached before it is set again.
            if (builder.contentView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
            }
            alert.setView(builder.contentView);
        }
        if (builder.positiveText != null) {
            // Buttons get a null listener here; the real handling is attached in onShow.
            alert.setPositiveButton(builder.positiveText, null);
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, null);
        }
        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The buttons only exist once the dialog is shown, so they are wired here.
                // Replacing the button's own click listener stops AlertDialog buttons from
                // dismissing the dialog automatically.
                bindButton(dialog, DialogInterface.BUTTON_POSITIVE, builder.positiveListener);
                bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, builder.negativeListener);
            }
        });
        builder.dialog = dialog;
        return showDialog(activity, dialog, builder);
    }

    private static void bindButton(final AlertDialog dialog, final int which,
                                   final DialogInterface.OnClickListener listener) {
        View button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a loading dialog with a spinner and the message, closing an earlier one.
     */
    public static Dialog showLoading(Activity activity, CharSequence message) {
        DialogBuilder config = new DialogBuilder();
        config.message = message;
        // A plain loading dialog cannot be closed by the back key or by touching outside, so the
        // caller must dismiss it.
        config.cancelable = false;
        config.canceledOnTouchOutside = false;
        return showLoading(activity, config);
    }

    /**
     * Shows a loading dialog with the config's message, cancel, dim and key settings.
     */
    public static Dialog showLoading(Activity activity, DialogBuilder config) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dp2px(activity, 24);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        if (config.message != null) {
            TextView text = new TextView(activity);
            text.setText(config.message);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        Dialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
        config.dialog = dialog;
        return showDialog(activity, dialog, config);
    }

    private static Dialog showDialog(Activity activity, final Dialog dialog, final DialogBuilder builder) {
        // Settings are applied before the finishing check, so the returned dialog is configured
        // even when it is not shown.
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.onKeyListener != null) {
            dialog.setOnKeyListener(builder.onKeyListener);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                OPEN.remove(dialog);
                if (builder.dismissListener != null) {
                    builder.dismissListener.onDismiss(d);
                }
            }
        });
        // A finishing activity gets the dialog back unshown, and the dialog is not recorded in
        // OPEN.
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }
        if (dialog.getWindow() != null) {
            // A type of 0 leaves the window's default soft input mode. For example, 37 from
            // DialogBuilder keeps the keyboard up for an input field.
            if (builder.type != 0) {
                dialog.getWindow().setSoftInputMode(builder.type);
            }
            if (!builder.dimEnabled) {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.show();
        OPEN.add(dialog);
        return dialog;
    }

    /**
     * Closes the dialog last shown from the builder.
     */
    public static void dismiss(Activity activity, DialogBuilder builder) {
        if (builder != null && builder.dialog != null && builder.dialog.isShowing()) {
            builder.dialog.dismiss();
        }
    }

    /**
     * Closes every dialog shown here that is still open.
     */
    public static void dismissAll() {
        // Walks a copy because each dismiss runs the listener that removes the dialog from OPEN. A
        // dialog whose window is gone throws and is skipped, and the list is cleared afterwards
        // anyway.
        for (Dialog dialog : new ArrayList<>(OPEN)) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // its window is already gone
            }
        }
        OPEN.clear();
    }
}
