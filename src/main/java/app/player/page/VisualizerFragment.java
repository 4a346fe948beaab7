/*
 * Supplies only the visualizer page layout; it binds no views and sets no listeners, so the page
 * shows whatever that layout defines.
 */
package app.player.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;

public class VisualizerFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_visualizer;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }
}
