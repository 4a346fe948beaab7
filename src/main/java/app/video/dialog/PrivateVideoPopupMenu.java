/*
 * Builds and handles the overflow menu for the private video list: select, sort, an optional
 * view-as entry and security settings. createItems decides which entries exist from videoCount.
 * onItemClick closes the popup first and then dispatches on the clicked item's title string id.
 * The select and sort branches each choose between two screens or menus based on the stored
 * counts. Follow-up menus are shown on the same anchorView as this popup.
 */
package app.video.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityMixedListEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.SecuritySettingActivity;
import com.prisario.music.activity.video.VideoEditActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.menu.MediaSetSortMenu;
import popup.BaseAnchoredPopup;
import app.popup.MenuItem2;
import app.settings.RequestCodes;
import app.theme.Theme;
import app.util.ToastUtil;

public class PrivateVideoPopupMenu extends AnchoredPopup {
    /**
     * Both counts are fixed at construction. videoCount controls whether view-as appears and which
     * select and sort routes run; privateCount decides whether select has anything to act on.
     */
    private int videoCount, privateCount;

    public PrivateVideoPopupMenu(BaseActivity activity, int privateCount, int videoCount) {
        super(activity, false);
        this.videoCount = privateCount;
        this.privateCount = videoCount;
        // init() is called only after both counts are stored, because createItems reads
        // videoCount.
        init();
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.main_menu_select)
                .setIcon(R.drawable.vector_menu_edit));
        items.add(MenuItem2.create(R.string.sort_by)
                .setIcon(R.drawable.vector_menu_sort));
        // The view-as entry is added only when videoCount is 0, so with a non-zero count the menu
        // has three entries instead of four.
        if (videoCount == 0) {
            items.add(MenuItem2.create(R.string.view_as)
                    .setIcon(R.drawable.vector_menu_view_as));
        }
        items.add(MenuItem2.create(R.string.security_settings)
                .setIcon(R.drawable.vector_menu_setting));
        return items;
    }

    @Override
    protected void onItemClick(MenuItem2 action) {
        // The popup is closed before any branch runs, including the branches that open a second
        // popup on the same anchor.
        popupWindow.dismiss();
        switch (action.getTitleId()) {
            case R.string.main_menu_select:
                // privateCount 0 shows a toast. Otherwise videoCount 0 opens VideoEditActivity,
                // and any other value opens ActivityMixedListEdit with the set.
                if (privateCount == 0) {
                    ToastUtil.show(activity, activity.getResources().getString(R.string.no_video_file_tips_private));
                } else if (videoCount == 0) {
                    VideoEditActivity.start(activity, new MediaSet(-14));
                } else {
                    Intent intent = new Intent(activity, ActivityMixedListEdit.class);
                    intent.putExtra("set", new MediaSet(-14));
                    activity.startActivity(intent);
                }
                break;
            case R.string.sort_by:
                BaseAnchoredPopup sortPopup;
                // videoCount picks the sort menu: SortMenu when 0, MediaSetSortMenu
                // otherwise.
                if (videoCount == 0) {
                    sortPopup = new SortMenu(activity);
                } else {
                    // The select and sort branches both build their MediaSet with the same id,
                    // -14.
                    sortPopup = new MediaSetSortMenu(activity, new MediaSet(-14));
                }
                sortPopup.show(anchorView);
                break;
            case R.string.view_as:
                new ViewAsMenu(activity).show(anchorView);
                break;
            case R.string.security_settings:
                Intent intent = new Intent(activity, SecuritySettingActivity.class);
                // The request code lets the hosting activity recognise the result when the
                // security screen returns.
                activity.startActivityForResult(intent, RequestCodes.REQUEST_SECURITY_SETTING);
                break;
        }
    }

    @Override
    protected void onItemStyle(ImageView view, MenuItem2 action,
                      Theme theme) {
        super.onItemStyle(view, action, theme);
        // After the base styling, icons are tinted white on dark themes and a fixed grey on light
        // ones.
        view.setColorFilter(theme.isDarkTheme() ? Color.WHITE : 0xFF737373);
    }
}
