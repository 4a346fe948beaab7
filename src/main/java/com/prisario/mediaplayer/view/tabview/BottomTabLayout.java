/*
 * A horizontal strip of equal-width tab views, built from a list of TabData, that tracks one
 * selected index. setTabs creates one TabItemView per entry, tags each one with its position and
 * makes this layout its click listener. A click reports the position to the TabSelectionHandler,
 * and setTabByState then recolours every child and records the index. setTab changes only the
 * stored index, and highlightTab changes only the colours.
 */
package com.prisario.mediaplayer.view.tabview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tab.TabData;
import tab.TabSelectionHandler;

public class BottomTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Both fields are assigned in setTabs, which also creates the clickable children that make
     * onClick use them.
     */
    private TabSelectionHandler listener;
    private List<TabData> tabs;

    // 当前选中索引
    private int selectedIndex = 0;

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    /**
     * 基础布局配置
     */
    private void setupLayout() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /***
     * 根据所选索引设置tab的情况
     */
    private void setTabByState(int index) {
        // Every child is cast to TabItemView, so the layout must hold only the views that setTabs
        // adds.
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                TabItemView tv = (TabItemView) getChildAt(i);
                tv.setSelected(index == i);
            }
        }
        // The index is stored even when there are no children yet, so a later setTabs applies it.
        selectedIndex = index;
    }

    /**
     * 绑定tab项及点击回调
     */
    public void setTabs(ArrayList<TabData> tabs, TabSelectionHandler listener) {
        this.tabs = tabs;
        this.listener = listener;

        // Width 0 with weight 1 splits the width evenly: with three tabs, each gets a third.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1f;
        if (tabs != null && tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                TabItemView tab = new TabItemView(getContext());
                // The boxed position is stored as the tag, and onClick reads it back with an int
                // cast.
                tab.setTag(i);
                // inflateLayout must run before bind, because bind uses the icon and title views
                // it looks up.
                tab.inflateLayout(getContext());
                tab.bind(tabs.get(i));
                addView(tab, lp);
                tab.setOnClickListener(this);
            }
        } else {
            // A null or empty list is rejected, so a tab strip never exists without children.
            throw new IllegalArgumentException("tabs can not be empty");
        }
        // Applies selectedIndex, which stays 0 unless setTab was called before this.
        setTabByState(selectedIndex);
    }

    /**
     * 刷新当前选中状态
     */
    public void refreshSelection() {
        setTabByState(selectedIndex);
    }

    /**
     * 高亮指定tab
     */
    public void highlightTab(int position) {
        // Repaints the same way as setTabByState but leaves selectedIndex alone, so
        // refreshSelection goes back to the stored tab.
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                TabItemView tv = (TabItemView) getChildAt(i);
                tv.setSelected(position == i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener hears every click; the selection moves only if isTabEnabled agrees.
        int position = (int) v.getTag();
        listener.onTabSelected(tabs, position);
        if (listener.isTabEnabled(position))
            setTabByState(position);
    }

    /**
     * 设置当前Tab
     */
    public void setTab(int index) {
        // Only records the index; the colours change on the next setTabs or refreshSelection.
        this.selectedIndex =index;
    }
}
