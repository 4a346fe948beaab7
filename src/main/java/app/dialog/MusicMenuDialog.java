/*
 * Offers an action menu for one music item shown inside a media set, then runs the chosen action.
 * newInstance stores the item and its set in the arguments; onCreateContentView reads them, shows
 * or hides rows by the item's hidden flag and the set id, and wires each visible row to onClick.
 * onClick closes this menu first. It then either runs the action at once or builds a follow-up
 * dialog, which is shown at the end through the activity's fragment manager.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.video.ActivityAddToPlayList;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseDialog;
import request.DeleteRequestBuilder;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.player2.MediaIdUtil;
import app.settings.RingtoneHelper;
import app.theme.ThemeManager;
import app.util.ClickThrottle;
import app.util.LockStateUtil;
import app.util.MediaItemTitle;
import app.video.dialog.VideoDialogs;

public class MusicMenuDialog extends BaseDialog implements View.OnClickListener {

    private MediaItem mediaItem;
    /**
     * Set the item was opened from; its id decides whether Remove or Delete is offered, and which
     * list Remove edits.
     */
    private MediaSet set;

    public static MusicMenuDialog newInstance(MediaItem item, MediaSet set, boolean isFile) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", item);
        bundle.putParcelable("set", set);
        bundle.putBoolean("is_file", isFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // The menu is dismissed before any action runs, including the cases that open another
        // dialog or activity.
        dismiss();
        // Stays null for actions that run directly; only the info, artwork and delete cases assign
        // it.
        BDialogFragment dialog = null;
        switch (view.getId()) {
            case R.id.menu_music_info:
                dialog = MusicDetailDialog.newInstance(mediaItem);
                break;
            case R.id.menu_music_share:
                LockStateUtil.shareItem(activity, mediaItem);
                break;
            case R.id.menu_music_ringtone:
                RingtoneHelper.setRingtone(activity, mediaItem.getPath());
                break;
            case R.id.menu_music_manager_artwork:
                dialog = AlbumArtworkDialog.newInstance(new AlbumData(mediaItem));
                break;
            case R.id.menu_music_delete:
                dialog = CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().addItem(mediaItem));
                break;
            case R.id.menu_music_remove:
                // Removes only the item's membership in this set. When the set id is 1, the item's
                // favorite flag is also cleared and the changed item is passed to
                // AudioController.updateItemField.
                MediaLibrary.removeFromList(set.getId(), MediaIdUtil.toList(mediaItem));
                if (set.getId() == 1) {
                    mediaItem.setFavorite(false);
                    AudioController.getInstance().updateItemField(mediaItem);
                }
                // Listeners are told about the list change for every set id, whether or not the id
                // is 1.
                AudioController.getInstance().notifyListChanged();
                break;
            case R.id.menu_music_play_next:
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
            case R.id.menu_music_trim:
                ActivityAudioEditor.launch(activity, mediaItem);
                break;
            case R.id.menu_music_hide:
                // Hide and unhide both pass the item's own media type; hide also passes false as
                // its last argument.
                VideoDialogs.showLockSingleDialog(activity, mediaItem, mediaItem.getMediaType(), false);
                break;
            case R.id.menu_music_unhide:
                VideoDialogs.showUnhideSingleDialog(activity, mediaItem, mediaItem.getMediaType());
                break;
        }
        // All follow-up dialogs share this one show call, which runs after dismiss has already
        // been requested above.
        if (dialog != null) {
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("music");
            set = getArguments().getParcelable("set");
            getArguments().getBoolean("is_file");
        }
        View view = inflater.inflate(R.layout.dialog_music_entity_menu, null);
        ((TextView) view.findViewById(R.id.dialog_title_text)).setText(MediaItemTitle.getDisplayTitle(mediaItem));
        view.findViewById(R.id.menu_music_play_next).setOnClickListener(this);
        view.findViewById(R.id.menu_music_add_to_queue).setOnClickListener(this);
        LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.menu_music_add_to_list);
        // Hidden items lose the add-to-list, trim, ringtone, artwork and share rows and gain
        // unhide instead; the info, play-next and queue rows stay for every item.
        listLayout.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
        listLayout.setOnClickListener(this);
        LinearLayout trimLayout = (LinearLayout) view.findViewById(R.id.menu_music_trim);
        trimLayout.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
        trimLayout.setOnClickListener(this);
        LinearLayout ringtoneLayout = (LinearLayout) view.findViewById(R.id.menu_music_ringtone);
        ringtoneLayout.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
        ringtoneLayout.setOnClickListener(this);
        LinearLayout artworkLayout = (LinearLayout) view.findViewById(R.id.menu_music_manager_artwork);
        artworkLayout.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
        artworkLayout.setOnClickListener(this);
        LinearLayout hideLayout = (LinearLayout) view.findViewById(R.id.menu_music_hide);
        // The hide row is always gone in this menu, whatever the item's state.
        hideLayout.setVisibility(View.GONE);
        LinearLayout unhideLayout = (LinearLayout) view.findViewById(R.id.menu_music_unhide);
        unhideLayout.setVisibility(mediaItem.isHidden() ? View.VISIBLE : View.GONE);
        unhideLayout.setOnClickListener(this);
        view.findViewById(R.id.menu_music_info).setOnClickListener(this);
        LinearLayout removeLayout = (LinearLayout) view.findViewById(R.id.menu_music_remove);
        // Remove and Delete are mutually exclusive. Ids -11, -2 and any positive id show Remove,
        // and every other id shows Delete: for example, id 3 offers Remove, while id 0 or -5
        // offers Delete.
        removeLayout.setVisibility(set.getId() == -11 || set.getId() == -2 || set.getId() > 0 ? View.VISIBLE : View.GONE);
        removeLayout.setOnClickListener(this);
        LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.menu_music_delete);
        deleteLayout.setVisibility(set.getId() == -11 || set.getId() == -2 || set.getId() > 0 ? View.GONE : View.VISIBLE);
        deleteLayout.setOnClickListener(this);
        LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.menu_music_share);
        shareLayout.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
        shareLayout.setOnClickListener(this);
        // Theming runs last, after every row has its visibility and listener set.
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

}
