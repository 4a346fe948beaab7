/*
 * Mini playback bar that shows the controller's current item (title, parent folder, thumbnail,
 * progress) and forwards taps to the AudioController singleton. Event-bus handlers keep the views
 * in sync as the item, queue, position or playing flag change. onViewCreated calls the same
 * handlers directly so the bar starts from the controller's present state. Those handlers use the
 * view fields, so initViews must have run first.
 */
package app.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.BrokenWordTextView;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.base.BaseFragment;
import media.MusicChangedEvent;
import event.MusicListChangedEvent;
import app.player.PlayState;
import app.player2.AudioController;
import app.theme.Theme;
import app.util.ClickThrottle;
import app.util.EqualizerHelper;
import app.util.MediaSetUtil;
import app.video.dialog.QueueListDialog;
import event.MusicProgressEvent;
import events.VideoStateEvent;
import org.greenrobot.eventbus.Subscribe;
import app.image.ImageLoader;
import app.image.ImageRequest;

import free.mediaplayer.hd.video.player.R;

import java.io.File;

public class VideoToAudioFragment extends BaseFragment implements View.OnClickListener {

    private ProgressBar progressBar;

    private BrokenWordTextView titleView;
    private BrokenWordTextView folderNameView;
    private ImageView frameView;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView playlistButton;
    private ImageView closeButton;


    /**
     * Returns the name of the directory holding the item's file, e.g. "/sdcard/Movies/a.mp4" gives
     * "Movies". A path with no parent directory falls back to the localized unknown text.
     */
    private String getFolderName(MediaItem mediaItem) {
        String path = mediaItem.getPath();
        File file = new File(path).getParentFile();
        return (file != null ? file.getName() : activity.getString(R.string.text_unknown));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_to_audio_control;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

        folderNameView = rootView.findViewById(R.id.video_to_audio_folder_name);

        playPauseButton = rootView.findViewById(R.id.video_to_audio_play_pause);
        progressBar = rootView.findViewById(R.id.video_to_audio_progress);
        frameView = rootView.findViewById(R.id.video_to_audio_frame);
        titleView = rootView.findViewById(R.id.video_to_audio_title);
        nextButton = rootView.findViewById(R.id.video_to_audio_next);
        closeButton = rootView.findViewById(R.id.close);
        playlistButton = rootView.findViewById(R.id.main_list);

        // The whole info area, not just an icon, opens the full video player.
        rootView.findViewById(R.id.video_to_audio_info_layout).setOnClickListener(this);

        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object viewTag, View view) {
        // Only the tagged controller layout gets the tint. Returning true stops base theming for
        // it, and every other tag falls through to the superclass.
        if ("playControllerLayout".equals(viewTag)) {
            // Translucent overlay that matches the current theme
            view.setBackgroundColor(theme.isLightTheme() ? 0x0d000000 : (theme.isDarkTheme() ? 0x0dffffff : 0x1a000000));
            return true;
        }
        return super.applyViewTheme(theme, viewTag, view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seeds the title, progress and play/pause state from the controller through the
        // subscriber methods, so no separate initial-state code is needed.
        onVideoChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onVideoProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));
        onVideoStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        MediaItem item = AudioController.getInstance().getCurrentItem();
        // Items with id -1 are skipped, leaving whatever the views already show.
        if (item != null && item.getId() != -1) {
            titleView.setText(item.getTitle());
            folderNameView.setText(getFolderName(item));
            progressBar.setMax(item.getDuration());
            ImageLoader.load(frameView, new ImageRequest(item).setPlaceholder(MediaSetUtil.getDefaultIcon(false, true)));
        }
    }

    @Override
    public void onClick(View v) {
        // Assigned only in the close case. Every other branch returns early, so the shared
        // applyPlayState at the end runs only after close.
        PlayState playMode;
        switch (v.getId()) {
            case R.id.video_to_audio_info_layout:
                // Switches the controller to the video state before starting the player activity.
                // The equalizer skip-lock is set only when the host is MainActivity.
                AudioController.getInstance().applyPlayState(PlayState.video(null));
                VideoPlayActivity.startVideo(activity, false, true);
                if (activity instanceof MainActivity) {
                    EqualizerHelper.setSkipLock(true);
                }
                return;
            case R.id.video_to_audio_play_pause:
                AudioController.getInstance().togglePlayPause();
                return;
            case R.id.video_to_audio_next:
                AudioController.getInstance().playNext();
                MediaItem item = AudioController.getInstance().getCurrentItem();
                // If advancing lands on a video, the background-video state is applied again so
                // the new item keeps playing without its screen. Non-video items keep whatever
                // state playNext left.
                if (item != null && item.isVideo()) {
                    AudioController.getInstance().applyPlayState(PlayState.videoInBackground());
                }
                return;
            case R.id.main_list:
                // Throttled so rapid taps do not stack several queue dialogs.
                if (ClickThrottle.shouldAllowClick()) {
                    QueueListDialog.newInstance().show(getParentFragmentManager(), null);
                }
                return;
            case R.id.close:
                AudioController.getInstance().stopAndExit();
                // After stopping, a muted controller is unmuted so the mute does not carry over to
                // the next playback.
                if (AudioController.getInstance().isMuted()) {
                    AudioController.getInstance().setMuted(false, true);
                }
                playMode = PlayState.stopped();
                break;
            default:
                return;
        }
        AudioController.getInstance().applyPlayState(playMode);
    }

    @Subscribe
    public void onVideoChanged(MusicChangedEvent event) {
        MediaItem item = event.getMediaItem();
        titleView.setText(item.getTitle());
        folderNameView.setText(getFolderName(item));
        // The bar's maximum is the item's duration, so later progress events are read in the same
        // units as that duration.
        progressBar.setMax(item.getDuration());
        ImageLoader.load(frameView, new ImageRequest(item).setPlaceholder(MediaSetUtil.getDefaultIcon(false, true)));
    }

    @Subscribe
    public void onVideoProgressChanged(MusicProgressEvent event) {
        // The progress value is shown against the maximum set from the current item's duration.
        progressBar.setProgress(event.getProgress());
    }

    @Subscribe
    public void onVideoStateChanged(VideoStateEvent event) {
        // The button's selected state mirrors whether the controller is playing.
        playPauseButton.setSelected(event.isPlaying());
    }
}
