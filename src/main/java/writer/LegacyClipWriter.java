/*
 * Writes the clip straight to the file at the item's path and creates any missing parent folders
 * first. The base class writes WAV bytes or muxes samples into that file, then calls finish, which
 * deletes the file after a failed write.
 */
package writer;

import android.media.MediaMuxer;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the clip straight to its path (before Android 11, with the storage permission).
 */
public class LegacyClipWriter extends ClipWriter {

    public LegacyClipWriter(MediaItem music) {
        super(music);
    }

    private File prepareFile() throws IOException {
        File file = new File(music.getPath());
        File parent = file.getParentFile();
        // An existing folder is kept; a folder that cannot be made throws, and the base class logs
        // that and reports a failed write.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        return file;
    }

    @Override
    protected OutputStream openStream() throws IOException {
        return new FileOutputStream(prepareFile());
    }

    @Override
    protected MediaMuxer openMuxer() throws IOException {
        return new MediaMuxer(prepareFile().getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    @Override
    protected boolean finish(boolean success) {
        File file = new File(music.getPath());
        if (!success) {
            file.delete();
        }
        // Even after a successful write, the result is false when no file exists at the path.
        return success && file.isFile();
    }
}
