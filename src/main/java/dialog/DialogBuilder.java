package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import app.dialog.TempoDialog;
import app.util.EditTextUtil;
import app.util.ToastUtil;
import app.video.dialog.ReverbMenuPopup;
import audio.AudioSessionManager;

/**
 * What an alert (or loading) dialog shows and does; {@link DialogManager} builds and shows it.
 * A button with a listener does not close the dialog by itself: the listener dismisses it when
 * it is done (so an input dialog can stay open on a bad entry). A button without a listener
 * just closes it.
 */
public class DialogBuilder {

    /**
     * Told of the reverb preset picked in {@link #showReverb}.
     */
    public interface ReverbListener {
        void onReverbSelected(int index);
    }

    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    /**
     * A view shown under the message, e.g. an input field.
     */
    public View contentView;
    /**
     * Soft input mode of the dialog window (WindowManager.LayoutParams.SOFT_INPUT_*), 0 for the
     * default; input dialogs use 37 (keyboard always visible, window panned).
     */
    public int type;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnKeyListener onKeyListener;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    /**
     * Whether the screen behind is dimmed.
     */
    public boolean dimEnabled = true;

    /**
     * The dialog last shown from this builder.
     */
    Dialog dialog;

    /**
     * Asks for a name and saves the custom equalizer bands under it as a new preset.
     */
    public static void showSaveDialog(final Activity activity) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        EditTextUtil.setMaxLength(input, 30);
        DialogBuilder builder = new DialogBuilder();
        builder.title = activity.getString(R.string.save);
        builder.contentView = input;
        builder.type = 37;
        builder.positiveText = activity.getString(R.string.save);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtil.getText(input, true);
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                } else if (!AudioSessionManager.getInstance().getEqualizer().savePreset(name)) {
                    ToastUtil.show(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                }
            }
        };
        DialogManager.show(activity, builder);
    }

    /**
     * The sound settings of the equalizer screen: playback speed and pitch.
     */
    public static void showSettings(FragmentActivity activity) {
        new TempoDialog().show(activity.getSupportFragmentManager(), null);
    }

    /**
     * The reverb presets, shown at the screen's reverb row; a pick is applied and reported.
     */
    public static void showReverb(BaseActivity activity, ReverbListener listener) {
        View anchor = activity.findViewById(R.id.equalizer_reverb_layout);
        new ReverbMenuPopup(activity, listener).show(anchor != null ? anchor : activity.getWindow().getDecorView());
    }
}
