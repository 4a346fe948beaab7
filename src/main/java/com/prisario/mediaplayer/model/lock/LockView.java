/*
 * Builds its whole UI in code: a message line, a container holding either a drawn 3x3 dot grid or
 * a digit pad, and a link to the security question screen. Both inputs end in onEntry, which moves
 * through the steps verify, create and confirm. The create step keeps a first entry, the confirm
 * step saves it only if the second entry matches, and the verify step compares the entry with the
 * stored password of the current style. refresh, clearPassword and nextStep set style and step and
 * then call buildInput, which drops any half-made entry and replaces the input views.
 */
package com.prisario.mediaplayer.model.lock;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.video.QuestionActivity;

import java.util.ArrayList;
import java.util.List;

import app.playback.PlaybackListener;
import app.settings.RequestCodes;
import app.settings.VideoSettings;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.util.LockStateUtil;
import free.mediaplayer.hd.video.player.R;
import privacy.PrivacyManager;

/**
 * The privacy lock: a 3x3 pattern (lock style 0, stored as the safe password) or a four-digit
 * number (style 1, stored as the hide password). When the style has a password the view checks
 * the entry and reports a match through onTrackChanged; otherwise it takes a new password twice,
 * saves it and reports through onPlayStateChanged.
 */
public class LockView extends LinearLayout {

    /**
     * These are the three values of step; updateMessage picks the prompt from step and style
     * together.
     */
    private static final int STEP_VERIFY = 0;
    private static final int STEP_CREATE = 1;
    private static final int STEP_CONFIRM = 2;
    /**
     * A number entry is handed on as soon as this many digits are typed.
     */
    private static final int NUMBER_LENGTH = 4;
    /**
     * A pattern entry holds one character per dot, so its length is its dot count. Only new
     * patterns are held to this minimum; checking a stored pattern is not.
     */
    private static final int MIN_PATTERN_DOTS = 4;

    private final TextView messageView;
    private final FrameLayout inputContainer;
    private final TextView forgotView;
    /**
     * These three views belong to the current style. buildInput sets them to null before
     * rebuilding, and refreshTheme checks for null before touching them.
     */
    private PatternView patternView;
    private LinearLayout numberPad;
    private TextView numberIndicator;

    private PlaybackListener listener;
    private int style;
    private int step;
    /**
     * This keeps the entry from the create step for comparison in the confirm step. It is cleared
     * on every rebuild and on a failed confirm.
     */
    private String firstEntry;
    /**
     * Holds the digits typed so far in the number style; it never grows past NUMBER_LENGTH.
     */
    private final StringBuilder numberInput = new StringBuilder();

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        inputContainer = new FrameLayout(context);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(300));
        containerParams.topMargin = dp(16);
        addView(inputContainer, containerParams);

        forgotView = new TextView(context);
        forgotView.setId(R.id.h5_lock_forgot);
        forgotView.setText(R.string.h5_lock_forgot);
        forgotView.setGravity(Gravity.CENTER);
        forgotView.setPadding(padding, padding, padding, padding);
        forgotView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuestionVerify();
            }
        });
        addView(forgotView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Any stored lock style other than 1 falls back to the pattern. LockStateUtil.isVerifying
        // decides whether an existing password is checked or a new one is taken.
        style = VideoSettings.getInstance().getLockStyle() == 1 ? 1 : 0;
        step = LockStateUtil.isVerifying() ? STEP_VERIFY : STEP_CREATE;
        // buildInput must run after style and step are set, because it builds the view for that
        // style and the prompt for that step.
        buildInput();
        refreshTheme();
    }

    /**
     * Without a listener, entries are still checked and saved, but no outcome is reported.
     */
    public void setOnVerifyCompleteListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Starts over from the stored settings: the current style, checking its password if it has
     * one, else taking a new one.
     */
    public void refresh() {
        style = VideoSettings.getInstance().getLockStyle() == 1 ? 1 : 0;
        step = LockStateUtil.isVerifying() ? STEP_VERIFY : STEP_CREATE;
        buildInput();
    }

    /**
     * Takes a new password for the current style (after the old one was checked, or when the
     * follow-up step was cancelled).
     */
    public void clearPassword() {
        step = STEP_CREATE;
        buildInput();
    }

    /**
     * Moves on to take a new password for the other style, leaving the chosen style as it is.
     */
    public void nextStep() {
        // Flips between 0 and 1; buildInput drops any half-done entry of the old style.
        style = style == 1 ? 0 : 1;
        step = STEP_CREATE;
        buildInput();
    }

    public void refreshTheme() {
        Theme theme = ThemeManager.getInstance().getTheme();
        messageView.setTextColor(theme.getTextColor());
        forgotView.setTextColor(theme.getThemeColor());
        if (numberIndicator != null) {
            numberIndicator.setTextColor(theme.getThemeColor());
            // Walks the pad's rows and gives each key the text color. The indicator is a direct
            // TextView child, so it fails the LinearLayout test and keeps the theme color set
            // above.
            for (int i = 0; i < numberPad.getChildCount(); i++) {
                View row = numberPad.getChildAt(i);
                if (row instanceof LinearLayout) {
                    LinearLayout rowLayout = (LinearLayout) row;
                    for (int j = 0; j < rowLayout.getChildCount(); j++) {
                        ((TextView) rowLayout.getChildAt(j)).setTextColor(theme.getTextColor());
                    }
                }
            }
        }
        if (patternView != null) {
            patternView.setColors(theme.getThemeColor(), theme.getSecondaryTextColor());
        }
    }

    private void buildInput() {
        // Clears any pending first entry and any typed digits, so nothing carries over into the
        // new style or step.
        firstEntry = null;
        numberInput.setLength(0);
        inputContainer.removeAllViews();
        patternView = null;
        numberPad = null;
        numberIndicator = null;
        if (style == 1) {
            buildNumberPad();
        } else {
            patternView = new PatternView(getContext());
            inputContainer.addView(patternView, new FrameLayout.LayoutParams(dp(280), dp(280), Gravity.CENTER));
        }
        // updateMessage also sets whether the question link shows, and refreshTheme colors the
        // newly built keys or grid.
        updateMessage(0);
        refreshTheme();
    }

    private void buildNumberPad() {
        numberPad = new LinearLayout(getContext());
        numberPad.setOrientation(VERTICAL);
        numberPad.setGravity(Gravity.CENTER_HORIZONTAL);
        numberIndicator = new TextView(getContext());
        numberIndicator.setGravity(Gravity.CENTER);
        numberIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        numberPad.addView(numberIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        // Twelve keys fill a 4x3 grid row by row. Index 9 is a blank spacer with no click
        // listener, and index 11 is the key onNumberKey treats as delete.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                final String key = keys[row * 3 + col];
                TextView button = new TextView(getContext());
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                button.setTag(key);
                if (!key.isEmpty()) {
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onNumberKey(key);
                        }
                    });
                }
                rowLayout.addView(button, new LayoutParams(dp(72), dp(60)));
            }
            numberPad.addView(rowLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        inputContainer.addView(numberPad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateNumberIndicator();
    }

    private void onNumberKey(String key) {
        // Delete removes the last digit and does nothing on empty input. A fifth digit never
        // arrives, because the entry is handed on at four.
        if ("\u232B".equals(key)) {
            if (numberInput.length() > 0) {
                numberInput.deleteCharAt(numberInput.length() - 1);
            }
        } else if (numberInput.length() < NUMBER_LENGTH) {
            numberInput.append(key);
        }
        updateNumberIndicator();
        // For example, after 1, 2, 3, 4 the buffer holds "1234". It is cleared and the indicator
        // reset before onEntry runs, so the pad is ready for the confirm entry or a retry.
        if (numberInput.length() == NUMBER_LENGTH) {
            String entry = numberInput.toString();
            numberInput.setLength(0);
            updateNumberIndicator();
            onEntry(entry);
        }
    }

    private void updateNumberIndicator() {
        // Builds four slots separated by spaces, the first mark for each typed digit and the
        // second for each empty slot.
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < NUMBER_LENGTH; i++) {
            if (i > 0) dots.append(' ');
            dots.append(i < numberInput.length() ? '\u25CF' : '\u25CB');
        }
        numberIndicator.setText(dots);
    }

    /**
     * Handles one complete entry: a pattern as the dot indices in order ("0124"), or four digits.
     */
    private void onEntry(String entry) {
        VideoSettings settings = VideoSettings.getInstance();
        if (step == STEP_VERIFY) {
            String stored = style == 1 ? settings.getHidePassword() : settings.getSafePassword();
            if (TextUtils.equals(stored, entry)) {
                // A match calls PrivacyManager.reset before the listener hears of it. The step
                // stays verify, so any later entry is checked again.
                PrivacyManager.getInstance().reset();
                updateMessage(0);
                if (listener != null) listener.onTrackChanged();
            } else {
                // A miss is reported to PrivacyManager; updateMessage then reads its
                // getFailedAttempts value to decide whether the question link shows.
                PrivacyManager.getInstance().onVerifyFailed();
                updateMessage(R.string.h5_lock_wrong);
            }
        } else if (step == STEP_CREATE) {
            // For example, a pattern through dots 0, 1 and 2 gives "012", only three dots, and is
            // refused with the step unchanged; "0124" is accepted.
            if (style == 0 && entry.length() < MIN_PATTERN_DOTS) {
                updateMessage(R.string.h5_lock_pattern_short);
                return;
            }
            firstEntry = entry;
            step = STEP_CONFIRM;
            updateMessage(0);
        } else {
            // A mismatch goes back to the create step, so both entries have to be given again.
            if (!entry.equals(firstEntry)) {
                step = STEP_CREATE;
                firstEntry = null;
                updateMessage(R.string.h5_lock_mismatch);
                return;
            }
            if (style == 1) {
                settings.setHidePassword(entry);
            } else {
                settings.setSafePassword(entry);
            }
            firstEntry = null;
            // After saving, the step becomes verify, so the next entry is checked against the new
            // password.
            step = STEP_VERIFY;
            updateMessage(0);
            if (listener != null) listener.onPlayStateChanged();
        }
    }

    // A non-zero error replaces the step's prompt.
    private void updateMessage(int error) {
        int prompt;
        if (step == STEP_VERIFY) {
            prompt = style == 1 ? R.string.h5_lock_enter_number : R.string.h5_lock_draw_pattern;
        } else if (step == STEP_CREATE) {
            prompt = style == 1 ? R.string.h5_lock_new_number : R.string.h5_lock_new_pattern;
        } else {
            prompt = style == 1 ? R.string.h5_lock_confirm_number : R.string.h5_lock_confirm_pattern;
        }
        messageView.setText(error != 0 ? error : prompt);
        // The way back through the security question shows after a wrong entry, once a question
        // is set.
        forgotView.setVisibility(step == STEP_VERIFY && !TextUtils.isEmpty(VideoSettings.getInstance().getSecurityQuestion())
                && PrivacyManager.getInstance().getFailedAttempts() > 0 ? VISIBLE : GONE);
    }

    private void startQuestionVerify() {
        // The view's context may be a wrapper, so the activity is looked up first. With no
        // activity found, the click does nothing.
        Activity activity = findActivity(getContext());
        if (activity != null) {
            Intent intent = new Intent(activity, QuestionActivity.class);
            intent.putExtra("key_operation_type", 1);
            activity.startActivityForResult(intent, RequestCodes.QUESTION_VERIFY);
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the base contexts until an Activity appears; a context that is not a
        // ContextWrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private int dp(int value) {
        // Converts density-independent pixels and truncates to whole pixels; for example, dp(16)
        // is 32 on a screen of density 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A 3x3 grid of dots joined by dragging; lifting the finger hands the dots on as an entry.
     */
    private class PatternView extends View {
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Holds dot indices 0 to 8 in the order touched, each appearing at most once.
         */
        private final List<Integer> path = new ArrayList<>();
        private float touchX;
        private float touchY;
        private int activeColor;
        private int idleColor;

        PatternView(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(dp(4));
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            // These fallback colors apply until refreshTheme passes in the theme's colors.
            setColors(0xFF2196F3, 0xFF9E9E9E);
        }

        void setColors(int activeColor, int idleColor) {
            this.activeColor = activeColor;
            this.idleColor = idleColor;
            invalidate();
        }

        private float centerX(int index) {
            // Column index % 3 maps to 1/6, 3/6 or 5/6 of the width; in a view 300 pixels wide,
            // dot 5 (column 2) sits at x 250.
            return getWidth() * (index % 3 * 2 + 1) / 6f;
        }

        private float centerY(int index) {
            // Row index / 3 maps the same way onto the height: dots 0 to 2 sit at 1/6, 3 to 5 at
            // 3/6 and 6 to 8 at 5/6.
            return getHeight() * (index / 3 * 2 + 1) / 6f;
        }

        // The dot under the point, or -1.
        private int hitDot(float x, float y) {
            // The hit radius is an eighth of the smaller side, 37.5 pixels in a 300-pixel square,
            // which is three times the drawn dot radius. The first dot in index order within reach
            // wins.
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            for (int i = 0; i < 9; i++) {
                float dx = x - centerX(i);
                float dy = y - centerY(i);
                if (dx * dx + dy * dy <= radius * radius) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts a new pattern, then falls through so the dot under the
                    // first touch counts too.
                    path.clear();
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    int dot = hitDot(touchX, touchY);
                    // Passing over a dot that is already used does not add it again.
                    if (dot >= 0 && !path.contains(dot)) {
                        path.add(dot);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A lift that touched no dot hands nothing on. Otherwise the indices become a
                    // string such as "0124", and the path is cleared before onEntry, so the grid
                    // is drawn empty afterwards.
                    if (!path.isEmpty()) {
                        StringBuilder entry = new StringBuilder();
                        for (int index : path) {
                            entry.append(index);
                        }
                        path.clear();
                        onEntry(entry.toString());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    path.clear();
                    break;
            }
            invalidate();
            // Returning true keeps the move and up events coming after ACTION_DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Dots are drawn with a radius of a 24th of the smaller side, and 1.5 times that when
            // they are in the path. Lines join consecutive path dots and are drawn first, so they
            // lie under the dots.
            float radius = Math.min(getWidth(), getHeight()) / 24f;
            linePaint.setColor(activeColor);
            for (int i = 1; i < path.size(); i++) {
                canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)),
                        centerX(path.get(i)), centerY(path.get(i)), linePaint);
            }
            for (int i = 0; i < 9; i++) {
                dotPaint.setColor(path.contains(i) ? activeColor : idleColor);
                canvas.drawCircle(centerX(i), centerY(i), path.contains(i) ? radius * 1.5f : radius, dotPaint);
            }
        }
    }
}
