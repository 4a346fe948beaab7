/*
 * Hosts the full-screen player: title and artist, a four-page pager (album, equalizer, lyrics,
 * visualizer) with a tab indicator, a seek bar with elapsed and total time, and transport buttons.
 * Clicks go straight to the AudioController singleton. The screen then updates from event-bus
 * handlers for track, play state, play mode and progress, which initViews also calls once with the
 * controller's current values. Pager and indicator drive each other through onSingleSelected and
 * onPageSelected. LyricManager is told the page is visible between onResume and onPause, and
 * onThemeChanged marks the tempo button when speed or pitch is off centre.
 */
package app.player.page;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.TempoDialog;
import app.video.dialog.QueueListDialog;
import app.menu.SongMenuPopup;
import app.player2.AudioController;
import app.player2.PlayerUtils;
import app.playmode.PlayModeHelper;
import app.settings.PlaybackSettings;

import adapter.MediaPagerAdapter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.music.MusicPlayActivity;
import com.prisario.music.view.SeekBar;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import audio.LyricManager;

import media.MusicChangedEvent;

import event.MusicProgressEvent;
import events.PlayModeEvent;
import events.VideoStateEvent;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.util.ClickThrottle;
import app.util.ColorUtil;
import app.settings.FormatUtil;
import util.DensityUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import util.StatusBarUtil;
import app.util.ToastUtil;

public class PlayPagerFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener, SingleSelectGroup.OnSingleSelectListener {

    private TextView titleView;
    private TextView artistView;

    private SingleSelectGroup indicator;
    private ViewPager pager;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;

    private ImageView tempoView;
    private ImageView modeView;
    private ImageView playPauseView;

    /**
     * Set from each non-null item in onMusicChanged; the more-menu click reads it.
     */
    private MediaItem mediaItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(activity, false);
        View statusBarSpace = view.findViewById(R.id.status_bar_space);
        // status_bar_space is sized to the status bar height so the content below it starts clear
        // of the bar.
        StatusBarUtil.applyStatusBarHeight(statusBarSpace);

        titleView = (TextView) view.findViewById(R.id.music_play_name);
        artistView = (TextView) view.findViewById(R.id.music_play_artist);

        view.findViewById(R.id.play_black).setOnClickListener(this);
        view.findViewById(R.id.menu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.menu_list_more).setOnClickListener(this);


        indicator = view.findViewById(R.id.play_indicator);
        indicator.setOnSingleSelectListener(this);
        pager = view.findViewById(R.id.view_pager);

        // The list order is the page index used by the indicator and by onPageSelected, where
        // position 3 means the visualizer page; reordering requires changing that check.
        List<BaseFragment> fragments = new ArrayList<>(4);
        fragments.add(new AlbumPlayFragment());
        fragments.add(new EqualizerPlayFragment());
        fragments.add(new LyricFragment());
        fragments.add(new VisualizerFragment());
        pager.setAdapter(new MediaPagerAdapter(getChildFragmentManager(), fragments, null));
        pager.addOnPageChangeListener(this);

        currentTimeView = (TextView) view.findViewById(R.id.music_play_curr_time);
        totalTimeView = (TextView) view.findViewById(R.id.music_play_total_time);
        progressBar = (SeekBar) view.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);

        tempoView = (ImageView) view.findViewById(R.id.music_play_tempo);
        modeView = (ImageView) view.findViewById(R.id.control_mode);
        playPauseView = (ImageView) view.findViewById(R.id.control_play_pause);
        modeView.setOnClickListener(this);
        view.findViewById(R.id.control_previous).setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.control_next).setOnClickListener(this);
        view.findViewById(R.id.control_play_queue).setOnClickListener(this);

        // Skip buttons are shown only when the show_forward_backward setting is true (default
        // false); otherwise they are hidden and get no click listener.
        if (PlaybackSettings.getInstance().getBoolean("show_forward_backward", false)) {
            view.findViewById(R.id.control_forward).setOnClickListener(this);
            view.findViewById(R.id.control_backward).setOnClickListener(this);
        } else {
            view.findViewById(R.id.control_forward).setVisibility(View.GONE);
            view.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        // Selecting page 0 syncs the indicator. The handler calls below fill every view from the
        // controller before any bus event arrives.
        onPageSelected(0);
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
        onModeChanged(PlayModeEvent.of(AudioController.getInstance().getQueueConfig()));
        onMusicProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));
        // The tempo button exists only on API 23 and up. onThemeChanged sets its first selected state
        // from the current speed state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempoView.setVisibility(View.VISIBLE);
            tempoView.setOnClickListener(this);
            ImageViewCompat.setImageTintList(tempoView, ColorUtil.createColorStateList(0xFFFFFFFF, ThemeManager.getInstance().getTheme().getThemeColor()));
            onThemeChanged(PlayerUtils.getState());
        } else {
            tempoView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldInterceptSelect(ViewGroup parent, View view, int position) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_black:
                goBack();
                break;
            case R.id.menu_equalizer:
                if (ClickThrottle.shouldAllowClick()) {
                    ActivityEqualizer.start(activity, true);
                }
                break;
            case R.id.menu_list_more:
                // Relies on mediaItem having been set by onMusicChanged; items that are not valid
                // audio get a toast instead of the menu.
                if (mediaItem.isValidAudio()) {
                    new SongMenuPopup(activity, mediaItem).show(v);
                } else {
                    ToastUtil.show(activity, R.string.no_audio_file_tips_main);
                }
                break;

            case R.id.control_mode:
                // Applies the mode PlayModeHelper reports, then reads the config back from the
                // controller to pick the toast text.
                AudioController.getInstance().setQueueConfig(PlayModeHelper.getCurrentMode());
                ToastUtil.show(activity, PlayModeHelper.getModeEndTip(AudioController.getInstance().getQueueConfig(), true));
                break;
            case R.id.control_previous:
                AudioController.getInstance().playPrevious();
                break;
            case R.id.control_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.control_play_queue:
                if (ClickThrottle.shouldAllowClick()) {
                    QueueListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                }
                break;
            case R.id.music_play_tempo:
                new TempoDialog().show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.control_backward:
                // Moves 15 * 1000 = 15000 position units back; control_forward below uses the same
                // amount forward.
                AudioController.getInstance().seekBy(-15 * 1000, false);
                break;
            case R.id.control_forward:
                AudioController.getInstance().seekBy(15 * 1000, false);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only on user drags and only while the bar is enabled. Progress set in code by
        // onMusicProgressChanged is expected to arrive with fromUser false, so it does not loop
        // back into seekTo.
        if (progressBar.isEnabled() && fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSingleSelected(ViewGroup parent, View view, int position) {
        // An indicator tap moves the pager, and the resulting onPageSelected sets the indicator
        // back to the same index.
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.setSelectIndex(position);
        // Index 3 is the VisualizerFragment, added fourth in initViews; the host must be a
        // MusicPlayActivity for this cast.
        if (position == 3) {
            ((MusicPlayActivity) activity).onVisualizerPageSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Subscribe
    public void onModeChanged(PlayModeEvent event) {
        modeView.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getQueueConfig()));
    }

    @Subscribe
    public void onMusicStateChanged(VideoStateEvent event) {
        playPauseView.setSelected(event.isPlaying());
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        if (event.getMediaItem() != null) {
            mediaItem = event.getMediaItem();

            titleView.setText(mediaItem.getTitle());
            artistView.setText(mediaItem.getArtist());
            // Total time and the seek bar maximum both come from the item's duration, so seek bar
            // progress uses the same units as play positions.
            totalTimeView.setText(FormatUtil.formatDuration(mediaItem.getDuration()));

            onMusicProgressChanged(MusicProgressEvent.of(AudioController.getInstance().getPlayPosition()));

            progressBar.setMax(mediaItem.getDuration());
        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        // Bar and elapsed label are set first; an empty queue then overrides only the bar. For
        // example, a position of 42000 still shows formatted in the label while the bar reads 0
        // and is locked.
        progressBar.setProgress(event.getProgress());
        currentTimeView.setText(FormatUtil.formatDuration(event.getProgress()));
        // nothing queued: the seek bar is reset and locked
        if (AudioController.getInstance().getQueueCount() == 0) {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
        } else {
            progressBar.setEnabled(true);
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, final View view) {
        // The seek bar gets a 4 dp progress drawable with a translucent white track and
        // theme-coloured progress, plus a theme-coloured thumb.
        if ("playSeekBar".equals(tag)) {
            final int color = theme.getThemeColor();
            int height = DensityUtil.dp2px(view.getContext(), 4);
            ((SeekBar) view).setProgressDrawable(DrawableFactory.createProgressDrawable(0x4DFFFFFF, color, height));
            ((SeekBar) view).setThumbColor(color);

            return true;
        } else if ("playPauseView".equals(tag)) {
            Drawable bg = DrawableUtils.getDrawable(view.getContext(), R.drawable.shape_play_bg);
            // Wrapped with DrawableCompat so setTint applies across API levels.
            bg = DrawableCompat.wrap(bg);
            DrawableCompat.setTint(bg, theme.getThemeColor());
            DrawableUtils.setBackground(view, bg);

            return true;
        } else if ("playSelectItem".equals(tag)) {
            final int color = theme.getThemeColor();
            ImageView imageView = (ImageView) view;
            // The tint list is built from white and the theme colour, the same pair used for the
            // tempo button in initViews.
            ImageViewCompat.setImageTintList(imageView, ColorUtil.createColorStateList(0xFFFFFFFF, color));

            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so LyricManager knows when the player screen is in front.
        LyricManager.setPageVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        LyricManager.setPageVisible(false);
    }

    @Override
    public void onThemeChanged(Object object) {
        if (object instanceof PlayerUtils.PlayerStateListener) {
            PlayerUtils.PlayerStateListener eventSpeed = (PlayerUtils.PlayerStateListener) object;

            if (tempoView != null) {
                boolean isChangeSpeed, isChangePitch, isChange;
                // Speed and pitch progress are centred on 0.5, and a value more than 0.001 away
                // counts as changed. Speed 0.5 with pitch 0.6 sets isChange true and selects the
                // tempo button; 0.5 with 0.5005 leaves it unselected.
                isChangeSpeed = Math.abs(eventSpeed.getSpeedProgress() - 0.5f) > 0.001f;
                isChangePitch = Math.abs(eventSpeed.getPitchProgress() - 0.5f) > 0.001f;
                isChange = isChangeSpeed || isChangePitch;

                tempoView.setSelected(isChange);
            }
        }
    }
}
