/*
 * Shows the current item of the shared AudioController as video on a TextureView, with subtitles,
 * bookmarks, an overlay and swappable controller fragments around it. onPreCreate reads the launch
 * extras and puts the controller into video state with no surface. initView builds the
 * VideoController, adds the hidden texture view and registers for events. When the texture becomes
 * available, its Surface goes to the controller and onMediaPrepared sizes and reveals the picture.
 * After that, events drive subtitles, progress and closing, while lifecycle callbacks pause
 * playback on leave and use autoPlay to restart it on the next resume.
 */
package com.prisario.music.activity.video;

import app.base.BaseFragment;
import app.bookmark.Bookmark;
import util.AppContext;
import util.DensityUtil;
import util.Logger;
import app.common.SystemUiUtil;
import app.util.ToastUtil;
import app.library.MediaLibrary;
import media.MusicChangedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import index.BaseIndexFragment;
import app.library.MediaLibrary;
import app.loader.SubtitleLoader;
import app.lyric.LyricFileStore;
import app.model.BackgroundPlayEvent;
import app.model.TextHolder;
import app.model.TextTrackChangedEvent;
import event.MediaDisplayEvent;
import event.MediaPreparedEvent;
import event.MusicProgressEvent;
import playevent.PlayCompleteEvent;
import playevent.PlayStateEvent;
import events.VideoStateEvent;
import app.player.PlayState;
import app.player.page.PlayerMenuFragment;
import app.player.page.VideoHelpFirstFragment;
import app.player2.AudioController;
import app.player2.EventBusHelper;
import app.settings.DisplayHelper;
import app.settings.OverlayPermissionHelper;
import app.settings.PanelUtils;
import app.settings.VideoSettings;
import app.theme.Theme;
import app.subtitle.SubtitleFileEvent;
import app.subtitle.SubtitleLoadEvent;
import app.subtitle.SubtitleOffsetEvent;
import app.subtitle.SubtitlePositionEvent;
import app.subtitle.SubtitleSettingEvent;
import task.DelayedTask;
import app.thread.ThreadPool;
import app.util.MediaItemJson;
import app.video.dialog.VideoDialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.receive.HomeReceiver;
import com.prisario.mediaplayer.model.video.VideoABView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.music.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.video.VideoController;
import com.prisario.music.model.video.VideoOverlayView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends BaseActivity implements EventBusHelper.OnEventListener, TextureView.SurfaceTextureListener {
	/**
	 * Assigned in initView, so every method that delegates to it needs initView to have run first.
	 */
	public VideoController videoController;
	/**
	 * Set from PlayCompleteEvent; when true, onPause and finish record history at position 0
	 * instead of the current position.
	 */
	private boolean playCompleted;
	/**
	 * onPreCreate overwrites this from KEY_AUTO_PLAY (default false). It is set again whenever a
	 * playing item is paused on leaving, and onResume consumes it once to call playOrStart.
	 */
	private boolean autoPlay = true;
	/**
	 * From KEY_CLOSE_MUTE; when set, onResume unmutes the controller if its state is 1.
	 */
	private boolean closeMute;
	/**
	 * Chooses what finish does: false stops and resets playback, true only switches the controller
	 * to background video state.
	 */
	private boolean fromVideoPlayAsAudio;
	private boolean fromFloat;
	/**
	 * True between onResume and onPause; backgroundPlay reads it.
	 */
	private boolean resumed;
	private HomeReceiver homeReceiver;
	/**
	 * playState and playPosition hold the raw values of the last onPlaybackChanged call;
	 * playPosition stores the millisLeft argument unchanged.
	 */
	private int playState;
	private TextureView textureView;
	private VideoOverlayView overlayView;
	private long playPosition;
	/**
	 * Makes backgroundPlay run handleAutoPlayMode once per background spell; onResume clears it.
	 */
	private boolean inBackgroundPlay;
	private SubtitleView subtitleView;
	private SubtitleDragLayout subtitleDragLayout;
	/**
	 * Besides being toggled, this view is passed to every applyVideoScale call.
	 */
	private View nightModeCoverView;
	private FrameLayout fitRootLayout;
	private FrameLayout playerParent;
	private boolean screenLocked = false;
	/**
	 * True at start and again whenever onMediaItemChanged sees a new path; onMediaPrepared reads
	 * it and then clears it.
	 */
	private boolean pendingFirstPrepare = true;
	private int aspectMode = 0;
	private float zoomRatio = 1.0f;

	/**
	 * Set when request code 10119 returns; onRestart consumes it.
	 */
	private boolean overlayPermissionGranted = false;
	/**
	 * Set by backgroundPlay; onResume reads it to decide whether to offer the background-play
	 * dialog.
	 */
	private boolean pendingPlayResume;
	/**
	 * True after entering multi-window; onPause clears it once the screen has left that mode, and
	 * it survives recreation through the saved bundle.
	 */
	private boolean multiWindow;
	/**
	 * Playlist snapshot taken in loadData and written out by onSaveInstanceState.
	 */
	private String playlistJson;

	public boolean stoppedByUser = false;

	/**
	 * Its path is compared in onMediaItemChanged to tell a new video from a refresh of the same
	 * one.
	 */
	private MediaItem currentItem = null;

	/**
	 * Called from onDestroy; the null check covers an activity destroyed before initView reached
	 * registerHomeReceiver.
	 */
	private void unregisterHomeReceiver() {
		if (homeReceiver != null) {
			unregisterReceiver(homeReceiver);
		}
	}

	/**
	 * Acts on the background-play setting: 0 pauses, 1 shows the floating player or asks for
	 * overlay permission, 2 switches the controller to background video state; any other value
	 * does nothing.
	 */
	private void handleAutoPlayMode() {
		switch (VideoSettings.getInstance().getBackgroundPlay()) {
			case 0:
				// Pausing a playing item sets autoPlay, so the next onResume restarts it, and
				// stoppedByUser false marks the pause as not the user's. onPause and onStop use
				// the same three steps.
				if (AudioController.getInstance().isPlaying())
					this.autoPlay = true;
				AudioController.getInstance().pause();
				setStoppedByUser(false);
				break;
			case 1:
				// 已授权：显示悬浮窗
				if (OverlayPermissionHelper.hasPermission(this)) {
					AudioController.getInstance().showFloating(false);
				} else {
					// 未授权：申请权限
					OverlayPermissionHelper.requestPermission(this, true);
				}
				break;
			case 2:
				AudioController.getInstance().applyPlayState(PlayState.videoInBackground());
				if (!AudioController.getInstance().isPlaying()) {
					AudioController.getInstance().pause();
				}
				break;
		}
	}

	/**
	 * Plain launch with closeMute and fromFloat both false. FLAG_ACTIVITY_NEW_TASK is added for
	 * non-Activity contexts, which Android requires when starting an activity from them.
	 */
	public static void startVideo(Context context, boolean autoPlay, boolean fromVideoPlayAsAudio) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("KEY_AUTO_PLAY", autoPlay);
		intent.putExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", fromVideoPlayAsAudio);
		intent.putExtra("KEY_CLOSE_MUTE", false);
		intent.putExtra("KEY_FROM_FLOAT", false);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Same extras as startVideo, except that fromFloat is true and closeMute is passed through so
	 * onResume can unmute.
	 */
	public static void startVideoFromFloat(Context context, boolean autoPlay, boolean fromVideoPlayAsAudio, boolean closeMute) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("KEY_AUTO_PLAY", autoPlay);
		intent.putExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", fromVideoPlayAsAudio);
		intent.putExtra("KEY_CLOSE_MUTE", closeMute);
		intent.putExtra("KEY_FROM_FLOAT", true);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Listens for the system CLOSE_SYSTEM_DIALOGS broadcast, which Android sends when the Home key
	 * or recents is pressed.
	 */
	private void registerHomeReceiver() {
		homeReceiver = new HomeReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		registerReceiver(homeReceiver, intentFilter);
	}

	private void createTextureView() {
		// Detaching the listener before removing an earlier view keeps its callbacks from reaching
		// this activity again.
		if (this.textureView != null && this.textureView.getParent() != null) {
			this.textureView.setSurfaceTextureListener(null);
			((ViewGroup) this.textureView.getParent()).removeView(this.textureView);
		}
		this.textureView = new TextureView(this);
		// Starting size is MATCH_PARENT wide (-1) by 200dp high, centred (17 is Gravity.CENTER).
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, DensityUtil.dp2px(this, 200.0f));
		layoutParams.gravity = 17;
		this.textureView.setLayoutParams(layoutParams);
		// Index 0 places the video under the other children of playerParent, so they draw on top
		// of it.
		this.playerParent.addView(this.textureView, 0);
		// With remembering on, the saved mode is loaded. Otherwise the current mode (0 on a fresh
		// activity) is written back, so the setting always matches the mode in use.
		if (VideoSettings.getInstance().isRememberAspectRatio()) {
			this.aspectMode = VideoSettings.getInstance().getAspectRatio();
		} else {
			VideoSettings.getInstance().setAspectRatio(this.aspectMode);
		}
		this.textureView.setSurfaceTextureListener(this);
		// Kept invisible until onMediaPrepared sets alpha to 1.
		this.textureView.setAlpha(0.0f);
	}

	public void setZoomRatio(float zoomRatio) {
		this.zoomRatio = zoomRatio;
	}

	public void playVideo() {
		this.videoController.play();
	}

	public void pauseVideo() {
		this.videoController.pause();
	}

	public void showControls() {
		this.videoController.showControls();
	}

	public void hideControls() {
		this.videoController.hideControls();
	}

	public void showDefaultPanel() {
		showFragment(VideoHelpFirstFragment.newInstance(), false);
	}

	/**
	 * Snapshots the whole play list as JSON for onSaveInstanceState and returns the bookmarks of
	 * the given item, or an empty list when the argument is null.
	 */
	@Override
	protected Object loadData(Object arg) {
		// 加载当前播放列表
		playlistJson = MediaItemJson.toJson(AudioController.getInstance().getPlayList(false));
		MediaItem mediaItem = (MediaItem) arg;
		List bookmarks = new ArrayList<>();
		if (mediaItem != null) {
			bookmarks = MediaLibrary.queryBookmarks(mediaItem.getPath());
		}
		return bookmarks;
	}

	/**
	 * Replaces whatever is in the controller container, tagged by class name, without a back-stack
	 * entry; commitAllowingStateLoss does not throw if state was already saved.
	 */
	public void showControllerFragment(BaseFragment baseFragment) {
		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		beginTransaction.replace(R.id.video_play_controller_container, baseFragment, baseFragment.getClass().getSimpleName());
		beginTransaction.commitAllowingStateLoss();
	}

	public void updateProgress() {
		this.videoController.updateProgress();
	}

	/**
	 * Hands the bookmark list to the overlay through setBookmarks after a 200 ms delay, scheduled
	 * under the key "update_bookmark".
	 */
	@Override
	protected void onDataLoaded(Object arg, final Object result) {
		final List<Bookmark> bookmarks = (List<Bookmark>) result;
		DelayedTask.schedule("update_bookmark", new Runnable() {
			@Override
			public void run() {
				VideoPlayActivity.this.setBookmarks(bookmarks);
			}
		}, 200);
	}

	/**
	 * Same replace as showControllerFragment, but can add a back-stack entry; onBackPressed pops
	 * those before the controller sees back.
	 */
	@Override
	public void showFragment(BaseIndexFragment baseIndexFragment, boolean addToBackStack) {
		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		beginTransaction.replace(R.id.video_play_controller_container, baseIndexFragment, baseIndexFragment.getClass().getSimpleName());
		if (addToBackStack) {
			beginTransaction.addToBackStack(null);
		}
		beginTransaction.commitAllowingStateLoss();
	}

	public void removeController() {
		// A no-op when the container is empty.
		BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
		if (baseFragment != null) {
			FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			beginTransaction.remove(baseFragment);
			beginTransaction.commitAllowingStateLoss();
		}
	}

	public boolean isStoppedByUser() {
		return stoppedByUser;
	}

	/**
	 * Returns null both when the container is empty and when the lookup throws; the exception is
	 * logged under the tag "MainActivity".
	 */
	public BaseFragment getControllerFragment() {
		try {
			return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
		} catch (Exception e) {
			Logger.error("MainActivity", e);
			return null;
		}
	}

	@Override
	public void onPlaybackChanged(int what, long millisLeft) {
		this.playPosition = millisLeft;
		this.playState = what;
		// Only event code 2 also triggers applyPlaybackState; every code refreshes the playback
		// info.
		if (what == 2) {
			this.videoController.applyPlaybackState();
		}
		this.videoController.refreshPlaybackInfo();
	}

	/**
	 * Identical lookup to getControllerFragment; onKeyDown uses this one.
	 */
	public BaseFragment findControllerFragmentSafe() {
		try {
			return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
		} catch (Exception e) {
			Logger.error("MainActivity", e);
			return null;
		}
	}

	public boolean isControlsVisible() {
		// True when the night-mode cover view is VISIBLE (0).
		return nightModeCoverView.getVisibility() == 0;
	}

	@Subscribe
	public void backgroundPlay(BackgroundPlayEvent backgroundPlayEvent) {
		// Marks a pending offer only when the activity is in front, overlay permission is held and
		// the controller allows background play; onResume turns it into a dialog.
		if (resumed && OverlayPermissionHelper.hasPermission(this) && this.videoController.canPlayInBackground()) {
			pendingPlayResume = true;
		}
		if (!inBackgroundPlay) {
			inBackgroundPlay = true;
			handleAutoPlayMode();
		}
	}

	public int getAspectMode() {
		return aspectMode;
	}

	public int getPlayState() {
		return playState;
	}

	public TextureView getTextureView() {
		return textureView;
	}

	public long getPlayPosition() {
		return playPosition;
	}

	@Override
	public void finish() {
		// Runs the cleanup only while the controller state is 1. In the stop path, history is
		// recorded at 0 for a completed item, sleep timer 1 is closed and any mute is lifted, all
		// before super.finish closes the screen.
		if (AudioController.getInstance().getPlayState().getState() == 1) {
			if (!fromVideoPlayAsAudio) {
				AudioController.getInstance().applyPlayState(PlayState.stopped());
				if (AudioController.getInstance().isPlaying()) {
					AudioController.getInstance().pause();
				}
				AudioController.getInstance().recordHistory(playCompleted ? 0 : AudioController.getInstance().getPlayPosition());
				AudioController.getInstance().closeSleepTimer(1);
				if (AudioController.getInstance().isMuted()) {
					AudioController.getInstance().setMuted(false, true);
				}
			} else {
				AudioController.getInstance().applyPlayState(PlayState.videoInBackground());
			}
		}
		super.finish();
	}

	public VideoOverlayView getOverlayView() {
		return overlayView;
	}

	public float getZoomRatio() {
		return zoomRatio;
	}

	public boolean isFromFloat() {
		return fromFloat;
	}

	public boolean isScreenLocked() {
		return screenLocked;
	}

	/**
	 * A multi-window screen is too small for the landscape controls, so it keeps the portrait
	 * layout whatever its orientation.
	 */
	public boolean isPortraitLayout() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
	}

	private boolean isMultiWindow() {
		return multiWindow;
	}

	private void setMultiWindow(boolean multiWindow) {
		this.multiWindow = multiWindow;
	}

	/**
	 * Remembers entering multi-window, so onPause can tell when the screen left it.
	 */
	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		if (isInMultiWindowMode) {
			setMultiWindow(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked and resultCode is ignored; onRestart confirms the real
		// permission before acting.
		if (requestCode == 10119) {
			overlayPermissionGranted = true;
		}
	}

	/**
	 * The controller gets the first chance at back only when the back stack is empty.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else if (!this.videoController.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		int orientation = configuration.orientation;
		this.videoController.onConfigurationChanged(configuration);
		// Only ORIENTATION_LANDSCAPE (2) and ORIENTATION_PORTRAIT (1) relayout the texture view;
		// the controller is told of every change first.
		if (configuration.orientation == 2 || configuration.orientation == 1) {
			PanelUtils.updateVideoLayout(this, this.textureView, this.aspectMode, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller, then drops the event registration made in initView and the
		// receiver registered there.
		this.videoController.release();

		// 使用事件工具类清理事件监听
		EventBusHelper.getInstance().unregister(this);

		unregisterHomeReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// 24 and 25 are KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN. A PlayerMenuFragment in the
		// container gets the change, otherwise the controller does, and returning true keeps the
		// system from handling the key.
		if (keyCode == 24) {
			if (findControllerFragmentSafe() != null && findControllerFragmentSafe() instanceof PlayerMenuFragment) {
				((PlayerMenuFragment) findControllerFragmentSafe()).changeVolume(true);
			} else {
				this.videoController.adjustVolume(true);
			}
			return true;
		} else if (keyCode == 25) {
			if (findControllerFragmentSafe() != null && findControllerFragmentSafe() instanceof PlayerMenuFragment) {
				((PlayerMenuFragment) findControllerFragmentSafe()).changeVolume(false);
			} else {
				this.videoController.adjustVolume(false);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

	@Subscribe
	public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
		// Any display state other than 1 closes this screen.
		if (mediaDisplayEvent.getDisplay().getState() != 1) {
			finish();
		}
	}

	@Subscribe
	public void onMediaItemChanged(final MusicChangedEvent musicChangedEvent) {
		// Items of a media type other than 1 hand over to MusicPlayActivity in audio state. A new
		// path resets A-B mode, screen lock and the first-prepare flag, and applies the aspect
		// rule used in createTextureView. For example, switching from a.mp4 to b.mp4 resets those,
		// while the same path only refreshes currentItem and rebinds subtitles.
		if (musicChangedEvent.getMediaItem() == null) {
			return;
		}
		if (musicChangedEvent.getMediaItem().getMediaType() != 1) {
			AndroidUtil.start(this, MusicPlayActivity.class);
			AudioController.getInstance().applyPlayState(PlayState.audio());
			AndroidUtil.end(this);
			return;
		}

		if (!this.currentItem.getPath().equals(musicChangedEvent.getMediaItem().getPath())) {
			setPlayerMode(false);
			pendingFirstPrepare = true;
			this.screenLocked = false;
			if (VideoSettings.getInstance().isRememberAspectRatio()) {
				this.aspectMode = VideoSettings.getInstance().getAspectRatio();
			} else {
				VideoSettings.getInstance().setAspectRatio(this.aspectMode);
			}
		}
		this.currentItem = musicChangedEvent.getMediaItem();

		if (this.subtitleDragLayout != null && this.subtitleView != null) {
			this.subtitleDragLayout.setMediaItem(musicChangedEvent.getMediaItem());
			SubtitleLoader.bindSubtitle(musicChangedEvent.getMediaItem(), this.subtitleView);
		}
	}

	@Subscribe
	public void onMediaPlayComplete(PlayCompleteEvent playCompleteEvent) {
		// Stored before finish so finish records history at 0 when the item completed.
		playCompleted = playCompleteEvent.isCompleted();
		finish();
	}

	@Subscribe
	public void onMediaPlayStateChanged(VideoStateEvent mediaPlayStateChangedEvent) {
		subtitleView.setPlaying(mediaPlayStateChangedEvent.isPlaying());
	}

	/**
	 * Preparing events change nothing. pendingFirstPrepare is true for the first prepare of each new
	 * item. It gates the info overlay (only when duration is over 1000) and startLoad, and it
	 * resets zoom to 1.0. It is cleared last because the calls above read it.
	 */
	@Subscribe
	public void onMediaPrepared(MediaPreparedEvent mediaPreparedEvent) {
		if (mediaPreparedEvent.isPrepared()) {
			return;
		}
		if (mediaPreparedEvent.getMediaItem().getDuration() > 1000 && this.pendingFirstPrepare) {
			overlayView.showControls(true);
		}
		if (this.pendingFirstPrepare) {
			reloadData(mediaPreparedEvent.getMediaItem());
		}
		// 刷新视频尺寸与比例
		applyAspectMode(aspectMode, pendingFirstPrepare, false);
		// Reveals the texture view that createTextureView left at alpha 0.
		this.textureView.setAlpha(1.0f);
		pendingFirstPrepare = false;
	}

	@Subscribe
	public void onMusicProgressChanged(MusicProgressEvent musicProgressEvent) {
		subtitleView.setCurrentTime(musicProgressEvent.getProgress());

		if (AudioController.getInstance().isSleepEnabled(1)) {
			updateProgress();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// History is saved on every pause, at 0 when the item completed.
		AudioController.getInstance().recordHistory(playCompleted ? 0 : AudioController.getInstance().getPlayPosition());

		// isInMultiWindowMode needs API 24. If the multiWindow flag is still set but the screen is
		// no longer in multi-window, playback pauses as if leaving, and autoPlay is kept so
		// onResume resumes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (isMultiWindow() && !isInMultiWindowMode()) {
				setMultiWindow(false);
				if (AudioController.getInstance().isPlaying())
					this.autoPlay = true;
				AudioController.getInstance().pause();
				setStoppedByUser(false);
			}
		}
	}

	@Subscribe
	public void onPlayStateChange(PlayStateEvent playStateEvent) {
		// 128 is FLAG_KEEP_SCREEN_ON. It is set while playing; on pause it is cleared only when
		// the follow-sleep setting is off, otherwise the screen stays awake.
		if (playStateEvent.isPlaying()) {
			getWindow().addFlags(128);
		} else if (!VideoSettings.getInstance().isFollowSleep()) {
			getWindow().clearFlags(128);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Continues only after onActivityResult saw request 10119 while the helper still reports
		// an overlay request.
		if (!overlayPermissionGranted || !OverlayPermissionHelper.isRequesting()) {
			return;
		}
		OverlayPermissionHelper.setRequesting(false);

		// After a 500 ms delay on the main thread, the floating player is shown only if permission
		// is really granted, and only then is overlayPermissionGranted cleared.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (OverlayPermissionHelper.hasPermission(VideoPlayActivity.this)) {
					AudioController.getInstance().showFloating(true);
					overlayPermissionGranted = false;
				}
			}
		}, 500);

	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		// 恢复播放列表和播放状态
		super.onRestoreInstanceState(bundle);
		try {
			// Reads the keys written in onSaveInstanceState; any exception, such as missing or
			// malformed data, is logged and the rest of the restore is skipped.
			List<MediaItem> items = MediaItemJson.fromJson(bundle.getString("list"));
			int position = bundle.getInt("position");
			AudioController.getInstance().playList(items, position);
			setMultiWindow(bundle.getBoolean("isInMultiWindowMode"));
			AudioController.getInstance().setPlaySource(bundle.getString("playlistName", ""));
		} catch (Exception e) {
			Logger.info(e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		// The dialog is offered at most once overall, because askAutoPlay is switched off after it
		// is shown, and only when overlay permission is held.
		if (pendingPlayResume && VideoSettings.getInstance().isAskAutoPlay()) {
			if (OverlayPermissionHelper.hasPermission(this)) {
				VideoDialogs.showBackgroundPlayDialog(this);
				VideoSettings.getInstance().setAskAutoPlay(false);
			}
		}
		if (this.videoController.isFullScreen()) {
			PanelUtils.setFullScreen(this, true);
		}
		// Ends the background spell so the next BackgroundPlayEvent runs handleAutoPlayMode again.
		inBackgroundPlay = false;
		this.overlayView.onActivityResume();
		if (AudioController.getInstance().getPlayState().getState() == 1) {
			// autoPlay restarts playback once and is cleared, so later resumes don't restart it
			// unless a pause path sets it again.
			if (this.autoPlay) {
				this.autoPlay = false;
				AudioController.getInstance().playOrStart();
			}
			if (this.closeMute) {
				AudioController.getInstance().setMuted(false, false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// 保存播放列表和播放状态
		try {
			// The key names must match those read in onRestoreInstanceState.
			bundle.putString("list", this.playlistJson);
			bundle.putInt("position", AudioController.getInstance().getQueueIndex());
			bundle.putBoolean("isInMultiWindowMode", isMultiWindow());
			bundle.putString("playlistName", AudioController.getInstance().getPlaySource());
		} catch (Exception e) {
			Logger.info(e.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Pauses only when the app has no started activity left, so moving to another screen of
		// the app keeps playback going; autoPlay is set so the return restarts it.
		if (AudioController.getInstance().getPlayState().getState() == 1 && AppContext.getInstance().getStartedActivityCount() == 0) {
			if (AudioController.getInstance().isPlaying())
				this.autoPlay = true;
			AudioController.getInstance().pause();
			setStoppedByUser(false);
		}
	}

	@Subscribe
	public void onSubtitleDownloadResult(SubtitleFileEvent subtitleFileEvent) {
		String path = subtitleFileEvent.getPath();
		// A null path means the download failed. It is still passed to savePath for the requested
		// video.
		ToastUtil.show(this, path != null ?
				getString(R.string.subtitle_download_succeed, subtitleFileEvent.getSubtitleInfo().getTitle()) : getString(R.string.subtitle_download_failed, subtitleFileEvent.getSubtitleInfo().getTitle()));
		LyricFileStore.savePath(subtitleFileEvent.getRequest().getVideoPath(), path);
		// A subtitle fetched for the playing video is shown at once.
		if (path != null && currentItem != null && TextUtils.equals(currentItem.getPath(), subtitleFileEvent.getRequest().getVideoPath())) {
			currentItem.setSubtitlePath(path);
			SubtitleLoader.bindSubtitle(currentItem, subtitleView);
		}
	}

	@Subscribe
	public void onSubtitleLoadResult(SubtitleLoadEvent subtitleLoadEvent) {
		// After showing the subtitle, an item that asks for it gets the path stored, persisted on
		// the thread pool and announced with SubtitlePositionEvent. Dragging stays enabled only
		// when subtitles are on and one is loaded.
		subtitleView.setSubtitle(subtitleLoadEvent.getMediaItem(), subtitleLoadEvent.getSubtitle());
		// 保存所选字幕的路径
		if (subtitleLoadEvent.getMediaItem() != null && subtitleLoadEvent.getMediaItem().needSaveSubtitle() && subtitleLoadEvent.getSubtitle() != null) {
			MediaItem media = subtitleLoadEvent.getMediaItem();
			media.setSubtitlePath(subtitleLoadEvent.getSubtitle().getPath());
			ThreadPool.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					MediaLibrary.updateItem(media);
				}
			});
			EventBus.getDefault().post(new SubtitlePositionEvent(media));
		}
		subtitleDragLayout.setEnabled(VideoSettings.getInstance().isSubtitleEnable() && subtitleLoadEvent.getSubtitle() != null);
	}

	@Subscribe
	public void onSubtitleOffset(SubtitleOffsetEvent subtitleOffsetEvent) {
		// Re-sends the current position so the view picks the line matching the new offset at
		// once.
		subtitleView.setCurrentTime(AudioController.getInstance().getPlayPosition());
	}

	@Subscribe
	public void onSubtitleSettingChanged(SubtitleSettingEvent subtitleSettingEvent) {
		// Reapplies every subtitle setting in one pass; initView and the TextTrackChangedEvent
		// branch of onThemeChanged call it too. Text size unit 2 is TypedValue.COMPLEX_UNIT_SP.
		subtitleView.setFontColor(VideoSettings.getInstance().getSubtitleColor(), VideoSettings.getInstance().getSubtitleAlpha());
		subtitleView.setTextSize(2, VideoSettings.getInstance().getSubtitleSize());
		subtitleDragLayout.setAlignment(VideoSettings.getInstance().getSubtitleAlignment());
		subtitleView.setVisibility(VideoSettings.getInstance().isSubtitleEnable() ? View.VISIBLE : View.GONE);
		subtitleView.setBackgroundStyle(VideoSettings.getInstance().getSubtitleBackgroundColor(), VideoSettings.getInstance().getSubtitleBackgroundAlpha());
		subtitleView.setBorderStyle(VideoSettings.getInstance().getSubtitleBorderColor(), VideoSettings.getInstance().getSubtitleBorderSize());
		subtitleView.setShadowStyle(VideoSettings.getInstance().isSubtitleShadowEnable(), VideoSettings.getInstance().getSubtitleShadowSize());
		subtitleDragLayout.setEnabled(VideoSettings.getInstance().isSubtitleEnable());
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// In state 1 the texture is wrapped in a Surface for the controller. A synthetic event is
		// flagged with the negation of isPrepared, so an already prepared player passes
		// onMediaPrepared's early return and is laid out and shown now; in any other state the
		// screen closes.
		if (AudioController.getInstance().getPlayState().getState() == 1) {
			AudioController.getInstance().applyPlayState(PlayState.video(new Surface(surfaceTexture)));
			onMediaPrepared(MediaPreparedEvent.create(AudioController.getInstance().getCurrentItem(), !AudioController.getInstance().isPrepared()));
			return;
		}
		finish();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	public void setPlayerMode(boolean abRepeat) {
		this.videoController.setPlayerMode(abRepeat);
	}

	public void setStoppedByUser(boolean stoppedByUser) {
		this.stoppedByUser = stoppedByUser;
	}

	public void setBookmarks(List<Bookmark> list) {
		this.overlayView.setVideoBookmarks(list);
	}

	public void setFromFloat(boolean fromFloat) {
		this.fromFloat = fromFloat;
	}

	public void setSubtitleLocked(boolean locked) {
		// Locking disables dragging of the subtitle layout.
		this.subtitleDragLayout.setEnabled(!locked);
	}

	public void setScreenLocked(boolean screenLocked) {
		this.screenLocked = screenLocked;
	}

	@Override
	public void onThemeChanged(Object event) {
		// Only TextHolder and TextTrackChangedEvent are handled; other objects are ignored.
		if (event instanceof TextHolder) {
			TextHolder textHolder = (TextHolder) event;
			subtitleView.showText(textHolder.getText());
		} else if (event instanceof TextTrackChangedEvent) {
			onSubtitleSettingChanged(SubtitleSettingEvent.create());
		}
	}

	@Override
	protected void initView(View view, Bundle bundle) {
		// The controller is built before createTextureView because the texture's availability
		// callback leads into applyAspectMode, which calls the controller. The view lookups come
		// before onMediaPlayStateChanged and the subtitle calls that use them.
		PanelUtils.setFullScreen(this, true);
		PanelUtils.hideNavigation(this);

		this.fitRootLayout = (FrameLayout) findViewById(R.id.fl_play_fit_root);
		this.playerParent = (FrameLayout) findViewById(R.id.player_parent);
		this.subtitleDragLayout = (SubtitleDragLayout) findViewById(R.id.player_subtitle_drag_layout);
		this.subtitleView = (SubtitleView) findViewById(R.id.player_subtitle_view);
		this.overlayView = (VideoOverlayView) findViewById(R.id.video_overlay_view);
		this.videoController = new VideoController(this, this.overlayView,
				(VideoDisplayView) findViewById(R.id.video_display_view),
				(VideoABView) findViewById(R.id.video_ab_view),
				(SurfaceOverlayView) findViewById(R.id.surface_overlay_view));
		this.videoController.init();
		if (VideoSettings.getInstance().isRememberBrightness()) {
			this.videoController.setBrightness(this, VideoSettings.getInstance().getBrightness());
		}
		this.nightModeCoverView = view.findViewById(R.id.night_mode_cover_view);
		this.nightModeCoverView.setVisibility(View.GONE);
		createTextureView();
		onMediaPlayStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
		this.currentItem = AudioController.getInstance().getCurrentItem();

		if (VideoSettings.getInstance().isFirstTimeVideo()) {
			VideoSettings.getInstance().markFirstTimeVideoDone();
			showDefaultPanel();
		}
		EventBusHelper.getInstance().register(this);

		// When subtitles are not remembered, the defaults are written first, so the
		// onSubtitleSettingChanged call below applies them.
		if (!VideoSettings.getInstance().isRememberSubtitle()) {
			// 重置为默认
			VideoSettings.getInstance().setSubtitleColor(Color.WHITE);
			VideoSettings.getInstance().setSubtitleSize(16);
			VideoSettings.getInstance().setSubtitleAlignment(1);
			VideoSettings.getInstance().setSubtitleAlpha(1.0f);
			VideoSettings.getInstance().setSubtitleBackgroundColor(Color.TRANSPARENT);
			VideoSettings.getInstance().setSubtitleBackgroundAlpha(1.0f);
			VideoSettings.getInstance().setSubtitleBorderColor(Color.TRANSPARENT);
			VideoSettings.getInstance().setSubtitleBorderSize(20);
			VideoSettings.getInstance().setSubtitleShadowEnable(false);
		}
		onSubtitleSettingChanged(SubtitleSettingEvent.create());
		if (subtitleDragLayout != null && subtitleView != null) {
			subtitleDragLayout.setMediaItem(this.currentItem);
			SubtitleLoader.bindSubtitle(this.currentItem, subtitleView);
		}
		registerHomeReceiver();
	}

	public void toggleNightModeCover() {
		this.nightModeCoverView.setVisibility(this.nightModeCoverView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Resetting zoom before applyVideoScale makes it read 1.0 through getZoomRatio. The last flag,
	 * true here and false in applyZoom, tells PanelUtils whether the change is an aspect change.
	 */
	public void applyAspectMode(int aspectMode, boolean resetZoom, boolean forceResetVideoUi) {
		if (resetZoom) {
			this.zoomRatio = 1.0f;
		}
		this.aspectMode = aspectMode;
		PanelUtils.applyVideoScale(this, this.textureView, this.nightModeCoverView, this.aspectMode,
				getZoomRatio(), this.screenLocked, true);
		videoController.setAspectRatio(this.aspectMode, forceResetVideoUi);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_play;
	}

	public void onVideoSizeChanged(int videoSourceWidth, int videoSourceHeight) {
		PanelUtils.setVideoSourceSize(this, this.textureView, videoSourceWidth, videoSourceHeight);
	}

	@Override
	public void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
	}

	/**
	 * Scales by zoom without storing it; setZoomRatio keeps the ratio that applyAspectMode uses.
	 */
	public void applyZoom(float zoom) {
		PanelUtils.applyVideoScale(this, this.textureView, this.nightModeCoverView, this.aspectMode, zoom, this.screenLocked, false);
	}

	@Override
	protected boolean onPreCreate(Bundle bundle) {
		// Keeps the screen on (128 is FLAG_KEEP_SCREEN_ON) from the start, before any play-state
		// event.
		getWindow().addFlags(128);
		PanelUtils.initWindow(this, Integer.MIN_VALUE);
		DisplayHelper.apply(this, true);
		SystemUiUtil.setup(this);
		if (getIntent() != null) {
			// Puts the controller in state 1 through PlayState.video with no surface until the
			// texture is available; the four extras default to false, so autoPlay's initial true
			// holds only when no intent is present.
			if (AudioController.getInstance().getPlayState().getState() != 1) {
				AudioController.getInstance().applyPlayState(PlayState.video(null));
			}
			autoPlay = getIntent().getBooleanExtra("KEY_AUTO_PLAY", false);
			fromVideoPlayAsAudio = getIntent().getBooleanExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", false);
			closeMute = getIntent().getBooleanExtra("KEY_CLOSE_MUTE", false);
			fromFloat = getIntent().getBooleanExtra("KEY_FROM_FLOAT", false);
		}
		return super.onPreCreate(bundle);
	}

	/**
	 * Hands the texture view to PanelUtils.resetVideoLayout, leaving the stored aspect mode and
	 * zoom ratio untouched.
	 */
	public void updateVideoLayout() {
		PanelUtils.resetVideoLayout(this, this.textureView);
	}
}
