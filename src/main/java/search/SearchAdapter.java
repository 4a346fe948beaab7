/*
 * Turns a list of search sections into adapter rows: a header for each section with at least one
 * match under the current filter, followed by its matches when that section is expanded. Each
 * change to the sections or the filter, and each header tap, rebuilds every row and refreshes the
 * whole list. Header, track and set rows use three view types. All holders read the adapter's
 * shared filter to highlight and count matches. Taps on a result row or its menu icon go to the
 * listener, while header taps only fold or unfold locally.
 */
package search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;
import app.player2.AudioController;
import app.theme.ThemeManager;
import app.util.LockStateUtil;
import app.util.MediaItemTitle;
import free.mediaplayer.hd.video.player.R;

/**
 * Rows of the music search: for each section with matches, a header (tap folds or unfolds it)
 * and, while unfolded, its matching tracks or sets with the filter highlighted.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told about taps on a result row or on its menu icon (R.id.music_item_menu).
     */
    public interface SearchItemListener {
        /**
         * view is the view that was tapped, either the whole row or the menu icon, so the listener
         * can tell the two apart by id.
         */
        void onItemClick(View view, SearchItem item);
    }

    /**
     * The row kinds returned by getItemViewType. Set rows use a different layout from track rows.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SONG = 1;
    private static final int TYPE_SET = 2;

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Expansion state lives on the SearchSection objects themselves, so it survives filter changes
     * for as long as the same objects are kept.
     */
    private final List<SearchSection> sections = new ArrayList<>();
    /** SearchSection for a header row, SearchItem for a result row. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Never null, because setFilter maps null to "".
     */
    private String filter = "";
    private SearchItemListener listener;

    public SearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSearchItemListener(SearchItemListener listener) {
        this.listener = listener;
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Returns the live list: changes made to it show only after the next setSections or setFilter
     * rebuilds the rows.
     */
    public List<SearchSection> getSections() {
        return sections;
    }

    /**
     * The references are copied into this adapter's own list, so later changes to the caller's
     * list are not seen.
     */
    public void setSections(List<SearchSection> newSections) {
        sections.clear();
        sections.addAll(newSections);
        rebuild();
    }

    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter;
        rebuild();
    }

    /**
     * Example: A has 3 matches and is expanded, B has 0 matches, C has 2 matches and is folded;
     * the rows become A, its 3 items, then C, 5 rows in all, and B is hidden entirely.
     */
    private void rebuild() {
        rows.clear();
        for (SearchSection section : sections) {
            List<SearchItem> matches = section.filter(filter);
            if (matches.isEmpty()) {
                continue;
            }
            rows.add(section);
            if (section.isExpanded()) {
                rows.addAll(matches);
            }
        }
        // The rows are rebuilt from scratch, so the whole data set is reported changed rather than
        // single rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof SearchSection) {
            return TYPE_HEADER;
        }
        // Any row that is not a section is a SearchItem, because rebuild adds only these two
        // kinds.
        return ((SearchItem) row).isMusic() ? TYPE_SONG : TYPE_SET;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.h8_item_search_section, parent, false));
        }
        int layout = viewType == TYPE_SONG ? R.layout.h8_item_music : R.layout.h8_item_media_set_list;
        return new ResultHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind((SearchSection) row);
        } else {
            ((ResultHolder) holder).bind((SearchItem) row);
        }
        // The theme is applied after every bind, so a recycled view picks up the current theme.
        ThemeManager.getInstance().applyTheme(holder.itemView);
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final ImageView arrowView;
        private SearchSection section;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.h8_search_section_title);
            arrowView = itemView.findViewById(R.id.h8_search_section_arrow);
            itemView.setOnClickListener(this);
        }

        void bind(SearchSection section) {
            this.section = section;
            // The count is the number of matches under the current filter, recomputed here the
            // same way rebuild computes it.
            titleView.setText(context.getString(R.string.h8_search_section, context.getString(section.getTitleRes()),
                    section.filter(filter).size()));
            // The arrow turns 180 degrees while the section is expanded.
            arrowView.setRotation(section.isExpanded() ? 180 : 0);
        }

        @Override
        public void onClick(View v) {
            // This flips the flag on the shared section object, then rebuild lays out every row
            // again, showing or hiding its matches.
            section.setExpanded(!section.isExpanded());
            rebuild();
        }
    }

    private class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView extraView;
        private SearchItem item;

        ResultHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_album);
            nameView = itemView.findViewById(R.id.music_item_name);
            TextView artist = itemView.findViewById(R.id.music_item_artist);
            // Track layouts have an artist view and set layouts have a description view. Both
            // layouts must contain music_item_menu, because its click listener is set
            // unconditionally.
            extraView = artist != null ? artist : (TextView) itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.music_item_menu).setOnClickListener(this);
        }

        void bind(SearchItem item) {
            this.item = item;
            int color = ThemeManager.getInstance().getTheme().getThemeColor();
            if (item.isMusic()) {
                // Track rows are expected to be SearchSongItem, since SearchAlbumItem reports
                // isMusic false.
                MediaItem mediaItem = ((SearchSongItem) item).getMediaItem();
                nameView.setText(LockStateUtil.highlightKeyword(MediaItemTitle.getDisplayTitle(mediaItem), filter, color));
                extraView.setText(mediaItem.getArtist());
                ImageLoader.loadAlbumArt(coverView, mediaItem, R.drawable.vector_default_music);
                // The playing track is marked by the accent colour on its artist line.
                extraView.setTextColor(mediaItem.equals(AudioController.getInstance().getCurrentItem()) ? color
                        : ThemeManager.getInstance().getTheme().getTextExtraColor());
            } else {
                MediaSet set = ((SearchAlbumItem) item).getMediaSet();
                nameView.setText(LockStateUtil.highlightKeyword(set.getName(), filter, color));
                // The count is passed twice: once to choose the plural form and once as the format
                // argument.
                extraView.setText(context.getResources().getQuantityString(R.plurals.h8_track_count, set.getCount(), set.getCount()));
                // Set id -4 gets the singer placeholder icon, and every other set gets the albums
                // icon.
                ImageLoader.loadCover(coverView, set, set.getId() == -4 ? R.drawable.vector_icon_singer_day : R.drawable.vector_icon_albums_day);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no listener is set. item is whatever this holder bound last.
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
