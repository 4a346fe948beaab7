package app.blur;

import android.graphics.Bitmap;

/**
 * Blur in plain Java, used where RenderScript is missing: a horizontal and a vertical pass with
 * triangular weights (radius + 1 - distance), the shape of a stack blur.
 */
public class StackBlur {

    private StackBlur() {
    }

    /**
     * @param canReuseInBitmap write into the given bitmap when it is mutable, else into a copy
     * @param config           the config of a copy
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap output = canReuseInBitmap && bitmap.isMutable() ? bitmap : bitmap.copy(config, true);
        if (radius < 1) {
            return output;
        }
        int w = output.getWidth();
        int h = output.getHeight();
        int[] pixels = new int[w * h];
        output.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        pass(pixels, temp, w, h, radius, 1, w);
        pass(temp, pixels, h, w, radius, w, 1);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Blurs lines of length len along step; there are count lines, each starting lineStep apart.
     */
    private static void pass(int[] src, int[] dst, int len, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0, weights = 0;
                for (int k = -radius; k <= radius; k++) {
                    int j = Math.max(0, Math.min(len - 1, i + k));
                    int weight = radius + 1 - Math.abs(k);
                    int c = src[base + j * step];
                    a += (long) ((c >>> 24) & 0xff) * weight;
                    r += (long) ((c >> 16) & 0xff) * weight;
                    g += (long) ((c >> 8) & 0xff) * weight;
                    b += (long) (c & 0xff) * weight;
                    weights += weight;
                }
                dst[base + i * step] = (int) (a / weights) << 24 | (int) (r / weights) << 16
                        | (int) (g / weights) << 8 | (int) (b / weights);
            }
        }
    }
}
