package app.settings;

import android.content.Context;

import java.io.File;

import util.AppContext;

/**
 * The folder for saved audio clips: in the app's external files folder (no storage permission
 * needed), or in its internal one when no external storage is mounted; created on first use.
 */
public class NetworkUtils {

    /**
     * The folder for saved audio clips, ending in a separator so that a file name can follow.
     */
    public static String getClipDirectory() {
        return getDirectory("AudioClips").getAbsolutePath() + File.separator;
    }

    private static File getDirectory(String name) {
        Context context = AppContext.getInstance().getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
