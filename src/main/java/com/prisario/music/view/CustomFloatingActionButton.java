package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The screen's shared floating button. The page on show attaches it to its list with its own
 * action; it hides while the list scrolls down and comes back when it scrolls up.
 */
public class CustomFloatingActionButton extends FloatingActionButton {

    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (dy > 0) {
                hide();
            } else if (dy < 0) {
                show();
            }
        }
    };

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the button for the list with the click action; (null, null) hides and frees it.
     */
    public void attach(RecyclerView list, View.OnClickListener listener) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = list;
        setOnClickListener(listener);
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
        setShown(list != null || listener != null);
    }

    /**
     * The button's color.
     */
    public void setNormalColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setShown(boolean shown) {
        if (shown) {
            show();
        } else {
            hide();
        }
    }
}
