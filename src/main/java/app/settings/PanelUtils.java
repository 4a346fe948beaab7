package app.settings;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.player2.AudioController;
import free.mediaplayer.hd.video.player.R;

/**
 * Window and video-surface helpers of the video player: full screen and system bars, the size of
 * the video view for each aspect mode, zoom and mirror, and the player's small drawables.
 */
public class PanelUtils {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Adds the window flags and lets content draw under transparent system bars.
     */
    public static void initWindow(Activity activity, int flags) {
        Window window = activity.getWindow();
        window.addFlags(flags);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideNavigation(Activity activity) {
        setSystemUiHidden(activity, true);
    }

    /**
     * Hides or shows the status and navigation bars; the layout stays full screen either way.
     */
    public static void setSystemUiHidden(Activity activity, boolean hidden) {
        activity.getWindow().getDecorView().setSystemUiVisibility(hidden ? IMMERSIVE_FLAGS | HIDDEN_FLAGS : IMMERSIVE_FLAGS);
    }

    public static void setMirror(View videoView, boolean mirror) {
        float scale = Math.abs(videoView.getScaleX());
        videoView.setScaleX(mirror ? -scale : scale);
    }

    /**
     * Sizes the video view for the aspect mode inside its parent and centres it: 0 best fit,
     * 1 fill, 2 original size, 3 18:9, 4 16:9, 5 4:3, 6 fit the width, 7 fit the height. The
     * zoom and mirror are applied as scale. Without relayout only the scale changes, as while a
     * pinch is running. The cover view takes the same size.
     */
    public static void applyVideoScale(Activity activity, View videoView, View coverView, int aspectMode,
                                       float zoom, boolean mirror, boolean relayout) {
        if (relayout) {
            int[] size = computeVideoSize(activity, videoView, aspectMode);
            setCenteredSize(videoView, size[0], size[1]);
            if (coverView != null) {
                setCenteredSize(coverView, size[0], size[1]);
            }
        }
        videoView.setScaleX(mirror ? -zoom : zoom);
        videoView.setScaleY(zoom);
    }

    private static void setCenteredSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = width;
        lp.height = height;
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        }
        view.setLayoutParams(lp);
    }

    private static int[] computeVideoSize(Activity activity, View videoView, int aspectMode) {
        View parent = (View) videoView.getParent();
        int width = parent == null ? 0 : parent.getWidth();
        int height = parent == null ? 0 : parent.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        int videoWidth;
        int videoHeight;
        Object tag = videoView.getTag(R.id.video_source_size);
        if (tag instanceof int[]) {
            videoWidth = ((int[]) tag)[0];
            videoHeight = ((int[]) tag)[1];
        } else {
            MediaItem item = AudioController.getInstance().getCurrentItem();
            videoWidth = item == null ? 0 : item.getWidth();
            videoHeight = item == null ? 0 : item.getHeight();
        }
        if (videoWidth <= 0 || videoHeight <= 0 || aspectMode == 1) {
            return new int[]{width, height};
        }
        float ratio;
        switch (aspectMode) {
            case 2:
                return new int[]{videoWidth, videoHeight};
            case 3:
                ratio = 18f / 9f;
                break;
            case 4:
                ratio = 16f / 9f;
                break;
            case 5:
                ratio = 4f / 3f;
                break;
            case 6:
                return new int[]{width, Math.round(width * videoHeight / (float) videoWidth)};
            case 7:
                return new int[]{Math.round(height * videoWidth / (float) videoHeight), height};
            default:
                ratio = videoWidth / (float) videoHeight;
                break;
        }
        if (width / (float) height > ratio) {
            return new int[]{Math.round(height * ratio), height};
        }
        return new int[]{width, Math.round(width / ratio)};
    }

    /**
     * Lays the video out again once the new configuration has given its parent the new size.
     */
    public static void updateVideoLayout(final VideoPlayActivity activity, View videoView, final int aspectMode, boolean post) {
        Runnable relayout = new Runnable() {
            @Override
            public void run() {
                activity.applyAspectMode(aspectMode, false, false);
            }
        };
        if (post) {
            videoView.post(relayout);
        } else {
            relayout.run();
        }
    }

    /**
     * Drops the zoom and the mirror and fills the parent again.
     */
    public static void resetVideoLayout(Activity activity, View videoView) {
        videoView.setTag(R.id.video_source_size, null);
        setCenteredSize(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setScaleX(1f);
        videoView.setScaleY(1f);
    }

    /**
     * Uses the given size instead of the current item's for the layout, and lays out again.
     */
    public static void setVideoSourceSize(VideoPlayActivity activity, View videoView, int width, int height) {
        videoView.setTag(R.id.video_source_size, new int[]{width, height});
        activity.applyAspectMode(activity.getAspectMode(), false, false);
    }

    /**
     * Shows the orientation setting: 0 follows the sensor, 1 portrait, 2 landscape.
     */
    public static void updateRotateIcon(ImageView rotateButton) {
        switch (VideoSettings.getInstance().getScreenOrientation()) {
            case 1:
                rotateButton.setImageResource(R.drawable.video_ic_player_screen_portrait);
                break;
            case 2:
                rotateButton.setImageResource(R.drawable.video_ic_player_screen_landscape);
                break;
            default:
                rotateButton.setImageResource(R.drawable.video_ic_player_screen_rotate);
                break;
        }
    }

    /**
     * Track and progress for a volume bar whose upper half is the boost: the part of the progress
     * beyond the middle is drawn in the boost colour.
     */
    public static Drawable createVolumeProgressDrawable(int trackColor, int progressColor, int boostColor, int height) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                new BarDrawable(trackColor, trackColor, height, false),
                new BarDrawable(progressColor, boostColor, height, true)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    private static class BarDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color;
        private final int boostColor;
        private final int height;
        private final boolean byLevel;
        private final RectF rect = new RectF();

        BarDrawable(int color, int boostColor, int height, boolean byLevel) {
            this.color = color;
            this.boostColor = boostColor;
            this.height = height;
            this.byLevel = byLevel;
        }

        @Override
        public void draw(Canvas canvas) {
            float left = getBounds().left;
            float width = getBounds().width();
            float top = getBounds().centerY() - height / 2f;
            float end = byLevel ? left + width * getLevel() / 10000f : left + width;
            float middle = left + width / 2f;
            paint.setColor(color);
            rect.set(left, top, Math.min(end, middle), top + height);
            canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
            if (end > middle) {
                paint.setColor(boostColor);
                rect.set(middle, top, end, top + height);
                canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
            }
        }

        @Override
        protected boolean onLevelChange(int level) {
            invalidateSelf();
            return true;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
