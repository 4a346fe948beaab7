/*
 * Builds the main overflow popup for the video screen, with icons, and carries out the chosen
 * action. The rows depend on the current set: the set with id -2 gets last play and remove-recent,
 * any other set gets refresh and sort, and every set ends with theme, equalizer and settings.
 * onItemClick dismisses the popup and dispatches on the row's title id. Actions that depend on
 * data query MediaLibrary on the ThreadPool executor and decide in a step posted to
 * BackgroundExecutor, while sub-popups, dialogs and activities are opened directly. onItemStyle
 * tints each icon for a light or dark theme.
 */
package app.video.dialog;

import android.graphics.Color;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ThemeActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.thread.ThreadPool;
import app.dialog.CommonDialog;
import request.DeleteRequestBuilder;
import app.popup.MenuItem2;
import app.theme.Theme;
import app.model.VideoRefreshEvent;
import app.util.EqualizerHelper;
import app.util.MediaSetUtil;
import org.greenrobot.eventbus.EventBus;
import app.settings.PlayerLauncher;
import app.library.MediaLibrary;
import app.common.BackgroundExecutor;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Main overflow menu. Its items depend on the set's id, so mediaSet is assigned before
 * init().
 */
public class VideoMainMenu extends AnchoredPopup {
    /**
     * Must be non-null. createItems calls getId() on it during init() without a check, and the
     * select action queries it.
     */
    private MediaSet mediaSet;

    public VideoMainMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        init();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        popupWindow.dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.video_menu_last_play:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Both sets are queried before the posted step chooses which list to play.
                        final List<MediaItem> otherItems = MediaLibrary.queryItems(1, new MediaSet(-9), false);
                        final List<MediaItem> lastPlayed = MediaLibrary.queryItems(1, new MediaSet(-2), false);
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty -2 set gives a toast and launches nothing.
                                if (lastPlayed.isEmpty()) {
                                    ToastUtil.show(activity, R.string.none_last_play_video);
                                } else {
                                    // If the set with id -9 contains the first item of the set
                                    // with id -2, that item plays within the -9 list. Otherwise
                                    // the -2 list plays from its first item. For example, with -9
                                    // = [A, B, C] and -2 = [C, ...], playback covers A, B, C
                                    // starting at C.
                                    if (!otherItems.isEmpty() && otherItems.contains(lastPlayed.get(0))) {
                                        PlayerLauncher.play(activity, otherItems, lastPlayed.get(0));
                                    } else {
                                        PlayerLauncher.play(activity, lastPlayed, lastPlayed.get(0));
                                    }
                                }
                            }
                        });
                    }
                });
                break;
            case R.string.select:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<MediaItem> mediaItems = MediaLibrary.queryItems(1, mediaSet, false);
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The edit activity starts only for a non-empty set; otherwise a
                                // hint toast is shown.
                                if (mediaItems.isEmpty()) {
                                    ToastUtil.show(activity, R.string.no_video_file_tips_main);
                                } else {
                                    VideoEditActivity.start(activity, mediaSet);
                                }
                            }
                        });
                    }
                });
                break;
            case R.string.video_left_menu_net_stream:
                // Opens the stream address dialog directly, with no library query.
                VideoDialogs.showVideoStreamInputDialog(activity);
                break;
            case R.string.video_menu_remove_recent:
                // The recent set is built by MediaSetUtil and wrapped in a delete request. The
                // CommonDialog carries out the removal.
                CommonDialog.newInstanceWithData(4, new DeleteRequestBuilder().setMediaSet(MediaSetUtil.createRecentPlaySet(activity, 1))).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.sort_by:
                // Sort and view-as each open a new popup on the anchor this popup used, after this
                // one is dismissed.
                SortMenu sortMenu = new SortMenu(activity);
                sortMenu.show(anchorView);
                break;
            case R.string.view_as:
                ViewAsMenu asMenu = new ViewAsMenu(activity);
                asMenu.show(anchorView);
                break;
            case R.string.video_menu_refresh:
                EventBus.getDefault().post(new VideoRefreshEvent());
                break;
            case R.string.equalizer:
                // The equalizer activity is started only from the callback handed to
                // EqualizerHelper.checkAndRun, never directly from here.
                EqualizerHelper.checkAndRun(activity, false, new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(activity, ActivityEqualizer.class);
                    }
                });
                break;
            case R.string.video_left_menu_theme:
                ThemeActivity.start(activity, true);
                break;
            case R.string.slidingmenu_setting:
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                break;
        }
    }

    @Override
    protected void onItemStyle(ImageView view, MenuItem2 item, Theme theme) {
        // The tint is set after the base styling, so it is the last color filter applied to the
        // icon. It is white on a dark theme and the fixed color 0xFF737373 otherwise.
        super.onItemStyle(view, item, theme);
        view.setColorFilter(theme.isDarkTheme() ? Color.WHITE : 0xFF737373);
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> list = new ArrayList<>();
        // Rows and their order differ by set. Id -2 gives select, network stream, last play, view
        // as and remove recent. Other ids give select, refresh, network stream, sort and view as.
        // Last play is listed only for -2, although onItemClick handles it for any set.
        if (mediaSet.getId() == -2) {
            list.add(MenuItem2.create(R.string.select).setIcon(R.drawable.vector_menu_edit));
            list.add(MenuItem2.create(R.string.video_left_menu_net_stream).setIcon(R.drawable.vector_menu_network));
            list.add(MenuItem2.create(R.string.video_menu_last_play).setIcon(R.drawable.vector_last_play));
            list.add(MenuItem2.create(R.string.view_as).setIcon(R.drawable.vector_menu_view_as));
            list.add(MenuItem2.create(R.string.video_menu_remove_recent).setIcon(R.drawable.vector_remove_all));
        } else {
            list.add(MenuItem2.create(R.string.select).setIcon(R.drawable.vector_menu_edit));
            list.add(MenuItem2.create(R.string.video_menu_refresh).setIcon(R.drawable.vector_menu_refresh));
            list.add(MenuItem2.create(R.string.video_left_menu_net_stream).setIcon(R.drawable.vector_menu_network));
            list.add(MenuItem2.create(R.string.sort_by).setIcon(R.drawable.vector_menu_sort));
            list.add(MenuItem2.create(R.string.view_as).setIcon(R.drawable.vector_menu_view_as));
        }
        // These three rows close both versions of the menu.
        list.add(MenuItem2.create(R.string.video_left_menu_theme).setIcon(R.drawable.vector_menu_skin));
        list.add(MenuItem2.create(R.string.equalizer).setIcon(R.drawable.vector_menu_eq));
        list.add(MenuItem2.create(R.string.slidingmenu_setting).setIcon(R.drawable.vector_menu_setting));
        return list;
    }
}
