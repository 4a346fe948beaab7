package com.prisario.mediaplayer.player.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.prisario.mediaplayer.entity.MediaItem;

import app.player.PlayState;
import app.player2.AudioController;
import util.AppContext;
import util.Logger;

/**
 * Puts the floating video window over other apps and moves, sizes and removes it. Showing it
 * switches the player to the floating play state; the window's TextureView then supplies the
 * surface. The window keeps the video's aspect ratio; a pinch makes it larger or smaller.
 */
public class VideoFloatingHelper implements FloatingTouchListener.TouchCallback {
    private final Context context;
    private final WindowManager windowManager;
    private VideoFloatingView floatingView;
    private WindowManager.LayoutParams params;

    public VideoFloatingHelper() {
        context = AppContext.getInstance().getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * showByUser starts playback when the window comes up while the player is idle.
     */
    public void show(boolean showByUser) {
        AudioController.getInstance().applyPlayState(PlayState.createSurface(null));
        if (floatingView != null && floatingView.getParent() != null) {
            floatingView.setShowByUser(showByUser);
            return;
        }
        floatingView = new VideoFloatingView(context, showByUser);
        floatingView.setGestureDetector(new FloatingTouchListener(this));
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.width = Math.min(metrics.widthPixels, metrics.heightPixels) * 2 / 3;
        params.height = heightFor(params.width);
        params.x = (metrics.widthPixels - params.width) / 2;
        params.y = metrics.heightPixels / 4;
        try {
            windowManager.addView(floatingView, params);
        } catch (Exception e) {
            Logger.error("VideoFloatingHelper", e);
            floatingView = null;
        }
    }

    private int heightFor(int width) {
        MediaItem item = AudioController.getInstance().getCurrentItem();
        if (item != null && item.getWidth() > 0 && item.getHeight() > 0) {
            return width * item.getHeight() / item.getWidth();
        }
        return width * 9 / 16;
    }

    /**
     * Keeps the screen on while the window shows a playing video.
     */
    public void update(boolean keepScreenOn) {
        if (!isShown()) {
            return;
        }
        if (keepScreenOn) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        windowManager.updateViewLayout(floatingView, params);
    }

    /**
     * Removes the window; the player keeps its state until another one is applied.
     */
    public void onPause() {
        if (isShown()) {
            windowManager.removeView(floatingView);
        }
        floatingView = null;
    }

    /**
     * Fits the window to the size of the video once it is known.
     */
    public void onResume() {
        if (isShown()) {
            params.height = heightFor(params.width);
            windowManager.updateViewLayout(floatingView, params);
        }
    }

    private boolean isShown() {
        return floatingView != null && floatingView.getParent() != null;
    }

    @Override
    public void onPress() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onTap(View v) {
        if (floatingView != null) {
            floatingView.toggleController();
        }
    }

    /**
     * The width grows or shrinks by the pinch step, between a third of the screen and all of it;
     * the buttons are scaled with it.
     */
    @Override
    public void onScale(int direction) {
        if (!isShown()) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screen = Math.min(metrics.widthPixels, metrics.heightPixels);
        params.width = Math.max(screen / 3, Math.min(metrics.widthPixels, params.width + direction));
        params.height = heightFor(params.width);
        windowManager.updateViewLayout(floatingView, params);
        floatingView.setButtonScale(Math.min(1.3f, Math.max(0.7f, params.width / (screen * 2f / 3f))));
    }

    @Override
    public void onDrag(View v, int dx, int dy) {
        if (!isShown()) {
            return;
        }
        params.x += dx;
        params.y += dy;
        windowManager.updateViewLayout(floatingView, params);
    }
}
