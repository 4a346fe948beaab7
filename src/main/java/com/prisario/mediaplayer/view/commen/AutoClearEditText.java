/*
 * Shows a clear icon in the end drawable slot whenever the field holds text, and empties the field
 * when a finger lifts over that icon. A text watcher refreshes the icon after every edit,
 * including the one made by clearing.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input field with a clear button at its end while it holds text; tapping the button empties
 * it.
 */
public class AutoClearEditText extends AppCompatEditText {

    private final Drawable clearIcon;

    public AutoClearEditText(Context context) {
        this(context, null);
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = AppCompatResources.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Covers text set from XML attributes by the super constructor, before the watcher was
        // added.
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Relative slots are start, top, end, bottom; the other three are passed back unchanged.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
                length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // The hit area is the icon's intrinsic width inside the padding on the end side, which
            // is the left in RTL: width 600, right padding 20 and a 48 px icon give x of 532 or
            // more.
            boolean onIcon = rtl ? x <= getPaddingLeft() + end.getIntrinsicWidth()
                    : x >= getWidth() - getPaddingRight() - end.getIntrinsicWidth();
            if (onIcon) {
                setText("");
                // Returning true keeps this up event from the base class.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
