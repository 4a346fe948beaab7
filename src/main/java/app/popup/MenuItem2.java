package app.popup;

import android.content.Context;

/**
 * One row of a popup menu. Its id is the string resource of its title (or, for rows built from
 * plain strings, an index), which click handlers switch on. A row is a plain action, a header
 * title, a checkable choice or the opener of a sub menu.
 */
public class MenuItem2 {

    private final int titleId;
    private String title;
    private String description;
    private int iconRes;
    private boolean titleRow;
    private boolean checkable;
    private boolean checked;
    private boolean submenu;
    private boolean enabled = true;

    private MenuItem2(int titleId) {
        this.titleId = titleId;
    }

    public static MenuItem2 create(int titleId) {
        return new MenuItem2(titleId);
    }

    /**
     * A header row, shown but not clickable.
     */
    public static MenuItem2 createTitle(int titleId) {
        MenuItem2 item = new MenuItem2(titleId);
        item.titleRow = true;
        return item;
    }

    public static MenuItem2 createCheckable(int titleId, boolean checked) {
        MenuItem2 item = new MenuItem2(titleId);
        item.checkable = true;
        item.checked = checked;
        return item;
    }

    /**
     * A row that opens another menu; it shows an arrow.
     */
    public static MenuItem2 createSubmenu(int titleId) {
        MenuItem2 item = new MenuItem2(titleId);
        item.submenu = true;
        return item;
    }

    public int getTitleId() {
        return titleId;
    }

    /**
     * The text set with {@link #setTitle}, else the string of the title id.
     */
    public String getTitle(Context context) {
        return title != null ? title : context.getString(titleId);
    }

    public MenuItem2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A short extra text shown after the title, e.g. a count.
     */
    public MenuItem2 setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getIconRes() {
        return iconRes;
    }

    public MenuItem2 setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public boolean isTitle() {
        return titleRow;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSubmenu() {
        return submenu;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
