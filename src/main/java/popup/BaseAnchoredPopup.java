package popup;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import android.content.res.ColorStateList;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.List;

import app.base.DismissablePopup;
import app.popup.MenuItem2;
import app.theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.DrawableFactory;

/**
 * A popup menu shown at a view: a list of {@link MenuItem2} rows built from
 * {@link #createItems()}, clicks handed to {@link #onItemClick}. Subclasses may restyle rows
 * ({@link #onItemStyle}, {@link #bindText}), the background, size and place.
 */
public abstract class BaseAnchoredPopup<T extends BaseActivity> extends DismissablePopup {

    /**
     * The view the popup was last shown at; sub menus open at the same place.
     */
    protected View anchorView;
    private final boolean transparent;

    /**
     * @param transparent true for a flat popup without a shadow (sort and view sub menus)
     */
    public BaseAnchoredPopup(T activity, boolean transparent) {
        this.activity = activity;
        this.transparent = transparent;
    }

    protected abstract List<MenuItem2> createItems();

    protected abstract void onItemClick(MenuItem2 item);

    /**
     * Builds the rows and the window. Subclasses whose items depend on their own fields call it
     * at the end of their constructor; otherwise {@link #show} does.
     */
    protected void init() {
        Theme theme = ThemeManager.getInstance().getTheme();
        List<MenuItem2> items = createItems();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dp2px(activity, 8);
        list.setPadding(0, padding, 0, padding);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final MenuItem2 item : items) {
            View row = inflater.inflate(R.layout.h2_popup_menu_item, list, false);
            row.getLayoutParams().height = getPopupWidth(activity);
            list.addView(row);
            onItemStyle((ImageView) row.findViewById(R.id.h2_popup_item_icon), item, theme);
            bindText((TextView) row.findViewById(R.id.h2_popup_item_text), item, theme);
            TextView mark = row.findViewById(R.id.h2_popup_item_mark);
            if (item.isCheckable() || item.isSubmenu()) {
                mark.setVisibility(View.VISIBLE);
                mark.setText(item.isSubmenu() ? "\u203A" : item.isChecked() ? "\u2713" : "");
                mark.setTextColor(theme.getThemeColor());
            }
            if (item.isTitle()) {
                row.setClickable(false);
            } else {
                row.setEnabled(item.isEnabled());
                row.setBackground(DrawableFactory.createItemBackground(0, theme.getRippleColor()));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });
            }
        }
        ScrollView content = new ScrollView(activity);
        content.addView(list);
        popupWindow = new PopupWindow(content, measureWidth(items), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(createBackground());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(transparent ? 0 : DensityUtil.dp2px(activity, 8));
        popupWindow.setOnDismissListener(this);
        register();
    }

    /**
     * Default icon: the item's icon tinted in the text color, or none.
     */
    protected void onItemStyle(ImageView imageView, MenuItem2 menuItem, Theme theme) {
        if (menuItem.getIconRes() == 0) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(menuItem.getIconRes());
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getTextColor()));
    }

    /**
     * Default text: the title (and description), header rows in the secondary text color.
     */
    protected void bindText(TextView textView, MenuItem2 menuItem, Theme theme) {
        String text = menuItem.getTitle(activity);
        if (menuItem.getDescription() != null && menuItem.getDescription().length() > 0) {
            text = text + "  " + menuItem.getDescription();
        }
        textView.setText(text);
        textView.setTextColor(menuItem.isTitle() ? theme.getSecondaryTextColor()
                : menuItem.isEnabled() ? theme.getTextColor()
                : ColorUtils.setAlphaComponent(theme.getTextColor(), 0x61));
    }

    protected Drawable createBackground() {
        Drawable drawable = ThemeManager.getInstance().getTheme().getPopupBackground();
        return drawable != null ? drawable : new ColorDrawable(0xFFFFFFFF);
    }

    /**
     * The height of one row.
     */
    protected int getPopupWidth(Context context) {
        return DensityUtil.dp2px(context, 48);
    }

    /**
     * The popup's width: the widest title plus room for icon and mark, between 160dp and the
     * screen width less 32dp.
     */
    protected int measureWidth(List<MenuItem2> items) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                activity.getResources().getDisplayMetrics()));
        float width = 0;
        for (MenuItem2 item : items) {
            String text = item.getTitle(activity);
            if (item.getDescription() != null) {
                text = text + "  " + item.getDescription();
            }
            width = Math.max(width, paint.measureText(text));
        }
        width += DensityUtil.dp2px(activity, 32 + 40 + 28);
        int max = activity.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(activity, 32);
        return Math.min(max, Math.max(DensityUtil.dp2px(activity, 160), (int) width));
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /**
     * Where the popup goes (window coordinates for {@link #getGravity()}): under the anchor, its
     * right edge at the anchor's right edge.
     */
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        location[0] = Math.max(0, location[0] + anchor.getWidth() - popupWindow.getWidth());
        location[1] += anchor.getHeight();
        return location;
    }

    protected void showPopup(View anchor) {
        int[] location = getLocation(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    public void show(View anchor) {
        if (anchor == null || activity == null || activity.isFinishing()) {
            return;
        }
        anchorView = anchor;
        if (popupWindow == null) {
            init();
        }
        showPopup(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
