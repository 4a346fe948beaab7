/*
 * Turns the touches on a view into press, release, tap, drag and two-finger scale calls on a
 * TouchCallback. State carries over between events: the last raw pointer position, the time of the
 * first touch, the distance between two fingers, and a scaling flag. Once a second finger touches,
 * one-finger moves stop dragging until the next first touch. A tap is a lift within 100 ms and 10
 * px of the first touch, in a gesture that had no second finger.
 */
package com.prisario.mediaplayer.player.floating;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import util.Logger;

public class FloatingTouchListener implements View.OnTouchListener {

    private TouchCallback callback;
    private float lastRawX;
    private float lastRawY;
    /**
     * 0 means there is no earlier finger distance yet, so the first two-finger move after a reset
     * only records one.
     */
    private float lastSpan = 0;
    private long downTime;
    private boolean moved;
    private boolean scaling;
    /**
     * Filled on the first touch from the view's configuration, with a floor of 5.
     */
    private float touchSlop;

    public FloatingTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    /**
     * The distance between pointers 0 and 1, so the event must hold at least two pointers. The
     * sign of each difference does not matter because both are squared.
     */
    public static float spanBetween(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                callback.onPress();
                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY();
                downTime = System.currentTimeMillis();
                if (touchSlop == 0) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Logger.DEBUG) {
                        Log.e("VideoFloatingSize", "touchSlop:" + slop);
                    }
                    touchSlop = Math.max(5, slop);
                }
                moved = false;
                scaling = false;
                break;
            case MotionEvent.ACTION_UP:
                callback.onRelease();
                if (scaling) {
                    scaling = false;
                } else if ((System.currentTimeMillis() - downTime) < 100 && (Math.abs(ev.getRawX() - lastRawX) < 10 && Math.abs(ev.getRawY() - lastRawY) < 10) ) {
                    callback.onTap(v);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stays true until the next ACTION_DOWN or ACTION_UP, so lifting one finger does
                // not turn the remaining finger into a drag.
                scaling = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastSpan = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() == 2) {
                    float span = spanBetween(ev);
                    // Example: the distance goes from 200 to 210, so onScale(8), and pinching in
                    // gives negative values. A 1 px change becomes 0 after truncation.
                    float addSpan = (span - lastSpan);
                    if (lastSpan != 0) {
                        callback.onScale((int) (addSpan * 0.8f));
                    }
                    lastSpan = span;
                } else if (scaling) {
                    break;
                } else {
                    float rawX = ev.getRawX();
                    float rawY = ev.getRawY();
                    // Deltas are measured from the previous move, not from the first touch. The
                    // fraction dropped by the int cast is lost, because the full raw position is
                    // stored below.
                    int x = (int) (rawX - lastRawX);
                    int y = (int) (rawY - lastRawY);
                    // Called on every move once 100 ms have passed since the first touch, not just
                    // once.
                    if (System.currentTimeMillis() - downTime > 100) {
                        callback.onDragStart();
                    }
                    lastRawX = rawX;
                    lastRawY = rawY;
                    if (!moved) {
                        moved = true;
                    }
                    callback.onDrag(v, x, y);
                }
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    public interface TouchCallback {
        void onPress();

        void onRelease();

        void onDragStart();

        void onTap(View v);

        void onScale(int direction);

        void onDrag(View v, int dx, int dy);
    }


}
