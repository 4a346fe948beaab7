/*
 * Shows the launcher's mini player. initViews binds the views and click targets, and onViewCreated
 * pulls the current item, position and play state from AudioController once. After that, the
 * @Subscribe methods update the same views as track, list, progress and state events arrive. Taps
 * forward play/pause and next to AudioController, open the queue dialog, or start the music
 * player.
 */
package app.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.music.MusicPlayActivity;

import org.greenrobot.eventbus.Subscribe;

import app.base.BaseFragment;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.player2.AudioController;
import app.util.ClickThrottle;
import app.util.MediaSetUtil;
import app.video.dialog.QueueListDialog;
import event.MusicListChangedEvent;
import event.MusicProgressEvent;
import events.VideoStateEvent;
import free.mediaplayer.hd.video.player.R;
import media.MusicChangedEvent;

/**
 * The launcher's music mini controller: cover, title and artist of AudioController's current
 * item, its progress, play/pause, next and the play queue. A tap on the item opens the player.
 */
public class MediaControlFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Its max is the item's duration, and its progress is the position from AudioController or a
     * progress event.
     */
    private ProgressBar progressBar;
    private ImageView coverView;
    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseButton;

    @Override
    protected int getLayoutId() {
        return R.layout.h6_fragment_media_control;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        progressBar = rootView.findViewById(R.id.h6_media_control_progress);
        coverView = rootView.findViewById(R.id.h6_media_control_cover);
        titleView = rootView.findViewById(R.id.h6_media_control_title);
        artistView = rootView.findViewById(R.id.h6_media_control_artist);
        playPauseButton = rootView.findViewById(R.id.h6_media_control_play_pause);
        rootView.findViewById(R.id.h6_media_control_info).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        rootView.findViewById(R.id.h6_media_control_next).setOnClickListener(this);
        rootView.findViewById(R.id.h6_media_control_queue).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The item goes first, so the progress bar has its max before the position arrives.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));
        // The button's selected state stands for playing, so its drawable can switch between the
        // play and pause looks.
        onMusicStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
    }

    @Override
    public void onClick(View v) {
        // Each tappable view dispatches on its id; the info area covers the cover, title and
        // artist.
        int id = v.getId();
        if (id == R.id.h6_media_control_play_pause) {
            AudioController.getInstance().togglePlayPause();
        } else if (id == R.id.h6_media_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.h6_media_control_queue) {
            // The queue dialog opens only when ClickThrottle allows the click, so quick repeated
            // taps don't stack dialogs.
            if (ClickThrottle.shouldAllowClick()) {
                QueueListDialog.newInstance().show(getParentFragmentManager(), null);
            }
        } else if (id == R.id.h6_media_control_info) {
            // The player opens only with a non-empty queue and while the fragment still has its
            // activity.
            if (AudioController.getInstance().getQueueCount() > 0 && activity != null) {
                MusicPlayActivity.start(activity, true);
            }
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        MediaItem item = event.getMediaItem();
        // With no current item, the previous title, artist, cover and max are left as they were.
        if (item == null) {
            return;
        }
        titleView.setText(item.getTitle());
        // A null or empty artist shows the "unknown" text instead of a blank line.
        artistView.setText(TextUtils.isEmpty(item.getArtist()) ? getString(R.string.text_unknown) : item.getArtist());
        // Sets the bar's scale; a position event arriving before this would be measured against
        // the old max.
        progressBar.setMax(item.getDuration());
        ImageLoader.load(coverView, new ImageRequest(item).setPlaceholder(MediaSetUtil.getDefaultIcon(false, false)));
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        // A list change may change the current item, so it is read again from AudioController and
        // shown as if the track had changed.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        // ProgressBar clamps values above the max, so a position past a short duration just shows
        // a full bar.
        progressBar.setProgress(event.getProgress());
    }

    @Subscribe
    public void onMusicStateChanged(VideoStateEvent event) {
        // Kept in step with the player, both on view creation and on each state event.
        playPauseButton.setSelected(event.isPlaying());
    }
}
