/*
 * Shows four widget-tip images in a ViewPager, with left and right arrow buttons, a caption and a
 * row of dot indicators. onCreateView builds the tip list, copies it into the pager adapter and
 * creates one dot per tip. onPageSelected then keeps the dots, caption and arrow enabled states in
 * step with the current page, whether it was reached by swipe or arrow click. The frame's shape is
 * switched by orientation on creation and on configuration changes, and AppWallHelper is notified
 * when the view is destroyed.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import helper.AppWallHelper;
import app.base.BaseDialog2;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.util.ColorUtil;
import util.DensityUtil;
import app.util.ScreenUtil;

import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareHelper;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetTipsDialog extends BaseDialog2 implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager tipsPager;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView tipsText;
    private LinearLayout linearIndicator;
    private List<TipItem> tips;
    private SquareFrameLayout squareLayout;

    private void updateSquareLayout(Configuration configuration) {
        if (squareLayout != null) {
            // Landscape passes 0.5625 and portrait passes 1.56 to SquareHelper.create. The null
            // check covers a configuration change arriving before onCreateView has set the layout.
            squareLayout.setSquare(SquareHelper.create(0, ScreenUtil.isLandscape(configuration) ? 0.5625f : 1.56f));
        }
    }

    /**
     * Holds its own list: setTips copies the given items in and notifies the pager, so later edits
     * to the dialog's list are unseen until setTips runs again.
     */
    private class TipsPagerAdapter extends PagerAdapter {
        private final List<TipItem> tips;

        private TipsPagerAdapter() {
            this.tips = new ArrayList<>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page's key object is its view, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.tips.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem item = this.tips.get(position);
            // The item layout's root must be an ImageView, since it is cast to one. It is inflated
            // without attaching, then added by hand.
            View view = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ((ImageView) view).setImageResource(item.imageRes);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        void setTips(List<TipItem> tips) {
            this.tips.clear();
            this.tips.addAll(tips);
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a caption string resource with its page image. Note that the constructor takes the
     * title first, then the image.
     */
    private class TipItem {
        private int imageRes;
        private int titleRes;

        TipItem(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        if ("dialogArrow".equals(tag)) {
            int primary = theme.getThemeColor();
            int secondary = theme.getSecondaryTextColor();
            // The tint list is built from the secondary text colour and the theme colour by
            // enabled state, so the arrows' look follows the enabled flags set in onPageSelected.
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil.createEnabledStateList(secondary, primary));
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_widget_left) {
            // Arrows stop at the ends: on page 0 a left click returns without moving.
            int index = this.tipsPager.getCurrentItem() - 1;
            if (index < 0) {
                return;
            }
            this.tipsPager.setCurrentItem(index);
        } else if (id != R.id.dialog_widget_right) {
        } else {
            // With four tips, a right click on page 3 gives index 4, which is at least the size,
            // so nothing happens.
            int index2 = this.tipsPager.getCurrentItem() + 1;
            if (index2 >= this.tips.size()) {
                return;
            }
            // Changing the current item makes the pager call onPageSelected, which updates
            // caption, dots and arrows.
            this.tipsPager.setCurrentItem(index2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the aspect ratio so rotating switches between the landscape and portrait
        // shapes.
        updateSquareLayout(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        // The inflated root must itself be the SquareFrameLayout, as it is cast directly.
        squareLayout = (SquareFrameLayout) view;
        updateSquareLayout(activity.getResources().getConfiguration());
        tipsText = (TextView) view.findViewById(R.id.tips);
        leftButton = (ImageView) view.findViewById(R.id.dialog_widget_left);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) view.findViewById(R.id.dialog_widget_right);
        rightButton.setOnClickListener(this);
        tipsPager = (ViewPager) view.findViewById(R.id.dialog_widget_pager);
        tipsPager.addOnPageChangeListener(this);
        TipsPagerAdapter adapter = new TipsPagerAdapter();
        tipsPager.setAdapter(adapter);
        // The tips field must be filled before the indicator loop and onPageSelected read it. The
        // adapter receives its own copy through setTips.
        tips = new ArrayList<>();
        tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        adapter.setTips(tips);
        this.linearIndicator = (LinearLayout) view.findViewById(R.id.dialog_widget_indicator);
        // Dots are 6dp square with a 10dp gap. Only dots after the first get a left margin, so the
        // row has no leading gap.
        int indicatorSize = DensityUtil.dp2px(this.activity, 6.0f);
        int indicatorMargin = DensityUtil.dp2px(this.activity, 10.0f);
        for (int i = 0; i < this.tips.size(); i++) {
            AppCompatImageView indicator = new AppCompatImageView(this.activity);
            indicator.setImageResource(R.drawable.shape_indicator_circle);
            // Each dot is tinted from the extra text colour and the theme colour. onPageSelected
            // marks the current dot as selected.
            ImageViewCompat.setImageTintList(indicator,
                    ColorUtil.createColorStateList(ThemeManager.getInstance().getTheme().getTextExtraColor(),
                            ThemeManager.getInstance().getTheme().getThemeColor()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i > 0) {
                params.leftMargin = indicatorMargin;
            }
            this.linearIndicator.addView(indicator, params);
        }
        // Calling onPageSelected directly sets up page 0's caption, dot and arrow states when the
        // view is created.
        onPageSelected(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        // AppWallHelper is told about the close before the base class tears the view down.
        AppWallHelper.onDialogClosed(this.activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example with four tips: at position 0, dot 0 is selected, the left arrow is disabled and
        // the right arrow is enabled. Position 3 disables the right arrow instead.
        for (int i = 0; i < this.linearIndicator.getChildCount(); i++) {
            this.linearIndicator.getChildAt(i).setSelected(i == position);
        }
        // The position must be a valid index into tips; the first call comes from onCreateView
        // with 0, after all four tips are added.
        this.tipsText.setText(this.tips.get(position).titleRes);
        this.leftButton.setEnabled(position > 0);
        this.rightButton.setEnabled(position < this.tips.size() - 1);
    }
}
