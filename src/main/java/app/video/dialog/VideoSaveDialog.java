/*
 * Shows a dialog reporting the path a video was saved to, with two buttons that first dismiss it.
 * The share button passes the saved path to ShareListener.onShare, and the confirm button calls
 * onDelete. With no listener set, either button just closes the dialog. onStart makes it
 * non-cancelable, so one of the buttons is the only way out.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import free.mediaplayer.hd.video.player.R;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.base.BaseDialog2;

public class VideoSaveDialog extends BaseDialog2 implements View.OnClickListener {
    private String path;
    /**
     * Set through setListener and not stored in the arguments, so it is null after the fragment is
     * recreated. Clicks then only dismiss the dialog.
     */
    private ShareListener listener;

    public interface ShareListener {
        void onShare(String path);

        void onDelete();
    }

    public static VideoSaveDialog newInstance(String path) {
        VideoSaveDialog dialog = new VideoSaveDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // TextViews tagged "dialogView" get the theme's text color and are reported as handled.
        // Every other view falls through to the base theming.
        if ("dialogView".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            }
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.delete_confirm:
                if (listener != null) {
                    listener.onDelete();
                }
                break;
            case R.id.delete_share:
                if (listener != null) {
                    listener.onShare(path);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no null check here, so the dialog must be created through newInstance for the
        // "path" argument to exist.
        path = getArguments().getString("path");
        View view = inflater.inflate(R.layout.video_dialog_cut_share, container, false);
        view.findViewById(R.id.delete_share).setOnClickListener(this);
        view.findViewById(R.id.delete_confirm).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.video_name)).setText(activity.getResources().getString(R.string.video_save_to) + path);
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back presses and outside taps cannot close the dialog, so one of the two buttons must be
        // used.
        getDialog().setCancelable(false);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }
}
