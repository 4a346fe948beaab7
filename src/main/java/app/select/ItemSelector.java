package app.select;

import java.util.List;

/**
 * Picks one element out of a list, or null when none fits.
 */
public interface ItemSelector<T> {
    T select(List<T> list);
}
