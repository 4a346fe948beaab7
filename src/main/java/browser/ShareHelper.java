package browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Opens web pages in the browser (or the app that handles the link, such as the store).
 */
public class ShareHelper {

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, R.string.h5_no_browser);
        }
    }
}
