/*
 * Embeds a VideoListFragment showing the recent-play set built by MediaSetUtil, replacing whatever
 * sits in the container.
 */
package app.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.util.MediaSetUtil;

public class RecentPlayFragment extends BaseFragment {

	public static RecentPlayFragment newInstance() {
		return new RecentPlayFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_recent_play_layout;
	}

	@Override
	protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
		// commitAllowingStateLoss lets the transaction run even after state was saved, at the risk
		// of it being lost if that saved state is restored.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, VideoListFragment.newInstance(MediaSetUtil.createRecentPlaySet(activity, 1), false), VideoListFragment.class.getName())
				.commitAllowingStateLoss();
	}
}
