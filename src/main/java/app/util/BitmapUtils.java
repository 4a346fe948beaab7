/*
 * Derives colours and blurred images from bitmaps. findDominantColor samples the bottom of a
 * bitmap with Palette and tries candidates in turn until one is not light. loadBlurredBitmap sizes
 * a request from the screen, smaller as the blur grows, and has ImageLoader decode it through
 * BlurTransformation, which blurs with RenderScript or StackBlur. Errors are logged and become the
 * default colour or null.
 */
package app.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import androidx.palette.graphics.Palette;

import util.AppContext;
import app.base.ColorHelper;
import util.Logger;
import app.util.ScreenUtil;
import app.blur.RenderScriptBlur;
import app.blur.StackBlur;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.transform.BaseTransformation;

public class BitmapUtils {
    /**
     * Gives defaultColor for a null bitmap, when every candidate is light, or when any step
     * throws.
     */
    public static int findDominantColor(Bitmap bitmap, int defaultColor) {
        if (bitmap != null) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Only the bottom quarter is sampled: for a 400-pixel-tall bitmap that is rows 300
                // to 399. Light colours are filtered out before swatches are built.
                Palette palette = Palette.from(bitmap)
                        .addFilter((rgb, hsl) -> isUsableColor(rgb, hsl))
                        .setRegion(0, (int) (height * 0.75), width, height)
                        .generate();
                // The dominant and muted colours are tried first, then three pixels of the last
                // row: middle, left edge, right edge.
                int res = palette.getDominantColor(defaultColor);
                if (!ColorHelper.isLightColor(res)) return res;
                res = palette.getMutedColor(defaultColor);
                if (!ColorHelper.isLightColor(res)) return res;
                res = bitmap.getPixel(width / 2, height - 1);
                if (!ColorHelper.isLightColor(res)) return res;
                res = bitmap.getPixel(0, height - 1);
                if (!ColorHelper.isLightColor(res)) return res;
                res = bitmap.getPixel(width - 1, height - 1);
                if (!ColorHelper.isLightColor(res)) return res;
            } catch (Exception e) {
                Logger.error("BitmapUtils", e);
            }
        }
        return defaultColor;
    }

    /**
     * Returns null when anything throws, including a null imagePath failing at startsWith.
     */
    public static Bitmap loadBlurredBitmap(String imagePath, int blurLevel) {
        try {
            Application application = AppContext.getInstance().getApplication();
            int screenWidth = ScreenUtil.getScreenWidth(application);
            int screenHeight = ScreenUtil.getScreenHeight(application);
            if (blurLevel > 0) {
                float originalWidth = screenWidth;
                // The width shrinks by blurLevel/50 of the screen width, is floored at 80 and is
                // rounded down to a multiple of 40. For example, 1080 at level 10 gives 864, then
                // 840; level 50 or more gives 80.
                screenWidth = (int) Math.max(80.0F, originalWidth - screenWidth * blurLevel / 50.0F) / 40 * 40;
                // Keeps the screen's aspect ratio: 840 / 1080 * 1920 ≈ 1493.
                screenHeight = (int) (screenWidth / originalWidth * screenHeight);
            }
            ImageRequest requestOptions = new ImageRequest();
            requestOptions.config = Bitmap.Config.ARGB_8888;
            requestOptions.width = screenWidth;
            requestOptions.height = screenHeight;
            // Paths starting with "skin" use the assets scheme; all others use the file scheme.
            if (imagePath.startsWith("skin")) {
                requestOptions.scheme = "assets";
            } else {
                requestOptions.scheme = "file";
            }
            requestOptions.path = imagePath;
            requestOptions.transformation = new BlurTransformation(blurLevel);
            return ImageLoader.loadBitmap(application, requestOptions, null, true);
        } catch (Exception e) {
            Logger.error("BitmapUtils", e);
            return null;
        }
    }

    private static boolean isUsableColor(int color, float[] hsl) {
        return !ColorHelper.isLightColor(color);
    }

    public static class BlurTransformation extends BaseTransformation {
        private final int radius;

        public BlurTransformation(int level) {
            this.radius = level;
        }

        @Override
        public String getKey() {
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, ImageRequest requestOptions) {
            // The base transformation runs first and its output is what gets blurred; a null or
            // recycled result makes the method return null.
            bitmap = super.transform(bitmap, requestOptions);
            Bitmap res = null;
            if (bitmap != null && !bitmap.isRecycled()) {
                if (radius <= 0) return bitmap;
                Bitmap.Config config = bitmap.getConfig();
                // getConfig can return null; ARGB_8888 is then used for the StackBlur output.
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }
                // RenderScript is tried only on API 18 or later with a radius below 25; radius 30,
                // for example, goes straight to StackBlur.
                if (Build.VERSION.SDK_INT >= 18 && radius < 25)
                    try {
                        res = RenderScriptBlur.blur(AppContext.getInstance().getApplication(), bitmap, radius);
                    } catch (RSRuntimeException e) {
                        // A failure leaves res null, so StackBlur runs below.
                        if (Logger.DEBUG) e.printStackTrace();
                    }
                if (res == null) res = StackBlur.blur(bitmap, radius, false, config);
            }
            return res;
        }

    }
}
