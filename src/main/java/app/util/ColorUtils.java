/*
 * Small helpers on packed ARGB colour ints.
 */
package app.util;

import android.graphics.Color;

public class ColorUtils {

    public static int withAlpha(int color, float alpha) {
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 1) {
            alpha = 1;
        }
        // Alpha is clamped to 0..1 and replaces the top byte: 0.5 gives (int) 127.5 = 127, that is
        // 0x7F.
        return (color & 0x00FFFFFF) | ((int) (alpha * 255) << 24);
    }

    public static boolean isNearWhite(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return r >= 204 && g >= 204 && b >= 204;
    }


}
