package app.skin;

import app.theme.Theme;
import theme.ThemeListener;

/**
 * Source of the current theme and of the default styling of tagged views.
 */
public interface ThemeProvider {

    Theme getTheme();

    void setTheme(Theme theme);

    /**
     * Styles the tagged views that no screen-specific listener handled.
     */
    ThemeListener getThemeListener();
}
