/*
 * Holds one theme's settings. Its background is a two-color gradient, a drawable resource or a
 * blurred image loaded from a file path, and the integer type chooses among them: 1, 2 and 3, as
 * the is...Type checks test. Most color getters branch on isLightTheme, which is true only when
 * leftBottomColor is exactly 0xffffffff, so that one field decides text, divider and item colors.
 * loadBitmap fills the bitmap field and cachedColor, and getBitmapDrawable and
 * getCachedColorOrDefault read them afterwards. copyTheme clones the settings into a new instance,
 * and equals and hashCode compare only the fields that define the background.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import free.mediaplayer.hd.video.player.R;

import app.skin.BaseTheme;
import app.skin.ColorMaskDrawable;

import app.util.BitmapUtils;

import util.AppContext;
import util.DensityUtil;

public class GradientColorTheme extends BaseTheme {

    /**
     * First gradient color. It is passed first to every gradient this class builds, its exact
     * value decides isLightTheme and isDarkTheme, and it becomes the cached color for
     * gradient-type themes.
     */
    protected int leftBottomColor;
    protected int rightTopColor;
    protected int themeColor;
    /**
     * Replaces themeColor in getEffectiveThemeColor when it is non-zero; zero means no preset is
     * set.
     */
    protected int presetThemeColor;
    protected int type;
    /**
     * Drawable resource that loadBitmap decodes and getTintedDrawable draws for type 2.
     */
    private int drawableId;
    private int thumbId;
    /**
     * Blurred image loaded lazily from bitmapPath. It stays null until loadBitmap succeeds or
     * setBitmap is called, and copyTheme passes it on only when asked.
     */
    private Bitmap bitmap;
    private String bitmapPath;
    /**
     * Color derived by loadBitmap or set from outside. It starts at -1 until loadBitmap or
     * setCachedColor replaces it.
     */
    private int cachedColor = -1;

    /**
     * Dark text is used on the light theme only, so text stays readable on every background.
     */
    @Override
    public boolean isDarkMode() {
        return isLightTheme();
    }

    /**
     * First loads the blurred file image once if a path is set, whatever the type, and then
     * derives cachedColor by type. Type 3 takes the dominant color of that image. Type 2 decodes
     * drawableId afresh on each call into a local bitmap that is not kept. Every other type copies
     * leftBottomColor. The previous cachedColor is passed to findDominantColor as its second
     * argument. The result reports only whether the file-path bitmap field is set, so a type-2
     * theme with no path returns false even after its resource was decoded.
     */
    @Override
    public boolean loadBitmap(Context context) {
        if (bitmap == null && !TextUtils.isEmpty(bitmapPath)) {
            bitmap = BitmapUtils.loadBlurredBitmap(bitmapPath, 0);
        }
        if (isBitmapPathType()) {
            if (bitmap != null) {
                cachedColor = BitmapUtils.findDominantColor(bitmap, cachedColor);
            }
        } else if (isBitmapType()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
            cachedColor = BitmapUtils.findDominantColor(bitmap, cachedColor);
        } else {
            cachedColor = leftBottomColor;
        }
        return bitmap != null;
    }

    public void setLeftBottomColor(int leftBottomColor) {
        this.leftBottomColor = leftBottomColor;
    }

    /**
     * Both color stops are equal, so this is a flat fill. GradientDrawable reads the radii as x/y
     * pairs for top-left, top-right, bottom-right and bottom-left, so only the two top corners are
     * rounded, by 20dp converted to pixels.
     */
    public Drawable getRoundedTopDrawable() {
        int radius = DensityUtil.dp2px(AppContext.getInstance().getContext(), 20);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        drawable.setColors(new int[]{0xff212121, 0xff212121});
        return drawable;
    }

    /**
     * Flat fill with square corners. ThemeViewApplier uses it as the activity background whenever
     * the theme is a night theme.
     */
    public Drawable getDefaultBackgroundDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        gradientDrawable.setColors(new int[]{0xff2a2a2a, 0xff2a2a2a});
        return gradientDrawable;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * For type 1, the cached color is reset to leftBottomColor on every call, so a value stored
     * through setCachedColor is overwritten. Other types return whatever loadBitmap or
     * setCachedColor stored last, or -1 if neither ran.
     */
    @Override
    public int getCachedColorOrDefault() {
        if (isGradientColorType()) {
            cachedColor = leftBottomColor;
        }
        return cachedColor;
    }

    public void setCachedColor(int cachedColor) {
        this.cachedColor = cachedColor;
    }

    /**
     * isGradientTheme returns true in this class, so this yields the first color unless a subclass
     * overrides isGradientTheme.
     */
    @Override
    public int getDarkTextColor() {
        return isGradientTheme() ? 0xff333333 : 0xffffffff;
    }

    @Override
    public boolean isGradientTheme() {
        return true;
    }

    @Override
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    /**
     * Worked example: with presetThemeColor 0 and themeColor 0xff2196f3, the result is 0xff2196f3.
     * Any non-zero preset wins over themeColor.
     */
    @Override
    public int getEffectiveThemeColor() {
        return presetThemeColor == 0 ? getThemeColor() : presetThemeColor;
    }

    @Override
    public int getTitleBackgroundColor() {
        return isLightTheme() ? 0xff000000 : 0x00000000;
    }

    @Override
    public int getSecondaryTextColor() {
        return isDarkMode() ? 0x8c000000 : 0xb3ffffff;
    }

    @Override
    public int getTextExtraColor() {
        return isLightTheme() ? 0xff8f8f8f : 0x80ffffff;
    }

    @Override
    public int getHighlightColor() {
        return isLightTheme() ? 0x61000000 : 0x4dffffff;
    }

    @Override
    public int getDividerColor() {
        return isLightTheme() ? 0x0d000000 : 0x0dffffff;
    }

    @Override
    public int getItemImageBackgroundColor() {
        return isLightTheme() ? 0x26000000 : 0x26ffffff;
    }

    @Override
    public int getTextColor() {
        return isDarkMode() ? 0xff000000 : 0xffffffff;
    }

    @Override
    public int getItemBackgroundColor() {
        return isLightTheme() ? 0x33000000 : 0x33ffffff;
    }

    @Override
    public int getItemTextColor() {
        return isLightTheme() ? 0xff474747 : 0xffffffff;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    /**
     * Fetches drawableId through the application context on every call and overlays a fixed mask
     * color through ColorMaskDrawable. drawableId must name a real resource, because
     * ThemeViewApplier calls this for type 2.
     */
    public Drawable getTintedDrawable() {
        Drawable drawable = AppContext.getInstance().getContext().getResources().getDrawable(drawableId);
        ColorMaskDrawable drawableWrapper = new ColorMaskDrawable(drawable);
        drawableWrapper.setMaskColor(0x1a000000);
        return drawableWrapper;
    }

    public int getLeftBottomColor() {
        return leftBottomColor;
    }

    public int getRightTopColor() {
        return rightTopColor;
    }

    public int getSelectBoxColor() {
        return isLightTheme() ? 0xff666666 : 0xffffffff;
    }

    public void setRightTopColor(int rightTopColor) {
        this.rightTopColor = rightTopColor;
    }

    /**
     * Only an exact match counts. A near-white such as 0xfffefefe is not light, and every
     * light/dark getter here then takes its other branch.
     */
    @Override
    public boolean isLightTheme() {
        return leftBottomColor == 0xffffffff;
    }

    @Override
    public boolean isDarkTheme() {
        return leftBottomColor == 0xff121212;
    }

    @Override
    public boolean isWhiteTitle() {
        return false;
    }

    /**
     * Copies identifier, the new type and every color, resource and path field into a fresh
     * instance. The copy therefore equals this theme when newType equals type and both have the
     * same class. When containBitmap is false, the copy's bitmap stays null, and a later
     * loadBitmap on it reloads from bitmapPath.
     */
    public GradientColorTheme copyTheme(int newType, boolean containBitmap) {
        GradientColorTheme t;
        // type 99 selects the night variant
        if (newType == 99) {
            t = new NightColorTheme();
        } else {
            t = new GradientColorTheme();
        }
        t.setIdentifier(getIdentifier());
        t.setType(newType);
        t.setThemeColor(themeColor);
        t.setPresetThemeColor(presetThemeColor);
        t.setLeftBottomColor(leftBottomColor);
        t.setRightTopColor(rightTopColor);
        t.setThumbId(thumbId);
        t.setDrawableId(drawableId);
        t.setBitmapPath(bitmapPath);
        t.setCachedColor(cachedColor);
        if (containBitmap) {
            t.setBitmap(bitmap);
        }
        return t;
    }

    @Override
    public boolean isLightMode() {
        return isLightTheme();
    }

    public boolean isGradientColorType() {
        return type == 1;
    }

    public boolean isBitmapType() {
        return type == 2;
    }

    public boolean isBitmapPathType() {
        return type == 3;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Same colors as getGradientDrawable, but only the top corners are rounded. radius is taken as
     * pixels, unlike getRoundedTopDrawable, which converts from dp.
     */
    public Drawable getRoundedGradientDrawable(int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        gradientDrawable.setColors(new int[]{leftBottomColor, rightTopColor});
        return gradientDrawable;
    }

    /**
     * Rounds all four corners by the same pixel radius over the theme's two-color gradient.
     */
    public Drawable getCornerRadiusDrawable(int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        gradientDrawable.setColors(new int[]{leftBottomColor, rightTopColor});
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * Wraps the bitmap field as it stands, so loadBitmap or setBitmap should fill it first. The
     * mask color here differs from the one in getTintedDrawable.
     */
    public Drawable getBitmapDrawable() {
        Resources resources = AppContext.getInstance().getContext().getResources();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, this.bitmap);
        ColorMaskDrawable drawableWrapperCompat = new ColorMaskDrawable(bitmapDrawable);
        drawableWrapperCompat.setMaskColor(0x26000000);
        return drawableWrapperCompat;
    }

    /**
     * With BR_TL, the first array color starts at the bottom-right corner and blends into the
     * second at the top-left.
     */
    public Drawable getGradientDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        gradientDrawable.setColors(new int[]{leftBottomColor, rightTopColor});
        return gradientDrawable;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Only type, the two gradient colors, drawableId and bitmapPath take part. themeColor,
     * presetThemeColor, thumbId, cachedColor, identifier and the bitmap are ignored, so two themes
     * that differ only in accent color are equal. The getClass test keeps a NightColorTheme from
     * ever equaling a plain GradientColorTheme.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GradientColorTheme that = (GradientColorTheme) o;
        if (this.type != that.type || this.leftBottomColor != that.leftBottomColor || this.rightTopColor != that.rightTopColor || this.drawableId != that.drawableId || !TextUtils.equals(this.bitmapPath, that.bitmapPath)) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same five fields that equals compares, in the same order, with multiplier 31. A
     * null bitmapPath contributes 0, which matches TextUtils.equals treating two nulls as equal.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + leftBottomColor;
        result = 31 * result + rightTopColor;
        result = 31 * result + drawableId;
        result = 31 * result + (bitmapPath == null ? 0 : bitmapPath.hashCode());
        return result;
    }

    public Drawable getRoundedLightDrawable() {

        int radius = DensityUtil.dp2px(AppContext.getInstance().getContext(), 20);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        drawable.setColors(new int[]{0xFFFAFAFA, 0xFFFAFAFA});
        return drawable;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    public int getThumbId() {
        return thumbId;
    }

    @Override
    public String toString() {
        return "GradientColorTheme{" +
                "leftBottomColor=" + leftBottomColor +
                ", rightTopColor=" + rightTopColor +
                ", themeColor=" + themeColor +
                ", presetThemeColor=" + presetThemeColor +
                ", type=" + type +
                ", drawableId=" + drawableId +
                ", thumbId=" + thumbId +
                ", bitmapPath='" + bitmapPath + '\'' +
                ", bitmap=" + bitmap +
                '}';
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPresetThemeColor(int presetThemeColor) {
        this.presetThemeColor = presetThemeColor;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    @Override
    public Drawable getPopupBackground() {
        return AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.popup_menu_day_bg);
    }

    /**
     * Unlike getPopupBackground, which always returns the day resource, this switches on
     * isNightTheme from BaseTheme.
     */
    @Override
    public Drawable getPopupMenuDrawable() {
        return AppContext.getInstance().getContext().getResources().getDrawable(isNightTheme() ? R.drawable.popup_menu_night_bg : R.drawable.popup_menu_day_bg);
    }

}
