/*
 * Forwards whole-data changes, insertions and removals to MusicRecyclerView.updateEmptyView.
 * Range-changed and moved events keep their default handling, since they leave the item count the
 * same.
 */
package com.prisario.music.view.recycle;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a MusicRecyclerView's empty view in step with its adapter's item count.
 */
class EmptyViewObserver extends RecyclerView.AdapterDataObserver {

    private final MusicRecyclerView recyclerView;

    EmptyViewObserver(MusicRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChanged() {
        recyclerView.updateEmptyView();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        recyclerView.updateEmptyView();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        recyclerView.updateEmptyView();
    }
}
