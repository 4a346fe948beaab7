/*
 * Lists the videos of one folder so the user can mark them for a target playlist, with the marks
 * kept in the PlayQueue instance rather than in the fragment. onDataLoaded keeps the folder's
 * items as sourceItems and the playlist's existing items as excludedItems, then filters by
 * keyword. Excluded rows get a disabled mark, other rows toggle queue membership on tap, and the
 * select-all row adds or removes every selectable item. Each change posts a PositionHolder with
 * the folder id and an IntValue with the queue size. Other pages that receive the PositionHolder
 * refresh unless the id belongs to their own folder.
 */
package app.video;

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

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.model.IntValue;
import app.model.PositionHolder;
import app.settings.FormatUtil;
import app.settings.MediaUtils;
import app.util.LockStateUtil;
import app.util.MediaSetUtil;
import app.widget.EmptyViewHelper;
import app.theme.Theme;
import app.theme.ThemeManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import event.MusicListChangedEvent;
import app.library.MediaLibrary;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.util.ColorUtil;
import app.common.DateUtil;
import util.ListUtils;
import app.adapter.BaseRecyclerAdapter;
import util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivacyMediaSelectFragment extends BaseFragment implements View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyView;
    private MediaItemAdapter adapter;
    private List<MediaItem> allItems;
    private LinearLayout selectLayout;
    private ImageView selectAllIcon;
    private View rootView;
    /**
     * The folder whose videos are listed; in the container this is the folder tapped in the folder
     * list.
     */
    private MediaSet folder;
    /**
     * The target set whose existing items are excluded. When it or folder is null, row taps and
     * select-all change nothing.
     */
    private MediaSet playlist;
    private List<MediaItem> sourceItems = new ArrayList<>();
    private List<MediaItem> filteredItems = new ArrayList<>();
    private String keyword = "";

    /**
     * Items already in the playlist. The field is final and refilled in place, so
     * getSelectableItems and each bind read the latest contents.
     */
    private final ArrayList<MediaItem> excludedItems = new ArrayList<>();

    public static PrivacyMediaSelectFragment newInstance(MediaSet set, MediaSet
            playListSet, String keyword) {
        PrivacyMediaSelectFragment fragment = new PrivacyMediaSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        bundle.putParcelable("playlistset", playListSet);
        bundle.putString("editString", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Marks "select all" when every selectable item is in the selection
    private void updateSelectAllState() {
        // Copies the queue so retainAll does not change PlayQueue. Example: 3 selectable items
        // with 2 queued gives selectCount 2, so the icon is off. With no selectable items it also
        // stays off, even though 0 equals 0.
        List<MediaItem> selectedList = new ArrayList<>(PlayQueue.getInstance().getItems());
        List<MediaItem> totalItems = adapter.getSelectableItems();
        selectedList.retainAll(totalItems);
        int selectCount = selectedList.size();
        selectAllIcon.setSelected(selectCount == totalItems.size() && selectCount != 0);
        // The posted value is the size of the whole queue, including items from other folders.
        EventBus.getDefault().post(new IntValue(PlayQueue.getInstance().getItems().size()));
    }

    /**
     * Builds the check mark for views themed as "videoCheckBox". The selected state layers the
     * tick over a background tinted with the theme colour, and the default state shows an outline,
     * gray on dark themes. The selected entry is added first because StateListDrawable uses the
     * first entry whose states match. Returning true marks the view handled; any other type goes
     * to the base class.
     */
    @Override
    public boolean applyViewTheme(Theme theme, Object type, View view) {
        if ("videoCheckBox".equals(type)) {
            Drawable normalIcon = DrawableUtils.getDrawable(view.getContext(), theme.isDarkTheme() ?
                    R.drawable.vector_checked_none_gray : R.drawable.vector_checked_none);
            Drawable bgIcon = DrawableUtils.getDrawable(view.getContext(),
                    R.drawable.vector_checked_bg);
            if (bgIcon != null) {
                bgIcon = DrawableCompat.wrap(bgIcon);
                DrawableCompat.setTintList(bgIcon, ColorStateList.valueOf(theme.getThemeColor()));
            }
            Drawable checkIcon = DrawableUtils.getDrawable(view.getContext(),
                    R.drawable.vector_checked);
            LayerDrawable selected = new LayerDrawable(new Drawable[]{bgIcon, checkIcon});
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(ColorUtil.STATE_SELECTED, selected);
            stateListDrawable.addState(ColorUtil.STATE_DEFAULT, normalIcon);
            ImageView videoCheckBox = (ImageView) view;
            videoCheckBox.setImageDrawable(stateListDrawable);
            return true;
        }
        return super.applyViewTheme(theme, type, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_media_to_privacy;
    }

    @Override
    protected Object loadData(Object param) {
        LoadResult result = new LoadResult();
        // The folder is queried only when its id is zero or below and not -14; any other folder,
        // or none, queries new MediaSet(-1) instead. Example: a folder with id 7 lists the items
        // of MediaSet(-1). The playlist is queried only when present and its id is not -14;
        // otherwise an empty list excludes nothing.
        result.selectedItems = MediaLibrary.queryItems(1,
                folder != null && folder.getId() <= 0 && folder.getId() != -14 ? folder : new MediaSet(-1), true);
        result.otherItems = playlist != null && playlist.getId() != -14 ?
                MediaLibrary.queryItems(1, playlist, false) : new ArrayList<>();
        return result;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            folder = getArguments().getParcelable("set");
            playlist = getArguments().getParcelable("playlistset");
            keyword = getArguments().getString("editString");
        }
        allItems = PlayQueue.getInstance().getItems();
        rootView = root;
        selectLayout = root.findViewById(R.id.layout_select);
        // Select-all and row toggling both need a folder and a playlist. Without either, the
        // select row is hidden and row taps return early.
        if (folder == null || playlist == null) {
            selectLayout.setVisibility(View.GONE);
        } else {
            selectLayout.setOnClickListener(this);
        }
        selectAllIcon = root.findViewById(R.id.selected_all_image);
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager
                .VERTICAL, false));
        adapter = new MediaItemAdapter(inflater);
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewHelper(recyclerView, root.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.no_video_file_tips_main));
        emptyView.setEmptyImage(R.drawable.vector_search_list_none_white);
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        LoadResult loadResult = (LoadResult) result;
        // sourceItems is replaced, while excludedItems is refilled in place before filtering so
        // the rows bound next see the new exclusions.
        this.sourceItems = loadResult.selectedItems;
        excludedItems.clear();
        excludedItems.addAll(loadResult.otherItems);
        filterByKeyword(keyword);
    }

    /**
     * Matches case-insensitively on the title, not on the display name shown in the row; example:
     * keyword "trip" keeps an item titled "Summer Trip". Items with a null title never match.
     */
    public void filterByKeyword(String keyword) {
        this.keyword = keyword;
        filteredItems.clear();
        if (!TextUtils.isEmpty(this.keyword)) {
            for (MediaItem set : sourceItems) {
                if (set.getTitle() != null) {
                    if (set.getTitle().toLowerCase().contains(this.keyword.toLowerCase())) {
                        filteredItems.add(set);
                    }
                }
            }
            showItems(filteredItems, this.keyword);
        } else {
            showItems(sourceItems, "");
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when every listed item is already in the playlist, so the select-all
        // icon keeps its state.
        List<MediaItem> items = adapter.getSelectableItems();
        if (items.isEmpty()) return;
        if (v == selectLayout) {// 全选
            if (selectAllIcon.isSelected()) {
                selectAllIcon.setSelected(false);
                if (adapter != null) {
                    PlayQueue.getInstance().removeItems(items);
                }
            } else {
                // Removes the selectable items before adding them back, so the add starts from a
                // queue that holds none of them.
                selectAllIcon.setSelected(true);
                if (adapter != null) {
                    PlayQueue.getInstance().removeItems(items);
                    PlayQueue.getInstance().addItems(items);
                }
            }
            // updateSelectAllState recomputes the icon from the queue, so the value set above
            // stands only if the queue agrees. folder is non-null here because the select row only
            // gets this listener when folder and playlist exist. Its id lets this instance skip
            // its own event in sycSelectChange.
            updateSelectAllState();
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new app.model.PositionHolder(folder.getId()));
        }
    }

    @Subscribe
    public void onMediaQueueChanged(MusicListChangedEvent event) {
        reloadData();
    }

    public void showItems(List<MediaItem> list, String keyword) {
        if (adapter != null) {
            adapter.setData(list, keyword);
            if (ListUtils.size(list) > 0) {
                emptyView.hide();
            } else {
                emptyView.show();
            }
            updateSelectAllState();
        }
    }

    /**
     * Refreshes check marks and select-all after another selection page changed the queue. An
     * event carrying this page's own folder id is skipped because its onClick already did that
     * work. With no folder, every event refreshes.
     */
    @Subscribe
    public void sycSelectChange(PositionHolder event) {
        if (folder == null || event.getPosition() != folder.getId()) {
            updateSelectAllState();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    private class MediaItemAdapter extends BaseRecyclerAdapter {
        private List<MediaItem> items;
        private LayoutInflater inflater;
        private String keyword;
        private String unknownText;

        public MediaItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            unknownText = getString(R.string.text_unknown);
        }

        @Override
        public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new MediaItemViewHolder(inflater.inflate(R.layout
                    .layout_select_media_video_to_privacy, parent, false));
        }

        // Items of the list that are not already in the playlist
        public List<MediaItem> getSelectableItems() {
            // Works on a copy, so the adapter's list is untouched; removeAll matches by equals, so
            // the result depends on how MediaItem defines equality.
            List<MediaItem> selectedItems = new ArrayList<>();
            selectedItems.addAll(items);
            selectedItems.removeAll(excludedItems);
            return selectedItems;
        }

        @Override
        public void onBindItemHolder(BaseViewHolder holder, int position) {
            ((MediaItemViewHolder) holder).bind(items.get(position), unknownText);
        }

        @Override
        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getKeyword() {
            return keyword;
        }

        /**
         * Keeps the given list by reference, along with the highlight keyword, then rebinds every
         * row.
         */
        public void setData(List<MediaItem> items, String keyword) {
            this.items = items;
            this.keyword = keyword;
            notifyDataSetChanged();
        }
    }

    private class MediaItemViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        ImageView thumbView;
        TextView nameView;
        TextView sizeView;
        TextView durationView;
        TextView dateView;
        ImageView menuIcon;
        private MediaItem item;


        public MediaItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.video_item_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            durationView = itemView.findViewById(R.id.tv_video_time);
            menuIcon = itemView.findViewById(R.id.video_item_menu);
            thumbView = itemView.findViewById(R.id.image_video_frame);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("CheckResult")
        public void bind(MediaItem item, String unknownText) {
            this.item = item;
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? unknownText :
                    MediaUtils.getDisplayName(item));
            // An empty title shows the unknown text. Otherwise the row shows the display name,
            // with the keyword highlighted in the theme colour when one is set.
            if (TextUtils.isEmpty(item.getTitle())) {
                nameView.setText(unknownText);
            } else {
                if (!TextUtils.isEmpty(adapter.getKeyword())) {
                    nameView.setText(LockStateUtil.highlightKeyword(MediaUtils
                                    .getDisplayName(item), adapter.getKeyword(),
                            ThemeManager.getInstance().getTheme().getThemeColor()));
                } else {
                    nameView.setText(MediaUtils.getDisplayName(item));
                }
            }
            // A zero or negative duration, size or date shows the unknown text; a positive date is
            // formatted as year-month-day.
            if (item.getDuration() <= 0) {
                durationView.setText(getString(R.string.text_unknown));
            } else {
                durationView.setText(FormatUtil.formatDuration(item.getDuration()));
            }

            if (item.getSize() > 0) {
                sizeView.setText(FormatUtil.formatSize(item.getSize()));
            } else {
                sizeView.setText(getString(R.string.text_unknown));
            }
            if (item.getDate() <= 0) {
                dateView.setText(getString(R.string.text_unknown));
            } else {
                dateView.setText(DateUtil.format(item.getDate(), "yyyy-MM-dd"));
            }

            // Without a playlist the check mark is hidden. Items already in the playlist get a
            // disabled mark that onClick ignores; the rest show as selected when PlayQueue holds
            // them.
            if (playlist == null) {
                menuIcon.setVisibility(View.GONE);
            } else {
                menuIcon.setVisibility(View.VISIBLE);
                if (excludedItems.contains(item)) {
                    menuIcon.setEnabled(false);
                } else {
                    menuIcon.setEnabled(true);
                    boolean selected = PlayQueue.getInstance().getItems().contains(item);
                    menuIcon.setSelected(selected);
                }
            }
            ImageLoader.load(thumbView, new ImageRequest(item).setPlaceholder
                    (MediaSetUtil.getDefaultIcon(false, false)));
            ThemeManager.getInstance().applyTheme(itemView, PrivacyMediaSelectFragment
                    .this);
        }

        @Override
        public void onClick(View v) {
            if (folder == null || playlist == null) return;
            if (!menuIcon.isEnabled()) return;
            // The toggle follows the mark's current selected state rather than re-reading the
            // queue. It then refreshes select-all and notifies other selection pages through a
            // PositionHolder with this folder's id.
            if (menuIcon.isSelected()) {
                menuIcon.setSelected(false);
                PlayQueue.getInstance().removeItem(item);
            } else {
                menuIcon.setSelected(true);
                PlayQueue.getInstance().addItem(item);
            }
            updateSelectAllState();
            EventBus.getDefault().post(new PositionHolder(folder.getId()));
        }


    }

    /**
     * selectedItems holds the items to list, and otherItems holds the playlist's items, which
     * become excludedItems.
     */
    private class LoadResult {
        List<MediaItem> selectedItems;
        List<MediaItem> otherItems;
    }
}
