/*
 * Lets the user mark a start and an end inside one audio track, play that range and save it as a
 * clip. initView reads the MediaItem from the launching Intent, prepares a ClipPlayer on its path
 * and runs a LoadWaveTask on a cached thread pool to fill the SoundWaveView, with every editing
 * control disabled from the start. The wave view, the two TimeEditText fields, the plus/minus
 * buttons and the start/end labels all edit the same range; each path pushes the new bound into
 * both the wave view and the ClipPlayer and refreshes the length text. Clip playback and the
 * app-wide PlayerManager pause each other, and saving runs through showSaveWarning and then
 * showSaveDialog.
 */
package com.prisario.music.activity.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.PlayerManager;
import com.prisario.mediaplayer.soundclip.ClipPlayer;
import com.prisario.mediaplayer.soundclip.HoldTouchListener;
import com.prisario.mediaplayer.soundclip.SoundClipListener;
import com.prisario.mediaplayer.soundclip.SoundWaveCallback;
import com.prisario.mediaplayer.soundclip.SoundWaveView;
import com.prisario.mediaplayer.soundclip.TimeChangeListener;
import com.prisario.mediaplayer.soundclip.TimeEditText;
import com.prisario.mediaplayer.soundclip.TimeInputListener;
import com.prisario.music.activity.base.BaseActivityUtil;
import com.prisario.music.activity.base.BaseMediaActivity;

import lib.app.music.AppUtils;
import lib.app.music.event.player.MusicStateEvent;
import lib.app.music.event.theme.Theme;
import lib.app.music.util.AppSettings;
import lib.app.music.util.StoragePaths;
import lib.app.ui.helper.AppHelper;

import com.lb.library.DrawableUtils;
import com.lb.library.FileUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.AlertDialogBuilder;
import com.lb.library.dialog.DialogHelper;

import free.mediaplayer.hd.video.player.R;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ActivityAudioEditor extends BaseMediaActivity implements SoundClipListener,
        SoundWaveCallback, View.OnClickListener, TimeChangeListener,
        TimeInputListener {

    /**
     * Created only when the Intent carries a MediaItem and stays null otherwise;
     * onActivityDestroy, onPause, onStop and onMusicStateChanged test for null before using it.
     */
    ClipPlayer clipPlayer;
    private Toolbar toolbar;
    SoundWaveView waveView;
    private TextView lengthView;
    ImageView playButton;
    TimeEditText startTimeEdit, endTimeEdit;
    MediaItem mediaItem;
    private ImageView zoomInButton, zoomOutButton;
    private ImageView startPlusButton, startMinusButton, endPlusButton, endMinusButton;
    private TextView startLabel, endLabel;
    /**
     * Cached thread pool created in initView and passed to LoadWaveTask, so the waveform is
     * decoded off the UI thread.
     */
    Executor executor;
    private ImageView previousButton, nextButton;

    /*
     * 片段过短时先提示，否则直接弹出保存对话框
     */
    static void showSaveWarning(ActivityAudioEditor editor, ClipInfo clip) {
        // A focused time field may still hold typed text that has not been applied; applyInput
        // commits it before any dialog opens.
        if (editor.startTimeEdit.isFocused()) {
            editor.startTimeEdit.applyInput();
        } else if (editor.endTimeEdit.isFocused()) {
            editor.endTimeEdit.applyInput();
        }
        long duration = clip.duration;
        boolean warningEnabled = AppSettings.getInstance().isClipWarningEnabled();
        // Warns only when the clip is shorter than 60000 ms and the setting is on; e.g. a 45000 ms
        // clip with warnings enabled gets a Yes/No dialog whose listeners receive the clip and
        // builder, while a 90000 ms clip goes straight to showSaveDialog.
        if (duration < 60000L && warningEnabled) {
            AlertDialogBuilder builder = AppUtils.createDialogBuilder(editor);
            ClipWarningConfirmListener confirmListener = new ClipWarningConfirmListener(editor, true, clip, builder);
            ClipWarningCancelListener cancelListener = new ClipWarningCancelListener(editor, clip, builder);
            builder.title = editor.getString(R.string.audio_editor_title);
            builder.message = editor.getString(R.string.audio_editor_warning);
            builder.positiveText = editor.getString(android.R.string.yes).toUpperCase();
            builder.positiveListener = confirmListener;
            builder.negativeText = editor.getString(android.R.string.no).toUpperCase();
            builder.negativeListener = cancelListener;
            DialogHelper.show(editor, builder);
        } else {
            editor.showSaveDialog(clip);
        }
    }

    /*
     * 保存对话框
     */
    final void showSaveDialog(ClipInfo clip) {
        // The file-name field is inflated per call, capped at 120 characters, kept to one line,
        // and given a focus listener tied to this activity.
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        AppUtils.setMaxLength(editText, 120);
        ViewUtils.showSoftInput(editText, this);
        editText.setSingleLine();
        editText.setOnFocusChangeListener(new FileNameFocusListener(this, editText));
        String extension = FileUtils.getExtension(mediaItem.getPath(), true);
        // The proposed path is the clip directory plus the track title plus the source file's
        // extension.
        String path = StoragePaths.getClipDirectory() + mediaItem.getTitle() + extension;
        String suffix = getString(R.string.audio_editor_extension);
        // If that path ends in "/", suffixing and numbering are skipped and the path is used as
        // is.
        if (!path.endsWith("/")) {
            String pathExtension = FileUtils.getExtension(path, true);
            // basePath is the proposed path without its extension, then the suffix string is
            // appended; candidates are basePath+ext, then basePath+"1"+ext, basePath+"2"+ext and
            // so on, until one names no existing file.
            String basePath = path.substring(0, path.length() - pathExtension.length());
            if (suffix != null) {
                basePath = basePath + suffix;
            }
            path = basePath + pathExtension;
            // 文件已存在时追加序号
            int index = 1;
            // Each probe is a File.exists call on the UI thread; index starts at 1, so the first
            // numbered candidate carries "1".
            while (new File(path).exists()) {
                path = basePath + index + pathExtension;
                index++;
            }
        }
        // Only the file-name part is put in the field, and all of it is selected so typing
        // replaces the proposal.
        editText.setText(FileUtils.getFileName(path));
        Selection.selectAll(editText.getText());
        AlertDialogBuilder builder = AppUtils.createDialogBuilder(this);
        // The save listener gets the field, the source extension, the clip and the builder; the
        // dialog listener also gets the field.
        SaveClipListener saveListener = new SaveClipListener(this, editText, extension, clip, builder);
        SaveCancelListener cancelListener = new SaveCancelListener(this, builder);
        builder.title = getString(R.string.dlg_save);
        builder.contentView = editText;
        builder.positiveText = getString(R.string.dlg_save).toUpperCase();
        builder.positiveListener = saveListener;
        builder.negativeText = getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelListener;
        builder.dialogListener = new SaveDialogListener(this, editText);
        DialogHelper.show(this, builder);
    }

    /**
     * The extra key "music" must match the key read back in initView.
     */
    public static void start(Context context, MediaItem music) {
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    /**
     * Steps run in this order: pause global playback, bind views and listeners, disable controls,
     * then read the MediaItem and prepare playback, so no control can reach clipPlayer before it
     * exists.
     */
    @Override
    @SuppressLint("ResourceType")
    protected void initView(View view, Bundle savedInstanceState) {
        //暂停后台的播放
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
        ViewUtils.fitStatusBar(this.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAudioEditor.this.onBackPressed();
            }
        });
        // Clearing first means a second inflate does not add duplicate menu items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
        ViewUtils.setStatusBarLightMode(this, false);
        waveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);
        lengthView = (TextView) findViewById(R.id.audio_editor_length);
        playButton = (ImageView) findViewById(R.id.audio_editor_play);
        startTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_end_time);
        startPlusButton = (ImageView) findViewById(R.id.audio_editor_start_plus);
        startMinusButton = (ImageView) findViewById(R.id.audio_editor_start_minus);
        endPlusButton = (ImageView) findViewById(R.id.audio_editor_end_plus);
        endMinusButton = (ImageView) findViewById(R.id.audio_editor_end_minus);
        zoomInButton = (ImageView) findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.audio_editor_zoom_out);
        startLabel = (TextView) findViewById(R.id.audio_editor_start);
        endLabel = (TextView) findViewById(R.id.audio_editor_end);
        previousButton = (ImageView) findViewById(R.id.audio_editor_previous);
        nextButton = (ImageView) findViewById(R.id.audio_editor_next);
        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        // Previous and next use HoldTouchListener instead of a click listener; it reports to
        // onHoldTouch with this activity as the target.
        previousButton.setOnTouchListener(new HoldTouchListener(this));
        nextButton.setOnTouchListener(new HoldTouchListener(this));
        // Radius of 4 dp and stroke of 1 dp are converted to pixels for the two label backgrounds.
        int radius = AppUtils.dp2px(this, 4.0F);
        int strokeWidth = AppUtils.dp2px(this, 1.0F);
        startLabel.setBackground(AppUtils.createStrokeBackground(radius, strokeWidth, Color.WHITE, 0x33FFFFFF));
        endLabel.setBackground(AppUtils.createStrokeBackground(radius, strokeWidth, Color.WHITE, 0x33FFFFFF));
        b.g.a_2.w(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        b.g.a_2.w(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));

        startTimeEdit.setListener(this);
        endTimeEdit.setListener(this);
        waveView.setCallback(this);
        playButton.setImageDrawable(DrawableUtils.createSelectorDrawable(this,
                new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));
        // Every range and playback control starts disabled, so none acts on the wave or the player
        // while they are still loading.
        setControlsEnabled(false);
        mediaItem = getIntent().getParcelableExtra("music");
        executor = Executors.newCachedThreadPool();
        boolean loaded = false;
        if (mediaItem != null) {
            toolbar.setTitle(AppUtils.getDisplayTitle(mediaItem));
            clipPlayer = new ClipPlayer(mediaItem.getPath());
            clipPlayer.setListener(this);
            // loaded ends true only if prepare succeeds and a non-zero duration is known; a zero
            // item duration is filled from the player, and if that is zero too, no wave task
            // starts and the error toast shows.
            loaded = clipPlayer.prepare();
            if (loaded) {
                if (mediaItem.getDuration() == 0) {
                    mediaItem.setDuration(clipPlayer.getDuration());
                }
                if (mediaItem.getDuration() != 0) {
                    new LoadWaveTask(this, null).executeOnExecutor(executor, mediaItem.getPath());
                } else {
                    loaded = false;
                }
            }
        }
        if (!loaded) {
            ViewUtils.showToast(getApplicationContext(), R.string.audio_editor_error);
        }
        // AppHelper.init runs only on first creation, not when the activity is rebuilt from saved
        // state.
        if (savedInstanceState == null) {
            AppHelper.init(this, false, null);
        }
    }

    @Override
    protected void onActivityDestroy() {
        // The player is released here because onPause and onStop only pause it.
        BaseActivityUtil.release(this);
        if (clipPlayer != null) {
            clipPlayer.release();
        }
    }

    /*
     * 长按事件
     */
    @Override
    public void onHoldTouch(View view, int hold) {
        // Holding previous or next seeks only while the clip is playing; otherwise a toast
        // explains there is nothing to seek.
        if (view == previousButton) {
            if (clipPlayer.isPlaying()) clipPlayer.seekBackward();
            else {
                ViewUtils.showToastText(this, 0, getResources().getString(R.string.audio_editor_no_playing));
            }
        } else if (view == nextButton) {
            if (clipPlayer.isPlaying()) clipPlayer.seekForward();
            else {
                ViewUtils.showToastText(this, 0, getResources().getString(R.string.audio_editor_no_playing));
            }
        }
    }

    /*
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Plus and minus step a bound by 10 ms and clamp it: start stays within 0..end, end within
        // start..maxTime; e.g. start 5 minus gives 0, not -5. The value is read back from the wave
        // view because setStartTime/setEndTime may adjust it.
        if (id == R.id.audio_editor_start_minus) {
            int minimum = Math.max(0, waveView.getStartTime() - 10);
            waveView.setStartTime(minimum, false);
            updateStartTime(waveView.getStartTime());
        } else if (id == R.id.audio_editor_end_minus) {
            int minimum = Math.max(waveView.getStartTime(), waveView.getEndTime() - 10);
            waveView.setEndTime(minimum);
            updateEndTime(waveView.getEndTime());
        } else if (id == R.id.audio_editor_end_plus) {
            int maximum = Math.min(waveView.getMaxTime(), waveView.getEndTime() + 10);
            waveView.setEndTime(maximum);
            updateEndTime(waveView.getEndTime());
        } else if (id == R.id.audio_editor_zoom_in) {
            waveView.zoomIn();
            updateZoomButtons();
        } else if (id == R.id.audio_editor_zoom_out) {
            waveView.zoomOut();
            updateZoomButtons();
        } else if (id == R.id.audio_editor_play) {
            clipPlayer.togglePlay();
        } else if (id == R.id.audio_editor_start_plus) {
            int maximum = Math.min(waveView.getEndTime(), waveView.getStartTime() + 10);
            waveView.setStartTime(maximum, false);
            updateStartTime(waveView.getStartTime());
        } else if (id == R.id.audio_editor_end) {
            if (clipPlayer.isPlaying()) {
                int current = clipPlayer.getCurrentPosition();
                if (current >= 0) {
                    if (current > waveView.getStartTime()) {
                        waveView.setEndTime(current);
                        clipPlayer.setEndPosition(current);
                        endTimeEdit.setText(AppUtils.formatTime(current));
                        lengthView.setText(AppUtils.formatTime(waveView.getSelectedLength()));
                    } else {
                        ViewUtils.showToastText(this, 0, getResources().getString(R.string.audio_editor_end_error));
                    }
                }
            } else {
                ViewUtils.showToastText(this, 0, getResources().getString(R.string.audio_editor_no_playing));
            }
        } else if (id == R.id.audio_editor_start) {
            // Sets the start to the current position if it is before the end, and resends the end
            // to the player so its range is the new selection.
            if (clipPlayer.isPlaying()) {
                int current = clipPlayer.getCurrentPosition();
                if (current >= 0) {
                    if (current < waveView.getEndTime()) {
                        waveView.setStartTime(current, false);
                        clipPlayer.setStartPosition(current);
                        clipPlayer.setEndPosition(waveView.getEndTime());
                        startTimeEdit.setText(AppUtils.formatTime(current));
                        lengthView.setText(AppUtils.formatTime(waveView.getSelectedLength()));
                    } else {
                        ViewUtils.showToastText(this, 0, getResources().getString(R.string.audio_editor_start_error));
                    }
                }
            } else {
                ViewUtils.showToastText(this, 0, getResources().getString(R.string.audio_editor_no_playing));
            }
        }
    }

    /*
     * 更新缩放按钮
     */
    final void updateZoomButtons() {
        // Each zoom button is enabled only while the wave view can still zoom that way.
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * 更新结束时间
     */
    public void updateEndTime(int millis) {
        // Negative input becomes 0; the shown length is end minus start but never below the wave
        // view's minimum, e.g. end 1000 and start 1200 give -200, so the minimum is shown.
        if (millis < 0) {
            millis = 0;
        }
        endTimeEdit.setText(AppUtils.formatTime(millis));
        clipPlayer.setEndPosition(millis);
        int length = (int) Math.max(waveView.getMinLength(), millis - waveView.getStartTime());
        lengthView.setText(AppUtils.formatTime(length));
    }

    /**
     * 更新开始时间
     */
    public void updateStartTime(int millis) {
        // Same clamping as updateEndTime, applied to the start: the length is end minus the new
        // start, floored at the wave view's minimum.
        if (millis < 0) {
            millis = 0;
        }
        startTimeEdit.setText(AppUtils.formatTime(millis));
        clipPlayer.setStartPosition(millis);
        int length = (int) Math.max(waveView.getMinLength(), waveView.getEndTime() - millis);
        lengthView.setText(AppUtils.formatTime(length));
    }

    /**
     * 时间改变回调
     */
    public void onTimeInputChanged(TimeEditText clipEdit,
                                   String timeString, int millis) {
        // A typed start later than the end is pulled back to the end and the text rewritten; an
        // empty or too-early end becomes the start; then the length is recomputed from the wave
        // view.
        if (startTimeEdit == clipEdit) {
            if (millis > waveView.getEndTime()) {
                millis = waveView.getEndTime();
                clipEdit.setText(AppUtils.formatTime(millis));
            }
            waveView.setStartTime(millis, false);
            clipPlayer.setStartPosition(millis);
        } else if (endTimeEdit == clipEdit) {
            if (TextUtils.isEmpty(timeString) || millis < waveView.getStartTime()) {
                millis = waveView.getStartTime();
                clipEdit.setText(AppUtils.formatTime(millis));
            }
            waveView.setEndTime(millis);
            clipPlayer.setEndPosition(millis);
        }
        int length = (int) Math.max(waveView.getMinLength(), waveView.getEndTime() - waveView.getStartTime());
        lengthView.setText(AppUtils.formatTime(length));
    }

    /**
     * Scrolling only moves the wave's play marker; the player is not seeked here.
     */
    public void onWaveScroll(int position) {
        waveView.setPlayPosition(position);
    }

    /**
     * On stop, the player range goes back to the selection, since onWaveSeek may have widened it;
     * on start, global playback is paused so only one player sounds.
     */
    public void onPlayStateChanged(boolean play) {
        if (!play) {
            int start = waveView.getStartTime();
            int end = waveView.getEndTime();
            clipPlayer.setStartPosition(start);
            clipPlayer.setEndPosition(end);
        } else if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }

        playButton.setSelected(play);
        waveView.setPlaying(play);
    }

    /**
     * The player range follows where the seek lands: before start gives 0..start, inside gives
     * start..end, at or after end gives end onward. E.g. start 10000, end 20000, seek 5000 plays
     * 0..10000.
     */
    public void onWaveSeek(int position) {
        int startTime = waveView.getStartTime();
        int endTime = waveView.getEndTime();
        if (position < startTime) {
            clipPlayer.setStartPosition(0);
            clipPlayer.setEndPosition(startTime);
        } else {
            if (position < endTime) {
                clipPlayer.setStartPosition(startTime);
                clipPlayer.setEndPosition(endTime);
            } else {
                clipPlayer.setStartPosition(endTime);
                clipPlayer.setEndPosition(Integer.MAX_VALUE);
            }
        }
        clipPlayer.seekTo(position);
    }

    /**
     * Event handler: when the global player starts, the clip is paused, mirroring
     * onPlayStateChanged.
     */
    @d.c.a.l
    public void onMusicStateChanged(MusicStateEvent event) {
        if (event.isPlaying() && clipPlayer != null) {
            clipPlayer.pause();
        }
    }

    /**
     * Recolors the waveform with the theme's accent color.
     */
    @Override
    @d.c.a.l
    public void onThemeChanged(Theme theme) {
        waveView.setThemeColor(theme.getAccentColor());
    }

    /**
     * Clip playback pauses whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (clipPlayer != null && clipPlayer.isPlaying()) {
            clipPlayer.pause();
        }
    }

    /**
     * Pauses the clip again on stop, in case playback resumed after onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (clipPlayer != null && clipPlayer.isPlaying()) {
            clipPlayer.pause();
        }
    }

    /**
     * Toggles every editing and playback control together; the zoom buttons are left to
     * updateZoomButtons.
     */
    final void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

}
