/*
 * Holds an int progress from 0 to max and draws it as a track with a thumb and bookmark marks.
 * Progress changes by setProgress from code, by a drag on the bar, or by a gesture made elsewhere
 * that is started with setGestureSeeking and fed through onGestureEvent; all go through
 * setProgressInternal, which clamps, drops unchanged values and notifies the listener. onDraw
 * computes trackRect, which the thumb position, getThumbCenter and touch mapping all read, so they
 * follow the last size drawn.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.Bookmark;
import util.DensityUtil;

/**
 * A horizontal seek bar drawn in code: a track with its progress (a progress drawable with
 * background and progress layers, or plain colors), a round thumb, and marks for bookmarks. It
 * can also be driven by a seek gesture made elsewhere (e.g. a swipe on the video).
 */
public class SeekBar2 extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar2 seekBar);

        void onStopTrackingTouch(SeekBar2 seekBar);
    }

    /**
     * A full swipe over the bar's width moves this much (or the whole duration when shorter).
     */
    private static final long GESTURE_SPAN = 120000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect trackRect = new Rect();
    /**
     * Bookmark positions in progress units, drawn at their fraction of max; duplicates are kept.
     */
    private final List<Integer> tagPositions = new ArrayList<>();
    private final int thumbRadius;
    private final int trackHeight;
    private int max = 100;
    private int progress;
    private Drawable progressDrawable;
    private ColorStateList thumbColor = ColorStateList.valueOf(0xFFFFFFFF);
    private boolean drawThumb = true;
    private boolean dragging;
    private boolean gestureSeeking;
    private long gestureDuration;
    /**
     * Progress when the outside gesture began; each gesture move is applied to this base, not to
     * the current progress.
     */
    private int gestureStartProgress;
    private OnSeekBarChangeListener listener;

    public SeekBar2(Context context) {
        this(context, null);
    }

    public SeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = DensityUtil.dp2px(context, 7);
        trackHeight = DensityUtil.dp2px(context, 3);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Max is at least 1; progress above the new max is cut down without a listener call.
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    private void setProgressInternal(int value, boolean fromUser) {
        // Example: with max 100, a value of 130 stores 100; a repeated 100 then returns early with
        // no callback.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    /**
     * A LayerDrawable with android.R.id.background and android.R.id.progress layers, the
     * progress one clipped by level (as a ProgressBar's).
     */
    public void setProgressDrawable(Drawable drawable) {
        this.progressDrawable = drawable;
        invalidate();
    }

    public void setThumbOverlayColor(ColorStateList color) {
        if (color != null) {
            this.thumbColor = color;
            invalidate();
        }
    }

    public void setDrawThumb(boolean drawThumb) {
        this.drawThumb = drawThumb;
        invalidate();
    }

    public void setTagPoints(List<Bookmark> bookmarks) {
        tagPositions.clear();
        if (bookmarks != null) {
            for (Bookmark bookmark : bookmarks) {
                tagPositions.add(bookmark.getPosition());
            }
        }
        invalidate();
    }

    public void removeTagPoint(Bookmark bookmark) {
        // Integer.valueOf picks List.remove(Object), which removes the first equal position; a
        // plain int would be taken as an index.
        tagPositions.remove(Integer.valueOf(bookmark.getPosition()));
        invalidate();
    }

    /**
     * The thumb's centre in the parent's coordinates.
     */
    public float getThumbCenter() {
        // trackRect is set in onDraw, so this is valid only after the bar has been drawn at its
        // current size.
        return getLeft() + thumbX();
    }

    public boolean isGestureSeeking() {
        return gestureSeeking;
    }

    /**
     * Starts (or ends) a seek made by a gesture elsewhere, over a media of the given duration.
     */
    public void setGestureSeeking(boolean seeking, long duration) {
        // The base is saved only on the change from off to on, so repeated calls during a gesture
        // keep the original start.
        if (seeking && !gestureSeeking) {
            gestureStartProgress = progress;
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        }
        // Ending through here does not call onStopTrackingTouch; only a lifting finger in
        // onGestureEvent does.
        gestureSeeking = seeking;
        gestureDuration = duration;
    }

    /**
     * A move of the seek gesture, distance pixels from where it began; lifting the finger ends it.
     */
    public void onGestureEvent(MotionEvent event, float distance) {
        if (!gestureSeeking) {
            return;
        }
        int width = Math.max(1, getWidth());
        // Example: a 1000 px bar with duration 600000 gives span 120000, so a 250 px swipe adds
        // 30000; with duration 60000 the span is 60000 and the same swipe adds 15000. Without a
        // positive duration max is used, and the result is added to progress directly, so duration
        // is read in progress units.
        long span = Math.min(gestureDuration > 0 ? gestureDuration : max, GESTURE_SPAN);
        setProgressInternal(gestureStartProgress + (int) (distance / width * span), true);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            gestureSeeking = false;
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
        }
    }

    private float fraction(int value) {
        return max <= 0 ? 0 : Math.max(0, Math.min(1, value / (float) max));
    }

    private float thumbX() {
        return trackRect.left + trackRect.width() * fraction(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int height = progressDrawable != null && progressDrawable.getIntrinsicHeight() > 0
                ? progressDrawable.getIntrinsicHeight() : trackHeight;
        // The track is inset by the thumb radius on both sides so the thumb fits at 0 and at max.
        trackRect.set(getPaddingLeft() + thumbRadius, centerY - height / 2,
                getWidth() - getPaddingRight() - thumbRadius, centerY - height / 2 + height);
        if (progressDrawable != null) {
            progressDrawable.setBounds(trackRect);
            // Drawable levels run from 0 to 10000; progress 25 of 100 gives level 2500, which
            // clips the progress layer to a quarter.
            progressDrawable.setLevel((int) (fraction(progress) * 10000));
            progressDrawable.draw(canvas);
        } else {
            paint.setColor(0x4DFFFFFF);
            canvas.drawRect(trackRect, paint);
            paint.setColor(thumbColor.getDefaultColor());
            canvas.drawRect(trackRect.left, trackRect.top, thumbX(), trackRect.bottom, paint);
        }
        paint.setColor(0xCCFFFFFF);
        for (int position : tagPositions) {
            float x = trackRect.left + trackRect.width() * fraction(position);
            // Each mark's radius equals the track height, so a mark is twice as tall as the track.
            canvas.drawCircle(x, centerY, height, paint);
        }
        if (drawThumb) {
            paint.setColor(thumbColor.getColorForState(getDrawableState(), thumbColor.getDefaultColor()));
            // A pressed thumb uses the full radius, otherwise 0.8 of it: a 14 px radius shrinks to
            // 11.2 px.
            canvas.drawCircle(thumbX(), centerY, isPressed() ? thumbRadius : thumbRadius * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // The thumb jumps to the finger on touch down, after onStartTrackingTouch has been
                // called.
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    trackTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    trackTo(event.getX());
                    dragging = false;
                    setPressed(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void trackTo(float x) {
        float f = trackRect.width() <= 0 ? 0 : (x - trackRect.left) / trackRect.width();
        // Example: track left 14 and width 972, a touch at 257 gives 0.25, so max 100 yields 25;
        // before the first draw the width is 0 and any touch maps to 0.
        setProgressInternal(Math.round(Math.max(0, Math.min(1, f)) * max), true);
    }
}
