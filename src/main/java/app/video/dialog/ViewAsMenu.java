/*
 * Lets the user pick the video layout style, which is stored as an int in VideoSettings.
 * createItems checks the row that matches the stored style. onItemClick saves a new style, and
 * posts a LayoutChangeEvent carrying it as the second argument, only when the choice differs from
 * the stored one.
 */
package app.video.dialog;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import popup.BaseAnchoredPopup;
import app.popup.MenuItem2;
import app.model.LayoutChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.settings.VideoSettings;

public class ViewAsMenu extends BaseAnchoredPopup<BaseActivity> {

    /**
     * Package-private, so only classes in app.video.dialog can construct it.
     */
    ViewAsMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        popupWindow.dismiss();
        // Read before the switch so each case can skip an unchanged choice. For example, tapping
        // list while the style is 1 writes nothing and posts no event.
        int displayStyle = VideoSettings.getInstance().getVideoDisplayStyle();
        switch (menuItem.getTitleId()) {
            case R.string.view_as_full_title:
                if (displayStyle != 2) {
                    VideoSettings.getInstance().setVideoDisplayStyle(2);
                    EventBus.getDefault().post(new LayoutChangeEvent(1, 2, false));
                }
                break;
            case R.string.view_as_grid:
                if (displayStyle != 0) {
                    VideoSettings.getInstance().setVideoDisplayStyle(0);
                    EventBus.getDefault().post(new LayoutChangeEvent(1, 0, false));
                }
                break;
            case R.string.view_as_list:
                if (displayStyle != 1) {
                    VideoSettings.getInstance().setVideoDisplayStyle(1);
                    EventBus.getDefault().post(new LayoutChangeEvent(1, 1, false));
                }
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        int displayStyle = VideoSettings.getInstance().getVideoDisplayStyle();
        // Rows always come in the order list, grid, full title, with exactly one checked. A style
        // outside 0 to 2 leaves only the heading row.
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createTitle(R.string.view_as));
        // 0 = grid, 1 = list, 2 = full title
        switch (displayStyle) {
            case 1:
                list.add(MenuItem2.createCheckable(R.string.view_as_list, true));
                list.add(MenuItem2.createCheckable(R.string.view_as_grid, false));
                list.add(MenuItem2.createCheckable(R.string.view_as_full_title, false));
                break;
            case 2:
                list.add(MenuItem2.createCheckable(R.string.view_as_list, false));
                list.add(MenuItem2.createCheckable(R.string.view_as_grid, false));
                list.add(MenuItem2.createCheckable(R.string.view_as_full_title, true));
                break;
            case 0:
                list.add(MenuItem2.createCheckable(R.string.view_as_list, false));
                list.add(MenuItem2.createCheckable(R.string.view_as_grid, true));
                list.add(MenuItem2.createCheckable(R.string.view_as_full_title, false));
                break;
        }
        return list;
    }
}
