/*
 * A screen that searches the web for cover pictures of one album and lets the user pick one.
 * initView reads the album from ArgumentCache and shows a link to the search page and a loading
 * dialog. It then fetches and parses the search result on a background thread and posts the list
 * of URLs back to the grid. Tapping a picture stores it as the album cover through
 * AlbumCoverHelper and leaves the screen.
 */
package com.prisario.music.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.music.activity.base.BaseActivity;

import task.AlbumEvent;
import task.EventCenter;

import free.mediaplayer.hd.video.player.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import v4.DefaultPictureSource;
import app.image.ImageLoader;
import v4.PictureSource;

import app.util.ArgumentCache;
import util.IoUtils;
import util.ListUtils;
import util.NetworkUtil;
import app.util.ScreenUtil;
import util.StatusBarUtil;
import app.util.ToastUtil;

import dialog.DialogBuilder;
import dialog.DialogManager;

import cover.AlbumCoverHelper;

public class ActivityAlbumGetter extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Read in initView; if it is missing, the activity finishes, so the later code assumes it is
	 * non-null.
	 */
	private AlbumData album;
	private GridView gridView;
	/**
	 * Created only after a fetch that returns a list; it stays null when the fetch gives null,
	 * which the empty-text check relies on.
	 */
	private PictureAdapter adapter;

	/**
	 * The description link and the background fetch each build their source here, so both use the
	 * same search URL.
	 */
	private PictureSource createPictureSource() {
		return new DefaultPictureSource();
	}

	/**
	 * Returns null when offline, on any exception, or when the final response is not 200;
	 * otherwise returns whatever the source parses from the page body. It does blocking network
	 * I/O, so it is called only from the worker thread.
	 */
	private List<String> fetchPictureUrls(String title, String artist, PictureSource source) {
		if (!NetworkUtil.isConnected(this)) {
			return null;
		}
		HttpURLConnection conn = null;
		List<String> data = null;
		try {
			URL url = new URL(source.buildSearchUrl(title, artist));
			conn = (HttpURLConnection) url.openConnection();
			// Connect and read limits are 5000 ms each, and the redirected connection gets the
			// same limits.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();
			// 一个跳转
			int respondCode = conn.getResponseCode();
			// Follows at most one 302 to its Location header; a second redirect is not 200, so
			// data stays null.
			if (respondCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				String location = conn.getHeaderField("Location");
				// The first connection is closed here because the finally block disconnects only
				// whatever conn holds last.
				conn.disconnect();
				conn = (HttpURLConnection) new URL(location).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.connect();
				respondCode = conn.getResponseCode();
			}
			if (respondCode == HttpURLConnection.HTTP_OK) {
				String html = IoUtils.readString(conn.getInputStream());
				data = source.parsePictureUrls(html);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return data;
	}

	private class PictureAdapter extends BaseAdapter {
		private List<String> urls;
		private LayoutInflater inflater;

		PictureAdapter(List<String> data, LayoutInflater flater) {
			this.urls = data;
			this.inflater = flater;
		}

		@Override
		public String getItem(int position) {
			return urls.get(position);
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The item layout is cast straight to ImageView, so its root view must be an
				// ImageView.
				convertView = inflater.inflate(R.layout.activity_album_getter_item, null);
			}
			// Loads the URL into the cell and falls back to the music icon drawable.
			ImageLoader.displayPath((ImageView) convertView, getItem(position), 0, R.drawable.vector_icon_music);
			return convertView;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (gridView != null) {
			// Uses 4 columns in portrait and 6 in landscape, the same counts initView sets.
			gridView.setNumColumns(ScreenUtil.isLandscape(newConfig) ? 6 : 4);
		}
	}

	/**
	 * Joins two strings and makes only the second one a themed link to the search page. For
	 * example, with part1 of 10 characters and part2 of 5, both spans cover indices 10 to 15.
	 */
	private CharSequence buildDescription() {
		Theme theme = ThemeManager.getInstance().getTheme();
		String part1 = getString(R.string.net_picture_description_1);
		String part2 = getString(R.string.net_picture_description_2);
		SpannableString string = new SpannableString(part1 + part2);
		PictureSource source = createPictureSource();
		android.text.style.ForegroundColorSpan colorSpan = new ForegroundColorSpan(theme.getThemeColor());
		string.setSpan(new URLSpan(source.buildSearchUrl(album.getTitle(), album.getArtist())), part1.length(), part1.length() + part2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(colorSpan, part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return string;
	}

	@Override
	protected void onDestroy() {
		// Drops queued AlbumEvents whose key has this prefix before the activity is destroyed.
		EventCenter.getInstance().removeIf(new ListUtils.EventFilter<AlbumEvent>() {
			@Override
			public boolean accept(AlbumEvent event) {
				return event.getKey().startsWith("01");
			}
		});
		// Closes the loading dialog if the search has not finished.
		DialogManager.dismissAll();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String picture = adapter.getItem(position);
		// The chosen URL becomes the album cover, and the screen closes right away.
		AlbumCoverHelper.setCover(album, picture);
		onBackPressed();
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		album = (AlbumData) ArgumentCache.get("AlbumData", false);
		if (album == null) {
			finish();
			return;
		}
		StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setTitle(R.string.album_from_net);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gridView = (GridView) findViewById(R.id.grid);
		// The initial column count must match the rule in onConfigurationChanged, which only runs
		// after a change.
		gridView.setNumColumns(ScreenUtil.isPortrait(this) ? 4 : 6);
		gridView.setOnItemClickListener(this);
		final TextView descriptionView = (TextView) findViewById(R.id.album_getter_description);
		descriptionView.setText(buildDescription());
		// LinkMovementMethod is what makes the URLSpan from buildDescription clickable.
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

		DialogBuilder ci = new DialogBuilder();
		ci.message = getString(R.string.searching);
		ci.cancelable = true;
		ci.canceledOnTouchOutside = true;
		ci.dimEnabled = false;
		// Pressing back while the dialog shows leaves the screen rather than only closing the
		// dialog.
		ci.onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();
					return true;
				}
				return false;
			}
		};
		DialogManager.showLoading(this, ci);
		final TextView emptyText = (TextView) findViewById(R.id.empty_text);

		new Thread() {
			@Override
			public void run() {
				final PictureSource pictureSource = createPictureSource();
				final List<String> list = fetchPictureUrls(album.getTitle(), album.getArtist(), pictureSource);
				// The worker thread does not touch views; post runs this block on the UI thread.
				gridView.post(new Runnable() {
					@Override
					public void run() {
						DialogManager.dismissAll();
						if (list == null) {
							ToastUtil.show(ActivityAlbumGetter.this, R.string.get_net_data_failed);
						} else {
							adapter = new PictureAdapter(list, getLayoutInflater());
							gridView.setAdapter(adapter);
						}
						// The empty text shows both after a failure, when adapter is null, and
						// after a search that found nothing.
						emptyText.setVisibility((adapter == null || adapter.isEmpty()) ? View.VISIBLE : View.GONE);
					}
				});
			}
		}.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_album_getter;
	}
}
