/*
 * Popup menu of share and video info actions, plus add-to-playlist for any media set whose id is
 * not -14, all applied to a fixed list of media items. Each click first dismisses the popup, then
 * dispatches on the item's title resource id.
 */
package app.video.dialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityAddToPlayList;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.popup.MenuItem2;

import app.util.ClickThrottle;
import app.util.LockStateUtil;

import util.ListUtils;
import app.util.ToastUtil;

public class MediaItemMenuPopup extends AnchoredPopup {
    private List<MediaItem> items;
    private MediaSet mediaSet;

    /**
     * @param activity   BaseActivity
     * @param mediaSet   列表
     * @param mediaItems 要操作到{@link MediaItem}列表.
     */
    public MediaItemMenuPopup(BaseActivity activity, MediaSet mediaSet, List<MediaItem> mediaItems) {
        super(activity, false);
        this.mediaSet = mediaSet;
        this.items = mediaItems;
        init();
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        popupWindow.dismiss();
        int menuId = item.getTitleId();
        if (menuId != R.string.add_to_list) {
            if (menuId != R.string.share) {
                // One item opens the single-item info dialog. Any other count, including zero,
                // opens the details dialog with a copy of the list.
                if (menuId == R.string.video_info) {
                    (items.size() == 1 ? VideoInfoDialog2.newInstance(items.get(0))
                            : VideoDetailsDialog.newInstance(new ArrayList<>(items)))
                            .show(activity.getSupportFragmentManager(), null);
                }
            } else {
                // Sharing does nothing on an empty selection; one item and several items go
                // through different share calls.
                if (ListUtils.size(items) == 0) {
                    return;
                }
                if (items.size() == 1) {
                    LockStateUtil.shareItem(activity, items.get(0));
                } else {
                    LockStateUtil.shareItems(activity, items);
                }
            }
        } else {
            // Unlike share, an empty selection shows a toast here. Otherwise the tap is ignored
            // whenever ClickThrottle.shouldAllowClick() refuses it.
            if (items.isEmpty()) {
                ToastUtil.show(activity, R.string.select_musics_empty);
                return;
            }
            if (ClickThrottle.shouldAllowClick()) {
                ActivityAddToPlayList.startWithItems(activity, items);
            }
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> listMenu = new ArrayList<>();
        listMenu.add(MenuItem2.create(R.string.share));
        listMenu.add(MenuItem2.create(R.string.video_info));
        if (mediaSet.getId() != -14) {
            listMenu.add(MenuItem2.create(R.string.add_to_list));
        }
        return listMenu;
    }
}
