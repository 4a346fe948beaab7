/*
 * Lock screen shown in the privacy tab while the idle flag is expired. The toolbar title depends
 * on whether a check is in progress and on the chosen lock style, and the LockView reports back
 * through this fragment's PlaybackListener methods. Each unlock path clears
 * PlaybackIdleMonitor.idleExpired and calls setFragmentMode(false) on the host, which must be a
 * VideoPrivacyActivity. Saving a new password starts the security question setup, and a verified
 * question leads on to a password reset. The results of both come back through onActivityResult.
 */
package app.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;

import com.prisario.mediaplayer.model.lock.LockView;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.video.QuestionActivity;
import com.prisario.music.activity.video.ResetPasswordActivity;
import com.prisario.music.activity.video.VideoPrivacyActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.playback.PlaybackIdleMonitor;
import app.playback.PlaybackListener;
import app.settings.RequestCodes;
import app.settings.VideoSettings;
import app.util.LockStateUtil;

import app.theme.Theme;
import app.theme.ThemeManager;

import privacy.PrivacyManager;

import app.util.ToastUtil;

public class PrivacyLockFragment extends BaseFragment implements PlaybackListener {
    private CustomToolbarLayout toolbarLayout;
    private LockView lockView;
    private boolean settingPassword;

    public static PrivacyLockFragment newInstance() {

        return new PrivacyLockFragment();
    }

    private void initToolbar(View view) {
        toolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(activity, getString(R.string.video_left_menu_privacy), R.drawable.vector_menu_back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // A check in progress takes priority. Otherwise lock style 1 uses the password title and
        // any other value uses the pattern title.
        if (LockStateUtil.isVerifying()) {
            toolbarLayout.setTitle(getString(R.string.lock_pattern_title_verify));
        } else {
            if (VideoSettings.getInstance().getLockStyle() == 1) {
                toolbarLayout.setTitle(getString(R.string.lock_password_title));
            } else {
                toolbarLayout.setTitle(getString(R.string.lock_pattern_title));
            }
        }
        lockView = view.findViewById(R.id.lock_view);
        // The fragment itself is the LockView's listener, so lock events arrive in onTrackChanged
        // and onPlayStateChanged.
        lockView.setOnVerifyCompleteListener(this);

    }


    @Override
    public void onTrackChanged() {
        // Clears the idle flag before leaving fragment mode, so the lock screen is not picked
        // again for an expired state.
        PlaybackIdleMonitor.idleExpired = false;
        ((VideoPrivacyActivity) activity).setFragmentMode(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_lock;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        initToolbar(view);
    }


    @Override
    public void hideFloatingButtonAndIndex(CustomFloatingActionButton floatingButton, RecyclerLocationView recyclerLocationView) {
        // Either view may be null, because FourthTabFragment passes its fields before its own
        // hideFloatingButtonAndIndex has set them.
        if (floatingButton != null) {
            floatingButton.setShown(false);
        }
        if (recyclerLocationView != null) {
            recyclerLocationView.setAllowShown(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.QUESTION_SETUP) {
            // Whatever the result, if no password was set and the question step was not skipped,
            // both stored passwords are cleared. Only RESULT_OK unlocks.
            if (!LockStateUtil.isPasswordSet() && !VideoSettings.getInstance().isQuestionSkip()) {
                VideoSettings.getInstance().setSafePassword(null);
                VideoSettings.getInstance().setHidePassword(null);
            }
            if (resultCode == Activity.RESULT_OK) {
                PlaybackIdleMonitor.idleExpired = false;
                ((VideoPrivacyActivity) activity).setFragmentMode(false);
            }
        }
        if (requestCode == RequestCodes.QUESTION_VERIFY && resultCode == Activity.RESULT_OK) {
            // A verified question opens the reset screen, and its result comes back here as
            // RESET_PASSWORD. FourthTabFragment forwards both of these codes on success.
            ResetPasswordActivity.start(activity, RequestCodes.RESET_PASSWORD);
        } else if (requestCode == RequestCodes.RESET_PASSWORD && resultCode == Activity.RESULT_OK) {
            PlaybackIdleMonitor.idleExpired = false;
            // The privacy manager is reset before leaving fragment mode.
            PrivacyManager.getInstance().reset();
            ((VideoPrivacyActivity) activity).setFragmentMode(false);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The lock view is refreshed after a configuration change so it redraws for the new
        // configuration.
        lockView.refresh();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        this.activity.getMenuInflater().inflate(R.menu.menu_fragment_privacy, menu);
        final AppWallView appWallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager.getInstance().applyTheme(appWallView);
        if (appWallView != null) {
            // The app wall refresh is posted 300 ms later on the view itself.
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWallView.refresh();
                }
            }, 300);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        lockView.refresh();
    }

    @Override
    public void onPlayStateChanged() {
        // When settingPassword is true, a password change is confirmed and the activity result is
        // set to RESULT_OK before unlocking. Otherwise a newly saved password leads to the
        // question setup, handled by the QUESTION_SETUP branch of onActivityResult.
        if (settingPassword) {
            ToastUtil.show(activity, R.string.pwd_modify_success);
            activity.setResult(Activity.RESULT_OK);
            PlaybackIdleMonitor.idleExpired = false;
            ((VideoPrivacyActivity) activity).setFragmentMode(false);
        } else {
            ToastUtil.show(activity, R.string.pwd_save_success);
            startActivityForResult(new Intent(activity, QuestionActivity.class), RequestCodes.QUESTION_SETUP);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The view's colours are refreshed first, then postInvalidate asks for a redraw so they
        // show.
        lockView.refreshTheme();
        lockView.postInvalidate();

    }
}
