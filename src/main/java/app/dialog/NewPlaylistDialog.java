/*
 * Asks for a playlist name and, on OK, either renames an existing set or creates a new playlist,
 * then follows up according to the target code. Three factories build the same dialog with
 * different arguments: a bare target, a set to rename, or items to add. The items are passed
 * through ArgumentCache rather than the Bundle. onCreateView reads the arguments, prefills either
 * the current set name or the first free default name, and selects it all. onClick rejects empty
 * or existing names before acting, and notifies list listeners after any accepted name.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.ActivityMixedListEdit;
import com.prisario.music.activity.video.ActivitySelectMedia;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseDialog2;
import app.util.ArgumentCache;
import util.KeyboardUtils;
import app.util.ToastUtil;
import app.library.MediaLibrary;
import app.model.MediaSetPair;
import app.player2.AudioController;
import app.settings.MediaUtils;

//定义创建播放列表的对话框
public class NewPlaylistDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * Set to rename; only newSetDialog supplies it, and target 1 reads it.
     */
    private MediaSet set;
    /**
     * Items to add for target 2, read from ArgumentCache under "DialogNewPlayList"; null when
     * nothing is stored there.
     */
    private List<MediaItem> items;
    private EditText nameEdit;
    /**
     * Selects the OK action. 1 renames set; 2 creates a playlist and adds items; 0 creates one and
     * then opens media selection or reports to ActivityAddToPlayList; 3 only creates one.
     */
    private int target;
    /**
     * Passed to queryPlaylists when building the default name, and to renamePlaylist when
     * renaming.
     */
    private int listType;

    public static NewPlaylistDialog newTargetDialog(int target, int listType) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", listType);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newSetDialog(MediaSet set, int target, int listType) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putInt("listType", listType);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newListDialog(List<MediaItem> playList, int target, int listType) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        // The list goes into ArgumentCache instead of the Bundle; onCreateView reads it back under
        // the same key.
        ArgumentCache.put("DialogNewPlayList", playList);
        bundle.putInt("target", target);
        bundle.putInt("listType", listType);
        dialog.setArguments(bundle);
        return dialog;
    }

    protected int getRequestCode() {
        return 37;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                break;
            case R.id.dialog_button_ok:
                // Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                // Empty names and names already used keep the dialog open, since returning here
                // skips dismiss.
                if (name.isEmpty()) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                if (MediaLibrary.playlistExists(name)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;

                }
                if (1 == target) {
                    // A copy of the set is taken before renaming, so listeners receive both the
                    // old and the new state in one MediaSetPair.
                    MediaSet oldSet = new MediaSet();
                    oldSet.copyFrom(set);
                    MediaLibrary.renamePlaylist(listType, set, name);
                    set.setName(name);
                    ToastUtil.show(activity, R.string.rename_success);
                    AudioController.getInstance().notifyListeners(new MediaSetPair(oldSet, set));
                } else {
                    MediaSet newSet = MediaLibrary.createPlaylist(name);
                    if (2 == target) {
                        if (items != null) {
                            int id = MediaLibrary.addToList(newSet.getId(), items);
                            MediaItem mediaItem = items.get(0);
                            // A non-zero result from addToList shows the success tip; zero picks a
                            // message by whether the first item is audio or video.
                            ToastUtil.show(activity, id != 0 ? R.string.set_fav_tips
                                    : (mediaItem.isAudio() ? R.string.list_contains_music : R.string.list_contains_video));
                        } else {
                            ToastUtil.show(activity, R.string.list_contains_music);
                        }
                        // Both activity checks run independently, so an activity of either type
                        // gets its own follow-up.
                        if (activity instanceof ActivityAddToPlayList)
                            ((ActivityAddToPlayList) activity).goBack();
                        if (activity instanceof ActivityMixedListEdit) {
                            ((ActivityMixedListEdit) activity).clearSelection();
                        }
                    } else if (0 == target) {
                        KeyboardUtils.hideKeyboard(nameEdit, activity);
                        if (activity instanceof ActivityAddToPlayList) {
                            ((ActivityAddToPlayList) activity).onPlaylistCreated(newSet);
                        } else {
                            // Media selection opens 100 ms after the click, once the keyboard hide
                            // above has been requested.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivitySelectMedia.start3(activity, newSet);
                                }
                            }, 100);
                        }

                    } else if (3 == target) {
                        KeyboardUtils.hideKeyboard(nameEdit, activity);
                    }
                }
                // Reached for every accepted name, whether renamed or created, before the dialog
                // dismisses.
                AudioController.getInstance().notifyListChanged();
                break;
            default:
                // Clicks from any other view neither act nor dismiss.
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            target = getArguments().getInt("target", 0);
            listType = getArguments().getInt("listType", 0);
            set = getArguments().getParcelable("set");
        }
        // Read for every factory, not only newListDialog; the second argument is passed as true.
        items = (List<MediaItem>) ArgumentCache.get("DialogNewPlayList", true);
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.new_playlist_edittext);
        MediaUtils.limitTextLength(nameEdit, activity);
        KeyboardUtils.showKeyboard(nameEdit, activity);
        if (1 == target) {
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            nameEdit.setText(set.getName());
        } else {
            // Existing playlist names are collected so the loop below can find the lowest free
            // numbered default.
            List<MediaSet> mediaSets = MediaLibrary.queryPlaylists(listType, true, false);

            List<String> lists = new ArrayList<>(mediaSets.size());
            for (MediaSet mediaSet : mediaSets) {
                lists.add(mediaSet.getName());
            }
            // first default name that is not taken yet
            int i = 1;
            String s = activity.getString(R.string.new_list) + " ";
            // Appends 1, 2, 3 and so on to the localized prefix and stops at the first name not in
            // the list. With names "P 1" and "P 3" present, i stops at 2 and the box shows "P 2".
            while (lists.contains(s + i)) {
                i++;
            }
            String name = s + i;
            nameEdit.setText(name);
        }
        // Selecting all lets the first keystroke replace the suggested or current name.
        Selection.selectAll(nameEdit.getText());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden before the base dismiss handling runs.
        KeyboardUtils.hideKeyboard(nameEdit, activity);
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the items back under the same key, so a recreated dialog's onCreateView finds them
        // again.
        ArgumentCache.put("DialogNewPlayList", items);
    }

}
