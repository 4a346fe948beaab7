/*
 * Handles OK in the rename dialog: it checks the typed name, builds the target file beside the
 * original, rejects names already in use and hands the rename to LyricFileOperator with a
 * RenameCallback.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisario.music.entity.LyricFile;

import free.mediaplayer.hd.video.player.R;

import java.io.File;

import app.fileop.LyricFileOperator;
import app.util.EditTextUtil;
import app.util.FileNameUtil;
import app.util.ToastUtil;

class RenameClickListener implements DialogInterface.OnClickListener {
    final LyricFileDialog dialog;
    final EditText text;
    final LyricFile lyricFile;

    RenameClickListener(LyricFileDialog dialog, EditText text, LyricFile lyricFile) {
        this.dialog = dialog;
        this.text = text;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String name = EditTextUtil.getText(text, false);
        // An empty name shows a toast and returns before dismissing, so the user can try again.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(dialog.activity, R.string.equalizer_edit_input_error);
            return;
        }
        dialogInterface.dismiss();
        File file;
        // Type 1 keeps the original file's extension; any other type gets .lrc, so "song" becomes
        // song.lrc in the same folder.
        if (lyricFile.getType() == 1) {
            String ext = FileNameUtil.getExtension(lyricFile.getPath(), true);
            file = new File(lyricFile.getParentPath(), name + ext);
        } else {
            file = new File(lyricFile.getParentPath(), name + ".lrc");
        }
        // An existing target shows a toast and nothing is renamed.
        if (file.exists()) {
            ToastUtil.show(dialog.activity, R.string.name_exist);
            return;
        }
        // Captured before renaming, because RenameRefreshRunnable later overwrites the LyricFile's
        // path.
        String oldName = lyricFile.getPath();
        LyricFileOperator.renameLyric(lyricFile, file.getAbsolutePath(), new RenameCallback(this, oldName, file));
    }
}
