package com.prisario.music.activity.video;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.library.MediaLibrary;
import app.settings.FormatUtil;
import app.settings.MediaUtils;
import app.settings.PlayerLauncher;
import app.theme.ThemeManager;
import app.util.LockStateUtil;
import app.util.MediaSetUtil;
import app.video.dialog.VideoEntityMenuDialog;
import event.MusicListChangedEvent;

/**
 * Searches the videos by title: the list shows the videos whose title contains the typed text,
 * ignoring case. A tap plays the shown list from that video; the more button opens its menu.
 */
public class SearchVideoActivity extends BaseActivity implements TextWatcher {
    private EditText searchEdit;
    private TextView emptyView;
    private SearchAdapter adapter;
    private MediaSet mediaSet;
    private List<MediaItem> videos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.h4_activity_search_video;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        mediaSet = MediaSetUtil.createAllMusicSet(this, 1);
        rootView.findViewById(R.id.h4_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = rootView.findViewById(R.id.h4_search_edit);
        searchEdit.addTextChangedListener(this);
        emptyView = rootView.findViewById(R.id.h4_search_empty);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        reloadData();
    }

    @Override
    protected Object loadData(Object arg) {
        return MediaLibrary.queryItems(1, mediaSet, true);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        videos = (List<MediaItem>) result;
        filter();
    }

    @Subscribe
    public void onMediaListChanged(MusicListChangedEvent event) {
        if (event.isVideoList()) {
            reloadData();
        }
    }

    /**
     * An empty query shows every video.
     */
    private void filter() {
        String query = searchEdit.getText().toString().trim().toLowerCase();
        List<MediaItem> result = new ArrayList<>();
        for (MediaItem item : videos) {
            String title = MediaUtils.getDisplayName(item);
            if (TextUtils.isEmpty(query) || (title != null && title.toLowerCase().contains(query))) {
                result.add(item);
            }
        }
        adapter.setItems(result, query);
        emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        filter();
    }

    private class SearchAdapter extends RecyclerView.Adapter<VideoHolder> {
        private final LayoutInflater inflater;
        private List<MediaItem> items = new ArrayList<>();
        private String query = "";

        SearchAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setItems(List<MediaItem> items, String query) {
            this.items = items;
            this.query = query;
            notifyDataSetChanged();
        }

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(inflater.inflate(R.layout.h4_item_search_video, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            holder.bind(items.get(position), query);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView timeView;
        private final ImageView moreView;
        private MediaItem item;

        VideoHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_video_name);
            timeView = view.findViewById(R.id.tv_video_time);
            moreView = view.findViewById(R.id.image_more);
            view.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        void bind(MediaItem item, String query) {
            this.item = item;
            String title = MediaUtils.getDisplayName(item);
            titleView.setText(TextUtils.isEmpty(query) ? title
                    : LockStateUtil.highlightKeyword(title, query, ThemeManager.getInstance().getTheme().getThemeColor()));
            timeView.setText(item.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtil.formatDuration(item.getDuration()));
        }

        @Override
        public void onClick(View v) {
            ArrayList<MediaItem> shown = new ArrayList<>(adapter.items);
            if (v == moreView) {
                VideoEntityMenuDialog.newInstance(item, mediaSet, shown, false).show(getSupportFragmentManager(), null);
            } else {
                PlayerLauncher.play(SearchVideoActivity.this, shown, item);
            }
        }
    }
}
