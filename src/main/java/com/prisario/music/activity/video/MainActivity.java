/*
 * Hosts the main screen: a bottom tab bar, a view pager of media pages, and two controller
 * containers, one holding MediaControlFragment and the other VideoToAudioFragment. Tab taps move
 * the pager, and page changes refresh the floating button and index view. The EventBus
 * subscriptions for list and display events drive updateControllers, which picks the visible
 * container through setControllersVisible. onActivityResult routes results from the unlock,
 * security-setting and storage-access screens back into tab selection and page refresh.
 * startActivityForResult tells EqualizerHelper to skip its lock when launching activities that
 * extend BaseActivity.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.home.MediaControlFragment;
import app.model.ToggleHolder;
import app.player.PlayState;
import app.player2.AudioController;
import app.player2.VolumeHelper;
import app.playback.PlaybackIdleMonitor;
import app.settings.MediaUtils;
import settings.PresenterFactory;
import app.settings.RequestCodes;
import app.settings.VideoSettings;
import app.util.EqualizerHelper;
import app.util.LockStateUtil;
import app.video.FourthTabFragment;
import app.video.PrivacyLockFragment;
import app.video.VideoToAudioFragment;
import app.video.dialog.SkinPickerDialog;
import exit.ExitHelper;

import adapter.MainPagerAdapter;

import com.prisario.mediaplayer.view.tabview.BottomTabLayout;
import com.prisario.mediaplayer.view.viewpager.MainNoScrollViewPager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.theme.Theme;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import event.MusicListChangedEvent;

import event.MediaDisplayEvent;

import helper.ActivityHelper;

import tab.TabData;
import tab.TabSelectionHandler;

import tools.ClassUtil;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TabSelectionHandler, ViewPager.OnPageChangeListener {

    /**
     * Lets a page receive a search query delivered via onDataLoaded; only one callback is held at
     * a time.
     */
    public interface QueryCallback {
        void onQueryChanged(String query);
    }

    /**
     * The list is static, so all instances share it. initTabItems clears it first, so recreating
     * the activity does not append duplicate tabs.
     */
    private static final ArrayList<TabData> tabItems = new ArrayList<>();
    private CustomFloatingActionButton floatButton;
    private BottomTabLayout tabLayout;
    private RecyclerLocationView locationView;
    private MainNoScrollViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * currentIndex is saved and restored under "index". lastIndex starts at -1, so the first
     * onTabSelected call always moves the pager.
     */
    private int currentIndex = 0;
    private int lastIndex = -1;
    private QueryCallback queryCallback;

    private void initTabItems() {
        tabItems.clear();
        tabItems.add(new TabData(R.drawable.vector_bottom_video, getString(R.string.video_left_menu_video)));
        tabItems.add(new TabData(R.drawable.vector_bottom_audio, getString(R.string.video_left_menu_audio)));
        tabItems.add(new TabData(R.drawable.vector_bottom_playlist, getString(R.string.player_playlist)));
    }

    private void initViews(Bundle savedInstanceState) {
        floatButton = findViewById(R.id.main_float_button);
        floatButton.setShown(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // Controller fragments are added only on a fresh start. After recreation the fragment
        // manager restores them, so new instances are not placed over the restored ones.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.play_controller_container, new MediaControlFragment(), MediaControlFragment.class.getName()).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commitAllowingStateLoss();
        }
        initTabItems();
        tabLayout = findViewById(R.id.main_tab_layout);
        // The selected tab is set before setTabs builds the three entries and registers this
        // activity as the selection handler.
        tabLayout.setTab(currentIndex);
        tabLayout.setTabs(tabItems, this);
        viewPager = findViewById(R.id.main_view_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // An offscreen limit of 2 keeps both neighbours of the visible page, which covers all
        // three pages.
        viewPager.setOffscreenPageLimit(2);
        updateFloatingViewState();

        // Applies the current play state once at startup, the same way a posted MediaDisplayEvent
        // would.
        onMediaDisplayChanged(MediaDisplayEvent.create(AudioController.getInstance().getPlayState()));
    }

    @Override
    protected Object loadData(Object source) {
        return PresenterFactory.getInstance().create(this);
    }

    @Override
    protected void onDataLoaded(Object source, Object arg) {
        // The arg is cast to String. An empty or null query, or a missing callback, is ignored.
        String query = (String) arg;
        if (!TextUtils.isEmpty(query) && queryCallback != null) {
            queryCallback.onQueryChanged(query);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ActivityHelper.getInstance().init(this, savedInstanceState);
        initViews(savedInstanceState);
        if (savedInstanceState == null) {
            // On a fresh start the skin picker appears once. The flag is cleared before the dialog
            // is shown, so later launches skip it.
            if (VideoSettings.getInstance().isShowSkinDialog() && LockStateUtil.shouldShowLock(this)) {
                VideoSettings.getInstance().setShowSkinDialog(false);
                SkinPickerDialog.newInstance().show(getSupportFragmentManager(), null);
            }
            EqualizerHelper.checkLock(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (tabLayout != null) {
            tabLayout.refreshSelection();
        }
    }

    @Override
    public boolean isTabEnabled(int index) {
        // Index 3 is enabled only when MediaUtils reports that no storage access is needed; every
        // other index is always enabled.
        if (index == 3) {
            return !MediaUtils.needsStorageAccess();
        }
        return true;
    }

    @Override
    public void onTabSelected(List<TabData> items, int index) {
        // Reselecting the last tab is ignored. Indices 1 and 2 map to the same pager pages, and
        // any other index, including 3, shows page 0.
        if (lastIndex != index) {
            currentIndex = index;
            switch (index) {
                case 1:
                    viewPager.setCurrentItem(1);
                    break;
                case 2:
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    viewPager.setCurrentItem(0);
                    break;
            }
            lastIndex = index;
        }
    }

    @Override
    public void updateFloatingViewState() {
        if (Logger.DEBUG) Log.v("MainActivity", "resetFloatingViewState");
        // The current page's fragment decides how the float button and index view appear. With no
        // fragment, the button is detached and the index view disallowed.
        BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment != null) {
            baseFragment.hideFloatingButtonAndIndex(floatButton, locationView);
        } else {
            floatButton.attach(null, null);
            locationView.setAllowShown(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        updateFloatingViewState();
    }

    public void refreshFragment(int position) {
        Fragment fragment = pagerAdapter.getFragment(position);
        // Only position 3 holding a FourthTabFragment is refreshed, showing privacy content
        // according to PlaybackIdleMonitor.idleExpired; other positions do nothing.
        if (fragment instanceof FourthTabFragment && position == 3) {
            ((FourthTabFragment) fragment).showPrivacyContent(PlaybackIdleMonitor.idleExpired);
        }
    }

    public BaseFragment getCurrentFragment() {
        if (viewPager != null && pagerAdapter != null) {
            // The cast requires every pager page to be a BaseFragment. This returns null until
            // initViews has set up the pager and adapter.
            return (BaseFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * mode is a play state value. Controllers are hidden when the visible page is a
     * FourthTabFragment whose current child is PrivacyLockFragment, and allowed otherwise.
     */
    public void updateControllers(int mode) {
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        setControllersVisible(mode, !(fragment instanceof FourthTabFragment) || !(((FourthTabFragment) fragment).currentChildFragment() instanceof PrivacyLockFragment));
    }

    /**
     * Moves the pager and broadcasts the idle-expired flag in a ToggleHolder event. After 500 ms
     * it re-evaluates the controllers for the play state at that moment.
     */
    public void selectTab(int position) {
        viewPager.setCurrentItem(position);
        EventBus.getDefault().post(new ToggleHolder(PlaybackIdleMonitor.idleExpired));
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateControllers(AudioController.getInstance().getPlayState().getState());
            }
        }, 500);
    }

    public void setQueryCallback(QueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    /**
     * Position 3 with visible true shows the audio controller, then falls through to hide the
     * video controller. Position 4 hides the audio controller, shows the video one according to
     * visible, and returns early so it stays shown. Any other value hides both.
     */
    public void setControllersVisible(int position, boolean visible) {
        switch (position) {
            case 3:
                findViewById(R.id.play_controller_container).setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 4:
                findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(visible ? View.VISIBLE : View.GONE);
                // Runs only when the volume helper is not already showing and audio is playing;
                // marking it showing stops repeat resumes while the flag stays set.
                if (!VolumeHelper.getInstance().isShowing()) {
                    if (AudioController.getInstance().isPlaying()) {
                        AudioController.getInstance().resume();
                        VolumeHelper.getInstance().setShowing(true);
                    }
                }
                return;
            default:
                findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                break;
        }
        findViewById(R.id.video_controller_container).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab index stored here is read back in onRestoreInstanceState, which also highlights
        // that tab.
        if (outState != null) {
            outState.putInt("index", currentIndex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("index", 0);
            if (tabLayout != null) {
                tabLayout.highlightTab(currentIndex);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EqualizerHelper.resume(this);
        reloadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On Android 11 (R) and later, returning from request 111 with all-files access granted
        // opens VideoPrivacyActivity. The check reads the current permission, not resultCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requestCode == 111 && Environment.isExternalStorageManager()) {
            AndroidUtil.start(this, VideoPrivacyActivity.class);
        }

        if (requestCode == RequestCodes.REQUEST_UNLOCK) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled unlock re-selects the current page, which reposts the idle-expired
                // toggle and refreshes the controllers.
                selectTab(viewPager.getCurrentItem());
            }
        }
        if (requestCode == RequestCodes.REQUEST_SECURITY_SETTING) {
            // A successful security setting while page 3 is shown refreshes that page and, after
            // 500 ms, the controllers, just as selectTab does.
            if (resultCode == Activity.RESULT_OK && viewPager.getCurrentItem() == 3) {
                refreshFragment(viewPager.getCurrentItem());
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateControllers(AudioController.getInstance().getPlayState().getState());
                    }
                }, 500);
            }
        }
        if (requestCode == 42) {
            // Result 42 is passed on only when successful, and only to the fragment on screen at
            // that moment.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            BaseFragment baseFragment = getCurrentFragment();
            if (baseFragment != null) {
                baseFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // EqualizerHelper decides whether the exit action runs. When it does, an idle player shows
        // the exit dialog, while a playing one just ends this activity.
        EqualizerHelper.confirmExit(this, new Runnable() {

            @Override
            public void run() {
                if (!AudioController.getInstance().isPlaying()) {
                    new ExitHelper().show();
                } else {
                    AndroidUtil.end(MainActivity.this);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void onDataChanged(MusicListChangedEvent event) {
        // When the list changes while the current item id is -1 and the play state value is 4, a
        // stopped display event is posted for onMediaDisplayChanged to handle.
        if (event.isChanged() && AudioController.getInstance().getCurrentItem().getId() == -1 && AudioController.getInstance().getPlayState().getState() == 4) {
            EventBus.getDefault().post(MediaDisplayEvent.create(PlayState.stopped()));
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // Also called directly from initViews with the current play state.
        updateControllers(event.getDisplay().getState());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Launching any activity that extends BaseActivity sets EqualizerHelper's skip-lock flag.
        // Intents without an explicit component leave the flag unchanged.
        ComponentName componentName = intent.getComponent();
        if (componentName != null && ClassUtil.isSubclass(componentName.getClassName(), BaseActivity.class)) {
            EqualizerHelper.setSkipLock(true);
        }
    }
}
