package app.settings;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import app.theme.Theme;

/**
 * Colours a toolbar for a theme: the title bar colour behind it, and white or dark title text and
 * icons as the theme's title style asks.
 */
public class ToolbarThemeHelper {

    public static void applyTheme(Toolbar toolbar, Theme theme) {
        toolbar.setBackgroundColor(theme.getTitleBackgroundColor());
        int color = theme.isWhiteTitle() ? Color.WHITE : 0xE3000000;
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        tint(toolbar.getNavigationIcon(), color);
        tint(toolbar.getOverflowIcon(), color);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), color);
        }
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
