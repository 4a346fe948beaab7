package com.prisario.music.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.lb.library.permission.PermissionHelper;
import com.prisario.base.activity.BActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.Themeable;
import app.dialog.AlbumArtworkDialog;
import app.player2.AudioController;
import app.theme.Theme;
import app.util.EqualizerHelper;
import app.theme.ThemeManager;
import index.BaseIndexFragment;
import language.LanguageHelper;
import theme.ThemeListener;
import util.StatusBarUtil;

/**
 * Base of the app's screens. onCreate asks onPreCreate whether to go on, sets the content from
 * getLayoutId, lets initView set it up and applies the theme; the screen then follows theme
 * changes (applyTheme, onThemeChanged) and player events (onThemeChanged(Object)), and is on the
 * event bus when it has @Subscribe methods. reloadData runs loadData off the main thread and
 * hands the result to onDataLoaded.
 */
public abstract class BaseActivity extends BActivity implements Themeable, ThemeListener, PermissionHelper.PermissionCallbacks {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int loadGeneration;
    private boolean created;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onPreCreate(savedInstanceState)) {
            finish();
            return;
        }
        if (isImmersiveMode()) {
            EqualizerHelper.setImmersiveMode(this, true);
        }
        View rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        initView(rootView, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getTheme());
        AudioController.getInstance().addListener(this);
        if (hasSubscribers(this)) {
            EventBus.getDefault().register(this);
        }
        created = true;
    }

    /**
     * A picture picked in the gallery for AlbumArtworkDialog comes back to the screen that showed
     * the dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AlbumArtworkDialog.applyPickedArtwork(this, requestCode, resultCode, data);
    }

    /**
     * Whether the object has a public @Subscribe method; the bus refuses to register others.
     */
    public static boolean hasSubscribers(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs before the content is set. Returning true ends the screen at once (e.g. when its
     * intent lacks what it needs).
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Whether the screen draws under a transparent status bar; its layouts then keep the status
     * bar's room with a spacer (StatusBarUtil.applyStatusBarHeight).
     */
    protected boolean isImmersiveMode() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    /**
     * Runs off the main thread with the argument given to reloadData (null when none).
     */
    protected Object loadData(Object arg) {
        return null;
    }

    /**
     * Runs on the main thread with the loadData result, unless the screen is finishing.
     */
    protected void onDataLoaded(Object arg, Object result) {
    }

    public void reloadData() {
        reloadData(null);
    }

    /**
     * Loads with the given argument, which reaches loadData and onDataLoaded.
     */
    public void reloadData(final Object arg) {
        final int generation = ++loadGeneration;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(arg);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && !isFinishing() && !isDestroyed()) {
                            onDataLoaded(arg, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Styles the tagged views of the screen with the theme, then tells onThemeChanged.
     */
    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTo(getWindow().getDecorView(), theme, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getBackgroundColor(theme));
        }
        if (shouldOverrideTheme(theme)) {
            StatusBarUtil.setLightStatusBar(this, theme.isLightTheme());
        }
        onThemeChanged(theme);
    }

    /**
     * The colour of the status bar over the screen; transparent by default, so the themed
     * background shows through.
     */
    protected int getBackgroundColor(Theme theme) {
        return 0;
    }

    /**
     * Whether the status bar icons follow the theme (dark icons on a light theme).
     */
    public boolean shouldOverrideTheme(Theme theme) {
        return true;
    }

    /**
     * Shows the fragment over the screen's content; with addToBackStack, back removes it again.
     * Screens with a container of their own override this.
     */
    public void showFragment(BaseIndexFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called after the theme was applied to the screen's views.
     */
    public void onThemeChanged(Theme theme) {
    }

    /**
     * Player events passed on by the audio controller.
     */
    @Override
    public void onThemeChanged(Object value) {
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        return false;
    }

    /**
     * Called by a page fragment once its view is attached.
     */
    public void onFragmentViewCreated() {
        updateFloatingViewState();
    }

    /**
     * Shows or hides the screen's floating views for the current page; nothing to do by default.
     */
    public void updateFloatingViewState() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onDestroy() {
        if (created) {
            AudioController.getInstance().removeListener(this);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        super.onDestroy();
    }
}
