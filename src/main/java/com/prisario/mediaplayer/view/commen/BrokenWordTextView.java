package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that may break lines inside words (e.g. long file names), so a long word fills the
 * line instead of moving whole to the next one.
 */
public class BrokenWordTextView extends AppCompatTextView {

    public BrokenWordTextView(Context context) {
        super(context);
    }

    public BrokenWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() < 2) {
            super.setText(text, type);
            return;
        }
        // A zero width space between the characters is a break opportunity that shows nothing.
        StringBuilder builder = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(c);
            if (i < text.length() - 1 && !Character.isHighSurrogate(c) && c != '\u200B') {
                builder.append('\u200B');
            }
        }
        super.setText(builder, type);
    }
}
