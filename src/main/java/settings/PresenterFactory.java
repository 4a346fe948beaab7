package settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the text the user last copied, which the launcher offers as a stream address (see
 * MainActivity.QueryCallback).
 */
public class PresenterFactory {

    private static final PresenterFactory INSTANCE = new PresenterFactory();

    private PresenterFactory() {
    }

    public static PresenterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The trimmed text of the primary clip, or null when the clipboard holds none.
     */
    public String create(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString().trim();
    }
}
