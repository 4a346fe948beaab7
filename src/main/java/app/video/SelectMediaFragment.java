/*
 * Lists MediaItems for the user to pick and keeps one selection that outlives list changes. The
 * host pushes each new list and search keyword through updateData. Rows show the title with the
 * keyword highlighted and a theme-coloured check mark. Tapping a row toggles it in selectedItems,
 * and the select-all control adds or removes every item in the current list. After each change
 * updateSelectAllState recomputes the select-all icon and hands the whole selection to the host,
 * which must be an ActivitySelectMedia.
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
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.video.ActivitySelectMedia;

import free.mediaplayer.hd.video.player.R;

import app.util.LockStateUtil;

import java.util.ArrayList;
import java.util.List;

import app.settings.MediaUtils;

import app.util.ColorUtil;
import util.ListUtils;
import app.widget.EmptyViewHelper;
import app.theme.ThemeManager;
import theme.ThemeListener;
import app.theme.Theme;
import app.adapter.BaseRecyclerAdapter;
import app.base.BaseFragment;

public class SelectMediaFragment extends BaseFragment implements View.OnClickListener {
    private MusicRecyclerView  recyclerView;
    private SelectMediaAdapter adapter;
    private EmptyViewHelper    emptyHelper;
    private LinearLayout       selectAllLayout;
    private ImageView          selectAllImage;
    /**
     * Shared by the adapter, the row holders and the select-all control; items stay here across
     * updateData calls, so picks made under one keyword survive a switch to another.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();

    public static SelectMediaFragment newInstance() {
        return new SelectMediaFragment();
    }

    /**
     * Holds the current list and keyword together; setItems replaces both and rebinds every row.
     */
    private class SelectMediaAdapter extends BaseRecyclerAdapter {
        private List<MediaItem> items;
        private String keyword;
        private LayoutInflater inflater;
        private String unknownText;

        public SelectMediaAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Resolved once so each bind reuses the same fallback text.
            unknownText = getString(R.string.text_unknown);
        }

        @Override
        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new SelectMediaViewHolder(inflater.inflate(R.layout.layout_select_media_video_list, parent, false));
        }

        @Override
        public void onBindItemHolder(BaseViewHolder holder, int position) {
            SelectMediaViewHolder selectMediaViewHolder = (SelectMediaViewHolder) holder;
            selectMediaViewHolder.bind(items.get(position), unknownText);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an item's id changes whenever the list does.
            return position;
        }

        public List<MediaItem> getItems() {
            return items;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setItems(List<MediaItem> items, String keyword) {
            this.items = items;
            this.keyword=keyword;
            notifyDataSetChanged();
        }
    }

    /**
     * Called after every selection or list change. It refreshes the select-all icon and reports
     * the full selection to the host activity, including items outside the current list.
     */
    private void updateSelectAllState(){
        // Works on a copy so retainAll does not disturb the real selection, leaving only the
        // selected items that are in the current list. With 3 items shown, all 3 selected, plus 2
        // picked from an earlier list, the copy holds 3, which equals the count, so the icon shows
        // selected. An empty list never counts as all selected.
        List<MediaItem> selectedForCurrentList = new ArrayList<>(selectedItems);
        selectedForCurrentList.retainAll(adapter.getItems());
        if (selectedForCurrentList.size() == adapter.getDataCount()&&selectedForCurrentList.size()!=0) {
            selectAllImage.setSelected(true);
            selectAllImage.setImageResource(R.drawable.vector_folder_select);
        } else {
            selectAllImage.setSelected(false);
            selectAllImage.setImageResource(R.drawable.vector_folder_unselect);
        }
        ((ActivitySelectMedia) activity).setSelectedVideos(selectedItems);
    }

    /**
     * Also acts as its own ThemeListener so the theme pass can style the check mark.
     */
    private class SelectMediaViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener, ThemeListener {
        TextView        nameView;
        ImageView       checkView;
        private MediaItem mediaItem;

        public SelectMediaViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.video_item_name);
            ImageView menuView = itemView.findViewById(R.id.video_item_menu);
            checkView = itemView.findViewById(R.id.video_item_selector);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("CheckResult")
        public void bind(MediaItem mediaItem, String unknownText) {
            this.mediaItem=mediaItem;
            // An empty or null title shows the fallback text; otherwise the display name is shown
            // with the adapter's keyword highlighted in the theme colour.
            nameView.setText(TextUtils.isEmpty(mediaItem.getTitle())? unknownText: MediaUtils.getDisplayName(mediaItem));
            if (TextUtils.isEmpty(mediaItem.getTitle())) {
                nameView.setText(unknownText);
            } else {
                nameView.setText(LockStateUtil.highlightKeyword(MediaUtils.getDisplayName(mediaItem), adapter.getKeyword(), ThemeManager.getInstance().getTheme().getThemeColor()));
            }
            // The check state comes from selectedItems by equality, so a recycled row never keeps
            // the previous item's tick.
            checkView.setSelected(selectedItems.contains(mediaItem));
            // Passing this holder as listener routes attributes through applyViewTheme below.
            ThemeManager.getInstance().applyTheme(itemView,this);
        }

        @Override
        public boolean applyViewTheme(Theme theme, Object attribute, View view) {
            boolean isThemeColor = false;
            // Only the videoCheckBox attribute is handled here, returning true; any other
            // attribute gives false.
            if ("videoCheckBox".equals(attribute)) {
                Drawable boundDrawable = AppCompatResources.getDrawable(view.getContext(),ThemeManager.getInstance().getTheme().isLightTheme()?R.drawable.vector_checked_none_gray:R.drawable.vector_checked_none);
                Drawable drawableDefault = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
                if (drawableDefault != null) {
                    // Wrapping before tinting lets the tint apply through DrawableCompat on older
                    // platform versions.
                    drawableDefault = DrawableCompat.wrap(drawableDefault);
                    DrawableCompat.setTintList(drawableDefault, ColorStateList.valueOf(theme.getThemeColor()));
                }
                Drawable drawableResource = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked);
                // The selected look: the theme-tinted background under the check mark.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawableDefault, drawableResource});
                StateListDrawable stateListDrawable = new StateListDrawable();
                // A StateListDrawable uses the first entry whose states match, so the selected
                // entry is added before the default one.
                stateListDrawable.addState(ColorUtil.STATE_SELECTED, layerDrawable);
                stateListDrawable.addState(ColorUtil.STATE_DEFAULT, boundDrawable);
                ((ImageView) view).setImageDrawable(stateListDrawable);
                isThemeColor = true;
            }
            return isThemeColor;
        }

        @Override
        public void onClick(View v) {
            // The toggle reads the row's current check state and keeps the list in step with it;
            // only this row changes, so no full rebind is needed.
            if (checkView.isSelected()) {
                checkView.setSelected(false);
                selectedItems.remove(mediaItem);
            } else {
                checkView.setSelected(true);
                selectedItems.add(mediaItem);
            }
            updateSelectAllState();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_media;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        selectAllLayout = rootView.findViewById(R.id.layout_select);
        selectAllLayout.setOnClickListener(this);
        selectAllImage = rootView.findViewById(R.id.selected_all_image);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter=new SelectMediaAdapter(inflater);
        recyclerView.setAdapter(adapter);
        ViewStub viewStub = rootView.findViewById(R.id.layout_list_empty);
        emptyHelper = new EmptyViewHelper(recyclerView, viewStub);
        emptyHelper.setEmptyText(activity.getString(R.string.no_video_file_tips_main));
        emptyHelper.setEmptyImage(ThemeManager.getInstance().getTheme().isLightTheme()? R.drawable.vector_search_list_none_white: R.drawable.vector_search_list_none_black);
    }

    public void updateData(List<MediaItem> mediaItems,String keyword) {
        // Calls made before initViews has built the adapter are ignored.
        if (adapter!=null){
            adapter.setItems(mediaItems,keyword);
            // The empty view is shown whenever the new list yields no rows.
            if (adapter.getItemCount()>0){
                emptyHelper.hide();
            }else {
                emptyHelper.show();
            }
            // The select-all state is recomputed because the new list may be fully, partly or not
            // at all covered by the existing selection.
            updateSelectAllState();
        }
    }

    @Override
    public void onClick(View v) {
        int sizeList = ListUtils.size(adapter.getItems());
        // With no items the select-all control does nothing.
        if(sizeList==0){
           return;
        }
        if (v == selectAllLayout){
            if (selectAllImage.isSelected()) {
                selectAllImage.setSelected(false);
                // Both branches change only the items in the current list; items chosen under
                // other keywords that are not shown now stay selected.
                selectedItems.removeAll(adapter.items);
            } else {
                selectAllImage.setSelected(true);
                // Removing before adding keeps each shown item in the selection only once, even if
                // some were already picked.
                selectedItems.removeAll(adapter.items);
                selectedItems.addAll(adapter.items);
            }
            updateSelectAllState();
            // Rebinds every row so each check mark matches the updated selection.
            adapter.notifyDataSetChanged();
        }
    }
}
