package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import app.lrc.LyricInfo;
import app.lrcsearch.LrcSearchListener;
import app.lrcsearch.LrcSearchRequest;
import free.mediaplayer.hd.video.player.R;

/**
 * Draws a song's lyric lines centred, one under the other. With timed lines the line for the play
 * position is drawn in the highlight colour and scrolled to the middle; plain lines are drawn from
 * the top. Without lines it shows a word on the state (searching, none).
 */
public class LyricView extends View implements LrcSearchListener {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0x99FFFFFF;
    private int currentColor = 0xFFFFFFFF;
    private LyricInfo lyricInfo = new LyricInfo(LyricInfo.TYPE_NONE, null);
    private LrcSearchRequest request;
    private int currentTime;
    private int currentIndex = -1;
    /** The vertical scroll, in lines, of the first line from the middle. */
    private float scrollLines;
    private ValueAnimator scrollAnimator;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /**
     * The text size in sp.
     */
    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    /**
     * The colour of the line being sung.
     */
    public void setCurrentTextColor(int color) {
        currentColor = color;
        invalidate();
    }

    /**
     * Starts showing the lyric of the request: "searching" until it is reported.
     */
    public void setRequest(LrcSearchRequest request) {
        this.request = request;
        setLyric(new LyricInfo(LyricInfo.TYPE_SEARCHING, null));
    }

    public void setLyric(LyricInfo info) {
        lyricInfo = info;
        currentIndex = -1;
        scrollLines = 0;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        updateCurrentLine(false);
        invalidate();
    }

    /**
     * The play position in ms; the line for it is highlighted.
     */
    public void setCurrentTime(int time) {
        currentTime = time;
        updateCurrentLine(true);
    }

    /**
     * The index of the highlighted line, -1 before the first timed line or without timed lines.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    private void updateCurrentLine(boolean animate) {
        if (lyricInfo.getType() != LyricInfo.TYPE_LRC) {
            return;
        }
        List<LyricInfo.Line> lines = lyricInfo.getLines();
        int index = -1;
        for (int i = 0; i < lines.size() && lines.get(i).getTime() <= currentTime; i++) {
            index = i;
        }
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        float target = Math.max(0, index);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (animate && isShown()) {
            scrollAnimator = ValueAnimator.ofFloat(scrollLines, target);
            scrollAnimator.setDuration(300);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollLines = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            scrollAnimator.start();
        } else {
            scrollLines = target;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + width / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = (metrics.descent - metrics.ascent) * 1.8f;
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        List<LyricInfo.Line> lines = lyricInfo.getLines();
        if (lines.isEmpty()) {
            paint.setColor(normalColor);
            int textId = lyricInfo.getType() == LyricInfo.TYPE_SEARCHING ? R.string.h9_lyric_searching : R.string.h9_lyric_none;
            canvas.drawText(getResources().getString(textId), centerX, getHeight() / 2f + baselineShift, paint);
            return;
        }
        boolean timed = lyricInfo.getType() == LyricInfo.TYPE_LRC;
        // Timed lyrics keep the current line in the middle; plain text starts at the top.
        float firstY = timed ? getHeight() / 2f - scrollLines * lineHeight : getPaddingTop() + lineHeight / 2f;
        for (int i = 0; i < lines.size(); i++) {
            float y = firstY + i * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            paint.setColor(timed && i == currentIndex ? currentColor : normalColor);
            CharSequence text = TextUtils.ellipsize(lines.get(i).getText(), paint, width, TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), centerX, y + baselineShift, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLrcInfoChanged(LrcSearchRequest request, LyricInfo info) {
        setLyric(info);
        updateCurrentLine(false);
    }

    @Override
    public void onLrcInfoRemoved(LrcSearchRequest request) {
        setLyric(new LyricInfo(LyricInfo.TYPE_NONE, null));
    }

    @Override
    public boolean isLrcInfoAccepted(LrcSearchRequest request) {
        return request == this.request;
    }
}
