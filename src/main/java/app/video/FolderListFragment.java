/*
 * Shows video folders as a list that a search keyword narrows case-insensitively, and hands a
 * tapped folder to the parent container. initViews reads the starting keyword, builds the recycler
 * view and empty-state helper, then calls reloadData. onDataLoaded stores the full list and
 * reapplies the keyword through filterByKeyword, which passes either the whole list or the matches
 * to showSets. Each row reads the adapter's keyword back to highlight matches, and a
 * MusicListChangedEvent reloads the list.
 */
package app.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.util.LockStateUtil;
import app.util.MediaSetUtil;
import app.widget.EmptyViewHelper;
import app.theme.Theme;
import app.theme.ThemeManager;
import org.greenrobot.eventbus.Subscribe;
import event.MusicListChangedEvent;
import app.adapter.BaseRecyclerAdapter;
import app.common.DateUtil;
import util.ListUtils;
import app.library.MediaLibrary;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends BaseFragment {
    private MusicRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private EmptyViewHelper emptyView;
    private FolderAdapter adapter;
  
    /**
     * Full list from the last load; onDataLoaded replaces it as a whole, and filtering never
     * changes it in place.
     */
    private List<MediaSet> mList = new ArrayList<>();
    /**
     * Reused buffer of matches, cleared on every filter. While a keyword is active the adapter
     * holds a reference to this same list, so it is refilled rather than reallocated.
     */
    private List<MediaSet> mFilterList = new ArrayList<>();
    /**
     * Current keyword. It can be null, because the container may pass a null keyword before any
     * search; TextUtils.isEmpty treats null as no filter.
     */
    private String mEdit = "";

    /**
     * Stores the set and the starting keyword under the "set" and "editString" keys that initViews
     * reads back.
     */
    public static FolderListFragment newInstance(MediaSet set, String editString) {
        FolderListFragment fragment = new FolderListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        bundle.putString("editString", editString);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_folder;
    }


    @Override
    protected Object loadData(Object param) {
        // The result is cast to a raw List in onDataLoaded, so it has to hold MediaSet objects for
        // the loop in filterByKeyword to work.
        return MediaLibrary.getMediaSets(1, -6,true);
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        if(getArguments() != null){
            MediaSet set = getArguments().getParcelable("set");
            mEdit = getArguments().getString("editString");
        }

        DateUtil.init();
        setHasOptionsMenu(true);
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        adapter = new FolderAdapter(inflater);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        refreshLayout = root.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is disabled, so the list changes only through reloads and filtering.
        refreshLayout.setEnabled(false);
        emptyView = new EmptyViewHelper(recyclerView, root.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.no_video_file_tips_main));
        emptyView.setEmptyImage(R.drawable.vector_search_list_none_white);

        // Called last so the adapter and empty view already exist; showSets does nothing while the
        // adapter is null.
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // Reapplying the stored keyword keeps the user's search after a reload instead of showing
        // the whole list.
        mList = (List) result;
        filterByKeyword(mEdit);
    }

    @Override
    public void hideFloatingButtonAndIndex(CustomFloatingActionButton mFFB, RecyclerLocationView recyclerLocationView) {
        super.hideFloatingButtonAndIndex(mFFB, recyclerLocationView);
        mFFB.setShown(false);
        recyclerLocationView.setAllowShown(false);

    }

    /**
     * Example: with keyword "CAM" and folders "Camera" and "Downloads", both sides are
     * lower-cased, so only "Camera" matches. A folder with a null display name never matches. A
     * null or empty keyword shows mList and passes an empty keyword, so no highlight is drawn.
     */
    public void filterByKeyword(String keyword){

        mEdit = keyword;

        mFilterList.clear();
        if(!TextUtils.isEmpty(mEdit)) {
            for (MediaSet set : mList) {
                if(set.getDisplayName() != null){
                    if (set.getDisplayName().toLowerCase().contains(mEdit.toLowerCase())){
                        mFilterList.add(set);
                    }
                }
            }

            showSets(mFilterList, mEdit);
        } else {

            showSets(mList, "");
        }
    }


    /**
     * Empty-view visibility follows the size of the list passed in, so a search with no matches
     * shows the same empty state as an empty library.
     */
    public void showSets(List<MediaSet> list, String keyword) {
        if (adapter != null) {
            adapter.setData(list, keyword);
            if (ListUtils.size(list) > 0) {
                emptyView.hide();
            } else {
                emptyView.show();
            }
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void onMediaQueueChanged(MusicListChangedEvent event) {
        reloadData();
    }

    /**
     * Rebinding every row makes each holder reapply the theme and redraw the keyword highlight in
     * the new theme colour.
     */
    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
 
        activity.applyTheme(theme);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list by reference, not a copy, together with the keyword used to
     * highlight names.
     */
    private class FolderAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {
        private LayoutInflater inflater;
        private List<MediaSet> sets;
        private String keyword;

        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public String getKeyword() {
            return keyword;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            ((FolderViewHolder) holder).bind(sets.get(position));
        }

        @Override
        public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(inflater.inflate(R.layout.layout_video_folder_play_list_select, parent, false));
        }

        public void setData(List<MediaSet> sets, String editString) {
            this.sets = sets;
            this.keyword = editString;
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return sets == null ? 0 : sets.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    private class FolderViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView nameView;
        TextView countView;
        private MediaSet set;

        public FolderViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_folder_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_num);
            itemView.setOnClickListener(this);
        }

        public void bind(MediaSet set) {
            this.set = set;

            // The adapter's keyword is read at bind time, so the highlight always matches the last
            // setData call.
            if (!TextUtils.isEmpty(adapter.getKeyword())) {
                nameView.setText(LockStateUtil.highlightKeyword(set.getDisplayName(), adapter.getKeyword(),
                        ThemeManager.getInstance().getTheme().getThemeColor()));
            } else {
                nameView.setText(set.getDisplayName());
            }

            // Example: a count of 1 shows "1", two spaces and the singular string; 0 or 3 use the
            // plural string. Both texts are built before one is chosen.
            String singulartext = set.getCount()+"  "+ activity.getResources().getString(R.string.des_video_count);
            String pluraltext = set.getCount()+"  "+activity.getResources().getString(R.string.des_videos_count);
            String videoCountText = set.getCount() == 1 ? singulartext : pluraltext;

            countView.setText(videoCountText);
            ImageLoader.displayResource(icon, MediaSetUtil.getFolderIcon(this.set));
            ThemeManager.getInstance().applyTheme(itemView);
        }


        /**
         * The cast requires the parent to be VideoFolderContainerFragment. Page 1 makes the
         * container build the selection page for this row's folder.
         */
        @Override
        public void onClick(View v) {
            // Opens the media selection page for the clicked folder
            ((VideoFolderContainerFragment) getParentFragment()).switchPage(1, set);
        }
    }
}
