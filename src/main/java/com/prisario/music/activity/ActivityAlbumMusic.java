/*
 * A screen that shows one media set's detail list, with the audio and video control bars below it.
 * start packs a MediaSet into the intent. On first creation, initView resolves the set, installs
 * three fragments and then syncs the control bars with the player's current state. Later
 * MediaDisplayEvents switch the bars, and updateFloatingViewState lets the current fragment drive
 * the floating button and the index view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import app.player2.AudioController;

import app.util.HomeShortcutHelper;
import app.util.MediaSetUtil;
import app.util.ViewUtils;

import app.base.BaseFragment;
import app.home.AlbumDetailFragment;
import app.home.MediaControlFragment;
import app.video.VideoToAudioFragment;

import app.theme.Theme;

import org.greenrobot.eventbus.Subscribe;

import event.MediaDisplayEvent;

import util.StatusBarUtil;

public class ActivityAlbumMusic extends BaseActivity {

	private RecyclerLocationView locationView;
	private CustomFloatingActionButton floatingButton;

	@Override
	protected boolean onPreCreate(Bundle savedInstanceState) {
		if (isImmersiveMode()) {
			StatusBarUtil.setLightStatusBar(this, false);
		}
		return super.onPreCreate(savedInstanceState);
	}

	@Override
	protected int getBackgroundColor(Theme theme) {
		return theme.getItemBackgroundColor();
	}

	public static void start(Context context, MediaSet mediaSet) {
		Intent intent = new Intent(context, ActivityAlbumMusic.class);
		// MediaSet is sent as a Parcelable extra under the same key that resolveMediaSet reads
		// back.
		intent.putExtra("KEY_MUSIC_SET", mediaSet);
		context.startActivity(intent);
	}

	/**
	 * Lookup order: by extra_data when extra_type is "music_set", then the KEY_MUSIC_SET extra,
	 * then createAllMusicSet(this, 0). Never returns null.
	 */
	private MediaSet resolveMediaSet(Intent intent) {
		MediaSet mediaSet;
		String extraType = intent.getStringExtra("extra_type");
		String extraData = intent.getStringExtra("extra_data");
		// Shortcut intents carry an identifier in extra_data; if the lookup returns null, the next
		// source is tried.
		if ("music_set".equals(extraType)) {
			mediaSet = HomeShortcutHelper.findMediaSet(extraData);
		} else {
			mediaSet = null;
		}
		if (mediaSet == null) {
			mediaSet = intent.getParcelableExtra("KEY_MUSIC_SET");
		}
		if (null == mediaSet) {
			mediaSet = MediaSetUtil.createAllMusicSet(this, 0);
		}
		return mediaSet;
	}

	@Override
	public void updateFloatingViewState() {
		// Deferred with post so the fragment lookup runs in a later message, which gives the
		// transaction committed in initView a chance to attach.
		this.floatingButton.post(new Runnable() {
			@Override
			public void run() {
				BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
				if(fragment != null){
					fragment.hideFloatingButtonAndIndex(floatingButton, locationView);
				}else{
					// With no fragment present, the button is detached and the index view stays
					// hidden.
					floatingButton.attach(null, null);
					locationView.setAllowShown(false);
				}
			}
		});
	}

	@Subscribe
	public void onMediaDisplayChanged(MediaDisplayEvent event) {
		// State 4 shows only the video bar, state 3 shows only the main bar, and any other value
		// hides both.
		switch (event.getDisplay().getState()) {
			case 4:
				findViewById(R.id.main_control_container).setVisibility(View.GONE);
				findViewById(R.id.video_control_container).setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
				findViewById(R.id.video_control_container).setVisibility(View.GONE);
				break;
			default:
				findViewById(R.id.main_control_container).setVisibility(View.GONE);
				findViewById(R.id.video_control_container).setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		ViewUtils.findViewsById(rootView, R.id.main_fragment_container);
		floatingButton = rootView.findViewById(R.id.main_float_button);
		// The button and the index view start hidden until updateFloatingViewState hands them to
		// the fragment.
		floatingButton.setShown(false);
		locationView = findViewById(R.id.recyclerview_location);
		locationView.setAllowShown(false);
		// Fragments are added only on first creation; after recreation the FragmentManager
		// restores them itself.
		if (savedInstanceState == null) {
			MediaSet mediaSet = resolveMediaSet(getIntent());
			getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, AlbumDetailFragment.newInstance(mediaSet),
							AlbumDetailFragment.class.getSimpleName()).
					replace(R.id.main_control_container, new MediaControlFragment(), MediaControlFragment.class.getSimpleName()).
					replace(R.id.video_control_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getSimpleName()).
					commit();
		}
		// Applies the player's current state once, because a MediaDisplayEvent arrives only when
		// the display changes.
		onMediaDisplayChanged(MediaDisplayEvent.create(AudioController.getInstance().getPlayState()));
		updateFloatingViewState();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_album_music;
	}

}
