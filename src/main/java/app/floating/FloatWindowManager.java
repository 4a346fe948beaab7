/*
 * Keeps one TextView in an overlay window, added by setShown(true) and removed by setShown(false).
 * While the view is added, the object is registered on EventBus: track changes start a new lyric
 * search and reset the text, and progress events pick the line to show. Search results come back
 * through the LrcSearchListener methods, and only those for the latest request are accepted,
 * compared by identity. Every setShown call writes the final shown value to the settings and tells
 * the listeners, even when nothing changed.
 */
package app.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.lrc.LyricInfo;
import app.lrcsearch.LrcSearchListener;
import app.lrcsearch.LrcSearchManager;
import app.lrcsearch.LrcSearchRequest;
import app.player2.AudioController;
import app.settings.PlaybackSettings;
import event.MusicProgressEvent;
import media.MusicChangedEvent;
import util.AppContext;
import util.Logger;

/**
 * The desk lyric: a line of text over other apps, in the lyric size and colour of the settings,
 * showing the lyric line at the play position (the title of a song without timed lines). It never
 * takes touches. The switch is stored in PlaybackSettings and listeners hear when it changes.
 */
public class FloatWindowManager implements LrcSearchListener {
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static FloatWindowManager instance;

    private final List<FloatWindowListener> listeners = new ArrayList<>();
    private TextView lyricView;
    private MediaItem item;
    private LrcSearchRequest request;
    /**
     * Starts with no lyric, so showLine falls back to the title until a search answers.
     */
    private LyricInfo lyric = new LyricInfo(LyricInfo.TYPE_NONE, null);

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public void addListener(FloatWindowListener listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FloatWindowListener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows or removes the window. Without the overlay permission it cannot show and stays off.
     */
    public void setShown(boolean shown) {
        Context context = AppContext.getInstance().getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A true call while the view already exists adds nothing again.
        if (shown && lyricView == null) {
            // From Android M an overlay needs the user's permission; without it, shown becomes
            // false, so the stored setting and the listeners both see it off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                shown = false;
            } else {
                lyricView = new TextView(context);
                lyricView.setGravity(Gravity.CENTER);
                lyricView.setShadowLayer(3, 1, 1, 0xFF000000);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // Apps cannot add the older phone window type from Android O on, so the overlay
                // type is used there.
                params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                params.format = PixelFormat.TRANSLUCENT;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.TOP;
                // The window sits a sixth of the screen height from the top: 320 px on a 1920 px
                // screen.
                params.y = context.getResources().getDisplayMetrics().heightPixels / 6;
                try {
                    // If addView throws, for example after the permission was revoked, the catch
                    // resets the view to null and the switch ends up off.
                    windowManager.addView(lyricView, params);
                    EventBus.getDefault().register(this);
                    // Fills the window straight away for the current item instead of waiting for
                    // the next track change.
                    onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
                } catch (Exception e) {
                    Logger.error("FloatWindowManager", e);
                    lyricView = null;
                    shown = false;
                }
            }
        } else if (!shown && lyricView != null) {
            // Unregistered before the view goes, so no later event touches a removed window.
            EventBus.getDefault().unregister(this);
            windowManager.removeView(lyricView);
            lyricView = null;
        }
        PlaybackSettings.getInstance().setDeskLyric(shown);
        // Iterates over a copy, so a listener may remove itself inside its callback.
        for (FloatWindowListener listener : new ArrayList<>(listeners)) {
            listener.updateDeskSelect(shown);
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        if (lyricView == null) {
            return;
        }
        item = event.getMediaItem();
        // Size and colour are re-read from the settings on each track change, so a changed setting
        // takes effect at the next track.
        lyricView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PlaybackSettings.getInstance().getLyricSize());
        lyricView.setTextColor(PlaybackSettings.getInstance().getLyricColor());
        // Cleared first, so the previous song's lines don't show while the new search runs.
        lyric = new LyricInfo(LyricInfo.TYPE_NONE, null);
        // A new request object per track, holding a copy of the item; isLrcInfoAccepted accepts
        // only this one.
        request = new LrcSearchRequest(item == null ? null : item.copy());
        LrcSearchManager.search(request, this);
        showLine(AudioController.getInstance().getPlayPosition());
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        if (lyricView != null) {
            showLine(event.getProgress());
        }
    }

    /** The last timed line that starts at or before the position, else the title. */
    private void showLine(int position) {
        String text = item == null ? null : item.getTitle();
        if (lyric.getType() == LyricInfo.TYPE_LRC) {
            for (LyricInfo.Line line : lyric.getLines()) {
                // With lines at 0, 5000 and 12000 in list order and a position of 7000, the text
                // ends on the 5000 line. A position before the first line keeps the title.
                if (line.getTime() <= position) {
                    text = line.getText();
                }
            }
        }
        lyricView.setText(text);
    }

    @Override
    public void onLrcInfoChanged(LrcSearchRequest request, LyricInfo info) {
        // Stored even while the window is off; it is shown once the view exists.
        lyric = info;
        if (lyricView != null) {
            showLine(AudioController.getInstance().getPlayPosition());
        }
    }

    @Override
    public void onLrcInfoRemoved(LrcSearchRequest request) {
        // A removed lyric falls back to the title.
        onLrcInfoChanged(request, new LyricInfo(LyricInfo.TYPE_NONE, null));
    }

    @Override
    public boolean isLrcInfoAccepted(LrcSearchRequest request) {
        // Identity comparison, so a late answer to an earlier track's request is ignored.
        return request == this.request;
    }

    public interface FloatWindowListener {
        void updateDeskSelect(boolean isSelected);
    }
}
