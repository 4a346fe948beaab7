/*
 * Builds and handles the main overflow menu of the video screen: eight entries with icons, each
 * handled in onItemClick after the popup is dismissed. Some entries open screens. Refresh posts a
 * VideoRefreshEvent on the default EventBus for any subscriber, and sort and view-as open
 * follow-up popups on the same anchor. videoCount is fixed at construction and only affects the
 * select entry.
 */
package app.video.dialog;

import android.graphics.Color;
import android.widget.ImageView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ThemeActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.util.EqualizerHelper;
import org.greenrobot.eventbus.EventBus;
import app.model.VideoRefreshEvent;
import app.popup.MenuItem2;
import app.theme.Theme;
import app.util.ToastUtil;

public class VideoMainPopupMenu extends AnchoredPopup {

    /**
     * Decides whether select opens the folder edit screen or shows a toast; this class reads it
     * nowhere else.
     */
    private int videoCount;

    public VideoMainPopupMenu(BaseActivity activity, int videoCount) {
        super(activity, false);
        this.videoCount = videoCount;
        init();
    }

    @Override
    protected List<MenuItem2> createItems() {
        // Every entry added here has a matching case in onItemClick; an entry added without one
        // would only close the popup.
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        items.add(MenuItem2.create(R.string.select)
                .setIcon(R.drawable.vector_menu_edit));
        items.add(MenuItem2.create(R.string.video_menu_refresh)
                .setIcon(R.drawable.vector_menu_refresh));
        items.add(MenuItem2.create(R.string.video_left_menu_net_stream)
                .setIcon(R.drawable.vector_menu_network));
        items.add(MenuItem2.create(R.string.sort_by)
                .setIcon(R.drawable.vector_menu_sort));
        items.add(MenuItem2.create(R.string.view_as)
                .setIcon(R.drawable.vector_menu_view_as));
        items.add(MenuItem2.create(R.string.video_left_menu_theme)
                .setIcon(R.drawable.vector_menu_skin));
        items.add(MenuItem2.create(R.string.equalizer)
                .setIcon(R.drawable.vector_menu_eq));
        items.add(MenuItem2.create(R.string.slidingmenu_setting)
                .setIcon(R.drawable.vector_menu_setting));
        return items;
    }

    @Override
    protected void onItemClick(MenuItem2 action) {
        popupWindow.dismiss();
        switch (action.getTitleId()) {
            case R.string.select:
                // With no videos, the edit screen is not opened and a toast explains why.
                if (videoCount == 0) {
                    ToastUtil.show(activity,
                            R.string.no_video_file_tips_main);
                } else {
                    VideoFolderEditActivity.start(activity);
                }
                break;
            case R.string.video_left_menu_net_stream:
                VideoDialogs.showVideoStreamInputDialog(activity);
                break;
            case R.string.video_left_menu_theme:
                ThemeActivity.start(activity, true);
                break;
            case R.string.video_menu_refresh:
                // Refresh does no work in this class; it only posts the event for subscribers to
                // act on.
                EventBus.getDefault().post(new VideoRefreshEvent());
                break;
            case R.string.view_as:
                // Both follow-up popups are shown on the same anchorView as this menu.
                new VideoViewMenu(activity).show(anchorView);
                break;
            case R.string.sort_by:
                new VideoSortMenu(activity).show(anchorView);
                break;
            case R.string.equalizer:
                // The equalizer screen opens only from the callback given to checkAndRun.
                EqualizerHelper.checkAndRun(activity, false, new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(activity, ActivityEqualizer.class);
                    }
                });
                break;
            case R.string.slidingmenu_setting:
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                break;
        }
    }

    @Override
    protected void onItemStyle(ImageView view, MenuItem2 action,
                       Theme theme) {
        super.onItemStyle(view, action, theme);
        // Uses the same icon tint as the private video menu: white on dark themes and a fixed grey
        // otherwise.
        view.setColorFilter(theme.isDarkTheme() ? Color.WHITE : 0xFF737373);
    }
}
