package util;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * Builds the shape and state drawables used for themed backgrounds and progress bars.
 */
public class DrawableFactory {

    private static GradientDrawable roundRect(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Clickable item background: transparent at rest, the given color (with rounded corners)
     * while pressed or selected.
     */
    public static Drawable createItemBackground(float radius, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, roundRect(radius, pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, roundRect(radius, pressedColor));
        drawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }

    /**
     * A filled rectangle with rounded corners.
     */
    public static Drawable createRoundRect(float radius, int color) {
        return roundRect(radius, color);
    }

    /**
     * A filled rounded rectangle that shows the overlay color over the fill while pressed.
     */
    public static Drawable createRoundRect(int color, int pressedOverlayColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new LayerDrawable(new Drawable[]{
                roundRect(radius, color), roundRect(radius, pressedOverlayColor)}));
        drawable.addState(new int[0], roundRect(radius, color));
        return drawable;
    }

    /**
     * A rounded rectangle with an outline of the given width and a fill.
     */
    public static Drawable createStrokeRect(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = roundRect(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A left-to-right gradient between two colors.
     */
    public static Drawable createGradientShape(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * A filled shape with the given corner radius in pixels.
     */
    public static Drawable createShape(int radius, int color) {
        return roundRect(radius, color);
    }

    /**
     * A progress bar drawable: a track in bgColor and a progress layer in progressColor, both
     * height pixels high (their natural height when 0) and rounded at the ends. The layers carry
     * the platform background and progress ids.
     */
    public static Drawable createProgressDrawable(int bgColor, int progressColor, int height) {
        GradientDrawable track = roundRect(height / 2f, bgColor);
        GradientDrawable progress = roundRect(height / 2f, progressColor);
        if (height > 0) {
            track.setSize(-1, height);
            progress.setSize(-1, height);
        }
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{track,
                new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
