/*
 * Shows a two-entry popup for one media set: select and add. Select opens the mixed-list edit
 * screen with the set passed as the "set" extra, unless the set reports no items, in which case a
 * toast appears. Add hands the set to ActivitySelectMedia.start3.
 */
package app.video.dialog;

import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityMixedListEdit;
import com.prisario.music.activity.video.ActivitySelectMedia;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import popup.BaseAnchoredPopup;
import app.popup.MenuItem2;
import app.util.ToastUtil;

public class VideoSetPopupMenu extends BaseAnchoredPopup<BaseActivity> {

    /**
     * The set given at construction; both actions work on this same object.
     */
    private MediaSet mediaSet;

    public VideoSetPopupMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        init();
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        items.add(MenuItem2.create(R.string.main_menu_select));
        items.add(MenuItem2.create(R.string.add_songs));
        return items;
    }

    @Override
    protected void onItemClick(MenuItem2 action) {
        popupWindow.dismiss();
        switch (action.getTitleId()) {
            case R.string.main_menu_select:
                // A count of 0 keeps the edit screen from opening with an empty list.
                if (mediaSet.getCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    Intent intent = new Intent(activity, ActivityMixedListEdit.class);
                    // Putting an object into an Intent extra requires MediaSet to be Parcelable or
                    // Serializable; the private video menu uses the same "set" key.
                    intent.putExtra("set", mediaSet);
                    activity.startActivity(intent);
                }
                break;
            case R.string.add_songs:
                ActivitySelectMedia.start3(activity, mediaSet);
                break;
        }
    }
}
