/*
 * Shows a music item's read-only facts (path, duration, size, date) beside four editable tag
 * fields, and saves edited tags back to the item. newInstance packs the item into the fragment
 * arguments, onCreateView unpacks it and fills the views, onClick validates and writes the tags,
 * and onDismiss closes the keyboard. Hidden items open with every field disabled, and any click on
 * them only dismisses the dialog. Saving changes the item in memory on the UI thread, then
 * persists it and refreshes the player on a pool thread.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.entity.MediaItem;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseDialog2;
import app.common.DateUtil;
import app.settings.FormatUtil;
import util.DrawableUtils;
import app.util.EditTextUtil;
import util.KeyboardUtils;
import util.SelectionUtils;
import app.util.ToastUtil;
import android.util.StateSet;
import app.thread.ThreadPool;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.player2.MediaIdUtil;
import app.settings.MediaUtils;
import app.theme.Theme;

public class MusicDetailDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * Item under edit; the tag setters in onClick change this same instance, which is then handed
     * to the library and the player.
     */
    private MediaItem mediaItem;
    private EditText nameEdit;
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText genreEdit;

    /**
     * The item travels in the fragment arguments under "music", so onCreateView can read it back,
     * including after the fragment is recreated.
     */
    public static MusicDetailDialog newInstance(MediaItem mediaItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", mediaItem);
        MusicDetailDialog dialog = new MusicDetailDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Only edit boxes tagged "dialogEditText" are themed here; returning true tells the caller
        // the view is handled, and every other tag falls through to the base theming.
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            MediaUtils.setCursorColor(editText, theme.getThemeColor());
            EditTextUtil.setColors(editText, theme.getTextColor(), theme.getThemeColor());
            Drawable background = DrawableCompat.wrap(view.getBackground());
            // ColorStateList uses the first state set that matches, so focused-and-enabled must
            // come before the wildcard: a focused box gets the theme colour, and any other state
            // gets light grey.
            DrawableCompat.setTintList(background,
                new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, StateSet.WILD_CARD},
                    new int[]{theme.getThemeColor(), Color.LTGRAY}));
            DrawableUtils.setBackground(view, background);
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Hidden items have disabled fields, so for them both buttons skip saving and fall
        // straight through to dismiss.
        if (!mediaItem.isHidden()) {
            switch (v.getId()) {
                case R.id.dialog_button_ok:
                    final String album = EditTextUtil.getText(albumEdit, true);
                    final String name = EditTextUtil.getText(nameEdit, true);
                    final String artist = EditTextUtil.getText(artistEdit, true);
                    final String genre = EditTextUtil.getText(genreEdit, true);

                    // An empty field keeps the dialog open with an error toast; the return skips
                    // dismiss so the user can correct the input.
                    if (SelectionUtils.isEmpty(album) || SelectionUtils.isEmpty(name) || SelectionUtils.isEmpty(artist) || SelectionUtils.isEmpty(genre)) {
                        ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                        return;
                    }
                    // The in-memory item is updated first, so the background task below works from
                    // the new values.
                    mediaItem.setAlbum(album);
                    mediaItem.setTitle(name);
                    mediaItem.setArtist(artist);
                    mediaItem.setGenre(genre);
                    // Library and player updates run on the pool thread; dismiss below does not
                    // wait for them to finish.
                    ThreadPool.getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            MediaLibrary.updateItems(MediaIdUtil.toList(mediaItem));
                            AudioController.getInstance().updateItemField(mediaItem);
                            AudioController.getInstance().notifyListChanged();
                            ToastUtil.show(activity, R.string.audio_editor_succeed);
                        }
                    });
                    break;
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // newInstance always sets arguments, so mediaItem is filled for every dialog built through
        // it.
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_detail, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(mediaItem.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(FormatUtil.formatDuration(mediaItem.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), mediaItem.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_date)).setText(DateUtil.format(mediaItem.getDate(), "yyyy-MM-dd HH:mm"));

        nameEdit = (EditText) view.findViewById(R.id.music_edit_name);
        albumEdit = (EditText) view.findViewById(R.id.music_edit_album);
        artistEdit = (EditText) view.findViewById(R.id.music_edit_artist);
        genreEdit = (EditText) view.findViewById(R.id.music_edit_genre);

        nameEdit.setText(mediaItem.getTitle());
        albumEdit.setText(mediaItem.getAlbum());
        artistEdit.setText(mediaItem.getArtist());
        genreEdit.setText(mediaItem.getGenre());

        // Hidden items stay viewable but not editable; the disabled boxes match the save path
        // being skipped in onClick.
        if (mediaItem.isHidden()) {
            nameEdit.setEnabled(false);
            albumEdit.setEnabled(false);
            artistEdit.setEnabled(false);
            genreEdit.setEnabled(false);
        } else {
            // Each editable field is capped at 120 characters.
            EditTextUtil.setMaxLength(nameEdit, 120);
            EditTextUtil.setMaxLength(albumEdit, 120);
            EditTextUtil.setMaxLength(artistEdit, 120);
            EditTextUtil.setMaxLength(genreEdit, 120);

            // Places the caret after the existing title, so typing appends to it rather than
            // replacing it.
            if (nameEdit.getText() != null && nameEdit.getText().length() > 0) {
                nameEdit.setSelection(nameEdit.getText().length());
            }
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            // The keyboard request is queued on the view and runs 500 ms later, after focus has
            // been requested above.
            nameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(nameEdit, activity);
                }
            }, 500);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // All four boxes are cleared of the keyboard, since any of them may hold focus when the
        // dialog closes.
        KeyboardUtils.hideKeyboard(nameEdit, activity);
        KeyboardUtils.hideKeyboard(albumEdit, activity);
        KeyboardUtils.hideKeyboard(artistEdit, activity);
        KeyboardUtils.hideKeyboard(genreEdit, activity);
    }
}
