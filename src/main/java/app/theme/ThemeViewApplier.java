/*
 * Styles views for the current theme by a string key, usually the view's tag. applyThemeToView
 * compares the key with a fixed set of names and, for the one that matches, applies theme colors
 * or drawables according to the view's runtime class. applyViewGroupTheme walks a view tree. It
 * sends each tagged child back into applyThemeToView with its tag, gives untagged icons, menu
 * items and labels a white tint plus an item background, and recurses into nested groups. The two
 * methods call each other, and the theme passed in must be a GradientColorTheme.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.mediaplayer.view.SpeedStepSeekBar;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.view.VolumeSeekBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;

import free.mediaplayer.hd.video.player.R;

import app.theme.Theme;
import theme.ThemeListener;

import app.settings.ToolbarThemeHelper;
import app.settings.PanelUtils;
import app.settings.VideoSettings;

import util.DensityUtil;
import util.DrawableFactory;
import app.util.ColorUtil;
import util.DrawableUtils;

public class ThemeViewApplier implements ThemeListener {

    /**
     * Returns true in every case, even when the key matched no branch and nothing changed.
     */
    @Override
    public boolean applyViewTheme(Theme defaultTheme, Object o, View view) {
        applyThemeToView(view, defaultTheme, o);
        return true;
    }

    /**
     * Keys are compared with equals against string literals, so they are case-sensitive: "toolbar"
     * and "Toolbar" reach different code. A null, non-string or unknown key leaves the view
     * untouched. The first block and the "titleBackgroundColor" and "toolbar" keys return early,
     * and the remaining keys fall through to the later chains.
     */
    public static void applyThemeToView(View view, Theme defaultTheme1, Object o) {
        // Any Theme that is not a GradientColorTheme or a subclass throws ClassCastException here.
        GradientColorTheme defaultTheme = (GradientColorTheme) defaultTheme1;
        if ("activityBackgroundColor".equals(o)) {
            // Night themes get the flat default background whatever their type. Otherwise, type 2
            // gets the masked drawable resource and type 1 the two-color gradient. Every other
            // type, including 3, gets the masked blurred bitmap, which needs loadBitmap to have
            // run first.
            if (defaultTheme.isNightTheme()) {
                DrawableUtils.setBackground(view, defaultTheme.getDefaultBackgroundDrawable());
            } else {
                DrawableUtils.setBackground(view, defaultTheme.isBitmapType() ? defaultTheme.getTintedDrawable() : defaultTheme.isGradientColorType() ? (defaultTheme.isNightTheme() ? defaultTheme.getDefaultBackgroundDrawable() : defaultTheme.getGradientDrawable()) : defaultTheme.getBitmapDrawable());
                // A SwipeRefreshLayout gets its spinner colored here only on this non-night path.
                // The separate "swipeRefreshLayout" key does it for any theme.
                if (view instanceof SwipeRefreshLayout) {
                    ((SwipeRefreshLayout) view).setColorSchemeColors(defaultTheme.getThemeColor());
                    return;
                }
                return;
            }
            return;
        }
        if ("titleBackgroundColor".equals(o)) {
            view.setBackgroundColor(defaultTheme.getTitleBackgroundColor());
            return;
        } else if ("toolbar".equals(o)) {
            ToolbarThemeHelper.applyTheme((Toolbar) view, defaultTheme);
            return;
        } else if ("topTitleColor".equals(o)) {
            // Picks one of two colors by isWhiteTitle. An ImageView receives it as a
            // LightingColorFilter multiplier, a TextView as its text color, and other views
            // nothing. No return follows, but no later key equals this one, so nothing else runs.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(defaultTheme.isWhiteTitle() ? -16777216 & -486539264 : -1, 1));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(defaultTheme.isWhiteTitle() ? -16777216 & -486539264 : -1);
            }
        }

        if ("Toolbar".equals(o)) {
            applyViewGroupTheme((ViewGroup) view, defaultTheme);
        } else if ("CustomToolbarLayout".equals(o) && (view instanceof CustomToolbarLayout)) {
            // Reached only when the view really is a CustomToolbarLayout. The status area takes
            // the same title background as the toolbar, and then the toolbar's subtree is themed
            // as under the "Toolbar" key.
            CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) view;
            View statusSpace = customToolbarLayout.getStatusSpace();
            Toolbar toolBar = customToolbarLayout.getToolbar();
            if (statusSpace != null) {
                statusSpace.setBackgroundColor(defaultTheme.getTitleBackgroundColor());
            }
            applyViewGroupTheme(toolBar, defaultTheme);
        }

        if ("tabLayout".equals(o)) {
            if (view instanceof TabLayout) {
                // Views that are not a TabLayout are skipped, but the method still returns here.
                applyTabLayoutTheme((TabLayout) view, defaultTheme);
            }
            return;
        } else if ("themeColor".equals(o)) {
            int themeColor = defaultTheme.getThemeColor();
            // The first matching class wins, so the custom button and play-state view are tested
            // before the generic TextView and ImageView. Any other view type is left as it was.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(themeColor);
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(themeColor);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColor);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColor);
            }
        } else if ("titleBackgroundColor".equals(o)) {
            view.setBackgroundColor(defaultTheme.getTitleBackgroundColor());
        } else if ("titleColor".equals(o)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(defaultTheme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(defaultTheme.getTextColor());
                // Only icons that have a click listener also get the item background from
                // DrawableFactory.
                if (view.hasOnClickListeners()) {
                    DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, defaultTheme.getItemBackgroundColor()));
                }
            }
        } else if ("itemTextColor".equals(o)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(defaultTheme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(defaultTheme.getItemTextColor());
                if (view.hasOnClickListeners()) {
                    DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, defaultTheme.getItemBackgroundColor()));
                }
            } else {
                // A view that is neither text nor image is painted with the item text color as its
                // background.
                view.setBackgroundColor(defaultTheme.getItemTextColor());
            }
        } else if ("itemTextExtraColor".equals(o)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(defaultTheme.getTextExtraColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(defaultTheme.getTextExtraColor());
            } else {
                view.setBackgroundColor(defaultTheme.getTextExtraColor());
            }
        } else if ("dividerColor".equals(o)) {
            // A ListView's divider becomes a 1-pixel-high ColorDrawable; any other view is filled
            // with the divider color.
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                listView.setDivider(new ColorDrawable(defaultTheme.getDividerColor()));
                listView.setDividerHeight(1);
            } else {
                view.setBackgroundColor(defaultTheme.getDividerColor());
            }
        } else if ("itemImageBackgroundColor".equals(o)) {
            view.setBackgroundColor(defaultTheme.getItemImageBackgroundColor());
        } else if ("itemBackground".equals(o)) {
            DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, defaultTheme.getItemBackgroundColor()));
        } else if ("selectBox".equals(o)) {
            if (view instanceof ImageView) {
                int selectColor = defaultTheme.getSelectBoxColor();
                // Halves the alpha and keeps the RGB. Light theme: 0xff666666 has alpha 255, times
                // 0.5 is 127.5, truncated to 127, giving 0x7f666666. Dark theme: 0xffffffff
                // becomes 0x7fffffff.
                int color = ColorUtils.setAlphaComponent(selectColor, (int) (Color.alpha(selectColor) * 0.5f));
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(selectColor, defaultTheme.getThemeColor(), color));
            }
        } else if ("seekBar".equals(o)) {
            // SeekBar2 is tested first, and a plain ProgressBar gets a different track color and
            // thickness. The last argument is passed as given, not converted from dp as in the
            // "playSeekBar" branch. 0x33ffffff | 0x20000000 evaluates to 0x33ffffff, because the
            // bits of 0x20 already lie inside 0x33.
            if (view instanceof SeekBar2) {
                ((SeekBar2) view).setProgressDrawable(DrawableFactory.createProgressDrawable(0x80ffffff, defaultTheme.getThemeColor(), 4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableFactory.createProgressDrawable(0x33ffffff | 0x20000000, defaultTheme.getThemeColor(), 10));
            }
        } else if ("custom_seekbar".equals(o)) {
            if (view instanceof ProgressBar) {
                // Both ORs collapse. Light: 0x11000000 | 0x33000000 is 0x33000000. Dark:
                // 0x11ffffff | 0x33000000 is 0x33ffffff. The alpha stays the same and only the RGB
                // changes.
                int bgColor = defaultTheme.isLightTheme() ? 0x11000000 | 0x33000000 : 0x11ffffff | 0x33000000;
                ((ProgressBar) view).setProgressDrawable(DrawableFactory.createProgressDrawable(bgColor, defaultTheme.getThemeColor(), 10));
            }
        } else if ("listImageIcon".equals(o)) {
            if (view instanceof ImageView) {
                int color = defaultTheme.isLightTheme() ? 0xff000000 : 0xffffffff;
                ((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
            }
        } else if ("CardView".equals(o)) {
            if (view instanceof CardView) {
                // 0xffffffff | 0xff000000 is 0xffffffff. Light themes get an opaque card with
                // elevation 2, and others a translucent card with none. Compat padding and
                // disabled corner-overlap prevention apply to both.
                boolean lightTheme = defaultTheme.isLightTheme();
                if (lightTheme) {
                    CardView cardView = (CardView) view;
                    cardView.setCardBackgroundColor(0xffffffff | 0xff000000);
                    cardView.setCardElevation(2f);
                } else {
                    CardView cardView = (CardView) view;
                    cardView.setCardBackgroundColor(0x0dffffff);
                    cardView.setCardElevation(0f);
                }
                CardView cardView = (CardView) view;
                cardView.setUseCompatPadding(true);
                cardView.setPreventCornerOverlap(false);
            }
        } else if ("recyclerIndexBar".equals(o)) {
            if (view instanceof RecyclerIndexBar) {
                // 0xff000000 & 0x66000000 evaluates to 0x66000000 for light themes; other themes
                // use 0xffffffff.
                int color = defaultTheme.isLightTheme() ? 0xff000000 & 0x66000000 : 0xffffffff;
                ((RecyclerIndexBar) view).setColors(defaultTheme.getThemeColor(), color);
            }
        } else if ("playSeekBar".equals(o)) {
            int themeColor = defaultTheme.getThemeColor();
            // Unlike the "seekBar" key, this converts the track thickness from 4dp with
            // DensityUtil and also tints the thumb with the theme color. SeekBar2 and
            // SpeedStepSeekBar get identical treatment.
            int dp = DensityUtil.dp2px(view.getContext(), 4);
            if (view instanceof SeekBar2) {
                SeekBar2 playSeekBar = (SeekBar2) view;
                playSeekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(0x4dffffff, themeColor, dp));
                playSeekBar.setThumbOverlayColor(ColorStateList.valueOf(themeColor));
            } else if (view instanceof SpeedStepSeekBar) {
                SpeedStepSeekBar playSeekBar = (SpeedStepSeekBar) view;
                playSeekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(0x4dffffff, themeColor, dp));
                playSeekBar.setThumbOverlayColor(ColorStateList.valueOf(themeColor));
            }
        } else if ("volumeSeekBar".equals(o)) {
            int themeColor = defaultTheme.getThemeColor();
            int dp = DensityUtil.dp2px(view.getContext(), 4);
            // The cast has no instanceof test, so this key must only be set on a VolumeSeekBar;
            // any other view throws ClassCastException.
            VolumeSeekBar playSeekBar = (VolumeSeekBar) view;
            playSeekBar.setTrackDrawable(PanelUtils.createVolumeProgressDrawable(0x4dffffff, themeColor, 0xffff5b39, dp));
            playSeekBar.setThumbTint(ColorStateList.valueOf(themeColor));
        } else if ("themeSelectItem".equals(o)) {
            if (view instanceof ImageView) {
                // 0xff000000 | 0x00808080 is 0xff808080. The same three colors feed the state list
                // for both images and text.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(0xffffffff, defaultTheme.getThemeColor(), 0xff000000 | 0x00808080));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createColorStateList(0xffffffff, defaultTheme.getThemeColor(), 0xff000000 | 0x00808080));
            }
        } else if ("swipeRefreshLayout".equals(o)) {
            if (view instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) view).setColorSchemeColors(defaultTheme.getThemeColor());
            }
        } else if ("leftMenuIconColor".equals(o)) {
            if (view instanceof ImageView) {
                int color = defaultTheme.isLightTheme() ? 0xff666666 : 0xffffffff;
                ((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
            }
        } else if ("favoriteItemView".equals(o)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(defaultTheme.getTextExtraColor(), 0xffff5a5a));
            }
        } else if ("AppWallIcon".equals(o)) {
            if (view instanceof ImageView) {
                int color = defaultTheme.isLightTheme() ? 0xff404040 : 0xffffffff;
                ((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
            }
        } else if ("nightMode".equals(o)) {
            if (view instanceof ImageView) {
                // A night theme shows the light-mode icon and label, and any other theme shows the
                // night-mode ones. The tint and text color follow isLightTheme, not isNightTheme.
                boolean isNightTheme = defaultTheme.isNightTheme();
                ((ImageView) view).setImageResource(isNightTheme ? R.drawable.video_vector_left_light_mode : R.drawable.video_vector_left_night_mode);
                int color = defaultTheme.isLightTheme() ? 0xff666666 : 0xffffffff;
                ((ImageView) view).setColorFilter(color);
            } else if (view instanceof TextView) {
                boolean isNightTheme = defaultTheme.isNightTheme();
                ((TextView) view).setText(isNightTheme ? R.string.video_left_menu_light_mode : R.string.video_left_menu_night_mode);
                int textColor = defaultTheme.isLightTheme() ? 0xff000000 : 0xffffffff;
                ((TextView) view).setTextColor(textColor);
            }
        } else if ("onlineView".equals(o)) {
            if (view instanceof TextView) {
                int color = defaultTheme.isLightTheme() ? 0xff6e6e6e : 0x99ffffff;
                ((TextView) view).setTextColor(color);
            } else if (view instanceof RelativeLayout) {
                // The background follows VideoSettings' playing night mode, not the theme passed
                // in, so it can disagree with the isNightTheme checks in other branches.
                view.setBackgroundResource(VideoSettings.getInstance().isPlayingNightMode() ? R.drawable.online_news_layout_night : R.drawable.online_news_layout_daytime);
            }
        } else if ("bottomMenuImage".equals(o)) {
            if (view instanceof ImageView) {
                // Reads the uncast theme parameter, which is the same object as defaultTheme.
                int color = defaultTheme1.isNightTheme() ? 0xb3ffffff : 0xff848484;
                ((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
            }
        } else if ("fastRecyclerView".equals(o) && (view instanceof MusicRecyclerView)) {
            ((MusicRecyclerView) view).setScrollBarIcon(defaultTheme.isNightTheme() ? R.drawable.vector_scroll_bar : R.drawable.scroll_bar_icon);
        }
    }

    /**
     * Unselected tab labels are white, and the selected label and the indicator take the theme
     * color. The loop treats the TabLayout's first child as the group holding the tab views. When
     * that child is missing or not a ViewGroup, only the colors above are applied. Each tab view
     * gets a state drawable built by ColorUtil from the two colors shown.
     */
    public static void applyTabLayoutTheme(TabLayout tabLayout, Theme defTheme) {
        int mainColor = defTheme.getThemeColor();
        tabLayout.setTabTextColors(Color.WHITE, mainColor);
        tabLayout.setSelectedTabIndicatorColor(mainColor);
        View child = tabLayout.getChildAt(0);
        if (null == child || !(child instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) child;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            DrawableUtils.setBackground(childView, ColorUtil.createStateDrawable(0, 0x1affffff));
        }
    }

    public static void applyViewGroupTheme(ViewGroup viewGroup, Theme defaultTheme) {
        // A Toolbar root also gets the title background and a title text style chosen by
        // isWhiteTitle before its children are visited.
        if (viewGroup instanceof Toolbar) {
            viewGroup.setBackgroundColor(defaultTheme.getTitleBackgroundColor());
            if (defaultTheme.isWhiteTitle()) {
                ((Toolbar) viewGroup).setTitleTextAppearance(viewGroup.getContext(), R.style.White_Toolbar_Title);
            } else {
                ((Toolbar) viewGroup).setTitleTextAppearance(viewGroup.getContext(), R.style.Non_White_Toolbar_Title);
            }
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            Object tagItem = view.getTag();
            // A tagged child is styled by its tag and the loop moves on to the next sibling. That
            // child's own children are not visited in this pass.
            if (tagItem != null) {
                applyThemeToView(view, defaultTheme, tagItem);
                continue;
            }
            // Untagged AppCompatImageButton and AppCompatImageView icons get the item background
            // and a white LightingColorFilter multiplier, and AppCompatTextView labels get white
            // text.
            if (view instanceof AppCompatImageButton) {
                DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, defaultTheme.getItemBackgroundColor()));
                ((AppCompatImageButton) view).setColorFilter(new LightingColorFilter(Color.WHITE, 1));
            } else if (view instanceof AppCompatImageView) {
                DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, defaultTheme.getItemBackgroundColor()));
                ((AppCompatImageView) view).setColorFilter(new LightingColorFilter(Color.WHITE, 1));
            } else if (view instanceof ActionMenuItemView) {
                // ActionMenuItemView extends AppCompatTextView, so this test must come before the
                // AppCompatTextView one. Otherwise menu items would take that branch and their
                // icons would lose the tint.
                DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, defaultTheme.getItemBackgroundColor()));
                ((ActionMenuItemView) view).setTextColor(Color.WHITE);
                // Only the left compound drawable is tinted and set back. setCompoundDrawables
                // then leaves the top, right and bottom slots empty.
                Drawable drawable = ((ActionMenuItemView) view).getCompoundDrawables()[0];
                if (drawable != null) {
                    drawable.setColorFilter(new LightingColorFilter(Color.WHITE, 1));
                    ((ActionMenuItemView) view).setCompoundDrawables(drawable, null, null, null);
                }
            } else if (view instanceof AppCompatTextView) {
                DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, defaultTheme.getItemBackgroundColor()));
                ((AppCompatTextView) view).setTextColor(Color.WHITE);
            }
            // Nested groups are themed recursively, even when they matched a class above.
            // AppWallAnimLayout is the exception: its children are not visited.
            if (view instanceof ViewGroup && !(view instanceof AppWallAnimLayout)) {
                applyViewGroupTheme((ViewGroup) view, defaultTheme);
            }
        }
    }

}
