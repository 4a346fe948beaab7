package loader;

/**
 * Loads the data of a list screen; screens hear of changes through {@link DataChangeListener}.
 */
public class DataLoader {

    public interface DataChangeListener {
        void onDataChanged();
    }
}
