/*
 * A tab cell that stacks an icon over a label from an inflated layout. Callers must call init
 * before bind or setSelected, because only init looks up the icon and label. bind fills them from
 * TabItemData, and setSelected colors both.
 */
package com.prisario.music.view.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.base.app.ui.theme.ResourceManager;

import free.mediaplayer.hd.video.player.R;

public class TabItemView extends LinearLayout {
	private ImageView icon;
	private TextView label;

	public TabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TabItemView(Context context) {
		super(context);
	}

	public void bind(TabItemData tabItemData) {
		icon.setImageResource(tabItemData.getIconRes());
		label.setText(tabItemData.getTitle());
	}

	/**
	 * Inflating with attachToRoot true adds the layout's children directly to this vertical
	 * layout.
	 */
	public void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.layout_tabview_item, this, true);
		icon = findViewById(R.id.tab_view_image);
		label = findViewById(R.id.tab_view_text);
	}

	/**
	 * Replaces View's selected handling without calling super, so only the colors change. A
	 * selected tab takes the current theme color; otherwise a fixed color is picked by
	 * isLightTheme.
	 */
	@Override
	public void setSelected(boolean p1) {
		icon.setColorFilter(p1 ? ResourceManager.getInstance().getCurrentTheme().getThemeColor() :
				ResourceManager.getInstance().isLightTheme() ? 0xff666666 : 0xffffffff);
		label.setTextColor(p1 ? ResourceManager.getInstance().getCurrentTheme().getThemeColor() :
				ResourceManager.getInstance().isLightTheme() ? 0xff666666 : 0xffffffff);
	}
}
