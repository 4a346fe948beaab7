/*
 * Shows rename and delete actions for one lyric or subtitle file, then runs the chosen one in a
 * follow-up dialog. Delete asks for confirmation and deletes the file through LyricFileOperator;
 * after at least one success it clears the stored record and refreshes open lyric screens. Rename
 * builds an input dialog whose OK button is a RenameClickListener. That listener, RenameCallback
 * and RenameRefreshRunnable then carry the rename through the file operation, the lyric store and
 * the same screen refresh.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.music.ActivityLyricBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import free.mediaplayer.hd.video.player.R;

import java.util.List;

import app.base.BaseDialog;
import app.base.Themeable;
import app.fileop.LyricFileOperator;
import app.item.OperationItem;
import app.lyric.LyricFileStore;
import app.operation.OperationListeners;
import app.operation.OperationResult;
import app.player2.AudioController;
import app.settings.DialogBuilderFactory;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.DividerStyle;
import dialog.DialogBuilder;
import dialog.DialogManager;
import util.DrawableFactory;
import util.DrawableUtils;
import app.util.EditTextUtil;
import app.util.FileNameUtil;
import util.KeyboardUtils;
import util.Logger;
import app.util.ToastUtil;

public class LyricFileDialog extends BaseDialog implements View.OnClickListener {
    private LyricFile lyricFile;

    public static LyricFileDialog newInstance(LyricFile lyricFile) {
        LyricFileDialog dialog = new LyricFileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Confirmation dialog built from the shared builder factory; nothing is deleted unless the
     * positive button is pressed.
     */
    private void deleteLyric(final LyricFile lyricFile) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.video_delete);
        builder.message = activity.getString(R.string.delete_file_tip, lyricFile.getName());
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LyricFileOperator.deleteLyric(lyricFile, new OperationListeners.OperationCallback() {
                    @Override
                    public void onResult(List<OperationResult<? extends OperationItem>> result, int succeedCount) {
                        if (Logger.DEBUG) Log.e("devuser", "onResult :" + succeedCount + " succeed:" + result.size());
                        // Zero successes leave the store and the screens untouched.
                        if (succeedCount > 0) {
                            // Passing null as the new path clears the record for this file; the
                            // runnable then shows a toast and updates the screens.
                            LyricFileStore.updateLyricFile(lyricFile.getType(), lyricFile.getPath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(activity, R.string.delete_success);
                                    // Walks the audio controller's listeners: lyric lists drop
                                    // this path by mapping it to null, and lyric browsers reload.
                                    // Null entries and other listener types are skipped.
                                    for (Themeable themeable : AudioController.getInstance().getListeners()) {
                                        if (themeable != null) {
                                            if (themeable instanceof ActivityLyricList) {
                                                ((ActivityLyricList) themeable).updateLyric(LyricFileDialog.this.lyricFile.getPath(), null);
                                            } else if (themeable instanceof ActivityLyricBrowser) {
                                                ((ActivityLyricBrowser) themeable).refresh();
                                            }
                                        }
                                    }

                                }
                            });
                        }
                    }
                });
            }
        };
        DialogManager.show(activity, builder);
    }

    private void showRenameDialog(final LyricFile lyricFile) {
        // Input is limited to 120 characters and pre-filled with the file's base name, fully
        // selected so that typing replaces it.
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyStyle(editText, DividerStyle.DEFAULT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtil.setMaxLength(editText, 120);
        editText.setText(FileNameUtil.getBaseName(lyricFile.getPath()));
        Selection.selectAll(editText.getText());
        // The keyboard opens with the dialog; the dismiss listener below hides it whenever the
        // dialog is dismissed.
        KeyboardUtils.showKeyboard(editText, activity);

        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.rename);
        builder.contentView = editText;
        builder.type = 37;

        // OK validates the name and starts the rename; the dialog stays open on empty input.
        DialogInterface.OnClickListener positiveListener = new RenameClickListener(this, editText, lyricFile);
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = positiveListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = negativeListener;
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        DialogManager.show(activity, builder);

    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Text buttons take the theme text color and an item background; other tags go to the base
        // theming.
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(theme.getTextColor());
            DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, theme.getItemBackgroundColor()));
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // This menu closes first, then opens the rename or delete dialog for the same file.
        dismiss();
        if (view.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (view.getId() == R.id.lyric_delete) {
            deleteLyric(lyricFile);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        TextView title = view.findViewById(R.id.dialog_title);
        // Type 0 titles the menu for lyrics; any other type titles it for subtitles.
        title.setText(lyricFile.getType() == 0 ? R.string.edit_lyric : R.string.edit_subtitle);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }
}
