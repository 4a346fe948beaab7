package tab;

import java.util.List;

/**
 * Told of clicks on the bottom tabs.
 */
public interface TabSelectionHandler {

    /**
     * Whether the tab may become the selected one; a refused tab keeps the old selection.
     */
    boolean isTabEnabled(int index);

    /**
     * A tab was clicked.
     */
    void onTabSelected(List<TabData> items, int index);
}
