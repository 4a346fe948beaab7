/*
 * Tracks open popups in a static list so that all popups of one activity can be dismissed
 * together. Subclasses call register once their window exists. An entry then stays in the list
 * until onDismiss removes it by identity or dismissPopupsFor closes and drops every entry whose
 * activity matches. Because the list is static, an entry keeps its activity reachable until it is
 * removed.
 */
package app.base;

import android.app.Activity;
import android.widget.PopupWindow;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;

public class DismissablePopup implements PopupWindow.OnDismissListener {
    protected PopupWindow popupWindow;
    protected BaseActivity activity;
    private static final List<DismissablePopup> popups = new ArrayList<>();

    public static void dismissPopupsFor(final Activity ownerActivity) {
        ListUtils.removeIf(popups, new ListUtils.EventFilter<DismissablePopup>() {
            @Override
            public boolean accept(DismissablePopup dismissablePopup) {
                // Null entries and popups of other activities stay in the list; activities are
                // matched by reference.
                if (dismissablePopup == null || dismissablePopup.activity != ownerActivity) {
                    return false;
                }
                try {
                    // The listener is cleared first so that dismissing does not call onDismiss,
                    // which would remove from this same list during the pass; the outer removeIf
                    // drops the entry instead.
                    dismissablePopup.popupWindow.setOnDismissListener(null);
                    dismissablePopup.popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The entry is removed even when dismiss threw, so a failed popup does not stay in
                // the list.
                return true;
            }
        });
    }

    /**
     * Adds this popup to the registry once its window exists, so dismissPopupsFor can close it.
     */
    protected void register() {
        // Registering twice leaves two entries, and onDismiss removes both because it matches by
        // identity.
        popups.add(this);
    }

    @Override
    public void onDismiss() {
        ListUtils.removeIf(popups, new ListUtils.EventFilter<DismissablePopup>() {
            @Override
            public boolean accept(DismissablePopup dismissablePopup) {
                // Only this exact instance matches; other popups of the same activity stay.
                return dismissablePopup == DismissablePopup.this;
            }
        });
    }
}
