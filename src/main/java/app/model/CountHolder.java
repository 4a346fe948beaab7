/*
 * Holds one int count, set at construction and read through getCount.
 */
package app.model;

public class CountHolder {
    int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
