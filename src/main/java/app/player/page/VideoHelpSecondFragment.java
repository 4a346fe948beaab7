/*
 * Second and last page of the video gesture guide. Tapping Finish or anywhere on the guide asks
 * the hosting VideoPlayActivity to remove the guide overlay. The code assumes the activity is a
 * VideoPlayActivity.
 */
package app.player.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.video.VideoPlayActivity;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;

public class VideoHelpSecondFragment extends BaseFragment implements View.OnClickListener {

    public static VideoHelpSecondFragment newInstance() {
        return new VideoHelpSecondFragment();
    }

    private void initViews(View mView) {
        View removeButton = mView.findViewById(R.id.finish);
        removeButton.setOnClickListener(this);
        View guideLayout = mView.findViewById(R.id.fragment_video_player_guide2);
        guideLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help2;
    }

    @Override
    protected void initViews(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        initViews(contentView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Like the first page, any tap on the guide background counts as Finish.
        if (id == R.id.finish || id == R.id.fragment_video_player_guide2) {
            ((VideoPlayActivity) activity).removeController();
        }
    }
}
