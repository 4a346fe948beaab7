/*
 * Acts as a drop-down: the text shows the chosen entry of a string array loaded from resources,
 * and a tap opens a ListPopupWindow anchored to this view listing all entries. Picking one records
 * its index in selection, shows its text, closes the popup and forwards the click to the listener.
 * A new popup is built on each tap from the current entries.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * Shows the chosen entry of a list; a tap opens the list under it, and picking an entry shows it
 * and tells the listener.
 */
public class CustomSpinner extends AppCompatTextView {

    /**
     * Empty until setEntriesResourceId is called, and while empty a tap opens nothing.
     */
    private String[] entries = new String[0];
    /**
     * Index into entries; stays 0 when there are no entries.
     */
    private int selection;
    private AdapterView.OnItemClickListener listener;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    /**
     * The entries, from a string array resource; the first is chosen.
     */
    public void setEntriesResourceId(int arrayRes) {
        entries = getResources().getStringArray(arrayRes);
        // Reloading resets the choice to the first entry without calling the listener.
        selection = 0;
        setText(entries.length > 0 ? entries[0] : "");
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelection() {
        return selection;
    }

    private void showList() {
        if (entries.length == 0) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setAnchorView(this);
        // Modal, so the popup takes touches until it is dismissed instead of letting them reach
        // views behind it.
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selection = position;
                setText(entries[position]);
                popup.dismiss();
                if (listener != null) {
                    // The listener receives the popup's list as parent and the tapped row, not
                    // this view.
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        popup.show();
    }
}
