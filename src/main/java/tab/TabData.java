package tab;

/**
 * One bottom tab: its icon and title.
 */
public class TabData {

    private final int iconRes;
    private final String title;

    public TabData(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
