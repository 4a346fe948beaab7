package app.base;

import androidx.core.graphics.ColorUtils;

/**
 * Colour tests.
 */
public class ColorHelper {

    private ColorHelper() {
    }

    /**
     * Whether dark text would be the readable one on this colour (relative luminance above 0.5).
     */
    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color | 0xff000000) > 0.5;
    }
}
