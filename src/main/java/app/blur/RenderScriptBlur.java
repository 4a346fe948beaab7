/*
 * Blurs a bitmap with RenderScript's ScriptIntrinsicBlur: the input is copied to a mutable
 * ARGB_8888 bitmap, which feeds the input allocation and then receives the blurred pixels from the
 * output allocation.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur on the platform's RenderScript intrinsic.
 */
public class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    /**
     * A blurred copy of the bitmap; radius 1 to 25. Throws RSRuntimeException where RenderScript
     * is not available.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        // ARGB_8888 matches the U8_4 element the script is created with, and the caller's bitmap
        // is left unchanged.
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, output);
            Allocation out = Allocation.createTyped(rs, in.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The radius is clamped to 1..25, e.g. 40 becomes 25 and 0 becomes 1.
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.setInput(in);
            script.forEach(out);
            out.copyTo(output);
            in.destroy();
            out.destroy();
            script.destroy();
        } finally {
            // The RenderScript context is destroyed on every exit, even when a step throws.
            rs.destroy();
        }
        return output;
    }
}
