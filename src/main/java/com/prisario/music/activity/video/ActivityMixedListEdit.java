/*
 * Lets the user tick items of one media set and run a bulk action on them: add to a playlist,
 * remove or delete, enqueue, mark as favourite or share. loadData fetches the set's items, and
 * onDataLoaded copies them into mediaItems with a boolean array of the same length, so flag i
 * always belongs to item i. Row taps write single flags, the select-all button fills the whole
 * array, and updateSelectionTitle recounts it to set the toolbar title and the select-all state. A
 * list-changed event reloads the items, which starts a fresh, empty selection.
 */
package com.prisario.music.activity.video;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.BaseRecyclerAdapter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;

import app.library.MediaLibrary;

import app.dialog.CommonDialog;

import app.widget.EmptyViewHelper;

import event.MusicListChangedEvent;

import free.mediaplayer.hd.video.player.R;

import helper.AppWallHelper;

import dialog.DialogManager;

import org.greenrobot.eventbus.Subscribe;

import app.player2.AudioController;

import request.DeleteRequestBuilder;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.util.ClickThrottle;
import app.util.LockStateUtil;
import app.util.MediaItemTitle;

import app.util.ClickThrottle;
import app.util.ColorUtil;
import util.ListUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityMixedListEdit extends BaseActivity implements View.OnClickListener {
	/**
	 * The three arrays are index-aligned: in initView the button at selectIds[i] gets
	 * titleResIds[i] and iconResIds[i], and onClick picks each action by that button id.
	 */
	private final int[] selectIds = new int[] { R.id.down_item_1, R.id.down_item_2, R.id.down_item_3, R.id.down_item_4,
			R.id.down_item_5 };
	private final int[] titleResIds = new int[]{
			R.string.add_to,
			R.string.equize_edit_delete,
			R.string.operation_enqueue,
			R.string.add_to_favourite_2,
			R.string.slidingmenu_share};
	private final int[] iconResIds = new int[]{
			R.drawable.vector_editor_add,
			R.drawable.vector_editor_delete,
			R.drawable.vector_editor_queue,
			R.drawable.vector_editor_favorite,
			R.drawable.vector_editor_share};
	private CustomToolbarLayout toolbarLayout;
	private MusicRecyclerView recyclerView;
	private SelectItemAdapter adapter;
	private MediaSet mediaSet;
	private final List<MediaItem> mediaItems = new ArrayList<>();
	/**
	 * Recreated on each load with the list's size; the adapter and getSelectedItems index it by
	 * list position.
	 */
	private boolean[] selectedFlags;
	private EmptyViewHelper emptyLayout;
	private ImageView selectAllView;
	/**
	 * Id of an item to tick on first load, or -1 for none; it is reset to -1 once found, so later
	 * reloads do not select it again.
	 */
	private int preSelectId;

	/**
	 * Adds the items to list id 1 on a worker thread, marks them favourite and pushes the change
	 * to the audio controller. Back on the UI thread it shows a toast and clears the selection. A
	 * zero count from addToList picks the "list contains" message, with video or music wording
	 * chosen by the first item, so items must not be empty.
	 */
	private void setAsFavorite(final ArrayList<MediaItem> items) {
		DialogManager.showLoading(this, getString(R.string.waiting));
		new Thread() {
			@Override
			public void run() {
				final int containsCount = MediaLibrary.addToList(1, items);

				for (MediaItem mediaItem : items) {
					mediaItem.setFavorite(true);
				}
				AudioController.getInstance().updateList(items);
				AudioController.getInstance().notifyListChanged();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(ActivityMixedListEdit.this,
								items.get(0).isVideo() ? ((containsCount == 0) ? R.string.list_contains_video
										: R.string.set_fav_tips)
										: ((containsCount == 0) ? R.string.list_contains_music : R.string.set_fav_tips));

						DialogManager.dismissAll();
						clearSelection();
					}
				});
			}
		}.start();
	}

	private void updateSelectionTitle() {
		int count = 0;
		if (selectedFlags != null) {
			for (int i = 0; i < selectedFlags.length; i++) {
				if (selectedFlags[i])
					count++;
			}
		}

		// Select-all shows as selected only when every row is ticked and there is at least one
		// row: with 3 of 3 ticked it is selected, with 0 of 0 it is not.
		selectAllView.setSelected(count == adapter.getDataCount() && count != 0);
		// Counts 0 and 1 use the singular string, 2 and up the plural.
		toolbarLayout.setTitle(count < 2 ? getString(R.string.select_music, count)
				: getString(R.string.select_musics, count));
	}

	@Override
	protected Object loadData(Object obj) {
		return MediaLibrary.getSetItems(mediaSet);
	}

	@Override
	protected void onDataLoaded(Object obj, Object data) {
		mediaItems.clear();
		mediaItems.addAll((List<MediaItem>) data);

		// A new array drops any earlier ticks; it must exist before setItems, because binding
		// reads it by position.
		selectedFlags = new boolean[mediaItems.size()];

		adapter.setItems(mediaItems);
		updateSelectionTitle();

		// Ticks the matching item, scrolls to it and redraws; the title is updated again because
		// the earlier call ran with no ticks.
		if (preSelectId != -1) {
			for (int i = 0; i < mediaItems.size(); i++) {
				if (mediaItems.get(i).getId() == preSelectId) {
					selectedFlags[i] = true;
					preSelectId = -1;
					recyclerView.scrollToPosition(i);
					adapter.notifyDataSetChanged();
					updateSelectionTitle();
					break;
				}
			}
		}
		// An empty set shows the empty view and closes the screen.
		if (ListUtils.size(mediaItems) == 0) {
			emptyLayout.show();
			finish();
		} else
			emptyLayout.hide();
	}

	@Override
	public boolean applyViewTheme(Theme theme, Object view, View viewToSkin) {
		// Handles the two tags used on this screen and returns true so the base theming skips
		// those views; any other tag goes to the base class.
		if ("selectBox".equals(view)) {
			// Unchecked box: translucent black on light themes, translucent white otherwise
			if (viewToSkin instanceof ImageView)
				ImageViewCompat.setImageTintList((ImageView) viewToSkin,
						ColorUtil.createColorStateList(
								!theme.isDarkTheme() && !theme.isNightTheme() ? Integer.MIN_VALUE : -2130706433,
								theme.getThemeColor(), theme.getTextExtraColor()));
			return true;
		} else if ("selectAll".equals(view)) {
			ColorStateList stateList = ColorUtil.createColorStateList(theme.getItemTextColor(), theme.getThemeColor());
			ImageViewCompat.setImageTintList((ImageView) viewToSkin, stateList);
			return true;
		}
		return super.applyViewTheme(theme, view, viewToSkin);
	}

	/**
	 * Returns the ticked items in list order as a new list, empty when nothing is ticked.
	 */
	public ArrayList<MediaItem> getSelectedItems() {
		ArrayList<MediaItem> items = new ArrayList<>();
		for (int i = 0; i < selectedFlags.length; i++) {
			if (selectedFlags[i])
				items.add(mediaItems.get(i));
		}
		return items;
	}

	public void clearSelection() {
		Arrays.fill(selectedFlags, false);
		updateSelectionTitle();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_info_selectall: {
				// A selected select-all button means every row is ticked, so a click clears them
				// all; otherwise it ticks them all. updateSelectionTitle then sets the button
				// state from the new count.
				Arrays.fill(selectedFlags, !(view.isSelected()));
				adapter.notifyDataSetChanged();
				updateSelectionTitle();
				break;
			}
			case R.id.down_item_1: {
				final ArrayList<MediaItem> items = getSelectedItems();
				if (items.isEmpty()) {
					ToastUtil.show(this, R.string.select_musics_empty);
				} else {
					if (ClickThrottle.shouldAllowClick())
						ActivityAddToPlayList.startWithItems(this, items);
				}
				break;
			}
			case R.id.down_item_2: {
				final ArrayList<MediaItem> items = getSelectedItems();
				if (items.isEmpty()) {
					ToastUtil.show(this, R.string.select_musics_empty);
				} else {
					// Ids -11, -2 and any positive id are lists the items are simply taken out of;
					// any other set, such as the fallback id -1, opens the delete dialog instead.
					if (mediaSet.getId() == -11 || mediaSet.getId() == -2 || mediaSet.getId() > 0) {
						if (MediaLibrary.removeFromList(mediaSet.getId(), items)) {
							ToastUtil.show(this, R.string.remove_success);
						} else {
							ToastUtil.show(this, R.string.remove_fail);
						}
						// 从收藏列表移除后要更改媒体信息的收藏状态
						if (mediaSet.getId() == 1 ) {
							for (MediaItem mediaItem : items) {
								mediaItem.setFavorite(false);
							}
							AudioController.getInstance().updateList(items);
						}
						// Runs whether or not the removal succeeded.
						AudioController.getInstance().notifyListChanged();
					} else {
						if (ClickThrottle.shouldAllowClick()) {
							CommonDialog dialog = CommonDialog.newInstanceWithData(1,
									new DeleteRequestBuilder().withItems(items));
							dialog.show(getSupportFragmentManager(), null);
						}
					}
				}
				break;
			}
			case R.id.down_item_3: {
				final ArrayList<MediaItem> items = getSelectedItems();
				if (items.isEmpty()) {
					ToastUtil.show(this, R.string.select_musics_empty);
				} else {
					AudioController.getInstance().enqueueItems(items);
				}
				break;
			}
			case R.id.down_item_4: {
				final ArrayList<MediaItem> items = getSelectedItems();
				if (items.isEmpty()) {
					ToastUtil.show(this, R.string.select_musics_empty);
					// Returning here keeps setAsFavorite from running, since its toast reads the
					// first item.
					return;
				}
				setAsFavorite(items);
				break;
			}
			case R.id.down_item_5: {
				if (ClickThrottle.shouldAllowClick()) {
					final ArrayList<MediaItem> items = getSelectedItems();
					if (items.isEmpty()) {
						ToastUtil.show(this, R.string.select_musics_empty);
					} else {
						if (items.size() > 1) {
							LockStateUtil.shareItems(this, items);
						} else {
							LockStateUtil.shareItem(this, items.get(0));
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still open, such as the loading dialog from setAsFavorite if the
		// screen closes before its thread finishes.
		DialogManager.dismissAll();
	}

	@Subscribe
	public void onMusicListChanged(MusicListChangedEvent event) {
		// Reloading rebuilds selectedFlags, so the current ticks are lost.
		reloadData();
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		toolbarLayout = findViewById(R.id.custom_toolbar_layout);
		toolbarLayout.setup(this, getString(R.string.dlg_edit));

		// Inflated without a parent and themed here, then added at the toolbar's end, vertically
		// centred.
		View rightCustom = getLayoutInflater().inflate(R.layout.layout_select_all, null);
		ThemeManager.getInstance().applyTheme(rightCustom, this);
		ActionBar.LayoutParams lp = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		toolbarLayout.getToolbar().addView(rightCustom, lp);
		selectAllView = rightCustom.findViewById(R.id.main_info_selectall);
		selectAllView.setOnClickListener(this);

		mediaSet = getIntent().getParcelableExtra("set");
		// With no set in the intent, a set with id -1 is used; for that set the remove button
		// opens the delete dialog, and loadData asks the library for that set.
		if (mediaSet == null) {
			mediaSet = new MediaSet(-1);
		}
		preSelectId = getIntent().getIntExtra("preSelectId", -1);
		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter = new SelectItemAdapter(getLayoutInflater()));
		emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
		emptyLayout.setEmptyText(getString(R.string.no_media_file_tips));
		emptyLayout.setEmptyImage(R.drawable.vector_search_list_none_white);
		for (int i = 0; i < selectIds.length; i++) {
			View child = findViewById(selectIds[i]);
			ImageView icon = child.findViewById(R.id.edit_down_item_icon);
			TextView title = child.findViewById(R.id.edit_down_item_name);
			icon.setImageResource(iconResIds[i]);
			title.setText(titleResIds[i]);
			// The second button gets the remove text in place of its array title. The fourth
			// (favourite) button is disabled and dimmed to 30% when the set's id is 1, the list
			// that setAsFavorite adds to.
			if(i == 1) {
				title.setText(R.string.remove_from_list);
			}
			if(i == 3) {
				if (mediaSet.getId() == 1) {
					child.setEnabled(false);
					icon.setAlpha(0.3f);
					title.setAlpha(0.3f);
				} else {
					child.setEnabled(true);
					icon.setAlpha(1.0f);
					title.setAlpha(1.0f);
				}
			}
			child.setOnClickListener(this);
		}
		reloadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit;
	}

	/**
	 * One row: each tap toggles its check box and stores the new state in selectedFlags at the
	 * position bound last.
	 */
	private class SelectItemHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
		ImageView checkBox;
		TextView titleView;
		TextView extraView;
		View dividerView;
		int position;

		SelectItemHolder(View itemView) {
			super(itemView);
			checkBox = itemView.findViewById(R.id.music_item_checkbox);
			titleView = itemView.findViewById(R.id.media_item_title);
			extraView = itemView.findViewById(R.id.media_item_extra);
			dividerView = itemView.findViewById(R.id.music_item_divider);
			itemView.setOnClickListener(this);
			ThemeManager.getInstance().applyTheme(itemView);
		}

		@Override
		public void onClick(View v) {
			// Toggles the view directly instead of rebinding the row, then recounts the selection
			// for the title.
			checkBox.setSelected(!(checkBox.isSelected()));
			selectedFlags[position] = checkBox.isSelected();
			updateSelectionTitle();
		}
	}

	private class SelectItemAdapter extends BaseRecyclerAdapter {
		private List<MediaItem> items;
		private LayoutInflater inflater;

		SelectItemAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getDataCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public void onBindItemHolder(BaseRecyclerAdapter.BaseViewHolder baseHolder, int position) {
			SelectItemHolder holder = (SelectItemHolder) baseHolder;
			MediaItem item = items.get(position);
			holder.titleView.setText(MediaItemTitle.getDisplayTitle(item));
			holder.extraView.setText(item.getArtist());
			holder.position = position;
			// Restores the tick from the flag array, since a recycled row may still show another
			// row's state.
			holder.checkBox.setSelected(selectedFlags[position]);
		}

		@Override
		public SelectItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.layout_fixed_media_item_select, parent, false);
			return new SelectItemHolder(view);
		}

		public void setItems(List<MediaItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}
	}
}
