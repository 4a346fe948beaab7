package theme;

import android.view.View;

import app.theme.Theme;

/**
 * Styles one tagged view when a theme is applied to a view tree.
 */
public interface ThemeListener {

    /**
     * @param theme the theme being applied
     * @param tag   the view's tag, which names the style it wants
     * @param view  the tagged view
     * @return true when the view was styled here, false to leave it to the default styling
     */
    boolean applyViewTheme(Theme theme, Object tag, View view);
}
