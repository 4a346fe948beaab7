package app.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;

import free.mediaplayer.hd.video.player.R;

/**
 * Home screen shortcuts to a music set. The shortcut opens ActivityAlbumMusic with extra_type
 * "music_set" and the set written into extra_data as "id\nname", which findMediaSet reads back.
 */
public class HomeShortcutHelper {

    private static final String TYPE_MUSIC_SET = "music_set";

    private HomeShortcutHelper() {
    }

    /**
     * Asks the launcher to pin a shortcut to the set; launchers without pinning ignore it.
     */
    public static void addShortcut(Activity activity, MediaSet set) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            ToastUtil.show(activity, R.string.shortcut_not_supported);
            return;
        }
        String name = set.getName() == null ? "" : set.getName();
        Intent intent = new Intent(activity, ActivityAlbumMusic.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("extra_type", TYPE_MUSIC_SET);
        intent.putExtra("extra_data", set.getId() + "\n" + name);
        String label = TextUtils.isEmpty(set.getDisplayName()) ? name : set.getDisplayName();
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, TYPE_MUSIC_SET + "_" + set.getId() + "_" + name)
                .setShortLabel(TextUtils.isEmpty(label) ? activity.getString(R.string.add_to_home_screen) : label)
                .setIcon(IconCompat.createWithResource(activity, R.drawable.vector_bottom_audio))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    /**
     * The music set a shortcut's extra_data names, or null when it cannot be read.
     */
    public static MediaSet findMediaSet(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        int split = data.indexOf('\n');
        try {
            int id = Integer.parseInt(split < 0 ? data : data.substring(0, split));
            MediaSet set = new MediaSet(id, split < 0 ? null : data.substring(split + 1), 0);
            set.setMediaType(0);
            return set;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
