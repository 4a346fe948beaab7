/*
 * Contract for objects that apply a Theme and receive theme-change notices carrying an untyped
 * value.
 */
package app.base;

import app.theme.Theme;

public interface Themeable {
    void onThemeChanged(Object value);

    void applyTheme(Theme theme);
}
