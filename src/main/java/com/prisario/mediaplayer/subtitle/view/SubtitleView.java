package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import app.subtitle.Subtitle;

/**
 * Shows the line of the loaded subtitle for the current play position, or text pushed by the
 * player from an embedded track, with the colour, background, border and shadow settings.
 */
public class SubtitleView extends AppCompatTextView {
    private MediaItem mediaItem;
    private Subtitle subtitle;
    private boolean playing;
    private long lastTime = -1;
    private int borderColor = Color.TRANSPARENT;
    private int borderSize;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * A null subtitle clears the view until another one is set or the player pushes text.
     */
    public void setSubtitle(MediaItem mediaItem, Subtitle subtitle) {
        this.mediaItem = mediaItem;
        this.subtitle = subtitle;
        lastTime = -1;
        setText(null);
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * While paused the line changes only on a jump of a second or more (a seek), so progress
     * updates that jitter around the paused position keep the line still.
     */
    public void setCurrentTime(long time) {
        if (subtitle == null) {
            return;
        }
        if (!playing && lastTime >= 0 && Math.abs(time - lastTime) < 1000) {
            return;
        }
        lastTime = time;
        String text = subtitle.getText(time);
        if (!TextUtils.equals(text, getText())) {
            setText(text);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Text from the player's own subtitle track. It is ignored while a subtitle file is loaded.
     */
    public void showText(CharSequence text) {
        if (subtitle == null) {
            setText(text);
        }
    }

    public void setFontColor(int color, float alpha) {
        setTextColor(ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha)));
    }

    public void setBackgroundStyle(int color, float alpha) {
        setBackgroundColor(ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha)));
    }

    /**
     * The border is an outline drawn around each letter; the size is in tenths of a dp.
     */
    public void setBorderStyle(int color, int size) {
        borderColor = color;
        borderSize = size;
        invalidate();
    }

    public void setShadowStyle(boolean enable, int size) {
        if (enable && size > 0) {
            setShadowLayer(size, 1, 1, Color.BLACK);
        } else {
            setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }
    }

    /**
     * 0 aligns the lines left, 2 right, anything else centres them.
     */
    public void setAlignment(int alignment) {
        setGravity(alignment == 0 ? Gravity.LEFT : alignment == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (borderSize > 0 && Color.alpha(borderColor) > 0 && getLayout() != null && getText().length() > 0) {
            TextPaint paint = getPaint();
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderSize / 10f * getResources().getDisplayMetrics().density);
            paint.setColor(borderColor);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
