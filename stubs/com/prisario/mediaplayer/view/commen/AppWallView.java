/*
 * Stand-in for the maker's app-wall entry button (the gift icon in the title bars). It holds no
 * picture and runs no animation, so it shows nothing.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AppWallView extends AppCompatImageView {

    public AppWallView(Context context) {
        super(context);
    }

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the entry's attention animation; the stand-in has none. */
    public void playAnimation() {
    }

    /** Reloads the promoted entry; the stand-in has none. */
    public void refresh() {
    }

    /** Shows the promoted entry; the stand-in has none. */
    public void show() {
    }
}
