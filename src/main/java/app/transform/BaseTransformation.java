package app.transform;

import android.graphics.Bitmap;

import app.image.ImageRequest;

/**
 * A change applied to a loaded image before it is handed out. The base step scales an image that
 * is larger than the request's size down to fit it, keeping its proportions; subclasses work on
 * that result. getKey names the change, so results of different changes are told apart.
 */
public abstract class BaseTransformation {

    public abstract String getKey();

    public Bitmap transform(Bitmap bitmap, ImageRequest request) {
        if (bitmap == null || bitmap.isRecycled() || request == null || request.width <= 0 || request.height <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) request.width / bitmap.getWidth(), (float) request.height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
