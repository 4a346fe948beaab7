/*
 * Popup menu that opens at the left edge of the window, just below its anchor. Subclasses must
 * override onItemClick and createItems, because the base versions here throw AbstractMethodError.
 */
package app.video.dialog;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import popup.BaseAnchoredPopup;
import app.popup.MenuItem2;

import app.util.ScreenUtil;
import util.DensityUtil;

public class AnchoredPopup extends BaseAnchoredPopup<BaseActivity> {

    public AnchoredPopup(BaseActivity activity, boolean transparent) {
        super(activity, transparent);
    }

    @Override
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        location[0] = 0;

        // The popup overlaps the anchor's bottom edge by 5dp when the navigation bar is shown, and
        // by 8 raw pixels otherwise.
        if (ScreenUtil.isNavigationBarShown(activity)) {
            location[1] += anchor.getHeight() - DensityUtil.dp2px(activity, 5);
        } else {
            location[1] += anchor.getHeight() - 8;
        }

        return location;
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        throw new AbstractMethodError();
    }

    @Override
    protected List createItems() {
        throw new AbstractMethodError();
    }
}
