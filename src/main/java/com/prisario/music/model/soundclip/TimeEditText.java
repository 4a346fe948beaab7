package com.prisario.music.model.soundclip;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.settings.FormatUtil;

/**
 * A field for a time in the form FormatUtil.formatDuration writes ("mm:ss", "h:mm:ss"; a plain
 * number is seconds). The typed time is taken when the field loses focus, on the keyboard's done
 * key, or on commitInput: it is capped at the maximum (the field then shows the maximum) and handed
 * to the listener. Text that is no time is put back to the last time taken.
 */
public class TimeEditText extends AppCompatEditText {

    public interface OnInputTimeChangedListener {
        /**
         * @param timeStr      the text as typed ("" when emptied)
         * @param milliseconds the time it gives, 0 for an empty text
         */
        void onInputTimeChanged(TimeEditText view, String timeStr, int milliseconds);
    }

    private OnInputTimeChangedListener listener;
    private int maxTime = Integer.MAX_VALUE;
    private String lastText = "";

    public TimeEditText(Context context) {
        this(context, null);
    }

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commitInput();
                    clearFocus();
                }
                return false;
            }
        });
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            lastText = getText() == null ? "" : getText().toString();
        } else {
            commitInput();
        }
    }

    /**
     * Takes the typed time now.
     */
    public void commitInput() {
        String text = getText() == null ? "" : getText().toString().trim();
        int time = text.isEmpty() ? 0 : parseTime(text);
        if (time < 0) {
            setText(lastText);
            return;
        }
        if (time > maxTime) {
            time = maxTime;
            text = FormatUtil.formatDuration(time);
            setText(text);
        }
        lastText = text;
        if (listener != null) {
            listener.onInputTimeChanged(this, text, time);
        }
    }

    /**
     * "mm:ss", "h:mm:ss" or seconds, in milliseconds; -1 when the text is no time.
     */
    public static int parseTime(String text) {
        String[] parts = text.split(":", -1);
        if (parts.length > 3) {
            return -1;
        }
        long total = 0;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 5) {
                return -1;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return -1;
                }
            }
            total = total * 60 + Long.parseLong(part);
        }
        total *= 1000;
        return total > Integer.MAX_VALUE ? -1 : (int) total;
    }
}
