package com.prisario.mediaplayer.view.commen;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import free.mediaplayer.hd.video.player.R;

import util.DensityUtil;
import util.StatusBarUtil;

/**
 * A screen's title bar: a spacer the height of the status bar (when the window draws under it)
 * above a Toolbar with a navigation icon and the title. It becomes the activity's action bar, so
 * the activity's options menu shows in it.
 */
public class CustomToolbarLayout extends LinearLayout {

    private final View statusSpace;
    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        statusSpace = new View(context);
        addView(statusSpace, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        toolbar = new Toolbar(context);
        toolbar.setId(R.id.h2_custom_toolbar);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 56)));
    }

    public View getStatusSpace() {
        return statusSpace;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    /**
     * Title with the back arrow, which works as the back key.
     */
    public void setup(final Activity activity, CharSequence title) {
        setup(activity, title, R.drawable.vector_menu_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Title (none when null) with the navigation icon and its click listener.
     */
    public void setup(Activity activity, CharSequence title, int iconRes, OnClickListener listener) {
        int flags = activity.getWindow().getAttributes().flags;
        boolean underStatusBar = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        if (underStatusBar) {
            StatusBarUtil.applyStatusBarHeight(statusSpace);
        }
        toolbar.setTitle(title == null ? "" : title);
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        }
        if (iconRes != 0) {
            toolbar.setNavigationIcon(iconRes);
        }
        toolbar.setNavigationOnClickListener(listener);
    }
}
