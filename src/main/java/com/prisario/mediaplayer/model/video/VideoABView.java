/*
 * A horizontal bar for A-B repeat: a stretching info label followed by the Point A, Point B and
 * Close buttons, hidden until show is called. The chosen start is held in this view until Point B
 * is pressed. Only then are both ends passed to the AudioController singleton, buffering switched
 * on and playback sent to the start. Close does not hide the bar itself; it only runs the listener
 * given to setCloseListener.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player2.AudioController;
import app.settings.FormatUtil;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Bar of the A-B repeat mode. Point A takes the play position as the start of the range, point B
 * takes it as the end; from then on the player keeps repeating the range. Close leaves the mode.
 */
public class VideoABView extends LinearLayout implements View.OnClickListener {
    private final TextView infoText;
    private final TextView pointA;
    private final TextView pointB;
    private final TextView closeButton;
    private Runnable closeListener;
    /**
     * Range start as a play position in milliseconds; -1 means Point A has not been pressed since
     * the last show.
     */
    private int start = -1;

    public VideoABView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xCC000000);
        infoText = addText(context, 0);
        // Width 0 with weight 1 lets the label fill the room the three buttons leave, which pushes
        // them to the right end.
        infoText.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        pointA = addText(context, R.string.ab_repeat_point_a);
        pointB = addText(context, R.string.ab_repeat_point_b);
        closeButton = addText(context, R.string.ab_repeat_close);
        pointA.setOnClickListener(this);
        pointB.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * textRes 0 leaves the view without text; the info label uses this, since it gets its text in
     * show.
     */
    private TextView addText(Context context, int textRes) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        text.setPadding(padding, padding, padding, padding);
        if (textRes != 0) {
            text.setText(textRes);
        }
        addView(text);
        return text;
    }

    /**
     * Called when the user closes the bar.
     */
    public void setCloseListener(Runnable closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Starts a new range: nothing is repeated until both points are set.
     */
    public void show() {
        // With start reset, a Point B press right after show is rejected until Point A is pressed
        // again.
        start = -1;
        pointA.setSelected(false);
        pointB.setSelected(false);
        infoText.setText(R.string.ab_repeat_tip);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        AudioController controller = AudioController.getInstance();
        if (v == pointA) {
            // Pressing A again replaces the earlier start and unselects B; setBuffering stays
            // false from here until a valid B is pressed.
            start = controller.getPlayPosition();
            pointA.setSelected(true);
            pointB.setSelected(false);
            controller.setBuffering(false);
            // The end part of the range text is left empty until B is set.
            infoText.setText(getContext().getString(R.string.ab_repeat_range, FormatUtil.formatDuration(start), ""));
        } else if (v == pointB) {
            int end = controller.getPlayPosition();
            // Rejects B before A and any end at or before the start: with start 10000 and end
            // 10000 the too-short toast shows and nothing changes.
            if (start < 0 || end <= start) {
                ToastUtil.show(getContext(), R.string.ab_repeat_too_short);
                return;
            }
            pointB.setSelected(true);
            controller.setRangeStart(start);
            controller.setRangeEnd(end);
            controller.setBuffering(true);
            controller.seekTo(start, false);
            infoText.setText(getContext().getString(R.string.ab_repeat_range, FormatUtil.formatDuration(start), FormatUtil.formatDuration(end)));
        } else if (v == closeButton && closeListener != null) {
            closeListener.run();
        }
    }
}
