/*
 * Shows a details dialog for one video: name, duration, size, resolution, extension, modification
 * date, path and one line each for the video and audio streams. onCreateView fills the plain
 * fields from the MediaItem in the arguments. It then passes a two-slot array to readStreamInfo,
 * which picks one of two readers. Both readers open the file with MediaMetadataRetriever for the
 * container bitrate and MediaExtractor for track formats, and write a formatted string into slot 0
 * (video) or slot 1 (audio). The formatters and codec-name maps are shared by both readers, and a
 * slot left null hides its rows.
 */
package app.video.dialog;

import android.content.res.Configuration;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;

import free.mediaplayer.hd.video.player.R;

import java.io.IOException;

import app.base.BaseDialog2;
import app.settings.FormatUtil;
import app.settings.MediaUtils;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.common.DateUtil;
import utils.DeviceUtils;
import app.util.FileNameUtil;
import util.Logger;
import app.util.ScreenUtil;

public class VideoInfoDialog2 extends BaseDialog2 implements View.OnClickListener {

    /**
     * Set at the start of onCreateView, before readStreamInfo runs; both readers use its path, so
     * they cannot be called before this field is set.
     */
    private MediaItem videoItem;

    /**
     * For h264, 1200, 1920x1080 and 30 this builds VIDEO,h264,1200kb/s,1920x1080,30fps. rateKb is
     * already in kb/s, and a frame rate of 0 drops the last field.
     */
    private String formatVideoInfo(String codec, int rateKb, String resolution, int rateFps) {
        StringBuilder infoSb = new StringBuilder();
        infoSb.append("VIDEO,");
        infoSb.append(codec);
        int rateK = rateKb;
        infoSb.append(",");
        infoSb.append(rateK + "kb/s");
        infoSb.append(",");
        infoSb.append(resolution);
        int rateF = rateFps;
        if (rateF != 0) {
            infoSb.append(",");
            infoSb.append(rateF + "fps");
        }
        return infoSb.toString();
    }

    /**
     * bitRate is in bits per second and is cut to whole kb/s by integer division: aac, 128000 and
     * 44100 give AUDIO,aac,128kb/s,44100Hz, while 127999 would show 127kb/s. A bitRate of 0 drops
     * that field, but the sample rate is always written.
     */
    private String formatAudioInfo(String codec, int bitRate, int sampleRate) {
        StringBuilder infoSb = new StringBuilder();
        infoSb.append("AUDIO,");
        infoSb.append(codec);
        if (bitRate != 0) {
            infoSb.append(",");
            infoSb.append((bitRate / 1000) + "kb/s");
        }
        infoSb.append(",")
                .append(sampleRate + "Hz");
        return infoSb.toString();
    }

    public static VideoInfoDialog2 newInstance(MediaItem item) {
        VideoInfoDialog2 dialog = new VideoInfoDialog2();
        Bundle b = new Bundle();
        b.putParcelable("video", item);
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * Maps a track MIME type to a short label, and any type not listed falls back to aac. The
     * H.263 video type is also mapped here. A null mime would throw from the string switch, so the
     * callers check for null first.
     */
    private String audioCodecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_AUDIO_AC3:
                return "ac3";
            case MediaFormat.MIMETYPE_AUDIO_AC4:
                return "ac4";
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:
                return "amr";
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:
                return "vorbis";
            case MediaFormat.MIMETYPE_AUDIO_EAC3:
            case MediaFormat.MIMETYPE_AUDIO_EAC3_JOC:
                return "eac3";
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
                return "flac";
            case "audio/gsm":
                return "gsm";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mpeg";
            case MediaFormat.MIMETYPE_AUDIO_OPUS:
                return "opus";
            case "audio/3gpp":
                return "3gp";
            case MediaFormat.MIMETYPE_AUDIO_QCELP:
                return "qcelp";
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                return "aac";
            case MediaFormat.MIMETYPE_AUDIO_G711_ALAW:
            case MediaFormat.MIMETYPE_AUDIO_G711_MLAW:
                return "g711";
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                return "raw";
            case "audio/scrambled":
                return "scrambled";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
        }
        return "aac";
    }

    /**
     * Reads the total bitrate from the retriever and the track formats from the extractor. With
     * more than one track, it takes track 0 as video and track 1 as audio, keeping each only if
     * its MIME type says so; with one track, it treats track 0 as either. The audio bitrate is
     * optional here: without it, the video line gets the whole container bitrate and the audio
     * line leaves out its bitrate.
     */
    private void readStreamInfoWithRetriever(String[] stream) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoItem.getPath());
            String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            extractor.setDataSource(videoItem.getPath());

            if (extractor.getTrackCount() > 1) {
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                MediaFormat audioFormat = extractor.getTrackFormat(1);
                String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
                String audoiBitrate = audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)
                        ? String.valueOf(audioFormat.getInteger(MediaFormat.KEY_BIT_RATE)) : null;
                if (videoMime != null && videoMime.contains("video")) {
                    String codec = videoCodecName(videoMime);
                    int frameRate = videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                            ? videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                    // parseInt throws if the retriever returned no bitrate. Since this comes
                    // before the audio block, the catch is reached with neither slot filled.
                    int totalBitrate = Integer.parseInt(bitrate);
                    // Without an audio bitrate the whole bitrate is counted for the video stream
                    int videoBitrate = audoiBitrate != null
                            ? Integer.parseInt(bitrate) - Integer.parseInt(audoiBitrate) : totalBitrate;
                    String resolution = videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    // For example, a container bitrate of 1328000 minus an audio bitrate of 128000
                    // leaves 1200000, which is passed as 1200.
                    stream[0] = formatVideoInfo(codec, videoBitrate / 1000, resolution, frameRate);
                }
                if (audioMime != null && audioMime.contains("audio")) {
                    String audioCodec = audioCodecName(audioMime);
                    // getInteger throws if the format has no sample rate; the audio slot then
                    // stays null, while a video line already written is kept.
                    int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    stream[1] = formatAudioInfo(audioCodec,
                            audoiBitrate == null ? 0 : Integer.parseInt(audoiBitrate), sampleRate);
                }
            } else {
                // With zero tracks, getTrackFormat(0) throws and both slots stay null.
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                if (videoMime != null && videoMime.contains("video")) {
                    String codec = videoCodecName(videoMime);
                    int frameRate = videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                            ? videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                    // A lone video track is credited with the entire container bitrate.
                    int videoBitrate = Integer.parseInt(bitrate);
                    String resolution = videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    stream[0] = formatVideoInfo(codec, videoBitrate / 1000, resolution, frameRate);
                } else if (videoMime != null && videoMime.contains("audio")) {
                    String audioCodec = audioCodecName(videoMime);
                    String audioBitrate = videoFormat.containsKey(MediaFormat.KEY_BIT_RATE)
                            ? String.valueOf(videoFormat.getInteger(MediaFormat.KEY_BIT_RATE)) : null;
                    int sampleRate = videoFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    stream[1] = formatAudioInfo(audioCodec,
                            audioBitrate == null ? 0 : Integer.parseInt(audioBitrate), sampleRate);
                }
            }
        } catch (Exception e) {
            // A failure is only logged: slots filled before it keep their text, and the rest stay
            // null, so the dialog hides their rows.
            if (Logger.DEBUG) {
                Log.d("whlog", "getVideoStreamInfo: " + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            // Both objects are released on every path. An IOException from releasing the retriever
            // is rethrown unchecked and leaves this method.
            extractor.release();
            try {
                mmr.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Maps a video MIME type to a short label; AVC and any type not listed both give h264.
     */
    private String videoCodecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "h265";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";

            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "vp8";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "vp9";
            case MediaFormat.MIMETYPE_VIDEO_MPEG2:
                return "mpeg2";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                return "av1";
            case MediaFormat.MIMETYPE_VIDEO_AVC:
            default:
                return "h264";
        }
    }

    /**
     * Uses the same track layout as the retriever-based reader but is stricter. It reads the audio
     * bitrate in the two-track case, and the bitrate of a lone audio track, with getInteger, which
     * throws when the key is absent. Such files therefore end in the catch with no stream lines at
     * all.
     */
    private void readStreamInfoWithExtractor(String[] stream) {

        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoItem.getPath());
            String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            extractor.setDataSource(videoItem.getPath());
            if (extractor.getTrackCount() > 1) {
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                MediaFormat audioFormat = extractor.getTrackFormat(1);
                String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
                int audoiBitrate = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                if (videoMime != null && videoMime.contains("video")) {
                    String codec = videoCodecName(videoMime);
                    // Here the audio bitrate is always subtracted: with 1328000 and 128000, the
                    // video line shows 1200kb/s.
                    int videoBitrate = Integer.parseInt(bitrate) - audoiBitrate;
                    String resolution = videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    int frameRate = 0;
                    if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    stream[0] = formatVideoInfo(codec, videoBitrate / 1000, resolution, frameRate);
                }
                if (audioMime != null && audioMime.contains("audio")) {
                    int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    String audioCodec = audioCodecName(audioMime);
                    // The raw bits-per-second value is passed, and formatAudioInfo does the
                    // division by 1000.
                    stream[1] = formatAudioInfo(audioCodec, audoiBitrate, sampleRate);
                }
            } else {
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                if (videoMime != null && videoMime.contains("video")) {
                    String codec = videoCodecName(videoMime);
                    // As in the two-track branch, a missing frame rate leaves 0.
                    int frameRate = videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                            ? videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                    int videoBitrate = Integer.parseInt(bitrate);
                    String resolution = videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    stream[0] = formatVideoInfo(codec, videoBitrate / 1000, resolution, frameRate);
                } else if (videoMime != null && videoMime.contains("audio")) {
                    int videoBitrate = videoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    int sampleRate = videoFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    String audioCodec = audioCodecName(videoMime);
                    stream[1] = formatAudioInfo(audioCodec, videoBitrate, sampleRate);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.d("whlog", "getVideoStreamInfo: " + e.toString());
            }
            e.printStackTrace();
        } finally {
            // Released on every path, as in the other reader, with the same unchecked rethrow for
            // the retriever.
            extractor.release();
            try {
                mmr.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Chooses the reader by DeviceUtils.isNewApi(). Both fill the same slots, so onCreateView sees
     * the same array layout either way.
     */
    private void readStreamInfo(String[] stream) {
        if (DeviceUtils.isNewApi()) {
            readStreamInfoWithExtractor(stream);
        } else {
            readStreamInfoWithRetriever(stream);
        }
    }

    /** 视频详细信息布局 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The item comes from the arguments set by newInstance, and every field below and both
        // stream readers depend on it.
        videoItem = (MediaItem) getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_video_info, container, false);
        view.findViewById(R.id.video_info_confirm).setOnClickListener(this);
        TextView nameTv = view.findViewById(R.id.tv_video_info_name2);
        TextView durationTv = view.findViewById(R.id.tv_video_info_duration2);
        TextView sizeTv = view.findViewById(R.id.tv_video_info_size2);
        TextView resolutionTv = view.findViewById(R.id.tv_video_info_resolution2);
        // 视频格式
        TextView formatTv = view.findViewById(R.id.tv_video_info_format2);
        TextView modifyTv = view.findViewById(R.id.tv_video_info_modify2);
        TextView pathTv = view.findViewById(R.id.tv_video_info_path2);
        TextView vStreamTv = view.findViewById(R.id.tv_video_info_video_stream);
        TextView vStreamTv2 = view.findViewById(R.id.tv_video_info_video_stream_2);
        TextView aStreamTv = view.findViewById(R.id.tv_video_info_audio_stream);
        TextView aStreamTv2 = view.findViewById(R.id.tv_video_info_audio_stream_2);

        // An empty or null title shows the unknown text instead of the display name.
        if (TextUtils.isEmpty(videoItem.getTitle())) {
            nameTv.setText(R.string.text_unknown);
        } else {
            nameTv.setText(MediaUtils.getDisplayName(videoItem));
        }

        // A duration of 0 counts as unknown rather than being formatted as zero.
        if (videoItem.getDuration() == 0) {
            durationTv.setText(R.string.text_unknown);
        } else {
            durationTv.setText(FormatUtil.formatDuration(videoItem.getDuration()));
        }

        sizeTv.setText(FormatUtil.formatSize(videoItem.getSize()));

        // Resolution is unknown only when both sides are 0, so a size such as 0 x 720 is still
        // shown.
        if ((videoItem.getWidth() == 0 && videoItem.getHeight() == 0)) {
            resolutionTv.setText(R.string.text_unknown);
        } else {
            resolutionTv.setText(videoItem.getWidth() + " x " + videoItem.getHeight());
        }

        // The modification time is formatted by DateUtil with a year-month-day pattern.
        modifyTv.setText(DateUtil.format(videoItem.getDateModified(), "yyyy-MM-dd"));

        pathTv.setText(videoItem.getPath());
//        视频文件格式
//        获得文件名中的格式
        String fileName = videoItem.getPath();
        // The extension comes from the file name in the path.
        formatTv.setText(FileNameUtil.getExtension(fileName, false));
        // 视频流信息
        String[] stream = new String[2];
        // The file is opened synchronously here, while the view is being built; slot 0 receives
        // the video line and slot 1 the audio line.
        readStreamInfo(stream);
        // A null slot hides both the label row and the value row for that stream.
        if (stream[0] == null) {
            vStreamTv.setVisibility(View.GONE);
            vStreamTv2.setVisibility(View.GONE);
        } else {
            vStreamTv2.setText(stream[0]);
        }
        if (stream[1] == null) {
            aStreamTv.setVisibility(View.GONE);
            aStreamTv2.setVisibility(View.GONE);
        } else {
            aStreamTv2.setText(stream[1]);
        }

        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object key, View view) {
        // As in the details dialog, only TextViews keyed dialogView get the theme's text colour,
        // and other keys go to the base class.
        if ("dialogView".equals(key) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyViewTheme(theme, key, view);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    /**
     * Portrait uses the base width. In landscape, the width is a share of the screen: 60% on
     * tablets and 92% otherwise, so a screen 2000 pixels wide gives 1840 on a phone and 1200 on a
     * tablet.
     */
    @Override
    protected int getDialogWidth(Configuration newConfig) {
        boolean isPort = ScreenUtil.isPortrait(newConfig);
        boolean isTablet = ScreenUtil.isTablet(activity);
        if (isPort) {
            return super.getDialogWidth(newConfig);
        }
        return (int) (ScreenUtil.getScreenWidth(activity) * (isTablet ? 0.6f : 0.92f));
    }
}
