/*
 * A single tab cell: a vertical, horizontally centred layout inflated from a resource that holds
 * an icon and a label. It is filled from a TabData and recoloured from the current theme when its
 * selection changes. inflateLayout must run before bind or setSelected, because it assigns the
 * icon and title views that both of them dereference.
 */
package com.prisario.mediaplayer.view.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import free.mediaplayer.hd.video.player.R;

import app.theme.ThemeManager;

import tab.TabData;

public class TabItemView extends LinearLayout {
    private ImageView icon;
    private TextView title;

    public TabItemView(Context context) {
        super(context);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the icon resource and title text from the TabData as they are, with no tint, so the
     * colour comes only from setSelected.
     */
    public void bind(TabData data) {
        icon.setImageResource(data.getIconRes());
        title.setText(data.getTitle());
    }

    public void inflateLayout(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_tabview_item, this, true);
        icon = (ImageView) findViewById(R.id.tab_view_image);
        title = (TextView) findViewById(R.id.tab_view_text);
    }

    /**
     * Recolours the icon tint and the label together, reading the theme on every call, so a theme
     * change shows on the next repaint.
     */
    @Override
    public void setSelected(boolean selected) {
        // 未选中时：浅色主题用灰色，否则用白色
        icon.setColorFilter(selected ? ThemeManager.getInstance().getTheme().getThemeColor() : ThemeManager.getInstance().getTheme().isLightTheme() ? 0xFF666666 : 0xFFffffff);
        title.setTextColor(selected ? ThemeManager.getInstance().getTheme().getThemeColor() : ThemeManager.getInstance().getTheme().isLightTheme() ? 0xFF666666 : 0xFFffffff );
    }
}
