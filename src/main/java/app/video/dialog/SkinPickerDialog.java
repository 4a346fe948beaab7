/*
 * Dialog that shows the available color themes in a horizontal list and applies each tapped theme
 * at once as a preview. A tap loads the theme's bitmap on a worker thread, then applies it on the
 * UI thread and rebinds the list so the check mark moves. The confirmed flag records an OK press.
 * Any other way out, including cancel, resets the theme to the factory's accent theme when the
 * dialog is dismissed.
 */
package app.video.dialog;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import free.mediaplayer.hd.video.player.R;

import java.util.List;

import app.base.BaseDialog;
import app.theme.ColorThemeFactory;
import app.theme.GradientColorTheme;

import app.thread.ThreadPool;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.image.ImageLoader;

import util.DensityUtil;
import util.DrawableFactory;
import util.DrawableUtils;

public class SkinPickerDialog extends BaseDialog implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SkinAdapter adapter;
    /**
     * Set only by the OK button and read in onDismiss, so it must be set before dismiss() runs.
     */
    private boolean confirmed = false;

    public static SkinPickerDialog newInstance() {
        return new SkinPickerDialog();
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object type, View view) {
        if ("bottomViewBackground".equals(type)) {
            // Gives the bottom view a background in the theme's item background color, rounded
            // 20dp at the top two corners and square at the bottom.
            int radius = DensityUtil.dp2px(activity, 20);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            drawable.setColor(theme.getItemBackgroundColor());
            view.setBackground(drawable);
            return true;
        }
        return super.applyViewTheme(theme, type, view);
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected float getCornerRatio() {
        return 0f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling goes through dismiss, so onDismiss sees confirmed still false and resets the
        // theme.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; only OK keeps the previewed theme.
        if (v.getId() == R.id.dialog_button_ok) {
            confirmed = true;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The reset goes to a fresh accent theme from the factory, not to the theme that was
        // active when the dialog opened.
        if (!confirmed) {
            ThemeManager.getInstance().setTheme(ColorThemeFactory.getInstance().createAccentTheme());
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = activity.getLayoutInflater().inflate(R.layout.dialog_select_skin, null);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView_skin);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The adapter holds the factory's theme list as given. ThemeManager then themes the
        // inflated views before they are returned.
        adapter = new SkinAdapter(ColorThemeFactory.getInstance().getThemes());
        recyclerView.setAdapter(adapter);
        ThemeManager.getInstance().applyTheme(rootView);
        return rootView;
    }

    private class SkinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView themeImage;
        private ImageView selectedIcon;
        private GradientColorTheme skin;

        public SkinViewHolder(View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.item_theme_image);
            selectedIcon = itemView.findViewById(R.id.item_theme_select);
            itemView.setOnClickListener(this);
        }

        public void bind(GradientColorTheme skin, int position) {
            this.skin = skin;
            // Gradient themes show a drawable with 6dp corners and bitmap themes show a thumbnail
            // resource. All others load from their bitmap path with 6dp corners and a placeholder.
            if (skin.isGradientColorType()) {
                ImageLoader.displayBitmap(themeImage, skin.getCornerRadiusDrawable(DensityUtil.dp2px(activity, 6)));
            } else if (skin.isBitmapType()) {
                ImageLoader.displayResource(themeImage, skin.getThumbId());
            } else {
                ImageLoader.displayPath(themeImage, skin.getBitmapPath(), DensityUtil.dp2px(activity, 6), R.drawable.default_pic_v);
            }
            // The check mark shows only on the item whose theme equals ThemeManager's current
            // theme.
            boolean select = ThemeManager.getInstance().getTheme().equals(skin);
            selectedIcon.setVisibility(select ? View.VISIBLE : View.GONE);
            int smallRadius = DensityUtil.dp2px(activity, 4);
            int smallStroke = DensityUtil.dp2px(activity, 1.5f);
            // Light themes draw the outline and the tinted tick in grey; all others draw them in
            // white.
            int color = skin.isLightTheme() ? 0xFF999999 : Color.WHITE;
            DrawableUtils.setBackground(selectedIcon, DrawableFactory.createStrokeRect(smallRadius,
                    smallStroke, color, Color.TRANSPARENT));
            Drawable tempDrawable = AppCompatResources.getDrawable(activity, R.drawable.vector_dialog_theme_select);
            // The tick image is only replaced when the vector drawable loads, while the outline
            // background is set either way.
            if (tempDrawable != null) {
                Drawable drawable = DrawableCompat.wrap(tempDrawable);
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
                selectedIcon.setImageDrawable(drawable);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the current theme does nothing. Otherwise skin.loadBitmap runs on
            // ThreadPool's executor, and the views are touched only after returning to the UI
            // thread through runOnUiThread.
            if (!ThemeManager.getInstance().getTheme().equals(skin)) {
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        skin.loadBitmap(activity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ThemeManager.getInstance().setTheme(skin);
                                // Every row is rebound so the old check mark hides and the new one
                                // shows.
                                adapter.notifyDataSetChanged();
                                // The dialog may have been dismissed while the bitmap loaded, so
                                // the window is updated only while a dialog window still exists.
                                if (getDialog() != null && getDialog().getWindow() != null) {
                                    updateWindow(getResources().getConfiguration());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private class SkinAdapter extends RecyclerView.Adapter<SkinViewHolder> {
        private List<GradientColorTheme> skins;

        SkinAdapter(List<GradientColorTheme> skins) {
            this.skins = skins;
        }

        @Override
        public void onBindViewHolder(SkinViewHolder holder, int position) {
            holder.bind(skins.get(position), position);
        }

        @Override
        public SkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SkinViewHolder(getLayoutInflater().inflate(R.layout.layout_dialog_skin_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null theme list shows as an empty list instead of failing.
            return skins == null ? 0 : skins.size();
        }
    }
}
