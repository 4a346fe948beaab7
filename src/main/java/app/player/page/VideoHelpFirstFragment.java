/*
 * First page of a two-step gesture guide laid over video playback. Every time the view is created
 * or the configuration changes, updateLayout repositions the hints for the current orientation. In
 * portrait, or when the activity reports a portrait layout, it hides the seek and speed hints and
 * uses narrower volume side margins. Otherwise it shows those hints and widens the margins.
 * Tapping Next or anywhere on the guide hands over to the second page through the hosting
 * VideoPlayActivity, which the code assumes is the activity.
 */
package app.player.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.video.VideoPlayActivity;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import util.DensityUtil;

public class VideoHelpFirstFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout progressLayout;
    private FrameLayout volumeLayout;
    private ImageView rewindIcon;
    private ImageView forwardIcon;
    private TextView speedText;

    public static VideoHelpFirstFragment newInstance() {
        return new VideoHelpFirstFragment();
    }

    private void initViews(View mView) {
        View nextButton = mView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        View guideLayout = mView.findViewById(R.id.fragment_video_player_guide1);
        guideLayout.setOnClickListener(this);
        progressLayout = mView.findViewById(R.id.help_progress_layout);
        volumeLayout = mView.findViewById(R.id.help_volume_layout_parent);
        rewindIcon = mView.findViewById(R.id.player_help_rewind);
        forwardIcon = mView.findViewById(R.id.player_help_forward);
        speedText = mView.findViewById(R.id.player_help_speed);
        updateLayout(getResources().getConfiguration());
    }

    /**
     * Portrait example: the progress hint gets a 100dp top margin, and the volume hint gets 60dp
     * side margins and a 100dp bottom margin. Landscape example: the progress hint has no margins,
     * and the volume hint gets 120dp side margins and no bottom margin.
     */
    private void updateLayout(Configuration newConfig) {
        // Seek and speed hints are only shown in landscape outside compact mode
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || ((VideoPlayActivity) activity).isPortraitLayout()) {
            rewindIcon.setVisibility(View.GONE);
            forwardIcon.setVisibility(View.GONE);
            speedText.setVisibility(View.GONE);
        } else {
            rewindIcon.setVisibility(View.VISIBLE);
            forwardIcon.setVisibility(View.VISIBLE);
            speedText.setVisibility(View.VISIBLE);
        }
        // The casts require both hint views to sit inside FrameLayout parents.
        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
        FrameLayout.LayoutParams volumeParams = (FrameLayout.LayoutParams) volumeLayout.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || ((VideoPlayActivity) activity).isPortraitLayout()) {
            progressParams.setMargins(0, DensityUtil.dp2px(activity, 100f), 0, 0);
            volumeParams.setMargins(DensityUtil.dp2px(activity, 60f), 0, DensityUtil.dp2px(activity, 60f), DensityUtil.dp2px(activity, 100f));
        } else {
            progressParams.setMargins(0, 0, 0, 0);
            volumeParams.setMargins(DensityUtil.dp2px(activity, 120f), 0, DensityUtil.dp2px(activity, 120f), DensityUtil.dp2px(activity, 0f));
        }
        // Setting the params back makes the margin changes take effect in layout.
        progressLayout.setLayoutParams(progressParams);
        volumeLayout.setLayoutParams(volumeParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help1;
    }

    @Override
    protected void initViews(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        initViews(contentView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The whole guide area acts as the Next button.
        if (id == R.id.next || id == R.id.fragment_video_player_guide1) {
            ((VideoPlayActivity) activity).showControllerFragment(VideoHelpSecondFragment.newInstance());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the configuration from the resources instead of from the newConfig argument.
        updateLayout(getResources().getConfiguration());
    }
}
