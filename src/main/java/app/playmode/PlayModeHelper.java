/*
 * Maps play modes to and from a five-slot index (0 to 4), and from that index to title strings,
 * tip strings and icons. getModeIndex is the single classifier that every resource method switches
 * on, and modeForIndex turns a stored or computed index back into a PlayMode. The stored index is
 * read from and written to PlaybackSettings or VideoSettings, depending on the accessor or on the
 * controller's queue type.
 */
package app.playmode;

import free.mediaplayer.hd.video.player.R;

import app.player.PlayMode;
import app.player2.AudioController;
import app.settings.PlaybackSettings;
import app.settings.VideoSettings;

/**
 * 播放模式帮助器
 */
public class PlayModeHelper {

    /**
     * 获得下一个播放模式
     */
    public static PlayMode getCurrentMode() {
        // 0,1,2,3,4
        int mode = (getModeIndex(AudioController.getInstance().getQueueConfig()) + 1) % 5;
        // Takes the index after the controller's current one and wraps at 5. For example, a
        // shuffle config (index 3) yields 4, which is PlayMode.of(1, 3), and index 4 wraps to 0,
        // which is PlayMode.of(1, 0).
        return modeForIndex(mode);
    }

    public static PlayMode getVideoMode() {
        // Reads the index that setMode writes to PlaybackSettings whenever the controller's queue
        // type is not 1.
        int mode = PlaybackSettings.getInstance().getPlayMode();
        return modeForIndex(mode);
    }

    public static PlayMode getAudioMode() {
        // Reads VideoSettings, the store that setMode uses when the queue type is 1.
        int mode = VideoSettings.getInstance().getPlayMode();
        return modeForIndex(mode);
    }

    /**
     * Index 1 and any value outside 0..4 fall to the default, PlayMode.of(1, 2). Index 3 is
     * the only entry built with 0 as the first argument.
     */
    private static PlayMode modeForIndex(int mode) {
        PlayMode playMode;
        switch (mode) {
            case 0:
                playMode = PlayMode.of(1, 0);
                break;
            case 2:
                playMode = PlayMode.of(1, 1);
                break;
            case 3:
                playMode = PlayMode.of(0, 1);
                break;
            case 4:
                playMode = PlayMode.of(1, 3);
                break;
            default:
                playMode = PlayMode.of(1, 2);
                break;
        }
        return playMode;
    }

    public static int getModeIndex(PlayMode playMode) {
        // Shuffle is tested first, so any shuffle mode maps to 3 whatever its loop mode. Otherwise
        // loop mode 1 gives 2, 0 gives 0 and 3 gives 4, and every other loop mode, such as 2,
        // gives 1.
        if (playMode.isShuffle()) {
            return 3;
        }
        if (playMode.getLoopMode() == 1) {
            return 2;
        }
        if (playMode.getLoopMode() == 0) {
            return 0;
        }
        if (playMode.getLoopMode() == 3) {
            return 4;
        }
        return 1;
    }

    public static int getModeTitle(PlayMode playMode) {
        // Index 1, and any index the switch does not list, falls to the plain list string.
        switch (getModeIndex(playMode)) {
            case 0:
                return R.string.play_mode_one_cycle;
            case 2:
                return R.string.play_mode_list_cycle;
            case 3:
                return R.string.play_mode_list_rand;
            case 4:
                return R.string.pay_mode_no_auto_play;
            default:
                return R.string.play_mode_list;
        }
    }

    public static int getModeEndTip(PlayMode playMode, boolean isMusic) {
        // Same strings as getModeTitle except at index 4, where isMusic picks the music or the
        // video end-of-current tip.
        switch (getModeIndex(playMode)) {
            case 0:
                return R.string.play_mode_one_cycle;
            case 2:
                return R.string.play_mode_list_cycle;
            case 3:
                return R.string.play_mode_list_rand;
            case 4:
                return isMusic ? R.string.play_mode_music_end_cur_tip : R.string.play_mode_video_end_cur_tip;
            default:
                return R.string.play_mode_list;
        }
    }

    public static int getModeIcon(PlayMode playMode) {
        switch (getModeIndex(playMode)) {
            case 0:
                return R.drawable.vector_mode_single;
            case 2:
                return R.drawable.vector_mode_circle;
            case 3:
                return R.drawable.vector_mode_random;
            case 4:
                return R.drawable.vector_stop_with_cur_end;
            default:
                return R.drawable.vector_mode_order;
        }
    }

    /**
     * Index 4 uses vector_stop_with_cur_end here, in getModeIcon and in getDeskLrcModeIcon alike,
     * so that icon has no white variant.
     */
    public static int getModeIconWhite(PlayMode playMode) {
        switch (getModeIndex(playMode)) {
            case 0:
                return R.drawable.vector_mode_single_w;
            case 2:
                return R.drawable.vector_mode_circle_w;
            case 3:
                return R.drawable.vector_mode_random_w;
            case 4:
                return R.drawable.vector_stop_with_cur_end;
            default:
                return R.drawable.vector_mode_order_w;
        }
    }

    /**
     * 获得桌面歌词播放模式图片
     */
    public static int getDeskLrcModeIcon(PlayMode playMode) {
        switch (getModeIndex(playMode)) {
            case 0:
                return R.drawable.vector_desk_lrc_mode_single;
            case 2:
                return R.drawable.vector_desk_lrc_mode_circle;
            case 3:
                return R.drawable.vector_desk_lrc_mode_random;
            case 4:
                return R.drawable.vector_stop_with_cur_end;
            default:
                return R.drawable.vector_desk_lrc_mode_order;
        }
    }

    /**
     * 获得小部件播放模式图片
     */
    public static int getWidgetModeIcon(PlayMode playMode) {
        switch (getModeIndex(playMode)) {
            case 0:
                return R.drawable.widget_mode_single_cycle_b;
            case 2:
                return R.drawable.widget_mode_list_cycle_b;
            case 3:
                return R.drawable.widget_mode_random_on_b;
            case 4:
                return R.drawable.widget_mode_end_cur_b;
            default:
                return R.drawable.widget_mode_list_b;
        }
    }

    /**
     * 获得小部件播放模式图片
     */
    public static int getWidgetModeIconAlt(PlayMode playMode) {
        // Uses the same index mapping as getWidgetModeIcon, but with a different drawable at every
        // index.
        switch (getModeIndex(playMode)) {
            case 0:
                return R.drawable.widget_mode_single_cycle;
            case 2:
                return R.drawable.widget_mode_list_cycle;
            case 3:
                return R.drawable.widget_mode_random_on;
            case 4:
                return R.drawable.widget_mode_end_cur_w;
            default:
                return R.drawable.widget_mode_list;
        }
    }

    public static void setMode(PlayMode playMode) {
        // Only the index is persisted, so modes that share an index, such as all shuffle modes,
        // are stored the same way.
        if (AudioController.getInstance().getQueueType() == 1) {
            VideoSettings.getInstance().setPlayMode(getModeIndex(playMode));
        } else {
            PlaybackSettings.getInstance().setPlayMode(getModeIndex(playMode));
        }
    }
}
