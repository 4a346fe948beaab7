/*
 * A translucent bar that, when a video resumes somewhere past its start, shows the resume position
 * with a restart button. show reads the position from the AudioController singleton and posts
 * hideTask on this view's message queue. hide and the restart click both cancel that task, so an
 * old timer cannot hide a later showing. setActivity must be called for a click to bring up the
 * player controls; without it the restart still seeks to zero.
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

import com.prisario.music.activity.video.VideoPlayActivity;

import app.player2.AudioController;
import app.settings.FormatUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Bar that tells the video went on from where it was left, with a button to start it over
 * instead. It hides itself after five seconds.
 */
public class ContinuePlayView extends LinearLayout implements View.OnClickListener {
    /**
     * Milliseconds the bar stays visible after show before hideTask runs.
     */
    private static final long SHOW_TIME = 5000;

    private final TextView messageText;
    private final TextView restartButton;
    private VideoPlayActivity activity;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ContinuePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp converted to pixels; the left padding is doubled to set the text further from the
        // edge.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        setPadding(padding * 2, padding, padding, padding);
        setBackgroundColor(0xCC000000);
        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        addView(messageText);
        restartButton = new TextView(context);
        restartButton.setId(R.id.continue_play_restart);
        restartButton.setText(R.string.continue_play_restart);
        restartButton.setTextColor(0xFF1FC46F);
        restartButton.setPadding(padding * 2, padding, padding, padding);
        restartButton.setOnClickListener(this);
        addView(restartButton);
    }

    public void setActivity(VideoPlayActivity activity) {
        this.activity = activity;
    }

    /**
     * Shown only when the video did not start at its beginning.
     */
    public void show() {
        int position = AudioController.getInstance().getPlayPosition();
        // A position of 0 or less means playback began at the start, so there is nothing to offer
        // and the visibility is left as it was.
        if (position <= 0) {
            return;
        }
        messageText.setText(getContext().getString(R.string.continue_play_message, FormatUtil.formatDuration(position)));
        setVisibility(VISIBLE);
        // Cancelling the pending hide first restarts the countdown when show is called again while
        // visible: a second show 3 s in moves the hide from 5 s to 8 s.
        removeCallbacks(hideTask);
        postDelayed(hideTask, SHOW_TIME);
    }

    public void hide() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The shared controller is sent back to 0 before the bar hides.
        AudioController.getInstance().seekTo(0, false);
        // activity stays null until setActivity is called, and the overlay view may be null, so
        // both are checked before the controls are shown.
        if (activity != null && activity.getOverlayView() != null) {
            // The controls come up so the restarted progress is seen.
            activity.getOverlayView().showControls(true);
        }
        hide();
    }
}
