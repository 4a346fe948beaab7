/*
 * Offers an action menu for a whole media set: play, play next, queue, share, rename, delete,
 * artwork, home-screen shortcut, add to playlist and hide. newInstance stores the set in the
 * arguments; onCreateContentView reads it and shows each row only for certain set ids, and onClick
 * dismisses the menu before running the chosen action. Actions that need items fetch them from
 * MediaLibrary, using getPlaylistItems for positive ids and queryItems otherwise; play-next is the
 * exception and always queries. Play-next and hide run off the UI thread through AsyncExecutor.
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
import com.prisario.music.activity.video.ActivityAddToPlayList;

import free.mediaplayer.hd.video.player.R;

import java.util.List;

import app.base.BaseDialog;
import app.common.BackgroundExecutor;
import app.util.ToastUtil;
import request.DeleteRequestBuilder;
import app.media.AsyncExecutor;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.settings.MediaUtils;
import app.settings.PlayerLauncher;
import app.home.HomeScreenSupport;
import app.theme.ThemeManager;
import app.util.ClickThrottle;
import app.util.HomeShortcutHelper;
import app.util.LockStateUtil;

public class SetMenuDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set the menu acts on; its id drives both row visibility and which query fetches its items.
     */
    private MediaSet set;

    public static SetMenuDialog newInstance(MediaSet set) {
        SetMenuDialog dialog = new SetMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismiss is requested first, before any follow-up dialog is shown or activity started.
        dismiss();
        BDialogFragment dialog = null;
        switch (view.getId()) {
            case R.id.menu_music_rename_list:
                // Target 1 makes NewPlaylistDialog rename this set instead of creating a playlist,
                // with list type 0.
                dialog = NewPlaylistDialog.newSetDialog(set, 1, 0);
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.menu_music_manager_artwork:
                dialog = AlbumArtworkDialog.newInstance(new AlbumData(set));
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.menu_music_delete_list:
                // Delete-list and plain delete build the same request from the set, but pass 3 and
                // 1 respectively to CommonDialog.
                dialog = CommonDialog.newInstanceWithData(3, new DeleteRequestBuilder().setMediaSet(set));
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.menu_music_share:
                List<MediaItem> shareList;
                // Positive ids read playlist membership; every other id goes through queryItems
                // with false as the last argument, whatever its sign.
                if (set.getId() > 0) {
                    shareList = MediaLibrary.getPlaylistItems(set);
                } else {
                    shareList = MediaLibrary.queryItems(0, set, false);
                }
                // An empty set only shows a toast, and nothing is shared.
                if (shareList.isEmpty()) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    LockStateUtil.shareItems(activity, shareList);
                }
                break;
            case R.id.menu_music_delete:
                dialog = CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().setMediaSet(set));
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.menu_music_play:
                List<MediaItem> playList;
                if (set.getId() > 0) {
                    playList = MediaLibrary.getPlaylistItems(set);
                } else {
                    // For ids at or below zero, the last queryItems flag is true for negative ids
                    // and false for 0.
                    playList = MediaLibrary.queryItems(0, set, set.getId() >= 0 ? false : true);
                }
                if (playList.isEmpty()) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    MediaItem musicItem = playList.get(0);
                    // The play source is set to the set's display title before playback starts at
                    // the first item of the list.
                    AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(set, musicItem));
                    PlayerLauncher.play(activity, playList, musicItem);
                }
                break;
            case R.id.menu_music_play_next:
                // query in the background, then hand the list to the player
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> list = MediaLibrary.queryItems(0, set, set.getId() < 0);
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().enqueueListAt(list);
                            }
                        });
                    }
                });
                break;
            case R.id.menu_music_add_to_queue:
                List<MediaItem> queueList;
                if (set.getId() > 0) {
                    queueList = MediaLibrary.getPlaylistItems(set);
                } else {
                    // Items are chosen the same way as for play, then enqueueItems receives the
                    // whole list.
                    queueList = MediaLibrary.queryItems(0, set, set.getId() >= 0 ? false : true);
                }
                if (queueList.isEmpty()) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    AudioController.getInstance().enqueueItems(queueList);
                }
                break;
            case R.id.menu_music_add_to_list:
                if (ClickThrottle.shouldAllowClick()) {
                    ActivityAddToPlayList.startWithSet(activity, set);
                }
                break;
            case R.id.menu_music_add_to_home_screen:
                HomeShortcutHelper.addShortcut(activity, set);
                break;
            case R.id.menu_music_hide_from_list:
                // Hiding runs off the UI thread: the set is first marked hidden in the library,
                // then the controller removes the folder by the set's name.
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaLibrary.setFolderHidden(set, true);
                        AudioController.getInstance().removeFolder(set.getName());
                    }
                });
                break;
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            set = getArguments().getParcelable("set");
        }
        View view = inflater.inflate(R.layout.dialog_music_set_menu, null);
        ((TextView) view.findViewById(R.id.dialog_title_text)).setText(set.getId() == -6 ? set.getDisplayName() : set.getName());

        // Play, play next and add to queue are wired for every set id.
        view.findViewById(R.id.menu_music_play).setOnClickListener(this);
        view.findViewById(R.id.menu_music_play_next).setOnClickListener(this);
        view.findViewById(R.id.menu_music_add_to_queue).setOnClickListener(this);
        LinearLayout renameListLayout = (LinearLayout) view.findViewById(R.id.menu_music_rename_list);
        // Rename and delete-list need an id above 1, so ids 0 and 1 never show them; for id 5 both
        // appear.
        renameListLayout.setVisibility(set.getId() > 1 ? View.VISIBLE : View.GONE);
        renameListLayout.setOnClickListener(this);
        LinearLayout addListLayout = (LinearLayout) view.findViewById(R.id.menu_music_add_to_list);
        // Add to playlist is offered only for the seven listed negative ids, never for positive
        // ones.
        addListLayout.setVisibility(set.getId() == -5 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8 || set.getId() == -3 || set.getId() == -2 || set.getId() == -11 ? View.VISIBLE : View.GONE);
        addListLayout.setOnClickListener(this);
        LinearLayout artworkLayout = (LinearLayout) view.findViewById(R.id.menu_music_manager_artwork);
        artworkLayout.setVisibility(set.getId() == -5 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8 || set.getId() > 1 ? View.VISIBLE : View.GONE);
        artworkLayout.setOnClickListener(this);
        LinearLayout hideListLayout = (LinearLayout) view.findViewById(R.id.menu_music_hide_from_list);
        // Id -6 is the only id that shows the hide row, so it is the only one from which onClick
        // reaches setFolderHidden.
        hideListLayout.setVisibility(set.getId() == -6 ? View.VISIBLE : View.GONE);
        hideListLayout.setOnClickListener(this);
        LinearLayout shortcutLayout = (LinearLayout) view.findViewById(R.id.menu_music_add_to_home_screen);
        // The shortcut row is made visible and clickable only when the id qualifies and
        // HomeScreenSupport.isSupported returns true; otherwise it keeps its inflated visibility
        // and gets no listener.
        if (set.getId() == -5 || set.getId() == -3 || set.getId() == -2 || set.getId() == -11 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8 || set.getId() >= 1)
            if (HomeScreenSupport.isSupported(activity)) {
                shortcutLayout.setVisibility(View.VISIBLE);
                shortcutLayout.setOnClickListener(this);
            }
        LinearLayout deleteListLayout = (LinearLayout) view.findViewById(R.id.menu_music_delete_list);
        deleteListLayout.setVisibility(set.getId() > 1 ? View.VISIBLE : View.GONE);
        deleteListLayout.setOnClickListener(this);
        LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.menu_music_delete);
        // Plain delete is shown only for ids -5, -6, -4 and -8; these ids also show share and
        // artwork.
        deleteLayout.setVisibility(set.getId() == -5 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8 ? View.VISIBLE : View.GONE);
        deleteLayout.setOnClickListener(this);
        LinearLayout shareListLayout = (LinearLayout) view.findViewById(R.id.menu_music_share);
        // Share covers those four ids plus any positive id, so id 1 can share but cannot rename.
        shareListLayout.setVisibility(set.getId() == -5 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8 || set.getId() > 0 ? View.VISIBLE : View.GONE);
        shareListLayout.setOnClickListener(this);
        // The theme is applied after all visibility choices are made.
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

}
