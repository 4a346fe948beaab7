package browser;

/**
 * Where a folder list was scrolled to: the first visible row and its top offset in pixels.
 */
public class ScrollState {
    public int position;
    public int offset;
}
