package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar over the fixed play speeds: each step of the bar is one speed.
 */
public class SpeedStepSeekBar extends AppCompatSeekBar {
    public static final float[] SPEEDS = {0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f};

    public SpeedStepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(SPEEDS.length - 1);
    }

    public float getSpeed() {
        return SPEEDS[getProgress()];
    }

    /**
     * Moves to the step nearest to the speed.
     */
    public void setSpeed(float speed) {
        int nearest = 0;
        for (int i = 1; i < SPEEDS.length; i++) {
            if (Math.abs(SPEEDS[i] - speed) < Math.abs(SPEEDS[nearest] - speed)) {
                nearest = i;
            }
        }
        setProgress(nearest);
    }

    public void setThumbOverlayColor(ColorStateList color) {
        setThumbTintList(color);
    }
}
