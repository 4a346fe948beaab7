/*
 * An anchored popup offering list and grid layouts for the video folders, with the saved one
 * checked. A click on the other layout saves it and posts a LayoutChangeEvent.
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

/**
 * Layout choices for the video folders: 0 grid, 1 list. The style is saved before the folder
 * layout event is posted.
 */
public class VideoViewMenu extends BaseAnchoredPopup<BaseActivity> {

    public VideoViewMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        popupWindow.dismiss();
        int style;
        switch (menuItem.getTitleId()) {
            case R.string.view_as_grid:
                style = 0;
                break;
            case R.string.view_as_list:
                style = 1;
                break;
            default:
                // The title row and any unknown id end here with no save and no event.
                return;
        }
        // Picking the style already saved does nothing. For example, with 1 saved, tapping
        // view_as_list neither saves nor posts.
        if (style != VideoSettings.getInstance().getFolderDisplayStyle()) {
            VideoSettings.getInstance().setFolderDisplayStyle(style);
            EventBus.getDefault().post(new LayoutChangeEvent(1, style, true));
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        int style = VideoSettings.getInstance().getFolderDisplayStyle();
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createTitle(R.string.view_as));
        // List appears first although grid is style 0; each check goes by the saved number, not by
        // position.
        list.add(MenuItem2.createCheckable(R.string.view_as_list, style == 1));
        list.add(MenuItem2.createCheckable(R.string.view_as_grid, style == 0));
        return list;
    }
}
