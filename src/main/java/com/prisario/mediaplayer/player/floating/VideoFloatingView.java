/*
 * The constructor builds the floating window's views for the AudioController's current item, so
 * that item must exist. onAttachedToWindow starts playback if the user opened the window, then
 * calls its own event handlers directly to match the current state before subscribing. Surface
 * callbacks pass the texture's Surface to the controller when its play state is 2, and clear it
 * when the texture is destroyed. Button clicks become controller commands: full screen saves the
 * position, queues the playlist and opens VideoPlayActivity. Callers attach a
 * FloatingTouchListener through setGestureDetector and size the controls with setButtonScale.
 */
package com.prisario.mediaplayer.player.floating;

import app.base.Themeable;
import app.model.TextHolder;
import app.model.TextTrackChangedEvent;
import app.player.PlayState;
import app.player2.AudioController;
import app.player2.PlayQueue;
import app.player2.VolumeHelper;
import app.settings.MediaUtils;
import app.settings.VideoSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.theme.Theme;

import app.loader.SubtitleLoader;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.activity.video.VideoPlayActivity;

import free.mediaplayer.hd.video.player.R;

import app.subtitle.SubtitleFileEvent;
import app.subtitle.SubtitleLoadEvent;
import app.subtitle.SubtitleSettingEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import mediaupdate.MediaItemUpdatedEvent;

import org.greenrobot.eventbus.Subscribe;

import media.MusicChangedEvent;
import musicevent.SelectMediaChangedEvent;

import playevent.FastForwardEvent;
import event.MediaDisplayEvent;
import event.MediaPreparedEvent;
import event.MusicProgressEvent;
import playevent.PlayCompleteEvent;
import playevent.PlayStateEvent;
import events.VideoStateEvent;
import event.VolumeChangedEvent;

import app.library.MediaLibrary;

import app.common.BackgroundExecutor;
import util.DensityUtil;
import util.DrawableFactory;
import util.SelectionUtils;
import app.util.ToastUtil;

/**
 * Floating video window. Its TextureView is handed to the AudioController as the video output,
 * with overlay controls, subtitles and a mute button on top. Event handlers are registered with
 * the EventBus only between onAttachedToWindow and onDetachedFromWindow.
 */
public class VideoFloatingView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener, Themeable {

    private FrameLayout playContainer;
    private TextureView textureView;
    private FrameLayout coverLayout;
    private View controllerView;
    private AppCompatImageView moveButton;
    private AppCompatImageView closeButton;
    private AppCompatImageView fullButton;
    private TextView titleText;
    private AppCompatImageView audioButton;
    private AppCompatImageView previousButton;
    private AppCompatImageView playButton;
    private AppCompatImageView nextButton;
    private ProgressBar progressBar;
    private SubtitleView subtitleView;
    private Context context;
    private ImageView playImage;
    /**
     * Read only in onAttachedToWindow, where true starts playback if the controller is not
     * playing.
     */
    private boolean showByUser;
    private FrameLayout bottomLayout;
    private AppCompatImageView rewindButton;
    private AppCompatImageView forwardButton;
    private ProgressBar loadingBar;
    /**
     * The item this window shows. It is compared with the controller's current item when the item
     * changes, and the full-screen button hands it on.
     */
    private MediaItem mediaItem;
    /**
     * A copy of the controller's playlist, refreshed on attach and on a real item change, and
     * passed to queueItem for full screen.
     */
    private List<MediaItem> playlist = new ArrayList<>();
    private VolumeChangeBroadcast volumeReceiver;
    /**
     * The volume from the last handled broadcast, or from attach time. The receiver compares
     * against it to tell whether volume went up or down.
     */
    private int lastVolume;

    public VideoFloatingView(Context context, boolean showByUser) {
        super(context);
        this.context = context;
        this.showByUser = showByUser;
        inflate(context, R.layout.video_layout_float_window, this);
        playContainer = findViewById(R.id.play_perent);
        previousButton = findViewById(R.id.float_previous);
        previousButton.setOnClickListener(this);
        nextButton = findViewById(R.id.float_next);
        nextButton.setOnClickListener(this);
        closeButton = findViewById(R.id.float_close);
        closeButton.setOnClickListener(this);
        fullButton = findViewById(R.id.float_full);
        fullButton.setOnClickListener(this);
        audioButton = findViewById(R.id.float_audio);
        audioButton.setOnClickListener(this);
        // Looking up the same ids again returns the same views, so the click listeners set above
        // stay in place.
        previousButton = findViewById(R.id.float_previous);
        playButton = findViewById(R.id.float_play);
        nextButton = findViewById(R.id.float_next);
        LinearLayout centerLayout = findViewById(R.id.center_layout);
        titleText = findViewById(R.id.float_title_text);
        loadingBar = findViewById(R.id.loading_progress_bar);
        playImage = findViewById(R.id.float_play);
        playImage.setOnClickListener(this);
        textureView = findViewById(R.id.float_texture_view);
        textureView.setSurfaceTextureListener(this);
        coverLayout = findViewById(R.id.fl_cover);
        progressBar = findViewById(R.id.float_progressbar);
        // The maximum is reset to each new item's duration, and onMusicProgressChanged sets the
        // progress.
        progressBar.setMax(AudioController.getInstance().getCurrentItem().getDuration());
        progressBar.setProgressDrawable(DrawableFactory.createProgressDrawable(0xffffffff, 0xff1fc46f, 0));
        subtitleView = findViewById(R.id.float_subtitle_view);
        controllerView = findViewById(R.id.float_controller);
        bottomLayout = findViewById(R.id.bottom_layout);
        closeButton = findViewById(R.id.float_close);
        fullButton = findViewById(R.id.float_full);
        moveButton = findViewById(R.id.float_move);
        rewindButton = findViewById(R.id.float_10_back);
        forwardButton = findViewById(R.id.float_10_forward);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        // One settings index picks both the forward and the rewind icon.
        updateSeekIcons(VideoSettings.getInstance().getFastForwardTime());
        SubtitleLoader.bindSubtitle(AudioController.getInstance().getCurrentItem(), subtitleView);
        mediaItem = AudioController.getInstance().getCurrentItem();
    }

    /**
     * The loading bar is hidden on both paths, whichever way the cover goes.
     */
    private void setCoverVisible(boolean visible) {
        if (coverLayout != null) {
            coverLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the view a square of the base dimension times factor. Example: 40 px at 1.5 gives
     * 60×60. The cast requires the view's parent to be a LinearLayout.
     */
    private void resizeButton(View view, float factory) {
        float actionSize = context.getResources().getDimension(R.dimen.float_manager_window_image_size1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (actionSize * factory);
        layoutParams.height = layoutParams.width;
        view.setLayoutParams(layoutParams);
    }

    private void reloadPlaylist() {
        playlist.clear();
        List<MediaItem> currentList = AudioController.getInstance().getPlayList(false);
        playlist.addAll(currentList);
    }

    /**
     * The same index reads the forward and rewind icon arrays, with 0 as the fallback resource.
     * Each TypedArray is recycled after its single read.
     */
    private void updateSeekIcons(int fastForwardTime) {
        if (forwardButton != null) {
            TypedArray forwardIds = getResources().obtainTypedArray(R.array.forword_id);
            forwardButton.setImageResource(forwardIds.getResourceId(fastForwardTime, 0));
            forwardIds.recycle();
        }
        if (rewindButton != null) {
            TypedArray backIds = getResources().obtainTypedArray(R.array.rewind_id);
            rewindButton.setImageResource(backIds.getResourceId(fastForwardTime, 0));
            backIds.recycle();
        }
    }

    /**
     * Like resizeButton, but for FrameLayout children. Only the rewind and forward buttons also
     * get a 32 dp side margin scaled by the factor.
     */
    private void resizeSeekButton(View view, float factory) {
        float actionSize = context.getResources().getDimension(R.dimen.float_manager_window_image_size2);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (actionSize * factory);
        layoutParams.height = layoutParams.width;
        if (view.getId() == R.id.float_10_back) {
            layoutParams.leftMargin = (int) (DensityUtil.dp2px(context, 32.0F) * factory);
        } else if (view.getId() == R.id.float_10_forward) {
            layoutParams.rightMargin = (int) (DensityUtil.dp2px(context, 32.0F) * factory);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * The audio, close, full and move buttons also go through resizeSeekButton, so they need
     * FrameLayout parents too.
     */
    public void setButtonScale(float factory) {
        resizeButton(previousButton, factory);
        resizeButton(playButton, factory);
        resizeButton(nextButton, factory);
        resizeSeekButton(audioButton, factory);
        resizeSeekButton(closeButton, factory);
        resizeSeekButton(fullButton, factory);
        resizeSeekButton(moveButton, factory);
        resizeSeekButton(rewindButton, factory);
        resizeSeekButton(forwardButton, factory);
    }

    /**
     * Hides the controls. dispatchTouchEvent schedules it 3 s after each lift.
     */
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            controllerView.setVisibility(GONE);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared without a mask, so only single-finger down and up match. Down
        // cancels a pending hide, and up restarts the 3 s timer.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideControllerTask);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideControllerTask);
            postDelayed(hideControllerTask, 3000);
        }
        // The event still goes on to the children and this view's touch listener.
        return super.dispatchTouchEvent(ev);
    }

    public void toggleController() {
        controllerView.setVisibility(controllerView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * The controller's current item's size is used first. If either value is 0, the given item's width and
     * height are used instead. The result is true only when both final values are non-zero, and
     * false for a null item.
     */
    public boolean hasVideoSize(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        // Example: the current item reports 0×0 and the given item 1920×1080, so the result is
        // true. The controller's current item must not be null.
        int videoWidth = AudioController.getInstance().getCurrentItem().getWidth();
        int videoHeight = AudioController.getInstance().getCurrentItem().getHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = mediaItem.getWidth();
            videoHeight = mediaItem.getHeight();
        }
        return videoWidth != 0 && videoHeight != 0;
    }

    /**
     * Each call creates a new receiver and replaces the field, so it should pair with one
     * unregisterVolumeReceiver call.
     */
    public void registerVolumeReceiver() {
        volumeReceiver = new VolumeChangeBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("android.media.EXTRA_VOLUME_STREAM_TYPE");
        // From Android 13 a receiver must say whether other apps may reach it; system broadcasts
        // still arrive at a not-exported one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(volumeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(volumeReceiver, filter);
        }
    }

    public void unregisterVolumeReceiver() {
        // The null check makes a second unregister do nothing.
        if (volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered before lastVolume is read, so later broadcasts compare
        // against the volume at attach time.
        registerVolumeReceiver();
        lastVolume = VolumeHelper.getInstance().getVolume();
        if (showByUser && !AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().playOrStart();
        }
        reloadPlaylist();
        // mediaItem was set to the current item in the constructor, so if nothing changed since
        // then the handler takes its same-item branch. That refreshes the title, progress maximum
        // and subtitle without showing the cover.
        onMediaItemChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMediaPlayStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
        onSubtitleSettingChanged(SubtitleSettingEvent.create());
        // The handlers above run directly before subscribing, so the view shows the current state
        // before any events arrive.
        EventBus.getDefault().register(this);
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.float_previous) {
            // Both previous and next are allowed only when the queue holds more than one item.
            // Otherwise a toast is shown instead.
            if (AudioController.getInstance().getQueueCount() > 1) {
                AudioController.getInstance().playPrevious();
            } else {
                ToastUtil.show(getContext(), R.string.player_previous_no_more_tips);
            }
        } else if (id == R.id.float_next) {
            if (AudioController.getInstance().getQueueCount() > 1) {
                AudioController.getInstance().playNext();
            } else {
                ToastUtil.show(getContext(), R.string.player_next_no_more_tips);
            }
        } else if (id == R.id.float_play) {
            AudioController.getInstance().togglePlayPause();
        } else if (id == R.id.float_full) {
            // The position is written to history and to the item before pausing, so full-screen
            // playback can continue from there.
            AudioController.getInstance().recordHistory(AudioController.getInstance().getPlayPosition());
            mediaItem.setPlayPosition(AudioController.getInstance().getPlayPosition());
            boolean isPlaying = AudioController.getInstance().isPlaying();
            AudioController.getInstance().pauseFloating();
            boolean floatingTemporaryMute = false;
            // If playback was already paused and the volume is not zero, the audio is muted and
            // the flag is passed to the activity.
            if (!isPlaying && VolumeHelper.getInstance().getVolume() != 0) {
                AudioController.getInstance().setMuted(true, false);
                floatingTemporaryMute = true;
            }
            if (mediaItem.getId() == -6) {
                mediaItem.setPlayPosition(AudioController.getInstance().getQueueCount());
            }
            AudioController.getInstance().queueItem(playlist, mediaItem, 1);
            // Puts back the paused state that queueing may have changed.
            if (!isPlaying) AudioController.getInstance().pause();
            VideoPlayActivity.startVideoFromFloat(context, true, false, floatingTemporaryMute);
        } else if (id == R.id.float_close) {
            // Sets the stopped state and exits. A mute that is still on is then cleared.
            AudioController.getInstance().applyPlayState(PlayState.stopped());
            AudioController.getInstance().stopAndExit();
            if (AudioController.getInstance().isMuted()) {
                AudioController.getInstance().setMuted(false, true);
            }
        } else if (id == R.id.float_10_back) {
            // The settings index picks seconds from fast_time, times 1000 for milliseconds.
            // Example: position 7000 with a 10 s step gives -3000, clamped to 0, so a toast shows
            // and playback seeks to 1.
            int fastForwardDuration = getResources().getIntArray(R.array.fast_time)[VideoSettings.getInstance().getFastForwardTime()] * 1000;
            int position = AudioController.getInstance().getPlayPosition() - fastForwardDuration;
            position = Math.max(0, position);
            if (position <= 0) {
                ToastUtil.show(context, R.string.video_play_rewind_start);
                AudioController.getInstance().seekTo(1, false);
                return;
            }
            AudioController.getInstance().seekTo(position, false);
        } else if (id == R.id.float_10_forward) {
            // Example: duration 60000, position 55000, step 10000 gives 65000, capped at 60000, so
            // a toast shows and playback seeks to 59999. A jump that lands exactly on the duration
            // takes the same path.
            int fastForwardDuration = getResources().getIntArray(R.array.fast_time)[VideoSettings.getInstance().getFastForwardTime()] * 1000;
            int position = AudioController.getInstance().getPlayPosition();
            int duration = AudioController.getInstance().getCurrentItem().getDuration();
            position = position + fastForwardDuration;
            position = Math.min(duration, position);
            if (position >= AudioController.getInstance().getCurrentItem().getDuration()) {
                ToastUtil.show(context, R.string.video_play_fast_end);
                AudioController.getInstance().seekTo(AudioController.getInstance().getCurrentItem().getDuration() - 1, true);
                return;
            }
            AudioController.getInstance().seekTo(position, false);
        } else if (id == R.id.float_audio) {
            // The button's selected state stands for muted, and the controller's mute follows it.
            audioButton.setSelected(!audioButton.isSelected());
            AudioController.getInstance().setMuted(audioButton.isSelected(), false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the volume receiver and EventBus registrations made in onAttachedToWindow.
        unregisterVolumeReceiver();
        EventBus.getDefault().unregister(this);
        // Pairs with the addListener call in onAttachedToWindow.
        AudioController.getInstance().removeListener(this);
    }

    @Subscribe
    public void onFastForwordChange(FastForwardEvent event) {
        // The event index means the same as the settings index used in updateSeekIcons.
        updateSeekIcons(event.getIndex());
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        // Any display state other than 2 pauses floating playback. State 2 only refreshes the seek
        // icons.
        if (mediaDisplayEvent.getDisplay().getState() != 2) {
            AudioController.getInstance().pauseFloating();
        } else {
            updateSeekIcons(VideoSettings.getInstance().getFastForwardTime());
        }
    }

    @Subscribe
    public void onMediaItemChanged(MusicChangedEvent musicChangedEvent) {

        // The stored item is compared with the controller's current item, not with the event's
        // item. If they match, the fields are refreshed in place, with no cover and no playlist
        // reload.
        if (mediaItem != null && mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            mediaItem = musicChangedEvent.getMediaItem();
            titleText.setText(MediaUtils.getDisplayName(mediaItem));
            progressBar.setMax(mediaItem.getDuration());
            SubtitleLoader.bindSubtitle(musicChangedEvent.getMediaItem(), subtitleView);
            return;
        }
        // The cover stays up until onMediaPrepared hides it, and only once a video size is known.
        setCoverVisible(true);
        // An item with id -1 stops the controller and exits, but the fields below are still
        // updated from it.
        if (musicChangedEvent.getMediaItem().getId() == -1) {
            AudioController.getInstance().applyPlayState(PlayState.stopped());
            AudioController.getInstance().stopAndExit();
        }
        mediaItem = musicChangedEvent.getMediaItem();
        titleText.setText(MediaUtils.getDisplayName(mediaItem));
        progressBar.setMax(mediaItem.getDuration());
        SubtitleLoader.bindSubtitle(musicChangedEvent.getMediaItem(), subtitleView);
        reloadPlaylist();
    }

    @Subscribe
    public void onMediaPlayComplete(PlayCompleteEvent playCompleteEvent) {
        AudioController.getInstance().applyPlayState(PlayState.stopped());
    }

    @Subscribe
    public void onMediaPlayStateChanged(VideoStateEvent event) {
        // The play image's selected state stands for playing.
        playImage.setSelected(event.isPlaying());
        subtitleView.setPlaying(event.isPlaying());
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent mediaPreparedEvent) {
        // Refreshes the mute icon from the current volume.
        onVolumeChanged(new VolumeChangedEvent(VolumeHelper.getInstance().getVolume()));
        // Without a known video size, floating playback is not resumed and the cover stays.
        if (hasVideoSize(mediaPreparedEvent.getMediaItem())) {
            AudioController.getInstance().resumeFloating();
            // The cover is hidden 300 ms after playback resumes.
            BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCoverVisible(false);
                }
            }, 300);
        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent progressEvent) {
        subtitleView.setCurrentTime(progressEvent.getProgress());
        progressBar.setProgress(progressEvent.getProgress());
    }

    @Subscribe
    public void onPlayStateChange(PlayStateEvent stateEvent) {
        // While playing, floating is always on. Otherwise it follows the follow-sleep setting.
        if (stateEvent.isPlaying()) {
            AudioController.getInstance().toggleFloating(true);
        } else {
            AudioController.getInstance().toggleFloating(VideoSettings.getInstance().isFollowSleep());
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleFileEvent event) {
        // The new subtitle path is set on the request's item, saved to the library, posted as an
        // item update, and copied onto the controller's queue entry through the updater.
        String subtitle = event.getPath();
        MediaItem item = event.getRequest().getMediaItem();
        item.setSubtitlePath(subtitle);
        MediaLibrary.updateSubtitle(item.getId(), subtitle);
        EventBus.getDefault().post(new MediaItemUpdatedEvent(item));
        AudioController.getInstance().updateItemAndNotify(item, new PlayQueue.ItemUpdater<MediaItem>() {
            @Override
            public void update(MediaItem oldItem, MediaItem newItem) {
                oldItem.setSubtitlePath(newItem.getSubtitlePath());
            }
        });
        // The window loads the new subtitle when it is for the item it shows.
        EventBus.getDefault().post(new SelectMediaChangedEvent(item));
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        subtitleView.setSubtitle(event.getMediaItem(), event.getSubtitle());
    }

    @Subscribe
    public void onSubtitleSelectMediaChanged(SelectMediaChangedEvent event) {
        if (SelectionUtils.isSameItem(mediaItem, event.getMediaItem())) {
            SubtitleLoader.loadSubtitle(event.getMediaItem());
        }
    }

    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSettingEvent event) {
        // Every style comes from VideoSettings except the text size, which is fixed at 16 sp.
        // Visibility is set twice, with the same value.
        subtitleView.setFontColor(VideoSettings.getInstance().getSubtitleColor(), VideoSettings.getInstance().getSubtitleAlpha());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subtitleView.setAlignment(VideoSettings.getInstance().getSubtitleAlignment());
        subtitleView.setVisibility(VideoSettings.getInstance().isSubtitleEnable() ? View.VISIBLE : View.GONE);
        subtitleView.setBackgroundStyle(VideoSettings.getInstance().getSubtitleBackgroundColor(), VideoSettings.getInstance().getSubtitleBackgroundAlpha());
        subtitleView.setBorderStyle(VideoSettings.getInstance().getSubtitleBorderColor(), VideoSettings.getInstance().getSubtitleBorderSize());
        subtitleView.setShadowStyle(VideoSettings.getInstance().isSubtitleShadowEnable(), VideoSettings.getInstance().getSubtitleShadowSize());
        subtitleView.setVisibility(VideoSettings.getInstance().isSubtitleEnable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // In play state 2, a new Surface wraps the texture and goes to the controller. The
        // prepared handler then runs again for the current item, so the resume and cover logic
        // applies to the new surface. In any other state, floating playback is paused.
        if (AudioController.getInstance().getPlayState().getState() == 2) {
            AudioController.getInstance().applyPlayState(PlayState.createSurface(new Surface(surfaceTexture)));
            onMediaPrepared(MediaPreparedEvent.create(AudioController.getInstance().getCurrentItem(), !AudioController.getInstance().isPrepared()));
        } else {
            AudioController.getInstance().pauseFloating();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        if (AudioController.getInstance().getPlayState().getState() == 2) {
            AudioController.getInstance().applyPlayState(PlayState.createSurface(null));
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Subscribe
    public void onVolumeChanged(VolumeChangedEvent event) {
        if (audioButton != null) {
            // The icon shows as muted when the controller is muted or the volume is 0.
            audioButton.setSelected(AudioController.getInstance().isMuted() || event.getVolume() == 0);
        }
    }

    /**
     * One listener goes on both the move handle and the whole window, so a drag works from either.
     */
    public void setGestureDetector(FloatingTouchListener touchListener) {
        findViewById(R.id.float_move).setOnTouchListener(touchListener);
        setOnTouchListener(touchListener);
    }

    public void setShowByUser(boolean showByUser) {
        // Only takes effect at the next onAttachedToWindow.
        this.showByUser = showByUser;
    }

    @Override
    public void applyTheme(Theme theme) {

    }

    @Override
    public void onThemeChanged(Object themeHolder) {
        // Other holder types are ignored.
        if (themeHolder instanceof TextHolder) {
            TextHolder textHolder = (TextHolder) themeHolder;
            subtitleView.showText(textHolder.getText());
        } else if (themeHolder instanceof TextTrackChangedEvent) {
            onSubtitleSettingChanged(SubtitleSettingEvent.create());
        }
    }

    /**
     * A non-static inner class, so it reads and writes the outer view's lastVolume.
     */
    public class VolumeChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            // stream type 3 is the music stream
            int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            if (TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", action) && stream == 3) {
                // On a volume drop, the mute is cleared only if the volume is still above 0.
                // Example: last 5, now 3 while muted, so unmute and post 3. On a rise, any mute is
                // cleared. If the volume is unchanged, nothing is posted.
                if (lastVolume > VolumeHelper.getInstance().getVolume()) {
                    if (AudioController.getInstance().isMuted() && VolumeHelper.getInstance().getVolume() != 0) {
                        AudioController.getInstance().setMuted(false, true);
                    }
                    // This view also receives the VolumeChangedEvent, which updates its mute icon.
                    EventBus.getDefault().post(new VolumeChangedEvent(VolumeHelper.getInstance().getVolume()));
                } else if (lastVolume < VolumeHelper.getInstance().getVolume()) {
                    if (AudioController.getInstance().isMuted()) {
                        AudioController.getInstance().setMuted(false, true);
                    }
                    EventBus.getDefault().post(new VolumeChangedEvent(VolumeHelper.getInstance().getVolume()));
                }
                // Updated after every music-stream change, even when nothing was posted.
                lastVolume = VolumeHelper.getInstance().getVolume();
            }
        }
    }
}
