/*
 * Shows a two-entry popup, rename and delete, for a single bookmark, drawn on its own background
 * with white 14sp text. Its own showPopup places it relative to the anchor. Rename hands the
 * bookmark to a rename dialog, and delete removes it from the media library and then announces the
 * removal on the default EventBus.
 */
package app.video.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.Bookmark;
import org.greenrobot.eventbus.EventBus;
import app.library.MediaLibrary;
import app.model.IndexedItem;
import popup.BaseAnchoredPopup;
import app.popup.MenuItem2;
import app.theme.Theme;
import util.DensityUtil;

public class VideoItemPopupMenu extends BaseAnchoredPopup<BaseActivity> {

    private Bookmark bookmarkItem;

    public VideoItemPopupMenu(BaseActivity activity, Bookmark bookmarkItem) {
        super(activity, false);
        this.bookmarkItem = bookmarkItem;
        init();
    }

    @Override
    protected Drawable createBackground() {
        return activity.getResources().getDrawable(R.drawable.video_bookmark_dialog_bg);
    }

    @Override
    protected void bindText(TextView view, MenuItem2 action,
                      Theme theme) {
        super.bindText(view, action, theme);
        // Text is white at 14sp regardless of the theme passed in, applied after the base binding.
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The cast requires the text view's parent to be a LinearLayout; any other layout params
        // type would throw ClassCastException.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = DensityUtil.dp2px(activity, 10);
        view.setLayoutParams(params);
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        items.add(MenuItem2.create(R.string.rename));
        items.add(MenuItem2.create(R.string.video_delete));
        return items;
    }

    @Override
    protected void onItemClick(MenuItem2 action) {
        popupWindow.dismiss();
        switch (action.getTitleId()) {
            case R.string.rename:
                VideoDialogs.showBookmarkRenameDialog(activity, bookmarkItem);
                break;
            case R.string.video_delete:
                MediaLibrary.deleteBookmark(bookmarkItem);
                // The event wraps the bookmark with index 0 and is posted only after the library
                // call returns.
                EventBus.getDefault().post(IndexedItem.of(0, bookmarkItem));
                break;
        }
    }

    @Override
    protected void showPopup(View anchor) {
        int[] location = getLocation(anchor);
        final int margin = DensityUtil.dp2px(activity, 8);
        // With the anchor at x 300, y 500 and 8dp equal to 16 pixels, the popup is placed at 284,
        // 484 in portrait and at 284, 500 in landscape.
        final int offsetX = location[0] - margin;
        final int offsetY;
        final boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the popup is only shifted horizontally
        offsetY = (isLandscape ? location[1] : location[1] - margin);
        popupWindow.showAtLocation(anchor, getGravity(), offsetX, offsetY);
    }
}
