/*
 * Lets the user pick a colour in HSV: a square whose x is saturation and y is brightness for the
 * current hue, and a vertical hue bar to its right. The hsv array is the only colour state:
 * setColor fills it, touches overwrite parts of it, onDraw paints gradients and markers from it,
 * and getColor converts it back. onSizeChanged lays out both rectangles, which drawing and touch
 * mapping rely on, and onDraw draws nothing while the square has no area.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/brightness square with a hue bar on its right. Touching either
 * changes the colour and tells the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Hue in degrees 0..360, saturation and brightness in 0..1; the initial values are full hue 0
     * at full saturation and brightness.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private final float density;
    private OnColorChangedListener listener;
    /**
     * Decided once on ACTION_DOWN and kept for the rest of the gesture, so dragging from the
     * square into the bar keeps changing saturation and brightness.
     */
    private boolean trackingHue;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float barWidth = 24 * density;
        float gap = 12 * density;
        // The bar is 24dp wide with a 12dp gap on its left; the square takes the remaining width
        // and the full padded height.
        squareRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - barWidth - gap, h - getPaddingBottom());
        hueRect.set(squareRect.right + gap, squareRect.top, squareRect.right + gap + barWidth, squareRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying a vertical white-to-black gradient by a horizontal white-to-hue one gives
        // white at top-left, the pure hue at top-right and black along the bottom.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, paint);

        // Seven stops at 0, 60, 120 ... 360 degrees; the first and last are the same hue, so the
        // bar wraps round the colour wheel.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f * i / (hues.length - 1), 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        // E.g. saturation 0.5 and brightness 0.25 on a 200px square put the marker 100px from the
        // left and 150px from the top.
        float x = squareRect.left + hsv[1] * squareRect.width();
        float y = squareRect.top + (1 - hsv[2]) * squareRect.height();
        canvas.drawCircle(x, y, 6 * density, markerPaint);
        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawRect(hueRect.left, hueY - 2 * density, hueRect.right, hueY + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Touches in the gap left of the bar count as the square and clamp to saturation 1.
            trackingHue = x >= hueRect.left;
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (trackingHue) {
            // clamp keeps hue within 0..360 when the finger goes above or below the bar.
            hsv[0] = clamp((y - hueRect.top) / hueRect.height()) * 360f;
        } else {
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            // Inverted so the top edge is brightness 1 and the bottom is 0.
            hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
        }
        invalidate();
        if (listener != null) {
            // Called on every event of the gesture, including moves and the final up, even when
            // the colour did not change.
            listener.onColorChanged(getColor());
        }
        return true;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
