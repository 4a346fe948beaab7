/*
 * Turns an image view into a toggle built on the view's selected state, with a default check
 * selector image when the layout sets none. Taps and setSelected both go through
 * setSelectedInternal, which sets the state and then calls the listener, even when the value is
 * unchanged.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import free.mediaplayer.hd.video.player.R;

/**
 * A check box: a tap toggles its selected state. The listener hears every state set, with
 * whether the user made it.
 */
public class SelectBox extends AppCompatImageView {

    public interface SelectListener {
        void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected);
    }

    private SelectListener listener;

    public SelectBox(Context context) {
        this(context, null);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) {
            setImageResource(R.drawable.h2_selector_check);
        }
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedInternal(!isSelected(), true);
            }
        });
    }

    public void setOnSelectChangedListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        setSelectedInternal(selected, false);
    }

    private void setSelectedInternal(boolean selected, boolean fromUser) {
        // The listener is called after the state is set, so isSelected() inside the callback
        // already returns the new value.
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, fromUser, selected);
        }
    }
}
