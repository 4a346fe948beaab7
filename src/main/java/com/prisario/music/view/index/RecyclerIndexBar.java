/*
 * Splits its height into equal cells, one per letter, and draws each letter centred in its cell. A
 * touch maps the finger's y to a cell and highlights it. The listener is called only when the cell
 * differs from the last one, so sliding within a cell reports once. Lifting the finger clears the
 * highlight without a callback. setLetters resets the highlight and hides the bar when the list is
 * empty.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical bar of index letters beside a list. Touching or sliding over it reports the letter
 * under the finger, which is drawn in the highlight color.
 */
public class RecyclerIndexBar extends View {

    /**
     * Told of the letter under the finger.
     */
    public interface OnLetterTouchListener {
        void onLetterTouched(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private int highlightColor = 0xFF1FC46F;
    private int textColor = 0x99000000;
    /**
     * -1 means no letter is touched, so no cell matches it in onDraw.
     */
    private int touchedIndex = -1;
    private OnLetterTouchListener listener;

    public RecyclerIndexBar(Context context) {
        this(context, null);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    public void setColors(int highlightColor, int textColor) {
        this.highlightColor = highlightColor;
        this.textColor = textColor;
        invalidate();
    }

    public void setLetters(List<String> letters) {
        this.letters.clear();
        this.letters.addAll(letters);
        touchedIndex = -1;
        // With no letters the bar is GONE; onDraw and onTouchEvent also return early on an empty
        // list.
        setVisibility(letters.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        float cell = getHeight() / (float) letters.size();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this baseline puts the glyph's vertical middle at the cell's
        // middle.
        float baseline = cell / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touchedIndex ? highlightColor : textColor);
            canvas.drawText(letters.get(i), getWidth() / 2f, i * cell + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops the list or a parent from intercepting while the finger slides along the
                // bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Height 260 with 26 letters and y 135 gives 135 / 260 * 26 = 13.5, cell 13. A y
                // above 0 or below the bar clamps to the first or last letter.
                int index = (int) (event.getY() / getHeight() * letters.size());
                index = Math.max(0, Math.min(letters.size() - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterTouched(letters.get(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
