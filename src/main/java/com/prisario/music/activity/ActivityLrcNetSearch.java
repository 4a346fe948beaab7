/*
 * launch passes a MediaItem and the query as intent extras, and onPreCreate reads them and ends
 * the screen if either is missing. initView builds the list and starts search, which queries on
 * the network executor and posts the result to the UI thread, where the state text and the adapter
 * are updated. A click writes the chosen lyric on a background executor, and only a successful
 * write binds the path to the song and closes the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.lrcsearch.LrcSearchManager;
import app.lyric.LyricFileStore;
import app.settings.FormatUtil;
import app.thread.ThreadPool;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;
import lyric.LrcFileWriter;
import util.NetworkUtil;
import util.StatusBarUtil;

/**
 * Searches the lyric site for the words the user typed and lists what it found; the lyric picked
 * is saved as an .lrc file beside the song and bound to it.
 */
public class ActivityLrcNetSearch extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These keys are shared by launch and onPreCreate; both sides must use the same ones or the
     * extras come back null.
     */
    private static final String KEY_MUSIC = "music";
    private static final String KEY_QUERY = "query";

    private MediaItem mediaItem;
    private String query;
    private TextView stateView;
    private ResultAdapter adapter;

    public static void launch(Context context, MediaItem item, String query) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra(KEY_MUSIC, item);
        intent.putExtra(KEY_QUERY, query);
        context.startActivity(intent);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        mediaItem = getIntent().getParcelableExtra(KEY_MUSIC);
        query = getIntent().getStringExtra(KEY_QUERY);
        // A missing extra returns true, which ends the screen before any layout is set; otherwise
        // the base class decides.
        return mediaItem == null || query == null || super.onPreCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h9_activity_lrc_net_search;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // The query also serves as the screen title.
        toolbar.setTitle(query);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        stateView = rootView.findViewById(R.id.h9_net_search_state);
        ListView listView = rootView.findViewById(R.id.h9_net_search_list);
        adapter = new ResultAdapter(getLayoutInflater());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        search();
    }

    private void search() {
        // The offline check comes before any thread is started; the message stays and the list
        // stays empty.
        if (!NetworkUtil.isConnected(this)) {
            stateView.setText(R.string.h9_net_search_offline);
            return;
        }
        stateView.setText(R.string.h9_net_search_searching);
        ThreadPool.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<LrcSearchManager.NetLyric> result;
                try {
                    result = LrcSearchManager.searchOnline(query);
                } catch (IOException e) {
                    result = null;
                }
                // A final copy, so the UI runnable can capture it.
                final List<LrcSearchManager.NetLyric> list = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been closed while the request was in flight; its
                        // views are then left alone.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (list == null) {
                            stateView.setText(R.string.h9_net_search_failed);
                        } else if (list.isEmpty()) {
                            stateView.setText(R.string.h9_net_search_empty);
                        } else {
                            // The state text is hidden only when results exist; on failure or no
                            // results it keeps its message.
                            stateView.setVisibility(View.GONE);
                        }
                        // A null list (failure) is handled by setItems, which then leaves the list
                        // empty.
                        adapter.setItems(list);
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read on the UI thread before the background work, as the adapter belongs to
        // that thread.
        final LrcSearchManager.NetLyric lyric = adapter.getItem(position);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both the path lookup and the file write run on the executor, off the main
                // thread.
                final String path = LrcFileWriter.getLyricPath(mediaItem, mediaItem.getPath());
                final boolean saved = LrcFileWriter.writeLyric(lyric.getLyric(), path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            // The song is bound to the path only after the write succeeded.
                            LyricFileStore.saveLyricPath(mediaItem, path);
                            // The application context is used because the activity finishes right
                            // after the toast is shown.
                            ToastUtil.show(getApplicationContext(), R.string.audio_editor_succeed);
                            finish();
                        } else {
                            // On failure the screen stays open, so the user can pick another
                            // result.
                            ToastUtil.show(getApplicationContext(), R.string.save_lyric_failed);
                        }
                    }
                });
            }
        });
    }

    private static class ResultAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * setItems copies into this list, so the adapter never holds the caller's list.
         */
        private final List<LrcSearchManager.NetLyric> items = new ArrayList<>();

        ResultAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setItems(List<LrcSearchManager.NetLyric> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public LrcSearchManager.NetLyric getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across setItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; the child views are looked up on every bind.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.h9_item_lrc_net_search, parent, false);
            LrcSearchManager.NetLyric item = items.get(position);
            ((TextView) view.findViewById(R.id.h9_net_search_title)).setText(item.getTitle());
            String artist = item.getArtist();
            // The duration is appended after two spaces only when it is positive.
            if (item.getDuration() > 0) {
                artist = artist + "  " + FormatUtil.formatDuration(item.getDuration());
            }
            ((TextView) view.findViewById(R.id.h9_net_search_artist)).setText(artist);
            return view;
        }
    }
}
