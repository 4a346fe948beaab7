/*
 * A Glide target that passes a loaded artwork bitmap for one media item to
 * MusicPlayService.onArtworkLoaded, or passes null when the load is cleared or fails. The service
 * is held weakly so a pending load does not keep it alive. Each delivery happens only if the
 * service is still reachable, reports itself running, and the item is still AudioController's
 * current item, so artwork for a track that has since changed is dropped. The square size fixed at
 * class load is both the size requested from Glide and the limit MediaSessionManager applies to
 * artwork.
 */
package media.session;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;

import java.lang.ref.WeakReference;

import app.player2.AudioController;

import util.AppContext;
import util.DensityUtil;
import utils.DeviceUtils;
import util.Logger;
import app.util.ScreenUtil;

public class RemoteImageTarget extends CustomTarget<Bitmap> {

    public static int artworkHeight;
    public static int artworkWidth;
    private MediaItem mediaItem;
    private WeakReference<MusicPlayService> serviceRef;

    static {
        // Runs at class load and needs the application context to be set already. On devices that
        // DeviceUtils flags, the size is the framework's media metadata bitmap limit. It falls
        // back to 320 dp when the resource is missing (getIdentifier returns 0), reads as 0, or
        // throws. On other devices the size is the screen width.
        Context context = AppContext.getInstance().getApplication();
        if (DeviceUtils.isSpecialDevice()) {
            Resources resources = context.getResources();
            int maxWidth = 0;
            try {
                int id = resources.getIdentifier("config_mediaMetadataBitmapMaxSize", "dimen", "android");
                if (id != 0) {
                    maxWidth = resources.getDimensionPixelSize(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Logger.DEBUG) {
                Log.e("RemoteImageTarget", "size:" + maxWidth);
            }
            if (maxWidth == 0) {
                maxWidth = DensityUtil.dp2px(context, 320.0F);
            }
            artworkWidth = artworkHeight = maxWidth;
        } else {
            artworkWidth = artworkHeight = ScreenUtil.getScreenWidth(context);
        }
    }

    public RemoteImageTarget(MusicPlayService musicPlayService, MediaItem mediaItem) {
        super(artworkWidth, artworkHeight);
        this.serviceRef =  new WeakReference<>(musicPlayService);
        this.mediaItem = mediaItem;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        MusicPlayService service = serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            // Both onLoadCleared and onLoadFailed pass a null bitmap, so the service gets the same call as for an item
            // without artwork.
            service.onArtworkLoaded(mediaItem, null);
        }
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        MusicPlayService service = serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            service.onArtworkLoaded(mediaItem, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        MusicPlayService service = serviceRef.get();
        if(service != null && MusicPlayService.isRunning() && mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            service.onArtworkLoaded(mediaItem, bitmap);
        }
    }

}
