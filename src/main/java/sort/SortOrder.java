package sort;

/**
 * When the privacy lock asks again for the password: at once each time, a while after leaving, or
 * when the app is left.
 */
public enum SortOrder {
    TYPE_IMMEDIATELY(0),
    TYPE_AFTER(1),
    TYPE_LEAVE(2);

    private final int value;

    SortOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
