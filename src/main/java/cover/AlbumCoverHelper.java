package cover;

import com.prisario.mediaplayer.entity.AlbumData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.artwork.ArtworkManager;
import app.library.MediaLibrary;
import app.util.FileNameUtil;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;
import task.AlbumEvent;
import task.EventCenter;
import util.AppContext;
import util.IoUtils;

/**
 * Sets a picture from the web as an album's cover: the picture is downloaded into the app's
 * artwork folder and that file becomes the artwork of the album (or the set it stands for).
 */
public class AlbumCoverHelper {

    private AlbumCoverHelper() {
    }

    /**
     * Queued on EventCenter, so it goes on after the picking screen has closed.
     */
    public static void setCover(final AlbumData album, final String pictureUrl) {
        EventCenter.getInstance().post(new AlbumEvent("cover:" + pictureUrl, new Runnable() {
            @Override
            public void run() {
                String oldPath = album.getArtworkPath();
                File file = download(pictureUrl);
                if (file == null) {
                    ToastUtil.show(AppContext.getInstance().getContext(), R.string.get_net_data_failed);
                    return;
                }
                ArtworkManager.saveArtwork(album, file.getAbsolutePath());
                // A replaced artwork file of our own is deleted; library pictures are kept.
                if (oldPath != null && !oldPath.equals(file.getAbsolutePath()) && !MediaLibrary.isInLibrary(oldPath)) {
                    FileNameUtil.delete(new File(oldPath));
                }
            }
        }));
    }

    /**
     * Returns the saved file, or null when the download fails.
     */
    private static File download(String pictureUrl) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = new File(ArtworkManager.getArtworkDirectory(),
                "web_" + Integer.toHexString(pictureUrl.hashCode()) + "_" + System.currentTimeMillis() + ".jpg");
        try {
            conn = (HttpURLConnection) new URL(pictureUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            IoUtils.copy(in, out, new byte[8192], null);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
