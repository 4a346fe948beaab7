package com.prisario.mediaplayer.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The launcher's pager: pages change only through the bottom tabs, never by swiping, and without
 * the scroll animation.
 */
public class MainNoScrollViewPager extends ViewPager {

    public MainNoScrollViewPager(Context context) {
        super(context);
    }

    public MainNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
