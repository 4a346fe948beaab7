package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import app.home.SearchFragment;
import free.mediaplayer.hd.video.player.R;

/**
 * Music search screen: hosts {@link SearchFragment} over the whole audio library.
 */
public class ActivitySearch extends BaseActivity {

    public static void open(Context context) {
        Intent intent = new Intent(context, ActivitySearch.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h8_activity_search;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // After recreation the fragment manager restores the search page itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getName())
                    .commit();
        }
    }
}
