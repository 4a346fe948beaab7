/*
 * A horizontal slider view that keeps a progress value between 0 and max and draws a track, a
 * progress fill and a thumb from drawables supplied as XML attributes. Every progress change
 * passes through updateProgress, which clamps the value, recomputes the three shared rectangles in
 * layoutRects, redraws and notifies the listener. Touch input sets progress in two ways: a press
 * jumps to the touched spot, and dragging moves it by distance travelled. Drawing uses the
 * rectangles from the last layout and, for a layered track, switches both the fill layer and the
 * thumb tint once progress passes half of max.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;

import util.DrawableUtils;

import app.theme.ThemeManager;
import free.mediaplayer.hd.video.player.R;

public class VolumeSeekBar extends View {
    private boolean flagAttr = false;

    private Drawable thumbDrawable;
    /**
     * Drawn over thumbDrawable in the same rectangle; it is the only drawable that setThumbTint
     * recolors.
     */
    private Drawable tintedThumbDrawable;
    private Drawable trackDrawable;

    private int max = 30;
    private int progress = 0;

    /**
     * These rectangles are reused and rewritten in place by layoutRects, and onDraw reads them
     * without recomputing.
     */
    private Rect trackRect = new Rect();
    private Rect progressRect = new Rect();
    private Rect thumbRect = new Rect();

    /**
     * Reference point for relative drag; it moves only after a press or after a drag that changed
     * progress.
     */
    private PointF lastTouch = new PointF();
    private boolean pressed;

    private ProgressChangeListener listener;

    /**
     * Zero means the height is derived from the view height on the first layout with a nonzero
     * size.
     */
    private int trackHeight = 0;

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by their index in the VolumeSeekBar styleable array, so the indices
        // must follow that array's order.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.VolumeSeekBar);
        thumbDrawable = typedArray.getDrawable(5);
        tintedThumbDrawable = typedArray.getDrawable(6);
        trackDrawable = typedArray.getDrawable(3);

        progress = typedArray.getInt(2, progress);
        trackHeight = typedArray.getDimensionPixelOffset(4, trackHeight);
        max = typedArray.getInt(1, max);
        flagAttr = typedArray.getBoolean(0, flagAttr);

        typedArray.recycle();
        setEnabled(isEnabled());
    }

    /**
     * Programmatic path: iSet is false, so even an unchanged value is laid out, redrawn and
     * reported to the listener.
     */
    @Keep
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Clamps to the range 0..max; with max 30, -5 becomes 0 and 42 becomes 30. The iSet flag marks
     * a touch-driven change and is passed on to the listener.
     */
    private void updateProgress(int progress, boolean iSet) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        // Touch-driven updates that land on the same value stop here, so the listener hears
        // nothing while the drag stays within one step.
        if (iSet && this.progress == progress) {
            return;
        }
        this.progress = progress;
        layoutRects(getWidth(), getHeight());
        invalidate();
        if (listener != null) {
            listener.onVolumeProgressChanged(this, progress, iSet);
        }
    }

    /**
     * Width or height is zero before the first layout; onSizeChanged calls this again once a real
     * size is known.
     */
    private void layoutRects(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        // The derived height is stored, so it stays fixed after later resizes; a height of 40
        // gives a track 10 high.
        if (trackHeight == 0) {
            trackHeight = height / 4;
        }
        // Guards against a max of zero or below, which setMax rejects but a value read from the
        // XML attributes can still carry.
        float precent = max > 0 ? (float) progress / (float) max : 0f;
        int thumbHeight = height - getPaddingTop() - getPaddingBottom();
        // The thumb fills the padded height, and its width follows the drawable's intrinsic aspect
        // ratio.
        int thumbWidth = thumbHeight;
        if (thumbDrawable != null) {
            thumbWidth = (int) (thumbHeight * ((float) thumbDrawable.getIntrinsicWidth() / thumbDrawable.getIntrinsicHeight()));
        }
        // The track is narrowed by one thumb width and shifted right by half of it, so the thumb
        // centre can reach both ends without leaving the view. With width 200, no padding and a
        // thumb 20 wide, the track runs from 10 to 190.
        trackRect.set(0, 0, width - getPaddingLeft() - getPaddingRight() - thumbWidth, trackHeight);
        trackRect.offsetTo(getPaddingLeft() + thumbWidth / 2, (height - trackHeight) / 2);
        progressRect.set(trackRect);
        // Continuing that example, progress 15 of 30 puts the fill's right edge at 10 + 180 * 0.5
        // = 100.
        progressRect.right = (int) (trackRect.left + trackRect.width() * precent);
        thumbRect.set(0, 0, thumbWidth, thumbHeight);
        // The thumb is centred on the fill's right edge, giving a left edge of 90 in that example.
        thumbRect.offsetTo(progressRect.right - thumbWidth / 2, (height - thumbRect.height()) / 2);
    }

    /**
     * Values below 1 become 1000. Progress is clamped here without notifying the listener, and
     * nothing is recomputed when max is unchanged.
     */
    public void setMax(int max) {
        if (max < 1) {
            max = 1000;
        }
        if (this.max != max) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }
            layoutRects(getWidth(), getHeight());
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Keeps the rectangles in step with the current size, because onDraw never lays them out
     * itself.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutRects(w, h);
    }

    /**
     * Returning true for every handled event keeps this view receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A disabled bar consumes nothing, so touches fall through to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                invalidate();
                // Absolute position along the track: x 100 on a track from 10 that is 180 wide,
                // with max 30, gives 15. Touches left of the track produce a negative value, which
                // updateProgress clamps to 0.
                int newProgress = (int) ((e.getX() - trackRect.left) / ((float) trackRect.width()) * max);
                updateProgress(newProgress, true);
                if (listener != null) {
                    listener.onVolumeTrackingStarted(this);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = e.getX() - lastTouch.x;
                float dy = e.getY() - lastTouch.y;
                boolean process = false;
                // Relative step: dx 12 on a 180-wide track with max 30 gives 2. A move under 6
                // pixels truncates to 0.
                int newProgress = (int) (dx * max / (float) trackRect.width());
                if (newProgress != 0) {
                    updateProgress(progress + newProgress, true);
                    process = true;
                }
                // Returning before lastTouch is updated lets small moves add up against the old
                // reference point until they make a whole step.
                if (!process) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // Ends tracking and returns early, so lastTouch keeps its old value until the next
            // press.
            case MotionEvent.ACTION_UP: {
                pressed = false;
                invalidate();
                if (listener != null) {
                    listener.onVolumeTrackingStopped(this);
                }
                return true;
            }
            default:
                return true;
        }

        lastTouch.set(e.getX(), e.getY());

        return true;
    }


    /**
     * With a LayerDrawable track, the background layer covers the whole track and the progress or
     * secondaryProgress layer shows the fill. Any other drawable is stretched over the fill
     * rectangle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (trackDrawable != null) {
            if (trackDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) trackDrawable;
                Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
                if (background != null) {
                    background.setBounds(trackRect);
                    background.draw(canvas);
                }
                Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                int trackColor;
                // True strictly above half: with max 30, progress 16 takes this branch and 15 does
                // not.
                if (this.progress * 2 > max) {
                    Drawable secondary = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
                    if (secondary != null) {
                        if (secondary instanceof ClipDrawable) {
                            secondary.setBounds(trackRect);
                            // A ClipDrawable level of 0 to 10000 sets the visible fraction. The
                            // fraction of max is scaled by (track width minus half the thumb) over
                            // the track width, so the fill ends under the thumb.
                            secondary.setLevel((int) (10000 * (float) this.progress / max * (trackRect.width() - (thumbRect.width() / 2)) / trackRect.width()));
                        } else {
                            secondary.setBounds(progressRect);
                        }
                        secondary.draw(canvas);
                    }
                    if (progress != null) {
                        if (progress instanceof ClipDrawable) {
                            progress.setBounds(trackRect);
                            // The primary layer stays clipped at half of that shortened width:
                            // (180 - 10) * 5000 / 180 gives 4722 for a 180-wide track and 20-wide
                            // thumb.
                            progress.setLevel((int) ((trackRect.width() - (thumbRect.width() / 2)) * 5000.0f / trackRect.width()));
                        } else {
                            progress.setBounds(progressRect);
                        }
                        progress.draw(canvas);
                    }
                    trackColor = 0xffff5b39;
                } else {
                    if (progress != null) {
                        if (progress instanceof ClipDrawable) {
                            progress.setBounds(trackRect);
                            progress.setLevel((int) (10000 * (float) this.progress / max * (trackRect.width() - (thumbRect.width() / 2)) / trackRect.width()));
                        } else {
                            progress.setBounds(progressRect);
                        }
                        progress.draw(canvas);
                    }
                    trackColor = ThemeManager.getInstance().getTheme().getThemeColor();
                }
                // The thumb tint is chosen on each draw, so it switches at the same halfway point
                // as the fill layers.
                setThumbTint(ColorStateList.valueOf(trackColor));
            } else {
                // The whole drawable is bounded by the fill rectangle, so it grows in width with
                // progress.
                trackDrawable.setBounds(progressRect);
                trackDrawable.draw(canvas);
            }
        }
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(thumbRect);
            thumbDrawable.draw(canvas);
        }
        // Drawn last, so the tinted thumb sits on top of the plain thumb.
        if (tintedThumbDrawable != null) {
            tintedThumbDrawable.setBounds(thumbRect);
            tintedThumbDrawable.draw(canvas);
        }
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The rectangles do not depend on the track drawable, so a redraw is enough here.
     */
    public void setTrackDrawable(Drawable trackDrawable) {
        this.trackDrawable = trackDrawable;
        invalidate();
    }

    /**
     * The result of DrawableCompat.wrap replaces the stored drawable before the tint list and enabled
     * state are applied to it.
     */
    public void setThumbTint(ColorStateList tintList) {
        if (tintedThumbDrawable != null) {
            tintedThumbDrawable = DrawableCompat.wrap(tintedThumbDrawable);
            DrawableCompat.setTintList(tintedThumbDrawable, tintList);
            // The enabled or disabled state set lets the tint list choose the color for the
            // current state.
            tintedThumbDrawable.setState(isEnabled() ? DrawableUtils.ENABLED_STATE : DrawableUtils.DISABLED_STATE);
            postInvalidate();
        }
    }

    /**
     * Reports the touch flag kept by onTouchEvent instead of View's own pressed state.
     */
    @Override
    public boolean isPressed() {
        return pressed;
    }

}
