package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The content area of a screen that can be shown scaled down (e.g. beside a side panel). While
 * it is scaled and interception is on, it keeps touches from its children, so the shrunken
 * content cannot be used by accident.
 */
public class ScaleRelativeLayout extends RelativeLayout {

    private boolean interceptTouchEvent;

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    private boolean isScaled() {
        return getScaleX() < 1f || getScaleY() < 1f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return (interceptTouchEvent && isScaled()) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (interceptTouchEvent && isScaled()) || super.onTouchEvent(event);
    }
}
