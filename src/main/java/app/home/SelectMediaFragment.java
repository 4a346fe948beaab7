/*
 * Lets the user pick media items from a list that the host activity supplies, with keyword
 * highlighting and a select-all toggle. The activity pushes each new list through updateMediaList.
 * selectedItems is kept across list changes, so items picked under an earlier keyword stay picked.
 * Row clicks and the select-all header both edit selectedItems. After every change,
 * refreshSelectAll recomputes the header icon and sends the whole selection to
 * ActivitySelectMedia, so the host must be that activity. The holder and adapter are inner classes
 * that read the fragment's selectedItems and adapter directly.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.video.ActivitySelectMedia;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.adapter.BaseRecyclerAdapter;
import app.util.LockStateUtil;
import app.util.MediaItemTitle;

import app.widget.EmptyViewHelper;
import util.DrawableUtils;
import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;
import app.util.ColorUtil;
import util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐选择
 */
public class SelectMediaFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout selectLayout;
    private ImageView selectAllImage;
    private MusicRecyclerView recyclerView;
    private SelectMediaAdapter mediaAdapter;
    private EmptyViewHelper emptyHelper;

    /**
     * Shared by the rows and the header. Membership is tested with contains, removeAll and
     * containsAll, so MediaItem equality decides what counts as selected.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();

    /**
     * Does nothing before initViews creates the adapter. After that, the adapter's item count
     * decides whether the empty view shows.
     */
    private void updateEmptyState() {
        if (mediaAdapter != null) {
            if (mediaAdapter.getItemCount() > 0) {
                emptyHelper.hide();
            } else {
                emptyHelper.show();
            }
        }
    }

    public static SelectMediaFragment newInstance() {
        SelectMediaFragment fragment = new SelectMediaFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_media;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // The whole layout takes the click, while selectAllImage's selected flag holds the toggle
        // state that onClick reads.
        selectLayout = root.findViewById(R.id.layout_select);
        selectLayout.setOnClickListener(this);
        selectAllImage = root.findViewById(R.id.selected_all_image);
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        mediaAdapter = new SelectMediaAdapter(inflater);
        recyclerView.setAdapter(mediaAdapter);
        emptyHelper = new EmptyViewHelper(recyclerView, root.findViewById(R.id.layout_list_empty));
        // The empty image is chosen once, from the theme active when the views are built.
        emptyHelper.setEmptyImage(ThemeManager.getInstance().getTheme().isDarkTheme() ? R.drawable.vector_search_list_none_white : R.drawable.vector_search_list_none_black);
    }

    /**
     * Counts as all selected only when every listed item is in the selection. An empty selection
     * is never "all", even for an empty list.
     */
    private boolean isAllSelected() {
        List<MediaItem> audios = mediaAdapter.getItems();
        // Example: listed [a, b] with selection [a, b, c] gives true, while selection [a] gives
        // false.
        return !ListUtils.isEmpty(selectedItems) && !ListUtils.isEmpty(audios) && selectedItems.containsAll(audios);
    }

    @Override
    public void onClick(View view) {
        if (view == selectLayout) {
            // The current icon state decides the toggle. Both branches change only the listed
            // items; items chosen under other keywords stay selected.
            if (selectAllImage.isSelected()) {
                selectedItems.removeAll(mediaAdapter.getMediaItems());
            } else {
                // Removing before adding keeps duplicates out. Selection [a] with listed [a, b]
                // becomes [a, b], not [a, a, b].
                selectedItems.removeAll(mediaAdapter.getMediaItems());
                selectedItems.addAll(mediaAdapter.getMediaItems());
            }
            // The icon and selection are refreshed first, then every row rebinds so its checkbox
            // reflects the new selectedItems.
            refreshSelectAll();
            mediaAdapter.notifyDataSetChanged();
        }
    }

    public void updateMediaList(List<MediaItem> mediaItems, String keyword) {
        // A call made before initViews is dropped, because the list is not stored anywhere else.
        if (mediaAdapter != null) {
            // The adapter keeps the caller's list object itself as its items.
            mediaAdapter.setData(mediaItems, keyword);
            updateEmptyState();
            refreshSelectAll();
        }
    }

    private void refreshSelectAll() {
        // The selected flag is set first, and the icon is then chosen from that flag.
        selectAllImage.setSelected(isAllSelected());
        selectAllImage.setImageResource(selectAllImage.isSelected() ? R.drawable.vector_folder_select : R.drawable.vector_folder_unselect);
        ((ActivitySelectMedia) activity).setSelectedAudios(selectedItems);
    }

    /**
     * Binds one media row. A click on the row toggles that item in selectedItems, and
     * applyViewTheme builds the themed checkbox.
     */
    private class SelectMediaHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener, ThemeListener {
        private MediaItem item;
        TextView nameText;
        TextView artistText;
        private ImageView selectorImage;

        public SelectMediaHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.music_item_name);
            artistText = itemView.findViewById(R.id.music_item_artist);
            ImageView menuImage = itemView.findViewById(R.id.item_menu);
            selectorImage = itemView.findViewById(R.id.music_item_selector);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean applyViewTheme(Theme theme, Object object, View view) {
            // Handles only the "videoCheckBox" object and returns false for anything else. The
            // selected state layers a theme-tinted background under a check mark. The default
            // state is a plain outline, with a gray variant for dark themes.
            if ("videoCheckBox".equals(object)) {
                Drawable none = DrawableUtils.getDrawable(view.getContext(), theme.isDarkTheme() ? R.drawable.vector_checked_none_gray : R.drawable.vector_checked_none);
                Drawable bg = DrawableUtils.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
                if (bg != null) {
                    bg = DrawableCompat.wrap(bg);
                    DrawableCompat.setTintList(bg, ColorStateList.valueOf(theme.getThemeColor()));
                }
                Drawable selected = DrawableUtils.getDrawable(view.getContext(), R.drawable.vector_checked);
                LayerDrawable drawable = new LayerDrawable(new Drawable[]{bg, selected});
                StateListDrawable stateListDrawable = new StateListDrawable();
                // StateListDrawable uses the first entry whose states match, so the selected entry
                // is registered before the default one.
                stateListDrawable.addState(ColorUtil.STATE_SELECTED, drawable);
                stateListDrawable.addState(ColorUtil.STATE_DEFAULT, none);
                ((ImageView) view).setImageDrawable(stateListDrawable);
                return true;
            }
            return false;
        }

        @SuppressLint("CheckResult")
        public void bind(MediaItem item, String unknownName) {
            this.item = item;
            nameText.setText(TextUtils.isEmpty(item.getTitle()) ? unknownName : MediaItemTitle.getDisplayTitle(item));
            // An empty title shows the unknown label. Otherwise the display title is shown with
            // the adapter's keyword highlighted in the theme colour.
            if (TextUtils.isEmpty(item.getTitle())) {
                nameText.setText(unknownName);
            } else {
                nameText.setText(LockStateUtil.highlightKeyword(MediaItemTitle.getDisplayTitle(item), mediaAdapter.getKeyword(), ThemeManager.getInstance().getTheme().getThemeColor()));
            }
            artistText.setText(item.getArtist());
            // The checkbox state is recomputed from selectedItems on every bind, so a recycled
            // view does not carry over an earlier row's state.
            selectorImage.setSelected(selectedItems.contains(item));
            ThemeManager.getInstance().applyTheme(itemView, this);
        }

        @Override
        public void onClick(View v) {
            // The toggle reads the icon's state, which bind keeps in step with selectedItems. This
            // holds unless the item already appears in the selection more than once.
            if (selectorImage.isSelected()) {
                selectorImage.setSelected(false);
                selectedItems.remove(item);
            } else {
                selectorImage.setSelected(true);
                selectedItems.add(item);
            }
            refreshSelectAll();
        }
    }

    /**
     * Holds the current list and keyword. getItems and getMediaItems return the same list object.
     */
    private class SelectMediaAdapter extends BaseRecyclerAdapter {
        private List<MediaItem> items;
        private String unknownText;
        private String keyword;
        private LayoutInflater inflater;

        public SelectMediaAdapter(LayoutInflater inflater) {
            items = new ArrayList<>();
            this.inflater = inflater;
            // The unknown label is resolved once through the fragment's getString, so the adapter
            // has to be built while the fragment is attached, as initViews does.
            this.unknownText = getString(R.string.text_unknown);
        }

        @Override
        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindItemHolder(BaseViewHolder holder, final int position) {
            ((SelectMediaHolder) holder).bind(items.get(position), unknownText);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so an id names a different item after setData.
            return position;
        }

        @Override
        public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new SelectMediaHolder(inflater.inflate(R.layout.layout_select_media_music_list, parent, false));
        }

        public List<MediaItem> getItems() {
            return items;
        }

        public List<MediaItem> getMediaItems() {
            return items;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setData(List<MediaItem> mediaItems, String keyword) {
            this.items = mediaItems;
            this.keyword = keyword;
            // Rebinds every row, which also re-applies the keyword highlight.
            notifyDataSetChanged();
        }
    }
}
