package app.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Where the stream dialog finds a URL to offer: the text last copied to the clipboard.
 */
public class StreamUrlStore {

    private static final StreamUrlStore INSTANCE = new StreamUrlStore();

    public static StreamUrlStore getInstance() {
        return INSTANCE;
    }

    /**
     * The clipboard's text, or null when it holds none. The caller checks that it is a URL.
     */
    public String getLast(Context context) {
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
