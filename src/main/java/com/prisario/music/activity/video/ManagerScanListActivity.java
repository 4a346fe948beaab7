/*
 * Lists media folders with a button on each row to hide or show that folder. loadData fetches the
 * folder sets from MediaLibrary into the mediaSets field. onDataLoaded hands them to the adapter
 * and shows the empty view when there are none. Tapping a row's button asks MediaLibrary to change
 * that folder's hidden state, and on success updates the row, redraws the list and notifies
 * AudioController. Hidden folders appear with struck-through names, using one StrikethroughSpan
 * kept until onDestroy.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player2.AudioController;

import app.widget.EmptyViewHelper;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import app.theme.ThemeManager;

import decoration.FolderItemDecoration;

import app.library.MediaLibrary;

import util.DensityUtil;

import java.util.List;

public class ManagerScanListActivity extends BaseActivity {
    private CustomToolbarLayout toolbarLayout;
    private MusicRecyclerView recyclerView;
    private MediaSetAdapter adapter;
    private List<MediaSet> mediaSets;
    private EmptyViewHelper emptyView;
    /**
     * A single span instance is reused by every bound hidden row and released in onDestroy.
     */
    private StrikethroughSpan strikeSpan;

    @Override
    protected Object loadData(Object source) {
        // Stores the result in the field as well as returning it, and onDataLoaded reads the field
        // rather than its data argument.
        return mediaSets = MediaLibrary.getMediaSets(1, 4, true);
    }

    @Override
    protected void onDataLoaded(Object source, Object data) {
        adapter.setMediaSets(mediaSets);
        // Uses the adapter's count, which treats a null list as empty.
        if (adapter.getItemCount() == 0) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        strikeSpan = new StrikethroughSpan();
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.manager_scan_list));
        recyclerView = findViewById(R.id.recyclerview);
        // A span count of 1 gives a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter may start with a null list; getItemCount returns 0 for it until setMediaSets
        // supplies data.
        adapter = new MediaSetAdapter(mediaSets, this);
        // Adds a 1 dp divider in the current theme's divider colour.
        recyclerView.addItemDecoration(new FolderItemDecoration(DensityUtil.dp2px(this, 1.0F), ThemeManager.getInstance().getTheme().getDividerColor(), true));
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.no_video_file_tips_main));
        emptyView.setEmptyImage(R.drawable.vector_private_list_none_white);
        // Loading starts only after the adapter and empty view exist, because onDataLoaded uses
        // both.
        reloadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        strikeSpan = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_manager_scanlist_activity;
    }

    public class MediaSetAdapter extends RecyclerView.Adapter<MediaSetHolder> {
        private List<MediaSet> mediaSets;
        private Context context;

        public MediaSetAdapter(List<MediaSet> mediaSets, Context context) {
            this.mediaSets = mediaSets;
            this.context = context;
        }

        @NonNull
        @Override
        public MediaSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_manager_scan_list_item, parent, false);
            return new MediaSetHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Replaces the whole list and redraws every row, with no per-item change events.
         */
        public void setMediaSets(List<MediaSet> mediaSets) {
            this.mediaSets = mediaSets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mediaSets == null ? 0 : mediaSets.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MediaSetHolder holder, int position) {
            holder.bind(mediaSets.get(position));
        }
    }

    /**
     * An inner class, so it can reach the activity's strikeSpan and adapter. The set from the last
     * bind is the one a click toggles.
     */
    public class MediaSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MediaSet mediaSet;

        TextView nameView;
        TextView hideView;

        public MediaSetHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            hideView = itemView.findViewById(R.id.hide);
            hideView.setOnClickListener(this);
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            // A hidden set with a non-empty name gets the strikethrough across its whole length.
            // An empty name is shown as plain text.
            if (mediaSet.isHidden() && !TextUtils.isEmpty(mediaSet.getName())) {
                SpannableString sp = new SpannableString(mediaSet.getName());
                sp.setSpan(strikeSpan, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(sp);
            } else {
                nameView.setText(mediaSet.getName());
            }
            // The button offers the opposite action: show for a hidden set, hide for a visible
            // one. It is coloured with the theme colour when hidden and the text colour otherwise.
            hideView.setText(mediaSet.isHidden() ? R.string.list_show : R.string.list_hide);

            // The theme is applied to the row first, and the button colour is set after it so that
            // colour takes effect last.
            ThemeManager.getInstance().applyTheme(itemView);
            hideView.setTextColor(mediaSet.isHidden() ? ThemeManager.getInstance().getTheme().getThemeColor() : ThemeManager.getInstance().getTheme().getTextColor());
        }

        @Override
        public void onClick(View v) {
            // The toggle applies only if MediaLibrary.setFolderHidden returns true; the whole list
            // is then rebound and the player is told its list changed.
            if (MediaLibrary.setFolderHidden(mediaSet, !mediaSet.isHidden())) {
                mediaSet.setHidden(!mediaSet.isHidden());
                adapter.notifyDataSetChanged();
                AudioController.getInstance().notifyListChanged();
            }
        }
    }

}
