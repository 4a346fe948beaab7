/*
 * Top-level video screen that places VideoMainFragment2 in its container and runs the title bar
 * above it. The isTheme argument from newInstance hides the status-bar padding and the search,
 * more and lock icons. menuIndex is set by CountHolder events, kept across state saves, and picks
 * which menu the more icon opens. The lock icon checks storage access before opening the privacy
 * screen.
 */
package app.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.SearchVideoActivity;
import com.prisario.music.activity.video.VideoPrivacyActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.video.dialog.VideoMainMenu;
import app.video.dialog.VideoMainPopupMenu;

import java.util.List;

import app.settings.MediaUtils;

import util.StatusBarUtil;
import util.Logger;

import app.base.BaseFragment;
import app.util.MediaSetUtil;
import app.model.CountHolder;
import org.greenrobot.eventbus.Subscribe;
import app.library.MediaLibrary;

public class VideoMainFragment extends BaseFragment implements View.OnClickListener {
	private AppWallView giftView;
	private int menuIndex;
	private boolean isTheme;

	/** 获取index当Video变化了 */
	@Subscribe
	public void OnPageChange(CountHolder psaBean) {
		// The event's count becomes the index onClick reads to choose the more menu.
		menuIndex = psaBean.getCount();
	}

	public static VideoMainFragment newInstance(boolean isTheme) {
		VideoMainFragment fragment = new VideoMainFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isTheme", isTheme);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_local_layout;
	}

	@Override
	protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Defaults to false when the argument is missing, which keeps all title icons and the
			// status-bar padding.
			isTheme = bundle.getBoolean("isTheme", false);
		}

		if (!isTheme) {
			StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
		}
		TextView titleView = rootView.findViewById(R.id.main_title_text);

		titleView.setText(R.string.video_left_menu_video);
		titleView.setVisibility(View.GONE);

		rootView.findViewById(R.id.ll_image_main).setVisibility(View.VISIBLE);

		View mediaSearch = rootView.findViewById(R.id.main_title_image_search);
		mediaSearch.setOnClickListener(this);
		mediaSearch.setVisibility(isTheme ? View.GONE : View.VISIBLE);
		View more = rootView.findViewById(R.id.main_title_image_more);
		more.setOnClickListener(this);
		more.setVisibility(isTheme ? View.GONE : View.VISIBLE);

		rootView.findViewById(R.id.main_title_image_lock).setOnClickListener(this);
		rootView.findViewById(R.id.main_title_image_lock).setVisibility(isTheme ? View.GONE : View.VISIBLE);

		rootView.findViewById(R.id.main_title_recent).setVisibility(View.GONE);

		giftView = rootView.findViewById(R.id.main_title_gift);
		giftView.setVisibility(View.GONE);

		// After recreation the child fragment manager restores the existing child, so adding only
		// on first creation keeps that child and its state rather than replacing it with a fresh
		// one.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, VideoMainFragment2.newInstance(), VideoMainFragment2.class.getName()).commitAllowingStateLoss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the more menu keeps matching the current page after recreation;
		// onViewStateRestored reads it back, using 0 when absent.
		outState.putInt("menuIndex", menuIndex);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			menuIndex = savedInstanceState.getInt("menuIndex", 0);
		}
	}

	public BaseFragment getCurrentChildFragment() {
		try {
			return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
		} catch (Exception e) {
			Logger.error("FileActivity", e);
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code is forwarded, and only when the container holds a
		// VideoMainFragment2.
		if (requestCode == 42 && getCurrentChildFragment() instanceof VideoMainFragment2) {
			getCurrentChildFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_title_image_more:
				// Index 0 opens VideoMainMenu with the set from createAllMusicSet, and 1 opens
				// VideoMainPopupMenu sized by the number of sets MediaLibrary returns. Any other
				// value opens VideoMainMenu with the set from createRecentPlaySet.
				if (menuIndex == 0) {
					new VideoMainMenu((BaseActivity) activity, MediaSetUtil.createAllMusicSet(activity, 1)).show(v);
				} else if (menuIndex == 1) {
					List<MediaSet> list = MediaLibrary.getMediaSets(1, -6, false);
					new VideoMainPopupMenu((BaseActivity) activity, list.size()).show(v);
				} else {
					new VideoMainMenu((BaseActivity) activity, MediaSetUtil.createRecentPlaySet(activity, 1)).show(v);
				}
				break;
			case R.id.main_title_image_search:
				AndroidUtil.start(activity, SearchVideoActivity.class);
				break;
			case R.id.main_title_image_lock:
				// When storage access is still needed it is requested, and the privacy screen is
				// not opened on this tap.
				if (MediaUtils.needsStorageAccess()) {
					MediaUtils.requestStorageAccess(activity);
				} else {
					AndroidUtil.start(activity, VideoPrivacyActivity.class);
				}
				break;
			default:
				break;
		}
	}
}
