/*
 * Shows a summary dialog for a group of videos: how many there are and their combined size, both
 * formatted and as a raw number. The list travels in the fragment arguments under the key
 * "videos", which newInstance sets and onCreateView reads back.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;

import app.base.BaseDialog2;
import app.settings.FormatUtil;
import app.settings.MediaUtils;
import app.theme.Theme;
import app.theme.ThemeManager;

public class VideoDetailsDialog extends BaseDialog2 implements View.OnClickListener {

    private ArrayList<MediaItem> videos;

    public static VideoDetailsDialog newInstance(ArrayList<MediaItem> items) {
        VideoDetailsDialog dialog = new VideoDetailsDialog();
        Bundle b = new Bundle();
        b.putParcelableArrayList("videos", items);
        // Keeping the list in the arguments bundle rather than only in a field lets the framework
        // restore it when the dialog fragment is recreated.
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_videos_details, container, false);
        view.findViewById(R.id.video_info_confirm).setOnClickListener(this);

        TextView countTv = view.findViewById(R.id.tv_videos_count2);
        TextView sizeTv = view.findViewById(R.id.tv_videos_size2);
        // Without arguments, the two text views keep the text from the layout and the list field
        // stays null.
        if (getArguments() != null) {
            videos = getArguments().getParcelableArrayList("videos");
            countTv.setText(getString(R.string.video_list_videos_count, videos.size() + ""));
            // The size string takes two values, the formatted total and the raw total;
            // getTotalSize runs once for each.
            sizeTv.setText(getString(R.string.videos_details_size, FormatUtil.formatSize(MediaUtils.getTotalSize(videos)), MediaUtils.getTotalSize(videos) + ""));
        }
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object key, View view) {
        // Only TextViews keyed dialogView take the theme's text colour, and returning true reports
        // them as handled; every other key goes to the base class.
        if ("dialogView".equals(key) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyViewTheme(theme, key, view);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
