/*
 * Holds one boolean flag, set at construction and read through isFlag.
 */
package app.model;

public class ToggleHolder {
    boolean flag;

    public ToggleHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

}
