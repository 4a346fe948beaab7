package app.theme;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import app.common.BackgroundExecutor;
import app.skin.ThemeProvider;
import app.thread.ThreadPool;
import theme.ThemeListener;

/**
 * Entry point of theming: holds the theme provider and applies the current theme to view trees.
 * A view asks for a style through its tag; a screen's listener may style it, otherwise the
 * provider's default listener does.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private ThemeProvider provider;

    /**
     * Styles set with applyStyle, kept per view and key so they follow later theme changes.
     */
    private final Map<View, Map<String, DividerStyle>> styles = new WeakHashMap<>();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public ThemeProvider getThemeFactory() {
        if (provider == null) {
            provider = ColorThemeFactory.getInstance();
        }
        return provider;
    }

    public Theme getTheme() {
        return getThemeFactory().getTheme();
    }

    /**
     * Makes the theme current (the provider saves it and tells the themed screens), then restyles
     * the views registered with applyStyle. Views are styled on the main thread: a call from
     * another thread (a theme whose picture was loaded there) is handed over to it.
     */
    public void setTheme(final Theme theme) {
        if (!ThreadPool.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setTheme(theme);
                }
            });
            return;
        }
        getThemeFactory().setTheme(theme);
        for (Map.Entry<View, Map<String, DividerStyle>> entry : new HashMap<>(styles).entrySet()) {
            for (DividerStyle style : entry.getValue().values()) {
                style.apply(entry.getKey(), theme);
            }
        }
    }

    public void applyTheme(View view) {
        applyTo(view, getTheme(), null);
    }

    public void applyTheme(View view, ThemeListener listener) {
        applyTo(view, getTheme(), listener);
    }

    /**
     * Tags the view with the style name and styles it with the current theme.
     */
    public void applyTo(View view, Object tag) {
        view.setTag(tag);
        applyTo(view, getTheme(), null);
    }

    /**
     * Walks the view tree; each view with a tag is offered to the listener first, then, if the
     * listener did not handle it, to the provider's default listener.
     */
    public void applyTo(View view, Theme theme, ThemeListener listener) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag != null && (listener == null || !listener.applyViewTheme(theme, tag, view))) {
            getThemeFactory().getThemeListener().applyViewTheme(theme, tag, view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTo(group.getChildAt(i), theme, listener);
            }
        }
    }

    /**
     * Styles one view with the given style now and after every later theme change. The key names
     * the style slot, so setting the same key again replaces the earlier style.
     */
    public void applyStyle(View view, DividerStyle style, String key) {
        Map<String, DividerStyle> viewStyles = styles.get(view);
        if (viewStyles == null) {
            viewStyles = new HashMap<>();
            styles.put(view, viewStyles);
        }
        viewStyles.put(key, style);
        style.apply(view, getTheme());
    }
}
