/*
 * Dialog with seek bars for playback speed and pitch, a reset button for each, and a cancel
 * button. A user drag turns the bar position into a 0..1 fraction, updates the label and pushes
 * the value to the shared AudioController. The dialog registers itself as an AudioController
 * listener in onCreateContentView and unregisters in onDestroyView. Meanwhile onThemeChanged moves
 * the bars to match player state unless the user is holding them. The window dim is zeroed while a
 * bar is touched.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialog;
import app.player2.AudioController;
import app.player2.PlayerUtils;
import app.settings.PlaybackSettings;
import app.theme.Theme;

import com.prisario.music.view.SeekBar;

import free.mediaplayer.hd.video.player.R;

public class TempoDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar speedSeekBar;
    private SeekBar pitchSeekBar;

    private TextView speedText;
    private TextView pitchText;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Pairs with onStartTrackingTouch, which zeroes the dim; when the finger lifts, the window
        // is updated from the current configuration.
        updateWindow(getResources().getConfiguration());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dropping the dim while dragging keeps whatever is behind the dialog fully visible as
        // speed or pitch changes.
        getDialog().getWindow().setDimAmount(0f);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Normalises progress to a fraction of the bar's max. The pitch bar has max 24, so
        // progress 12 gives p = 0.5.
        float p = (float) progress / seekBar.getMax();
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            // Only user drags write to the controller and settings. Programmatic progress changes
            // just refresh the label from stored settings, so values coming from the player are
            // not pushed back to it.
            if (fromUser) {
                pitchText.setText(activity.getString(R.string.equalizer_pitch) + ": " + PlayerUtils.formatPitch(p));
                AudioController.getInstance().setSpeedValue(0, PlayerUtils.toPitch(p), true);
                // The pitch step is saved in settings separately from the pitch value sent to the
                // controller.
                PlaybackSettings.getInstance().setPitchStep(PlayerUtils.toPitchStep(p));
            } else {
                pitchText.setText(activity.getString(R.string.equalizer_pitch) + ": " + PlaybackSettings.getInstance().getPitch());
            }
        } else {
            if (fromUser) {
                speedText.setText(activity.getString(R.string.equalizer_speed) + ": " + PlayerUtils.formatSpeed(p) + " x");
                AudioController.getInstance().setSpeedAndPitch(0, PlayerUtils.toSpeed(p), true);
            } else {
                speedText.setText(activity.getString(R.string.equalizer_speed) + ": " + PlaybackSettings.getInstance().getSpeed() + " x");
            }
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Tags come from the layout. "seekbar" views get a theme-coloured thumb, and "linear"
        // views get a black or white overlay at alpha 0x1A, depending on the light theme.
        if (tag.equals("seekbar")) {
            ((SeekBar) view).setThumbColor(theme.getThemeColor());
            return true;
        } else if (tag.equals("linear")) {
            view.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF);
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void applyTheme(Theme theme) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_refresh_speed:
                // Resetting speed only writes 1.0 to the controller; the bar itself is not touched
                // here.
                AudioController.getInstance().setSpeedAndPitch(0, 1.0f, true);
                break;

            case R.id.popup_refresh_pitch:
                // A pitch reset clears the stored step as well as setting the controller pitch to
                // 1.0, mirroring the two writes a pitch drag makes.
                PlaybackSettings.getInstance().setPitchStep(0);
                AudioController.getInstance().setSpeedValue(0, 1.0f, true);
                break;

            case R.id.btnCancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateContentView so the controller stops calling into a
        // view that is gone.
        AudioController.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged(Object target) {
        // Only player-state objects are handled. The isPressed checks stop incoming updates from
        // moving a bar the user is dragging. Example: pitch progress 0.25 on max 24 gives
        // setProgress(6).
        if (target instanceof PlayerUtils.PlayerStateListener) {
            PlayerUtils.PlayerStateListener s = (PlayerUtils.PlayerStateListener) target;
            if (s.hasSpeedChange() && !speedSeekBar.isPressed()) {
                speedSeekBar.setProgress((int) (s.getSpeedProgress() * speedSeekBar.getMax()));
            }
            if (s.hasPitchChange() && !pitchSeekBar.isPressed()) {
                pitchSeekBar.setProgress((int) (s.getPitchProgress() * pitchSeekBar.getMax()));
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);

        pitchText = view.findViewById(R.id.popup_text_pitch);
        speedText = view.findViewById(R.id.popup_text_speed);

        pitchSeekBar = view.findViewById(R.id.popup_seek_pitch);
        // The pitch bar gets 24 steps; the speed bar keeps whatever max the layout gives it.
        pitchSeekBar.setMax(24);
        pitchSeekBar.setOnSeekBarChangeListener(this);

        speedSeekBar = view.findViewById(R.id.popup_seek_speed);
        speedSeekBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);

        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        // Syncs both bars to the current player state before registering, so the dialog opens
        // showing present values; any progress callbacks this causes are not from the user.
        onThemeChanged(PlayerUtils.getState());
        AudioController.getInstance().addListener(this);
        return view;
    }
}
