/*
 * Holds one boolean flag; the constructor is private, so instances come only from the of factory.
 */
package app.model;

public class FlagHolder {
    private boolean enabled;

    private FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public static FlagHolder of(boolean enabled) {
        return new FlagHolder(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
