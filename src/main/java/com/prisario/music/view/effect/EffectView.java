/*
 * Holds POINTS levels filled from waveform bytes by setAudioData, and draws them in one of three
 * styles chosen by effect % 3. setPlayState gates the data: while not playing, setAudioData drops
 * its input, and turning playing off zeroes the levels. With zeroed levels the view draws minimal
 * bars, a flat centre line or a ring of short rays. Each draw method sets the shared paint's style
 * and stroke width itself, since the three styles reuse one Paint.
 */
package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the playing sound of a visual effect page in the effect's colour: bars (effects 0, 3, 6),
 * a wave line (1, 4) or rays around a circle (2, 5). While not playing it draws the resting shape.
 */
public class EffectView extends View {

    /**
     * Fixed sample count for every style: 48 bars, 48 line points, or 48 rays 7.5° apart.
     */
    private static final int POINTS = 48;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** Sample levels from -1 to 1, POINTS of them. */
    private final float[] levels = new float[POINTS];
    private int effect;
    private boolean playing;

    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Which drawing the page shows; the page position is the effect number.
     */
    public void setEffectDrawable(int effect) {
        this.effect = effect;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Off, the drawing goes back to rest.
     */
    public void setPlayState(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            if (!playing) {
                java.util.Arrays.fill(levels, 0);
            }
            invalidate();
        }
    }

    /**
     * The waveform, 8-bit unsigned samples (128 is silence), squeezed into the drawn points.
     */
    public void setAudioData(byte[] waveData) {
        if (!playing || waveData == null || waveData.length == 0) {
            return;
        }
        // Takes every step-th byte without averaging: 1024 bytes give step 21 and indices 0, 21 …
        // 987. Fewer than 48 bytes give step 1, and the index is clamped to the last byte.
        int step = Math.max(1, waveData.length / POINTS);
        for (int i = 0; i < POINTS; i++) {
            int index = Math.min(waveData.length - 1, i * step);
            // Masking with 0xFF reads the signed byte as 0..255: byte 0xFF gives (255 - 128) / 128
            // ≈ 0.99, and byte 0 gives -1.
            levels[i] = ((waveData[index] & 0xFF) - 128) / 128f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Effect 4 gives 4 % 3 = 1, the line; effect 5 gives 2, the rays.
        switch (effect % 3) {
            case 0:
                drawBars(canvas, width, height);
                break;
            case 1:
                drawLine(canvas, width, height);
                break;
            default:
                drawRays(canvas, width, height);
                break;
        }
    }

    private void drawBars(Canvas canvas, int width, int height) {
        float slot = width / (float) POINTS;
        paint.setStyle(Paint.Style.FILL);
        // Each bar is a line whose stroke is 60% of its slot, leaving a gap between neighbouring
        // bars.
        paint.setStrokeWidth(slot * 0.6f);
        for (int i = 0; i < POINTS; i++) {
            float x = slot * (i + 0.5f);
            // A floor of 30% of a slot keeps silent bars visible; a level of ±1 fills the full
            // height.
            float bar = Math.max(slot * 0.3f, Math.abs(levels[i]) * height);
            canvas.drawLine(x, height, x, height - bar, paint);
        }
    }

    private void drawLine(Canvas canvas, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, height / 60f));
        path.reset();
        for (int i = 0; i < POINTS; i++) {
            float x = width * i / (float) (POINTS - 1);
            float y = height / 2f - levels[i] * height / 2f;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }

    private void drawRays(Canvas canvas, int width, int height) {
        float cx = width / 2f;
        float cy = height / 2f;
        float radius = Math.min(width, height) / 3f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, radius / 20f));
        for (int i = 0; i < POINTS; i++) {
            double angle = 2 * Math.PI * i / POINTS;
            // Rays start on the circle and reach 1.05 to 1.5 times the radius as the level goes
            // from 0 to ±1.
            float length = radius * (1.05f + Math.abs(levels[i]) * 0.45f);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * length, cy + sin * length, paint);
        }
    }
}
