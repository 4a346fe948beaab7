/*
 * Runs an audio trimming screen. It receives a media item through the intent, prepares a
 * ClipPlayer for preview and decodes the waveform on a background executor. The user moves a start
 * and end marker by dragging the wave, typing times, nudging by 10 ms or stamping the current play
 * position, and each change is copied into the time fields, the length label and the player's clip
 * bounds so preview stays inside the selection. Saving is a chain: confirmSave validates the
 * range, an optional short-clip warning follows, then a file-name dialog, and finally ClipSaveTask
 * writes the frames and registers the new item in the media library. Editing controls stay
 * disabled until the waveform has loaded and while a save runs.
 */
package com.prisario.music.activity;

import app.settings.ToolbarThemeHelper;

import helper.AppWallHelper;
import dialog.DialogBuilder;
import dialog.DialogManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.theme.DividerStyle;

import audioclip.ClipPlayer;
import audioclip.ClipTouchListener;
import audioclip.SoundFile;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import events.VideoStateEvent;

import app.util.LockStateUtil;

import free.mediaplayer.hd.video.player.R;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.library.MediaLibrary;

import app.player2.AudioController;
import app.player2.MediaIdUtil;

import app.settings.DialogBuilderFactory;
import app.settings.FormatUtil;
import app.settings.NetworkUtils;
import app.settings.PlaybackSettings;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.util.ColorUtil;
import util.DensityUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import app.util.EditTextUtil;
import app.util.FileNameUtil;
import util.KeyboardUtils;
import util.SelectionUtils;
import util.StatusBarUtil;
import app.util.ToastUtil;

import writer.ClipWriter;
import writer.LegacyClipWriter;
import writer.ScopedClipWriter;

public class ActivityAudioEditor extends BaseActivity implements ClipPlayer.OnPlayStateListener, SoundWaveView.OnClipChangedListener, View.OnClickListener, ClipTouchListener.OnTouchActionListener, TimeEditText.OnInputTimeChangedListener {
    private SoundWaveView waveView;
    private TextView lengthText;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    private ImageView playButton;

    private TextView startLabel;
    private ImageView startPlusButton;
    private ImageView startMinusButton;

    private TextView endLabel;
    private ImageView endPlusButton;
    private ImageView endMinusButton;

    private ImageView zoomInButton;
    private ImageView zoomOutButton;

    private ImageView previousButton;
    private ImageView nextButton;

    /**
     * Item being edited: its path feeds the player and the wave loader, and its tags are copied
     * onto the saved clip.
     */
    private MediaItem music;
    /**
     * Preview player created in initView; its clip start and end are kept in step with the wave
     * markers, and it is released in onDestroy.
     */
    private ClipPlayer player;
    /**
     * Cached thread pool shared by the wave load task and the save task.
     */
    private Executor executor;

    /**
     * Enables each zoom button from the wave view's own zoom limits; called after the wave loads
     * and after every zoom step.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * Rejects an empty or inverted frame range, or a clip duration of 39 or less, with an error
     * dialog and runs nothing. Otherwise it commits the pending text of whichever time field has
     * focus, then moves on either to the warning dialog or straight to the file-name dialog.
     */
    private void confirmSave(ClipSaveTask clipSave) {
        if (clipSave.startFrame >= clipSave.endFrame || clipSave.duration <= 39) {
            showClipError();
            return;
        }
        TimeEditText editText = null;
        if (startTimeEdit.isFocused()) {
            editText = startTimeEdit;
        } else if (endTimeEdit.isFocused()) {
            editText = endTimeEdit;
        }
        if (editText != null) {
            editText.commitInput();
        }

        // The warning is asked only when both conditions hold; e.g. with a warning duration of
        // 5000 and warnings on, a 3000 clip shows the warning first, while a 6000 clip, or any
        // clip with warnings off, goes straight to the file name.
        boolean requestConfirm = clipSave.duration < PlaybackSettings.getInstance().getClipWarningDuration() && PlaybackSettings.getInstance().isClipWarningEnabled();
        if (requestConfirm) {
            showOverwriteDialog(clipSave, true);
            return;
        }
        showFileNameDialog(clipSave);
    }

    /**
     * 启动音频编辑界面
     *
     * @param activity activity
     * @param item    对应的Music数据实体
     */
    public static void launch(Context activity, MediaItem item) {
        // The extension is checked before anything starts: an unsupported one only shows a toast
        // naming it. A supported item is wrapped in a Bundle under "music" inside the extra
        // "music_bundle", which initView reads back.
        String extension = FileNameUtil.getExtension(item.getPath(), false);
        if (!SoundFile.isSupported(extension)) {
            ToastUtil.show(activity, activity.getString(R.string.format_not_support, extension));
            return;
        }
        Intent intent = new Intent(activity, ActivityAudioEditor.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", item);
        intent.putExtra("music_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Decodes the audio file off the UI thread; onPostExecute runs on the UI thread and hands the
     * result to the wave view.
     */
    private class WaveLoadTask extends AsyncTask<String, Void, SoundFile> {
        @Override
        protected SoundFile doInBackground(String... params) {
            return SoundFile.create(params[0]);
        }

        @Override
        protected void onPostExecute(SoundFile soundFile) {
            // Controls are enabled and the time fields given their maximum only after a successful
            // decode, so a failed load leaves editing disabled and shows an error toast.
            if (waveView == null) {
                return;
            }
            if (soundFile != null) {
                waveView.setSoundFile(soundFile);
                updateZoomButtons();
                setEditingEnabled(true);
                startTimeEdit.setMaxTime(waveView.getDuration());
                endTimeEdit.setMaxTime(waveView.getDuration());
            } else {
                ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    /**
     * Save job for one selection: it holds the chosen frame range and clip duration, and
     * onPreExecute disables editing so the selection cannot change while the file is written.
     */
    private class ClipSaveTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Frame indices taken from the wave view when the save menu item is tapped; the range
         * written is endFrame minus startFrame.
         */
        int startFrame;
        int endFrame;
        /**
         * Clip length as reported by the wave view's getClipDuration; confirmSave validates it and
         * the new item's duration is set from it.
         */
        int duration;
        SoundFile soundFile;

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        public ClipSaveTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        @Override
        protected void onPreExecute() {
            setEditingEnabled(false);
        }

        /**
         * Builds the library entry for the new clip. The title comes from the file's base name,
         * and album, artist, year, genre and album id are copied from the source item. Size and
         * modification time are read from the File as it stands when this runs.
         */
        private MediaItem buildClipItem(File file, MediaItem Music) {
            MediaItem music = new MediaItem();
            music.setTitle(FileNameUtil.getBaseName(file.getAbsolutePath()));
            music.setAlbum(Music.getAlbum());
            music.setArtist(Music.getArtist());
            music.setYear(Music.getYear());
            music.setGenre(Music.getGenre());
            music.setAlbumId(Music.getAlbumId());
            music.setDuration(duration);
            music.setSize(file.length());
            music.setDateModified(file.lastModified());
            music.setPath(file.getAbsolutePath());
            return music;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // This local is a frame count, not the duration field. It is clamped to at least one
            // frame; e.g. start 100 and end 100 give 1.
            int duration = endFrame - startFrame;
            duration = duration <= 0 ? 1 : duration;

            boolean ok = false;
            File file = new File(params[0]);
            try {
                MediaItem music = buildClipItem(file, ActivityAudioEditor.this.music);
                // The writer is chosen by API level: Android 11 (R) and later use ScopedClipWriter
                // with the decoded file's format, and older versions use LegacyClipWriter.
                ClipWriter mdWriterInterface = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new ScopedClipWriter(music, soundFile.getFormat()) : new LegacyClipWriter(music);
                boolean write = soundFile.write(mdWriterInterface, startFrame, duration);
                if (write) {
                    // Success needs both the frame write and the library insert; an exception from
                    // either leaves ok false.
                    ok = MediaLibrary.insert(music);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On any failure, including a caught exception, the target file is deleted so no
            // partial clip stays on disk.
            if (!ok) {
                FileNameUtil.delete(file);
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Editing is re-enabled and a result toast shown. On success the audio controller is
            // told its list changed and the screen is closed; on failure the screen stays open for
            // another attempt.
            if (waveView != null) {
                setEditingEnabled(true);
            }
            ToastUtil.show(getApplicationContext(), success ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (success) {
                AudioController.getInstance().notifyListChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }
    }

    /**
     * Toggles every editing control together. The zoom buttons are left to updateZoomButtons, and
     * the save menu reads playButton's enabled state to tell whether the wave is loaded and no
     * save is running.
     */
    private void setEditingEnabled(boolean b) {
        nextButton.setEnabled(b);
        previousButton.setEnabled(b);
        startLabel.setEnabled(b);
        endLabel.setEnabled(b);
        waveView.setEnabled(b);
        playButton.setEnabled(b);
        startPlusButton.setEnabled(b);
        startMinusButton.setEnabled(b);
        endPlusButton.setEnabled(b);
        endMinusButton.setEnabled(b);
        startTimeEdit.setEnabled(b);
        endTimeEdit.setEnabled(b);
    }

    private void showClipError() {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
        builder.title = getString(R.string.error);
        builder.message = getString(R.string.song_clip_error);
        builder.positiveText = getString(R.string.ok);
        DialogManager.show(this, builder);
    }

    /**
     * 显示存储文件名选择框
     */
    private void showFileNameDialog(ClipSaveTask clipSave) {
        // Single-line input limited to 120 characters, with the keyboard shown at once.
        EditText input = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        input.setSingleLine();
        EditTextUtil.setMaxLength(input, 120);
        KeyboardUtils.showKeyboard(input, this);
        ThemeManager.getInstance().applyStyle(input, DividerStyle.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");

        // The suggested name is the base name of a unique path built from the clip directory, the
        // source title and the source extension, with the audio_editor_extension string passed to
        // getUniquePath. All text is preselected so typing replaces it.
        String extension = FileNameUtil.getExtension(music.getPath(), true);
        input.setText(FileNameUtil.getBaseName(FileNameUtil.getUniquePath(NetworkUtils.getClipDirectory() + music.getTitle() + extension, getString(R.string.audio_editor_extension))));
        Selection.selectAll(input.getText());

        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtil.getText(input, false);
                // An empty name or a name whose target already exists only shows a toast and keeps
                // the dialog open. Otherwise the save task runs on the shared executor with the
                // target path, which keeps the source extension. An AsyncTask can run only once,
                // and this is the only place clipSave is executed.
                if (!SelectionUtils.isEmpty(name)) {
                    String targetPath = NetworkUtils.getClipDirectory() + name + extension;
                    boolean nameExist = FileNameUtil.exists(targetPath);
                    if (nameExist) {
                        ToastUtil.show(getApplicationContext(), R.string.name_exist);
                    } else {
                        clipSave.executeOnExecutor(executor, targetPath);
                        DialogManager.dismiss(ActivityAudioEditor.this, builder);
                    }

                } else {
                    ToastUtil.show(getApplicationContext(), R.string.input_error);
                }
            }
        };
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismiss(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = getString(R.string.save);
        builder.contentView = input;
        builder.type = 37;
        builder.positiveText = getString(R.string.save).toUpperCase();
        builder.positiveListener = positive;
        builder.negativeText = getString(R.string.cancel).toUpperCase();
        builder.negativeListener = negative;
        // Hides the keyboard however the dialog is closed, whether by either button or by
        // dismissal.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(input, ActivityAudioEditor.this);
            }
        };
        DialogManager.show(this, builder);
    }

    /**
     * 显示剪辑警告对话框
     */
    private void showOverwriteDialog(ClipSaveTask clipSave, boolean adjustSetting) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (adjustSetting) {
                    PlaybackSettings.getInstance().setClipWarningEnabled(false);
                }
                showFileNameDialog(clipSave);
                DialogManager.dismiss(ActivityAudioEditor.this, builder);
            }
        };
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFileNameDialog(clipSave);
                DialogManager.dismiss(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = getString(R.string.audio_editor_title);
        builder.message = getString(R.string.audio_editor_warning);
        builder.positiveText = getString(android.R.string.yes).toUpperCase();
        builder.positiveListener = positive;
        builder.negativeText = getString(android.R.string.no).toUpperCase();
        builder.negativeListener = negative;
        DialogManager.show(this, builder);
    }

    @Override
    public void onSeekPosition(int milliseconds) {
        int clipLeft = waveView.getClipLeftMilliseconds();
        int clipRight = waveView.getClipRightMilliseconds();
        if (milliseconds < clipLeft) {
            player.setClipStart(0);
            player.setClipEnd(clipLeft);
        } else if (milliseconds < clipRight) {
            player.setClipStart(clipLeft);
            player.setClipEnd(clipRight);
        } else {
            player.setClipStart(clipRight);
            player.setClipEnd(Integer.MAX_VALUE);
        }
        player.seekTo(milliseconds);
    }

    @Override
    public void onClipRightChanged(int milliseconds) {
        milliseconds = milliseconds < 0 ? 0 : milliseconds;
        endTimeEdit.setText(FormatUtil.formatDuration(milliseconds));
        player.setClipEnd(milliseconds);
        int duration = milliseconds - waveView.getClipLeftMilliseconds();
        lengthText.setText(FormatUtil.formatDuration((int) Math.max(waveView.getMinRangeTime(), duration)));
    }

    @Override
    public void onClipLeftChanged(int milliseconds) {
        milliseconds = milliseconds < 0 ? 0 : milliseconds;
        startTimeEdit.setText(FormatUtil.formatDuration(milliseconds));
        player.setClipStart(milliseconds);
        int duration = waveView.getClipRightMilliseconds() - milliseconds;
        lengthText.setText(FormatUtil.formatDuration((int) Math.max(waveView.getMinRangeTime(), duration)));
    }

    @Override
    public void onSeekModeChanged(boolean isSeeking) {
        if (!isSeeking) {
            int clipLeft = waveView.getClipLeftMilliseconds();
            int clipRight = waveView.getClipRightMilliseconds();
            player.setClipStart(clipLeft);
            player.setClipEnd(clipRight);
        } else if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        playButton.setSelected(isSeeking);
        waveView.setSeek(isSeeking);
    }

    @Override
    public void onProgress(int milliseconds) {
        waveView.setProgress(milliseconds);
    }

    @Override
    public void onTouchAction(View view, int action) {
        if (view == previousButton) {
            if (player.isPlaying()) {
                player.rewind();
                return;
            }
        } else if (view == nextButton) {
            if (player.isPlaying()) {
                player.fastForward();
                return;
            }
        } else {
            return;
        }
        ToastUtil.show(ActivityAudioEditor.this, R.string.audio_editor_no_playing);
    }

    @Override
    public void onInputTimeChanged(TimeEditText view, String timeStr, int milliseconds) {
        // start time
        if (startTimeEdit == view) {
            if (milliseconds > waveView.getClipRightMilliseconds()) {
                milliseconds = waveView.getClipRightMilliseconds();
                view.setText(FormatUtil.formatDuration(milliseconds));
            }
            waveView.setClipLeft(milliseconds, false);
            player.setClipStart(milliseconds);
        } else if (endTimeEdit == view) {
            if (TextUtils.isEmpty(timeStr) || milliseconds < waveView.getClipLeftMilliseconds()) {
                milliseconds = waveView.getClipLeftMilliseconds();
                view.setText(FormatUtil.formatDuration(milliseconds));
            }

            waveView.setClipRight(milliseconds);
            player.setClipEnd(milliseconds);
        }
        int duration = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        lengthText.setText(FormatUtil.formatDuration((int) Math.max(waveView.getMinRangeTime(), duration)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_editor_start: {
                if (player.isPlaying()) {
                    int pos = player.getPosition();
                    if (pos >= 0) {
                        // The stamped start must lie before the right marker; e.g. with right at
                        // 5000, a position of 6000 shows the start error. A negative position is
                        // ignored without a message.
                        if (pos < waveView.getClipRightMilliseconds()) {
                            waveView.setClipLeft(pos, false);
                            player.setClipStart(pos);
                            player.setClipEnd(waveView.getClipRightMilliseconds());

                            startTimeEdit.setText(FormatUtil.formatDuration(pos));
                            lengthText.setText(FormatUtil.formatDuration(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(ActivityAudioEditor.this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtil.show(ActivityAudioEditor.this, R.string.audio_editor_no_playing);
                }
                break;
            }
            case R.id.audio_editor_end: {
                if (player.isPlaying()) {
                    int pos = player.getPosition();
                    if (pos >= 0) {
                        // The stamped end must lie after the left marker, so both markers can
                        // never meet through stamping.
                        if (pos > waveView.getClipLeftMilliseconds()) {
                            waveView.setClipRight(pos);
                            player.setClipEnd(pos);
                            endTimeEdit.setText(FormatUtil.formatDuration(pos));
                            lengthText.setText(FormatUtil.formatDuration(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(ActivityAudioEditor.this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtil.show(ActivityAudioEditor.this, R.string.audio_editor_no_playing);
                }
                break;
            }
            case R.id.audio_editor_start_plus: {
                // Each nudge is bounded: start stays within 0 and the right marker, and end stays
                // within the left marker and the full duration. E.g. with left 995 and right 1000,
                // start plus gives 1000. The value is then read back from the wave view and passed
                // through onClipLeftChanged or onClipRightChanged, so the fields, length and
                // player use what the view accepted.
                int newMilliseconds = Math.min(waveView.getClipRightMilliseconds(), waveView.getClipLeftMilliseconds() + 10);
                waveView.setClipLeft(newMilliseconds, false);
                onClipLeftChanged(waveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_start_minus: {
                int newMilliseconds = Math.max(0, waveView.getClipLeftMilliseconds() - 10);
                waveView.setClipLeft(newMilliseconds, false);
                onClipLeftChanged(waveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_end_plus: {
                int newMilliseconds = Math.min(waveView.getDuration(), waveView.getClipRightMilliseconds() + 10);
                waveView.setClipRight(newMilliseconds);
                onClipRightChanged(waveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_end_minus: {
                int newMilliseconds = Math.max(waveView.getClipLeftMilliseconds(), waveView.getClipRightMilliseconds() - 10);
                waveView.setClipRight(newMilliseconds);
                onClipRightChanged(waveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_play:
                player.togglePlay();
                break;
            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                updateZoomButtons();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onMusicStateChanged(VideoStateEvent event) {
        if (event.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Pauses app-wide playback so it does not play over the clip preview.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (R.id.menu_save == item.getItemId()) {
                    // Save pauses the preview and proceeds only while playButton is enabled, that
                    // is, after the wave has loaded and outside a running save. The frame range
                    // and duration are captured from the wave view into a new task at this moment.
                    player.pause();
                    if (playButton.isEnabled()) {
                        ClipSaveTask clipSave = new ClipSaveTask(waveView.getSoundFile());
                        clipSave.setStartFrame(waveView.getStartFrame());
                        clipSave.setEndFrame(waveView.getEndFrame());
                        clipSave.setDuration(waveView.getClipDuration());
                        confirmSave(clipSave);
                    }
                }
                return true;
            }
        });
        ToolbarThemeHelper.applyTheme(toolbar, ThemeManager.getInstance().getTheme());

        waveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);
        lengthText = (TextView) findViewById(R.id.audio_editor_length);
        startTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_end_time);
        playButton = (ImageView) findViewById(R.id.audio_editor_play);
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
        previousButton.setOnTouchListener(new ClipTouchListener(this));
        nextButton.setOnTouchListener(new ClipTouchListener(this));

        int radius = DensityUtil.dp2px(this, 4);
        int strokeWidth = DensityUtil.dp2px(this, 1);
        DrawableUtils.setBackground(startLabel, DrawableFactory.createStrokeRect(radius, strokeWidth, -1, 0x33ffffff));
        DrawableUtils.setBackground(endLabel, DrawableFactory.createStrokeRect(radius, strokeWidth, -1, 0x33ffffff));
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));

        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);

        playButton.setImageDrawable(DrawableUtils.createSelectorDrawable(ActivityAudioEditor.this,
                new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));

        // Editing stays disabled until WaveLoadTask succeeds.
        setEditingEnabled(false);
        boolean success = false;

        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        // With no item in the intent, a fallback item from MediaItem.createEmpty(0) is used.
        if (music == null) {
            music = MediaItem.createEmpty(0);
        }

        // The executor must exist before either task is started.
        executor = Executors.newCachedThreadPool();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
            player = new ClipPlayer(music.getPath());
            player.setListener(this);
            // The result of prepare decides success. An item without a duration takes the
            // player's, and if that is still 0 the wave is never loaded and the error toast is
            // shown.
            boolean cache = player.prepare();
            success = cache;
            if (cache) {
                if (music.getDuration() == 0) {
                    music.setDuration(player.getDuration());
                }

                if (music.getDuration() != 0) {
                    new WaveLoadTask().executeOnExecutor(executor, music.getPath());
                } else {
                    success = false;
                }
            }
        }

        if (!success) {
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }


    @Override
    public void onThemeChanged(Theme theme) {
        StatusBarUtil.setLightStatusBar(this, false);
        waveView.setWavColor(theme.getThemeColor());
    }
}
