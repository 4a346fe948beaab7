/*
 * Per-item menu for one media item. The entries depend on whether the item is a video, and each
 * click dismisses the popup before opening a dialog, screen or helper for that item. The artist
 * and album views build a lookup MediaSet and fill it through MediaLibrary on ThreadPool's
 * executor. They then return to the UI thread with runOnUiThread to start ActivityAlbumMusic with
 * the filled set.
 */
package app.menu;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import app.util.LockStateUtil;
import app.util.ClickThrottle;
import app.library.MediaLibrary;
import app.dialog.AlbumArtworkDialog;
import app.dialog.MusicDetailDialog;
import app.dialog.CommonDialog;
import request.DeleteRequestBuilder;
import app.settings.RingtoneHelper;
import app.thread.ThreadPool;
import app.popup.MenuItem2;
import popup.BaseAnchoredPopup;

import java.util.ArrayList;
import java.util.List;

public class SongMenuPopup extends BaseAnchoredPopup<BaseActivity> {

    private MediaItem mediaItem;

    public SongMenuPopup(BaseActivity activity, MediaItem mediaItem) {
        super(activity, false);
        this.mediaItem = mediaItem;
        // Called after mediaItem is stored, so code reached from init can read the item.
        init();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.edit_track_info:
                MusicDetailDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                AlbumArtworkDialog.newInstance(new AlbumData(mediaItem)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.add_to_list:
                // Unbraced if: only the next statement is guarded, so the screen opens only when
                // ClickThrottle.shouldAllowClick returns true.
                if (ClickThrottle.shouldAllowClick())
                    ActivityAddToPlayList.startWithItem(activity, mediaItem);
                break;
            case R.string.dlg_ringtone:
                // The ringtone is set from the item's file path, not from the item object.
                RingtoneHelper.setRingtone(activity, mediaItem.getPath());
                break;
            case R.string.video_delete:
                // Deletion goes through a CommonDialog of type 1 whose request holds just this one
                // item.
                CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().addItem(mediaItem)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_more_view_artist: {
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A set with id -4, named after the item's artist, is the lookup key.
                        // fillInfo runs on the executor thread, and the set it returns is what the
                        // screen is started with.
                        MediaSet mediaSet = new MediaSet(-4);
                        mediaSet.setName(mediaItem.getArtist());
                        MediaSet fillInfoSet = MediaLibrary.fillInfo(mediaSet);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, fillInfoSet);
                            }
                        });
                    }
                });
                break;
            }
            case R.string.dlg_more_view_album: {
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same path as the artist view, but with id -5 and the item's album name.
                        MediaSet mediaSet = new MediaSet(-5);
                        mediaSet.setName(mediaItem.getAlbum());
                        MediaSet fillInfoSet = MediaLibrary.fillInfo(mediaSet);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, fillInfoSet);
                            }
                        });
                    }
                });
                break;
            }
            case R.string.share:
                LockStateUtil.shareItem(activity, mediaItem);
                break;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        // For a video only edit_track_info and video_delete appear. Other items get eight entries
        // in this order, starting with add_to_list and ending with delete.
        if (!mediaItem.isVideo())
            menuItems.add(MenuItem2.create(R.string.add_to_list));
        if (!mediaItem.isVideo()) {
            menuItems.add(MenuItem2.create(R.string.dlg_more_view_album));
            menuItems.add(MenuItem2.create(R.string.dlg_more_view_artist));
        }
        menuItems.add(MenuItem2.create(R.string.edit_track_info));
        if (!mediaItem.isVideo()) {
            menuItems.add(MenuItem2.create(R.string.dlg_manage_artwork));
            menuItems.add(MenuItem2.create(R.string.dlg_ringtone));
            menuItems.add(MenuItem2.create(R.string.share));
        }
        menuItems.add(MenuItem2.create(R.string.video_delete));
        return menuItems;
    }

}
