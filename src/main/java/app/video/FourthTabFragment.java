/*
 * Hosts one of two child fragments in a single container: a lock screen when the idle flag is
 * expired, otherwise the privacy content. The flag comes from PlaybackIdleMonitor.idleExpired on
 * first creation, or from a ToggleHolder event later. Each child is handed the floating button and
 * index view this fragment stored. Password verify and reset results that reach this fragment are
 * forwarded to its current child.
 */
package app.video;

import org.greenrobot.eventbus.Subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.video.VideoPrivacyActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.model.ToggleHolder;
import app.playback.PlaybackIdleMonitor;
import app.player2.AudioController;
import event.MediaDisplayEvent;
import app.settings.RequestCodes;

import app.common.BackgroundExecutor;

public class FourthTabFragment extends BaseFragment {

    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    public static FourthTabFragment newInstance() {
        return new FourthTabFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_fourth_tab;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Runs only on first creation; after a restore, the child fragment manager brings back the
        // child itself.
        if (savedInstanceState == null) {
            boolean isExpired = PlaybackIdleMonitor.idleExpired;
            showPrivacyContent(isExpired);
        }
    }

    @Override
    public void hideFloatingButtonAndIndex(CustomFloatingActionButton floatingButton, RecyclerLocationView recyclerLocationView) {
        this.floatingButton = floatingButton;
        this.locationView = recyclerLocationView;
    }

    public void showPrivacyContent(boolean isExpired) {
        // Returns early when not attached, because the child fragment manager is not usable then.
        if (!isAdded()) {
            return;
        }
        if (isExpired) {
            final PrivacyLockFragment fragment = PrivacyLockFragment.newInstance();
            // commitAllowingStateLoss lets the swap happen even after state has been saved, but
            // the change can be lost if the fragment is then restored.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_main_fourth_tab_content,
                    fragment, PrivacyLockFragment.class.getName()).commitAllowingStateLoss();
            fragment.hideFloatingButtonAndIndex(floatingButton, locationView);
        } else {
            final PrivacyFragment f = PrivacyFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_main_fourth_tab_content,
                    f, PrivacyFragment.class.getName()).commitAllowingStateLoss();
            // After 200 ms, the privacy content gets the views and the host activity is told the
            // current play state. This needs the host to be a VideoPrivacyActivity.
            BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    f.hideFloatingButtonAndIndex(floatingButton, locationView);
                    ((VideoPrivacyActivity) activity).onMediaDisplayChanged(MediaDisplayEvent.create
                            (AudioController.getInstance().getPlayState()));
                }
            }, 200);

        }
    }

    public BaseFragment currentChildFragment() {
        try {
            // A child that is not a BaseFragment throws a ClassCastException; it is logged and
            // null is returned.
            return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_main_fourth_tab_content);
        } catch (Exception e) {
            Log.e("FragmentMainFourthTab", e.toString());
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful verify or reset results are forwarded, and the cast expects the current
        // child to be a PrivacyLockFragment.
        if ((requestCode == RequestCodes.QUESTION_VERIFY || requestCode == RequestCodes.RESET_PASSWORD)
                && resultCode == Activity.RESULT_OK) {
            final BaseFragment fragment = currentChildFragment();
            if (fragment != null) {
                ((PrivacyLockFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Each ToggleHolder event replaces the child, using the event's flag as the expired state.
     */
    @Subscribe
    public void refreshFtagment(ToggleHolder holder) {
        showPrivacyContent(holder.isFlag());
    }
}
