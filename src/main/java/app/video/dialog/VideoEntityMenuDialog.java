/*
 * Shows a themed menu for a single media item and routes each tapped entry to its action. The
 * entries are: add to playlist, play as audio with the surrounding list, cut, open in an external
 * editor, rename, delete, share, hide or unhide, show info, search subtitles, or remove from the
 * current list. newInstance stores the item, its set, the neighbouring items and a file flag in
 * the fragment arguments. onCreateContentView reads them back and picks the visible entries from
 * the item's hidden state, the file flag and the set id. The cut and edit entries first look up a
 * gift entry by a fixed key and either prompt to install the companion app or proceed, and removal
 * from a list runs on the ThreadPool executor and announces itself through the default EventBus.
 */
package app.video.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoCutActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseDialog;
import app.dialog.CommonDialog;
import app.player2.AudioController;
import app.settings.MediaUtils;
import app.settings.PlayerLauncher;
import app.util.ClickThrottle;
import app.util.EqualizerHelper;
import app.util.LockStateUtil;
import request.DeleteRequestBuilder;
import org.greenrobot.eventbus.EventBus;
import app.theme.ThemeManager;
import gift.AppComponents;
import event.MusicListChangedEvent;
import app.gift.GiftInstaller;
import app.common.LinkOpener;
import app.util.ToastUtil;
import app.giftquery.PackageKey;
import app.thread.ThreadPool;
import app.player2.MediaIdUtil;
import app.library.MediaLibrary;

/**
 * 弹出有关媒体项的菜单
 * 
 */
public class VideoEntityMenuDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Item the menu acts on; its hidden state decides the visibility of most entries, and onPause
	 * dismisses the dialog when it is hidden.
	 */
	private MediaItem mediaItem;
	private MediaSet mediaSet;
	/**
	 * Passed together with mediaItem to playAsAudio, so "play as audio" plays within this list
	 * rather than the item alone.
	 */
	private List<MediaItem> mediaList;
	/**
	 * Only affects the add-to-playlist entry, which is hidden when this is true.
	 */
	private boolean isFile;

	/**
	 * Stores all four values under the keys onCreateContentView reads; mediaItem and mediaSet are
	 * dereferenced while the view is built, so both must be non-null.
	 */
	public static VideoEntityMenuDialog newInstance(MediaItem item, MediaSet mediaSet, ArrayList<MediaItem> mediaItems, boolean isFile) {
		VideoEntityMenuDialog menuDialog = new VideoEntityMenuDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("MediaItem", item);
		bundle.putParcelable("MediaSet", mediaSet);
		bundle.putParcelableArrayList("MediaList", mediaItems);
		bundle.putBoolean("Is_File", isFile);
		menuDialog.setArguments(bundle);
		return menuDialog;
	}

	/**
	 * Only called with activity. The gift lookup key is the same one checkGiftThenRun uses.
	 */
	private void openInVideoMaker(Activity activity) {
		// If the gift store has no entry for this key, the edit entry does nothing at all.
		GiftEntity entity = AppComponents.getInstance().getGiftStore().findGift(new PackageKey("videomaker", "photo.video.maker.music.slideshow"));
		if (entity == null) {
			return;
		}
		if (entity.isInstalled()) {
			// Up to three launch attempts, in order: the package's custom edit action carrying the
			// item path, then the same intent aimed at an explicit editor component with the
			// action cleared, then the package's plain launch intent. Each later attempt runs only
			// if the previous startActivity threw.
			Intent intent = new Intent();
			intent.setAction("com.prisario.videomaker.edit.action");
			intent.putExtra("videomaker_extra_path", mediaItem.getPath());
			intent.setPackage(entity.getPackageName());
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				try {
					intent.setComponent(new ComponentName("photo.video.maker.music.slideshow",
							"com.prisario.videoeditor.activity.EditorActivity"));
					intent.setAction(null);
					activity.startActivity(intent);
				} catch (Exception e2) {
					Intent intentLaunch = activity.getPackageManager().getLaunchIntentForPackage(entity.getPackageName());
					activity.startActivity(intentLaunch);
				}
			}
		} else if (!entity.isPromptDisabled()) {
			GiftInstaller.showInstallDialog(activity, entity, null);
		} else {
			LinkOpener.open(activity, entity.getMarketUrl());
		}
	}

	/**
	 * Uses the same key as openInVideoMaker but does not check installation. Whenever the entry
	 * exists with its prompt enabled, the install dialog is shown and receives runnable; otherwise
	 * runnable runs at once, and a null runnable is guarded only on that direct path.
	 */
	private void checkGiftThenRun(Activity activity, Runnable runnable) {
		GiftEntity appGiftEntity = AppComponents.getInstance().getGiftStore().findGift(new PackageKey("videomaker", "photo.video.maker.music.slideshow"));
		if (appGiftEntity != null && !appGiftEntity.isPromptDisabled()) {
			GiftInstaller.showInstallDialog(activity, appGiftEntity, runnable);
		} else if (runnable != null) {
			runnable.run();
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the action, as in the folder menu, so actions work through activity and
		// the fields rather than this dialog's views.
		dismiss();

		switch (v.getId()) {
			case R.id.menu_add_to_list:
				// When shouldAllowClick returns false the tap is dropped and no playlist screen
				// opens.
				if (ClickThrottle.shouldAllowClick()) {
					ActivityAddToPlayList.startWithItem(activity, mediaItem);
				}
				break;
			case R.id.menu_cut_video:
				checkGiftThenRun(activity, new Runnable() {
					@Override
					public void run() {
						// Cutting needs API level 18 or higher, and older devices get a version
						// toast instead. Music that is playing is paused before the cut screen
						// opens. When launched from MainActivity for the set with id -1, the
						// equalizer helper is flagged for refresh.
						if (Build.VERSION.SDK_INT >= 18) {
							// 裁剪视频时停止音乐播放
							if (AudioController.getInstance().isPlaying()) {
								AudioController.getInstance().pause();
							}
							VideoCutActivity.start(activity, mediaItem);
							if (activity instanceof MainActivity && mediaSet.getId() == -1) {
								EqualizerHelper.setNeedRefresh(true);
							}
						} else {
							ToastUtil.show(activity, R.string.version_error);
						}
					}
				});
				break;
			case R.id.menu_play_as_audio:
				AudioController.getInstance().setPlaySource(MediaUtils.getDisplayTitle(mediaSet, mediaItem));
				PlayerLauncher.playAsAudio(activity, mediaList, mediaItem);
				break;
			case R.id.menu_video_info:
				VideoInfoDialog2.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
				break;
			case R.id.menu_video_subtitle:
				SubtitleSearchDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
				break;
			case R.id.menu_edit_video:
				openInVideoMaker(activity);
				break;
			case R.id.menu_rename_video:
				VideoDialogs.showVideoRenameDialog(activity, mediaItem);
				break;
			case R.id.menu_delete_video:
				// A CommonDialog receives a DeleteRequestBuilder holding just this item; this menu
				// does not delete anything itself.
				CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().addItem(mediaItem)).show(activity.getSupportFragmentManager(), null);
				break;
			case R.id.menu_share_video:
				LockStateUtil.shareItem(activity, mediaItem);
				break;
			case R.id.menu_hide_video:
				VideoDialogs.showLockSingleDialog(activity, mediaItem, 1, false);
				break;
			case R.id.menu_video_unhide:
				VideoDialogs.showUnhideSingleDialog(activity, mediaItem, 1);
				break;
			case R.id.menu_remove_video:
				// Runs on the pool executor. removeFromList gets the set id and a one-element id
				// list, and MusicListChangedEvent is posted with that set id only when removal
				// succeeds.
				ThreadPool.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						if (MediaLibrary.removeFromList(mediaSet.getId(), MediaIdUtil.toList(mediaItem))) {
							ToastUtil.show(activity, R.string.remove_success);
							EventBus.getDefault().post(MusicListChangedEvent.create(1, mediaSet.getId()));
						} else {
							ToastUtil.show(activity, R.string.remove_fail);
						}
					}
				});
				break;
		}
	}

	@Override
	public void onPause() {
		// When the dialog pauses while the menu belongs to a hidden item, it dismisses itself
		// instead of staying open.
		if (mediaItem != null && mediaItem.isHidden()) {
			dismiss();
		}
		super.onPause();
	}

	@Override
	protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// Without arguments all fields stay unset, yet the title and visibility lines below
		// dereference mediaItem and mediaSet.
		if (getArguments() != null) {
			mediaItem = getArguments().getParcelable("MediaItem");
			mediaSet = getArguments().getParcelable("MediaSet");
			mediaList = getArguments().getParcelableArrayList("MediaList");
			isFile = getArguments().getBoolean("Is_File");
		}

		View view = layoutInflater.inflate(R.layout.dialog_video_entity_menu, null);

		TextView title = (TextView) view.findViewById(R.id.dialog_title_text);
		title.setText(MediaUtils.getDisplayName(mediaItem));

		// 添加到播放列表
		LinearLayout menuAddToList = (LinearLayout) view.findViewById(R.id.menu_add_to_list);
		// Offered only for items that are not hidden and not flagged as files; for example, isFile
		// true hides it even for a visible item.
		menuAddToList.setVisibility((mediaItem.isHidden() || isFile) ? View.GONE : View.VISIBLE);
		menuAddToList.setOnClickListener(this);

		// For a hidden item only unhide, delete, info and, in set -2, remove stay visible; this
		// and the following entries all hide.
		LinearLayout menuPlayAsAudio = (LinearLayout) view.findViewById(R.id.menu_play_as_audio);
		menuPlayAsAudio.setVisibility((mediaItem.isHidden()) ? View.GONE : View.VISIBLE);
		menuPlayAsAudio.setOnClickListener(this);

		// 重命名
		LinearLayout menuRename = (LinearLayout) view.findViewById(R.id.menu_rename_video);
		menuRename.setVisibility((mediaItem.isHidden()) ? View.GONE : View.VISIBLE);
		menuRename.setOnClickListener(this);

		// 裁剪
		LinearLayout menuCutVideo = (LinearLayout) view.findViewById(R.id.menu_cut_video);
		menuCutVideo.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
		menuCutVideo.setOnClickListener(this);

		// 隐藏
		LinearLayout menuHideVideo = (LinearLayout) view.findViewById(R.id.menu_hide_video);
		menuHideVideo.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
		menuHideVideo.setOnClickListener(this);

		// 取消隐藏
		LinearLayout menuUnhideVideo = (LinearLayout) view.findViewById(R.id.menu_video_unhide);
		// The mirror of the other entries: unhide appears only for hidden items.
		menuUnhideVideo.setVisibility(mediaItem.isHidden() ? View.VISIBLE : View.GONE);
		menuUnhideVideo.setOnClickListener(this);

		// 字幕
		LinearLayout searchSubtitle = (LinearLayout) view.findViewById(R.id.menu_video_subtitle);
		searchSubtitle.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
		searchSubtitle.setOnClickListener(this);

		// 从列表移除，仅在列表 -2 中显示
		LinearLayout menuRemove = (LinearLayout) view.findViewById(R.id.menu_remove_video);
		// Depends only on the set id, so it can appear for hidden items too.
		menuRemove.setVisibility((mediaSet.getId() == -2) ? View.VISIBLE : View.GONE);
		menuRemove.setOnClickListener(this);

		// 删除
		view.findViewById(R.id.menu_delete_video).setOnClickListener(this);
		// 分享
		LinearLayout menuShareVideo = (LinearLayout) view.findViewById(R.id.menu_share_video);
		menuShareVideo.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
		menuShareVideo.setOnClickListener(this);

		// 详细信息
		view.findViewById(R.id.menu_video_info).setOnClickListener(this);

		// Follows the same hidden rule as the other entries, but a tap goes to openInVideoMaker
		// rather than through checkGiftThenRun.
		LinearLayout menuEditVideo = (LinearLayout) view.findViewById(R.id.menu_edit_video);
		menuEditVideo.setOnClickListener(this);
		menuEditVideo.setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);

		// The theme is applied after every entry's visibility is set, to the whole inflated tree.
		ThemeManager.getInstance().applyTheme(view);
		return view;
	}

}
