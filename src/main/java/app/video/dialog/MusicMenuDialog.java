/*
 * Presents an action menu for a single media item within a given set and routes each row to the
 * audio controller, the library or another dialog. Both objects come from the fragment arguments
 * read in onCreateContentView, which also hides the hide row when the item cannot be hidden.
 * onClick then dismisses the dialog and dispatches on the row id. Removal edits the set through
 * MediaLibrary and then has AudioController refresh, while delete, info and hide hand the item on
 * to further dialogs.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;

import free.mediaplayer.hd.video.player.R;

import app.player2.AudioController;
import app.player2.MediaIdUtil;
import app.dialog.CommonDialog;
import app.dialog.MusicDetailDialog;
import request.DeleteRequestBuilder;
import app.theme.ThemeManager;
import app.util.ClickThrottle;
import app.util.LockStateUtil;
import app.settings.MediaUtils;
import app.library.MediaLibrary;
import app.base.BaseDialog;
import app.util.ToastUtil;

public class MusicMenuDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Read from the "music" argument. It also supplies the dialog title and decides whether the
     * hide row is shown.
     */
    private MediaItem mediaItem;
    /**
     * Read from the "set" argument. Only the remove row uses it, for the list id and the id-1
     * favourite check.
     */
    private MediaSet mediaSet;

    public static MusicMenuDialog newInstance(MediaItem item, MediaSet set) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", item);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.menu_music_play_next:
                // Only this row sets the play source before queueing, and it uses enqueueItemAt.
                // The add-to-queue row uses enqueueItemAfter and leaves the current source as it
                // is.
                AudioController.getInstance().setPlaySource(activity.getResources().getString(R.string.player_playlist));
                AudioController.getInstance().enqueueItemAt(mediaItem);
                break;
            case R.id.menu_music_add_to_queue:
                AudioController.getInstance().enqueueItemAfter(mediaItem);
                break;
            case R.id.menu_music_add_to_list:
                if (ClickThrottle.shouldAllowClick()) {
                    ActivityAddToPlayList.startWithItem(activity, mediaItem);
                }
                break;
            case R.id.menu_music_remove:
                // The item is wrapped in a one-element id list and removed from the list whose id
                // is the set's id. The boolean result only picks which toast text is shown.
                boolean isSuccess = MediaLibrary.removeFromList(mediaSet.getId(), MediaIdUtil.toList(mediaItem));
                ToastUtil.show(activity, isSuccess ? R.string.remove_success : R.string.remove_fail);
                // For the set with id 1, the item's favourite flag is also cleared and pushed to
                // the controller, whether or not the removal succeeded.
                if (mediaSet.getId() == 1) {
                    mediaItem.setFavorite(false);
                    AudioController.getInstance().updateItemField(mediaItem);
                }
                // Listeners are told the list changed on both success and failure.
                AudioController.getInstance().notifyListChanged();
                break;
            case R.id.menu_music_hide:
                VideoDialogs.showLockSingleDialog(activity, mediaItem, mediaItem.getMediaType(), false);
                break;
            case R.id.menu_music_delete:
                // Nothing is deleted here. A request holding just this one item goes to a
                // CommonDialog, which takes over from there.
                CommonDialog commonDialog = CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().addItem(mediaItem));
                commonDialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.menu_music_info:
                // Audio items get the music detail dialog, and any other item gets the video info
                // dialog.
                if (mediaItem.isAudio()) {
                    MusicDetailDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                } else {
                    VideoInfoDialog2.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                }
                break;
            case R.id.menu_music_share:
                LockStateUtil.shareItem(activity, mediaItem);
                break;
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("music");
            mediaSet = getArguments().getParcelable("set");
        }
        View view = inflater.inflate(R.layout.dialog_mixed_music_menu, null);
        ((TextView) view.findViewById(R.id.dialog_title_text)).setText(MediaUtils.getDisplayName(mediaItem));
        view.findViewById(R.id.menu_music_play_next).setOnClickListener(this);
        view.findViewById(R.id.menu_music_add_to_queue).setOnClickListener(this);
        view.findViewById(R.id.menu_music_add_to_list).setOnClickListener(this);
        view.findViewById(R.id.menu_music_remove).setOnClickListener(this);
        view.findViewById(R.id.menu_music_hide).setOnClickListener(this);
        // The row keeps its click listener but is shown only when canHide() returns true.
        view.findViewById(R.id.menu_music_hide).setVisibility(mediaItem.canHide() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.menu_music_delete).setOnClickListener(this);
        view.findViewById(R.id.menu_music_info).setOnClickListener(this);
        view.findViewById(R.id.menu_music_share).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }
}
