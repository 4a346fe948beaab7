/*
 * Draws a song's frame gains as a waveform, one column per pixel, and keeps the clip as two times
 * in ms, clipLeft and clipRight. Times and pixels map through pixelsPerMs, which is width × 2^zoom
 * / duration, and through offset, the horizontal scroll in pixels. setSoundFile must come first:
 * before it, drawing and touches do nothing. On a touch, a down near a handle picks that handle,
 * moves then drag the handle or scroll, and an up with neither seeks. The listener hears the clip
 * ends from setSoundFile and from handle drags, and hears the seek time from taps.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import audioclip.SoundFile;

/**
 * The waveform of a song in the audio editor with the part to cut between two handles. Dragging a
 * handle moves that end of the clip, a tap seeks there, and when zoomed in a drag elsewhere
 * scrolls. While playing a line marks the play position.
 */
public class SoundWaveView extends View {

    public interface OnClipChangedListener {
        /** A tap on the wave: play from there. */
        void onSeekPosition(int milliseconds);

        void onClipRightChanged(int milliseconds);

        void onClipLeftChanged(int milliseconds);
    }

    /**
     * Zoom levels run from 0 to 4, each doubling the scale, so at 4 the whole song spans 16 view
     * widths.
     */
    private static final int MAX_ZOOM = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private SoundFile soundFile;
    /**
     * One gain per frame, multiplied by the bar's half height when drawn. It is empty until a song
     * is set.
     */
    private float[] gains = new float[0];
    private double msPerFrame = 1;
    private int duration;
    /**
     * Kept so that 0 ≤ clipLeft ≤ clipRight ≤ duration by setClipLeft and setClipRight.
     */
    private int clipLeft;
    private int clipRight;
    private int progress;
    private boolean playing;
    /**
     * The exponent of the scale; offset is how far in pixels the zoomed wave is scrolled, kept by
     * clampOffset between 0 and the part that does not fit.
     */
    private int zoom;
    private float offset;
    private int waveColor = 0xFF2196F3;
    private OnClipChangedListener listener;

    /** 1 while the left handle is dragged, 2 for the right one, 3 for a scroll, 0 otherwise. */
    private int dragging;
    /**
     * downX tells a tap from a scroll; lastX gives the step of each scroll move.
     */
    private float downX;
    private float lastX;

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    public void setWavColor(int color) {
        waveColor = color;
        invalidate();
    }

    /**
     * Shows the song with the whole of it selected, and tells the listener both ends.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        gains = soundFile.getFrameGains();
        // The length of one frame: samples per frame divided by samples per second, in ms.
        msPerFrame = SoundFile.SAMPLES_PER_FRAME * 1000.0 / soundFile.getSampleRate();
        duration = soundFile.getDuration();
        clipLeft = 0;
        clipRight = duration;
        zoom = 0;
        offset = 0;
        invalidate();
        // Both ends are reported so the listener's display matches the whole-song selection.
        if (listener != null) {
            listener.onClipLeftChanged(clipLeft);
            listener.onClipRightChanged(clipRight);
        }
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /** The song's length in ms, 0 before a song is set. */
    public int getDuration() {
        return duration;
    }

    public boolean canZoomIn() {
        return soundFile != null && zoom < MAX_ZOOM;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoom > 0;
    }

    public void zoomIn() {
        setZoom(zoom + 1);
    }

    public void zoomOut() {
        setZoom(zoom - 1);
    }

    private void setZoom(int newZoom) {
        if (soundFile == null || newZoom < 0 || newZoom > MAX_ZOOM) {
            return;
        }
        // The time in the middle stays in the middle.
        float centre = (offset + getWidth() / 2f) / pixelsPerMs();
        zoom = newZoom;
        offset = centre * pixelsPerMs() - getWidth() / 2f;
        // Near either end of the song the centre cannot stay put, so the offset is pulled back
        // into range.
        clampOffset();
        invalidate();
    }

    /** The first frame of the clip. */
    public int getStartFrame() {
        // Truncates: with 25 ms frames, clipLeft 110 gives frame 4.
        return (int) (clipLeft / msPerFrame);
    }

    /** The frame after the clip. */
    public int getEndFrame() {
        // Rounds up, so a partly covered last frame counts: clipRight 110 with 25 ms frames gives
        // 5. It never goes past the number of gains.
        return (int) Math.min(gains.length, Math.ceil(clipRight / msPerFrame));
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    /**
     * The shortest length a clip is shown with: one frame.
     */
    public int getMinRangeTime() {
        // Rounded up, so a frame of 25.5 ms gives 26.
        return (int) Math.ceil(msPerFrame);
    }

    /**
     * Moves the clip start, kept between 0 and the clip end; notify tells the listener.
     */
    public void setClipLeft(int milliseconds, boolean notify) {
        // The start cannot pass the end: with clipRight 5000, a request of 6000 becomes 5000.
        clipLeft = Math.max(0, Math.min(clipRight, milliseconds));
        invalidate();
        if (notify && listener != null) {
            listener.onClipLeftChanged(clipLeft);
        }
    }

    /**
     * Moves the clip end, kept between the clip start and the song's end.
     */
    public void setClipRight(int milliseconds) {
        // No listener call here; the touch handler reports the new end itself.
        clipRight = Math.max(clipLeft, Math.min(duration, milliseconds));
        invalidate();
    }

    public void setProgress(int milliseconds) {
        progress = milliseconds;
        // The view scrolls along only while playing and zoomed in, since at zoom 0 the whole song
        // fits.
        if (playing && zoom > 0) {
            float x = progress * pixelsPerMs() - offset;
            if (x < 0 || x > getWidth()) {
                // Jumps so the play line lands a quarter into the view, e.g. 250 px on a 1000 px
                // view, leaving room ahead of it.
                offset = progress * pixelsPerMs() - getWidth() / 4f;
                clampOffset();
            }
        }
        invalidate();
    }

    /**
     * Whether the clip plays; the play position is drawn only then.
     */
    public void setSeek(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    private float pixelsPerMs() {
        // Example: width 1000, zoom 2, duration 200000 gives 4000 / 200000 = 0.02 px/ms. Without a
        // duration it gives 0, which timeAt checks for before dividing.
        return duration <= 0 ? 0 : getWidth() * (float) (1 << zoom) / duration;
    }

    private void clampOffset() {
        // With the numbers above the largest offset is 4000 − 1000 = 3000; at zoom 0 it is 0, so
        // no scrolling is possible.
        float max = Math.max(0, duration * pixelsPerMs() - getWidth());
        offset = Math.max(0, Math.min(max, offset));
    }

    private int timeAt(float x) {
        float ppm = pixelsPerMs();
        // Example: x 500, offset 3000, 0.02 px/ms gives 3500 / 0.02 = 175000 ms, then clamped to
        // the song.
        return ppm <= 0 ? 0 : Math.max(0, Math.min(duration, Math.round((x + offset) / ppm)));
    }

    private float xOf(int time) {
        return time * pixelsPerMs() - offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The width is 0 before layout, and with no song the scale is 0, so the divisions below
        // would have nothing to map.
        if (soundFile == null || width == 0 || gains.length == 0) {
            return;
        }
        float ppm = pixelsPerMs();
        float middle = height / 2f;
        float maxBar = height / 2f - 12 * density;
        paint.setStrokeWidth(1);
        // Each pixel column maps back to a time and then to a frame; columns past the last frame
        // end the loop.
        for (int x = 0; x < width; x++) {
            double time = (x + offset) / ppm;
            int frame = (int) (time / msPerFrame);
            if (frame >= gains.length) {
                break;
            }
            // At least 1 px, so silent frames still show as a line.
            float bar = Math.max(1, gains[frame] * maxBar);
            // Columns inside the clip use the wave colour; the rest are dimmed.
            paint.setColor(time >= clipLeft && time <= clipRight ? waveColor : 0x66FFFFFF);
            canvas.drawLine(x, middle - bar, x, middle + bar, paint);
        }
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFFFFFFF);
        float left = xOf(clipLeft);
        float right = xOf(clipRight);
        canvas.drawLine(left, 0, left, height, paint);
        canvas.drawLine(right, 0, right, height, paint);
        // The left knob sits at the bottom and the right knob at the top, so both stay visible
        // when the ends meet.
        canvas.drawCircle(left, height - 6 * density, 6 * density, paint);
        canvas.drawCircle(right, 6 * density, 6 * density, paint);
        if (playing) {
            paint.setColor(0xFFFFEB3B);
            float x = xOf(progress);
            canvas.drawLine(x, 0, x, height, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                lastX = x;
                // A handle can be grabbed within 24 dp of its line.
                float slop = 24 * density;
                float toLeft = Math.abs(x - xOf(clipLeft));
                float toRight = Math.abs(x - xOf(clipRight));
                if (toLeft <= slop || toRight <= slop) {
                    // The nearer handle wins. On a tie, such as both ends at one spot, a touch
                    // left of the line takes the left handle and any other touch takes the right,
                    // so an empty clip can be pulled open either way.
                    dragging = toLeft < toRight || (toLeft == toRight && x < xOf(clipLeft)) ? 1 : 2;
                } else {
                    dragging = 0;
                }
                // Stops the parent from taking over the drag as a scroll of its own.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    setClipLeft(timeAt(x), true);
                } else if (dragging == 2) {
                    setClipRight(timeAt(x));
                    if (listener != null) {
                        listener.onClipRightChanged(clipRight);
                    }
                } else if (dragging == 3 || Math.abs(x - downX) > touchSlop) {
                    dragging = 3;
                    offset -= x - lastX;
                    clampOffset();
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that neither dragged a handle nor scrolled counts as a tap and seeks
                // there.
                if (dragging == 0 && listener != null) {
                    listener.onSeekPosition(timeAt(x));
                }
                dragging = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture does not seek.
                dragging = 0;
                return true;
            default:
                return true;
        }
    }
}
