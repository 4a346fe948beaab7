package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * One switch of the player panel: an icon above its label, both drawn selected while the setting
 * is on (a ViewGroup passes its selected state to its children).
 */
public class PlaySettingItemView extends LinearLayout {

    public PlaySettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }
}
