package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.widget.ImageViewCompat;

/**
 * The on/off switch of the equalizer: a select box drawn in the theme colour when on and grey
 * when off.
 */
public class EqualizerToggleButton extends SelectBox {

    public EqualizerToggleButton(Context context) {
        super(context);
    }

    public EqualizerToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectColor(int color) {
        ImageViewCompat.setImageTintList(this, new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{color, 0xFF808080}));
    }
}
