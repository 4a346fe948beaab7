package com.prisario.base.activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Root of the app's dialogs.
 */
public abstract class BDialogFragment extends DialogFragment {

    /**
     * Shows the dialog unless its host already saved its state (the screen is going away), where
     * the plain show would throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!manager.isStateSaved()) {
            super.show(manager, tag);
        }
    }
}
