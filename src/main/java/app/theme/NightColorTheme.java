/*
 * Night variant of the gradient theme that fixes its answers instead of reading fields: type 99,
 * temporary, dark, never light, and a fixed fallback color. Popup and menu backgrounds both use
 * the same night drawable, loaded from the application context. Because isTemporary is always
 * true, setTheme never saves it or stores it as the last theme.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import free.mediaplayer.hd.video.player.R;

import util.DrawableUtils;

import util.AppContext;

public class NightColorTheme extends GradientColorTheme {

    /**
     * Reports success without loading anything, since this theme uses no background picture.
     */
    @Override
    public boolean loadBitmap(Context context) {
        return true;
    }

    @Override
    public Drawable getPopupBackground() {
        Context context = AppContext.getInstance().getContext();
        return DrawableUtils.getDrawable(context, R.drawable.popup_menu_night_bg);
    }

    @Override
    public boolean isGradientTheme() {
        return false;
    }

    /**
     * Always 99, whatever type was set on the object.
     */
    @Override
    public int getType() {
        return 99;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean isTemporary() {
        return true;
    }

    @Override
    public boolean isWhiteTitle() {
        return false;
    }

    @Override
    public boolean isLightMode() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public boolean isDarkMode() {
        return false;
    }

    @Override
    public Drawable getPopupMenuDrawable() {
        Context context = AppContext.getInstance().getContext();
        return DrawableUtils.getDrawable(context, R.drawable.popup_menu_night_bg);
    }

    /**
     * Returns this fixed color instead of any cached value.
     */
    @Override
    public int getCachedColorOrDefault() {
        return -14540254;
    }
}
