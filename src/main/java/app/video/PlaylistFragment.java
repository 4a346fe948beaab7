/*
 * Shows the user's playlists in a vertical list. It reloads them once during setup and again
 * whenever a MusicListChangedEvent arrives. initViews builds the title bar and the RecyclerView
 * with its adapter, then asks for a reload. loadData queries MediaLibrary, and onDataLoaded hands
 * the result to PlaylistAdapter, which binds one PlaylistViewHolder per MediaSet. Tapping a row
 * opens that set's media list, the row's menu icon opens a per-set menu, and the floating button
 * supplied by the host opens the new-playlist dialog.
 */
package app.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.video.ActivityMediaList;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.dialog.PlaylistMenuDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.SetMenuDialog;

import app.base.BaseFragment;

import free.mediaplayer.hd.video.player.R;

import java.util.List;

import util.StatusBarUtil;
import app.util.ClickThrottle;
import app.theme.DividerStyle;
import app.theme.ThemeManager;
import app.theme.Theme;
import event.MusicListChangedEvent;
import app.library.MediaLibrary;
import org.greenrobot.eventbus.Subscribe;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.util.MediaSetUtil;
import app.adapter.BaseRecyclerAdapter;

/**
 * 播放列表界面
 */
public class PlaylistFragment extends BaseFragment {
	/**
	 * Kept as a field so hideFloatingButtonAndIndex can attach the host's floating button to this
	 * list.
	 */
	private MusicRecyclerView recyclerView;
	private PlaylistAdapter adapter;

	public static PlaylistFragment newInstance() {
		return new PlaylistFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_media_playlist;
	}

	@Override
	protected Object loadData(Object loadData) {
		// The argument is ignored; the returned list is what onDataLoaded later casts to
		// List<MediaSet>.
		return MediaLibrary.queryPlaylists(0, true, true);
	}

	@Override
	protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
		StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
		TextView titleView = rootView.findViewById(R.id.main_title_text);
		titleView.setText(R.string.player_playlist);
		// The text title stays hidden; the header shows the image title below instead, with the
		// search, lock and recent icons hidden.
		titleView.setVisibility(View.GONE);

		rootView.findViewById(R.id.ll_image_main).setVisibility(View.VISIBLE);

		ImageView titleImage = rootView.findViewById(R.id.main_title_Image);
		titleImage.setImageResource( R.drawable.vector_playlist_title);

		View mediaSearch = rootView.findViewById(R.id.main_title_image_search);
		mediaSearch.setVisibility(View.GONE);

		rootView.findViewById(R.id.main_title_image_lock).setVisibility(View.GONE);
		rootView.findViewById(R.id.main_title_recent).setVisibility(View.GONE);

		ImageView more = rootView.findViewById(R.id.main_title_image_more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PlaylistMenuDialog(activity).show(v);
			}
		});

		final AppWallView giftView = rootView.findViewById(R.id.main_title_gift);
		giftView.setVisibility(View.VISIBLE);
		// The gift animation starts 500 ms after setup rather than at once; giftView is final so
		// the Runnable can reach it.
		giftView.postDelayed(new Runnable() {
			@Override
			public void run() {
				giftView.playAnimation();
			}
		}, 500);

		recyclerView = rootView.findViewById(R.id.recyclerview);
		recyclerView.setScrollBarVisibility(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		ThemeManager.getInstance().applyStyle(recyclerView, DividerStyle.LIST_DIVIDER, "TAG_RECYCLER_DIVIDER");

		adapter = new PlaylistAdapter(inflater);
		recyclerView.setAdapter(adapter);

		// Routes the first load through the same handler used for change events, so setup and
		// later updates both end in reloadData; the adapter is created first so the loaded data
		// has somewhere to go.
		onMusicListChanged(MusicListChangedEvent.create(2, -1));
	}

	@Override
	protected void onDataLoaded(Object loadData, Object data) {
		// Data that arrives before initViews has created the adapter is dropped here.
		if (adapter != null) {
			adapter.setMediaSets((List<MediaSet>) data);
		}
	}

	/**
	 * The playlists shown, or null before the first load.
	 */
	public List<MediaSet> getPlaylist() {
		// Returns the adapter's own list object rather than a copy, so a caller that changes it
		// changes what the rows read.
		return adapter == null ? null : adapter.mediaSets;
	}

	@Override
	public void hideFloatingButtonAndIndex(CustomFloatingActionButton floatingButton, RecyclerLocationView recyclerIndexView) {
		super.hideFloatingButtonAndIndex(floatingButton, recyclerIndexView);
		if (floatingButton != null) {
			// Each call re-attaches the shared button to this fragment's list and swaps in this
			// screen's click action and add icon.
			floatingButton.attach(recyclerView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewPlaylistDialog.newTargetDialog(0, 0).show(getParentFragmentManager(), null);
				}
			});
			floatingButton.setImageResource(R.drawable.ic_add);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Subscribe
	public void onMusicListChanged(MusicListChangedEvent event) {
		// Any list-change event, whatever its content, triggers a full reload.
		reloadData();
	}

	@Override
	public void applyTheme(Theme theme) {
		super.applyTheme(theme);
		// Rebuilding the options menu and rebinding every row lets onBindViewHolder reapply the
		// new theme to each row view.
		activity.invalidateOptionsMenu();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		ThemeManager.getInstance().applyTheme(target);
	}

	private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		LayoutInflater inflater;
		/**
		 * Null until the first load; getItemCount then reports zero rather than failing.
		 */
		List<MediaSet> mediaSets;

		public PlaylistAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public void setMediaSets(List<MediaSet> mediaSets) {
			this.mediaSets = mediaSets;
			// The whole list is replaced, so every row is rebound.
			notifyDataSetChanged();
		}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistViewHolder(inflater.inflate(R.layout.layout_fixed_queue_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
            // The theme is applied on every bind because a recycled row view may still carry
            // styling from an earlier theme.
            ThemeManager.getInstance().applyTheme(viewHolder.itemView);
            viewHolder.bind(mediaSets.get(position));
        }

		@Override
		public int getItemCount() {
			return mediaSets == null ? 0 : mediaSets.size();
		}

	}

	/**
	 * The row and its menu icon share this one listener; onClick tells them apart by the clicked
	 * view.
	 */
	private class PlaylistViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
		TextView titleView;
		TextView extraView;
		ImageView coverView;
		ImageView menuView;
		MediaSet mediaSet;

		private PlaylistViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.media_item_title);
			extraView = itemView.findViewById(R.id.media_item_extra);
			coverView = itemView.findViewById(R.id.music_item_image);
			menuView = itemView.findViewById(R.id.media_item_menu);
			itemView.setOnClickListener(this);
			menuView.setOnClickListener(this);
		}

		void bind(MediaSet mediaSet) {
			// Stored so onClick knows which set to open.
			this.mediaSet = mediaSet;

			// The placeholder is chosen from the set's id and shows while the cover image loads.
			ImageLoader.load(coverView, new ImageRequest(mediaSet)
					.setPlaceholder(MediaSetUtil.getIconForType(mediaSet.getId())));


			titleView.setText(mediaSet.getName());
			extraView.setText(MediaSetUtil.describeSet(activity, mediaSet));
		}

		@Override
		public void onClick(View v) {
			// Clicks rejected by ClickThrottle are dropped for both the row and the menu
			// icon.
			if (!ClickThrottle.shouldAllowClick()) {
				return;
			}
			// A click on the menu icon opens the set's menu dialog; any other click, meaning the
			// row itself, opens the set's media list.
			if (v == menuView) {
                SetMenuDialog.newInstance(mediaSet).show(activity.getSupportFragmentManager(), null);
			} else {
				ActivityMediaList.start(activity, mediaSet);
			}
		}
	}
}
