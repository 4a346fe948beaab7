/*
 * An anchored popup that lists the folder sort keys, with the saved key checked, plus a reverse
 * entry. A click dismisses the popup, writes the sort key and reverse flag to VideoSettings, then
 * posts a MusicListChangedEvent.
 */
package app.video.dialog;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import popup.BaseAnchoredPopup;
import app.popup.MenuItem2;
import org.greenrobot.eventbus.EventBus;
import app.settings.VideoSettings;
import event.MusicListChangedEvent;

/**
 * Sort choices for the video folders: name, number of videos or date, plus reversing the order.
 * The keys are the ones the video folder comparators read.
 */
public class VideoSortMenu extends BaseAnchoredPopup<BaseActivity> {

    public VideoSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        popupWindow.dismiss();
        // A new sort key turns reverse off; reverse_all keeps the key and flips the direction.
        String sortStyle = null;
        boolean isReverse = false;
        switch (menuItem.getTitleId()) {
            case R.string.sort_name:
                sortStyle = "video_folder_name";
                break;
            case R.string.sort_video_amount:
                sortStyle = "video_folder_amount";
                break;
            case R.string.sort_date:
                sortStyle = "video_folder_date";
                break;
            case R.string.reverse_all:
                isReverse = !VideoSettings.getInstance().isFolderSortReverse();
                break;
            // Any other title, including the sort_by header, returns without saving or posting
            // anything.
            default:
                return;
        }
        // sortStyle stays null only for reverse_all, so the saved key is left as it is.
        if (sortStyle != null) {
            VideoSettings.getInstance().setFolderSortStyle(sortStyle);
        }
        // Example: reverse is false and reverse_all is tapped twice; the first tap saves true, the
        // second false. Picking sort_date after that saves false, whatever the flag was.
        VideoSettings.getInstance().setFolderSortReverse(isReverse);
        // Posted only after both settings are written, so anything reading them on this event sees
        // the new key and direction together.
        EventBus.getDefault().post(MusicListChangedEvent.create(1, -6));
    }

    @Override
    protected List<MenuItem2> createItems() {
        // Only the item whose key equals the saved style is checked; a style matching none of the
        // three leaves all unchecked. reverse_all has no check mark, so the current direction is
        // not shown.
        String style = VideoSettings.getInstance().getFolderSortStyle();
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createTitle(R.string.sort_by));
        list.add(MenuItem2.createCheckable(R.string.sort_name, "video_folder_name".equals(style)));
        list.add(MenuItem2.createCheckable(R.string.sort_video_amount, "video_folder_amount".equals(style)));
        list.add(MenuItem2.createCheckable(R.string.sort_date, "video_folder_date".equals(style)));
        list.add(MenuItem2.create(R.string.reverse_all));
        return list;
    }
}
