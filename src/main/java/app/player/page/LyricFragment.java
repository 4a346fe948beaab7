/*
 * Shows the lyrics for the current audio item and keeps the highlighted line in step with
 * playback. When the view is set up it reads the current item and position from AudioController.
 * After that it relies on event-bus subscriptions for track changes and progress ticks, and both
 * paths go through the same handlers. Those handlers use lyricView directly, so they assume
 * initViews has already bound it. Text size and colour come from PlaybackSettings and are applied
 * again when the theme changes.
 */
package app.player.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.lrc.view.LyricView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingDialog;
import media.MusicChangedEvent;
import app.lyric.LyricFileStore;
import app.model.ThemeChangedEvent;
import event.MusicProgressEvent;
import app.player2.AudioController;
import app.settings.PlaybackSettings;
import app.theme.Theme;
import app.util.ToastUtil;
import org.greenrobot.eventbus.Subscribe;

public class LyricFragment extends BaseFragment implements View.OnClickListener {
    private LyricView lyricView;
    private ImageView searchButton;
    private MediaItem mediaItem;

    @Override
    public boolean applyViewTheme(Theme theme, Object style, View view) {
        return super.applyViewTheme(theme, style, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_lyric;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        lyricView = view.findViewById(R.id.music_play_lrc);
        searchButton = view.findViewById(R.id.music_play_search);
        View settingButton = view.findViewById(R.id.music_lyric_setting);
        settingButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Calls the subscriber methods directly so that the lyrics and position match playback
        // before the first event arrives.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));
        updateTextStyle();
    }

    /**
     * The null check lets this be called, for example from onThemeChanged, before initViews has
     * bound lyricView.
     */
    public void updateTextStyle() {
        if (lyricView != null) {
            lyricView.setTextSize(PlaybackSettings.getInstance().getLyricSize());
            lyricView.setCurrentTextColor(PlaybackSettings.getInstance().getLyricColor());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click other than search or settings does nothing.
        if (id != R.id.music_play_search) {
            if (id == R.id.music_lyric_setting) {
                LyricSettingDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else {
            // Lyric search is only offered for supported media items
            if (null == mediaItem || !mediaItem.isValidAudio()) {
                // The toast covers both the case where no track has been loaded yet and the case
                // of a non-audio item.
                ToastUtil.show(activity, R.string.unsupport_media_file);
                return;
            }
            LrcSearchDialog.newInstance(mediaItem).show(getChildFragmentManager(), null);
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        mediaItem = event.getMediaItem();
        LyricFileStore.loadLyric(lyricView, mediaItem);
        // Syncs the position right after loading, so the new lyrics do not sit at their start
        // until the next progress event.
        lyricView.setCurrentTime(AudioController.getInstance().getPlayPosition());
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        lyricView.setCurrentTime(event.getProgress());
    }

    @Override
    public void onThemeChanged(Object value) {
        super.onThemeChanged(value);
        // Only a ThemeChangedEvent restyles the lyrics; any other value is only passed to the base
        // class.
        if (value instanceof ThemeChangedEvent) {
            updateTextStyle();
        }
    }
}
