/*
 * Stand-in for the maker's update checker: the result of a check.
 */
package update;

public class UpdateInfo {

    private final boolean hasUpdate;

    public UpdateInfo(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }
}
