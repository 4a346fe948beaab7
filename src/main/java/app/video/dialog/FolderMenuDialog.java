/*
 * Shows an options dialog for one or more folder media sets and acts on the chosen row. The sets
 * travel through the fragment arguments: newInstance writes them, and onCreateContentView reads
 * them back before it attaches any click listener, so onClick always runs after that read. Sharing
 * and adding to a playlist first gather every item of every set on the ThreadPool executor. The
 * scan-list row opens the hide-lists dialog straight away, with no query.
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

import java.util.ArrayList;
import java.util.List;

import app.thread.ThreadPool;
import app.theme.ThemeManager;
import app.util.ClickThrottle;
import app.util.LockStateUtil;
import app.library.MediaLibrary;
import app.base.BaseDialog;
import app.common.BackgroundExecutor;
import app.video.ui.PlayQueue;

public class FolderMenuDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Assigned only in onCreateContentView and left null when the dialog has no arguments. The
     * share and playlist handlers read it from inside their ThreadPool runnables.
     */
    private List<MediaSet> mediaSets;

    public static FolderMenuDialog newInstance(ArrayList<MediaSet> mediaSets) {
        FolderMenuDialog dialog = new FolderMenuDialog();
        Bundle bundle = new Bundle();
        // The key "MediaSet" must match the one read in onCreateContentView. Fragment arguments
        // are kept when Android recreates the dialog, so the sets outlive that recreation.
        bundle.putParcelableArrayList("MediaSet", mediaSets);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes first for every clicked view, including ids that have no case in the
        // switch.
        dismiss();
        switch (view.getId()) {
            case R.id.menu_folder_share:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Items are appended set by set in list order, and duplicates across sets
                        // are kept. For example, sets of 3 and 2 items give a 5-item list, with
                        // the first set's items first.
                        final List<MediaItem> items = new ArrayList<>();
                        for (int i = 0; i < mediaSets.size(); i++) {
                            items.addAll(MediaLibrary.queryItems(1, mediaSets.get(i), true));
                        }
                        // Only the finished list is handed to BackgroundExecutor, so the share
                        // call gets the items of all sets in one call.
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                LockStateUtil.shareItems(activity, items);
                            }
                        });
                    }
                });
                break;
            case R.id.menu_folder_manager_scanlist:
                // The play queue is switched off before the hide-lists dialog opens for these
                // sets. Nothing in this class switches it back on.
                PlayQueue.getInstance().setEnabled(false);
                VideoDialogs.showHideVideoListsDialog(activity, mediaSets);
                break;
            case R.id.menu_folder_add_playlist:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<MediaItem> items = new ArrayList<>();
                        for (int i = 0; i < mediaSets.size(); i++) {
                            items.addAll(MediaLibrary.queryItems(1, mediaSets.get(i), true));
                        }
                        // The throttle check runs after the query finishes, on the worker thread,
                        // so it is applied when the list is ready rather than at the tap.
                        if (ClickThrottle.shouldAllowClick()) {
                            ActivityAddToPlayList.startWithItems(activity, items);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaSets = getArguments().getParcelableArrayList("MediaSet");
        }
        View view = inflater.inflate(R.layout.dialog_video_folder_menu, null);
        ((TextView) view.findViewById(R.id.dialog_title_text)).setText(R.string.folders);
        // The play, rename, delete, background and lock rows get the listener but are hidden.
        // onClick has no case for them, so if shown again they would only close the dialog.
        view.findViewById(R.id.menu_folder_play).setOnClickListener(this);
        view.findViewById(R.id.menu_folder_play).setVisibility(View.GONE);
        view.findViewById(R.id.menu_folder_rename).setOnClickListener(this);
        view.findViewById(R.id.menu_folder_rename).setVisibility(View.GONE);
        view.findViewById(R.id.menu_folder_delete).setOnClickListener(this);
        view.findViewById(R.id.menu_folder_delete).setVisibility(View.GONE);
        view.findViewById(R.id.menu_folder_background).setOnClickListener(this);
        view.findViewById(R.id.menu_folder_background).setVisibility(View.GONE);
        view.findViewById(R.id.menu_folder_manager_scanlist).setOnClickListener(this);
        view.findViewById(R.id.menu_folder_lock).setOnClickListener(this);
        view.findViewById(R.id.menu_folder_lock).setVisibility(View.GONE);
        view.findViewById(R.id.menu_folder_add_playlist).setOnClickListener(this);
        view.findViewById(R.id.menu_folder_share).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }
}
