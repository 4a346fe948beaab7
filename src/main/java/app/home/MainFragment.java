/*
 * Hosts the app's main screen: a three-tab bottom bar driving a non-swiping pager, plus two child
 * controller containers, one for playback and one for video. Tab changes and media display events
 * both end in updateControllerVisibility. That method reads the current play state and the current
 * page, then shows at most one controller. Tab selection and event handling both use the views and
 * adapter set in initViews, so both must run after it.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prisario.mediaplayer.view.tabview.BottomTabLayout;
import com.prisario.mediaplayer.view.viewpager.MainNoScrollViewPager;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.player2.AudioController;
import app.settings.MediaUtils;
import app.video.FourthTabFragment;
import app.video.PrivacyLockFragment;
import app.video.VideoToAudioFragment;

import adapter.MainPagerAdapter;

import app.theme.Theme;

import org.greenrobot.eventbus.Subscribe;

import event.MediaDisplayEvent;

import tab.TabData;
import tab.TabSelectionHandler;

public class MainFragment extends BaseFragment implements TabSelectionHandler {

    private View rootView;
    private BottomTabLayout bottomTabLayout;
    private MainPagerAdapter pagerAdapter;
    private MainNoScrollViewPager viewPager;
    /**
     * Static, so all instances share it. initTabItems clears it first, so re-creating the view
     * does not duplicate the tabs.
     */
    private static final ArrayList<TabData> tabItems = new ArrayList<>();
    /**
     * Starts at -1 so the first selection, even of tab 0, is never skipped as a repeat.
     */
    private int selectedTab = -1;

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    private void initTabItems() {
        tabItems.clear();
        tabItems.add(new TabData(R.drawable.vector_bottom_video, getString(R.string.video_left_menu_video)));
        tabItems.add(new TabData(R.drawable.vector_bottom_audio, getString(R.string.video_left_menu_audio)));
        tabItems.add(new TabData(R.drawable.vector_bottom_playlist, getString(R.string.player_playlist)));
    }

    @Override
    public boolean isTabEnabled(int position) {
        if (position == 3) {
            // Tab 3 is enabled only when MediaUtils reports that storage access is not needed.
            // Every other position is always enabled.
            return !MediaUtils.needsStorageAccess();
        }
        return true;
    }

    @Override
    public void onTabSelected(List<TabData> tabs, int newIndex) {
        // Reselecting the current tab does nothing. Any index other than 1 or 2 falls back to page
        // 0.
        if (selectedTab == newIndex) {
            return;
        }
        switch (newIndex) {
            case 0:
            default:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;
        }
        updateControllerVisibility(AudioController.getInstance().getPlayState().getState());
        selectedTab = newIndex;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_layout;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater mLayoutInflater, Bundle savedInstanceState) {
        this.rootView = rootView;
        // The controllers are added only on a fresh start, since a restored state already brings
        // back the child fragments.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.play_controller_container,
                            new MediaControlFragment(), MediaControlFragment.class.getName())
                    .commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.video_controller_container,
                            new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        initTabItems();
        bottomTabLayout = rootView.findViewById(R.id.main_tab_layout);
        bottomTabLayout.setTabs(tabItems, this);
        viewPager = (MainNoScrollViewPager) rootView.findViewById(R.id.main_view_pager);
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps every page of the three-page pager alive once created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // Sets the initial controller visibility from the current play state, through the same
        // path a later MediaDisplayEvent takes.
        onMediaDisplayChanged(MediaDisplayEvent.create(AudioController.getInstance().getPlayState()));
    }

    public void updateControllerVisibility(int mediaType) {
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        // Controllers are hidden only when the current page is a FourthTabFragment currently
        // showing a PrivacyLockFragment.
        boolean show = !(fragment instanceof FourthTabFragment)
                || !(((FourthTabFragment) fragment).currentChildFragment() instanceof PrivacyLockFragment);
        setControllerVisibility(mediaType, show);
    }

    public void setControllerVisibility(int mediaType, boolean show) {
        // Value 3 shows only the play controller and value 4 only the video controller, each
        // subject to show. Any other value hides both.
        switch (mediaType) {
            case 3:

                rootView.findViewById(R.id.play_controller_container).setVisibility(show ? View.VISIBLE : View.GONE);
                rootView.findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;

            case 4:
                rootView.findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.video_controller_container).setVisibility(show ? View.VISIBLE : View.GONE);
                break;

            default:
                rootView.findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        updateControllerVisibility(event.getDisplay().getState());
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The null check covers calls made before initViews has assigned bottomTabLayout.
        if (bottomTabLayout != null) {
            bottomTabLayout.refreshSelection();
        }
    }
}
