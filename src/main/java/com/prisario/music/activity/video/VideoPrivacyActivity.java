/*
 * Shows a privacy video list fragment in the main container, with a playback controller and a
 * video-to-audio controller below it, and shows at most one of the two controllers according to
 * each media display event. The video fragment is kept in a field so that mode changes and
 * verification results can be passed to it. Whenever the shown fragment changes, a delayed task
 * lets the current fragment take over the floating button and index view. On destroy, one lock
 * setting value sets the playback idle flag.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseFragment;
import app.playback.PlaybackIdleMonitor;
import app.settings.RequestCodes;
import app.settings.VideoSettings;
import app.video.FourthTabFragment;
import app.video.VideoToAudioFragment;
import app.home.MediaControlFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import index.BaseIndexFragment;

import sort.SortOrder;

import org.greenrobot.eventbus.Subscribe;

import event.MediaDisplayEvent;

import app.common.BackgroundExecutor;
import util.Logger;

public class VideoPrivacyActivity extends BaseActivity{
    private View rootView;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_privacy_activity;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        rootView = view;
        // After recreation the fragment manager has already restored the fragment under its
        // simple-name tag, so it is looked up and reused; the tag must stay the same as the one
        // used when it is added below.
        FourthTabFragment restored = bundle != null ? (FourthTabFragment) getSupportFragmentManager().findFragmentByTag(FourthTabFragment.class.getSimpleName()) : null;
        videoFragment = restored != null ? restored : FourthTabFragment.newInstance();
        floatingButton = (CustomFloatingActionButton)findViewById(R.id.main_float_button);
        floatingButton.setShown(false);
        locationView = (RecyclerLocationView)findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // Fragments are added only on first creation, because after recreation the manager
        // restores them itself and replacing them again would drop their restored state.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, videoFragment, FourthTabFragment.class.getSimpleName()).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().replace(R.id.play_controller_container, new MediaControlFragment(), MediaControlFragment.class.getName()).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commitAllowingStateLoss();
        }
        updateFloatingViewState();
    }

    /**
     * Returns null when the container is empty or its fragment is not a BaseFragment, since the
     * failed cast is caught and logged.
     */
    public BaseFragment getCurrentFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        } catch (Exception e) {
            Logger.error("MainActivity", e);
            return null;
        }
    }

    @Override
    public void showFragment(BaseIndexFragment baseFragment, boolean z) {
        // Fragments are compared by simple class name, so a new instance of the class already
        // shown is ignored, and nothing is shown while the container is empty.
        String name = baseFragment.getClass().getSimpleName();
        BaseFragment currentFragment = getCurrentFragment();
        // Only swap when the requested fragment differs from the one shown
        if (currentFragment != null && !currentFragment.getClass().getSimpleName().equals(name)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_container, baseFragment, baseFragment.getClass().getSimpleName());
            if (z) {
                // With the flag set, pressing back brings the replaced fragment back.
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
            updateFloatingViewState();
        }
    }

    /**
     * Assigned in initView, so setFragmentMode and result forwarding depend on initView having run
     * first.
     */
    FourthTabFragment videoFragment;
    public void setFragmentMode(boolean z) {
        videoFragment.showPrivacyContent(z);
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        updateControllerVisibility(mediaDisplayEvent.getDisplay().getState());
    }

    /**
     * State 3 shows only the playback controller, state 4 shows only the video controller, and any
     * other state hides both; for example, 4 hides the playback container and returns early,
     * skipping the final hide of the video container.
     */
    public void updateControllerVisibility(int i) {
        if (i != 3) {
            if (i == 4) {
                rootView.findViewById(R.id.play_controller_container).setVisibility(8);
                rootView.findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                return;
            }
            rootView.findViewById(R.id.play_controller_container).setVisibility(8);
        } else {
            rootView.findViewById(R.id.play_controller_container).setVisibility(0);
        }
        rootView.findViewById(R.id.video_controller_container).setVisibility(View.GONE);
    }

    @Override
    public void updateFloatingViewState() {
        if (Logger.DEBUG) {
            Log.v("MainActivity", "resetFloatingViewState");
        }
        // Delayed so the fragment transaction has settled before binding the floating views
        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseFragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.hideFloatingButtonAndIndex(floatingButton, locationView);
                } else {
                    // With no current fragment, the button is detached and the index view stays
                    // hidden.
                    floatingButton.attach(null, null);
                    locationView.setAllowShown(false);
                }
            }
        }, 200L);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when the lock setting equals the TYPE_LEAVE value does closing this screen mark the
        // idle monitor as expired.
        if (VideoSettings.getInstance().getNewLockImmediately() == SortOrder.TYPE_LEAVE.getValue()) {
            PlaybackIdleMonitor.idleExpired = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for the two verification request codes reach the video fragment;
        // other codes and cancelled results stop here.
        if ((requestCode == RequestCodes.QUESTION_VERIFY || requestCode == RequestCodes.RESET_PASSWORD) && resultCode == Activity.RESULT_OK) {
            if (videoFragment != null) {
                videoFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
