/*
 * Hosts the private video screen: a ViewPager with a single VideoListFragment page, a title bar
 * whose settings icon opens a popup menu sized by that page's video count, and a dismissible tip
 * that leads to setting a security question. The tip's visibility depends on a dismiss counter
 * persisted in VideoSettings and on the question-skip flag, and it is re-evaluated in onResume.
 * When PlaybackIdleMonitor reports idle expiry on resume, the fragment clears popups and switches
 * the host activity into fragment mode.
 */
package app.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.activity.video.SecuritySettingActivity;
import com.prisario.music.activity.video.VideoPrivacyActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import app.video.dialog.PrivateVideoPopupMenu;

import java.util.ArrayList;
import java.util.List;

import app.settings.VideoSettings;
import app.settings.RequestCodes;
import adapter.MediaPagerAdapter;
import app.base.BaseFragment;
import app.base.DismissablePopup;
import app.playback.PlaybackIdleMonitor;

import util.StatusBarUtil;
import helper.AppWallHelper;
import app.theme.ThemeManager;
import app.theme.Theme;

public class PrivacyFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * Static, so the position outlives any one fragment instance and is read back by initViews
     * through setCurrentItem.
     */
    private static int currentTabPosition;
    /**
     * The only pager page; kept so clicks and the floating button can be forwarded to it.
     */
    private VideoListFragment videoFragment;
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    /**
     * Holds the video count passed to the popup menu on the last settings click.
     */
    private int menuSort;
    private RelativeLayout questionLayout;
    /**
     * Times the question tip has been dismissed; loaded from VideoSettings in initViews and
     * written back on each dismissal.
     */
    private int tipCount;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_safe;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        TextView titleView = rootView.findViewById(R.id.main_title_text);
        titleView.setText(R.string.video_left_menu_privacy);
        rootView.findViewById(R.id.main_title_image_setting).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        final AppWallView giftView = rootView.findViewById(R.id.main_title_gift);
        giftView.setVisibility(View.VISIBLE);
        giftView.postDelayed(new Runnable() {
            @Override
            public void run() {
                giftView.playAnimation();
            }
        }, 500);
        viewPager = rootView.findViewById(R.id.safe_viewPager);
                List<BaseFragment> fragmentList = new ArrayList<>(1);
                // The pager holds one page, the video list, at position 0.
                fragmentList.add(videoFragment = VideoListFragment.newInstance(new MediaSet(-14), false));
            ArrayList<String> titleList = new ArrayList<>(1);
                titleList.add(activity.getString(R.string.hide_title_video));
        pagerAdapter = new MediaPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTabPosition);

        tipCount = VideoSettings.getInstance().getCountQuestionTip();
        questionLayout = rootView.findViewById(R.id.rl_set_question);
        questionLayout.setOnClickListener(this);
        rootView.findViewById(R.id.cancel_tip).setOnClickListener(this);
    }

    @Override
    public void hideFloatingButtonAndIndex(CustomFloatingActionButton floatingButton, RecyclerLocationView recyclerIndexView) {
        super.hideFloatingButtonAndIndex(floatingButton, recyclerIndexView);
        // Forwarding lets the video list attach the host's floating button and index view to its
        // own content.
        if (videoFragment != null) {
            videoFragment.hideFloatingButtonAndIndex(floatingButton, recyclerIndexView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            activity.finish();
        } else if (viewId == R.id.main_title_image_setting) {
            // The popup is shown only while the video page is current, and its count is read fresh
            // from the video list on each click.
            if (viewPager.getCurrentItem() == 0) {
                menuSort = videoFragment.getVideoCount();
                new PrivateVideoPopupMenu(activity, 0, menuSort).show(v);
            }
        } else if (viewId == R.id.rl_set_question) {
            LockActivity.startSetSecurity(activity, 2020);
        }else if (viewId==R.id.cancel_tip){
            // Each dismissal is persisted, so once the stored count passes 3, for example after a
            // fourth dismissal counted from 0, onResume keeps the tip hidden.
            tipCount++;
            VideoSettings.getInstance().setCountQuestionTip(tipCount);
            questionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Records the tab so a later rebuild of the view returns to it.
        currentTabPosition = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated invalidateOptionsMenu calls from stacking duplicate items.
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.menu_fragment_privacy, menu);
        View menuSetting = menu.findItem(R.id.menu_setting).getActionView();
        // A black multiplier zeroes the icon's colour channels so it draws dark on light themes; a
        // white one leaves its colours as they are.
        if (menuSetting instanceof ImageView) {
            ((ImageView) menuSetting).setColorFilter(new LightingColorFilter(ThemeManager.getInstance()
                    .getTheme().isLightTheme() ? Color.BLACK : Color.WHITE, 1));
            menuSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SecuritySettingActivity.class);
                    // Started from the activity, so the result is delivered to the activity's
                    // onActivityResult rather than to this fragment's.
                    activity.startActivityForResult(intent, RequestCodes.REQUEST_SECURITY_SETTING);
                }
            });
        }
        final AppWallView appWallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager.getInstance().applyTheme(appWallView);
        if (appWallView != null) {
            // The app-wall animation starts 300 ms after the menu is prepared.
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWallView.playAnimation();
                }
            }, 300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isQuestionSkip = VideoSettings.getInstance().isQuestionSkip();
        // Hidden when tipCount is above 3 or the question-skip flag is off. For example, tipCount
        // 2 with the flag on shows the tip, while tipCount 4 hides it either way. Relies on
        // questionLayout having been set in initViews.
        questionLayout.setVisibility(tipCount > 3 || !isQuestionSkip ? View.GONE: View.VISIBLE);
        // On idle expiry the app-wall state is reset and open popups are dismissed. The host is
        // then switched to fragment mode, and it must be a VideoPrivacyActivity for that cast to
        // succeed.
        if (PlaybackIdleMonitor.idleExpired) {
            AppWallHelper.reset();
            DismissablePopup.dismissPopupsFor(activity);
            ((VideoPrivacyActivity) activity).setFragmentMode(true);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Invalidating the options menu makes onPrepareOptionsMenu run again and recolour the
        // settings icon for the new theme.
        activity.invalidateOptionsMenu();
    }
}
