package app.menu;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.model.LayoutChangeEvent;
import app.popup.MenuItem2;
import popup.BaseAnchoredPopup;
import prefs.MusicPreferences;

/**
 * Grid or list layout for one music set list (-5 albums, -4 artists, -8 genres), kept per list in
 * MusicPreferences. Style 0 is grid and 1 is list, as in LayoutChangeEvent.
 */
class ViewAsMenu extends BaseAnchoredPopup<BaseActivity> {

    private final int listType;

    ViewAsMenu(BaseActivity activity, int listType) {
        super(activity, true);
        this.listType = listType;
    }

    private void applyStyle(int style) {
        // Choosing the current layout writes nothing and posts no event.
        if (MusicPreferences.getInstance().getSetViewStyle(listType) != style) {
            MusicPreferences.getInstance().setSetViewStyle(listType, style);
            EventBus.getDefault().post(new LayoutChangeEvent(0, style, false));
        }
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.view_as_grid:
                applyStyle(0);
                break;
            case R.string.view_as_list:
                applyStyle(1);
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        int style = MusicPreferences.getInstance().getSetViewStyle(listType);
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createTitle(R.string.view_as));
        menuItems.add(MenuItem2.createCheckable(R.string.view_as_list, style == 1));
        menuItems.add(MenuItem2.createCheckable(R.string.view_as_grid, style == 0));
        return menuItems;
    }
}
