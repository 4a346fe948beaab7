/*
 * Shows the current track's album art, lyrics and favourite state, and tints the effect button by
 * audio-session state. initViews reads the effect setting and binds views. It then feeds the
 * current track, play state, position and audio session through the same handlers that event-bus
 * and theme callbacks use later, so the page is filled in before the first event arrives. The
 * fragment is registered with LyricManager only between onResume and onPause. Lyrics follow
 * playback through onMusicProgressChanged, and onMusicChanged reloads art, favourite flag and
 * lyric file for each non-null item.
 */
package app.player.page;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import app.base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import app.player2.AudioController;
import app.settings.PlaybackSettings;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.music.MusicPlayActivity;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.model.ThemeChangedEvent;

import app.theme.ThemeManager;

import audio.AudioSessionManager;
import audio.LyricManager;

import session.AudioSessionEvent;

import media.MusicChangedEvent;

import event.MusicProgressEvent;
import events.VideoStateEvent;

import app.lyric.LyricFileStore;

import app.image.ImageLoader;

import app.util.ToastUtil;

/**
 * Album
 */
public class AlbumPlayFragment extends BaseFragment implements View.OnClickListener,
        LyricManager.Listener {

    private ImageView albumView;
    private LyricView lyricView;
    private ImageView favouriteView;
    private ImageView effectView;

    /**
     * Last non-null item passed to onMusicChanged; it stays null until one arrives, which the
     * favourite click checks before using it.
     */
    private MediaItem mediaItem;
    /**
     * -1 when the effect is disabled in PlaybackSettings, otherwise the stored effect index;
     * refreshEffectIndex recomputes it on each resume.
     */
    private int effectIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_album;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        effectIndex = PlaybackSettings.getInstance().isEffectEnabled() ? PlaybackSettings.getInstance().getEffectIndex() : -1;
        lyricView = (LyricView) view.findViewById(R.id.music_play_lrc);
        albumView = (ImageView) view.findViewById(R.id.musicplay_info_album);

        favouriteView = (ImageView) view.findViewById(R.id.music_play_favourite);
        effectView = (ImageView) view.findViewById(R.id.music_play_effect);
        favouriteView.setOnClickListener(this);
        effectView.setOnClickListener(this);

        // Replays the controller's current state through the event handlers; lyricView, albumView
        // and favouriteView must already be bound because these handlers use them.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
        onMusicProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));
        onThemeChanged(new AudioSessionEvent(AudioSessionManager.getInstance().getAudioSession()));
        updateLyricColor();
        // Posted to the view's message queue, so it runs after initViews returns; it requires the
        // host activity to be a MusicPlayActivity and turns the lyric effect on only when an
        // effect is enabled and the visualizer is showing.
        albumView.post(new Runnable() {
            @Override
            public void run() {
                if (effectIndex != -1) {
                    if (((MusicPlayActivity) activity).isVisualizerVisible()) {
                        LyricManager.setEffectActive(true);
                    }
                }
            }
        });
    }

    public void refreshEffectIndex() {
        int index = PlaybackSettings.getInstance().isEffectEnabled() ? PlaybackSettings.getInstance().getEffectIndex() : -1;
        if (index != effectIndex) {
            effectIndex = index;
        }
    }

    public void updateLyricColor() {
        if (lyricView != null) {
            lyricView.setCurrentTextColor(PlaybackSettings.getInstance().getLyricColor());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_favourite:
                boolean b = mediaItem == null;
                // A null item, or one that is not valid audio, shows the no-audio toast instead of
                // toggling; valid but restricted items get the favourite error toast.
                if (b || !mediaItem.isValidAudio()) {
                    ToastUtil.show(activity, R.string.no_audio_file_tips_main);
                    return;
                }
                if (!mediaItem.isRestricted()) {
                    AudioController.getInstance().toggleFavorite(mediaItem);
                } else {
                    ToastUtil.show(activity, R.string.add_favourite_error);
                }
                break;

            case R.id.music_play_effect:
                AndroidUtil.start(activity, JYEffectActivity.class);
                break;
        }
    }

    @Subscribe
    public void onMusicStateChanged(VideoStateEvent event) {
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        lyricView.setCurrentTime(event.getProgress());
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        if (event.getMediaItem() != null) {
            mediaItem = event.getMediaItem();

            // Art loads with a default drawable as fallback, and the freshly loaded lyrics are
            // then set to the controller's current position rather than waiting for the next
            // progress event.
            ImageLoader.loadAlbumArt(albumView, mediaItem, R.drawable.vector_default_music);
            favouriteView.setSelected(mediaItem.isValidAudio() && mediaItem.isFavorite());
            LyricFileStore.loadLyric(lyricView, mediaItem);
            lyricView.setCurrentTime(AudioController.getInstance().getPlayPosition());
        }
    }

    @Override
    public void onSpectrumUpdate(float[] mFFTPoints, float[] mAudioData) {
    }

    @Override
    public void onPlayerModeChanged(boolean simpleLrc) {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshEffectIndex();
        // Paired with removeListener in onPause, so LyricManager calls back only while this page
        // is resumed.
        LyricManager.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LyricManager.removeListener(this);
    }

    @Override
    public void onThemeChanged(Object object) {
        if (object instanceof AudioSessionEvent) {
            // A session id of -1 counts as no session and tints the effect icon white; any other
            // id tints it with the current theme colour.
            boolean on = ((AudioSessionEvent) object).getAudioSession().getSessionId() != -1;
            ImageViewCompat.setImageTintList(effectView, ColorStateList.valueOf(on ? ThemeManager.getInstance().getTheme().getThemeColor() : 0xffffffff));
        } else if (object instanceof ThemeChangedEvent) {
            updateLyricColor();
        }
    }
}
