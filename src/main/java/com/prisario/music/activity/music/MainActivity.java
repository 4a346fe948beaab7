/*
 * Hosts the main screen: a bottom tab bar with three tabs drives a pager whose fragments come from
 * MainPagerAdapter, and a player-controller fragment sits in its own container. A tab tap reaches
 * onTabChanged, which moves the pager and then recomputes whether the controller is visible from
 * the current play state. The same visibility rule runs from onMediaDisplayChanged and once at the
 * end of initView. Results from the unlock and lock-setting screens adjust the pager and post
 * delayed tasks. Starting any activity that extends BaseActivity sets a flag in AppHelper.
 */
package com.prisario.music.activity.music;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.l;
import androidx.fragment.app.p0;
import androidx.viewpager.widget.ViewPager;

import com.prisario.mediaplayer.activity.BaseActivity;
import com.prisario.mediaplayer.player.module.PlayerManager;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.activity.video.VideoPrivacyActivity;
import com.prisario.music.model.lock.LockMode;
import com.prisario.music.view.tabview.BottomTabLayout;
import com.prisario.music.view.tabview.TabItemData;
import com.prisario.music.view.tabview.TabSelectListener;
import com.prisario.music.view.viewpager.MainNoScrollViewPager;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;
import lib.player.core.event.display.MediaChangedEvent;
import lib.player.core.event.theme.Theme;
import lib.player.core.settings.MusicSettings;
import lib.player.event.EventManager;
import lib.player.music.adapter.MainPagerAdapter;
import lib.player.music.dialog.welcome.WelcomeDialog;
import lib.player.music.model.lock.LockStateEvent;
import lib.player.music.ui.fragment.library.LibraryFragment;
import lib.player.music.ui.fragment.library.MusicNavigationFragment;
import lib.player.music.ui.fragment.main.PlayerControllerFragment;
import lib.player.music.util.AppHelper;
import lib.player.music.util.RequestCodes;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseMediaActivity implements TabSelectListener, ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares it; initView clears it before refilling,
     * so a recreated activity still ends up with exactly three entries.
     */
    private static final ArrayList tabs = new ArrayList();
    private MainNoScrollViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private BottomTabLayout tabLayout;
    /**
     * Index of the last tab handled by onTabChanged; -1 matches no position, so the first tab
     * callback is never skipped.
     */
    private int selectedTab = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The controller fragment is created only when there is no saved state, so a recreated
        // activity does not build a second one under the same tag.
        if (savedInstanceState == null) {
            // 播放控制
            p0 ft = D().a();
            ft.m(R.id.play_controller_container, new PlayerControllerFragment(), PlayerControllerFragment.class.getName());
            ft.g();
        }
        tabs.clear();
        tabs.add(new TabItemData(R.drawable.vector_bottom_video, getString(R.string.video_left_menu_video)));
        tabs.add(new TabItemData(R.drawable.vector_bottom_audio, getString(R.string.video_left_menu_audio)));
        tabs.add(new TabItemData(R.drawable.vector_bottom_playlist, getString(R.string.player_playlist)));
        tabLayout = (BottomTabLayout) findViewById(R.id.main_tab_layout);   // 底部导航tab
        tabLayout.setTabs(tabs, this);
        viewPager = (MainNoScrollViewPager) findViewById(R.id.main_view_pager);
        pagerAdapter = new MainPagerAdapter(D());
        viewPager.B(pagerAdapter);
        viewPager.c(this);
        viewPager.G(2);
        viewPager.C(0);
        // Applies the current play state at once, so the controller container is already shown or
        // hidden before any change event arrives.
        onMediaDisplayChanged(MediaChangedEvent.create(PlayerManager.getInstance().getPlayState()));
        if (savedInstanceState == null && MusicSettings.getInstance().isShowWelcome()) {
            String appName = this.getPackageName();
            long installTime = 0, updateTime = 0;
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(appName, 0);
                installTime = packageInfo.firstInstallTime;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(appName, 0);
                updateTime = packageInfo.lastUpdateTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If both lookups throw, both times stay 0 and compare equal, so the dialog still
            // shows; when the times differ, the welcome flag stays set and the check repeats on
            // the next fresh start.
            if (installTime == updateTime) {
                // 不再提示
                MusicSettings.getInstance().setShowWelcome(false);
                // The flag is cleared before the dialog is shown, so a later fresh start skips
                // this block however the dialog is closed.
                new WelcomeDialog().show(D(), null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 is handled only on API 30 and above, where
        // Environment.isExternalStorageManager exists; VideoPrivacyActivity opens only if that
        // access is now granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if(requestCode == 111){
                if(Environment.isExternalStorageManager()){
                    AndroidUtil.start(MainActivity.this, VideoPrivacyActivity.class);
                }
            }
        }
        // A cancelled unlock reapplies the index read from viewPager.l(), posts an UNLOCKED
        // LockStateEvent and schedules MainLayoutRunnable 500 ms later on the pager's queue.
        if (requestCode == RequestCodes.REQUEST_UNLOCK && resultCode == RESULT_CANCELED) {
            int pager = viewPager.l();
            viewPager.C(pager);
            EventManager.getInstance().post(new LockStateEvent(LockMode.UNLOCKED));
            viewPager.postDelayed(new MainLayoutRunnable(MainActivity.this), 500);
        }
        // Runs only on RESULT_OK and only while viewPager.l() returns 3; the fragment at that
        // index gets UNLOCKED applied if it is a LibraryFragment, then PageRefreshTask is posted
        // with the same 500 ms delay.
        if (requestCode == RequestCodes.REQUEST_LOCK_SETTING && resultCode == RESULT_OK && viewPager.l() == 3) {
            int pager = viewPager.l();
            l fragment = pagerAdapter.getFragment(pager);
            if (fragment instanceof LibraryFragment && pager == 3) {
                ((LibraryFragment) fragment).applyLockMode(LockMode.UNLOCKED);
            }
            viewPager.postDelayed(new PageRefreshTask(MainActivity.this), 500);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // 跳转到本应用的界面时做标记
        if (intent.getComponent() != null) {
            String className = intent.getComponent().getClassName();
            boolean isBaseActivity = false;
            try {
                Class<?> activityClass = Class.forName(className);
                // An unknown class name throws, the exception is swallowed and the flag stays
                // false; only subclasses of BaseActivity count as screens of this app.
                isBaseActivity = BaseActivity.class.isAssignableFrom(activityClass);
            } catch (Exception ignore) {
            }
            if (isBaseActivity) {
                AppHelper.setJumpingToInnerActivity(true);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * tabList is not read; only the position decides the page.
     */
    public void onTabChanged(List tabList, int position) {
        if (selectedTab == position) {
            return;
        }
        // Positions 1 and 2 pass the same number to viewPager.C; 0 and any other value fall back
        // to 0, so position 5 also gives 0.
        switch (position) {
            case 1:
                viewPager.C(1);
                break;
            case 2:
                viewPager.C(2);
                break;
            default:
                viewPager.C(0);
                break;
        }
        // Visibility is recomputed after the move because the rule depends on which fragment the
        // pager now shows.
        updatePlayControllerVisibility(PlayerManager.getInstance().getPlayState().getState());
        selectedTab = position;
    }

    /**
     * Returns null until initView has created the pager and adapter.
     */
    public l getCurrentFragment() {
        if (viewPager != null && pagerAdapter != null) {
            return pagerAdapter.getFragment(viewPager.l());
        }
        return null;
    }

    /**
     * Both pagerAdapter and viewPager are read without a null check, so this must not run before
     * initView sets them up.
     */
    public void updatePlayControllerVisibility(int status) {
        l fragment = pagerAdapter.getFragment(viewPager.l());
        boolean navigationMusic = false;
        if (fragment instanceof LibraryFragment) {
            Object openFragment = ((LibraryFragment) fragment).getCurrentFragment();
            if (openFragment instanceof MusicNavigationFragment) {
                navigationMusic = true;
            }
        }
        // Visible only when status is 3, 4 or 5 and no MusicNavigationFragment is open in a
        // LibraryFragment page; status 4 on any other page gives VISIBLE, while status 0 anywhere,
        // or status 4 with that fragment open, gives GONE.
        findViewById(R.id.play_controller_container).setVisibility(!navigationMusic && (status == 3 || status == 4 || status == 5) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes here directly; AppHelper.showExitConfirm
        // decides, with ExitCallback receiving the outcome.
        AppHelper.showExitConfirm(this, new ExitCallback(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @d.c.a.l
    public void onMediaDisplayChanged(MediaChangedEvent event) {
        updatePlayControllerVisibility(event.getPlayState().getState());
    }

    @d.c.a.l
    @Override
    public void onThemeChanged(Theme theme) {
        // The base class handles the theme first; the tab layout is refreshed only once initView
        // has assigned it.
        super.onThemeChanged(theme);
        if (tabLayout != null) {
            tabLayout.updateTheme();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.handleResume(this);
    }

}
