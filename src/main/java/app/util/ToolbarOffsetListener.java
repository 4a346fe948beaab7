/*
 * Maps AppBarLayout offset callbacks to three states for subclasses. onOffsetChanged is final, so
 * subclasses react only through onStateChanged.
 */
package app.util;

import com.google.android.material.appbar.AppBarLayout;

public abstract class ToolbarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public enum OffsetState {EXPANDED, COLLAPSED, IDLE}

    public ToolbarOffsetListener() {
        OffsetState initialState = OffsetState.IDLE;
    }


    public abstract void onStateChanged(AppBarLayout appBarLayout, OffsetState state, int offset);

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset runs from 0 down to minus the scroll range, so its absolute value is used.
        // With a range of 300, -300 gives COLLAPSED and -120 gives IDLE with 120.
        OffsetState state = i == 0 ? OffsetState.EXPANDED
                : Math.abs(i) >= appBarLayout.getTotalScrollRange() ? OffsetState.COLLAPSED : OffsetState.IDLE;
        onStateChanged(appBarLayout, state, Math.abs(i));
    }
}
