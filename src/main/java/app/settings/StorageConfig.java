package app.settings;

import android.os.Environment;

/**
 * Where the app writes the files it makes.
 */
public final class StorageConfig {

    /** The folder of the clips cut from videos (no trailing separator). */
    public static final String CUT_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            .getAbsolutePath() + "/VideoCut";

    private StorageConfig() {
    }
}
