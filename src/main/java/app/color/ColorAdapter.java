/*
 * Shows a colour grid: positions 0 to colors.length - 1 hold the presets, and position
 * colors.length holds the extra picker cell. Cells are built in code as TextViews with an oval
 * GradientDrawable background, and selectedColor decides which preset gets a white ring and a
 * check mark. Clicks go through ColorHolder to the listener, and choosing a preset also updates
 * selectedColor and redraws the grid.
 */
package app.color;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid of preset accent colours followed by a "+" cell that opens the free picker. The cell of
 * the selected colour is drawn with a ring.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    public interface OnColorClickListener {
        void onColorSelected(int color);

        void showPicker();
    }

    private final LayoutInflater inflater;
    private final int[] colors;
    /**
     * Compared by exact ARGB value, so a colour that is not among the presets marks no cell.
     */
    private int selectedColor;
    private OnColorClickListener listener;

    public ColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra position for the picker cell, e.g. 8 presets give 9 items.
        return colors.length + 1;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        TextView cell = new TextView(inflater.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(22);
        cell.setTextColor(0xffffffff);
        // Cells are 44dp tall, e.g. 88 px at density 2.0, and fill the width of their grid column.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(44 * density)));
        return new ColorHolder(cell);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        holder.bind(position);
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ColorHolder(TextView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            float density = itemView.getResources().getDisplayMetrics().density;
            // The picker cell is grey and never shows as selected, even when selectedColor equals
            // that grey.
            boolean more = position == colors.length;
            int color = more ? 0xff9e9e9e : colors[position];
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            boolean selected = !more && color == selectedColor;
            if (selected) {
                // A 3dp white ring, 6 px at density 2.0.
                circle.setStroke(Math.round(3 * density), 0xffffffff);
            }
            // A new drawable is made on each bind, so a recycled holder does not keep another
            // cell's ring.
            itemView.setBackground(circle);
            itemView.setSelected(selected);
            ((TextView) itemView).setText(more ? "+" : selected ? "\u2713" : "");
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION while the adapter is changing; a click at that moment is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            if (position == colors.length) {
                listener.showPicker();
            } else {
                // The selection is updated before the listener is called, and this rebinds every
                // cell.
                setSelectedColor(colors[position]);
                listener.onColorSelected(colors[position]);
            }
        }
    }
}
