/*
 * A list that shows either itself or a separate empty view, depending on whether the adapter has
 * items. An observer is moved from the old adapter to the new one whenever the adapter changes.
 * updateEmptyView makes exactly one of the two views visible.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.view.recycle.FastBarRecyclerView;

public class MusicRecyclerView extends FastBarRecyclerView {

    private View emptyView;

    private final RecyclerView.AdapterDataObserver dataObserver =new EmptyViewObserver(this);

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing until both an empty view and an adapter are set. With 0 items the empty view
     * shows and the list is gone; otherwise the reverse.
     */
    final void updateEmptyView() {
        if (emptyView != null&&getAdapter()!=null) {
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Unlike setEmptyView, this shows the empty view only when the adapter holds exactly one item,
     * and hides the list only at zero items. Without an adapter nothing changes.
     */
    public void bindEmptyView(View v) {
        emptyView = v;
        if (emptyView != null) {
            if (getAdapter() != null) {
                boolean emptyViewVisible = getAdapter().getItemCount() == 1;
                emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
                setVisibility(getAdapter().getItemCount() == 0 ? GONE : VISIBLE);
            }
        }
    }

    /**
     * The observer is detached from the old adapter before the swap and attached to the new one,
     * and the visibility is refreshed at once.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyView();
    }
}
