/*
 * Offers a popup for choosing the video sort key and toggling reverse order, both stored in
 * VideoSettings. createItems builds rows that mirror the stored key. onItemClick maps the tapped
 * title either to a key string or to a new reverse flag. applySort then writes the settings and
 * posts a list-changed event so that list views can reorder.
 */
package app.video.dialog;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import popup.BaseAnchoredPopup;
import app.popup.MenuItem2;
import org.greenrobot.eventbus.EventBus;
import app.settings.VideoSettings;
import event.MusicListChangedEvent;

import java.util.ArrayList;
import java.util.List;

public class SortMenu extends BaseAnchoredPopup<BaseActivity> {

    public SortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        popupWindow.dismiss();
        // Stays null for the reverse row, which tells applySort to keep the stored key.
        String sortStyle = null;
        // Picking a sort order turns reverse order off
        boolean isReverse = false;
        switch (menuItem.getTitleId()) {
            case R.string.sort_date:
                sortStyle = "video_date";
                break;
            case R.string.sort_name:
                sortStyle = "video_name";
                break;
            case R.string.sort_size:
                sortStyle = "video_size";
                break;
            case R.string.sort_duration:
                sortStyle = "video_duration";
                break;
            case R.string.reverse_all:
                // Flips the stored flag and leaves the key unchanged. For example, with reverse
                // on, tapping this row writes false and keeps the current key.
                isReverse = !VideoSettings.getInstance().isVideoSortReverse();
                break;
            default:
                // Titles with no case, such as the heading row, close the popup without changing
                // settings or posting an event.
                return;
        }
        applySort(sortStyle, isReverse);
    }

    private static void applySort(String sortStyle, boolean reverse) {
        // The key is written only when a sort row was tapped, while the reverse flag is written on
        // every call.
        if (sortStyle != null) {
            VideoSettings.getInstance().setVideoSortStyle(sortStyle);
        }
        VideoSettings.getInstance().setVideoSortReverse(reverse);
        // Posted only after both settings are saved, so subscribers read the new values.
        EventBus.getDefault().post(MusicListChangedEvent.create(1, -1));
    }


    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createTitle(R.string.sort_by));
        String style = VideoSettings.getInstance().getVideoSortStyle();
        // The four key rows always appear in the order name, size, duration, date, with only the
        // stored key checked. A stored key that matches none of the four cases leaves just the
        // heading and the reverse row.
        switch (style) {
            case "video_date":
                list.add(MenuItem2.createCheckable(R.string.sort_name, false));
                list.add(MenuItem2.createCheckable(R.string.sort_size, false));
                list.add(MenuItem2.createCheckable(R.string.sort_duration, false));
                list.add(MenuItem2.createCheckable(R.string.sort_date, true));
                break;
            case "video_size":
                list.add(MenuItem2.createCheckable(R.string.sort_name, false));
                list.add(MenuItem2.createCheckable(R.string.sort_size, true));
                list.add(MenuItem2.createCheckable(R.string.sort_duration, false));
                list.add(MenuItem2.createCheckable(R.string.sort_date, false));
                break;
            case "video_duration":
                list.add(MenuItem2.createCheckable(R.string.sort_name, false));
                list.add(MenuItem2.createCheckable(R.string.sort_size, false));
                list.add(MenuItem2.createCheckable(R.string.sort_duration, true));
                list.add(MenuItem2.createCheckable(R.string.sort_date, false));
                break;
            case "video_name":
                list.add(MenuItem2.createCheckable(R.string.sort_name, true));
                list.add(MenuItem2.createCheckable(R.string.sort_size, false));
                list.add(MenuItem2.createCheckable(R.string.sort_duration, false));
                list.add(MenuItem2.createCheckable(R.string.sort_date, false));
                break;
        }
        // Reverse is a plain row rather than a checkable one, so the menu does not show whether
        // reverse is currently on.
        list.add(MenuItem2.create(R.string.reverse_all));
        return list;
    }
}
