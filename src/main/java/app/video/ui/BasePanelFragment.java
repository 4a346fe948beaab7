package app.video.ui;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.music.activity.video.VideoPlayActivity;

import app.thread.ThreadPool;

/**
 * A panel laid over the whole video player (not an androidx Fragment): onShow builds its view and
 * adds it on top of the activity's content, close removes it again. Data is queried off the main
 * thread with loadData and handed to onDataLoaded on the main thread while the panel shows.
 */
public abstract class BasePanelFragment {
    protected final VideoPlayActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View panelView;
    private boolean showing;
    private int loadToken;

    public BasePanelFragment(VideoPlayActivity activity) {
        this.activity = activity;
    }

    protected abstract View createView();

    /**
     * Background of the panel's view; null keeps the one of its layout.
     */
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(0x4D000000);
    }

    /**
     * True puts the panel on a dimmed backdrop over the whole screen.
     */
    protected boolean needsBackdrop() {
        return false;
    }

    public void onShow() {
        if (showing) {
            return;
        }
        View content = createView();
        Drawable background = getBackgroundDrawable();
        if (background != null) {
            content.setBackground(background);
        }
        if (needsBackdrop()) {
            FrameLayout backdrop = new FrameLayout(activity);
            backdrop.setBackgroundColor(0x4D000000);
            backdrop.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            panelView = backdrop;
        } else {
            panelView = content;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(panelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        onAttach();
    }

    public void close() {
        if (!showing) {
            return;
        }
        showing = false;
        loadToken++;
        onDetach();
        ((ViewGroup) panelView.getParent()).removeView(panelView);
        panelView = null;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Called when the panel has been added.
     */
    public void onAttach() {
    }

    /**
     * Called when the panel is being removed.
     */
    public void onDetach() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Runs queryData(data) off the main thread; a later load or a close drops the pending result.
     */
    protected void loadData(final Object data) {
        final int token = ++loadToken;
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = queryData(data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showing && token == loadToken) {
                            onDataLoaded(data, result);
                        }
                    }
                });
            }
        });
    }

    protected Object queryData(Object data) {
        return null;
    }

    protected void onDataLoaded(Object data, Object result) {
    }
}
