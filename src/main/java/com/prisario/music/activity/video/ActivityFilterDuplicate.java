package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.dialog.DuplicateFilterDialog;
import app.library.MediaLibrary;
import app.settings.FormatUtil;
import app.util.ToastUtil;
import app.video.dialog.VideoDialogs;
import event.MusicListChangedEvent;
import free.mediaplayer.hd.video.player.R;

/**
 * Finds videos that are stored more than once: by default those with the same name and the same
 * size, or, with the second filter, all with the same name. Each group lists its first video
 * unticked and the copies ticked; the ticked ones can be deleted.
 */
public class ActivityFilterDuplicate extends BaseActivity implements View.OnClickListener {

    private boolean sameNameOnly;
    private DuplicateAdapter adapter;
    private TextView emptyView;
    private View filterButton;
    private final Set<MediaItem> checkedItems = new HashSet<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityFilterDuplicate.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h5_activity_filter_duplicate;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.h5_settings_filter_duplicate));
        filterButton = getLayoutInflater().inflate(R.layout.h5_menu_more_action, null);
        filterButton.setOnClickListener(this);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbarLayout.getToolbar().addView(filterButton, lp);
        emptyView = findViewById(R.id.h5_duplicate_empty);
        findViewById(R.id.h5_duplicate_delete).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DuplicateAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        reloadData();
    }

    /**
     * The choice made in DuplicateFilterDialog, by its title.
     */
    public void onMenuItemSelected(int titleId) {
        boolean nameOnly = titleId == R.string.video_duplicate_filter_2;
        if (nameOnly != sameNameOnly) {
            sameNameOnly = nameOnly;
            reloadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == filterButton) {
            new DuplicateFilterDialog(this).show(v);
        } else if (v.getId() == R.id.h5_duplicate_delete) {
            List<MediaItem> items = new ArrayList<>();
            for (MediaItem item : adapter.items) {
                if (checkedItems.contains(item)) {
                    items.add(item);
                }
            }
            if (items.isEmpty()) {
                ToastUtil.show(this, R.string.select_videos_empty);
            } else {
                VideoDialogs.showDeleteDuplicateDialog(this, items);
            }
        }
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        reloadData();
    }

    /**
     * The duplicate groups in library order, flattened; groups of one are dropped.
     */
    @Override
    protected Object loadData(Object arg) {
        Map<String, List<MediaItem>> groups = new LinkedHashMap<>();
        for (MediaItem item : MediaLibrary.queryItems(1, new MediaSet(-1), false)) {
            String name = item.getTitle() == null ? "" : item.getTitle().toLowerCase(Locale.ROOT);
            String key = sameNameOnly ? name : name + "/" + item.getSize();
            List<MediaItem> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(item);
        }
        List<List<MediaItem>> result = new ArrayList<>();
        for (List<MediaItem> group : groups.values()) {
            if (group.size() > 1) {
                result.add(group);
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object arg, Object result) {
        List<MediaItem> items = new ArrayList<>();
        List<Boolean> firstOfGroup = new ArrayList<>();
        checkedItems.clear();
        for (List<MediaItem> group : (List<List<MediaItem>>) result) {
            for (int i = 0; i < group.size(); i++) {
                items.add(group.get(i));
                firstOfGroup.add(i == 0);
                if (i > 0) {
                    checkedItems.add(group.get(i));
                }
            }
        }
        adapter.setItems(items, firstOfGroup);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class DuplicateAdapter extends RecyclerView.Adapter<DuplicateHolder> {
        private final LayoutInflater inflater;
        List<MediaItem> items = new ArrayList<>();
        List<Boolean> firstOfGroup = new ArrayList<>();

        DuplicateAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setItems(List<MediaItem> items, List<Boolean> firstOfGroup) {
            this.items = items;
            this.firstOfGroup = firstOfGroup;
            notifyDataSetChanged();
        }

        @Override
        public DuplicateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DuplicateHolder(inflater.inflate(R.layout.h5_layout_duplicate_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DuplicateHolder holder, int position) {
            holder.bind(items.get(position), firstOfGroup.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class DuplicateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View groupDivider;
        final TextView titleView;
        final TextView extraView;
        final ImageView checkView;
        MediaItem item;

        DuplicateHolder(View itemView) {
            super(itemView);
            groupDivider = itemView.findViewById(R.id.h5_duplicate_group_divider);
            titleView = itemView.findViewById(R.id.media_item_title);
            extraView = itemView.findViewById(R.id.media_item_extra);
            checkView = itemView.findViewById(R.id.music_item_checkbox);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem item, boolean first) {
            this.item = item;
            groupDivider.setVisibility(first ? View.VISIBLE : View.GONE);
            titleView.setText(item.getTitle());
            extraView.setText(FormatUtil.formatSize(item.getSize()) + "  " + item.getPath());
            checkView.setSelected(checkedItems.contains(item));
        }

        @Override
        public void onClick(View v) {
            if (!checkedItems.remove(item)) {
                checkedItems.add(item);
            }
            checkView.setSelected(checkedItems.contains(item));
        }
    }
}
