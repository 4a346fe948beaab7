package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The colours and backgrounds of the app's look. Type 1 is a gradient, 2 a preset picture, 3 a
 * picture file and 99 the night theme.
 */
public interface Theme {

    int getType();

    /**
     * A temporary theme (night) is shown but never saved as the user's choice.
     */
    boolean isTemporary();

    /**
     * Loads the background picture, if any, and samples its colour; true when a picture is held.
     */
    boolean loadBitmap(Context context);

    /** The accent colour of buttons, progress bars and selections. */
    int getThemeColor();

    void setThemeColor(int themeColor);

    /** The theme's own preset accent colour, the default the user can go back to. */
    int getEffectiveThemeColor();

    /** The background colour sampled from the theme's gradient or picture. */
    int getCachedColorOrDefault();

    int getTextColor();

    int getSecondaryTextColor();

    int getTextExtraColor();

    int getDarkTextColor();

    int getHighlightColor();

    int getDividerColor();

    int getItemImageBackgroundColor();

    int getItemBackgroundColor();

    int getItemTextColor();

    int getTitleBackgroundColor();

    int getButtonColor();

    int getRippleColor();

    int getSelectBoxColor();

    boolean isLightTheme();

    boolean isDarkTheme();

    boolean isNightTheme();

    boolean isLightMode();

    boolean isDarkMode();

    boolean isWhiteTitle();

    boolean isGradientTheme();

    /** A theme that is not drawn from a gradient, such as the night theme. */
    boolean isCustomTheme();

    /** The first preset, the theme the app starts with. */
    boolean isDefaultTheme();

    Drawable getPopupBackground();

    Drawable getPopupMenuDrawable();
}
