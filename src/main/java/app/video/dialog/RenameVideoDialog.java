/*
 * Builds a name prompt for a cut video. onCreateView reads the item, splits its path into base
 * name and extension, and seeds the field with the first free "Cut_" name that uniqueName finds.
 * On confirm the typed name is checked against files in the cut folder and passed on only when no
 * such file exists, so extension and listener must be set by then. The edit field's background is
 * retinted on each focus change.
 */
package app.video.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;

import free.mediaplayer.hd.video.player.R;

import java.io.File;

import app.base.BaseDialog2;
import app.settings.MediaUtils;
import app.settings.StorageConfig;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.util.FileNameUtil;
import util.KeyboardUtils;
import app.util.ToastUtil;

/**
 * Asks for a new file name in StorageConfig.CUT_FOLDER, prefilled with an unused "Cut_" name. It
 * reports name plus extension to the listener.
 */
public class RenameVideoDialog extends BaseDialog2
        implements View.OnClickListener, View.OnFocusChangeListener {
    private EditText nameEdit;
    private MediaItem mediaItem;
    private String baseName;
    private String extension;
    private OnNameConfirmedListener listener;

    // Appends "_index" (replacing a previous suffix) and counts up until no such file exists.
    private String uniqueName(String name, int index) {
        StringBuilder buffer = new StringBuilder(name.length());
        // For index 1 the name is used as given; later calls receive the previous candidate and
        // drop its "_n" tail. Example: "Cut_clip" gives "Cut_clip_1"; if that file exists, the
        // call repeats with "Cut_clip_1" and 2, strips back to "Cut_clip" and tries "Cut_clip_2".
        if (index != 1) {
            name = name.substring(0, name.lastIndexOf("_"));
        }
        buffer.append(name);
        buffer.append("_");
        buffer.append(index);
        String candidate = buffer.toString();
        buffer.setLength(0);
        buffer.append(StorageConfig.CUT_FOLDER);
        buffer.append(File.separator);
        buffer.append(candidate);
        buffer.append(extension);
        File file = new File(buffer.toString());
        if (!file.exists()) {
            return candidate;
        }
        // Each taken name adds one level of recursion, ending at the first index whose file is
        // absent.
        return uniqueName(candidate, index + 1);
    }

    public static RenameVideoDialog newInstance(MediaItem videoItem) {
        RenameVideoDialog dialog = new RenameVideoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", videoItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {

        if ("dialogView".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            }
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 37 pans the window for the keyboard and keeps the keyboard shown with the dialog.
        getDialog().getWindow().setSoftInputMode(37);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_cancel:
                dismiss();
                break;
            case R.id.delete_confirm:
                // Surrounding spaces are trimmed, so a name made only of spaces counts as empty
                // and keeps the dialog open with an error toast.
                String title = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                	ToastUtil.show(activity,R.string.input_error);
                }else {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append(StorageConfig.CUT_FOLDER);
                    buffer.append(File.separator);
                    buffer.append(title).append(extension);
                    File file = new File(buffer.toString());
                    // A clash leaves the dialog open so the user can edit the name; no existing
                    // file is touched.
                    if (file.exists()) {
                    	ToastUtil.show(activity,R.string.name_exist);
                        return;
                    }else {
                        // The dialog closes before the listener runs; if no listener was set, the
                        // chosen name is simply dropped.
                        dismiss();
                        if (listener != null) {
                            listener.onConfirm(title + extension);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mediaItem = getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_cut_video, parent, false);
        nameEdit = (EditText) view.findViewById(R.id.edit);
        nameEdit.setOnFocusChangeListener(this);
        MediaUtils.applyNameFilter(nameEdit, activity, 60);
        view.findViewById(R.id.delete_cancel).setOnClickListener(this);
        view.findViewById(R.id.delete_confirm).setOnClickListener(this);

        if (mediaItem != null) {
            baseName = FileNameUtil.getBaseName(mediaItem.getPath());
            extension = FileNameUtil.getExtension(mediaItem.getPath(), true);
            nameEdit.setText(String.valueOf(uniqueName("Cut_" + baseName, 1)));
            // Selecting all on focus lets the user replace the suggested name in one step.
            nameEdit.setSelectAllOnFocus(true);
            KeyboardUtils.showKeyboard(nameEdit, activity);
        }
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Drawable drawable = activity.getResources()
                .getDrawable(R.drawable.dialog_edit_selector);
        // While focused, the LightingColorFilter multiplies the drawable's colors by the theme
        // color; losing focus removes the filter.
        drawable.setColorFilter(hasFocus
                ? new LightingColorFilter(ThemeManager.getInstance().getTheme().getThemeColor(), 1)
                : null);
        nameEdit.setBackgroundDrawable(drawable);
    }

    public void setListener(OnNameConfirmedListener listener) {
        this.listener = listener;
    }
    
    /**
     * Receives the confirmed file name with the source file's extension appended.
     */
    public interface OnNameConfirmedListener {
        void onConfirm(String audioName);
    }
}
