/*
 * Shows a themed menu for one media folder and turns each tapped entry into an action on that
 * folder: play it, play it as audio, add it to a playlist, share, rename, delete, manage its scan
 * list or lock its items. The folder and an edit flag travel through the fragment arguments set by
 * newInstance and are read back in onCreateContentView, which must run before any click. Actions
 * that need the folder's items query MediaLibrary on the ThreadPool executor. Most then hand the
 * list to BackgroundExecutor.post for the step that shows a toast, dialog or player.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseDialog;
import app.dialog.CommonDialog;
import app.player2.AudioController;
import app.settings.MediaUtils;
import app.settings.PlayerLauncher;
import app.util.ClickThrottle;
import app.util.LockStateUtil;
import request.DeleteRequestBuilder;
import app.theme.ThemeManager;
import app.util.ToastUtil;
import app.common.BackgroundExecutor;
import app.thread.ThreadPool;
import app.video.ui.PlayQueue;
import app.library.MediaLibrary;

/**
 * 弹出有关媒体文件夹的菜单
 * 
 */
public class FolderMenuDialog2 extends BaseDialog implements View.OnClickListener {

	/**
	 * Folder the menu acts on, read from the "MediaSet" argument and dereferenced for the title,
	 * so the dialog must be created through newInstance with a non-null folder.
	 */
	private MediaSet mediaSet;
	/**
	 * When true, the delete and lock entries are hidden, although their click listeners are still
	 * attached.
	 */
	private boolean editMode;

	/**
	 * Packs the folder and the edit flag under the keys that onCreateContentView reads; building
	 * the dialog any other way leaves mediaSet unset.
	 */
	public static FolderMenuDialog2 newInstance(MediaSet folder, boolean edit) {
		FolderMenuDialog2 menuDialog = new FolderMenuDialog2();
		Bundle bundle = new Bundle();
		bundle.putParcelable("MediaSet", folder);
		bundle.putBoolean("edit", edit);
		menuDialog.setArguments(bundle);
		return menuDialog;
	}

	@Override
	public void onClick(View v) {
		// The menu closes before the chosen action starts, so every action works through activity
		// and mediaSet rather than this dialog's views.
		dismiss();
		switch (v.getId()) {
			case R.id.menu_folder_rename:
				// Only the rename, scan-list and lock entries switch PlayQueue off first; play,
				// background play, playlist, delete and share leave it as it is.
				PlayQueue.getInstance().setEnabled(false);
				VideoDialogs.showRenameFolderDialog(activity, mediaSet);
				break;
			case R.id.menu_folder_delete:
				// Deletion is not done here: a CommonDialog receives a DeleteRequestBuilder for
				// the whole folder, and this menu performs no deletion itself.
				CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().setMediaSet(mediaSet)).show(activity.getSupportFragmentManager(), null);
				break;
			case R.id.menu_folder_background:
				ThreadPool.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						// The query runs inside the pool task, off the click handler; the list is
						// final so the posted Runnable can read it.
						final List<MediaItem> playList = MediaLibrary.queryItems(1, mediaSet, true);
						BackgroundExecutor.getInstance().post(new Runnable() {
							@Override
							public void run() {
								// An empty folder shows a toast instead of starting playback.
								// Otherwise the first item starts and becomes, with the folder,
								// the source of the display title; for example, a folder of three
								// videos starts at index 0 with all three passed in the list.
								if (playList.isEmpty()) {
									ToastUtil.show(activity, R.string.video_list_is_empty);
								} else {
									AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(mediaSet, playList.get(0)));
									PlayerLauncher.playAsAudio(activity, playList, playList.get(0));
								}
							}
						});
					}
				});
				break;
			case R.id.menu_folder_manager_scanlist:
				PlayQueue.getInstance().setEnabled(false);
				VideoDialogs.showHideVideoListDialog(activity, mediaSet);
				break;
			case R.id.menu_folder_lock:
				PlayQueue.getInstance().setEnabled(false);
				ThreadPool.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						final List<MediaItem> hideList = MediaLibrary.queryItems(1, mediaSet, true);
						BackgroundExecutor.getInstance().post(new Runnable() {
							@Override
							public void run() {
								VideoDialogs.showLockMediaDialog(activity, new ArrayList<>(hideList), 1);
							}
						});
					}
				});
				break;
			case R.id.menu_folder_play:
				ThreadPool.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						final List<MediaItem> filePlayList = MediaLibrary.queryItems(1, mediaSet, true);
						BackgroundExecutor.getInstance().post(new Runnable() {
							@Override
							public void run() {
								// Same flow as background play, but it calls play instead of
								// playAsAudio and uses a different empty-list message.
								if (filePlayList.isEmpty()) {
									ToastUtil.show(activity, R.string.list_is_empty);
								} else {
									AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(mediaSet, filePlayList.get(0)));
									PlayerLauncher.play(activity, filePlayList, filePlayList.get(0));
								}
							}
						});
					}
				});
				break;
			case R.id.menu_folder_add_playlist:
				ThreadPool.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						final List<MediaItem> playList = MediaLibrary.queryItems(1, mediaSet, true);
						// Unlike the other list actions, this one has no BackgroundExecutor step
						// and starts ActivityAddToPlayList inside the pool task. It does so only
						// when shouldAllowClick returns true, and an empty list is passed on as it
						// is.
						if (ClickThrottle.shouldAllowClick()) {
							ActivityAddToPlayList.startWithItems(activity, playList);
						}
					}
				});
				break;
			case R.id.menu_folder_share:
				ThreadPool.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						// Share passes false as the third query argument where every other action
						// passes true, so the shared list may differ from what play or lock would
						// get.
						final List<MediaItem> shareList = MediaLibrary.queryItems(1, mediaSet, false);
						BackgroundExecutor.getInstance().post(new Runnable() {
							@Override
							public void run() {
								LockStateUtil.shareItems(activity, shareList);
							}
						});
					}
				});
				break;
		}
	}

	@Override
	protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// With no arguments the fields keep their defaults: editMode stays false and mediaSet
		// stays null, while the title line below dereferences mediaSet.
		if (getArguments() != null) {
			mediaSet = getArguments().getParcelable("MediaSet");
			MediaItem oldItem = getArguments().getParcelable("music");
			editMode = getArguments().getBoolean("edit");
		}

		View view = layoutInflater.inflate(R.layout.dialog_video_folder_menu, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title_text);
		title.setText(mediaSet.getDisplayName());

		view.findViewById(R.id.menu_folder_play).setOnClickListener(this);
		view.findViewById(R.id.menu_folder_rename).setOnClickListener(this);
		view.findViewById(R.id.menu_folder_delete).setOnClickListener(this);
		// 将编辑模式的删除项隐藏掉
		if (editMode)
			view.findViewById(R.id.menu_folder_delete).setVisibility(View.GONE);
		view.findViewById(R.id.menu_folder_background).setOnClickListener(this);
		view.findViewById(R.id.menu_folder_manager_scanlist).setOnClickListener(this);
		view.findViewById(R.id.menu_folder_lock).setOnClickListener(this);
		// 编辑模式下隐藏锁定项
		if (editMode)
			view.findViewById(R.id.menu_folder_lock).setVisibility(View.GONE);
		view.findViewById(R.id.menu_folder_add_playlist).setOnClickListener(this);
		view.findViewById(R.id.menu_folder_share).setOnClickListener(this);

		// The theme is applied last, to the whole inflated tree, including the entries hidden in
		// edit mode.
		ThemeManager.getInstance().applyTheme(view);
		return view;
	}

}
