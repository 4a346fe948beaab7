/*
 * Shows a settings menu over the video player and routes each control to the player singletons and
 * the host VideoPlayActivity. initViews and onConfigurationChanged both call inflateMenu, which
 * rebuilds the layout for the current orientation and sets every toggle, slider and selector group
 * from live state. User input then arrives through onClick, the seek bar callbacks,
 * onSingleSelected and PlayerMenuHolder.onClick, which call AudioController, VolumeHelper,
 * AudioSessionManager and VideoSettings. Many actions close the menu through
 * activity.onBackPressed. The volume slider runs to twice the system maximum so that its upper
 * half drives boost gain.
 */
package app.player.page;

import app.player.AudioTrackInfo;
import app.player.PlayState;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.dialog.CommonDialog;
import app.player2.AudioController;
import app.player2.EventBusHelper;
import app.player2.VolumeHelper;
import app.player.PlayMode;
import app.playmode.PlayModeHelper;
import app.settings.DialogBuilderFactory;
import app.settings.PanelUtils;
import app.settings.VideoSettings;
import app.util.LockStateUtil;
import app.video.dialog.VideoInfoDialog;
import app.video.ui.BrightnessUtil;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.PlaySettingItemView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.view.ProgressChangeListener;
import com.prisario.music.view.VolumeSeekBar;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;

import free.mediaplayer.hd.video.player.R;

import request.DeleteRequestBuilder;
import app.theme.Theme;
import app.theme.ThemeManager;
import audio.AudioSessionManager;
import app.volume.VolumeState;
import helper.AppWallHelper;
import app.dialog.SingleChoiceDialog;
import app.util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtils;
import app.util.ScreenUtil;
import util.SelectionUtils;
import app.util.ToastUtil;
import app.language.LanguageDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlayerMenuFragment extends BaseFragment implements View.OnClickListener, SeekBar2.OnSeekBarChangeListener, SingleSelectGroup.OnSingleSelectListener, ProgressChangeListener {


    /**
     * Grid labels in display order, parallel to itemIcons; PlayerMenuHolder.bind indexes both
     * arrays by adapter position, and the position switch in PlayerMenuHolder.onClick assumes this
     * same order.
     */
    private final int[] itemTitles = new int[]{
            R.string.player_audio_text,
            R.string.equalizer,
            R.string.subtitle,
            R.string.player_ab_repeat,
            R.string.player_select_audio_text,
            R.string.play_bookmark,
            R.string.video_delete,
            R.string.share
    };

    /**
     * Must keep the same length and order as itemTitles, since getItemCount returns 8 and bind
     * reads both arrays with one index.
     */
    private final int[] itemIcons = new int[]{
            R.drawable.video_ic_player_audio,
            R.drawable.video_vector_left_eq,
            R.drawable.vector_subtitle,
            R.drawable.video_ic_player_ab_repeat,
            R.drawable.video_ic_player_select_audio,
            R.drawable.vector_bookmarks,
            R.drawable.video_ic_player_delete,
            R.drawable.vector_editor_share
    };

    /**
     * Static, so it is read once when the class loads and is not refreshed later. Every volume
     * conversion in this class uses it as the boundary between plain system volume and boost.
     */
    private static final int maxVolume = VolumeHelper.getInstance().getMaxVolume();

    private SeekBar2 brightnessSeekBar;
    private VolumeSeekBar volumeSeekBar;
    private RecyclerView recyclerView;
    private PlayerMenuAdapter adapter;
    private ScrollView scrollView;

    private SingleSelectGroup repeatModeGroup;
    private SingleSelectGroup ratioGroup;
    private PlaySettingItemView favoriteItem;

    /**
     * Starts at -1, which no Configuration orientation constant uses, so the first inflateMenu
     * call always builds the layout.
     */
    private int orientation = -1;

    /**
     * Handles only views tagged "select_view", giving them white text or tint that switches to the
     * theme colour when selected. It returns true to mark the view as handled. The TextView branch
     * reads the current theme from ThemeManager, while the ImageView branch uses the theme passed
     * in.
     */
    @Override
    public boolean applyViewTheme(Theme theme, Object o, View view) {
        if ("select_view".equals(o)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createColorStateList(Color.WHITE, ThemeManager.getInstance().getTheme().getThemeColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createColorStateList(Color.WHITE, theme.getThemeColor()));
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_player_menu;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Builds the menu for whatever orientation the activity has when the view is created.
        inflateMenu(activity.getResources().getConfiguration().orientation);
    }

    /**
     * Step size for changeVolume, about one fifteenth of the system range. With maxVolume 15 it is
     * 1. With maxVolume 10 integer division gives 0, which inflateMenu raises to 1 so the buttons
     * still move the slider.
     */
    private int volumeStep = PlayerMenuFragment.maxVolume / 15;

    /**
     * Rebuilds the whole menu only when the root view exists and the orientation differs from the
     * last build. A repeated call with the same mode keeps the existing views and their listeners.
     */
    private void inflateMenu(int mode) {
        ViewGroup view = (ViewGroup) this.target;
        if (view == null) return;
        if (orientation == mode) return;
        if (volumeStep < 1) volumeStep = 1;
        view.findViewById(R.id.video_player_more_fragment).setOnClickListener(this);
        orientation = mode;
        // Clears the previous build. inflate with a parent attaches the layout to view and returns
        // view itself, so v and view refer to the same container below.
        view.removeAllViews();
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        View v = activity.getLayoutInflater().inflate(R.layout.layout_player_menu_protrait, view);
        FrameLayout moreRootView = view.findViewById(R.id.more_root_view);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) moreRootView.getLayoutParams();
        // Landscape makes a right-side panel 60% of screen width with full height and a 32dp right
        // margin; at 2000px width it is 1200px wide. Portrait makes a full-width bottom sheet
        // whose height is 60% of screen width; at 1080px that is 648px.
        if (isLandscape) {
            view.setBackground(activity.getResources().getDrawable(R.drawable.video_play_more_shape_lr));
            moreRootView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            linearParams.width = (int) (ScreenUtil.getScreenWidth(activity) * 0.6);
            linearParams.height = ScreenUtil.getScreenHeight(activity);
            linearParams.rightMargin = DensityUtil.dp2px(activity, 32.0f);
            linearParams.gravity = Gravity.RIGHT;
        } else {
            view.setBackground(new ColorDrawable(Color.TRANSPARENT));
            moreRootView.setBackground(getResources().getDrawable(R.drawable.video_play_more_bg));
            linearParams.gravity = Gravity.BOTTOM;
            linearParams.width = ScreenUtil.getScreenWidth(activity);
            linearParams.height = (int) (ScreenUtil.getScreenWidth(activity) * 0.6f);
        }
        moreRootView.setLayoutParams(linearParams);

        scrollView = v.findViewById(R.id.id_scroll_view);

        // Taps on these backdrop views go to onClick, which closes the menu.
        v.findViewById(R.id.more_root_view).setOnClickListener(this);
        v.findViewById(R.id.more_view).setOnClickListener(this);

        // Each toggle's selected state comes from the activity when the menu is built, and onClick
        // reads it again after every toggle.
        DrawableUtils.setSelected(v.findViewById(R.id.play_setting_night_mode), getVideoPlayActivity().isControlsVisible());
        v.findViewById(R.id.play_setting_night_mode).setOnClickListener(this);

        // Marked selected whenever any sleep timer is active, which means getSleepTimerIndex
        // returns a value above 0.
        DrawableUtils.setSelected(v.findViewById(R.id.play_setting_sleep_timer), getSleepTimerIndex() > 0);
        v.findViewById(R.id.play_setting_sleep_timer).setOnClickListener(this);

        DrawableUtils.setSelected(v.findViewById(R.id.play_setting_mirror), getVideoPlayActivity().isScreenLocked());
        v.findViewById(R.id.play_setting_mirror).setOnClickListener(this);

        favoriteItem = (PlaySettingItemView) v.findViewById(R.id.play_setting_favorite);
        DrawableUtils.setSelected(favoriteItem, AudioController.getInstance().getCurrentItem().isFavorite());
        favoriteItem.setOnClickListener(this);


        v.findViewById(R.id.play_setting_details).setOnClickListener(this);

        recyclerView = v.findViewById(R.id.recycler_player_more);
        adapter = new PlayerMenuAdapter();
        // Four columns hold the eight items in two rows. Vertical scrolling is turned off so the
        // enclosing ScrollView handles all scrolling.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);


        brightnessSeekBar = v.findViewById(R.id.brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        volumeSeekBar = v.findViewById(R.id.voice_seekbar);
        volumeSeekBar.setOnProgressChangeListener(this);
        // With maxVolume 15 the range is 0 to 30. Values 0 to 15 set the system volume, and 16 to
        // 30 keep it at 15 and add boost, as handled in onVolumeProgressChanged.
        volumeSeekBar.setMax(VolumeHelper.getInstance().getMaxVolume() * 2);
        // Has to run after volumeSeekBar is assigned above. Setting the progress also fires
        // onVolumeProgressChanged, which writes the same volume back.
        applyVolumeState(VolumeState.of(VolumeHelper.getInstance().getVolume()));
        // Brightness is a fraction from 0 to 1 scaled to the bar's range; 0.5 on a bar with max
        // 100 gives 50.
        brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * BrightnessUtil.getBrightness(activity)));

        repeatModeGroup = v.findViewById(R.id.player_repeat_mode_group);
        repeatModeGroup.setOnSingleSelectListener(this);
        repeatModeGroup.setSelectIndex(getRepeatModeIndex());

        ratioGroup = v.findViewById(R.id.player_ratio_group);
        ratioGroup.setOnSingleSelectListener(this);
        // The stored aspect-ratio setting is used directly as the group index, and
        // onSingleSelected saves the index back the same way.
        ratioGroup.setSelectIndex(VideoSettings.getInstance().getAspectRatio());

    }

    /**
     * Assumes the host activity is a VideoPlayActivity; any other host would throw
     * ClassCastException on the cast.
     */
    private VideoPlayActivity getVideoPlayActivity() {
        return ((VideoPlayActivity) this.activity);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
    }

    /**
     * Maps the queue config to a repeat-group index. A shuffled mode gives 1, loop mode 0 gives
     * 2, 1 gives 0 and 3 gives 4; anything else gives 3. This must stay in step with the
     * index-to-PlayMode mapping in onSingleSelected.
     */
    private int getRepeatModeIndex() {
        if (AudioController.getInstance().getQueueConfig().isShuffle()) return 1;
        switch (AudioController.getInstance().getQueueConfig().getLoopMode()) {
            case 0:
                return 2;
            case 1:
                return 0;
            case 3:
                return 4;
        }
        return 3;
    }

    /**
     * Converts sleep state into an index used only to mark the sleep timer toggle. Enabled mode 1
     * gives 4. Otherwise 10, 30 and 60 minutes give 1, 2 and 3, any other positive value gives 5,
     * and zero or less gives 0.
     */
    private int getSleepTimerIndex() {
        if (AudioController.getInstance().isSleepEnabled(1))
            return 4;
        int second = EventBusHelper.getInstance().getSleepMinutes();
        if (second == 10) return 1;
        if (second == 30) return 2;
        if (second == 60) return 3;
        return second > 0 ? 5 : 0;
    }

    @Override
    public void onClick(View v) {
        // Backdrop taps close the menu, hide the system UI and toggle the overlay controls when an
        // overlay view exists.
        switch (v.getId()) {
            case R.id.more_root_view:
            case R.id.more_view:
            case R.id.video_player_more_fragment:
                activity.onBackPressed();
                PanelUtils.setSystemUiHidden(activity, true);
                VideoOverlayView overlayView = getVideoPlayActivity().getOverlayView();
                if (overlayView != null) overlayView.toggleControls();
                break;
            case R.id.play_setting_details:
                // Shows the details dialog for the current item, then closes the menu.
                VideoInfoDialog.newInstance(AudioController.getInstance().getCurrentItem()).show(activity.getSupportFragmentManager(), null);
                activity.onBackPressed();
                break;
            case R.id.play_setting_favorite:
                // Restricted items get an error toast and are not toggled.
                if (AudioController.getInstance().getCurrentItem().isRestricted()) {
                    ToastUtil.show(activity, R.string.add_video_favourite_error);
                    break;
                }
                // The icon is refreshed only when toggleFavorite returns true; otherwise it keeps
                // its old state.
                if (AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentItem()))
                    DrawableUtils.setSelected(favoriteItem, AudioController.getInstance().getCurrentItem().isFavorite());
                break;
            case R.id.play_setting_mirror:
                // Flips the activity's isScreenLocked flag and applies that value as the mirror
                // state on the texture view. The selected state is then read back from the
                // activity rather than taken from the local value.
                boolean mirror = !getVideoPlayActivity().isScreenLocked();
                getVideoPlayActivity().setScreenLocked(mirror);
                PanelUtils.setMirror(getVideoPlayActivity().getTextureView(), mirror);
                DrawableUtils.setSelected(v, getVideoPlayActivity().isScreenLocked());
                break;
            case R.id.play_setting_night_mode:
                // The night cover is toggled in the activity, and the icon shows isControlsVisible
                // read back afterwards.
                getVideoPlayActivity().toggleNightModeCover();
                DrawableUtils.setSelected(v, getVideoPlayActivity().isControlsVisible());
                break;
            case R.id.play_setting_sleep_timer:
                // Closes the menu before opening the sleep timer.
                activity.onBackPressed();
                getVideoPlayActivity().videoController.showSleepTimer();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait trigger a rebuild, so an undefined orientation keeps the
        // current layout. The theme is applied again on every configuration change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            inflateMenu(newConfig.orientation);
        }
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        // Stops the ScrollView from taking a drag that starts on a slider. onStopTrackingTouch and
        // onVolumeTrackingStopped release it again, so each start must be matched by a stop.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // Only user drags change brightness, so the programmatic setProgress in inflateMenu does
        // not write the value back. Progress 50 of max 100 sets brightness 0.5.
        if (fromUser) {
            if (seekBar.getId() == R.id.brightness_seekbar) {
                BrightnessUtil.setBrightness(activity, progress / (float) seekBar.getMax());
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onVolumeTrackingStopped(VolumeSeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onVolumeTrackingStarted(VolumeSeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onGroupItemLongClick(ViewGroup viewGroup, View view, int index) {
        return false;
    }

    @Override
    public void onVolumeProgressChanged(VolumeSeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic changes as well, so applyVolumeState and changeVolume also apply
        // volume through this method. With maxVolume 15 and progress 21, the system volume becomes
        // 15 and the boost level (21-15)/15 = 0.4 with boost enabled. At progress 10 the volume is
        // 10 and boost is set to 0 and disabled.
        if (seekBar.getId() == R.id.voice_seekbar) {
            // Progress beyond the system maximum drives the boost gain
            if (progress > maxVolume) {
                VolumeHelper.getInstance().setVolume(maxVolume);
                AudioSessionManager.getInstance().setVolumeBoostLevel((float) (progress - maxVolume) / maxVolume, true);
                AudioSessionManager.getInstance().setVolumeBoostEnabled(true, true);
            } else {
                // Only a user drag to a value above zero unmutes; programmatic changes leave the
                // mute state as it is.
                if (progress > 0) {
                    if (AudioController.getInstance().isMuted() && fromUser)
                        AudioController.getInstance().setMuted(false, true);
                }
                VolumeHelper.getInstance().setVolume(progress);
                AudioSessionManager.getInstance().setVolumeBoostLevel(0f, true);
                AudioSessionManager.getInstance().setVolumeBoostEnabled(false, true);
            }
        }
    }

    /**
     * Inverse of onVolumeProgressChanged. At full system volume the current boost is added back:
     * maxVolume 15 with boost 0.4 gives progress 15 + 6 = 21. Below the maximum the raw volume is
     * used and boost is ignored.
     */
    public void applyVolumeState(VolumeState volumeState) {
        if (volumeState.getValue() == PlayerMenuFragment.maxVolume) {
            volumeSeekBar.setProgress(maxVolume + (int) (maxVolume * AudioSessionManager.getInstance().getVolumeBoostLevel()));
        } else {
            volumeSeekBar.setProgress(volumeState.getValue());
        }
    }

    /**
     * Unmutes when raising the volume, or when lowering it from a non-zero volume. It then moves
     * the slider by volumeStep, and the resulting progress callback applies the volume or boost;
     * for example, progress 21 with step 1 goes to 22.
     */
    public void changeVolume(boolean increase) {
        if (AudioController.getInstance().isMuted() && (increase || VolumeHelper.getInstance().getVolume() != 0)) {
            AudioController.getInstance().setMuted(false, true);
        }
        int progress = volumeSeekBar.getProgress();
        int newProgress = increase ? progress + volumeStep : progress - volumeStep;
        volumeSeekBar.setProgress(newProgress);
    }

    @Override
    public void onSingleSelected(ViewGroup viewGroup, View view, int index) {
        switch (viewGroup.getId()) {
            case R.id.player_ratio_group:
                // Ratio index 8 only closes the menu; it is neither applied nor saved.
                if (index == 8) {
                    activity.onBackPressed();
                    break;
                }
                // Applies the aspect mode to the player first, then saves the index that
                // inflateMenu reads when it next builds the group.
                getVideoPlayActivity().applyAspectMode(index, true, false);
                VideoSettings.getInstance().setAspectRatio(index);
                break;
            case R.id.player_repeat_mode_group:
                // Each index sets a PlayMode that getRepeatModeIndex must read back as the same
                // index, so changing either method means changing both.
                if (index == 0) {
                    AudioController.getInstance().setQueueConfig(PlayMode.of(1, 1));
                } else if (index == 1) {
                    AudioController.getInstance().setQueueConfig(PlayMode.of(0, 1));
                } else if (index == 2) {
                    AudioController.getInstance().setQueueConfig(PlayMode.of(1, 0));
                } else if (index == 3) {
                    AudioController.getInstance().setQueueConfig(PlayMode.of(1, -1));
                } else if (index == 4) {
                    // Index 4 shows the end-of-mode tip and returns early, which skips the generic
                    // mode-title toast below.
                    AudioController.getInstance().setQueueConfig(PlayMode.of(1, 3));
                    ToastUtil.show(activity, PlayModeHelper.getModeEndTip(AudioController.getInstance().getQueueConfig(), false));
                    return;
                }
                ToastUtil.show(activity, PlayModeHelper.getModeTitle(AudioController.getInstance().getQueueConfig()));
                break;
        }
    }

    /**
     * Fixed grid of eight actions; the items hold no data beyond their position.
     */
    public class PlayerMenuAdapter extends RecyclerView.Adapter<PlayerMenuHolder> {

        @Override
        public PlayerMenuHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PlayerMenuHolder(activity
                    .getLayoutInflater().inflate(R.layout.layout_item_player_more, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(PlayerMenuHolder holder, int i) {
            holder.bind(i);
        }

        @Override
        public int getItemCount() {
            // Has to match the length of itemTitles and itemIcons, or bind would index past the
            // end of the arrays.
            return 8;
        }
    }

    /**
     * Binds one grid cell and runs its action. The cell position is saved in bind and read in
     * onClick.
     */
    public class PlayerMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        AppCompatImageView icon;
        int position;

        /**
         * Only position 3, A-B repeat, can show as selected, and it follows
         * AudioController.isBuffering. The title copies the icon's selected state.
         */
        void bind(int position) {
            this.position = position;
            icon.setImageResource(itemIcons[this.position]);
            DrawableUtils.setSelected(icon, position == 3 ? AudioController.getInstance().isBuffering() : false);
            DrawableUtils.setSelected(title, icon.isSelected());
            title.setText(itemTitles[this.position]);
        }

        public PlayerMenuHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_player_more_item);
            title = itemView.findViewById(R.id.text_player_more_item);
            // The outside area closes the menu, while the root runs the action for the stored
            // position.
            itemView.findViewById(R.id.outside).setOnClickListener(this);
            itemView.findViewById(R.id.root).setOnClickListener(this);
            // Applies the theme to each new cell, which routes views tagged "select_view" through
            // applyViewTheme.
            ThemeManager.getInstance().applyTheme(itemView, PlayerMenuFragment.this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.outside) {
                activity.onBackPressed();
                return;
            }
            // Cases follow the itemTitles order: audio, equalizer, subtitle, A-B repeat, audio
            // track, bookmark, delete, share.
            switch (position) {
                case 0:
                    // Switches playback to background audio and starts it if it is not playing;
                    // the menu stays open.
                    AudioController.getInstance().applyPlayState(PlayState.videoInBackground());
                    if (!AudioController.getInstance().isPlaying()) {
                        AudioController.getInstance().playOrStart();
                    }
                    break;
                case 1:
                    activity.onBackPressed();
                    getVideoPlayActivity().videoController.openEqualizer();
                    break;
                case 2:
                    // Subtitle search is offered only for a non-null local file; any other item
                    // shows an unsupported-file toast.
                    if (AudioController.getInstance().getCurrentItem() != null && AudioController.getInstance().getCurrentItem().isLocalFile()) {
                        activity.onBackPressed();
                        getVideoPlayActivity().videoController.showSubtitleSearch();
                        break;
                    }
                    ToastUtil.show(activity, R.string.unsupport_media_file);
                    break;
                case 3:
                    // When buffering is on, it clears the flag and calls setPlayerMode(false);
                    // otherwise it calls setPlayerMode(true). The icon then shows whatever
                    // isBuffering reports afterwards.
                    if (AudioController.getInstance().isBuffering()) {
                        AudioController.getInstance().setBuffering(false);
                        getVideoPlayActivity().setPlayerMode(false);
                    } else {
                        getVideoPlayActivity().setPlayerMode(true);
                    }
                    DrawableUtils.setSelected(v, AudioController.getInstance().isBuffering());
                    activity.onBackPressed();
                    break;
                case 4:
                    SingleChoiceDialog.Builder builder = DialogBuilderFactory.createListBuilder(activity);
                    builder.title = activity.getString(R.string.player_select_audio_text);
                    List<String> list = new ArrayList<>();
                    AudioTrackInfo audioInfo = AudioController.getInstance().getPlayerStatus();
                    int count = audioInfo.getCount();
                    // With no audio tracks, only a toast is shown and no dialog opens.
                    if (count <= 0) {
                        ToastUtil.show(activity, getString(R.string.select_audio_none));
                        break;
                    }

                    // Row 0 is the "none" entry, so track i appears at row i+1. The click handler
                    // and checkedIndex both rely on this offset of one.
                    list.add(activity.getString(R.string.none_audio));
                    for (int i = 0; i < count; i++) {
                        String language = audioInfo.getLanguage(i);
                        String info = audioInfo.getLabel(i);
                        String languageName = LanguageDatabase.getInstance(activity).getEnglishName(language);
                        // A track without a label gets a numbered string built from i+1. Either
                        // way the language name is appended, with "und" when the lookup returns
                        // null.
                        if (SelectionUtils.isEmpty(info))
                            list.add(activity.getString(R.string.select_audio_audio, (i + 1) + "") + (languageName == null ? "und" : languageName));
                        else
                            list.add(info + " - " + (languageName == null ? "und" : languageName));
                    }

                    builder.items = list;
                    builder.itemClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AppWallHelper.trackClick();
                            // Row 0 passes -1, and any other row passes the id of track
                            // position-1.
                            AudioController.getInstance().setPlaybackMode(position == 0 ? -1 : audioInfo.getTrackId(position - 1));
                        }
                    };
                    // A selected index of -1 checks the "none" row; otherwise the check is shifted
                    // by one, so selected track 1 checks row 2.
                    if (audioInfo.getSelectedIndex() == -1)
                        builder.checkedIndex = 0;
                    else
                        builder.checkedIndex = audioInfo.getSelectedIndex() + 1;
                    SingleChoiceDialog.show(activity, builder);
                    break;
                case 5:
                    activity.onBackPressed();
                    getVideoPlayActivity().videoController.showBookmarks();
                    break;
                case 6:
                    // Records whether playback was running before it pauses, then opens the delete
                    // dialog for the current item.
                    getVideoPlayActivity().setStoppedByUser(AudioController.getInstance().isPlaying());
                    AudioController.getInstance().pause();
                    CommonDialog.newInstanceWithData(1, new DeleteRequestBuilder().addItem(AudioController.getInstance().getCurrentItem())).show(activity.getSupportFragmentManager(), null);
                    break;
                case 7:
                    // Does nothing for a null item; restricted items get a toast instead of being
                    // shared.
                    MediaItem item = AudioController.getInstance().getCurrentItem();
                    if (item != null) {
                        if (item.isRestricted())
                            ToastUtil.show(activity, R.string.unsupport_media_file);
                        else
                            LockStateUtil.shareItem(activity, item);
                    }
                    break;
            }
        }
    }
}
