package effect;

/**
 * One visual effect: its name, the picture turning in the middle, the blurred picture behind and
 * the colour of the effect drawing (all resource ids).
 */
public class EffectItem {
    public final int title;
    public final int albumArt;
    public final int background;
    public final int colorRes;

    public EffectItem(int title, int albumArt, int background, int colorRes) {
        this.title = title;
        this.albumArt = albumArt;
        this.background = background;
        this.colorRes = colorRes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EffectItem)) {
            return false;
        }
        EffectItem other = (EffectItem) o;
        return title == other.title && albumArt == other.albumArt && background == other.background
                && colorRes == other.colorRes;
    }

    @Override
    public int hashCode() {
        return ((title * 31 + albumArt) * 31 + background) * 31 + colorRes;
    }
}
