/*
 * Lets the user pick audio and video items from the library to add to one target media set.
 * Loading fetches every audio and video item, drops those already in the target set, and passes
 * the rest to two tab fragments through filterMedia, which also applies the search text. The
 * fragments report ticks back through setSelectedAudios and setSelectedVideos, which keep the
 * toolbar count current. Done adds both selections on a worker thread and closes the screen. The
 * toolbar switches between a title bar and a search bar, and back closes the search bar first.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.library.MediaLibrary;

import event.MusicListChangedEvent;

import app.base.BaseFragment;

import free.mediaplayer.hd.video.player.R;

import helper.AppWallHelper;

import dialog.DialogManager;

import app.menu.MediaSetSortMenu;

import org.greenrobot.eventbus.Subscribe;

import adapter.MediaPagerAdapter;

import app.player2.AudioController;

import app.video.dialog.SortMenu;

import app.theme.ThemeManager;

import app.util.ColorUtils;

import app.settings.MediaUtils;

import util.KeyboardUtils;
import app.util.ToastUtil;

import app.video.SelectMediaFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectMedia extends BaseActivity
		implements View.OnClickListener, TabLayout.OnTabSelectedListener, TextWatcher {
	private CustomToolbarLayout toolbarLayout;
	private MyTabLayout tabLayout;
	private LinearLayout titleLayout1;
	private LinearLayout titleLayout2;
	private EditText searchEdit;
	private ViewPager viewPager;
	private TextView titleText;

	/**
	 * The audio and video tabs use two different fragment classes with the same simple name, one
	 * from app.home and one from app.video.
	 */
	private app.home.SelectMediaFragment audioFragment;
	private SelectMediaFragment videoFragment;
	private MediaSet mediaSet;
	private MediaPagerAdapter pagerAdapter;
	private List<MediaItem> filteredAudios = new ArrayList<>();
	private List<MediaItem> filteredVideos = new ArrayList<>();
	private List<MediaItem> allVideos = new ArrayList<>();
	private List<MediaItem> allAudios = new ArrayList<>();
	private List<MediaItem> selectedVideos = new ArrayList<>();
	private List<MediaItem> selectedAudios = new ArrayList<>();
	/**
	 * Index of the shown tab, 0 for audio and 1 for video; it decides which sort menu opens.
	 */
	private int tabIndex = 0;
	/**
	 * Last search text, kept so a reload can apply the same filter.
	 */
	private String searchText = "";

	/**
	 * The set goes under "KEY_MUSIC_SET"; onPreCreate reads it back from there.
	 */
	public static void start3(Context context, MediaSet mediaSet) {
		Intent intent = new Intent(context, ActivitySelectMedia.class);
		intent.putExtra("KEY_MUSIC_SET", mediaSet);
		context.startActivity(intent);
	}

	private void dismissWaiting() {
		DialogManager.dismissAll();
	}

	/**
	 * An empty query shows the full lists. Otherwise each title is matched as a case-insensitive
	 * substring, so "rock" keeps "Hard Rock Live", and items with no title are left out. Both
	 * fragments also get the query itself.
	 */
	private void filterMedia(String query) {
		if (!query.isEmpty()) {
			filteredAudios.clear();
			filteredVideos.clear();
			for (MediaItem audio : allAudios) {
				if (audio.getTitle() != null && audio.getTitle().toLowerCase().contains(query.toLowerCase())) {
					filteredAudios.add(audio);
				}
			}
			for (MediaItem video : allVideos) {
				if (video.getTitle() != null && video.getTitle().toLowerCase().contains(query.toLowerCase())) {
					filteredVideos.add(video);
				}
			}
			audioFragment.updateMediaList(filteredAudios, query);
			videoFragment.updateData(filteredVideos, query);
		} else {
			audioFragment.updateMediaList(allAudios, query);
			videoFragment.updateData(allVideos, query);
		}
	}

	private void showWaiting() {
		DialogManager.showLoading(this, getString(R.string.common_waiting));
	}

	@Override
	protected Object loadData(Object param) {
		MediaData mediaData = new MediaData();
		// Type 1 fills videos and type 0 fills audios, the same pairing onDataLoaded uses for the
		// set's own items.
		mediaData.videos = MediaLibrary.queryItems(1, new MediaSet(-1), true);
		mediaData.audios = MediaLibrary.queryItems(0, new MediaSet(-1), true);
		return mediaData;
	}

	@Override
	protected void onDataLoaded(Object arg, Object mediaData) {
		MediaData data = (MediaData) mediaData;
		allAudios = data.audios;
		allVideos = data.videos;
		// Leaves out items already in the target set, so only new ones can be picked; the removal
		// relies on MediaItem equality.
		allAudios.removeAll(MediaLibrary.queryItems(0, mediaSet, false));
		allVideos.removeAll(MediaLibrary.queryItems(1, mediaSet, false));
		// Refilters with the kept search text, so a reload keeps the user's current search.
		filterMedia(searchText);
		updateSelectedCount();
		super.onDataLoaded(arg, mediaData);
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	/**
	 * Audios come first, then videos; with nothing selected it only closes the screen. For set id
	 * 1 the added items are also marked favourite and sent to the audio controller.
	 */
	public void confirmSelection() {
		showWaiting();
		new Thread() {
			@Override
			public void run() {
				List<MediaItem> itemsToAdd = new ArrayList<>();
				itemsToAdd.addAll(selectedAudios);
				itemsToAdd.addAll(selectedVideos);
				if (!itemsToAdd.isEmpty()) {
					int containsCount = MediaLibrary.addToList(mediaSet.getId(), itemsToAdd);
					if(mediaSet.getId() == 1) {
						for (MediaItem mediaItem : itemsToAdd) {
							mediaItem.setFavorite(true);
						}
						AudioController.getInstance().updateList(itemsToAdd);
					}
					AudioController.getInstance().notifyListChanged();
					ToastUtil.show(ActivitySelectMedia.this,
							containsCount != 0 ? R.string.set_fav_tips : R.string.list_contains_music);
				}
				// The wait dialog is dismissed and the screen closed on the UI thread in every
				// case.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissWaiting();
						AndroidUtil.end(ActivitySelectMedia.this);
					}
				});
			}
		}.start();
	}

	/**
	 * Keeps the given list itself; confirmSelection reads it when Done is pressed.
	 */
	public void setSelectedAudios(List<MediaItem> selectedAudios) {
		this.selectedAudios = selectedAudios;
		updateSelectedCount();
	}

	public void setSelectedVideos(List<MediaItem> selectedVideos) {
		this.selectedVideos = selectedVideos;
		updateSelectedCount();
	}

	public void updateSelectedCount() {
		// Example: 2 audios and 3 videos give a count of 5, passed to the format as a string.
		int totalSelected = selectedAudios.size() + selectedVideos.size();
		titleText.setText(getString(R.string.some_media_selected, "" + totalSelected));
	}

	@Override
	public void onBackPressed() {
		// While the search bar is open, back returns to the title bar and hides the keyboard
		// instead of leaving.
		if (titleLayout2.getVisibility() == View.VISIBLE) {
			titleLayout2.setVisibility(View.GONE);
			titleLayout1.setVisibility(View.VISIBLE);
			if (KeyboardUtils.isKeyboardShown(searchEdit, this)) {
				KeyboardUtils.hideKeyboard(searchEdit, this);
			}
		} else {
			AndroidUtil.end(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title1_search:
				titleLayout1.setVisibility(View.GONE);
				titleLayout2.setVisibility(View.VISIBLE);
				// The field is made focusable before requestFocus so the keyboard can attach to
				// it.
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				KeyboardUtils.showKeyboard(searchEdit, this);
				MediaUtils.setCursorColor(searchEdit, ThemeManager.getInstance().getTheme().getThemeColor());
				break;
			case R.id.title2_clear:
				// An empty field closes the search bar; otherwise clearing the text fires
				// onTextChanged, which restores the full lists.
				if (searchEdit.getText().toString().trim().isEmpty()) {
					titleLayout2.setVisibility(View.GONE);
					titleLayout1.setVisibility(View.VISIBLE);
				} else {
					searchEdit.setText("");
				}
				KeyboardUtils.hideKeyboard(searchEdit, this);
				break;
			case R.id.select_media_sort:
				// Hides the keyboard before the sort menu opens; the audio tab gets a set sort
				// menu built on a set with id -1, the video tab its own sort menu.
				if (KeyboardUtils.isKeyboardShown(searchEdit, this)) {
					KeyboardUtils.hideKeyboard(searchEdit, this);
				}
				(tabIndex == 0 ? new MediaSetSortMenu(this, new MediaSet(-1)) : new SortMenu(this))
						.show(view);
				break;
			case R.id.select_media_done:
				confirmSelection();
				break;
		}
	}

	@Subscribe
	public void onMediaQueueChanged(MusicListChangedEvent event) {
		// The reload is posted to the pager, so it runs later on the UI thread rather than inside
		// the event call.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				reloadData();
			}
		});
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		tabIndex = tab.getPosition();
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	/**
	 * Each edit refilters at once with the full new text.
	 */
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		searchText = charSequence.toString();
		filterMedia(searchText);
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		toolbarLayout = findViewById(R.id.custom_toolbar_layout);
		toolbarLayout.setup(this, null, R.drawable.vector_menu_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		View titleView = getLayoutInflater().inflate(R.layout.layout_select_media_title, null);
		ActionBar.LayoutParams lp = new Toolbar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		toolbarLayout.getToolbar().addView(titleView, lp);

		titleText = titleView.findViewById(R.id.title1_text);

		titleLayout1 = titleView.findViewById(R.id.layout_title1);
		titleLayout2 = titleView.findViewById(R.id.layout_title2);

		titleView.findViewById(R.id.title1_search).setOnClickListener(this);
		titleView.findViewById(R.id.title2_clear).setOnClickListener(this);
		titleView.findViewById(R.id.select_media_sort).setOnClickListener(this);
		titleView.findViewById(R.id.select_media_done).setOnClickListener(this);

		searchEdit = titleView.findViewById(R.id.title2_edittext);
		searchEdit.addTextChangedListener(this);
		searchEdit.setTextColor(-1);
		searchEdit.setHintTextColor(ColorUtils.withAlpha(-1, 0.5F));
		searchEdit.setHighlightColor(ThemeManager.getInstance().getTheme().getThemeColor());

		tabLayout = findViewById(R.id.tab_layout);
		viewPager = findViewById(R.id.select_media_view_pager);
		List<BaseFragment> fragments = new ArrayList<>(1);
		audioFragment = app.home.SelectMediaFragment.newInstance();
		videoFragment = SelectMediaFragment.newInstance();
		fragments.add(audioFragment);
		fragments.add(videoFragment);
		ArrayList<String> titles = new ArrayList<>(1);
		titles.add(getString(R.string.hide_title_audio));
		titles.add(getString(R.string.hide_title_video));
		pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), fragments, titles);
		// After a restore the pager shows the pages that the fragment manager kept.
		Fragment page = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), 0));
		// Reuses the kept fragments, so filterMedia updates the pages on screen rather than new
		// instances that were never attached.
		if (page instanceof app.home.SelectMediaFragment) audioFragment = (app.home.SelectMediaFragment) page;
		page = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), 1));
		if (page instanceof SelectMediaFragment) videoFragment = (SelectMediaFragment) page;
		viewPager.setAdapter(pagerAdapter);
		// tabIndex starts at 0, so the audio tab opens first.
		viewPager.setCurrentItem(tabIndex);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(this);
		// Starts the first load the same way a list change does, posted to the pager.
		onMediaQueueChanged(MusicListChangedEvent.create(1, -1));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_media;
	}

	@Override
	protected boolean onPreCreate(Bundle savedInstanceState) {
		// With no set in the intent it returns true and skips the base pre-create step.
		if (getIntent() != null) {
			mediaSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
		}
		if (mediaSet == null) {
			return true;
		}
		return super.onPreCreate(savedInstanceState);
	}

	/**
	 * Holds the two query results passed from loadData to onDataLoaded.
	 */
	public class MediaData {
		List<MediaItem> videos;
		List<MediaItem> audios;
	}
}
