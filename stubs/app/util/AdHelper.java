/*
 * Stand-in for the maker's native-ad helper of the video list. No ads are loaded, so the list
 * holds its header rows and its items only; the position arithmetic stays real.
 */
package app.util;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.Theme;

public class AdHelper {

    private final Context context;
    private int headerCount;

    public AdHelper(Context context, boolean listMode) {
        this.context = context;
    }

    public void setAutoShow(boolean autoShow) {
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void release() {
    }

    /** Rows in the list: the headers, the items and the ads (none here); an empty list has none. */
    public int getTotalCount(int dataCount) {
        return dataCount == 0 ? 0 : headerCount + dataCount;
    }

    public boolean isHeaderPosition(int position) {
        return position < headerCount;
    }

    public boolean isAdPosition(int position) {
        return false;
    }

    /** The item index of a list row. */
    public int getDataPosition(int position) {
        return position - headerCount;
    }

    /** An empty view: there is no ad to show in it. */
    public View createAdView(int layoutId) {
        return new View(context);
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }

        public void bindTheme(Theme theme) {
        }
    }
}
