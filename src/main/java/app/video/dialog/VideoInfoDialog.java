/*
 * Shows a details sheet for one MediaItem passed as the "video" argument: name, duration, size,
 * resolution, file extension, modified date, path, and one summary line each for the video and
 * audio streams. readStreamInfo builds the stream lines. It opens the file with
 * MediaMetadataRetriever for the overall bitrate and with MediaExtractor for the track formats,
 * synchronously while the view is created. Both readers fill a two-slot array, slot 0 for video
 * and slot 1 for audio, and a slot left null hides its label and value. A tap on the confirm
 * button dismisses the dialog.
 */
package app.video.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

/**
 * Colors are fixed values rather than theme colors: the window drawable and root view share one
 * background, and views tagged "dialogView" get one text color.
 */
public class VideoInfoDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * Set from the arguments in onCreateView; both stream readers take the file path from it.
     */
    private MediaItem mediaItem;

    /**
     * Maps a MIME type to the short codec label in the audio line. Any type not listed, AAC
     * included, yields "aac". The switch needs a non-null argument, which callers ensure by
     * checking the MIME first.
     */
    private String audioCodecName(String audioMimeType) {
        switch (audioMimeType) {
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:
                return "vorbis";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mpeg";
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                return "raw";
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
                return "flac";
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:
                return "amr";
            case MediaFormat.MIMETYPE_AUDIO_G711_ALAW:
            case MediaFormat.MIMETYPE_AUDIO_G711_MLAW:
                return "g711";
            case MediaFormat.MIMETYPE_AUDIO_QCELP:
                return "qcelp";
            case MediaFormat.MIMETYPE_AUDIO_OPUS:
                return "opus";
            case MediaFormat.MIMETYPE_AUDIO_AC3:
                return "ac3";
            case MediaFormat.MIMETYPE_AUDIO_EAC3:
                return "eac3";
            case MediaFormat.MIMETYPE_AUDIO_AC4:
                return "ac4";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_AUDIO_MSGSM:
                return "gsm";
            case MediaFormat.MIMETYPE_AUDIO_SCRAMBLED:
                return "scrambled";
            case MediaFormat.MIMETYPE_AUDIO_EAC3_JOC:
                return "eac3";
            case MediaFormat.MIMETYPE_AUDIO_AMR_NB:
                return "3gp";
            default:
                return "aac";
        }
    }

    /**
     * Same scheme for video; unlisted types, AVC included, fall back to "h264".
     */
    private String videoCodecName(String videoMimeType) {
        switch (videoMimeType) {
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
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "h265";
            default:
                return "h264";
        }
    }

    /**
     * Joins the fields with commas; videoBitrate arrives already in kb/s. For example ("h264",
     * 1200, "1920x1080", 30) gives "VIDEO,h264,1200kb/s,1920x1080,30fps", and a frame rate of 0
     * leaves out the fps field.
     */
    private String buildVideoInfo(String videoCodec, int videoBitrate, String videoResolution, int framerate) {
        StringBuilder sb = new StringBuilder();
        sb.append("VIDEO");
        sb.append(",").append(videoCodec);
        sb.append(",").append(videoBitrate + "kb/s");
        sb.append(",").append(videoResolution);
        if (framerate != 0) {
            sb.append(",").append(framerate + "fps");
        }
        return sb.toString();
    }

    /**
     * Unlike the video builder, audioBitrate is in bits per second and is divided here, and 0
     * leaves the field out: ("aac", 128000, 44100) gives "AUDIO,aac,128kb/s,44100Hz".
     */
    private String buildAudioInfo(String audioCodec, int audioBitrate, int samplingRate) {
        StringBuilder sb = new StringBuilder();
        sb.append("AUDIO");
        sb.append(",").append(audioCodec);
        if (audioBitrate != 0) {
            sb.append(",").append(audioBitrate / 1000 + "kb/s");
        }
        sb.append(",").append(samplingRate + "Hz");
        return sb.toString();
    }

    /**
     * Reads with typed getters and no null guards. With at least two tracks, track 0 is taken as
     * video and track 1 as audio, each used only if its MIME contains "video" or "audio". With one
     * track, that track can fill either slot. Any exception, such as a missing key or a null
     * overall bitrate reaching parseInt, is logged and ends the read, leaving unfilled slots null.
     */
    private void readStreamInfoStrict(String[] result) {
        MediaExtractor mex = new MediaExtractor();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mediaItem.getPath());
            // Overall container bitrate in bits per second, as a string that may be null.
            String totalBandwidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            mex.setDataSource(mediaItem.getPath());
            if (mex.getTrackCount() > 1) {
                MediaFormat videoFormat = mex.getTrackFormat(0);
                MediaFormat audioFormat = mex.getTrackFormat(1);
                String videoMimeType = videoFormat.getString(MediaFormat.KEY_MIME);
                String audioMimeType = audioFormat.getString(MediaFormat.KEY_MIME);
                // Read before the MIME checks, so a missing audio bitrate stops both lines in this
                // branch.
                int audioBandwidth = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                if (videoMimeType != null && videoMimeType.contains("video")){
                    String videoCodec = videoCodecName(videoMimeType);
                    int framerate = 0;
                    if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        framerate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    // Video bitrate is the overall bitrate minus the audio track's, in kb/s:
                    // 1328000 total and 128000 audio give (1328000 - 128000) / 1000 = 1200.
                    int videoBitrate = (Integer.parseInt(totalBandwidth) - audioBandwidth)
                            / 1000;
                    String videoResolution = videoFormat.getInteger(MediaFormat.KEY_WIDTH)
                            + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    result[0] = buildVideoInfo(videoCodec, videoBitrate, videoResolution, framerate);
                }
                if (audioMimeType != null && audioMimeType.contains("audio")) {
                    String audioCodec = audioCodecName(audioMimeType);
                    int samplingRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    result[1] = buildAudioInfo(audioCodec, audioBandwidth, samplingRate);
                }
            } else {
                MediaFormat videoFormat = mex.getTrackFormat(0);
                String videoMimeType = videoFormat.getString(MediaFormat.KEY_MIME);
                if (videoMimeType != null && videoMimeType.contains("video")) {
                    String videoCodec = videoCodecName(videoMimeType);
                    // As in the two-track branch, a missing frame rate leaves 0.
                    int framerate = videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                            ? videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                    // With a single track, the whole container bitrate is credited to video.
                    int videoBitrate = Integer.parseInt(totalBandwidth)
                            / 1000;
                    String videoResolution = videoFormat.getInteger(MediaFormat.KEY_WIDTH)
                            + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    result[0] = buildVideoInfo(videoCodec, videoBitrate, videoResolution, framerate);
                } else if (videoMimeType != null && videoMimeType.contains("audio")) {
                    // Here the only track is audio, so its format supplies the codec, bitrate and
                    // sample rate.
                    String audioCodec = audioCodecName(videoMimeType);
                    int audioBitrate = videoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    int samplingRate = videoFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    result[1] = buildAudioInfo(audioCodec, audioBitrate, samplingRate);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.d("whlog", "getVideoStreamInfo: " + e.toString());
            }
            e.printStackTrace();
        } finally {
            // Both readers are released on every path. The retriever's release declares
            // IOException, which is rethrown unchecked.
            mex.release();
            try {
                mmr.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns a numeric format entry as text, or null when it is absent. An entry that getInteger
     * cannot cast is read with getString instead. Callers parse the result, and a value parseInt
     * rejects throws into their catch.
     */
    private static String readNumberString(MediaFormat format, String key) {
        if (!format.containsKey(key)) {
            return null;
        }
        try {
            return String.valueOf(format.getInteger(key));
        } catch (ClassCastException e) {
            return format.getString(key);
        }
    }

    /**
     * Same layout as the strict reader but tolerant of missing bitrate and frame-rate keys. A
     * missing overall bitrate counts as 0, and the audio bitrate is subtracted only when both are
     * known. So a null total with a "128000" audio bitrate gives "0kb/s" for video and "128kb/s"
     * for audio. Width, height and sample rate are still read with getInteger.
     */
    private void readStreamInfoLenient(String[] result) {
        MediaExtractor mex = new MediaExtractor();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mediaItem.getPath());
            String totalBandwidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            mex.setDataSource(mediaItem.getPath());
            if (mex.getTrackCount() > 1) {
                MediaFormat videoFormat = mex.getTrackFormat(0);
                MediaFormat audioFormat = mex.getTrackFormat(1);
                String videoMimeType = videoFormat.getString(MediaFormat.KEY_MIME);
                String audioMimeType = audioFormat.getString(MediaFormat.KEY_MIME);
                String audioBandwidthStr = readNumberString(audioFormat, MediaFormat.KEY_BIT_RATE);
                if (videoMimeType != null && videoMimeType.contains("video")) {
                    String videoCodec = videoCodecName(videoMimeType);
                    String videoFramerateStr = readNumberString(videoFormat, MediaFormat.KEY_FRAME_RATE);
                    int framerate =  videoFramerateStr != null ? Integer.parseInt(videoFramerateStr) : 0;
                    int videoBandwidth = totalBandwidth != null ? Integer.parseInt(totalBandwidth) : 0;
                    if (totalBandwidth != null && audioBandwidthStr != null) {
                        videoBandwidth -= Integer.parseInt(audioBandwidthStr);
                    }
                    String videoResolution = videoFormat.getInteger(MediaFormat.KEY_WIDTH)
                            + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    // The division to kb/s happens here, after the optional subtraction.
                    result[0] = buildVideoInfo(videoCodec, videoBandwidth / 1000, videoResolution, framerate);
                }
                if (audioMimeType != null && audioMimeType.contains("audio")) {
                    String audioCodec = audioCodecName(audioMimeType);
                    int samplingRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    result[1] = buildAudioInfo(audioCodec, audioBandwidthStr == null ? 0 : Integer.parseInt(audioBandwidthStr), samplingRate);
                }
            } else {
                MediaFormat videoFormat = mex.getTrackFormat(0);
                String videoMimeType = videoFormat.getString(MediaFormat.KEY_MIME);
                if (videoMimeType != null && videoMimeType.contains("video")) {
                    String videoCodec = videoCodecName(videoMimeType);
                    String videoFramerateStr = readNumberString(videoFormat, MediaFormat.KEY_FRAME_RATE);
                    int framerate =  videoFramerateStr != null ? Integer.parseInt(videoFramerateStr) : 0;
                    int videoBitrate = (totalBandwidth != null ? Integer.parseInt(totalBandwidth) : 0)
                            / 1000;
                    String videoResolution = videoFormat.getInteger(MediaFormat.KEY_WIDTH)
                            + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    result[0] = buildVideoInfo(videoCodec, videoBitrate, videoResolution, framerate);
                } else if (videoMimeType != null && videoMimeType.contains("audio")) {
                    String audioCodec = audioCodecName(videoMimeType);
                    String audioBandwidthStr = readNumberString(videoFormat, MediaFormat.KEY_BIT_RATE);
                    int samplingRate = videoFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    result[1] = buildAudioInfo(audioCodec, audioBandwidthStr == null ? 0 : Integer.parseInt(audioBandwidthStr), samplingRate);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.d("whlog", "getVideoStreamInfo: " + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            mex.release();
            try {
                mmr.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Extraction errors are caught inside both readers, so the caller only inspects the array
     * slots afterwards.
     */
    private void readStreamInfo(String[] result) {
        if (DeviceUtils.isNewApi()) {
            readStreamInfoStrict(result);
        } else {
            readStreamInfoLenient(result);
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Tagged text views get one fixed color and return true without calling the superclass;
        // all other views use the inherited theming.
        if ("dialogView".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(-855638017);
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        // Same fixed color as the root background set in onCreateView.
        return new ColorDrawable(-14277082);
    }

    @Override
    protected int getDialogHeight() {
        // Landscape uses the superclass height. In portrait the dialog takes 60% of the screen
        // height on tablets and 92% otherwise, e.g. 1840 px of a 2000 px phone screen.
        boolean isLandscape = ScreenUtil.isLandscape(getResources().getConfiguration());
        boolean isTablet = ScreenUtil.isTablet(activity);
        if (isLandscape) {
            return super.getDialogHeight();
        }
        return (int) (ScreenUtil.getScreenHeight(activity) * (isTablet ? 0.6f : 0.92f));
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is registered with this listener, so any call dismisses.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the "video" argument set by newInstance; without arguments getArguments()
        // returns null and this throws.
        mediaItem = getArguments().getParcelable("video");
        View rootView = inflater.inflate(R.layout.dialog_video_info, container, false);
        rootView.findViewById(R.id.info_root).setBackgroundColor(-14277082);
        rootView.findViewById(R.id.video_info_confirm).setOnClickListener(this);
        TextView tvName = rootView.findViewById(R.id.tv_video_info_name2);
        TextView tvDuration = rootView.findViewById(R.id.tv_video_info_duration2);
        TextView tvSize = rootView.findViewById(R.id.tv_video_info_size2);
        TextView tvResolution = rootView.findViewById(R.id.tv_video_info_resolution2);
        TextView tvFormat = rootView.findViewById(R.id.tv_video_info_format2);
        TextView tvModify = rootView.findViewById(R.id.tv_video_info_modify2);
        TextView tvPath = rootView.findViewById(R.id.tv_video_info_path2);
        TextView videoStream = rootView.findViewById(R.id.tv_video_info_video_stream);
        TextView tvVideoStream = rootView.findViewById(R.id.tv_video_info_video_stream_2);
        TextView audioStream = rootView.findViewById(R.id.tv_video_info_audio_stream);
        TextView tvAudioStream = rootView.findViewById(R.id.tv_video_info_audio_stream_2);
        // An empty title shows "unknown"; otherwise the name comes from MediaUtils.getDisplayName,
        // not from the title itself.
        if (TextUtils.isEmpty(mediaItem.getTitle())) {
            tvName.setText(R.string.text_unknown);
        } else {
            tvName.setText(MediaUtils.getDisplayName(mediaItem));
        }
        // Zero duration shows "unknown". Resolution shows "unknown" only when both sides are 0;
        // one zero side is shown as is.
        if (mediaItem.getDuration() == 0) {
            tvDuration.setText(R.string.text_unknown);
        } else {
            tvDuration.setText(FormatUtil.formatDuration(mediaItem.getDuration()));
        }
        tvSize.setText(FormatUtil.formatSize(mediaItem.getSize()));
        if (mediaItem.getWidth() == 0 && mediaItem.getHeight() == 0) {
            tvResolution.setText(R.string.text_unknown);
        } else {
            tvResolution.setText(mediaItem.getWidth() + " x " + mediaItem.getHeight());
        }
        // The modified date uses a fixed year-month-day pattern.
        tvModify.setText(DateUtil.format(mediaItem.getDateModified(), "yyyy-MM-dd"));
        tvPath.setText(mediaItem.getPath());
        tvFormat.setText(FileNameUtil.getExtension(mediaItem.isOnline() ? mediaItem.getPath() : mediaItem.getPath(), false));
        // Slot 0 receives the video line and slot 1 the audio line; a slot still null hides both
        // its label and its value.
        String[] result = new String[2];
        // Runs synchronously while the view is created, opening the file with both readers.
        readStreamInfo(result);
        if (result[0] == null) {
            videoStream.setVisibility(View.GONE);
            tvVideoStream.setVisibility(View.GONE);
        } else {
            tvVideoStream.setText(result[0]);
        }
        if (result[1] == null) {
            audioStream.setVisibility(View.GONE);
            tvAudioStream.setVisibility(View.GONE);
        } else {
            tvAudioStream.setText(result[1]);
        }
        ThemeManager.getInstance().applyTheme(rootView, this);
        return rootView;
    }

    /**
     * Stores the item under "video", the key onCreateView reads, so instances should come from
     * here rather than the constructor.
     */
    public static VideoInfoDialog newInstance(MediaItem mediaItem) {
        VideoInfoDialog videoInfoDialog = new VideoInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        videoInfoDialog.setArguments(bundle);
        return videoInfoDialog;
    }

}
