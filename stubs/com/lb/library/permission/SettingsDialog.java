package com.lb.library.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dialog.DialogBuilder;
import dialog.DialogManager;

/**
 * Stands in for the maker's "go to settings" dialog (com.lb.library.permission): after a
 * permission was refused for good, it explains why and opens the app's system settings page;
 * the return arrives in the activity's onActivityResult under the request code.
 */
public class SettingsDialog {

    private final Activity activity;
    private final DialogBuilder params;
    private final int requestCode;

    private SettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.params = builder.params != null ? builder.params : new DialogBuilder();
        this.requestCode = builder.requestCode;
    }

    public void show() {
        if (params.positiveText == null) {
            params.positiveText = activity.getString(android.R.string.ok);
        }
        if (params.negativeText == null) {
            params.negativeText = activity.getString(android.R.string.cancel);
        }
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                try {
                    activity.startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException ignored) {
                    // No settings screen on this device: the dialog just closes.
                }
            }
        };
        DialogManager.show(activity, params);
    }

    public static class Builder {
        private final Activity activity;
        private DialogBuilder params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setParams(DialogBuilder params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
