package app.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A clickable piece of text in a color, underlined, that hands the click to a listener (the
 * TextView needs LinkMovementMethod).
 */
public class LinkSpan extends ClickableSpan {

    private final int color;
    private View.OnClickListener clickListener;

    public LinkSpan(int color) {
        this.color = color;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        paint.setColor(color);
        paint.setUnderlineText(true);
    }
}
