/*
 * Builds color lists and drawables in which the first matching state set wins, so each list puts
 * the disabled entry (when present) first, the four active states next and the empty default last.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * State sets and two/three-state color lists and drawables for themed views. The "active"
 * color or drawable applies while the view is selected, pressed, checked or activated.
 */
public class ColorUtil {

    public static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    public static final int[] STATE_CHECKED = new int[]{android.R.attr.state_checked};
    public static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    /**
     * An empty set matches every state, so it only works as the last entry.
     */
    public static final int[] STATE_DEFAULT = new int[0];

    private static final int[][] ACTIVE_STATES = new int[][]{
            STATE_SELECTED, STATE_PRESSED, STATE_CHECKED, new int[]{android.R.attr.state_activated}};

    /**
     * Five entries: four active ones with activeColor, then the default with normalColor; a
     * pressed view gets activeColor, an idle one normalColor.
     */
    public static ColorStateList createColorStateList(int normalColor, int activeColor) {
        int[][] states = new int[ACTIVE_STATES.length + 1][];
        int[] colors = new int[states.length];
        for (int i = 0; i < ACTIVE_STATES.length; i++) {
            states[i] = ACTIVE_STATES[i];
            colors[i] = activeColor;
        }
        states[ACTIVE_STATES.length] = STATE_DEFAULT;
        colors[ACTIVE_STATES.length] = normalColor;
        return new ColorStateList(states, colors);
    }

    /**
     * As {@link #createColorStateList(int, int)}, with disabledColor while the view is disabled.
     */
    public static ColorStateList createColorStateList(int normalColor, int activeColor, int disabledColor) {
        int[][] states = new int[ACTIVE_STATES.length + 2][];
        int[] colors = new int[states.length];
        // A leading minus means the state is absent; put first, it makes a view that is disabled
        // but selected take disabledColor rather than activeColor.
        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = disabledColor;
        for (int i = 0; i < ACTIVE_STATES.length; i++) {
            states[i + 1] = ACTIVE_STATES[i];
            colors[i + 1] = activeColor;
        }
        // Six entries in all: disabled, four active, default.
        states[states.length - 1] = STATE_DEFAULT;
        colors[states.length - 1] = normalColor;
        return new ColorStateList(states, colors);
    }

    /**
     * The argument order puts the disabled color first; any enabled view falls through to the
     * default entry.
     */
    public static ColorStateList createEnabledStateList(int disabledColor, int enabledColor) {
        return new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, STATE_DEFAULT},
                new int[]{disabledColor, enabledColor});
    }

    public static Drawable createStateDrawable(int normalColor, int activeColor) {
        return createStateDrawable(new ColorDrawable(normalColor), new ColorDrawable(activeColor), null);
    }

    /**
     * normal at rest, active while selected/pressed/checked/activated, disabled (when not null)
     * while the view is disabled.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable active, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // Without a disabled drawable, a disabled view still shows active or normal according to
        // its other states.
        if (disabled != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        for (int[] state : ACTIVE_STATES) {
            drawable.addState(state, active);
        }
        // Added last, since StateListDrawable also takes the first matching entry.
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }
}
