/*
 * Holds one int position, set at construction and read through getPosition.
 */
package app.model;

public class PositionHolder {
    int position;

    public PositionHolder(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
