package com.lb.library.permission;

import android.app.Activity;

import dialog.DialogBuilder;

/**
 * Stands in for the maker's permission request (com.lb.library.permission): which permissions an
 * activity asks for under which request code, and the rationale dialog's texts.
 */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] perms;
    private final DialogBuilder params;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.perms = builder.perms;
        this.params = builder.params;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPerms() {
        return perms;
    }

    public DialogBuilder getParams() {
        return params;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] perms;
        private DialogBuilder params;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        /**
         * The rationale dialog shown before asking again, when the system says one is due.
         */
        public Builder setParams(DialogBuilder params) {
            this.params = params;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
