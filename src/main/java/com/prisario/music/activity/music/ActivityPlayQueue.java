package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.l;
import androidx.fragment.app.p0;

import com.prisario.music.activity.base.BaseMediaActivity;

import app.module.music.ui.fragment.media.PlayQueueFragment;

import free.mediaplayer.hd.video.player.R;

public class ActivityPlayQueue extends BaseMediaActivity {
  public static void start(Context context) {
    context.startActivity(new Intent(context, ActivityPlayQueue.class));
  }

  @Override
  protected void initViews(View rootView, Bundle savedInstanceState) {
    // On recreation the system restores the existing queue fragment, so adding it again would
    // create a duplicate.
    if (savedInstanceState == null) {
      p0 fragmentTransaction = D().a();
      final l playQueueFragment = new PlayQueueFragment();
      Bundle bundle = new Bundle();
      // This screen hosts the fragment on its own, so the fragment is asked to apply the theme
      // itself.
      bundle.putBoolean("autoTheme", true);
      playQueueFragment.setArguments(bundle);
      fragmentTransaction.m(R.id.container, playQueueFragment,
          PlayQueueFragment.class.getName());
      fragmentTransaction.g();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_play_queue;
  }
}
