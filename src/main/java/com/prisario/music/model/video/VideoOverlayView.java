/*
 * Builds the video player's on-screen overlay: it inflates the controller layout, wires the
 * buttons, the seek bar and the hold-to-repeat rewind and forward buttons, and mirrors playback
 * state it receives as EventBus events. Playback commands and state queries go to the
 * AudioController singleton, and user choices are stored in VideoSettings. Seeking flags, tips,
 * lock state, dialogs and capture go to a VideoController, which must be set before the view is
 * attached. Visibility rests on two flags: controlsVisible for the full overlay and controlsHidden
 * for a reduced bottom bar that shows only the seek bar. Touches restart a 3-second auto-hide
 * timer while playing, and orientation changes rebuild the bottom bar's constraints.
 */
package com.prisario.music.model.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.video.ui.OverlayAnimator;

import app.bookmark.Bookmark;

import org.greenrobot.eventbus.EventBus;

import app.util.ClickThrottle;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.video.ContinuePlayView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.video.VideoPlayActivity;

import util.DensityUtil;
import utils.DeviceUtils;
import util.DrawableFactory;
import app.util.ScreenUtil;
import app.util.ToastUtil;

import playevent.FastForwardEvent;
import event.MediaPreparedEvent;
import event.MusicProgressEvent;
import event.SpeedChangedEvent;
import events.VideoStateEvent;
import event.VolumeChangedEvent;

import androidx.appcompat.content.res.AppCompatResources;

import free.mediaplayer.hd.video.player.R;

import media.MusicChangedEvent;

import app.player.page.PlayerMenuFragment;

import org.greenrobot.eventbus.Subscribe;

import app.player2.AudioController;
import app.player2.VolumeHelper;

import app.base.Themeable;

import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;

import touch.SeekGestureListener;

import app.settings.FormatUtil;
import app.settings.MediaUtils;
import app.settings.OverlayPermissionHelper;
import app.settings.PanelUtils;
import app.settings.VideoSettings;

import java.util.List;

/**
 * Acts as click listener, seek bar listener and gesture callback at once, so every control in the
 * inflated layout reports back to this one object and shares its visibility flags.
 */
public class VideoOverlayView extends FrameLayout implements Themeable, View.OnClickListener, SeekGestureListener.Callback, SeekBar2.OnSeekBarChangeListener {

    /**
     * Set by casting the constructor's context, so this view can only be inflated inside a
     * VideoPlayActivity; any other context throws ClassCastException.
     */
    private VideoPlayActivity activity;
    private View leftView, topView, rightView;
    private ConstraintLayout bottomView;
    private MediaItem mediaItem;
    private View bottomController;
    private TextView titleText;
    private TextView currentTimeText, maxTimeText, residueTimeText;
    private ViewSwitcher timeSwitcher;
    private TextView landResidueTimeText;
    private ViewSwitcher landTimeSwitcher;
    private TextView landCurrentTimeText, landMaxTimeText;
    private TextView speedText, landSpeedText;
    private SeekBar2 seekBar;
    private ImageView playButton, volumeButton;
    private LinearLayout timingParent;
    private TextView timingText;
    private OverlayAnimator autoHideHelper;
    private ImageView scaleButton;
    private ImageView forwardButton, rewindButton;
    /**
     * Injected through setController. isLocked, onMusicProgressChanged and the seek callbacks
     * dereference it, and onAttachedToWindow reaches both of the first two, so it must be set
     * before the view is attached.
     */
    private VideoController controller;
    private ImageView lockedButton;
    private ContinuePlayView continuePlayView;

    private ImageView rotateButton;

    private VideoDisplayView displayView;

    /**
     * True while the full overlay (top, left, right and bottom) is shown. Cleared by hideControls
     * and set by showControls and restoreControls.
     */
    private boolean controlsVisible = false;
    /**
     * True after showControlsBar has put the bottom area into its reduced, seek-bar-only form.
     * restoreControls and hideBottomBar clear it.
     */
    private boolean controlsHidden = false;

    /**
     * Indexed by aspect mode. It runs parallel to ratioNames, so both arrays must keep the same
     * length and order. The scale button cycles modes 0..7 using this length.
     */
    private int[] ratioIcons = new int[] { R.drawable.video_vector_ratio_best, R.drawable.video_vector_ratio_fill,
            R.drawable.video_vector_ratio_original, R.drawable.video_vector_ratio_189,
            R.drawable.video_vector_ratio_169, R.drawable.video_vector_ratio_43,
            R.drawable.video_vector_ratio_fill_h, R.drawable.video_vector_ratio_fill_v };
    /**
     * Tip text for each aspect mode, at the same index as the icon in ratioIcons.
     */
    private int[] ratioNames = new int[] { R.string.best_fit, R.string.fill, R.string.ratio_original,
            R.string.ratio189, R.string.ratio169, R.string.ratio43, R.string.fit_horizontal, R.string.fit_vertical, };

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (VideoPlayActivity) context;
        // Inflates into this FrameLayout itself, so every later findViewById searches the inflated
        // layout.
        inflate(context, R.layout.layout_video_overlay_controller, this);
        // Takes this view as its target for the show and hide animations used by hideControls,
        // showControls and the bottom-bar methods.
        autoHideHelper = new OverlayAnimator(this);

        leftView = findViewById(R.id.video_overlay_Left);
        topView = findViewById(R.id.video_overlay_top);
        rightView = findViewById(R.id.video_overlay_right);
        bottomView = findViewById(R.id.video_overlay_bottom);
        // Needs bottomView assigned on the previous line, because it edits that view's layout
        // params.
        updateBottomLayoutMargin(isLandscapeLayout());
        bottomController = findViewById(R.id.video_overlay_bottom_controller);

        titleText = findViewById(R.id.video_overlay_title);

        currentTimeText = findViewById(R.id.video_overlay_current_time);
        maxTimeText = findViewById(R.id.video_overlay_max_time);
        residueTimeText = findViewById(R.id.video_overlay_residue_time);
        timeSwitcher = findViewById(R.id.time_switcher);
        timeSwitcher.setInAnimation(activity, R.anim.fade_in);
        timeSwitcher.setOutAnimation(activity, R.anim.fade_out);
        // The saved index is 0 or 1 (toggleTimeSwitcher writes only these), picking
        // elapsed-versus-remaining for the initial child.
        timeSwitcher.setDisplayedChild(VideoSettings.getInstance().getPlayTimeShowIndex());
        timeSwitcher.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Portrait switcher: flips the shared setting and advances only this switcher.
                toggleTimeSwitcher(false);
            }
        });


        landResidueTimeText = findViewById(R.id.land_video_overlay_residue_time);
        landTimeSwitcher = findViewById(R.id.land_time_switcher);
        landTimeSwitcher.setInAnimation(activity, R.anim.fade_in);
        landTimeSwitcher.setOutAnimation(activity, R.anim.fade_out);
        // Both switchers start from the same saved index so they agree until one is tapped.
        landTimeSwitcher.setDisplayedChild(VideoSettings.getInstance().getPlayTimeShowIndex());
        landTimeSwitcher.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleTimeSwitcher(true);
            }
        });

        landCurrentTimeText = findViewById(R.id.land_video_overlay_current_time);
        landMaxTimeText = findViewById(R.id.land_video_overlay_max_time);

        speedText = findViewById(R.id.video_overlay_speed);
        speedText.setOnClickListener(this);
        // The speed label exists in both layouts but stays GONE on devices without speed support.
        speedText.setVisibility(DeviceUtils.isSpeedSupported()? View.VISIBLE : View.GONE);

        landSpeedText = findViewById(R.id.land_video_overlay_speed);
        landSpeedText.setOnClickListener(this);
        landSpeedText.setVisibility(DeviceUtils.isSpeedSupported()? View.VISIBLE : View.GONE);

        seekBar = findViewById(R.id.video_overlay_seek);
        seekBar.setOnSeekBarChangeListener(this);

        playButton = findViewById(R.id.video_overlay_play);
        playButton.setOnClickListener(this);

        lockedButton = findViewById(R.id.video_overlay_locked);
        lockedButton.setOnClickListener(this);

        volumeButton = findViewById(R.id.video_overlay_volume);
        volumeButton.setOnClickListener(this);

        timingParent = findViewById(R.id.video_overlay_timing_parent);
        ImageView timingImage = findViewById(R.id.video_overlay_timing);
        timingText = findViewById(R.id.tv_timing);

        findViewById(R.id.video_overlay_back).setOnClickListener(this);

        findViewById(R.id.video_overlay_setting).setOnClickListener(this);

        findViewById(R.id.video_overlay_unlocked).setOnClickListener(this);

        rotateButton = findViewById(R.id.video_overlay_rotate);
        rotateButton.setOnClickListener(this);
        // Sets the rotate icon to match the stored orientation mode before the first click.
        PanelUtils.updateRotateIcon(rotateButton);

        findViewById(R.id.video_overlay_float).setOnClickListener(this);

        findViewById(R.id.video_overlay_capture).setOnClickListener(this);
        scaleButton = findViewById(R.id.video_overlay_scale);
        scaleButton.setOnClickListener(this);

        findViewById(R.id.video_overlay_previous).setOnClickListener(this);
        findViewById(R.id.video_overlay_next).setOnClickListener(this);
        findViewById(R.id.video_overlay_queue).setOnClickListener(this);

        rewindButton = findViewById(R.id.video_overlay_rewind);
        // Each button gets its own gesture listener, which calls back into this view as its
        // Callback. onSeekRepeat then tells rewind from forward by the view id.
        rewindButton.setOnTouchListener(new SeekGestureListener(this));

        forwardButton = findViewById(R.id.video_overlay_fast_forward);
        forwardButton.setOnTouchListener(new SeekGestureListener(this));
        // Must run after both rewind and forward buttons are assigned, since it sets images on
        // both.
        updateSeekIcons(VideoSettings.getInstance().getFastForwardTime());

        applyTheme(ThemeManager.getInstance().getTheme());

        continuePlayView = findViewById(R.id.contine_play);
        continuePlayView.setActivity(activity);
        continuePlayView.hide();
        // controlsVisible is still false here, so the continue-play view starts with its 16dp
        // bottom margin.
        setContinuePlayMargin(isControlsVisible());
    }

    /**
     * Landscape gives the bottom bar 30dp side margins, so seek bar and buttons keep clear of the
     * screen edges. Portrait resets them to 0. The params must be set back for the change to take
     * effect.
     */
    private void updateBottomLayoutMargin(boolean isLandscape) {
        FrameLayout.LayoutParams lp = (LayoutParams) bottomView.getLayoutParams();
        if (isLandscape) {
            lp.leftMargin = DensityUtil.dp2px(activity, 30f);
            lp.rightMargin = DensityUtil.dp2px(activity, 30f);
        } else {
            lp.leftMargin = 0;
            lp.rightMargin = 0;
        }
        bottomView.setLayoutParams(lp);
    }

    /**
     * fastTimeIndex indexes the forword_id and rewind_id typed arrays. It is the same index
     * onSeekRepeat uses into fast_time, so the icons match the seek step. A missing entry yields
     * resource id 0.
     */
    private void updateSeekIcons(int fastTimeIndex) {
        TypedArray forwardArray = getResources().obtainTypedArray(R.array.forword_id);
        forwardButton.setImageResource(forwardArray.getResourceId(fastTimeIndex, 0));
        // TypedArrays are pooled and must be recycled after reading.
        forwardArray.recycle();

        TypedArray rewindArray = getResources().obtainTypedArray(R.array.rewind_id);
        rewindButton.setImageResource(rewindArray.getResourceId(fastTimeIndex, 0));
        rewindArray.recycle();
    }

    /**
     * When controls are visible the continue-play prompt sits flush (0). Otherwise it gets a 16dp
     * bottom margin.
     */
    private void setContinuePlayMargin(boolean visible) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) continuePlayView.getLayoutParams();
        lp.bottomMargin = visible ? 0 : DensityUtil.dp2px(activity, 16f);
        continuePlayView.setLayoutParams(lp);
    }

    /**
     * Landscape layout needs both a landscape screen and an activity that is not forcing its
     * portrait layout.
     */
    private boolean isLandscapeLayout() {
        return ScreenUtil.isLandscape(activity) && !activity.isPortraitLayout();
    }

    // 切换剩余时间-播放时间
    private void toggleTimeSwitcher(boolean isLand) {
        // Toggles the stored index between 0 and 1. For example, 0 becomes 1, and any value other
        // than 0 becomes 0.
        int nextTimeIndex = VideoSettings.getInstance().getPlayTimeShowIndex() == 0 ? 1 : 0;
        VideoSettings.getInstance().setPlayTimeShowIndex(nextTimeIndex);
        if (isLand) {
            // Only the switcher for the current layout is advanced. switchTimeViews copies its
            // displayed child to the other one on the next orientation change.
            landTimeSwitcher.showNext();
        } else {
            timeSwitcher.showNext();
        }
    }

    /**
     * Shows exactly one of the two time switchers and copies the displayed child from the one
     * going away, so the elapsed/remaining choice survives rotation.
     */
    private void switchTimeViews(boolean isLand) {
        // 横竖屏切换时剩余时间-播放时间的显示
        landTimeSwitcher.setVisibility(isLand ? View.VISIBLE : View.GONE);
        timeSwitcher.setVisibility(isLand ? View.GONE : View.VISIBLE);
        if (isLand) {
            landTimeSwitcher.setDisplayedChild(timeSwitcher.getDisplayedChild());
        } else timeSwitcher.setDisplayedChild(landTimeSwitcher.getDisplayedChild());
    }
    /**
     * 修改底部进度条和按钮布局
     */
    private void updateLandscapeLayout(boolean isLand) {
        // 计算布局
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning starts from the bottom bar's current constraints, so only the seek bar's left,
        // right and top anchors below are changed.
        constraintSet.clone(bottomView);

        if (isLand) {
            // Landscape: the seek bar spans between the elapsed-time label on its left and the
            // time switcher on its right.
            constraintSet.connect(seekBar.getId(), ConstraintSet.LEFT, landCurrentTimeText.getId(), ConstraintSet.RIGHT,
                    0);
            constraintSet.connect(seekBar.getId(), ConstraintSet.RIGHT, landTimeSwitcher.getId(), ConstraintSet.LEFT, 0);
        } else {
            // Portrait: the seek bar runs from the bar's left edge to the speed label.
            constraintSet.connect(seekBar.getId(), ConstraintSet.LEFT, bottomView.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(seekBar.getId(), ConstraintSet.RIGHT, speedText.getId(), ConstraintSet.LEFT, 0);
        }
        constraintSet.connect(seekBar.getId(), ConstraintSet.TOP, bottomView.getId(), ConstraintSet.TOP, 0);

        constraintSet.applyTo(bottomView);

        // 横竖屏切换时播放进度的显示
        landCurrentTimeText.setVisibility(isLand ? View.VISIBLE : View.GONE);
        currentTimeText.setVisibility(isLand ? View.GONE : View.VISIBLE);
        // Speed support overrides orientation: unsupported devices keep both speed labels hidden
        // in either layout.
        if (!DeviceUtils.isSpeedSupported()) {
            speedText.setVisibility(View.GONE);
            landSpeedText.setVisibility(View.GONE);
        }else {
            speedText.setVisibility(isLand ? View.GONE : View.VISIBLE);
            landSpeedText.setVisibility(isLand ? View.VISIBLE : View.GONE);
        }
        // 横竖屏切换时剩余时间-播放时间的显示
        switchTimeViews(isLand);
    }

    /**
     * Marks the controller as seeking and positions the preview at the thumb while the user drags.
     */
    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        controller.setSeeking(true);
        controller.updateThumbPosition(seekBar.getThumbCenter());
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        // While buffering, a release outside the buffered range snaps to the range start instead
        // of the dragged position.
        if (AudioController.getInstance().isBuffering() && !AudioController.getInstance().isInRange(seekBar.getProgress())) {
            AudioController.getInstance().seekTo(AudioController.getInstance().getRangeStart(), false);
        } else {
            AudioController.getInstance().seekTo(seekBar.getProgress(), false);
        }
        controller.updateThumbPosition(seekBar.getThumbCenter());
        controller.setSeeking(false);
        // If the drag happened in the reduced bar, the bar is hidden again once the seek is
        // issued.
        if (controlsHidden) hideBottomBar(true);
    }

    /**
     * Locked mode shows a thin bar without a thumb: 12dp tall, or 48dp while a gesture seek is
     * running. The bottom padding there is a quarter of 16dp (4dp) instead of half (8dp). Unlocked
     * mode restores the thumb, a 48dp height and 10dp seek bar padding.
     */
    public void updateSeekBarLayout() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        int margin16 = DensityUtil.dp2px(activity, 16);

        if (isLocked()) {
            if (seekBar.isGestureSeeking()) {
                lp.height = DensityUtil.dp2px(activity, 48f);
            } else lp.height = DensityUtil.dp2px(activity, 12f);

            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setDrawThumb(false);
            bottomView.setPadding(margin16, margin16 / 2, margin16, margin16 / 4);
        } else {
            seekBar.setDrawThumb(true);
            lp.height = DensityUtil.dp2px(activity, 48f);
            int padding10 = DensityUtil.dp2px(activity, 10);
            seekBar.setPadding(padding10, padding10, padding10, padding10);
            bottomView.setPadding(margin16, margin16 / 2, margin16, margin16 / 2);
        }
        seekBar.setLayoutParams(lp);
    }

    /**
     * Undoes showControlsBar. It works only while controlsHidden is set, bringing back the speed
     * label, the bottom buttons and the time views for the current layout. updateView decides
     * whether the display view ends up visible or gone.
     */
    public void restoreControls(boolean updateView) {
        if (controlsHidden) {
            controlsHidden = false;
            if (isLandscapeLayout()) {
                landSpeedText.setVisibility(DeviceUtils.isSpeedSupported()? View.VISIBLE : View.GONE);
            }else {
                speedText.setVisibility(DeviceUtils.isSpeedSupported()? View.VISIBLE : View.GONE);
            }
            bottomController.setVisibility(View.VISIBLE);
            if (isLandscapeLayout()) {
                landCurrentTimeText.setVisibility(View.VISIBLE);
                landTimeSwitcher.setVisibility(View.VISIBLE);
            } else {
                currentTimeText.setVisibility(View.VISIBLE);
                timeSwitcher.setVisibility(View.VISIBLE);
            }
            controlsVisible = true;
            updateSeekBarLayout();

            // The display view is made visible and then set again below from updateView. The
            // second setting is the one that holds.
            if (displayView != null) {
                displayView.setVisibility(View.VISIBLE);
            }
            seekBar.setEnabled(true);
            if (displayView != null) {
                displayView.setVisibility(updateView ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouchForAutoHide(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With anim, the helper hides all the views. Without it, the views, system UI and
     * continue-play margin are changed here directly. Both paths clear controlsVisible and cancel
     * any pending auto-hide.
     */
    public void hideControls(boolean anim) {
        if (anim) {
            autoHideHelper.hideAll();
        } else {
            topView.setVisibility(View.GONE);
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            // The lock button is hidden only while locked, because when unlocked it is not part of
            // the overlay.
            if (isLocked()) {
                lockedButton.setVisibility(View.GONE);
            }
            setContinuePlayMargin(false);
            PanelUtils.setSystemUiHidden(activity, true);
        }
        controlsVisible = false;
        removeCallbacks(hideRunnable);
        if (displayView != null) {
            displayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A press cancels running animations and the pending hide. A release re-arms the hide for 3000
     * ms, but only while playing, so paused video keeps its controls.
     */
    protected void handleTouchForAutoHide(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            autoHideHelper.cancelAnimations();
            removeCallbacks(hideRunnable);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideRunnable);
            if (AudioController.getInstance().isPlaying()) postDelayed(hideRunnable, 3000);
        }
    }

    /**
     * Leaves reduced mode: animates the bottom bar away only if it was in reduced mode, then hides
     * it and clears the flag, whether or not the animation ran.
     */
    public void hideBottomBar(boolean anim) {
        if (controlsHidden && anim) {
            autoHideHelper.hideBottom();
        }
        seekBar.setEnabled(true);
        controlsHidden = false;
        PanelUtils.setSystemUiHidden(activity, true);
        if (bottomView.getVisibility() == View.VISIBLE) {
            bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Posted 3000 ms after a release, a play press or showControls while playing. It hides the
     * system UI and the overlay with animation.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            PanelUtils.setSystemUiHidden(activity, true);
            hideControls(true);
        }
    };

    public View getBottomView() {
        return bottomView;
    }

    public View getLeftView() {
        return leftView;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public View getRightView() {
        return rightView;
    }

    public SeekBar2 getSeekBar() {
        return seekBar;
    }

    /**
     * Looked up on each call, not cached, and returns the container with id fl_thumb.
     */
    public FrameLayout getThumbViewParent() {
        return findViewById(R.id.fl_thumb);
    }

    public View getTopView() {
        return topView;
    }

    /**
     * Lock state lives in the controller, so this throws if called before setController.
     */
    public boolean isLocked() {
        return controller.isLocked();
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    @Override
    public void onSeekRepeat(View view, int repeat) {
        // fast_time holds the step per press in seconds, chosen by the saved fast-forward index.
        // For example, a 10 s step with repeat 3 moves 10 * 1000 * 3 = 30000 ms.
        int time = getResources().getIntArray(R.array.fast_time)[VideoSettings.getInstance().getFastForwardTime()];
        int targetPosintion;
        if (view.getId() == R.id.video_overlay_rewind) {
            // While buffering, rewinding cannot go below the buffered range start. Otherwise the
            // floor is 0.
            int rewingStart = AudioController.getInstance().isBuffering() ?
                    AudioController.getInstance().getRangeStart() : 0;
            targetPosintion = Math.max(rewingStart,
                    AudioController.getInstance().getPlayPosition() - time * 1000 * repeat);
            // Reaching 0 outside buffering shows the "at start" toast. Reaching the range start
            // while buffering shows the tip with 0 repeats. The seek at the end of the method
            // still runs in all three cases.
            if (targetPosintion == 0 && !AudioController.getInstance().isBuffering()) {
                ToastUtil.show(activity, R.string.video_play_rewind_start);
            } else if (targetPosintion == rewingStart && AudioController.getInstance().isBuffering()) {
                controller.showFastSeekTip(false, 0);
            } else controller.showFastSeekTip(false, repeat);
        } else if (view.getId() == R.id.video_overlay_fast_forward) {
            // While buffering, forwarding stops at the buffered range end. Otherwise it stops at
            // the media duration.
            int fastEnd = AudioController.getInstance().isBuffering() ?
                    AudioController.getInstance().getRangeEnd() : mediaItem.getDuration();
            targetPosintion = Math.min(fastEnd,
                    AudioController.getInstance().getPlayPosition() + time * 1000 * repeat);
            // Hitting the exact duration seeks to duration - 1 with the second argument true, then
            // returns before the normal seek. The end toast is skipped when the queue's loop mode
            // is 3.
            if (targetPosintion == mediaItem.getDuration()) {
                if (AudioController.getInstance().getQueueConfig().getLoopMode() != 3)
                    ToastUtil.show(activity, R.string.video_play_fast_end);
                AudioController.getInstance().seekTo(mediaItem.getDuration() - 1, true);
                return;
            }
            // At the buffered end the tip shows 0 repeats and the method returns without seeking.
            if (targetPosintion == fastEnd && AudioController.getInstance().isBuffering()) {
                controller.showFastSeekTip(true, 0);
                return;
            }
            controller.showFastSeekTip(true, repeat);
        } else {
            return;
        }
        AudioController.getInstance().seekTo(targetPosintion, false);
    }

    /**
     * Enters reduced mode: the bottom bar shows only the seek bar, which is enabled only when
     * unlocked. The time views are hidden when locked. The speed label, bottom buttons and display
     * view are hidden.
     */
    public void showControlsBar(boolean anim) {
        if (this.bottomView.getVisibility() == View.GONE) {
            this.bottomView.setVisibility(View.VISIBLE);
        }
        // The show animation runs only when entering reduced mode, not when already in it.
        if (!controlsHidden && anim) {
            autoHideHelper.showBottom();
        }
        seekBar.setEnabled(!isLocked());
        if (isLandscapeLayout()) {
            landCurrentTimeText.setVisibility(isLocked() ? View.GONE : View.VISIBLE);
            landTimeSwitcher.setVisibility(isLocked() ? View.GONE : View.VISIBLE);
        } else {
            currentTimeText.setVisibility(isLocked() ? View.GONE : View.VISIBLE);
            timeSwitcher.setVisibility(isLocked() ? View.GONE : View.VISIBLE);
        }
        updateSeekBarLayout();
        controlsHidden = true;
        (isLandscapeLayout() ? landSpeedText : speedText).setVisibility(View.GONE);
        bottomController.setVisibility(View.GONE);
        if (displayView != null) {
            displayView.setVisibility(View.GONE);
        }
    }

    public void removeHideCallback() {
        if (hideRunnable != null) removeCallbacks(hideRunnable);
    }

    /**
     * aspectRatio must be a valid index into ratioIcons and ratioNames (0..7). showNext also shows
     * that mode's name as a tip.
     */
    public void setAspectRatio(int aspectRatio, boolean showNext) {
        if (scaleButton != null) {
            scaleButton.setImageResource(ratioIcons[aspectRatio]);
            if (showNext) this.controller.showTip(activity.getString(ratioNames[aspectRatio]));
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(this, new ThemeListener() {

            @Override
            public boolean applyViewTheme(Theme theme, Object tag, View view) {
                // Only the view tagged "playSeekBar" is restyled. Its track is 0x4DFFFFFF (white
                // at about 30% alpha), and its progress and thumb take the theme colour with a 4dp
                // stroke.
                if ("playSeekBar".equals(tag)) {
                    int color = theme.getThemeColor();
                    int stroke = DensityUtil.dp2px(view.getContext(), 4f);
                    SeekBar2 seekBar = (SeekBar2) view;
                    seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(0x4DFFFFFF, color, stroke));
                    seekBar.setThumbOverlayColor(ColorStateList.valueOf(color));
                }
                return false;
            }
        });
    }

    @Override
    public void onThemeChanged(Object tag) {

    }

    /**
     * The views are made visible only when the overlay was hidden. The rest always runs: the
     * auto-hide restarts for 3000 ms while playing, the display view is hidden, and the
     * continue-play margin is cleared.
     */
    public void showControls(boolean anim) {
        if (!controlsVisible) {
            this.setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            bottomController.setVisibility(View.VISIBLE);
            (isLandscapeLayout() ? landSpeedText : speedText).setVisibility(DeviceUtils.isSpeedSupported()? View.VISIBLE : View.GONE);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            if (anim) {
                autoHideHelper.showAll();
            }
        }
        controlsVisible = true;
        updateSeekBarLayout();
        autoHideHelper.cancelAnimations();
        removeCallbacks(hideRunnable);
        boolean hasResume = AudioController.getInstance().isPlaying();
        if (hasResume) postDelayed(hideRunnable, 3000);
        if (displayView != null) {
            displayView.setVisibility(View.GONE);
        }
        setContinuePlayMargin(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replays the current player state through the same handlers the EventBus would call, so
        // the overlay is correct before any new event arrives. The second argument is the negation
        // of isPrepared(). onMediaPrepared fills the duration only when the event reports not
        // prepared.
        onMediaPrepared(MediaPreparedEvent.create(AudioController.getInstance().getCurrentItem(),
                !AudioController.getInstance().isPrepared()));
        onMusicProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));
        onMusicStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
        // Runs the orientation logic once on attach, since configuration callbacks fire only on
        // later changes.
        onConfigurationChanged(getResources().getConfiguration());

        onVolumeChanged(new VolumeChangedEvent(VolumeHelper.getInstance().getVolume()));
        // Uses the saved speed when speed saving is on. Otherwise it uses the player's value from
        // getVolumeRatio(1). onMediaItemChange repeats the same choice.
        onSpeedChanged(SpeedChangedEvent.of(VideoSettings.getInstance().isPlaySpeedSave()
                ? VideoSettings.getInstance().getPlaySpeed()
                : AudioController.getInstance().getVolumeRatio(1)));
        // Registering only after the replay lets live events take over from here. The matching
        // unregister is in onDetachedFromWindow.
        EventBus.getDefault().register(this);
        // Starts hidden without animation, which needs the controller already set because
        // hideControls checks isLocked.
        hideControls(false);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onClick(View v) {
        // While the overlay is hidden and unlocked, any tap only reveals the controls, so hidden
        // buttons never act on the first touch.
        if (!controlsVisible && !isLocked()) {
            toggleControls();
            return;
        }
        switch (v.getId()) {
        case R.id.video_overlay_back:
            activity.finish();
            break;
        case R.id.video_overlay_rotate:
            // Cycles the stored mode 0 to 2 to 1 to 0, which here means full sensor, then sensor
            // landscape, then sensor portrait. The icon and toast follow the new mode.
            switch (VideoSettings.getInstance().getScreenOrientation()) {
            case 0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                VideoSettings.getInstance().setScreenOrientation(2);
                rotateButton.setImageResource(R.drawable.video_ic_player_screen_landscape);
                ToastUtil.show(activity, R.string.video_settings_screen_orientation_case3);
                break;
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                VideoSettings.getInstance().setScreenOrientation(0);
                rotateButton.setImageResource(R.drawable.video_ic_player_screen_rotate);
                ToastUtil.show(activity, R.string.video_settings_screen_orientation_case1);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                VideoSettings.getInstance().setScreenOrientation(1);
                rotateButton.setImageResource(R.drawable.video_ic_player_screen_portrait);
                ToastUtil.show(activity, R.string.video_settings_screen_orientation_case2);
                break;
            }
            break;
        case R.id.video_overlay_scale:
            // Advances to the next aspect mode and wraps to 0 after the last, for example mode 7 +
            // 1 = 8, which is >= 8, so it becomes 0.
            int mode = activity.getAspectMode() + 1;
            if (mode >= ratioIcons.length) {
                mode = 0;
            }
            VideoSettings.getInstance().setAspectRatio(mode);
            activity.applyAspectMode(mode, true, true);
            break;
        case R.id.video_overlay_queue:
            controller.showQueue();
            break;
        case R.id.video_overlay_capture:
            this.controller.capture(this.mediaItem);
            break;
        case R.id.video_overlay_float:
            // Floating playback starts only with overlay permission. Otherwise permission is
            // requested.
            if (OverlayPermissionHelper.hasPermission(activity)) {
                AudioController.getInstance().showFloating(true);
            } else OverlayPermissionHelper.requestPermission(activity, true);
            break;
        case R.id.video_overlay_play:
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pause();
                // Pausing cancels auto-hide so the controls stay up. Playing arms it for 3000 ms.
                removeCallbacks(hideRunnable);
            } else {
                AudioController.getInstance().playOrStart();
                postDelayed(hideRunnable, 3000);
            }
            break;
        case R.id.video_overlay_previous:
            // Throttled so rapid taps do not skip several items. A queue of one or none shows a
            // toast instead.
            if (!ClickThrottle.shouldAllowClick()) {
                break;
            }
            if (AudioController.getInstance().getQueueCount() <= 1) {
                ToastUtil.show(activity, R.string.player_previous_no_more_tips);
                break;
            }
            // Clears the seek bar's bookmark marks before switching, so the old item's bookmarks
            // do not show on the next one.
            setVideoBookmarks(null);
            AudioController.getInstance().playPrevious();
            break;
        case R.id.video_overlay_next:
            if (!ClickThrottle.shouldAllowClick()) {
                break;
            }
            if (AudioController.getInstance().getQueueCount() <= 1) {
                ToastUtil.show(activity, R.string.player_next_no_more_tips);
                break;
            }
            setVideoBookmarks(null);
            AudioController.getInstance().playNext();
            break;
        case R.id.video_overlay_locked:
            // The lock button's tap unlocks and restores the system UI. The unlocked button below
            // locks and hides it.
            controller.setLocked(false, true);
            PanelUtils.setSystemUiHidden(activity, false);
            break;
        case R.id.video_overlay_unlocked:
            controller.setLocked(true, true);
            PanelUtils.setSystemUiHidden(activity, true);
            break;
        case R.id.video_overlay_setting:
            // The overlay is hidden before the menu fragment opens, so the two do not show at
            // once.
            hideControls(true);
            this.activity.showFragment(new PlayerMenuFragment(), true);
            PanelUtils.setSystemUiHidden(activity, true);
            break;
        case R.id.video_overlay_volume:
            // Toggles mute from the button's selected state. onVolumeChanged also sets this state
            // from the mute status and volume.
            v.setSelected(!v.isSelected());
            AudioController.getInstance().setMuted(v.isSelected(), false);
            break;
        case R.id.land_video_overlay_speed:
        case R.id.video_overlay_speed:
            controller.showSpeedDialog();
            break;
        default:
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // && binds before ||, so the flag is true when the new orientation equals 1
        // (ORIENTATION_PORTRAIT) or the activity forces its portrait layout. Landscape handling
        // below runs only when it is false.
        boolean isLand = newConfig != null && newConfig.orientation == 1 || activity.isPortraitLayout();
        int visible = isLand ? View.GONE : View.VISIBLE;
        // Rewind and forward buttons are shown only in the landscape layout.
        rewindButton.setVisibility(visible);
        forwardButton.setVisibility(visible);
        updateBottomLayoutMargin(!isLand);
        updateLandscapeLayout(!isLand);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFastTimeChange(FastForwardEvent fastTimeEvent) {
        // Keeps the rewind and forward icons in step with a changed seek step.
        updateSeekIcons(fastTimeEvent.getIndex());
    }

    @Subscribe
    public void onMediaItemChange(MusicChangedEvent event) {
        // Refreshes the speed label for the new item. When speed is not saved across items, the
        // controller is also reset to the player's value.
        this.controller.onMediaItemChanged();
        onSpeedChanged(SpeedChangedEvent.of(VideoSettings.getInstance().isPlaySpeedSave()
                ? VideoSettings.getInstance().getPlaySpeed()
                : AudioController.getInstance().getVolumeRatio(1)));
        if (!VideoSettings.getInstance().isPlaySpeedSave()) {
            controller.setSpeed(AudioController.getInstance().getVolumeRatio(1));
        }
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent mediaPreparedEvent) {
        // mediaItem is replaced on every event. onProgressChanged and onSeekRepeat read its
        // duration afterwards.
        mediaItem = mediaPreparedEvent.getMediaItem();
        if (!mediaPreparedEvent.isPrepared()) {
            // Seek bar max and duration labels are filled only when the event reports not
            // prepared, and the landscape label copies the portrait text.
            seekBar.setMax(mediaItem.getDuration());
            maxTimeText.setText(FormatUtil.formatDuration(mediaPreparedEvent.getMediaItem().getDuration()));
            landMaxTimeText.setText(maxTimeText.getText());
        }
        titleText.setText(MediaUtils.getDisplayName(mediaItem));
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent musicProgressEvent) {
        // While the user holds the seek bar its progress is not overwritten. The max is corrected
        // if the duration has changed since preparation.
        if (!seekBar.isPressed()) {
            if (mediaItem != null && mediaItem.getDuration() != seekBar.getMax()) {
                seekBar.setMax(mediaItem.getDuration());
            }
            seekBar.setProgress(musicProgressEvent.getProgress());
        }
        // The status line shown while the controls are hidden follows every event.
        controller.updateDisplay(musicProgressEvent.getProgress());
    }

    @Subscribe
    public void onMusicStateChanged(VideoStateEvent videoStateEvent) {
        // The play button's selected state mirrors whether playback is running.
        playButton.setSelected(videoStateEvent.isPlaying());
    }

    @Subscribe
    public void onSpeedChanged(SpeedChangedEvent speedChangedEvent) {
        if (speedText != null) {
            // The portrait label is formatted with an "X" suffix, and the landscape label copies
            // its text so both always match.
            speedText.setText(String.valueOf(speedChangedEvent.getSpeed()) + "X");
        }
        if (landSpeedText != null)
            landSpeedText.setText(speedText.getText());
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangedEvent volumeChangedEvent) {
        // Shows the muted look when the player is muted or the reported volume is 0.
        volumeButton.setSelected(AudioController.getInstance().isMuted() || volumeChangedEvent.getVolume() == 0);
    }

    public void onActivityResume() {
        // The continue-play prompt shows only when resume setting is 2 and the activity did not
        // come back from floating playback. The from-float flag is then cleared so the next resume
        // is judged fresh.
        if (activity != null && !activity.isFromFloat() && VideoSettings.getInstance().getResumePlayVideo() == 2) {
            continuePlayView.show();
        }
        activity.setFromFloat(false);
    }

    public void showTimingView() {
        timingParent.setVisibility(View.VISIBLE);
        // Remaining time is duration minus current position. For example, 300000 - 120000 = 180000
        // is passed to formatDuration.
        long time = AudioController.getInstance().getCurrentItem().getDuration() - AudioController.getInstance().getPlayPosition();
        timingText.setText(FormatUtil.formatDuration(time));
    }

    public void updateTiming(int what, long second) {
        // The timing row is visible only when what is 0. The text is updated whatever its value.
        timingParent.setVisibility(what == 0 ? View.VISIBLE : View.GONE);
        timingText.setText(FormatUtil.formatDuration(second));
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // Preview and thumb tracking only for drags. Programmatic progress updates just refresh
        // the labels.
        if (fromUser) {
            this.controller.showSeekPreview(this.mediaItem, progress);
            controller.updateThumbPosition(seekBar.getThumbCenter());
        }
        currentTimeText.setText(FormatUtil.formatDuration(progress));
        landCurrentTimeText.setText(currentTimeText.getText());
        // Remaining time is duration minus progress with a leading minus. For example, duration
        // 90000 and progress 30000 gives "-" plus the formatted 60000.
        residueTimeText.setText("-" + FormatUtil.formatDuration(mediaItem.getDuration() - progress));
        landResidueTimeText.setText("-" + FormatUtil.formatDuration(mediaItem.getDuration() - progress));
    }

    public void setController(VideoController controller) {
        this.controller = controller;
    }

    public void setDisplayView(VideoDisplayView displayView) {
        this.displayView = displayView;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setLocked(boolean locked) {
        // Locking shows only the lock button and makes the bottom background transparent. It hides
        // the top, side views and the gradient, then puts the bottom bar into reduced mode.
        // Unlocking restores full controls and the system UI.
        this.lockedButton.setVisibility(locked ? View.VISIBLE : View.GONE);
        autoHideHelper.clearAnimations();
        topView.setVisibility(locked ? View.GONE : View.VISIBLE);
        rightView.setVisibility(locked ? View.GONE : View.VISIBLE);
        leftView.setVisibility(locked ? View.GONE : View.VISIBLE);
        findViewById(R.id.fl_bottom).setBackground(isLocked() ? new ColorDrawable(Color.TRANSPARENT):
                AppCompatResources.getDrawable(getContext(), R.drawable.shape_float_gradient1));
        if (isLocked()) {
            showControlsBar(false);
        } else {
            restoreControls(false);
            PanelUtils.setSystemUiHidden(activity, false);
        }
        // Orientation is touched only in auto mode (0). The other modes already hold a fixed
        // sensor orientation.
        if (VideoSettings.getInstance().getScreenOrientation() == 0) {
            if (locked) {
                if (Build.VERSION.SDK_INT >= 18) {
                    // On API 18 and above, SCREEN_ORIENTATION_LOCKED pins whatever orientation is
                    // current.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                } else {
                    // keep the current orientation while locked
                    int currentOrientation = getResources().getConfiguration().orientation;
                    // Older APIs lack LOCKED, so the current orientation is pinned by hand,
                    // keeping reverse portrait or reverse landscape if that was already requested.
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        int conversionOrientation = activity.getRequestedOrientation();
                        if (conversionOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    public void setVideoBookmarks(List<Bookmark> infos) {
        seekBar.setTagPoints(infos);
    }

    /**
     * When locked, a tap only toggles the lock button and bottom bar, arming auto-hide on show
     * while playing. The full overlay is shown or hidden only when unlocked.
     */
    public void toggleControls() {
        if (isLocked()) {
            if (lockedButton.getVisibility() == View.VISIBLE) {
                lockedButton.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                removeCallbacks(hideRunnable);
                setContinuePlayMargin(false);
            } else {
                lockedButton.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                boolean startHide = AudioController.getInstance().isPlaying();
                if (startHide) postDelayed(hideRunnable, 3000);
                setContinuePlayMargin(true);
            }
        }
        // isLocked is read again here, so the locked branch above never reaches showControls or
        // hideControls.
        if (!controlsVisible) {
            if (!isLocked()) {
                PanelUtils.setSystemUiHidden(activity, false);
                showControls(true);
            }
        } else if (!isLocked()) {
            PanelUtils.setSystemUiHidden(activity, true);
            hideControls(true);
        }
    }


    /**
     * Switches the seek bar to gesture mode with the current item's duration, reveals the reduced
     * bar if the overlay is hidden, then passes the raw event and x position to the seek bar.
     */
    public void onSeekGesture(MotionEvent event, float x) {
        seekBar.setGestureSeeking(true, AudioController.getInstance().getCurrentItem().getDuration());
        if (!isControlsVisible()) {
            showControlsBar(true);
        }
        seekBar.onGestureEvent(event, x);
    }
}
