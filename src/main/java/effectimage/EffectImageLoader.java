/*
 * Decodes a drawable resource to a bitmap and wraps it in a RoundedBitmapDrawable. Backgrounds get
 * a corner radius and the turning picture is made circular.
 */
package effectimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Puts the pictures of a visual effect page into their views: the background with rounded
 * corners, the turning picture as a circle.
 */
public class EffectImageLoader {

    private EffectImageLoader() {
    }

    public static void loadBackground(ImageView view, int drawableRes, int cornerRadius) {
        RoundedBitmapDrawable drawable = create(view, drawableRes);
        if (drawable != null) {
            drawable.setCornerRadius(cornerRadius);
            view.setImageDrawable(drawable);
        }
    }

    public static void loadAlbum(ImageView view, int drawableRes) {
        RoundedBitmapDrawable drawable = create(view, drawableRes);
        if (drawable != null) {
            drawable.setCircular(true);
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Both loaders use this. When BitmapFactory cannot decode the resource, for example a vector
     * drawable, it returns null. The view then gets the plain resource without a shape, and the
     * caller skips shaping.
     */
    private static RoundedBitmapDrawable create(ImageView view, int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), drawableRes);
        if (bitmap == null) {
            view.setImageResource(drawableRes);
            return null;
        }
        return RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
    }
}
