/*
 * Builds the overflow menu for a video list and runs the chosen action. The actions are resuming
 * the last played video, opening multi-select, the view-as and sort sub-popups, a refresh event,
 * or clearing the recent list through a confirmation dialog. The two actions that need library
 * data query it on the ThreadPool executor. They pass the results through BackgroundExecutor, and
 * that posted step decides between a toast and a launch.
 */
package app.video.dialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoEditActivity;

import free.mediaplayer.hd.video.player.R;

import app.thread.ThreadPool;
import app.dialog.CommonDialog;
import request.DeleteRequestBuilder;
import app.popup.MenuItem2;
import app.model.VideoRefreshEvent;
import app.util.MediaSetUtil;
import org.greenrobot.eventbus.EventBus;
import app.settings.PlayerLauncher;
import app.library.MediaLibrary;
import app.common.BackgroundExecutor;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Overflow menu for one video list. Its items depend on the set's id, so mediaSet is set before
 * init() runs.
 */
public class VideoListMenu extends AnchoredPopup {
    /**
     * May be null, in which case createItems treats it as a set other than -2. The select action
     * passes it to MediaLibrary and VideoEditActivity.
     */
    private MediaSet mediaSet;

    public VideoListMenu(BaseActivity activity, MediaSet mediaSet) {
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
                        // Both queries finish before the posted step, which only compares the two
                        // lists.
                        final List<MediaItem> otherItems = MediaLibrary.queryItems(1, new MediaSet(-9), false);
                        final List<MediaItem> lastPlayed = MediaLibrary.queryItems(1, new MediaSet(-2), false);
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (lastPlayed.isEmpty()) {
                                    ToastUtil.show(activity, R.string.none_last_play_video);
                                } else {
                                    // The first item of the set with id -2 is played inside the
                                    // set with id -9 when that set contains it (by equals), and
                                    // otherwise inside its own set. For example, with -9 holding
                                    // A, B, C and -2 starting with B, playback covers A, B, C
                                    // starting from B.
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
            case R.string.main_menu_select:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<MediaItem> mediaItems = MediaLibrary.queryItems(1, mediaSet, false);
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set shows a hint toast instead of opening the edit
                                // screen.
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
            case R.string.view_as:
                // This popup is already dismissed here, and the new sub-popup is shown on the same
                // anchor view it used.
                ViewAsMenu asMenu = new ViewAsMenu(activity);
                asMenu.show(anchorView);
                break;
            case R.string.sort_by:
                SortMenu sortMenu = new SortMenu(activity);
                sortMenu.show(anchorView);
                break;
            case R.string.video_menu_refresh:
                // Refresh is only announced. Subscribers to VideoRefreshEvent do the actual work.
                EventBus.getDefault().post(new VideoRefreshEvent());
                break;
            case R.string.video_menu_remove_recent:
                // The recent set is built by MediaSetUtil and wrapped in a delete request. The
                // CommonDialog carries out the removal after it is shown.
                CommonDialog.newInstanceWithData(4, new DeleteRequestBuilder().setMediaSet(MediaSetUtil.createRecentPlaySet(activity, 1))).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.video_menu_last_play));
        list.add(MenuItem2.create(R.string.main_menu_select));
        list.add(MenuItem2.createSubmenu(R.string.view_as));
        // A null set falls through to the else branch. Id -2 swaps sort and refresh for the
        // remove-recent row, and the first three rows are the same for every set.
        if (mediaSet != null && mediaSet.getId() == -2) {
            list.add(MenuItem2.create(R.string.video_menu_remove_recent));
        } else {
            list.add(MenuItem2.createSubmenu(R.string.sort_by));
            list.add(MenuItem2.create(R.string.video_menu_refresh));
        }
        return list;
    }
}
