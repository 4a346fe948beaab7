/*
 * A horizontal bar of equally wide tab views built from a list of TabItemData. setTabs must run
 * before any click, because onClick passes the click to the stored listener cast to MainActivity.
 * Each tab carries its position as a tag. A click reports the tab list and index, then usually
 * moves the highlight. selectedIndex persists so that refresh can recolor the tabs later.
 */
package com.prisario.music.view.tabview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.music.activity.music.MainActivity;

import lib.base.util.state.FeatureState;

import java.util.ArrayList;
import java.util.List;

public class BottomTabLayout extends LinearLayout implements View.OnClickListener {

    private List<TabItemData> tabs;
    private TabSelectListener listener;

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in setTabs.
        int newIndex = (int) v.getTag();
        ((MainActivity) listener).onTabChanged(tabs, newIndex);
        // Tab 3 keeps the previous highlight while FeatureState is active; every other index is
        // highlighted at once.
        if (newIndex != 3 || !FeatureState.isActive()) {
            updateSelection(newIndex);
        }
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
    }


    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
    }


    private int selectedIndex = 0;

    /**
     * Every child is cast to TabItemView, which holds while setTabs is the only code that adds
     * children. An index outside the child range leaves every tab unselected.
     */
    private void updateSelection(int newIndex) {
        int childViewCount = getChildCount();
        if (childViewCount > 0) {
            for (int i = 0; i < childViewCount; i++) {
                ((TabItemView) getChildAt(i)).setSelected(newIndex == i);
            }
        }
        selectedIndex = newIndex;
    }

    public void setTabs(ArrayList<TabItemData> tabs, TabSelectListener listener) {
        this.tabs = tabs;
        this.listener = listener;
        // One shared params object: width 0 with weight 1 splits the width equally, so 4 tabs on
        // 400 pixels get 100 each.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        if (tabs != null && tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                TabItemView tabItemView = new TabItemView(getContext());
                tabItemView.setTag(i);
                // init must come before bind, because bind uses the icon and label views that init
                // finds.
                tabItemView.init(getContext());
                tabItemView.bind(tabs.get(i));
                addView(tabItemView, layoutParams);
                tabItemView.setOnClickListener(this);
            }
        } else {
            // A null or empty list is rejected before any selection is applied.
            throw new IllegalArgumentException("tabs can not be empty");
        }
        // Applies the stored index, which is 0 until a click changes it.
        updateSelection(selectedIndex);
    }

    /**
     * setSelected reads the current theme colors on each call, so this recolors every tab for the
     * stored index.
     */
    public void refresh() {
        updateSelection(selectedIndex);
    }
}
