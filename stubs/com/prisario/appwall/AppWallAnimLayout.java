/*
 * Stand-in for the maker's app-wall library: the animated container of the app-wall entry. Here
 * a plain FrameLayout; the theme leaves its subtree alone.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context) {
        super(context);
    }

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
