package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter that works with view holders: pages that leave the pager are kept and given to
 * the next page that needs one; a kept holder is bound again only when needsRebind says so.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    /**
     * The view of one page and the position it shows.
     */
    public static class ViewHolder {
        public final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ViewHolder> recycled = new ArrayList<>();

    /**
     * A new holder for a page; its content is set in bindHolder.
     */
    public abstract ViewHolder createHolder(int position);

    /**
     * Shows the item at the holder's position.
     */
    public abstract void bindHolder(ViewHolder holder);

    /**
     * Whether the holder shows something else than the item at its position.
     */
    public abstract boolean needsRebind(ViewHolder holder);

    /**
     * The holders of the pages in the pager now.
     */
    public List<ViewHolder> getHolders() {
        return new ArrayList<>(holders);
    }

    /**
     * The items changed: pages showing another item are bound again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        boolean created = holder == null;
        if (created) {
            holder = createHolder(position);
        }
        holder.position = position;
        if (created || needsRebind(holder)) {
            bindHolder(holder);
        }
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        ViewHolder holder = (ViewHolder) object;
        if (holder.position < getCount() && !needsRebind(holder)) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }
}
