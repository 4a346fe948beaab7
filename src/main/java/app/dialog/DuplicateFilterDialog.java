/*
 * Shows an anchored popup with two duplicate-filter options. Picking one closes the popup and
 * passes that item's title string id to the host ActivityFilterDuplicate.
 */
package app.dialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityFilterDuplicate;

import app.popup.MenuItem2;
import app.video.dialog.AnchoredPopup;
import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

public class DuplicateFilterDialog extends AnchoredPopup {

    public DuplicateFilterDialog(BaseActivity activity) {
        super(activity, true);
        init();
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.video_duplicate_filter_1));
        menuItems.add(MenuItem2.create(R.string.video_duplicate_filter_2));
        return menuItems;
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        // The cast means this popup must be opened from an ActivityFilterDuplicate; any other
        // BaseActivity makes the click throw ClassCastException.
        dismiss();
        ((ActivityFilterDuplicate) activity).onMenuItemSelected(item.getTitleId());
    }
}
