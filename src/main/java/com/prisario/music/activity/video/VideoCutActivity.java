/*
 * Trims a video to a chosen time range and saves the trimmed copy. The item comes from the "video"
 * intent extra; a VideoPlayerController plays it onto the SurfaceView, and a ThumbnailLoader fills
 * the VideoCutRangeView behind the handles. Range changes arrive as 0..1 fractions and are scaled
 * by the item's duration into milliseconds for the labels and the player. Controls stay disabled
 * until the player reports the media prepared. Saving opens a rename dialog, then runs a
 * VideoCutter with this activity as its listener, so progress and the output name come back
 * through onProgress and onCutResult.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.video.dialog.CutProgressDialog;
import app.video.dialog.RenameVideoDialog;
import app.video.dialog.VideoSaveDialog;

import app.settings.FormatUtil;
import app.settings.StorageConfig;

import app.util.LockStateUtil;

import app.player.VideoPlayerController;
import app.theme.Theme;
import app.thumbnail.ThumbnailLoader;
import app.cut.SubtitleDialog;
import app.cut.VideoCutter;

import app.common.DateUtil;
import util.Logger;
import util.StatusBarUtil;
import app.util.ToastUtil;

public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.OnRangeChangedListener,
        VideoPlayerController.PlayerListener, View.OnClickListener, ThumbnailLoader.ThumbnailListener, SubtitleDialog {

    private SurfaceView surfaceView;
    private VideoCutRangeView rangeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView selectTimeView;
    private VideoPlayerController mediaPlayer;
    /**
     * Null until the first cut is started, which is why onDestroy checks it before releasing.
     */
    private VideoCutter cutter;
    private ImageView playButton;
    private View controlContainer;
    private MediaItem mediaItem;
    private ImageView saveButton;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Set only after a name is confirmed; the cut callbacks check it for null and visibility
     * before touching it.
     */
    private CutProgressDialog progressFragment;

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Keeps the display awake while the video is previewed and cut.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content draw under the status bar; initView pads the status_bar_space view by
            // the bar height instead.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        mediaItem = getIntent().getParcelableExtra("video");
        // Falls back to an empty item so the title, player and thumbnail setup in initView never
        // get a null item.
        if (mediaItem == null) {
            mediaItem = MediaItem.createEmpty(1);
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        findViewById(R.id.title_back).setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(mediaItem.getTitle());
        playButton = (ImageView) findViewById(R.id.video_cut_play);
        playButton.setOnClickListener(this);
        controlContainer = findViewById(R.id.video_cut_container);
        controlContainer.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        rangeView = (VideoCutRangeView) findViewById(R.id.video_cut_range_view);
        rangeView.setOnViewRangeChangedListener(this);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        selectTimeView = (TextView) findViewById(R.id.select_time);
        mediaPlayer = new VideoPlayerController();
        mediaPlayer.setPlayerListener(this);
        mediaPlayer.setMediaItem(mediaItem);
        // Stays disabled until onMediaPrepared, so the range and save cannot be used before the
        // duration is known.
        setControlsEnabled(false);
        thumbnailLoader = new ThumbnailLoader();
        thumbnailLoader.setListener(this);
        // Each loaded thumbnail comes back through onThumbnailLoaded and is painted into the range
        // view.
        thumbnailLoader.load(rangeView, mediaItem);
    }

    @Override
    public boolean shouldOverrideTheme(Theme theme) {
        return false;
    }


    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player gets a display only once the surface exists; the changed and destroyed
        // callbacks do nothing.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onRangeChanged(VideoCutRangeView view, boolean fromUser, float leftProgress, float rightProgress) {
        if (Logger.DEBUG) {
            Log.e("VideoCutActivity", "onViewRangeChanged left:" + leftProgress + " right:" + rightProgress);
        }
        // Fractions are turned into whole milliseconds; with a 60000 ms video, left 0.25 and right
        // 0.75 give 15000 and 45000, and the selected label shows 30000.
        int leftTime = (int) (mediaItem.getDuration() * leftProgress);
        int rightTime = (int) (mediaItem.getDuration() * rightProgress);
        // Only user drags move the player's bounds; the call from onMediaPrepared passes false and
        // just refreshes the labels.
        if (fromUser) {
            // Each bound is set only when it differs, so moving one handle leaves the other
            // untouched.
            if (mediaPlayer.getLeftTime() != leftTime) {
                mediaPlayer.setLeftTime(leftTime);
            }
            if (mediaPlayer.getRightTime() != rightTime) {
                mediaPlayer.setRightTime(rightTime);
            }
        }
        startTimeView.setText(FormatUtil.formatDuration(leftTime));
        endTimeView.setText(FormatUtil.formatDuration(rightTime));
        selectTimeView.setText(getString(R.string.cut_video_select_time, FormatUtil.formatDuration(rightTime - leftTime)));


    }

    @Override
    public void onRangeScroll(VideoCutRangeView view, boolean scroll, float currentProgress) {
        // Seeks only while the scroll flag is true; the fraction times the duration gives the
        // target position in milliseconds.
        if (scroll) {
            int position = (int) (currentProgress * mediaItem.getDuration());
            mediaPlayer.seekTo(position, false);
        }
    }

    @Override
    public void onMediaPrepared(MediaItem item) {
        // Playback starts here and the last step pauses it, so once prepared the player is left
        // paused.
        mediaPlayer.play();
        // Resets the labels to the full range 0..1 without moving the player's bounds.
        onRangeChanged(rangeView, false, 0, 1);
        setControlsEnabled(true);
        // Keeps the selection at least one second long in fraction units; a 20000 ms video gives
        // 1000 / 20000 = 0.05.
        rangeView.setMinRange(1000.0f / item.getDuration());
        // Posted so the parent has been laid out and reports its real width and height.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                View parentView = (View) surfaceView.getParent();
                int parentWidth = parentView.getWidth();
                int parentHeight = parentView.getHeight();
                int videoWidth = item.getWidth();
                int videoHeight = item.getHeight();
                int resultWidth;
                int resultHeight;
                // Compares aspect ratios by cross-multiplying; with a 1080x1920 parent and a
                // 1920x1080 video, 1166400 is not greater than 3686400, so the width fills 1080
                // and the height becomes 1080 * 1080 / 1920 = 607.
                if (parentWidth * videoHeight > parentHeight * videoWidth) {
                    resultHeight = parentHeight;
                    resultWidth = (int) ((float) (resultHeight * videoWidth) / videoHeight);
                } else {
                    resultWidth = parentWidth;
                    resultHeight = (int) ((float) (resultWidth * videoHeight) / videoWidth);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = resultWidth;
                layoutParams.height = resultHeight;
                surfaceView.setLayoutParams(layoutParams);
            }
        });
        mediaPlayer.pause();
    }

    @Override
    public void onThumbnailLoaded(int index, MediaItem item, Bitmap bitmap) {
        rangeView.setScrollPaintBitmap(bitmap);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPositionChanged(int position) {
        // Converts the player's millisecond position back to a fraction; 30000 of 60000 gives 0.5.
        float curProgress = position / (float) mediaItem.getDuration();
        rangeView.setCurrentProgress(curProgress, false);
    }

    @Override
    public void onProgress(float progress) {
        if (progressFragment != null && progressFragment.isVisible()) {
            // Zero is skipped; other values are scaled to a percentage, so 0.42 shows as 42.
            if (progress > 0) {
                progressFragment.setProgress((int) (progress * 100));
            }
        }
    }

    @Override
    public void onCutResult(String fileName) {
        // A null name means the cut failed, which shows an error toast and closes the screen.
        if (fileName != null) {
            if (progressFragment != null && progressFragment.isVisible()) {
                progressFragment.dismissAllowingStateLoss();
            }
            VideoSaveDialog videoSaveDialog = VideoSaveDialog.newInstance(fileName);
            getSupportFragmentManager().beginTransaction().add(videoSaveDialog, null).commit();
            // Both choices close the screen. Share sends the new file.
            videoSaveDialog.setListener(new VideoSaveDialog.ShareListener() {
                @Override
                public void onShare(String savePath) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setMediaType(1);
                    mediaItem.setPath(savePath);
                    LockStateUtil.shareItem(VideoCutActivity.this, mediaItem);
                    AndroidUtil.end(VideoCutActivity.this);
                }

                @Override
                public void onDelete() {
                    AndroidUtil.end(VideoCutActivity.this);
                }
            });
        } else {
            ToastUtil.show(this, R.string.video_cut_error);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_back) {
            onBackPressed();
        } else if (id == R.id.video_cut_container) {
            mediaPlayer.toggleControls();
        } else if (id == R.id.video_cut_play) {
            mediaPlayer.play();
        } else if (id == R.id.title_save) {
            saveCut();
        }
    }

    /**
     * The cut starts only after the rename dialog confirms a name, and the output goes under
     * StorageConfig.CUT_FOLDER.
     */
    private void saveCut() {
        RenameVideoDialog renameDialog = RenameVideoDialog.newInstance(mediaItem);
        renameDialog.setListener(new RenameVideoDialog.OnNameConfirmedListener() {
            @Override
            public void onConfirm(String name) {
                String filePath = StorageConfig.CUT_FOLDER + "/" + name;
                cutVideo(filePath);
                progressFragment = CutProgressDialog.newInstance();
                getSupportFragmentManager().beginTransaction().add(progressFragment, null).commit();
            }
        });
        getSupportFragmentManager().beginTransaction().add(renameDialog, null).commit();
    }

    private void cutVideo(String path) {
        // Returns without starting a second cut while VideoCutter reports one already running.
        if (VideoCutter.isRunning()) {
            return;
        }
        // Bounds are read from the range view's current handles, as long milliseconds, not from
        // the player.
        long leftTime = (long) (rangeView.getLeftRange() * mediaItem.getDuration());
        long rightTime = (long) (rangeView.getRightRange() * mediaItem.getDuration());
        if (Logger.DEBUG) {
            Log.e("VideoCutter", "leftTime:" + FormatUtil.formatDuration(leftTime));
            Log.e("VideoCutter", "rightTime:" + FormatUtil.formatDuration(rightTime));
        }
        cutter = new VideoCutter();
        // Passing this as the listener routes progress and the result to onProgress and
        // onCutResult; the preview is then paused.
        cutter.cut(this, mediaItem, path, leftTime, rightTime, this);
        mediaPlayer.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses preview whenever the screen leaves the foreground.
        mediaPlayer.pause();
    }

    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        controlContainer.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and thumbnail loader, plus the cutter if a cut was ever started.
        mediaPlayer.release();
        thumbnailLoader.release();
        if (cutter != null) {
            cutter.release();
        }
    }

    public static void start(Activity activity, MediaItem mediaItem) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        // Stored under the same "video" key that onPreCreate reads back.
        intent.putExtra("video", mediaItem);
        activity.startActivity(intent);
    }
}
