package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row (or column) of child views of which one is selected: a tap selects the child and tells
 * the listener, which may veto the tap first or take a long press.
 */
public class SingleSelectGroup extends LinearLayout {

    public interface OnSingleSelectListener {
        void onSingleSelected(ViewGroup parent, View view, int position);

        /**
         * True keeps the tap from selecting the child.
         */
        default boolean shouldInterceptSelect(ViewGroup parent, View view, int position) {
            return false;
        }

        /**
         * True when the long press was used.
         */
        default boolean onGroupItemLongClick(ViewGroup parent, View view, int position) {
            return false;
        }
    }

    private OnSingleSelectListener listener;

    public SingleSelectGroup(Context context) {
        super(context);
    }

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = indexOfChild(v);
                if (listener != null && listener.shouldInterceptSelect(SingleSelectGroup.this, v, position)) {
                    return;
                }
                setSelectIndex(position);
                if (listener != null) {
                    listener.onSingleSelected(SingleSelectGroup.this, v, position);
                }
            }
        });
        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onGroupItemLongClick(SingleSelectGroup.this, v, indexOfChild(v));
            }
        });
    }

    /**
     * Selects the child at index (none for an index out of range) without telling the listener.
     */
    public void setSelectIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
