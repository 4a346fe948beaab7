/*
 * Shows the play queue as a full screen by placing a QueueListDialog, with autoTheme set to true,
 * into the layout's container through a replace transaction.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseMediaActivity;

import app.video.dialog.QueueListDialog;

import free.mediaplayer.hd.video.player.R;

public class ActivityPlayQueue extends BaseMediaActivity {
  public static void start(Context context) {
    context.startActivity(new Intent(context, ActivityPlayQueue.class));
  }

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {
    // Added only on first creation; after recreation the fragment manager restores the existing
    // instance, so adding again would create a duplicate.
    if (savedInstanceState == null) {
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      final DialogFragment playQueueFragment = QueueListDialog.newInstance();
      Bundle bundle = new Bundle();
      bundle.putBoolean("autoTheme", true);
      // Arguments are attached before the commit so the fragment has them when it is created.
      playQueueFragment.setArguments(bundle);
      fragmentTransaction.replace(R.id.container, playQueueFragment,
          QueueListDialog.class.getName());
      fragmentTransaction.commit();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_play_queue;
  }
}
