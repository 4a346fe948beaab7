/*
 * Full-screen player shown over the keyguard, with a clock, date, the current track, progress and
 * playback controls. Window and keyguard flags are applied in onPreCreate, before the content
 * exists. initView seeds the views by passing the controller's current state through the same
 * @Subscribe handlers that later receive events. The clock refreshes each minute between onStart
 * and onStop, aligned to the minute boundary. The back key is ignored; the screen closes only
 * through the slide gesture or the exit dialog, which also turns the lock screen off and stops
 * playback.
 */
package com.prisario.music.activity;

import helper.AppWallHelper;
import dialog.DialogBuilder;
import dialog.DialogManager;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.player2.AudioController;
import app.playmode.PlayModeHelper;
import app.settings.DialogBuilderFactory;
import app.settings.PlaybackSettings;
import app.util.AnimatorHelper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SkinImageView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import org.greenrobot.eventbus.Subscribe;

import media.MusicChangedEvent;

import event.MusicProgressEvent;
import events.PlayModeEvent;
import events.VideoStateEvent;

import app.image.ImageLoader;

import app.settings.FormatUtil;
import util.StatusBarUtil;
import app.util.ToastUtil;
import app.common.SystemUiUtil;
import util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LockScreenActivity extends BaseActivity implements DragDismissLayout.OnSlideCompleteListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private MediaItem currentMedia;
    private SeekBar progressBar;
    private TextView timeView;
    private TextView dateView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private TextView artistView;
    private ImageView albumArtView;
    private SkinImageView albumSkinView;
    private ImageView favouriteButton;
    private ImageView playPauseButton;
    private ImageView modeButton;
    private SimpleDateFormat dateFormat, clockFormat;
    /**
     * Bound to the main looper, so the clock ticker updates views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before refreshing, so the chain repeats every 60000 ms until onStop
            // removes it.
            handler.postDelayed(this, 60000);
            refreshClock();
        }
    };

    /**
     * Used for both the activity window and the exit dialog's window, so showing the dialog keeps
     * the same immersive layout. A null window is ignored.
     */
    private void applySystemUiFlags(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(8);
            window.setFlags(1024, 1024);
            return;
        }

        // From Lollipop MR1 the app draws the status bar background itself with translucency
        // cleared; below that, KitKat-level versions use a translucent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(0);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        android.view.WindowManager.LayoutParams attr = window.getAttributes();
        // Immersive mode with a hidden navigation bar
        attr.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(attr);
    }

    private void applyLockScreenFlags() {
        // The show-when-locked behaviour uses the activity method from O_MR1 and the window flag
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Keyguard dismissal is requested only for a non-secure lock. Any exception is logged
            // and the activity still shows.
            try {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (!keyguardManager.isKeyguardSecure()) {
                    keyguardManager.requestDismissKeyguard(this, null);
                }
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * NEW_TASK lets this be started from a non-activity context, and EXCLUDE_FROM_RECENTS keeps
     * the lock screen out of the recents list.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Depends on dateFormat and clockFormat, which initView creates.
     */
    private void refreshClock() {
        Date date = new Date(System.currentTimeMillis());
        dateView.setText(dateFormat.format(date));
        timeView.setText(clockFormat.format(date));
    }

    private void showExitDialog() {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
        builder.title = getString(R.string.lock_dialog_title);
        builder.message = getString(R.string.lock_dialog_msg);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.turn_off);
        // Turning off disables the lock-screen setting, stops playback and exits, then closes the
        // dialog.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlaybackSettings.getInstance().setLockScreenEnabled(false);
                AudioController.getInstance().stopAndExit();
                AndroidUtil.end(LockScreenActivity.this);
                dialog.dismiss();
            }
        };
        Dialog dialog = DialogManager.show(this, builder);
        // The dialog's window gets the immersive flags before it is shown, so the system bars do
        // not reappear.
        applySystemUiFlags(dialog.getWindow());
        dialog.show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress calls from progress events arrive with fromUser false,
        // so they do not feed back into the player.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.control_previous:
                AudioController.getInstance().playPrevious();
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.lock_more:
                showExitDialog();
                break;
            case R.id.control_mode:
                // The mode icon is not changed here; it updates when the resulting PlayModeEvent
                // reaches onModeChanged.
                AudioController.getInstance().setQueueConfig(PlayModeHelper.getCurrentMode());
                break;
            case R.id.lock_play_favourite:
                // A missing or non-audio item and a restricted item show different toasts and stop
                // here. The animation plays only when toggleFavorite returns true.
                if (currentMedia == null || !currentMedia.isValidAudio()) {
                    ToastUtil.show(this, R.string.no_audio_file_tips_main);
                    return;
                } else if (currentMedia.isRestricted()) {
                    ToastUtil.show(this, R.string.add_favourite_error);
                    return;
                }
                if (AudioController.getInstance().toggleFavorite(currentMedia)) {
                    AnimatorHelper.getInstance().playAnimation(v);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses all dialogs before the activity is torn down, so the exit dialog does not
        // outlive it.
        DialogManager.dismissAll();
        super.onDestroy();
    }

    @Subscribe
    public void onModeChanged(PlayModeEvent event) {
        modeButton.setImageResource(PlayModeHelper.getModeIconWhite(AudioController.getInstance().getQueueConfig()));
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // The seek bar maximum is set to the track duration, so progress events and user seeks
        // share the same units.
        currentMedia = event.getMediaItem();
        titleView.setText(currentMedia.getTitle());
        artistView.setText(currentMedia.getArtist());
        progressBar.setMax(currentMedia.getDuration());
        totalTimeView.setText(FormatUtil.formatDuration(currentMedia.getDuration()));
        favouriteButton.setSelected(currentMedia.isFavorite());
        // The skin view gets no placeholder, while the album view falls back to the default lock
        // image.
        ImageLoader.loadAlbumArt(albumSkinView, currentMedia, 0);
        ImageLoader.loadAlbumArt(albumArtView, currentMedia, R.drawable.default_lock);
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        int progress = event.getProgress();
        progressBar.setProgress(progress);
        currentTimeView.setText(FormatUtil.formatDuration(progress));
    }

    @Subscribe
    public void onMusicStateChanged(VideoStateEvent event) {
        playPauseButton.setSelected(event.isPlaying());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance reapplies the lock-screen flags when it is started again.
        applyLockScreenFlags();
    }

    @Override
    public void onSlideCompleted(View v) {
        AndroidUtil.end(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Delay the first tick until the next full minute
        long time = 60000 - System.currentTimeMillis() % 60000;
        // Any earlier chain is removed first, so repeated onStart calls never run two tickers at
        // once.
        handler.removeCallbacks(clockTicker);
        handler.postDelayed(clockTicker, time);
        refreshClock();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(clockTicker);
        super.onStop();
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        currentTimeView = (TextView) findViewById(R.id.lock_curr_time);
        totalTimeView = (TextView) findViewById(R.id.lock_total_time);
        progressBar = (SeekBar) findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumSkinView = (SkinImageView) findViewById(R.id.lock_play_skin);
        albumSkinView.setBackgroundResource(R.drawable.default_musicplay_album);
        timeView = (TextView) findViewById(R.id.lock_time);
        dateView = (TextView) findViewById(R.id.lock_date);
        titleView = (TextView) findViewById(R.id.lock_play_title);
        artistView = (TextView) findViewById(R.id.lock_play_artist);
        albumArtView = (ImageView) findViewById(R.id.lock_play_album);
        modeButton = (ImageView) findViewById(R.id.control_mode);
        playPauseButton = (ImageView) findViewById(R.id.control_play_pause);
        favouriteButton = (ImageView) findViewById(R.id.lock_play_favourite);
        findViewById(R.id.control_previous).setOnClickListener(this);
        findViewById(R.id.control_next).setOnClickListener(this);
        findViewById(R.id.lock_more).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        Locale locale = getResources().getConfiguration().locale;
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), locale);
        // A stored time format of 0 selects the 12-hour pattern; any other value selects 24-hour.
        clockFormat = PlaybackSettings.getInstance().getTimeFormat() == 0 ? new SimpleDateFormat("hh:mm", locale) : new SimpleDateFormat("HH:mm", locale);
        ((DragDismissLayout) findViewById(R.id.pull)).setOnSlideCompleteListener(this);
        // Seeds the views from the controller's current state through the event handlers, before
        // any event arrives.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
        onMusicProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));
        onModeChanged(PlayModeEvent.of(AudioController.getInstance().getQueueConfig()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        ThemeManager.getInstance().applyTo(getWindow().getDecorView(), theme, this);
        StatusBarUtil.setLightStatusBar(this, false);
        progressBar.setThumbColor(theme.getThemeColor());
        ((LayerDrawable) progressBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).setColorFilter(theme.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // The window setup runs before the base onPreCreate, with a transparent window background
        // so the content sits over the lock screen.
        SystemUiUtil.setup(this);
        applySystemUiFlags(getWindow());
        applyLockScreenFlags();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.onPreCreate(savedInstanceState);
    }
}
