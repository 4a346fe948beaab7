package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.model.VideoRefreshEvent;

/**
 * Helpers the screens share: the equalizer band math, the immersive window of the theme preview,
 * and the launcher's start, resume, exit and rating hooks.
 * <p>
 * The hooks are a plain stand-in: this project shows no promotion on start or exit and no rating
 * prompt, so they only keep the skip flag (set when the launcher opens one of the app's own
 * screens, so coming back is not treated as a new visit) and run their callbacks at once.
 * The refresh flag asks for the video library to be refreshed (a scan) when the launcher comes
 * back, e.g. from the cut screen, which writes a new video.
 */
public class EqualizerHelper {

    /** Band level range in millibels, as the platform equalizer reports for its five bands. */
    public static final int MIN_LEVEL = -1500;
    public static final int MAX_LEVEL = 1500;

    /** Centre frequencies in Hz of the equalizer's bands, lowest first. */
    private static final int[] BAND_FREQUENCIES = {60, 230, 910, 3600, 14000};

    private static boolean skipLock;
    private static boolean needRefresh;

    private EqualizerHelper() {
    }

    /**
     * The band level for a slider position from 0 (lowest) to 1 (highest).
     */
    public static int toLevel(float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return Math.round(MIN_LEVEL + f * (MAX_LEVEL - MIN_LEVEL));
    }

    /**
     * The centre frequency (Hz) of each band; the list index is the band index.
     */
    public static List<Integer> getBands() {
        List<Integer> bands = new ArrayList<>(BAND_FREQUENCIES.length);
        for (int frequency : BAND_FREQUENCIES) {
            bands.add(frequency);
        }
        return bands;
    }

    /**
     * Lays the window out behind a transparent status bar (or back to normal).
     */
    public static void setImmersiveMode(Activity activity, boolean immersive) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int layout = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(immersive ? flags | layout : flags & ~layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && immersive) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Runs the action the user asked for (a screen to open, a play to start).
     */
    public static void checkAndRun(Activity activity, boolean fromPlayer, Runnable action) {
        if (action != null && !activity.isFinishing()) {
            action.run();
        }
    }

    /**
     * Marks that the next return to the launcher comes from one of the app's own screens.
     */
    public static void setSkipLock(boolean skip) {
        skipLock = skip;
    }

    /**
     * Marks that the video library is refreshed when the launcher comes to the front again.
     */
    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    /**
     * The launcher's first start.
     */
    public static void checkLock(Activity activity) {
        skipLock = false;
    }

    /**
     * The launcher comes to the front again; a return from the app's own screen clears the flag,
     * and a refresh asked for runs.
     */
    public static void resume(Activity activity) {
        if (skipLock) {
            skipLock = false;
        }
        if (needRefresh) {
            needRefresh = false;
            EventBus.getDefault().post(new VideoRefreshEvent());
        }
    }

    /**
     * Back on the launcher: runs the exit action.
     */
    public static void confirmExit(Activity activity, Runnable exit) {
        exit.run();
    }

    /**
     * The user opens the store page to rate the app.
     */
    public static void onRate(Context context) {
        skipLock = true;
    }
}
