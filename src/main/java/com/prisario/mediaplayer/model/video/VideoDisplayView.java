/*
 * A row of three small shadowed white labels for the wall clock, the battery percentage and the
 * remaining play time. Nothing refreshes on its own: the owner must call update with the position
 * and duration. Each call reads the VideoSettings singleton again to decide which labels show and
 * whether the row sits at the top or bottom. That placement is applied only when the view lies in
 * a FrameLayout.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import app.settings.FormatUtil;
import app.settings.VideoSettings;

/**
 * Small status line shown over the video while the controls are hidden: the clock, the battery
 * level and the time left, each only when its setting is on, at the top or the bottom of the
 * video as the "display in playback" setting places it.
 */
public class VideoDisplayView extends LinearLayout {
    private final TextView timeText;
    private final TextView batteryText;
    private final TextView remainingText;

    public VideoDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        timeText = addText(context);
        batteryText = addText(context);
        remainingText = addText(context);
    }

    private TextView addText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The dark shadow keeps the white text readable over light video frames.
        text.setShadowLayer(2, 1, 1, Color.BLACK);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        text.setPadding(padding, 0, padding, 0);
        addView(text);
        return text;
    }

    /**
     * Refreshes every part for the play position and duration, in milliseconds.
     */
    public void update(int position, int duration) {
        VideoSettings settings = VideoSettings.getInstance();
        timeText.setVisibility(settings.isShowCurrentTime() ? VISIBLE : GONE);
        // Clock in the default locale's short time format, read afresh on every update.
        timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
        batteryText.setVisibility(settings.isShowBattery() ? VISIBLE : GONE);
        // Registering a null receiver for the sticky battery broadcast returns its last Intent and
        // keeps no registration, so nothing has to be unregistered.
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Percent from level and scale: level 45 of scale 50 gives 90%. A missing broadcast or
        // extra gives -1 and an empty text.
        batteryText.setText(level >= 0 && scale > 0 ? level * 100 / scale + "%" : "");
        remainingText.setVisibility(settings.isShowRemaining() ? VISIBLE : GONE);
        // Clamped at 0: position 70000 with duration 65000 formats 0 instead of a negative span.
        remainingText.setText("-" + FormatUtil.formatDuration(Math.max(0, duration - position)));
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            int gravity = (settings.isShowTop() ? Gravity.TOP : Gravity.BOTTOM) | Gravity.RIGHT;
            // The params are set again only when the gravity changed, so a periodic update does
            // not ask for a layout each time.
            if (params.gravity != gravity) {
                params.gravity = gravity;
                setLayoutParams(params);
            }
        }
    }
}
