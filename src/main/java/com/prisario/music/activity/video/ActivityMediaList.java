/*
 * Hosts a playlist screen for one media set passed in the launch intent, with an audio controller
 * panel and a video controller panel below it. On first creation it places three fragments into
 * their containers. After that it shows at most one controller panel, driven by display events and
 * by the audio controller's play state at startup.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import app.home.MediaControlFragment;

import org.greenrobot.eventbus.Subscribe;

import app.player2.AudioController;

import event.MediaDisplayEvent;

import app.theme.Theme;

import util.StatusBarUtil;

import app.video.FixedMediaPlaylistFragment;
import app.video.VideoToAudioFragment;

public class ActivityMediaList extends BaseActivity {
	/**
	 * Puts the set under "key_media_set", the same key initView reads back.
	 */
	public static void start(Context context, MediaSet mediaSet) {
		Intent intent = new Intent(context, ActivityMediaList.class);
		intent.putExtra("key_media_set", mediaSet);
		context.startActivity(intent);
	}

	// Type 3 shows the audio controller, type 4 the video controller, anything else hides both
	@Subscribe
	public void onMediaDisplayChanged(MediaDisplayEvent event) {
		switch (event.getDisplay().getState()) {
			case 3:
				findViewById(R.id.play_controller_container).setVisibility(View.VISIBLE);
				findViewById(R.id.video_controller_container).setVisibility(View.GONE);
				break;
			case 4:
				findViewById(R.id.play_controller_container).setVisibility(View.GONE);
				findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
				break;
			default:
				findViewById(R.id.play_controller_container).setVisibility(View.GONE);
				findViewById(R.id.video_controller_container).setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		MediaSet mediaSet = getIntent().getParcelableExtra("key_media_set");

		// Only on a fresh start; after a restore the fragment manager brings back the same
		// fragments, and replacing them would create new instances.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.play_controller_container, new MediaControlFragment(),
							MediaControlFragment.class.getName())
					.replace(R.id.video_controller_container, new VideoToAudioFragment(),
							VideoToAudioFragment.class.getName())
					.replace(R.id.fragment_container, FixedMediaPlaylistFragment.newInstance(mediaSet),
							FixedMediaPlaylistFragment.class.getName()).commitAllowingStateLoss();
		}

		// Syncs controller visibility with the present play state right away instead of waiting
		// for the next event.
		onMediaDisplayChanged(MediaDisplayEvent.create(AudioController.getInstance().getPlayState()));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fixed_queue;
	}

	@Override
	public void applyTheme(Theme theme) {
		super.applyTheme(theme);
		// Runs after the base theme so this status-bar setting is the one that stays.
		StatusBarUtil.setLightStatusBar(this, false);
	}
}
