package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.player2.AudioController;
import app.settings.MediaUtils;
import app.settings.VideoSettings;
import app.theme.Theme;
import free.mediaplayer.hd.video.player.R;

/**
 * Privacy lock state, the last-played mark, keyword highlighting, check box drawables and
 * sharing, as the list screens and menus use them.
 */
public class LockStateUtil {

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_DEFAULT = {};

    /**
     * True once the privacy setup is complete: the current lock style has a password and the
     * security question was set or skipped.
     */
    public static boolean isPasswordSet() {
        VideoSettings settings = VideoSettings.getInstance();
        return isVerifying() && (!TextUtils.isEmpty(settings.getSecurityQuestion()) || settings.isQuestionSkip());
    }

    /**
     * True when the current lock style already has a password, so the lock view verifies it
     * instead of creating one. Style 1 is the number password, any other style the pattern.
     */
    public static boolean isVerifying() {
        VideoSettings settings = VideoSettings.getInstance();
        return !TextUtils.isEmpty(settings.getLockStyle() == 1 ? settings.getHidePassword() : settings.getSafePassword());
    }

    /**
     * The first-start dialogs are only offered to a launch from the home screen, not to one that
     * opens or receives a file.
     */
    public static boolean shouldShowLock(Activity activity) {
        return !activity.isFinishing() && !MediaUtils.isViewOrSendIntent(activity.getIntent());
    }

    /**
     * True when the item is the one the player holds, that is the one played last.
     */
    public static boolean isLastPlayed(MediaItem item) {
        MediaItem current = AudioController.getInstance().getCurrentItem();
        return current != null && item != null && current.equals(item);
    }

    /**
     * True when the folder set holds the item played last.
     */
    public static boolean isLastPlayed(MediaSet set) {
        MediaItem current = AudioController.getInstance().getCurrentItem();
        if (current == null || set == null || current.getPath() == null || set.getPath() == null) {
            return false;
        }
        return set.getPath().equals(new File(current.getPath()).getParent());
    }

    /**
     * Colours each occurrence of keyword in text, ignoring case. An empty keyword leaves the text
     * as it is.
     */
    public static CharSequence highlightKeyword(CharSequence text, String keyword, int color) {
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String source = text.toString();
        int index = indexOfIgnoreCase(source, keyword, 0);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = indexOfIgnoreCase(source, keyword, index + keyword.length());
        }
        return spannable;
    }

    private static int indexOfIgnoreCase(String text, String key, int from) {
        for (int i = from; i + key.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, key, 0, key.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives an ImageView check box its two states: the theme colour under a check mark when
     * selected, the empty box otherwise (grey on dark themes).
     */
    public static void applyCheckBoxTint(Theme theme, Object tag, View view) {
        if (!(view instanceof ImageView)) {
            return;
        }
        Context context = view.getContext();
        Drawable normal = AppCompatResources.getDrawable(context, theme.isDarkTheme() ? R.drawable.vector_checked_none_gray : R.drawable.vector_checked_none);
        Drawable background = AppCompatResources.getDrawable(context, R.drawable.vector_checked_bg);
        if (background != null) {
            background = DrawableCompat.wrap(background.mutate());
            DrawableCompat.setTintList(background, ColorStateList.valueOf(theme.getThemeColor()));
        }
        Drawable check = AppCompatResources.getDrawable(context, R.drawable.vector_checked);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_SELECTED, new LayerDrawable(new Drawable[]{background, check}));
        drawable.addState(STATE_DEFAULT, normal);
        ((ImageView) view).setImageDrawable(drawable);
    }

    /**
     * The description of the menu's "clear" entry, or null where a set can't be cleared: the
     * recent play list and the user's playlists (favourites included).
     */
    public static String getClearText(Context context, MediaSet set) {
        if (set.getId() == -2) {
            return context.getString(R.string.h5_clear_recent_play);
        }
        if (set.getId() > 0) {
            return context.getString(R.string.h5_clear_playlist);
        }
        return null;
    }

    /**
     * Shares the app itself as a store link.
     */
    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.h5_share_app_text,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        startChooser(context, intent);
    }

    public static void shareItem(Context context, MediaItem item) {
        List<MediaItem> items = new ArrayList<>(1);
        items.add(item);
        shareItems(context, items);
    }

    /**
     * Sends the items' files with ACTION_SEND, or ACTION_SEND_MULTIPLE for more than one.
     */
    public static void shareItems(Context context, List<MediaItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        boolean hasAudio = false;
        boolean hasVideo = false;
        for (MediaItem item : items) {
            Uri uri = getShareUri(context, item);
            if (uri != null) {
                uris.add(uri);
                if (item.isAudio()) hasAudio = true;
                else hasVideo = true;
            }
        }
        if (uris.isEmpty()) {
            ToastUtil.show(context, R.string.h5_share_failed);
            return;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(hasAudio && hasVideo ? "*/*" : (hasAudio ? "audio/*" : "video/*"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    private static Uri getShareUri(Context context, MediaItem item) {
        if (item.isContentUri() && !TextUtils.isEmpty(item.getPath())) {
            return Uri.parse(item.getPath());
        }
        if (item.getPath() == null) {
            return null;
        }
        File file = new File(item.getPath());
        if (!file.exists()) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context, R.string.h5_share_failed);
        }
    }
}
