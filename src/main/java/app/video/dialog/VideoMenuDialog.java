/*
 * Context menu for a single video. newInstance packs the item, the set it belongs to and the
 * surrounding list into the arguments, and onCreateContentView unpacks them, shows the item's name
 * and wires each entry to onClick. onClick first dismisses the menu, then dispatches on the view
 * id to other dialogs, activities or background work. Two entries depend on an external editor
 * package. Cut goes through runWithEditor, which offers a gift install first when one is
 * available. Edit goes through checkEditorInstalled and launches the editor only when the package
 * is present.
 */
package app.video.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoCutActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseDialog;
import org.greenrobot.eventbus.EventBus;
import app.util.ToastUtil;
import request.DeleteRequestBuilder;
import app.dialog.CommonDialog;
import event.MusicListChangedEvent;
import app.gift.GiftInstaller;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.player2.MediaIdUtil;
import app.select.ItemSelector;
import app.settings.MediaUtils;
import app.settings.PackageUtil;
import app.settings.PlayerLauncher;
import app.theme.ThemeManager;
import app.thread.ThreadPool;
import app.util.ClickThrottle;
import app.util.EqualizerHelper;
import app.util.LockStateUtil;
import gift.AppComponents;

public class VideoMenuDialog extends BaseDialog implements View.OnClickListener {

    private MediaItem mediaItem;
    private MediaSet mediaSet;
    private List<MediaItem> mediaList;

    public static VideoMenuDialog newInstance(MediaItem mediaItem, MediaSet mediaSet, ArrayList<MediaItem> mediaList) {
        VideoMenuDialog dialog = new VideoMenuDialog();
        Bundle args = new Bundle();
        args.putParcelable("MediaItem", mediaItem);
        args.putParcelable("MediaSet", mediaSet);
        args.putParcelableArrayList("MediaList", mediaList);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the three fields stay null, and every later use receives null.
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("MediaItem");
            mediaSet = getArguments().getParcelable("MediaSet");
            mediaList = getArguments().getParcelableArrayList("MediaList");
        }
        View view = inflater.inflate(R.layout.dialog_recent_video_entity_menu, null);
        ((TextView) view.findViewById(R.id.dialog_title_text)).setText(MediaUtils.getDisplayName(mediaItem));
        LinearLayout addToList = (LinearLayout) view.findViewById(R.id.menu_add_to_list);
        addToList.setVisibility(View.VISIBLE);
        addToList.setOnClickListener(this);
        LinearLayout playAsAudio = (LinearLayout) view.findViewById(R.id.menu_play_as_audio);
        playAsAudio.setVisibility(View.VISIBLE);
        playAsAudio.setOnClickListener(this);
        LinearLayout playAsAudio2 = (LinearLayout) view.findViewById(R.id.menu_rename_video);
        playAsAudio2.setVisibility(View.VISIBLE);
        playAsAudio2.setOnClickListener(this);
        LinearLayout playAsAudio3 = (LinearLayout) view.findViewById(R.id.menu_cut_video);
        playAsAudio3.setVisibility(View.VISIBLE);
        playAsAudio3.setOnClickListener(this);
        LinearLayout playAsAudio4 = (LinearLayout) view.findViewById(R.id.menu_hide_video);
        playAsAudio4.setVisibility(View.VISIBLE);
        playAsAudio4.setOnClickListener(this);
        LinearLayout playAsAudio5 = (LinearLayout) view.findViewById(R.id.menu_video_unhide);
        // The unhide entry is hidden and the hide entry is shown, so this menu treats the item as
        // visible.
        playAsAudio5.setVisibility(View.GONE);
        playAsAudio5.setOnClickListener(this);
        LinearLayout playAsAudio6 = (LinearLayout) view.findViewById(R.id.menu_video_subtitle);
        playAsAudio6.setVisibility(View.VISIBLE);
        playAsAudio6.setOnClickListener(this);
        LinearLayout playAsAudio7 = (LinearLayout) view.findViewById(R.id.menu_remove_video);
        playAsAudio7.setVisibility(View.VISIBLE);
        playAsAudio7.setOnClickListener(this);
        // The delete and info entries get no visibility change here, so whether they show depends
        // on the layout.
        view.findViewById(R.id.menu_delete_video).setOnClickListener(this);
        LinearLayout playAsAudio8 = (LinearLayout) view.findViewById(R.id.menu_share_video);
        playAsAudio8.setVisibility(View.VISIBLE);
        playAsAudio8.setOnClickListener(this);
        view.findViewById(R.id.menu_video_info).setOnClickListener(this);
        LinearLayout menu_edit_video = view.findViewById(R.id.menu_edit_video);
        menu_edit_video.setOnClickListener(this);
        menu_edit_video.setVisibility(View.VISIBLE);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }


    /**
     * Returns true only when the editor package is installed. Otherwise it either starts
     * installing the matching gift or shows the app wall, and returns false in both cases, so the
     * caller launches nothing on that tap.
     */
    private boolean checkEditorInstalled(Activity activity) {
        boolean isEditorInstalled = PackageUtil.isInstalled(activity, "media.moviestudio.video.maker");
        if (isEditorInstalled) {
            // already installed
            return true;
        } else {
            // check available gift
            GiftEntity validGift = AppComponents.getInstance().getGiftManager().findGift(new ItemSelector<GiftEntity>() {

                @Override
                public GiftEntity select(List<GiftEntity> list) {
                    // Picks the first gift that is not yet installed and has the key
                    // "veditorMaker", or returns null if there is none.
                    for (GiftEntity giftEntity : list) {
                        if (!giftEntity.isInstalled() && "veditorMaker".equals(giftEntity.getKey())) return giftEntity;
                    }
                    return null;
                }
            });
            if (validGift != null) {
                GiftInstaller.install(activity, validGift, null);
                return false;
            } else {
                if (!isEditorInstalled) {
                    AppComponents.getInstance().showAppWall(this.activity);
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Unlike checkEditorInstalled, this does not look for the package. If a matching gift is
     * found, postCallback is handed to GiftInstaller.install; otherwise postCallback runs straight
     * away.
     */
    private void runWithEditor(Activity activity, Runnable postCallback) {
        // check available gift
        GiftEntity validGift = AppComponents.getInstance().getGiftManager().findGift(new ItemSelector<GiftEntity>() {

            @Override
            public GiftEntity select(List<GiftEntity> list) {
                for (GiftEntity giftEntity : list) {
                    if (!giftEntity.isInstalled() && "veditorMaker".equals(giftEntity.getKey())) return giftEntity;
                }
                return null;
            }
        });
        if (validGift != null) {
            GiftInstaller.install(activity, validGift, postCallback);
        } else {
            postCallback.run();
        }
    }

    @Override
    public void onClick(View v) {
        // The menu closes before any action is dispatched. The activity field is still used by
        // every branch below.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_add_to_list:
                // Only this entry is guarded against rapid repeat taps.
                if (ClickThrottle.shouldAllowClick())
                    ActivityAddToPlayList.startWithItem(activity, mediaItem);
                return;
            case R.id.menu_play_as_audio:
                // The play source label is set before the list is handed to the audio player.
                AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(mediaSet, mediaItem));
                PlayerLauncher.playAsAudio(activity, mediaList, mediaItem);
                return;
            case R.id.menu_rename_video:
                VideoDialogs.showVideoRenameDialog(activity, mediaItem);
                return;
            case R.id.menu_cut_video:
                runWithEditor(activity, new Runnable() {

                    @Override
                    public void run() {
                        // Cutting needs API level 18 or higher; older devices only get a toast.
                        if (Build.VERSION.SDK_INT >= 18) {
                            if (AudioController.getInstance().isPlaying()) {
                                AudioController.getInstance().pause();
                            }
                            VideoCutActivity.start(activity, mediaItem);
                            // Needs a non-null mediaSet. It flags a refresh only when the host is
                            // MainActivity and the set's id is -1.
                            if (activity instanceof MainActivity && mediaSet.getId() == -1) {
                                EqualizerHelper.setNeedRefresh(true);
                            }
                        } else {
                            ToastUtil.show(activity, R.string.version_error);
                        }
                    }
                });
                return;
            case R.id.menu_hide_video:
                VideoDialogs.showLockSingleDialog(activity, mediaItem, 1, false);
                return;
            case R.id.menu_video_unhide:
                VideoDialogs.showUnhideSingleDialog(activity, mediaItem, 1);
                return;
            case R.id.menu_video_subtitle:
                SubtitleSearchDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                return;
            case R.id.menu_remove_video:
                // The library removal runs on the thread pool. On success it posts a
                // MusicListChangedEvent for this set's id so that lists can update.
                ThreadPool.getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (MediaLibrary.removeFromList(mediaSet.getId(), MediaIdUtil.toList(mediaItem))) {
                            ToastUtil.show(activity, R.string.remove_success);
                            EventBus.getDefault().post(MusicListChangedEvent.create(1, mediaSet.getId()));
                        } else {
                            ToastUtil.show(activity, R.string.remove_fail);
                        }
                    }
                });
                return;
            case R.id.menu_delete_video:
                // Deletion is not done here; it goes through a CommonDialog that carries a delete
                // request for this one item.
                CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().addItem(mediaItem)).show(activity.getSupportFragmentManager(), null);
                return;
            case R.id.menu_share_video:
                LockStateUtil.shareItem(activity, mediaItem);
                return;
            case R.id.menu_video_info:
                VideoInfoDialog2.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                return;
            case R.id.menu_edit_video:
                if (checkEditorInstalled(activity)) {
                    // Launches the external editor by an explicit component and passes the video
                    // path in the "videomaker_extra_path" extra. startActivity throws
                    // ActivityNotFoundException if no such activity exists.
                    ComponentName componentName = new ComponentName("media.moviestudio.video.maker", "com.prisario.videoeditor.activity.EditorActivity");
                    Intent intent = new Intent();
                    intent.putExtra("videomaker_extra_path", mediaItem.getPath());
                    intent.setComponent(componentName);
                    activity.startActivity(intent);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        // If the item reports itself as hidden when the dialog pauses, the menu is closed instead
        // of being left showing it.
        if (this.mediaItem != null && this.mediaItem.isHidden()) {
            dismiss();
        }
        super.onPause();
    }
}
