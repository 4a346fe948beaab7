/*
 * Shows a lock view used to create, reset or verify the privacy password, with the mode chosen by
 * boolean intent extras that the static start helpers set. The activity registers itself as the
 * lock view's PlaybackListener, so onTrackChanged and onPlayStateChanged act as the lock view's
 * callbacks. They decide whether to advance a step, hand off to QuestionActivity or
 * ResetPasswordActivity, or finish. Results from those child screens come back through
 * onActivityResult, which may open the media passed in the intent before finishing with RESULT_OK.
 * Most successful exits clear PlaybackIdleMonitor.idleExpired, while back press returns
 * RESULT_CANCELED.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import operation.MediaOperator;
import app.player2.MediaIdUtil;
import app.playback.PlaybackIdleMonitor;
import app.playback.PlaybackListener;
import app.settings.RequestCodes;
import app.settings.VideoSettings;
import app.util.LockStateUtil;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.lock.LockView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.theme.Theme;

import privacy.PrivacyManager;

import app.util.ToastUtil;

import java.util.List;

public class LockActivity extends BaseActivity implements PlaybackListener {

    private CustomToolbarLayout mCustomToolbarLayout;
    private LockView mLockView;
    /**
     * Mode flags are read once from the intent in loadIntentExtras. Both security start helpers
     * also set reset, so isResetSecurity and isSetSecurity only take effect together with isReset.
     */
    private boolean isReset;
    private boolean isResetSecurity;
    private boolean isSetSecurity;
    private boolean other;
    /**
     * Optional media from the caller. When the question setup succeeds, whichever of these is
     * non-null is opened before finishing.
     */
    private MediaItem mediaItem;
    private List<MediaItem> mediaItemList;

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lock;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Extras must be loaded before initViews, because the toolbar title and the refresh call
        // depend on the flags.
        loadIntentExtras();
        initViews();
    }

    /**
     * Ends with RESULT_OK and an empty data intent, so the caller's onActivityResult sees success.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        AndroidUtil.end(this);
    }

    private void loadIntentExtras() {
        isReset = getIntent().getBooleanExtra("reset", false);
        isResetSecurity = getIntent().getBooleanExtra("reset_security", false);
        isSetSecurity = getIntent().getBooleanExtra("set_security", false);
        other = getIntent().getBooleanExtra("other", false);
        mediaItem = getIntent().getParcelableExtra(RequestCodes.EXTRA_MEDIA_ITEM);
        mediaItemList = getIntent().getParcelableArrayListExtra(RequestCodes.EXTRA_MEDIA_LIST);
    }

    private void initViews() {
        mCustomToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        mCustomToolbarLayout.setup(this, getString(R.string.video_left_menu_privacy));
        // The verify title wins when launched with other or while LockStateUtil reports verifying.
        // Otherwise lock style 1 selects the number/password titles and any other style the
        // pattern titles, each with a reset variant when isReset is set.
        mCustomToolbarLayout.setTitle(getString(other || LockStateUtil.isVerifying() ? R.string.lock_pattern_title_verify :
                (VideoSettings.getInstance().getLockStyle() == 1 ? (isReset ? R.string.number_reset_pwd : R.string.lock_password_title) : (isReset ? R.string.pattern_reset_pwd : R.string.lock_pattern_title))));
        mLockView = findViewById(R.id.lock_view);
        mLockView.setOnVerifyCompleteListener(this);
        // refresh is called only for the reset and other modes; plain setup and verification use
        // the view as inflated.
        if (isReset || other) {
            mLockView.refresh();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The view picks up the new theme colours, and postInvalidate queues the redraw.
        mLockView.refreshTheme();
        mLockView.postInvalidate();
    }

    /**
     * Each start helper launches this activity for a result with its own flag combination: reset
     * alone, reset plus reset_security, other alone, or reset plus set_security.
     */
    public static void startReset(BaseActivity baseActivity, int requestCode) {
        Intent intent = new Intent(baseActivity, LockActivity.class);
        intent.putExtra("reset", true);
        baseActivity.startActivityForResult(intent, requestCode);
    }

    public static void startResetSecurity(BaseActivity baseActivity, int requestCode) {
        Intent intent = new Intent(baseActivity, LockActivity.class);
        intent.putExtra("reset", true);
        intent.putExtra("reset_security", true);
        baseActivity.startActivityForResult(intent, requestCode);
    }

    public static void startOther(BaseActivity baseActivity, int requestCode) {
        Intent intent = new Intent(baseActivity, LockActivity.class);
        intent.putExtra("other", true);
        baseActivity.startActivityForResult(intent, requestCode);
    }

    public static void startSetSecurity(BaseActivity baseActivity, int requestCode) {
        Intent intent = new Intent(baseActivity, LockActivity.class);
        intent.putExtra("reset", true);
        intent.putExtra("set_security", true);
        baseActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reached through the lock view listener. In reset mode with a security flag, the flow
     * continues in QuestionActivity with operation type 0 for setting and 2 for resetting the
     * question. A plain reset clears the entered password and keeps the reset title. Outside
     * reset, plain verification finishes with success, while other advances the lock view to its
     * next step and retitles it.
     */
    @Override
    public void onTrackChanged() {
        if (isReset) {
            if (isResetSecurity || isSetSecurity) {
                Intent intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("key_operation_type", isSetSecurity ? 0 : 2);
                startActivityForResult(intent, 2020);
            } else {
                mLockView.clearPassword();
                mCustomToolbarLayout.setTitle(isReset ? getString(R.string.pattern_reset_pwd) : getString(R.string.lock_pattern_title));
            }
        } else {
            if (!other) {
                PlaybackIdleMonitor.idleExpired = false;
                finishWithResult();
            } else {
                mLockView.nextStep();
                // Here a lock style other than 1 selects the number/password titles, and style 1
                // selects the pattern titles.
                mCustomToolbarLayout.setTitle(VideoSettings.getInstance().getLockStyle() != 1 ? (isReset ? getString(R.string.number_reset_pwd) : getString(R.string.lock_password_title)) : (isReset ? getString(R.string.pattern_reset_pwd) : getString(R.string.lock_pattern_title)));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QUESTION_SETUP comes from onPlayStateChanged during first-time setup. Cancelling it
        // clears the password entered in the lock view.
        if (requestCode == RequestCodes.QUESTION_SETUP) {
            if (resultCode == Activity.RESULT_OK) {
                if (mediaItem != null) {
                    MediaOperator.openItems(this, MediaIdUtil.toList(mediaItem), mediaItem.getId(), false);
                }
                if (mediaItemList != null) {
                    // The first list item's id is passed as the starting item, so this branch
                    // expects a non-empty list.
                    MediaOperator.openItems(this, mediaItemList, mediaItemList.get(0).getId(), false);
                }
                finishWithResult();
                PlaybackIdleMonitor.idleExpired = false;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mLockView.clearPassword();
            }
        } else if (requestCode == RequestCodes.QUESTION_VERIFY && resultCode == Activity.RESULT_OK) {
            // A verified security question leads on to ResetPasswordActivity, whose success is
            // handled by the RESET_PASSWORD branch below.
            ResetPasswordActivity.start(this, RequestCodes.RESET_PASSWORD);
        } else if (requestCode == 2020) {
            setResult(Activity.RESULT_OK);
            AndroidUtil.end(this);
        } else if (requestCode == RequestCodes.RESET_PASSWORD && resultCode == Activity.RESULT_OK) {
            PlaybackIdleMonitor.idleExpired = false;
            // After a password reset, the PrivacyManager state is reset before returning success.
            PrivacyManager.getInstance().reset();
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        // With no password set and the question step not skipped, both stored passwords are set to
        // null before cancelling.
        if (!LockStateUtil.isPasswordSet() && !VideoSettings.getInstance().isQuestionSkip()) {
            VideoSettings.getInstance().setHidePassword(null);
            VideoSettings.getInstance().setSafePassword(null);
        }
        setResult(Activity.RESULT_CANCELED);
        AndroidUtil.end(this);
    }

    /**
     * Reached through the lock view listener. Reset shows a success toast, and reset and other
     * both finish with RESULT_OK. First-time setup instead goes on to the security question under
     * QUESTION_SETUP.
     */
    @Override
    public void onPlayStateChanged() {
        if (isReset) {
            ToastUtil.show(this, R.string.pwd_modify_success);
        }
        if (isReset || other) {
            setResult(Activity.RESULT_OK);
            PlaybackIdleMonitor.idleExpired = false;
            AndroidUtil.end(this);
        } else {
            Intent intent = new Intent(this, QuestionActivity.class);
            startActivityForResult(intent, RequestCodes.QUESTION_SETUP);
        }
    }
}
