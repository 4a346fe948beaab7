package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.InputStream;

import app.thread.ThreadPool;
import util.IoUtils;
import util.Logger;

/**
 * Shows pictures in image views through Glide (video frames, album art, covers, skin pictures)
 * and decodes bitmaps in code.
 */
public class ImageLoader {

    /**
     * Gets the bitmap of an asynchronous {@link #loadBitmap}, on the main thread (null on failure).
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Shows the request's picture, or its placeholder when it has none or the load fails.
     */
    public static void load(ImageView view, ImageRequest request) {
        Object model = request.getModel();
        if (model == null) {
            displayResource(view, request.getPlaceholder());
            return;
        }
        RequestBuilder<Drawable> builder = glide(view, model);
        if (builder == null) {
            return;
        }
        if (request.getPlaceholder() != 0) {
            builder = builder.placeholder(request.getPlaceholder()).error(request.getPlaceholder());
        }
        builder.into(view);
    }

    public static void loadCover(ImageView view, MediaSet set, int placeholder) {
        load(view, new ImageRequest(set).setPlaceholder(placeholder));
    }

    public static void loadAlbumArt(ImageView view, MediaItem item, int placeholder) {
        load(view, new ImageRequest(item).setPlaceholder(placeholder));
    }

    /**
     * A picture file (or address; paths starting with "skin" are app assets) with rounded
     * corners of radius pixels.
     */
    public static void displayPath(ImageView view, String path, int radius, int placeholder) {
        if (path == null || path.isEmpty()) {
            displayResource(view, placeholder);
            return;
        }
        Object model = path.startsWith("skin") ? "file:///android_asset/" + path : path;
        RequestBuilder<Drawable> builder = glide(view, model);
        if (builder == null) {
            return;
        }
        if (radius > 0) {
            builder = builder.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
        }
        if (placeholder != 0) {
            builder = builder.placeholder(placeholder).error(placeholder);
        }
        builder.into(view);
    }

    /**
     * A drawable resource; 0 clears the view.
     */
    public static void displayResource(ImageView view, int resId) {
        cancel(view);
        if (resId == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(resId);
        }
    }

    public static void displayBitmap(ImageView view, Drawable drawable) {
        cancel(view);
        view.setImageDrawable(drawable);
    }

    /**
     * Decodes request.path (from the file system or, for scheme "assets", the app's assets) at
     * most request.width x request.height and applies its transformation. With sync the bitmap
     * is returned; otherwise it is decoded in the background and handed to the callback.
     */
    public static Bitmap loadBitmap(final Context context, final ImageRequest request,
                                    final BitmapCallback callback, boolean sync) {
        if (sync) {
            return decode(context, request);
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context, request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBitmap(bitmap);
                        }
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap decode(Context context, ImageRequest request) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decodeStream(context, request, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = request.config;
            options.inSampleSize = 1;
            if (request.width > 0 && request.height > 0) {
                while (bounds.outWidth / (options.inSampleSize * 2) >= request.width
                        && bounds.outHeight / (options.inSampleSize * 2) >= request.height) {
                    options.inSampleSize *= 2;
                }
            }
            Bitmap bitmap = decodeStream(context, request, options);
            if (bitmap != null && request.transformation != null) {
                bitmap = request.transformation.transform(bitmap, request);
            }
            return bitmap;
        } catch (Exception e) {
            Logger.error("ImageLoader", e);
            return null;
        }
    }

    private static Bitmap decodeStream(Context context, ImageRequest request, BitmapFactory.Options options) throws Exception {
        InputStream in = null;
        try {
            in = "assets".equals(request.scheme) ? context.getAssets().open(request.path)
                    : new java.io.FileInputStream(request.path);
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static RequestBuilder<Drawable> glide(ImageView view, Object model) {
        try {
            return Glide.with(view).load(model);
        } catch (IllegalArgumentException e) {
            // the view's activity is already destroyed
            return null;
        }
    }

    private static void cancel(ImageView view) {
        try {
            Glide.with(view).clear(view);
        } catch (IllegalArgumentException ignored) {
            // the view's activity is already destroyed
        }
    }
}
