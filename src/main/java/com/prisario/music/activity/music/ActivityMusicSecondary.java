/*
 * Hosts one media fragment in a secondary container, with a play controller strip beneath it.
 * initView hides the floating button and location view, then picks the fragment from the intent
 * extras. It uses SearchFragment when the search flag is set, FolderFragment when the set id is -6
 * or the position is -9, AlbumFragment when the position is -4, and PlaylistFragment otherwise.
 * showFragment swaps the container's fragment only when the class differs, either with or without
 * a back-stack entry and animations. The controller strip's visibility follows the player state
 * through onMediaDisplayChanged, which initView calls once and which also takes each
 * MediaChangedEvent.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.p0;

import com.prisario.mediaplayer.activity.MediaFragment;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.PlayerManager;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import com.lb.library.LogUtil;

import app.module.media.event.display.MediaChangedEvent;
import app.module.music.manager.floating.FloatingViewEvent;
import app.module.music.ui.fragment.media.AlbumFragment;
import app.module.music.ui.fragment.media.FolderFragment;
import app.module.music.ui.fragment.media.PlayControllerFragment;
import app.module.music.ui.fragment.media.PlaylistFragment;
import app.module.music.ui.fragment.media.SearchFragment;

import d.c.a.l;

import free.mediaplayer.hd.video.player.R;

public class ActivityMusicSecondary extends BaseMediaActivity {
  private CustomFloatingActionButton floatButton;
  private RecyclerLocationView locationView;
  private boolean isSearch;

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {
    floatButton = findViewById(R.id.main_float_button);
    floatButton.setShown(false);
    locationView = findViewById(R.id.recyclerview_location);
    locationView.setAllowShown(false);
    isSearch = getIntent().getBooleanExtra("key_intent_search", false);
    MediaSet mediaSet = getIntent().getParcelableExtra("key_intent_music_set");
    int position = getIntent().getIntExtra("key_intent_id", -1);
    // start always supplies the media set, and the search branch is chosen before the set is read.
    showFragment(
        isSearch
            ? new SearchFragment()
            : (mediaSet.getId() == -6
            || position == -9)
            ? FolderFragment.newInstance(mediaSet, false, false)
            : (position == -4)
                ? AlbumFragment.newInstance(mediaSet, false)
                : PlaylistFragment.newInstance(mediaSet, false, false),
        false);
    // Skipped when savedInstanceState is non-null, because the restored fragment state already
    // holds the controller.
    if (savedInstanceState == null) {
      p0 fragmentTransaction = D().a();
      fragmentTransaction.m(R.id.play_controller_container, new PlayControllerFragment(),
          PlayControllerFragment.class.getName());
      fragmentTransaction.g();
    }
    // Applies the player's current state at once instead of waiting for the next change event.
    onMediaDisplayChanged(MediaChangedEvent.of(PlayerManager.getInstance().getState()));
  }

  @Override
  public void showFragment(MediaFragment current, boolean backStack) {
    // The fragment's class name is used as its tag.
    String tag = current.getClass().getName();
    BaseFragment fragment = null;
    try {
      // A failed lookup is logged in debug builds and treated like an empty container.
      fragment = (BaseFragment) D().c(R.id.secondary_fragment_container);
    } catch (Exception e) {
      if (LogUtil.debug) {
        LogUtil.e("Exception", e);
      }
    }
    // Does nothing when the container already holds a fragment of the same class, so asking again
    // for the shown type has no effect.
    if (fragment == null || fragment.getClass() != current.getClass()) {
      if (!backStack) {
        D().i(R.id.secondary_fragment_container, 1);
      }
      p0 transaction = D().a();
      // Only the back-stack path adds slide animations and records a back-stack entry; the other
      // path replaces the content directly.
      if (backStack) {
        transaction.n(R.anim.right_in, R.anim.left_out, R.anim.left_in,
            R.anim.right_out);
        if (fragment != null) {
          transaction.k(fragment);
        }
        transaction.b(R.id.secondary_fragment_container, current, tag);
      } else {
        transaction.m(R.id.secondary_fragment_container, current, tag);
      }
      if (backStack) {
        transaction.e(null);
      }
      transaction.g();
    }
  }

  /**
   * position travels as key_intent_id and is compared with -9 and -4 in initView.
   */
  public static void start(Context context, MediaSet mediaSet, int position) {
    Intent intent = new Intent(context, ActivityMusicSecondary.class);
    intent.putExtra("key_intent_music_set", mediaSet);
    intent.putExtra("key_intent_id", position);
    context.startActivity(intent);
  }

  public static void startSearch(Context context, boolean search) {
    Intent intent = new Intent(context, ActivityMusicSecondary.class);
    intent.putExtra("key_intent_search", search);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_secondary_media;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @l
  public void resetFloatingViewState(FloatingViewEvent event) {
  }

  @l
  public void onMediaDisplayChanged(MediaChangedEvent event) {
    // States 3, 4 and 5 show the controller strip; any other value hides it.
    int state = event.getState().getValue();
    findViewById(R.id.play_controller_container).setVisibility(
        state == 3 || state == 4 || state == 5 ? View.VISIBLE : View.GONE);
  }
}
