/*
 * Shows the video home screen: a tab pager with all videos, folders and, when the setting is on,
 * recent videos, under an app bar that can hold a last-played card. loadData queries the recent
 * and all-video lists, and onDataLoaded shows the first item of the returned list in that card. A
 * pull, a VideoRefreshEvent or the delayed first-load refresh starts a media scan and sets
 * pendingRefresh; reLoad then stops the spinner and reloads data when the scan's change event
 * reports a change. currentTab follows the selected page: it is posted as a CountHolder, saved in
 * state, and picks the more-menu and the spacer visibility.
 */
package app.video;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomSwipeRefreshLayout;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import app.video.dialog.VideoMainMenu;
import app.video.dialog.VideoMainPopupMenu;

import app.base.BaseFragment;
import app.model.CountHolder;
import app.model.FlagHolder;
import app.model.ResumeStatusEvent;
import app.model.VideoRefreshEvent;
import app.settings.FormatUtil;
import app.settings.PlaybackSettings;
import app.settings.PlayerLauncher;
import app.settings.VideoSettings;
import app.util.MediaItemTitle;
import app.util.MediaSetUtil;

import scan.ScanManager;
import adapter.MediaPagerAdapter;
import app.theme.Theme;
import app.theme.ThemeManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import event.MusicListChangedEvent;
import event.MediaDisplayEvent;
import app.library.MediaLibrary;
import util.DensityUtil;
import util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表
 */
public class VideoMainFragment2 extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Index into tabFragments: 0 all videos, 1 folders, 2 recent (only present when hasRecent is
     * true).
     */
    private int currentTab = 0;
    /**
     * True only between a refresh this fragment started and the next changed event, so reLoad
     * stops just its own spinner.
     */
    private boolean pendingRefresh = false;

    private CustomSwipeRefreshLayout refreshLayout;
    private AppCompatImageView moreButton;
    private MyTabLayout tabLayout;
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;

    private List<String> tabTitles;
    private List<BaseFragment> tabFragments;
    private List<MediaItem> recentVideos;
    private List<MediaItem> allVideos;
    private MediaItem lastPlayedItem;

    /**
     * Set in loadData from the setting and a non-empty video list; read by bindViews and
     * onDataLoaded.
     */
    private boolean hasLastPlay;
    /**
     * Re-read from settings on every initTabs call and decides whether the third tab exists.
     */
    private boolean hasRecent;

    private ConstraintLayout lastPlayView;
    private AppBarLayout appBarLayout;
    private AppBarLayout.LayoutParams appBarParams;
    private android.widget.ImageView frameIcon;
    private android.widget.TextView nameView;
    private android.widget.TextView timeView;
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView percentView;
    private android.widget.TextView lastPlay1View;
    private android.widget.TextView lastPlay2View;

    public static VideoMainFragment2 newInstance() {
        return new VideoMainFragment2();
    }

    /**
     * 绑定视图
     */
    private void bindViews(View view) {
        lastPlayView = (ConstraintLayout) view.findViewById(R.id.last_play_view);
        lastPlayView.setOnClickListener(this);
        frameIcon = (android.widget.ImageView) view.findViewById(R.id.iv_frame_icon);
        android.widget.ImageView ivPlay = (android.widget.ImageView) view.findViewById(R.id.iv_play);
        nameView = (android.widget.TextView) view.findViewById(R.id.tv_name);
        timeView = (android.widget.TextView) view.findViewById(R.id.tv_time);
        progressBar = (android.widget.ProgressBar) view.findViewById(R.id.progressBar);
        percentView = (android.widget.TextView) view.findViewById(R.id.txt_video_last_played_percent);
        lastPlay1View = (android.widget.TextView) view.findViewById(R.id.last_play1);
        lastPlay2View = (android.widget.TextView) view.findViewById(R.id.last_play2);
        // Uses hasLastPlay as it stands at bind time; onDataLoaded sets the visibility again once
        // data arrives.
        lastPlayView.setVisibility(hasLastPlay ? View.VISIBLE: View.GONE);

    }

    /**
     * 初始化 tab 项
     */
    private void initTabs() {
        // Titles and fragments are built in the same order so index i of each list names the same
        // tab; every call creates new fragment instances.
        hasRecent = VideoSettings.getInstance().isShowRecentOnHome();
        tabTitles = new ArrayList<String>();
        tabTitles.add(getResources().getString(R.string.video_left_menu_video));
        tabTitles.add(getResources().getString(R.string.folder_video));
        if (hasRecent) {
            tabTitles.add(getResources().getString(R.string.recent_video));
        }

        tabFragments = new ArrayList<BaseFragment>();
        tabFragments.add(
                VideoListFragment.newInstance(MediaSetUtil.createAllMusicSet(activity, 1), false));
        tabFragments.add(VideoFolderFragment.newInstance());
        if (hasRecent) {
            tabFragments.add(RecentPlayFragment.newInstance());
        }
    }



    /**
     * Fills the card and remembers the item for onClick. Percent uses integer math: position 30000
     * of duration 120000 gives 3000000 / 120000 = 25; a position under one hundredth of the
     * duration gives 0, which hides the bar and percent and shows the second label instead of the
     * first.
     */
    private void showLastPlay(MediaItem media) {
        lastPlayedItem = media;
        nameView.setText(MediaItemTitle.getDisplayTitle(media));
        timeView.setText(FormatUtil.formatDuration(media.getPlayPosition())+" / "+FormatUtil.formatDuration(media.getDuration()));
        // 记忆播放进度
        if (media.getDuration() > 0 && media.getPlayPosition() > 0 && VideoSettings.getInstance().isResumeStatusOpen()) {
            int percent = media.getPlayPosition() * 100 / media.getDuration();
            progressBar.setProgress(percent);
            progressBar.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
            percentView.setText(percent+"%");
            percentView.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
            lastPlay1View.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
            lastPlay2View.setVisibility(percent == 0 ? View.VISIBLE : View.GONE);
        } else {
            // Without resume status or a known position, only the second label is shown.
            lastPlay1View.setVisibility(View.GONE);
            lastPlay2View.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            percentView.setVisibility(View.GONE);
        }
        int defaultPlaceholder = ThemeManager.getInstance().getTheme().isNightTheme() ? R.drawable.vector_default_frame_icon_night
                : R.drawable.vector_default_frame_icon;
        // Glide refuses to start a load for a destroyed activity, so the thumbnail is skipped in
        // that case.
        if (!activity.isDestroyed()) {
            // Loads a frame from the video file path with corners rounded by 4dp converted to
            // pixels.
            Glide.with(activity).load(media.getPath())
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCorners(
                                    DensityUtil.dp2px(activity, 4.0F))))
                    .placeholder(defaultPlaceholder)
                    .into(frameIcon);
        }

    }

    @Override
    public void onRefresh() {
        refreshLayout.measure(0, 0);
        // Marks that the scan was started here so reLoad ends the spinner when it finishes.
        pendingRefresh = true;
        ScanManager.getInstance().scan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_main_layout;
    }

    @Override
    protected Object loadData(Object arg) {
        // The recent list is kept for onClick, which plays from it when it holds the last-played
        // item.
        recentVideos = MediaLibrary.queryItems(1, new MediaSet(-9), false);
        allVideos = MediaLibrary.queryItems(1, new MediaSet(-2), true);
        hasLastPlay = VideoSettings.getInstance().isShowLastPlay() &&  ListUtils.size(allVideos) > 0;
        // The returned list becomes the result passed to onDataLoaded.
        return allVideos;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must run before the adapter is built, since the adapter takes tabFragments and
        // tabTitles.
        initTabs();
        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        moreButton = (AppCompatImageView) view.findViewById(R.id.tab_more);
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(this);
        tabLayout = view.findViewById(R.id.video_main_tab);
        viewPager = view.findViewById(R.id.video_main_pager);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter =
                new MediaPagerAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentTab);

        // Must come before lastPlayView is read for its layout params below.
        bindViews(view);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        View space = view.findViewById(R.id.space);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The spacer shows only while the app bar is fully expanded (offset 0) and the
                // folder tab is selected.
                if (offset == 0 && currentTab == 1) {
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.setVisibility(View.GONE);
                }
            }
        });
        // Kept so onDataLoaded can switch the card's scroll flags later.
        appBarParams = (AppBarLayout.LayoutParams) lastPlayView.getLayoutParams();
        // After the first load, hands reLoad a created change event so data can reload at once;
        // reLoad acts only if that event reports a change. On first load the delayed refresh in
        // onViewCreated covers this.
        if (!PlaybackSettings.getInstance().isFirstLoad()) {
            reLoad(MusicListChangedEvent.create(1, -1));
        }
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        List<MediaItem> list = (List<MediaItem>) result;
        // With scroll and enter-always flags the card scrolls away and comes back on any upward
        // scroll; flags 0 keep it from scrolling when hidden.
        if (list != null && !list.isEmpty() && hasLastPlay) {
            lastPlayView.setVisibility(View.VISIBLE);
            appBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            lastPlayView.setLayoutParams(appBarParams);
            showLastPlay(list.get(0));
        } else {
            lastPlayView.setVisibility(View.GONE);
            appBarParams.setScrollFlags(0);
            lastPlayView.setLayoutParams(appBarParams);
        }
    }

    /**
     * Looks the page up by the tag the pager adapter gives the current position; any exception is
     * printed and null returned.
     */
    public Fragment getCurrentFragment() {
        try {
            return getChildFragmentManager().findFragmentByTag(
                    pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setSwipeEnabled(boolean enable) {
        if (refreshLayout != null) {
            // Disabling swipe also flags the thumb as pressed and asks parents not to intercept
            // touches, and enabling reverses all three.
            refreshLayout.setIsPressRecyclerThumb(!enable);
            refreshLayout.setEnabled(enable);
            refreshLayout.requestDisallowInterceptTouchEvent(!enable);
        }
    }



    @Subscribe
    public void clickToRefresh(VideoRefreshEvent e) {
        refreshLayout.measure(0, 0);
        // Shows the spinner first, then takes the same scan path as a pull.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Subscribe
    public void onResumeStatusChange(ResumeStatusEvent event) {
        // The resume setting changes how the card shows progress, so data is reloaded.
        reloadData();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 42 is forwarded only when the folder tab is the current page.
        if (requestCode == 42
                && getCurrentFragment() instanceof VideoFolderFragment) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.last_play_view) {
            // Null until showLastPlay has run, so a tap before data arrives does nothing.
            if (lastPlayedItem == null) return;
            List<MediaItem> mediaItems;
            // Plays from the recent list when it contains the item (by MediaItem equality),
            // otherwise from all videos.
            if (!recentVideos.isEmpty() && recentVideos.contains(lastPlayedItem)) {
                mediaItems = recentVideos;
            } else {
                mediaItems = allVideos;
            }
            PlayerLauncher.play(activity, mediaItems, lastPlayedItem);
        } else if (id == R.id.tab_more) {
            // The menu follows the tab: 0 uses the all-videos set, 1 a popup given the folder
            // count, any other tab the recent set.
            if (currentTab == 0) {
                MediaSet set = MediaSetUtil.createAllMusicSet(activity, 1);
                new VideoMainMenu((BaseActivity) activity, set).show(v);
            } else if (currentTab == 1) {
                List<MediaSet> mediaSets =
                        MediaLibrary.getMediaSets(1, -6, false);
                new VideoMainPopupMenu((BaseActivity) activity, mediaSets.size()).show(v);
            } else {
                MediaSet set = MediaSetUtil.createRecentPlaySet(activity, 1);
                new VideoMainMenu((BaseActivity) activity, set).show(v);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaDisplayChange(MediaDisplayEvent event) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // Other components learn the selected tab through this posted CountHolder.
        EventBus.getDefault().post(new CountHolder(currentTab));
    }

    @Subscribe
    public void onRecentShowChanged(FlagHolder holder) {
        // Rebuilds titles and fragments from the current setting, then sets the adapter again so
        // the pager drops the old pages.
        initTabs();
        pagerAdapter.update(tabFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // If the recent tab was selected and is now removed, index 2 no longer exists, so
        // selection falls back to 0 and the change is posted.
        if (currentTab == 2 && !holder.isEnabled()) {
            currentTab = 0;
            EventBus.getDefault().post(new CountHolder(currentTab));
        }
        // Passing false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(currentTab, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onViewStateRestored.
        outState.putInt("index", currentTab);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 首次加载时，延迟再刷新一次
        if (PlaybackSettings.getInstance().isFirstLoad()) {
            // On first load, waits 1500 ms after the view is created, then refreshes exactly as a
            // VideoRefreshEvent would.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickToRefresh(new VideoRefreshEvent());
                }
            }, 1500L);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to tab 0 if no index was saved.
            currentTab = savedInstanceState.getInt("index", 0);
        }
    }

    // The scan posts its change event from its own thread; the spinner may only be touched on the
    // main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLoad(MusicListChangedEvent event) {
        if (event.isChanged()) {
            // The first changed event clears the first-load flag, so later initViews calls reload
            // directly instead of waiting for a delayed refresh.
            if (PlaybackSettings.getInstance().isFirstLoad()) {
                PlaybackSettings.getInstance().setFirstLoad(false);
            }
            // Only a spinner started by onRefresh is stopped here; unrelated change events leave
            // it alone.
            if (pendingRefresh) {
                refreshLayout.setRefreshing(false);
                pendingRefresh = false;
            }
            reloadData();
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);

    }
}
