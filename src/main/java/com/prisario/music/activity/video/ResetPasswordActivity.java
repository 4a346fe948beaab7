package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lb.library.AndroidUtil;
import com.prisario.mediaplayer.model.lock.LockView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;

import app.playback.PlaybackListener;
import app.settings.VideoSettings;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Takes a new password for the current lock style once the security answer was checked; returns
 * RESULT_OK when it is saved.
 */
public class ResetPasswordActivity extends BaseActivity implements PlaybackListener {

    private LockView lockView;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ResetPasswordActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h5_activity_reset_password;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(VideoSettings.getInstance().getLockStyle() == 1 ? R.string.number_reset_pwd : R.string.pattern_reset_pwd));
        lockView = findViewById(R.id.lock_view);
        lockView.setOnVerifyCompleteListener(this);
        lockView.clearPassword();
    }

    @Override
    public void onTrackChanged() {
        // The view only takes a new password here, so there is no check to pass.
    }

    @Override
    public void onPlayStateChanged() {
        ToastUtil.show(this, R.string.pwd_modify_success);
        setResult(Activity.RESULT_OK);
        AndroidUtil.end(this);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        AndroidUtil.end(this);
    }
}
