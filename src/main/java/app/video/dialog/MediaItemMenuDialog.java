/*
 * Shows a small menu for one media item, titled with the item's display name, whose only handled
 * entry opens the video info dialog. The item travels as a parcelable argument under the key
 * "MediaItem" and is read back when the content view is built, so the title shows only when
 * newInstance was used. While paused, the menu closes itself if the item is a content URI.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseDialog;
import app.settings.MediaUtils;
import app.theme.ThemeManager;

public class MediaItemMenuDialog extends BaseDialog implements View.OnClickListener {
    private MediaItem mediaItem;

    public static MediaItemMenuDialog newInstance(MediaItem item) {
        MediaItemMenuDialog dialog = new MediaItemMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("MediaItem", item);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void onClick(View v) {
        // Dismissing before the switch closes the menu on any click, including ids that have no
        // case.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_video_info: {
                VideoInfoDialog2.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                break;
            }
            default:
                break;
        }
    }

    public void onPause() {
        if (mediaItem != null && mediaItem.isContentUri()) {
            dismiss();
        }
        super.onPause();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("MediaItem");
        }
        View view = inflater.inflate(R.layout.dialog_video_usb_entity_menu, null);
        ((TextView) view.findViewById(R.id.dialog_title_text)).setText(MediaUtils.getDisplayName(mediaItem));
        view.findViewById(R.id.menu_video_info).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }
}
