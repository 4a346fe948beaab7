/*
 * A dialog that the code running a cut updates with setProgress and dismisses itself when the cut
 * ends.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseDialog2;
import free.mediaplayer.hd.video.player.R;

/**
 * Shows how far a video cut has got, in percent. It cannot be cancelled; it is closed when the cut
 * ends.
 */
public class CutProgressDialog extends BaseDialog2 {
    private ProgressBar progressBar;
    private TextView progressText;

    public static CutProgressDialog newInstance() {
        return new CutProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps cannot close it, so it stays up until the cut finishes.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_cut_progress, container, false);
        progressBar = view.findViewById(R.id.cut_progress_bar);
        progressText = view.findViewById(R.id.cut_progress_text);
        return view;
    }

    public void setProgress(int percent) {
        // Before onCreateView has run, the views are null and the value is dropped, not kept.
        // Otherwise, 42 shows as the bar at 42 and the text "42%".
        if (progressBar != null) {
            progressBar.setProgress(percent);
            progressText.setText(percent + "%");
        }
    }
}
