/*
 * Lists the videos of one MediaSet, passed in the launching intent, in a VideoListFragment, with a
 * play control panel and a video-to-audio panel alongside it. start stores the set under
 * "key_video_set", and initView reads it back into the mediaSet field, which the title, the back
 * handling and the overflow menu all use. The toolbar back icon calls the same onBackPressed as
 * the system back key. Control visibility is set once at the end of initView from the current play
 * state and afterwards on each MediaDisplayEvent.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.video.dialog.VideoListMenu;
import event.MediaDisplayEvent;
import event.MusicListChangedEvent;
import app.home.MediaControlFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.player2.AudioController;
import app.settings.VideoSettings;
import app.theme.ThemeManager;
import app.video.VideoListFragment;
import app.video.VideoToAudioFragment;

public class FolderVideoActivity extends BaseActivity {

    public static void start(Context context, MediaSet mediaSet) {
        Intent intent = new Intent(context, FolderVideoActivity.class);
        intent.putExtra("key_video_set", mediaSet);
        context.startActivity(intent);
    }

    /**
     * Null when the intent carries no set; the title and onBackPressed both check for this.
     */
    private MediaSet mediaSet;

    @Override
    public void onBackPressed() {
        // Leaving the set with id -1 records the visit time and notifies list listeners
        if (mediaSet != null && mediaSet.getId() == -1) {
            VideoSettings.getInstance().setRecentAddedTime(System.currentTimeMillis());
            EventBus.getDefault().post(MusicListChangedEvent.create(1, -1));
        }
        // The activity is always ended directly, without calling super, so the fragment back stack
        // is never popped here.
        AndroidUtil.end(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates; no layout work happens on configuration change.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that rebuilding it does not add the inflated items a second
        // time.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_secondary_media, menu);
        menu.findItem(R.id.menu_question).setVisible(false);
        View actionView = menu.findItem(R.id.menu_more).getActionView();
        // The overflow item uses a custom action view, so the theme is applied to that view
        // directly.
        ThemeManager.getInstance().applyTheme(actionView);
        actionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu is built on each click from the current mediaSet field.
                new VideoListMenu(FolderVideoActivity.this, mediaSet).show(v);
            }
        });
        return true;
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // 3 shows the play controller, 4 the video controller, anything else hides both
        switch (event.getDisplay().getState()) {
            case 3: {
                findViewById(R.id.play_controller_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            }
            case 4: {
                findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            }
            default:
                findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mediaSet = getIntent().getParcelableExtra("key_video_set");
        // The view parameter goes unused; the toolbar is looked up on the activity.
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.tab_video_title), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderVideoActivity.this.onBackPressed();
            }
        });
        // Picks the title in order: null set gives "Unknown", a set with id -3 gives the
        // recent_add string, and any other set gives its display name.
        toolbarLayout.setTitle(mediaSet != null ? mediaSet.getId() == -3 ? getString(R.string.recent_add) : mediaSet.getDisplayName() : "Unknown");
        if (savedInstanceState == null) {
            // Fragments are added only on first creation; after recreation the restored ones are
            // kept.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.play_controller_container, new MediaControlFragment(), MediaControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .replace(R.id.main_fragment_container, VideoListFragment.newInstance(mediaSet, false), VideoListFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        // Syncs the containers with the current play state before any event arrives; for example,
        // a state mapping to 4 shows only the video controller.
        onMediaDisplayChanged(MediaDisplayEvent.create(AudioController.getInstance().getPlayState()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.folder_list_video;
    }
}
