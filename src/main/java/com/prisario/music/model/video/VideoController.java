/*
 * Takes the gesture callbacks of the overlay on the video and the actions of the control overlay,
 * and turns them into calls on the shared AudioController player, VolumeHelper, BrightnessUtil and
 * the activity. init must run once after construction to register this object with its views.
 * release undoes the gesture callback and closes the panels. The object keeps a little state
 * across calls: the lock, whether the seek bar is being dragged, the speed to restore after a long
 * press, the fractional volume change still owed, and the pinch zoom. The bookmark panel, the
 * sleep timer panel and the seek preview are made on first use and then reused.
 */
package com.prisario.music.model.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.video.VideoABView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.view.SpeedStepSeekBar;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.video.VideoPlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.player2.AudioController;
import app.player2.VolumeHelper;
import app.settings.FormatUtil;
import app.settings.VideoSettings;
import app.util.ToastUtil;
import app.video.dialog.QueueListDialog;
import app.video.dialog.SubtitleSearchDialog;
import app.video.ui.BookmarkFragment;
import app.video.ui.BrightnessUtil;
import app.video.ui.SleepTimerFragment;
import free.mediaplayer.hd.video.player.R;
import util.Logger;

/**
 * Drives the video player screen: the overlay's actions (lock, seek preview, tips, queue, capture,
 * speed), the gestures on the video, the A-B repeat bar, the status line and the bookmark and
 * sleep timer panels.
 */
public class VideoController implements SurfaceOverlayView.Callback {
    /**
     * Bounds for the pinch zoom factor.
     */
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 3f;

    private final VideoPlayActivity activity;
    private final VideoOverlayView overlayView;
    private final VideoDisplayView displayView;
    private final VideoABView abView;
    private final SurfaceOverlayView surfaceOverlayView;
    /**
     * Both panels are null until first shown, so every other use checks for null first.
     */
    private BookmarkFragment bookmarkPanel;
    private SleepTimerFragment sleepTimerPanel;
    /**
     * Made on first use and added to the seek thumb's parent, then only its text, position and
     * visibility change.
     */
    private TextView seekPreview;
    /**
     * While locked, back only toggles the controls instead of leaving.
     */
    private boolean locked;
    /**
     * True while the seek bar is dragged; the preview is shown only then.
     */
    private boolean seeking;
    /**
     * −1 means no long-press speed-up is active; a positive value is the speed to put back.
     */
    private float speedBeforeLongPress = -1;
    /**
     * Fractions of a volume step carried from one scroll event to the next.
     */
    private float volumeChange;
    /**
     * The last pinch zoom; reset to 1 when the video changes.
     */
    private float zoom = 1f;

    public VideoController(VideoPlayActivity activity, VideoOverlayView overlayView, VideoDisplayView displayView,
                           VideoABView abView, SurfaceOverlayView surfaceOverlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
        this.displayView = displayView;
        this.abView = abView;
        this.surfaceOverlayView = surfaceOverlayView;
    }

    /**
     * Hooks the views up and applies the stored screen orientation and aspect icon.
     */
    public void init() {
        overlayView.setController(this);
        overlayView.setDisplayView(displayView);
        surfaceOverlayView.setCallback(this);
        // The bar's own close goes through setPlayerMode(false), the same path as closing from
        // anywhere else.
        abView.setCloseListener(new Runnable() {
            @Override
            public void run() {
                setPlayerMode(false);
            }
        });
        // A stored 1 locks to portrait and 2 to landscape; any other value follows the sensor in
        // every direction.
        switch (VideoSettings.getInstance().getScreenOrientation()) {
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
        }
        // No tip is shown for the aspect set at start.
        overlayView.setAspectRatio(activity.getAspectMode(), false);
    }

    public void play() {
        AudioController.getInstance().playOrStart();
    }

    public void pause() {
        AudioController.getInstance().pause();
    }

    public void showControls() {
        overlayView.showControls(true);
    }

    public void hideControls() {
        overlayView.hideControls(true);
    }

    public void showBookmarks() {
        if (bookmarkPanel == null) {
            bookmarkPanel = new BookmarkFragment(activity);
        }
        bookmarkPanel.onShow();
    }

    public void showSleepTimer() {
        if (sleepTimerPanel == null) {
            sleepTimerPanel = new SleepTimerFragment(activity);
        }
        sleepTimerPanel.onShow();
    }

    /**
     * Pauses and opens the subtitle search for the playing video; the dialog resumes playback
     * when it closes without a search.
     */
    public void showSubtitleSearch() {
        // Records whether the video was playing, read before the pause below changes it.
        activity.setStoppedByUser(AudioController.getInstance().isPlaying());
        AudioController.getInstance().pause();
        SubtitleSearchDialog.newInstance(AudioController.getInstance().getCurrentItem())
                .show(activity.getSupportFragmentManager(), null);
    }

    public void openEqualizer() {
        activity.startActivity(new Intent(activity, ActivityEqualizer.class));
    }

    /**
     * For "sleep at the end of the video": the timing row shows the time left of the video.
     */
    public void updateProgress() {
        overlayView.showTimingView();
    }

    /**
     * Shows the sleep timer's state from the activity: the countdown while it runs (state 0),
     * nothing once it is off.
     */
    public void refreshPlaybackInfo() {
        overlayView.updateTiming(activity.getPlayState(), activity.getPlayPosition());
    }

    /**
     * The sleep time has come and playback paused: the controls come up to show it.
     */
    public void applyPlaybackState() {
        overlayView.showControls(true);
    }

    /**
     * Refreshes the status line (clock, battery, time left) for the play position.
     */
    public void updateDisplay(int position) {
        MediaItem item = AudioController.getInstance().getCurrentItem();
        displayView.update(position, item == null ? 0 : item.getDuration());
    }

    /**
     * The background-play question is worth asking only while a video plays.
     */
    public boolean canPlayInBackground() {
        return AudioController.getInstance().isPlaying();
    }

    /**
     * An open panel closes first; while locked, back only shows the lock button.
     */
    public boolean onBackPressed() {
        // The checks go in order: bookmark panel, then sleep timer, then the lock. True means the
        // back press is consumed; false leaves it to the activity.
        if (bookmarkPanel != null && bookmarkPanel.isShowing()) {
            bookmarkPanel.close();
            return true;
        }
        if (sleepTimerPanel != null && sleepTimerPanel.isShowing()) {
            sleepTimerPanel.close();
            return true;
        }
        if (locked) {
            overlayView.toggleControls();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (bookmarkPanel != null) {
            bookmarkPanel.onConfigurationChanged(configuration);
        }
        if (sleepTimerPanel != null) {
            sleepTimerPanel.onConfigurationChanged(configuration);
        }
    }

    /**
     * Closing the panels and clearing the callback stop later gestures and panel events from
     * reaching a controller that is done.
     */
    public void release() {
        if (bookmarkPanel != null) {
            bookmarkPanel.close();
        }
        if (sleepTimerPanel != null) {
            sleepTimerPanel.close();
        }
        surfaceOverlayView.setCallback(null);
        // Also drops the overlay's pending auto-hide of the controls.
        overlayView.removeHideCallback();
    }

    /**
     * One step of the system volume up or down, shown in the middle of the video.
     */
    public void adjustVolume(boolean up) {
        VolumeHelper helper = VolumeHelper.getInstance();
        // Clamped to the stream's range: at a maximum of 15, volume up from 15 stays 15, and down
        // from 0 stays 0.
        int volume = Math.max(0, Math.min(helper.getMaxVolume(), helper.getVolume() + (up ? 1 : -1)));
        // Raising the volume unmutes first so the new level is heard; lowering leaves a mute in
        // place.
        if (up && AudioController.getInstance().isMuted()) {
            AudioController.getInstance().setMuted(false, true);
        }
        helper.setVolume(volume);
        surfaceOverlayView.showMessage(activity.getString(R.string.video_gesture_volume, volume));
    }

    public void setBrightness(Activity activity, float brightness) {
        BrightnessUtil.setBrightness(activity, brightness);
    }

    public boolean isFullScreen() {
        // Before Android N there is no multi-window mode, so the screen always counts as full.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode();
    }

    /**
     * True opens the A-B repeat bar; false closes it and ends any repeat.
     */
    public void setPlayerMode(boolean abRepeat) {
        if (abRepeat) {
            abView.show();
        } else {
            if (AudioController.getInstance().isBuffering()) {
                AudioController.getInstance().setBuffering(false);
            }
            abView.hide();
        }
    }

    public void setAspectRatio(int aspectMode, boolean showTip) {
        overlayView.setAspectRatio(aspectMode, showTip);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked, boolean fromUser) {
        this.locked = locked;
        overlayView.setLocked(locked);
        // The toast appears only for user actions, so a lock set by code stays silent.
        if (fromUser) {
            ToastUtil.show(activity, locked ? R.string.video_screen_locked : R.string.video_screen_unlocked);
        }
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
        // Ending a drag hides the preview; starting one does not show it until a progress arrives.
        if (!seeking && seekPreview != null) {
            seekPreview.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Shows the time the seek bar is dragged to above the thumb.
     */
    public void showSeekPreview(MediaItem mediaItem, int progress) {
        if (!seeking) {
            return;
        }
        if (seekPreview == null) {
            seekPreview = new TextView(activity);
            seekPreview.setId(R.id.video_seek_preview);
            seekPreview.setTextColor(Color.WHITE);
            seekPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            seekPreview.setBackgroundColor(0xCC000000);
            // An 8 dp padding in pixels, halved top and bottom.
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics()));
            seekPreview.setPadding(padding, padding / 2, padding, padding / 2);
            // Pinned to the bottom of the thumb's parent; its horizontal place comes from
            // updateThumbPosition.
            overlayView.getThumbViewParent().addView(seekPreview, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        seekPreview.setText(FormatUtil.formatDuration(progress) + " / " + FormatUtil.formatDuration(mediaItem.getDuration()));
        seekPreview.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Centres the seek preview on the thumb, x being relative to the seek bar's parent.
     */
    public void updateThumbPosition(float x) {
        if (seekPreview != null) {
            // Example: x 300 and preview width 100 give left 250. On a 1000 px parent, x 20 gives
            // −30, clamped to 0, and x 980 gives 930, clamped to 900, so the preview stays inside.
            float left = x - seekPreview.getWidth() / 2f;
            int parentWidth = overlayView.getThumbViewParent().getWidth();
            seekPreview.setTranslationX(Math.max(0, Math.min(parentWidth - seekPreview.getWidth(), left)));
        }
    }

    /**
     * "+20s" after two taps on fast forward with a 10 s step; at the end of the A-B range the
     * position it stopped at.
     */
    public void showFastSeekTip(boolean forward, int repeat) {
        // A repeat of 0 shows the current play position instead of a step.
        if (repeat == 0) {
            showTip(FormatUtil.formatDuration(AudioController.getInstance().getPlayPosition()));
            return;
        }
        // The stored setting is an index into the fast_time array. The tip shows step × repeat,
        // e.g. a step of 10 and 2 repeats give 20.
        int step = activity.getResources().getIntArray(R.array.fast_time)[VideoSettings.getInstance().getFastForwardTime()];
        showTip(activity.getString(R.string.video_seek_tip, forward ? "+" : "-", step * repeat));
    }

    public void showTip(String tip) {
        surfaceOverlayView.showMessage(tip);
    }

    public void showQueue() {
        QueueListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Saves the frame on screen as a JPEG in the pictures folder.
     */
    public void capture(MediaItem mediaItem) {
        // The frame is read from the activity's TextureView; without one, or when it yields no
        // bitmap, the capture fails at once.
        Bitmap bitmap = activity.getTextureView() == null ? null : activity.getTextureView().getBitmap();
        if (bitmap == null) {
            ToastUtil.show(activity, R.string.video_capture_failed);
            return;
        }
        // The video's file name without its extension, e.g. "movie.mp4" gives "movie". A dot only
        // at index 0 is kept, so ".clip" stays whole. The ms timestamp keeps repeated captures
        // apart.
        String base = mediaItem == null || mediaItem.getPath() == null ? "video" : new File(mediaItem.getPath()).getName();
        int dot = base.lastIndexOf('.');
        String name = (dot > 0 ? base.substring(0, dot) : base) + "_" + System.currentTimeMillis() + ".jpg";
        try {
            String shownPath;
            // From Android Q the image goes through MediaStore into Pictures/Capture. Earlier
            // versions write the file directly and then have the media scanner index it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Capture");
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // try-with-resources closes the stream even when compressing throws.
                try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                shownPath = Environment.DIRECTORY_PICTURES + "/Capture/" + name;
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Capture");
                // If the folder cannot be made, opening the stream throws and the catch below
                // reports the failure.
                dir.mkdirs();
                File file = new File(dir, name);
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                shownPath = file.getAbsolutePath();
            }
            ToastUtil.show(activity, activity.getString(R.string.video_capture_saved, shownPath));
        } catch (Exception e) {
            Logger.error("VideoController", e);
            ToastUtil.show(activity, R.string.video_capture_failed);
        }
    }

    /**
     * A bar over the fixed speeds; a change applies at once and is kept when "keep speed" is on.
     */
    public void showSpeedDialog() {
        final TextView valueText = new TextView(activity);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        final SpeedStepSeekBar seekBar = new SpeedStepSeekBar(activity, null);
        // The bar starts at the speed AudioController.getVolumeRatio(1) returns.
        seekBar.setSpeed(AudioController.getInstance().getVolumeRatio(1));
        valueText.setText(seekBar.getSpeed() + "X");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueText.setText(seekBar.getSpeed() + "X");
                // Only the user's moves are applied, so the setSpeed above does not apply the
                // speed again. The last argument, the "keep speed" setting, decides whether the
                // speed is kept.
                if (fromUser) {
                    AudioController.getInstance().setSpeedAndPitch(1, seekBar.getSpeed(), VideoSettings.getInstance().isPlaySpeedSave());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()));
        content.setPadding(padding, padding, padding, padding);
        content.addView(valueText);
        content.addView(seekBar);
        // OK has no action of its own: changes already took effect while sliding.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.video_play_speed)
                .setView(content)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * A new video starts without a pending seek preview and at its own speed.
     */
    public void onMediaItemChanged() {
        setSeeking(false);
        // Only this object's copy is reset; the activity's zoom ratio is not touched here.
        zoom = 1f;
    }

    public void setSpeed(float speed) {
        // Passes false, like the long press, so this speed is not kept as the saved one.
        AudioController.getInstance().setSpeedAndPitch(1, speed, false);
    }

    @Override
    public void onTap() {
        overlayView.toggleControls();
    }

    @Override
    public void onDoubleTap() {
        // Double tap plays or pauses only when the setting is on.
        if (VideoSettings.getInstance().isDoubleTap()) {
            AudioController.getInstance().togglePlayPause();
        }
    }

    /**
     * While the finger rests on the video it plays at double speed, then the old speed comes back.
     */
    @Override
    public void onLongPress(boolean start) {
        if (!VideoSettings.getInstance().isLongPressSpeed()) {
            return;
        }
        if (start) {
            // When paused there is no speed-up, and speedBeforeLongPress stays −1, so the release
            // does nothing.
            if (!AudioController.getInstance().isPlaying()) {
                return;
            }
            // Remembers the speed to restore when the finger lifts.
            speedBeforeLongPress = AudioController.getInstance().getVolumeRatio(1);
            AudioController.getInstance().setSpeedAndPitch(1, 2f, false);
            surfaceOverlayView.showMessage(activity.getString(R.string.video_gesture_speed, "2"));
            if (VideoSettings.getInstance().isLongPressVibrate()) {
                surfaceOverlayView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        } else if (speedBeforeLongPress > 0) {
            AudioController.getInstance().setSpeedAndPitch(1, speedBeforeLongPress, false);
            // Reset so a later release without a start does not change the speed.
            speedBeforeLongPress = -1;
        }
    }

    @Override
    public void onSeekGesture(MotionEvent event, float distance) {
        // Seeking by horizontal drag is handled by the control overlay.
        overlayView.onSeekGesture(event, distance);
    }

    @Override
    public void onVerticalScroll(boolean left, float delta) {
        if (left) {
            // Brightness is kept between 0.01 and 1 and shown as a percentage, e.g. 0.456 shows
            // 46.
            float brightness = Math.max(0.01f, Math.min(1f, BrightnessUtil.getBrightness(activity) + delta));
            BrightnessUtil.setBrightness(activity, brightness);
            surfaceOverlayView.showMessage(activity.getString(R.string.video_gesture_brightness, Math.round(brightness * 100)));
        } else {
            VolumeHelper helper = VolumeHelper.getInstance();
            // Example with a maximum of 15: a delta of 0.05 adds 0.75, no step yet. The next 0.05
            // makes 1.5, one step is applied, and 0.5 is kept. A negative −1.2 gives a step of −1
            // and keeps −0.2.
            volumeChange += delta * helper.getMaxVolume();
            int steps = (int) volumeChange;
            if (steps != 0) {
                volumeChange -= steps;
                int volume = Math.max(0, Math.min(helper.getMaxVolume(), helper.getVolume() + steps));
                helper.setVolume(volume);
                surfaceOverlayView.showMessage(activity.getString(R.string.video_gesture_volume, volume));
            }
        }
    }

    /**
     * The pinch scales the video between half and three times its laid-out size; the activity
     * keeps the last zoom when the pinch ends.
     */
    @Override
    public void onZoom(float factor, boolean end) {
        if (end) {
            // At the end of the pinch the last zoom is committed without another message.
            activity.setZoomRatio(zoom);
            return;
        }
        // The factor scales the activity's current ratio: 2.5 × 1.4 = 3.5 is clamped to 3.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, activity.getZoomRatio() * factor));
        activity.setZoomRatio(zoom);
        activity.applyZoom(zoom);
        surfaceOverlayView.showMessage(activity.getString(R.string.video_gesture_zoom, Math.round(zoom * 100)));
    }
}
