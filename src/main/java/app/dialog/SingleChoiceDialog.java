package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

import dialog.DialogBuilder;
import dialog.DialogManager;

/**
 * A dialog listing choices with the current one checked; a tap hands the position to the
 * builder's listener and closes the dialog.
 */
public class SingleChoiceDialog {

    /**
     * The choices; title and the other alert settings come from DialogBuilder.
     */
    public static class Builder extends DialogBuilder {
        public List<String> items;
        /**
         * The checked row, -1 for none.
         */
        public int checkedIndex = -1;
        public AdapterView.OnItemClickListener itemClickListener;
        /**
         * Check mark drawable of the rows (a state list for checked); the platform radio when 0.
         */
        public int iconRes;
    }

    public static Dialog show(Activity activity, final Builder builder) {
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_single_choice, builder.items) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (builder.iconRes != 0 && view instanceof CheckedTextView) {
                    ((CheckedTextView) view).setCheckMarkDrawable(builder.iconRes);
                }
                return view;
            }
        });
        if (builder.checkedIndex >= 0 && builder.items != null && builder.checkedIndex < builder.items.size()) {
            listView.setItemChecked(builder.checkedIndex, true);
        }
        builder.contentView = listView;
        final Dialog dialog = DialogManager.show(activity, builder);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.itemClickListener != null) {
                    builder.itemClickListener.onItemClick(parent, view, position, id);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
