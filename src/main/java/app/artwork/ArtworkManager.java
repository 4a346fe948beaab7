package app.artwork;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.library.MediaLibrary;
import app.media.AsyncExecutor;
import app.player2.AudioController;
import util.AppContext;
import util.IoUtils;

/**
 * Custom artwork of albums, artists, genres, folders, playlists and single tracks: resolves picked
 * pictures to files and records a picture as the artwork of what an {@link AlbumData} describes.
 */
public class ArtworkManager {

    private ArtworkManager() {
    }

    /**
     * The app's own folder for artwork pictures (web downloads, copies of picked pictures).
     */
    public static File getArtworkDirectory() {
        File dir = new File(AppContext.getInstance().getContext().getFilesDir(), "artwork");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file behind a picked picture: a file uri gives its path, a media uri its DATA column.
     * When the provider gives no readable path, the picture is copied into the artwork folder and
     * the copy's path is returned. Null when the uri cannot be read at all.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        File copy = new File(getArtworkDirectory(), "picked_" + System.currentTimeMillis() + ".jpg");
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            IoUtils.copy(in, out, null, null);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            copy.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Records path as the artwork (null resets it) in the library, then refreshes the play queue
     * entries it covers and tells the lists. The library work runs off the calling thread.
     */
    public static void saveArtwork(final AlbumData data, final String path) {
        data.setAlbumArt(path);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> items = MediaLibrary.setArtwork(data, path);
                AudioController.getInstance().setAlbumForList(items, data);
                AudioController.getInstance().notifyListChanged();
            }
        });
    }
}
