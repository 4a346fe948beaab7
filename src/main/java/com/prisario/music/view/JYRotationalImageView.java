/*
 * Spins the view one full turn every TURN_DURATION milliseconds with one linear, endlessly
 * repeating ObjectAnimator on View.ROTATION, but only while rotation is enabled, the view is
 * attached and it is VISIBLE. setRotateEnabled and onAttachedToWindow both go through
 * updateAnimation, which creates, resumes or pauses that animator. Detaching cancels the animator
 * and drops it, so the next attach builds a fresh one.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture that turns slowly around its centre while rotation is on; turned off it stops where
 * it is and goes on from there when turned on again.
 */
public class JYRotationalImageView extends AppCompatImageView {

    private static final long TURN_DURATION = 20000;

    private ObjectAnimator animator;
    private boolean rotateEnabled;

    public JYRotationalImageView(Context context) {
        this(context, null);
    }

    public JYRotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
        updateAnimation();
    }

    private void updateAnimation() {
        boolean run = rotateEnabled && isAttachedToWindow() && getVisibility() == View.VISIBLE;
        if (run) {
            if (animator == null) {
                // Starting from the current rotation keeps the picture from jumping back to 0°
                // when a new animator is built after a detach.
                animator = ObjectAnimator.ofFloat(this, View.ROTATION, getRotation(), getRotation() + 360f);
                animator.setDuration(TURN_DURATION);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            } else if (animator.isPaused()) {
                animator.resume();
            }
        } else if (animator != null && animator.isRunning()) {
            // Pausing rather than cancelling keeps the animator's place, so a later resume
            // continues the turn from where it stopped.
            animator.pause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
