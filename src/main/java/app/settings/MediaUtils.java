/*
 * Static helpers for media lists and rename fields. They derive display names and titles for
 * MediaItem and MediaSet from the library, the path and VideoSettings, sum durations and sizes,
 * count new items, and check storage-permission state on API 30 and later. MediaLibrary.queryItems
 * supplies every item list, and VideoSettings supplies the suffix flag and the size level. The two
 * EditText setups install a length filter followed by a character filter and add a watcher that
 * shows a toast once the text reaches the limit; setFilters replaces any filters already on the
 * field.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import free.mediaplayer.hd.video.player.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import util.AppContext;
import app.util.FileNameUtil;
import app.util.ToastUtil;
import app.library.MediaLibrary;
import q3.PermissionRequester;
import androidx.documentfile.provider.DocumentFile;

public class MediaUtils {
    /**
     * Adds or strips the path's extension depending on the show-suffix setting. Example: with an
     * extension of ".mp4", the title "clip" becomes "clip.mp4" when suffixes are shown, and the
     * title "clip.mp4" becomes "clip" when they are hidden; a title already in the wanted form
     * comes back unchanged. A null title yields the literal "unKnow".
     */
    public static String getDisplayName(MediaItem mediaItem) {
        String name = mediaItem.getTitle();
        String suffix = FileNameUtil.getExtension(mediaItem.getPath(), true);
        if (name != null) {
            boolean hasSuffix = name.endsWith(suffix);
            if (VideoSettings.getInstance().isShowSuffix()) {
                if (hasSuffix) {
                    return mediaItem.getTitle();
                }
                return mediaItem.getTitle() + suffix;
            }
            String str = mediaItem.getTitle();
            if (!hasSuffix) {
                return str;
            }
            // Only reached when the title ends with the extension, so cutting exactly its length
            // never gives a negative index.
            return str.substring(0, str.length() - suffix.length());
        }
        return "unKnow";
    }

    /**
     * Wraps the item's parent directory in a set with id -6 and 0 as the third argument;
     * getDisplayTitle has no case for -6, so such a set falls through to the item's own file name.
     */
    public static MediaSet createFolderSet(MediaItem mediaItem) {
        return new MediaSet(-6, FileNameUtil.getParentPath(mediaItem.getPath()), 0);
    }
    /**
     * Lists the items that share the item's parent folder, querying with type 1 and the flag true,
     * whereas the other queries in this class pass false.
     */
    public static List<MediaItem> getFolderMediaItems(MediaItem mediaItem) {
        return MediaLibrary.queryItems(1, createFolderSet(mediaItem), true);
    }

    /**
     * Concatenates each set's query in list order, using each set's own media type. Nothing is
     * deduplicated, so an item found in two sets appears twice; an empty list gives an empty
     * result.
     */
    public static List<MediaItem> collectMediaItems(ArrayList<MediaSet> sets) {
        List<MediaItem> allMedia = new ArrayList<>();
        for (MediaSet set : sets) {
            allMedia.addAll(MediaLibrary.queryItems(set.getMediaType(), set, false));
        }
        return allMedia;
    }
    /**
     * Asks PermissionRequester with request code 111 only on API 30 and above when external
     * storage is not in legacy mode; otherwise it does nothing.
     */
    public static void requestStorageAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageLegacy()) {
            PermissionRequester.requestPermission(activity, 111);
        }
    }

    /**
     * Maps the stored size level to a threshold: level 1 gives 0x4FFFFF, 2 gives 0x9FFFFF, 3 gives
     * 0x13FFFFF and 4 gives 0x1DFFFFF. The default level 0, or any other value, gives -1.
     */
    public static int getVideoSizeLimit() {
        int videoSize = VideoSettings.getInstance().getVideoSize();
        if (videoSize == 1) return 0x4FFFFF;
        if (videoSize == 2) return 0x9FFFFF;
        if (videoSize == 3) return 0x13FFFFF;
        if (videoSize == 4) return 0x1DFFFFF;
        return -1;
    }

    /**
     * Counts the items of type 1 in the set that isNewItem accepts; each call runs a fresh library
     * query.
     */
    public static int countNewItems(MediaSet mediaSet) {
        int count = 0;
        for (MediaItem item : MediaLibrary.queryItems(1, mediaSet, false)) {
            if (isNewItem(item)) count++;
        }
        return count;
    }

    /**
     * A null set names the item itself. Otherwise, ids -1, -14 and -2 map to fixed queue strings,
     * positive ids use the set's own name, and every other id, such as -6 from createFolderSet,
     * falls back to the item's name.
     */
    public static String getDisplayTitle(MediaSet set, MediaItem item) {
        if (set == null) {
            if (item.isContentUri()) {
                // A content item's path is its URI; the name comes from its provider.
                String url = item.getPath();
                return DocumentFile.fromSingleUri(AppContext.getInstance().getApplication().getApplicationContext(), Uri.parse(url)).getName();
            }
            return FileNameUtil.getFileName(item.getPath());
        } else if (set.getId() == -1) {
            // Id -1 shows the all-videos label when isOriginalPackage holds and the recently-added
            // label under the two listed package names.
            return AppContext.getInstance().getApplication().getString(isOriginalPackage() ? R.string.player_queue_all_videos : R.string.player_queue_recent_added);
        } else if (set.getId() == -14) {
            return AppContext.getInstance().getApplication().getString(R.string.player_queue_private_videos);
        } else if (set.getId() == -2) {
            return AppContext.getInstance().getApplication().getString(R.string.player_queue_recent_played);
        } else if (set.getId() > 0) {
            return set.getName();
        } else if (item.isContentUri()) {
            String url2 = item.getPath();
            return DocumentFile.fromSingleUri(AppContext.getInstance().getApplication().getApplicationContext(), Uri.parse(url2)).getName();
        } else {
            return FileNameUtil.getFileName(item.getPath());
        }
    }

    /**
     * Skips zero and negative durations, so an item with no known duration neither adds to nor
     * subtracts from the total. An empty list totals 0.
     */
    public static long getTotalDuration(List<MediaItem> medias) {
        long duration = 0;
        for (MediaItem item : medias) {
            if (item.getDuration() > 0) duration += item.getDuration();
        }
        return duration;
    }

    /**
     * Applies the same rule as getTotalDuration, but to sizes.
     */
    public static long getTotalSize(List<MediaItem> medias) {
        long size = 0;
        for (MediaItem item : medias) {
            if (item.getSize() > 0) size += item.getSize();
        }
        return size;
    }

    // Added within the last 24 hours, with no last play time and no play count recorded.
    public static boolean isNewItem(MediaItem item) {
        // Example: an item added 23 hours ago with no plays is new. At exactly 24 hours the sum
        // equals the current time, and the check already returns false.
        if (item.getDate() + 86400000 <= System.currentTimeMillis() || item.getLastPlayTime() != 0 || item.getPlayCount() != 0) return false;
        return true;
    }

    /**
     * A null intent counts as neither action.
     */
    public static boolean isViewOrSendIntent(Intent intent) {
        return intent != null && ("android.intent.action.VIEW".equals(intent.getAction()) || "android.intent.action.SEND".equals(intent.getAction()));
    }

    /**
     * Following InputFilter, returning "" drops the whole inserted text and returning null accepts
     * it unchanged. The character pattern applies only to Editable destinations, but a double
     * quote is refused in any source, setText included.
     */
    private static CharSequence filterRenameInput(Context context, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // setText hands the filters an empty Spanned, typing and pasting the field's own Editable:
        // a stored name shown for editing keeps its dots.
        if ((dest instanceof Editable && Pattern.compile("[\\\\/:*?\"\\.<>|\\n#]").matcher(source.toString()).find()) || (source.toString() != null && source.toString().contains("\""))) {
            // The toast shows the pattern itself as the list of refused characters.
            ToastUtil.show(context, String.format(context.getString(R.string.rename_input_fliter), "[\\\\/:*?\"\\.<>|\\n#]"));
            return "";
        }
        return null;
    }

    /**
     * True only when all three hold: API 30 or later, non-legacy external storage, and no
     * all-files access granted.
     */
    public static boolean needsStorageAccess() {
        return Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageLegacy() && !Environment.isExternalStorageManager();
    }

    public static boolean isOriginalPackage() {
        String packageName = AppContext.getInstance().getApplication().getPackageName();
        packageName.hashCode();
        // False for the two listed package names and true for any other package.
        return !packageName.equals("video.player.hd.videoplayer") && !packageName.equals("com.elift.hdplayer");
    }

    /**
     * Asks the media scanner to index the one file, passed as a file URI.
     */
    public static void notifyMediaScan(Context context, String filePath) {
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    // Tints the cursor drawable through reflection on TextView's hidden editor.
    public static void setCursorColor(EditText editText, int i) {
        // A missing field or class, or a refused access, lands in the catch, which only logs, so
        // the cursor keeps its default look.
        try {
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = TextView.class.getClassLoader().loadClass("android.widget.Editor").getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = (Drawable[]) fCursorDrawable.get(editor);
            // Only the first drawable in the array is tinted.
            if (drawables != null && drawables[0] != null) {
                drawables[0].setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the fixed 120-character form of applyNameFilter, and it also refuses '#'. Filters
     * run in array order, each feeding its output to the next, so an over-long paste is cut to fit
     * before the character filter sees it.
     */
    public static void limitTextLength(EditText editText, Context ctx) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120), (source, start, end, dest, dstart, dend) -> filterRenameInput(ctx, source, start, end, dest, dstart, dend)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change while the text sits at the limit, not only the first time,
                // because the LengthFilter stops it from growing past 120.
                if (s.length() >= 120) {
                    ToastUtil.show(ctx, ctx.getResources().getString(R.string.video_input_so_long_tips, Integer.valueOf(120)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Installs a maxLen length filter and a character filter like filterRenameInput's but without
     * '#'. Each call adds another TextWatcher, so calling it twice on one field shows the length
     * toast twice.
     */
    public static void applyNameFilter(EditText nameBox, Context context, int maxLen) {
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLen), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if ((dest instanceof Editable && Pattern.compile("[\\\\/:*?\"\\.<>|\\n]").matcher(source.toString()).find()) || (source.toString() != null && source.toString().contains("\""))) {
                    ToastUtil.show(context, String.format(context.getString(R.string.rename_input_fliter), "[\\\\/:*?\"\\.<>|\\n]"));
                    return "";
                }
                return null;
            }
        }};
        nameBox.setFilters(filters);
        nameBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= maxLen) {
                    ToastUtil.show(context, context.getResources().getString(R.string.video_input_so_long_tips, Integer.valueOf(maxLen)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
