/*
 * start copies the playlists into the intent, and onPreCreate restores them and ends the screen
 * when none arrive. The adapter binds each playlist to a holder whose click toggles it in
 * selected, and updateSelection mirrors that list in the toolbar title and the select-all icon.
 * Delete asks for confirmation, then deletes a snapshot of the selection on a background executor
 * and closes the screen at once. playlists and selected are shared by the adapter, the holders and
 * the click handlers, all on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.library.MediaLibrary;
import app.player2.AudioController;
import app.settings.DialogBuilderFactory;
import app.thread.ThreadPool;
import app.util.ToastUtil;
import dialog.DialogBuilder;
import dialog.DialogManager;
import free.mediaplayer.hd.video.player.R;

/**
 * Multi-select editor for the user's playlists: pick some (or all) and delete them.
 */
public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    /**
     * playlists is fixed after onPreCreate; selected holds a subset of it, matched through
     * MediaSet equality in contains and remove.
     */
    private final List<MediaSet> playlists = new ArrayList<>();
    private final List<MediaSet> selected = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView selectAllView;
    private RecyclerView.Adapter<PlaylistHolder> adapter;

    public static void start(Context context, List<MediaSet> playlists) {
        Intent intent = new Intent(context, ActivityPlaylistEdit.class);
        // Copied into an ArrayList because putParcelableArrayListExtra requires one; the key
        // "sets" must match onPreCreate.
        intent.putParcelableArrayListExtra("sets", new ArrayList<>(playlists));
        context.startActivity(intent);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        List<MediaSet> sets = getIntent().getParcelableArrayListExtra("sets");
        if (sets != null) {
            playlists.addAll(sets);
        }
        // Nothing to edit: the screen closes at once.
        return playlists.isEmpty();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h8_activity_playlist_edit;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectAllView = rootView.findViewById(R.id.selected_all_image);
        rootView.findViewById(R.id.layout_select).setOnClickListener(this);
        rootView.findViewById(R.id.h8_playlist_edit_delete).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        final LayoutInflater inflater = getLayoutInflater();
        adapter = new RecyclerView.Adapter<PlaylistHolder>() {
            @NonNull
            @Override
            public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new PlaylistHolder(inflater.inflate(R.layout.h8_item_playlist_edit, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
                holder.bind(playlists.get(position));
            }

            @Override
            public int getItemCount() {
                return playlists.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Sets the title and icon for the empty starting selection; since playlists is not empty
        // here, select-all starts unselected.
        updateSelection();
    }

    private void updateSelection() {
        // The singular string covers 0 and 1 and the plural from 2 up, with the count passed as
        // the format argument.
        toolbar.setTitle(getString(selected.size() < 2 ? R.string.select_music : R.string.select_musics, selected.size()));
        // "All selected" is judged by size alone, which holds because holder clicks toggle and
        // never add a playlist twice.
        selectAllView.setSelected(selected.size() == playlists.size());
        selectAllView.setImageResource(selectAllView.isSelected() ? R.drawable.vector_folder_select : R.drawable.vector_folder_unselect);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_select) {
            // With everything selected a tap clears the selection; otherwise it selects all, so 2
            // of 5 selected becomes 5 of 5.
            boolean all = selected.size() == playlists.size();
            selected.clear();
            if (!all) {
                selected.addAll(playlists);
            }
            // Every row is rebound so each check mark follows the new selection.
            adapter.notifyDataSetChanged();
            updateSelection();
        } else if (v.getId() == R.id.h8_playlist_edit_delete) {
            if (selected.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            confirmDelete();
        }
    }

    private void confirmDelete() {
        final DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
        builder.title = getString(R.string.equize_edit_delete);
        // The count picks the plural form and is also passed as its format argument.
        builder.message = getResources().getQuantityString(R.plurals.h8_delete_playlists, selected.size(), selected.size());
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The selection is snapshotted so the background task gets a fixed list.
                final List<MediaSet> sets = new ArrayList<>(selected);
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion, the toast and the change notice all run on the executor
                        // thread; the notice tells the audio controller's listeners that the lists
                        // changed.
                        MediaLibrary.deletePlaylists(sets);
                        ToastUtil.show(ActivityPlaylistEdit.this, R.string.delete_success);
                        AudioController.getInstance().notifyListChanged();
                    }
                });
                // The screen closes right after queuing the task, without waiting for the
                // deletion.
                finish();
            }
        };
        DialogManager.show(this, builder);
    }

    private class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final TextView countView;
        private final ImageView checkView;
        private MediaSet set;

        PlaylistHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.music_item_name);
            countView = itemView.findViewById(R.id.music_item_des);
            checkView = itemView.findViewById(R.id.music_item_selector);
            itemView.setOnClickListener(this);
        }

        void bind(MediaSet set) {
            this.set = set;
            nameView.setText(set.getName());
            countView.setText(getResources().getQuantityString(R.plurals.h8_track_count, set.getCount(), set.getCount()));
            // The check mark is recomputed on each bind because holders are reused for other
            // playlists.
            checkView.setSelected(selected.contains(set));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the playlist was absent, so one call both tests and
            // deselects.
            if (!selected.remove(set)) {
                selected.add(set);
            }
            // Only this row and the header are refreshed; the other rows are unaffected by the
            // toggle.
            checkView.setSelected(selected.contains(set));
            updateSelection();
        }
    }
}
