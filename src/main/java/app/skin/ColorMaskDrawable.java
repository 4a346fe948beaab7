package app.skin;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

/**
 * Draws the wrapped drawable with a colour laid over it, to darken a picture background.
 */
public class ColorMaskDrawable extends DrawableWrapper {

    private int maskColor;

    public ColorMaskDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (maskColor != 0) {
            int save = canvas.save();
            canvas.clipRect(getBounds());
            canvas.drawColor(maskColor);
            canvas.restoreToCount(save);
        }
    }
}
