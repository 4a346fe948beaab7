/*
 * Hosts the local audio browser: a five-page ViewPager (tracks, then set lists for ids -5, -4, -8
 * and -6) under a tab strip, with a custom title bar holding search, more and app wall actions.
 * The selected page is restored from PlaybackSettings in initViews and saved back in onPause. Most
 * page-specific work first finds the current child through getCurrentFragment. That covers
 * floating button and index handling, sorting, and the "more" menu. Tab selection refreshes the
 * activity's floating views and can open the player screen once, as PlaybackSettings allows.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.menu.MainMenuPopup;
import app.menu.MediaSetMenuPopup;
import app.menu.PlaylistMenuPopup;
import app.player.page.PlayPagerFragment;
import app.video.PlaylistFragment;
import app.settings.PlaybackSettings;

import adapter.MediaPagerAdapter;

import app.util.ClickThrottle;
import util.StatusBarUtil;
import util.Logger;

public class LocalAudioFragment extends BaseFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    private MyTabLayout tabLayout;


    public static LocalAudioFragment newInstance() {
        return new LocalAudioFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater mLayoutInflater, Bundle savedInstanceState) {
        // Pads the status bar spacer to the status bar height so the title bar sits below it.
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        TextView text = rootView.findViewById(R.id.main_title_text);
        text.setText(R.string.video_left_menu_audio);
        text.setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_image_main).setVisibility(View.VISIBLE);
        ImageView image = rootView.findViewById(R.id.main_title_Image);
        image.setImageResource(R.drawable.vector_music_list);
        rootView.findViewById(R.id.main_title_image_search).setOnClickListener(this);
        rootView.findViewById(R.id.main_title_image_more).setOnClickListener(this);
        rootView.findViewById(R.id.main_title_image_lock).setVisibility(View.GONE);
        rootView.findViewById(R.id.main_title_recent).setVisibility(View.GONE);
        final AppWallView view = rootView.findViewById(R.id.main_title_gift);
        view.setVisibility(View.VISIBLE);
        // The app wall view refreshes 500 ms after the views are set up.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.refresh();
            }
        }, 500);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        // fragmentList and stringList are parallel lists, so the title at each index labels the
        // page at the same index. Changing one list's order requires changing the other's to
        // match.
        List<BaseFragment> fragmentList = new ArrayList<>(6);
        fragmentList.add(MusicListFragment.newInstance(new MediaSet(-1)));
        fragmentList.add(MediaSetListFragment.newInstance(-5));
        fragmentList.add(MediaSetListFragment.newInstance(-4));
        fragmentList.add(MediaSetListFragment.newInstance(-8));
        fragmentList.add(MediaSetListFragment.newInstance(-6));

        List<String> stringList = new ArrayList<>(6);
        stringList.add(activity.getString(R.string.tracks));
        stringList.add(activity.getString(R.string.albums));
        stringList.add(activity.getString(R.string.artists));
        stringList.add(activity.getString(R.string.genres));
        stringList.add(activity.getString(R.string.folders));

        viewPager = rootView.findViewById(R.id.pager);
        pagerAdapter = new MediaPagerAdapter(getChildFragmentManager(), fragmentList, stringList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // Reopens the page that was showing when the fragment was last paused.
        viewPager.setCurrentItem(PlaybackSettings.getInstance().getAudioTabIndex());
        // Posted so the tab for the restored page is handled once after layout, whether or not
        // setCurrentItem already reported a selection.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
    }

    @Override
    public void hideFloatingButtonAndIndex(final CustomFloatingActionButton library_scroll_float_button, final RecyclerLocationView libraryIndexView) {
        if (viewPager != null) {
            // Deferred to a posted runnable so the pager's current child is looked up after
            // pending fragment work. Any exception on that path is logged rather than thrown.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseFragment f = (BaseFragment) getCurrentFragment();
                        if (f != null) {
                            f.hideFloatingButtonAndIndex(library_scroll_float_button, libraryIndexView);
                            // The tracks list also refreshes its index view after hiding.
                            if (f instanceof MusicListFragment) {
                                ((MusicListFragment) f).updateIndexView();
                            }
                        } else {
                            LocalAudioFragment.super.hideFloatingButtonAndIndex(library_scroll_float_button, libraryIndexView);
                        }
                    } catch (Exception e) {
                        Logger.error("FragmentLocalAudio", e);
                    }
                }
            });
        } else {
            super.hideFloatingButtonAndIndex(library_scroll_float_button, libraryIndexView);
        }
    }

    public Fragment getCurrentFragment() {
        try {
            // Finds the visible page by the tag the adapter builds from the pager id and position.
            // Any exception, including an unset adapter or pager, yields null.
            return getChildFragmentManager()
                    .findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void openPlayerScreen() {
        // The flag is cleared before the transaction, so each request opens the player at most
        // once. The player is added over the whole content area and pushed on the back stack, so
        // Back removes it.
        if (activity != null && PlaybackSettings.getInstance().shouldOpenPlayerScreen()) {
            PlaybackSettings.getInstance().setShouldOpenPlayerScreen(false);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new PlayPagerFragment(),
                    PlayPagerFragment.class.getSimpleName());
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    public void updateChildSort(int viewId, int sortType) {
        // Sorting applies to whatever page is current when this runs.
        MediaSetListFragment fragment = (MediaSetListFragment) getCurrentFragment();
        if (fragment != null) {
            fragment.setSort(sortType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.main_title_image_search:
                // Search opens only when ClickThrottle accepts the click.
                if (ClickThrottle.shouldAllowClick()) {
                    ActivitySearch.open(activity);
                }
                break;

            case R.id.main_title_image_more:
                // Each page gets its own menu. Tab 0 uses the set of the visible
                // MusicListFragment. Tabs 1 to 4 pass the same set-type ids used to build those
                // pages.
                int current = viewPager.getCurrentItem();
                if (current == 0) {
                    MusicListFragment audioFragment = (MusicListFragment) getCurrentFragment();
                    if (audioFragment != null) {
                        new MediaSetMenuPopup(activity, audioFragment.mediaSet, true).show(v);
                    }
                } else if (current == 1) {
                    new MainMenuPopup(activity, -5).show(v);
                } else if (current == 2) {
                    new MainMenuPopup(activity, -4).show(v);
                } else if (current == 3) {
                    new MainMenuPopup(activity, -8).show(v);
                } else if (current == 4) {
                    new MainMenuPopup(activity, -6).show(v);
                } else {
                    Fragment topFragment = getCurrentFragment();
                    if (topFragment instanceof PlaylistFragment) {
                        new PlaylistMenuPopup(activity,
                                ((PlaylistFragment) topFragment).getPlaylist()).show(v);
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current page so initViews can restore it.
        PlaybackSettings.getInstance().setAudioTabIndex(viewPager.getCurrentItem());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Runs on every tab selection, including the posted call from initViews.
        activity.updateFloatingViewState();
        if (tab.getPosition() == 5) {
            openPlayerScreen();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
