package app.skin;

import app.theme.Theme;

/**
 * Common part of the themes: the identifier (the theme's place in the list of presets and saved
 * pictures) and the values that follow from the others.
 */
public abstract class BaseTheme implements Theme {

    private int identifier;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean isTemporary() {
        return false;
    }

    @Override
    public boolean isNightTheme() {
        return getType() == 99;
    }

    @Override
    public boolean isCustomTheme() {
        return !isGradientTheme();
    }

    @Override
    public boolean isDefaultTheme() {
        return identifier == 0 && !isTemporary();
    }

    @Override
    public int getButtonColor() {
        return getThemeColor();
    }

    @Override
    public int getRippleColor() {
        return isLightTheme() ? 0x1f000000 : 0x33ffffff;
    }
}
