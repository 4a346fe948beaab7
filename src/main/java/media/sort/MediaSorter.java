package media.sort;

import java.util.List;

/**
 * Sorts a list in place in the order chosen in the settings.
 */
public interface MediaSorter<T> {

    void sort(List<T> content);

    void setDescending(boolean descending);
}
