package app.filebrowser;

import android.view.View;

import app.model.VideoEntry;

/**
 * Taps on a folder or file row, or on a breadcrumb; view is the tapped view.
 */
public interface OnItemClickListener {

    void onItemClick(VideoEntry item, View view);
}
