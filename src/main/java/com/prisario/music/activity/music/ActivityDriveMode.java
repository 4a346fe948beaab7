/*
 * Shows a simplified player screen with the current track's title, artist, favorite state, play
 * mode and circular progress, whose large buttons forward to the AudioController singleton. The
 * screen is kept on by a window flag set before creation. initView fills the views by calling the
 * same handlers that event-bus subscriptions call later, feeding them events built from the
 * controller's current state. When the reminder setting is on, a dialog opens at start whose
 * Cancel closes the activity.
 */
package com.prisario.music.activity.music;

import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import index.BaseIndexFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CircleProgressView;

import media.MusicChangedEvent;
import event.MusicProgressEvent;
import events.VideoStateEvent;
import events.PlayModeEvent;
import app.theme.Theme;
import app.player2.AudioController;
import app.playmode.PlayModeHelper;
import app.settings.PlaybackSettings;
import app.thread.ThreadPool;
import app.util.MediaItemTitle;
import app.theme.ThemeManager;

import app.util.ToastUtil;
import util.KeyboardUtils;
import util.StatusBarUtil;
import dialog.DialogBuilder;
import app.settings.DialogBuilderFactory;
import dialog.DialogManager;

import free.mediaplayer.hd.video.player.R;

public class ActivityDriveMode extends BaseMediaActivity implements View.OnClickListener {

    private TextView titleView, artistView;
    private ImageView previousButton, playPauseButton, nextButton, favoriteButton, modeButton;
    private CircleProgressView progressView;
    private MediaItem mediaItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDriveMode.class));
    }

    /**
     * FLAG_KEEP_SCREEN_ON is added before the superclass runs, so the screen stays lit for the
     * whole session.
     */
    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        if (null != window)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ThemeManager.getInstance().getTheme();
        titleView = (TextView) rootView.findViewById(R.id.drive_mode_title);
        artistView = (TextView) rootView.findViewById(R.id.drive_mode_artist);
        previousButton = (ImageView) rootView.findViewById(R.id.drive_mode_previous);
        playPauseButton = (ImageView) rootView.findViewById(R.id.drive_mode_play_pause);
        nextButton = (ImageView) rootView.findViewById(R.id.drive_mode_next);
        progressView = (CircleProgressView) rootView.findViewById(R.id.drive_mode_progress);
        favoriteButton = (ImageView) rootView.findViewById(R.id.drive_mode_favorite);
        modeButton = (ImageView) rootView.findViewById(R.id.drive_mode);
        rootView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        rootView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        // Each handler is fed an event built from the controller's current state, so the views are
        // correct before the first real event arrives.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
        onModeChanged(PlayModeEvent.of(AudioController.getInstance().getQueueConfig()));
        onMusicProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));
        // The reminder cannot be dismissed by back or an outside touch; OK keeps the screen,
        // Cancel finishes the activity.
        if (PlaybackSettings.getInstance().isDriveRemindEnabled()) {
            View dialogView = getLayoutInflater().inflate(R.layout.layout_drive_remind, null);
            DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
            builder.cancelable = false;
            builder.canceledOnTouchOutside = false;
            builder.contentView = dialogView;
            builder.positiveText = getString(R.string.ok).toUpperCase();
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            builder.negativeText = getString(R.string.cancel).toUpperCase();
            builder.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityDriveMode.this.finish();
                    dialog.dismiss();
                }
            };
            // The dialog content is themed before it is shown.
            ThemeManager.getInstance().applyTheme(dialogView);
            DialogManager.show(this, builder);
        }
    }

    @Override
    public void onClick(View v) {
        // message holds a string resource id; cases that return skip the toast, so only the
        // favorite case with no track and the mode case reach it.
        int message = 0;
        switch (v.getId()) {
            case R.id.drive_mode_close:
                onBackPressed();
                return;
            case R.id.drive_mode_previous:
                AudioController.getInstance().playPrevious();
                return;
            case R.id.drive_mode_play_pause: {
                // With an empty queue, play/pause runs OpenLastPlayedTask on the shared thread
                // pool instead of toggling playback.
                switch (AudioController.getInstance().getQueueCount()) {
                    case 0:
                        ThreadPool.getExecutor().execute(new OpenLastPlayedTask(this));
                        return;
                    default:
                        AudioController.getInstance().togglePlayPause();
                        return;
                }
            }
            case R.id.drive_mode_next:
                AudioController.getInstance().playNext();
                return;
            case R.id.drive_mode_favorite:
                // Restricted items cannot be favorited and get an error toast.
                if (mediaItem.isRestricted()) {
                    ToastUtil.show(this, getResources().getString(R.string.add_favourite_error));
                    return;
                }
                // An id of -1 marks no real track, which gives the empty-list toast; otherwise
                // favorite is toggled directly.
                if (mediaItem == null || mediaItem.getId() == -1) {
                    message = R.string.list_is_empty;
                } else {
                    AudioController.getInstance().toggleFavorite(mediaItem);
                    return;
                }
                break;
            case R.id.drive_mode:
                // Applies the mode returned by PlayModeHelper.getCurrentMode, then toasts the tip
                // for the resulting queue config.
                AudioController.getInstance().setQueueConfig(PlayModeHelper.getCurrentMode());
                message = PlayModeHelper.getModeEndTip(AudioController.getInstance().getQueueConfig(), true);
                break;
            case R.id.drive_mode_queue:
                ActivityPlayQueue.start(this);
                return;
            default:
                return;
        }

        ToastUtil.show(this, getResources().getString(message));
    }

    @Override
    public void showFragment(BaseIndexFragment fragemnt, boolean stack) {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, fragemnt, fragemnt.getClass().getName());
        if (stack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        if ("CircleProgressView".equals(tag)) {
            CircleProgressView progressView = (CircleProgressView) view;
            progressView.setBackgroundColor(theme.getItemBackgroundColor());
            progressView.setProgressColor(theme.getThemeColor());
            return true;
        }
        return false;
    }

    @Subscribe
    public void onModeChanged(PlayModeEvent event) {
        // The icon comes from the controller's current config, not from the event.
        modeButton.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getQueueConfig()));
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        mediaItem = event.getMediaItem();
        // A media-type-1 item with id -1 is replaced by MediaItem.createEmpty(0) before any field
        // is read.
        if (mediaItem.getId() == -1 && mediaItem.getMediaType() == 1) {
            mediaItem = MediaItem.createEmpty(0);
        }
        titleView.setText(MediaItemTitle.getDisplayTitle(mediaItem));
        artistView.setText(mediaItem.getArtist());
        favoriteButton.setSelected(mediaItem.isFavorite());
        favoriteButton.setColorFilter(favoriteButton.isSelected() ? null : new LightingColorFilter(0xDE000000, 0x00000001));
        // Selected favorites show the icon untinted; unselected ones are tinted black on a light
        // theme and white on a dark one.
        if (favoriteButton.isSelected()) {
            favoriteButton.clearColorFilter();
        } else {
            favoriteButton.setColorFilter(ThemeManager.getInstance().getTheme().isLightTheme() ? Color.BLACK : Color.WHITE);
        }
        // With no real track (id -1) the progress max is 0; otherwise it is the track duration.
        progressView.setMax(mediaItem.getId() == -1 ? 0 : mediaItem.getDuration());
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        progressView.setProgress(event.getProgress());
    }

    @Subscribe
    public void onMusicStateChanged(VideoStateEvent event) {
        // The button's selected state follows the playing flag, selecting its pause image.
        playPauseButton.setSelected(event.isPlaying());
    }

}
