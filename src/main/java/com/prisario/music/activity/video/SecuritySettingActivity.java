/*
 * A settings screen for the video lock: it chooses the lock style (pattern or number) and when the
 * lock engages (immediately, after a delay, or on leave), reading and writing all of it through
 * VideoSettings. A click either writes a setting and calls updateViews to resync the selected
 * icons, or launches LockActivity with request code 2020, whose OK result triggers the same
 * refresh in onActivityResult. When PlaybackIdleMonitor.idleExpired is set on resume, an unlock
 * screen is demanded, and cancelling it closes this screen with RESULT_CANCELED. Both the back key
 * and the toolbar back arrow finish with RESULT_OK.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.theme.GradientColorTheme;
import app.theme.Theme;

import free.mediaplayer.hd.video.player.R;

import app.util.LockStateUtil;

import app.settings.RequestCodes;
import app.settings.VideoSettings;

import util.DrawableFactory;
import util.DrawableUtils;

import app.playback.PlaybackIdleMonitor;

import sort.SortOrder;

/**
 * 安全设置
 */
public class SecuritySettingActivity extends com.prisario.music.activity.base.BaseActivity implements View.OnClickListener {

    /**
     * The selected state of these icons is the only visible record of the current settings, and
     * updateViews rewrites it.
     */
    private ImageView patternIcon, numberIcon;

    private ImageView immediatelyIcon, laterIcon, leaveIcon;

    private TextView changeSecurityText;

    /**
     * Mirrors VideoSettings into the icons. A lock style of 1 selects the number icon, and any
     * other value selects the pattern icon. A timing value that matches neither TYPE_IMMEDIATELY
     * nor TYPE_AFTER falls to the leave icon, so exactly one timing icon is ever selected.
     */
    private void updateViews() {
        if (VideoSettings.getInstance().getLockStyle() == 1) {
            numberIcon.setSelected(true);
            patternIcon.setSelected(false);
        } else {
            numberIcon.setSelected(false);
            patternIcon.setSelected(true);
        }
        if (VideoSettings.getInstance().getNewLockImmediately() == SortOrder.TYPE_IMMEDIATELY.getValue()) {
            immediatelyIcon.setSelected(true);
            laterIcon.setSelected(false);
            leaveIcon.setSelected(false);
        } else if (VideoSettings.getInstance().getNewLockImmediately() == SortOrder.TYPE_AFTER.getValue()) {
            immediatelyIcon.setSelected(false);
            laterIcon.setSelected(true);
            leaveIcon.setSelected(false);
        } else {
            immediatelyIcon.setSelected(false);
            laterIcon.setSelected(false);
            leaveIcon.setSelected(true);
        }
        // The label reads as a reset once LockStateUtil reports a password, and as first-time
        // setup otherwise.
        changeSecurityText.setText(LockStateUtil.isPasswordSet() ? R.string.reset_secrecy : R.string.secrecy_setting);
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Night or dark themes get one fill, light themes get a second, and every other theme gets
        // a third, each drawn as a rounded rectangle.
        if ("blockColor".equals(tag)) {
            boolean isNight = theme.isNightTheme() || theme.isDarkTheme();
            boolean isWhiteTheme = theme.isLightTheme();
            Drawable drawable = DrawableFactory.createRoundRect(0.0f, isNight ? 0x0DFFFFFF : isWhiteTheme ? 0xFFFFFFFF : 0x0D000000);
            view.setBackground(drawable);
            return true;
        } else if ("activityBackgroundColor".equals(tag)) {
            // Both gradient stops are the same colour, so this is a flat fill that stays in place
            // whenever no branch below replaces it.
            GradientDrawable defaultBackground = new GradientDrawable();
            defaultBackground.setOrientation(GradientDrawable.Orientation.TL_BR);
            defaultBackground.setColors(new int[]{0xFFF7F6F8, 0xFFF7F6F8});
            Drawable bgDrawable = defaultBackground;
            // This cast assumes every theme passed in is a GradientColorTheme; any other Theme
            // throws ClassCastException here.
            GradientColorTheme mTheme = (GradientColorTheme) theme;
            // Order of choice: a bitmap theme gets its tinted drawable, a non-gradient theme gets
            // its bitmap drawable, and a gradient theme that is not light gets its gradient
            // drawable. A light gradient theme keeps the flat default, and a night theme gets the
            // default background drawable.
            if (!mTheme.isNightTheme()) {
                if (mTheme.isBitmapType()) {
                    bgDrawable = mTheme.getTintedDrawable();
                } else {
                    if (!mTheme.isGradientColorType()) {
                        bgDrawable = mTheme.getBitmapDrawable();
                    } else {
                        if (!theme.isNightTheme()) {
                            if (!mTheme.isLightTheme()) {
                                bgDrawable = mTheme.getGradientDrawable();
                            }
                        } else {
                            bgDrawable = mTheme.getDefaultBackgroundDrawable();
                        }
                    }
                }
            } else {
                bgDrawable = mTheme.getDefaultBackgroundDrawable();
            }
            DrawableUtils.setBackground(view, bgDrawable);
            // A pull-to-refresh spinner also takes the theme colour.
            if (view instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) view).setColorSchemeColors(theme.getThemeColor());
            }
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every LockActivity launch from this screen uses request code 2020, so an OK result means
        // a password or lock setting may have changed and the icons must be refreshed.
        if (requestCode == 2020 && resultCode == Activity.RESULT_OK) {
            updateViews();
        }
        // Cancelling the idle unlock ends this screen as well, so its settings are never left open
        // without an unlock.
        if (requestCode == RequestCodes.REQUEST_UNLOCK && resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, whether or not anything changed.
        setResult(Activity.RESULT_OK);
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        // Cases that change a setting break out to reach updateViews; cases that launch
        // LockActivity or find nothing to change return early, and their refresh, if any, arrives
        // through onActivityResult.
        switch (v.getId()) {
            case R.id.pattern_lock_style_layout:
                // The pattern style needs getSafePassword to be non-empty (TextUtils treats null
                // as empty); otherwise LockActivity is opened and the style stays unchanged.
                if (TextUtils.isEmpty(VideoSettings.getInstance().getSafePassword())) {
                    LockActivity.startOther(this, 2020);
                    return;
                }
                VideoSettings.getInstance().setLockStyle(0);
                break;
            case R.id.number_lock_style_layout:
                // The number style gates on getHidePassword instead, following the same
                // launch-and-return path when it is empty.
                if (TextUtils.isEmpty(VideoSettings.getInstance().getHidePassword())) {
                    LockActivity.startOther(this, 2020);
                    return;
                }
                VideoSettings.getInstance().setLockStyle(1);
                break;
            case R.id.lock_immediately_layout:
                // Choosing the timing that is already set returns early, which skips the redraw.
                if (VideoSettings.getInstance().getNewLockImmediately() != SortOrder.TYPE_IMMEDIATELY.getValue()) {
                    VideoSettings.getInstance().setNewLockImmediately(SortOrder.TYPE_IMMEDIATELY.getValue());
                } else {
                    return;
                }
                break;
            case R.id.lock_later_layout:
                if (VideoSettings.getInstance().getNewLockImmediately() != SortOrder.TYPE_AFTER.getValue()) {
                    VideoSettings.getInstance().setNewLockImmediately(SortOrder.TYPE_AFTER.getValue());
                } else {
                    return;
                }
                break;
            case R.id.lock_leave_layout:
                if (VideoSettings.getInstance().getNewLockImmediately() != SortOrder.TYPE_LEAVE.getValue()) {
                    VideoSettings.getInstance().setNewLockImmediately(SortOrder.TYPE_LEAVE.getValue());
                } else {
                    return;
                }
                break;
            case R.id.change_password_layout:
                LockActivity.startReset(this, 2020);
                return;
            case R.id.change_security_layout:
                // The LockActivity entry point depends on whether a password exists, but both use
                // 2020, so either result refreshes the views.
                if (LockStateUtil.isPasswordSet()) {
                    LockActivity.startResetSecurity(this, 2020);
                } else {
                    LockActivity.startSetSecurity(this, 2020);
                }
                return;
            default:
                return;
        }
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While idleExpired is true, every resume demands an unlock under RequestCodes.REQUEST_UNLOCK.
        if (PlaybackIdleMonitor.idleExpired) {
            // The outcome is handled in onActivityResult, where RESULT_CANCELED closes this
            // screen.
            startActivityForResult(new Intent(this, LockActivity.class), RequestCodes.REQUEST_UNLOCK);
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, getString(R.string.security_settings), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                AndroidUtil.end(SecuritySettingActivity.this);
            }
        });
        // Each row registers this activity as its click listener, and its icon is kept so that
        // updateViews can mark it.
        findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
        patternIcon = findViewById(R.id.pattern_lock_style_icon);
        findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
        numberIcon = findViewById(R.id.number_lock_style_icon);
        findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
        immediatelyIcon = findViewById(R.id.lock_immediately_icon);
        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        laterIcon = findViewById(R.id.lock_later_icon);
        findViewById(R.id.change_security_layout).setOnClickListener(this);
        leaveIcon = findViewById(R.id.lock_leave_icon);
        findViewById(R.id.lock_leave_layout).setOnClickListener(this);
        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        changeSecurityText = findViewById(R.id.change_security_text);
        findViewById(R.id.change_password_layout).setOnClickListener(this);
        // 按之前的设置来
        if (VideoSettings.getInstance().isLockImmediately() && !VideoSettings.getInstance().isLockUpdate()) {
            VideoSettings.getInstance().setNewLockImmediately(SortOrder.TYPE_IMMEDIATELY.getValue());
            VideoSettings.getInstance().setLockUpdate(true);
        }
        // This must run after every icon field is assigned, because updateViews dereferences all
        // of them.
        updateViews();

    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_security_settings;
    }

}
