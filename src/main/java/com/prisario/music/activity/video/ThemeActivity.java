/*
 * A skin picker: a horizontal RecyclerView of themes sits over a live preview fragment, which is
 * the video MainFragment or the LocalAudioFragment depending on the isVideo extra. The theme list
 * comes from ColorThemeFactory through loadData and onDataLoaded into SkinAdapter, where position
 * 0 is a fixed "pick an image" tile and every theme is shifted one position down. Tapping a theme
 * loads its bitmap on a pool thread, then applies it through ThemeManager on the UI thread. A
 * picked image (request code 1002) becomes a new type-3 theme that is added to the list and
 * persisted. A long press on a type-3 theme opens SkinMenuDialog, and saveCustomTheme removes a
 * theme from the list and persists what remains.
 */
package com.prisario.music.activity.video;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.ScaleRelativeLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import app.theme.GradientColorTheme;
import app.theme.ColorThemeFactory;
import app.theme.Theme;
import app.theme.ThemeManager;

import app.util.EqualizerHelper;

import java.util.List;

import app.settings.VideoSettings;
import settings.ImageChooser;

import app.artwork.ArtworkManager;
import app.image.ImageLoader;

import util.SelectionUtils;
import app.util.ToastUtil;
import util.DensityUtil;
import util.DrawableUtils;


import app.thread.ThreadPool;
import app.media.AsyncExecutor;

import app.home.MainFragment;
import app.home.LocalAudioFragment;

import org.greenrobot.eventbus.Subscribe;

import app.video.dialog.SkinMenuDialog;

public class ThemeActivity extends BaseActivity {

    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    /**
     * Holds the theme list and the adapter's own idea of the selection; the check marks on the
     * tiles, however, follow ThemeManager.
     */
    private SkinAdapter adapter;
    private ScaleRelativeLayout scaleLayout;
    private View fragmentContainer;
    /**
     * Set to false by the first onDataLoaded, so the auto-scroll to the current theme happens only
     * once.
     */
    private boolean firstLoad = true;
    /**
     * Kept so that onDataLoaded can scroll the list after the data arrives.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Chooses MainFragment when true and LocalAudioFragment when false; it stays true unless the
     * intent carries a different value.
     */
    private boolean isVideo = true;

    /**
     * isVideo picks which fragment is shown behind the picker; initView falls back to true when
     * the extra is absent.
     */
    public static void start(BaseActivity activity, boolean isVideo) {
        Intent intent = new Intent(activity, ThemeActivity.class);
        intent.putExtra("isVideo", isVideo);
        activity.startActivity(intent);
    }

    @Override
    protected Object loadData(Object tag) {
        // Whatever is returned here arrives as the result in onDataLoaded, which casts it back to
        // a list of themes.
        return ColorThemeFactory.getInstance().getThemes();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object tag, Object result) {
        List<GradientColorTheme> themes = (List<GradientColorTheme>) result;
        adapter.setThemes(themes);
        if (firstLoad) {
            firstLoad = false;
            // Night themes never trigger the scroll. indexOf uses equals and returns -1 when the
            // current theme is absent, so -1 and indices 0 to 2 leave the list where it is. For
            // example, index 5 calls scrollToPositionWithOffset(5, 0), which aligns adapter
            // position 5 (list index 4, because of the header) with the left edge.
            if (!ThemeManager.getInstance().getTheme().isNightTheme()) {
                int index = themes.indexOf((GradientColorTheme) ThemeManager.getInstance().getTheme());
                if (index > 2) {
                    layoutManager.scrollToPositionWithOffset(index, 0);
                }
            }
        }
    }

    @Override
    protected int getBackgroundColor(Theme theme) {
        // Light and dark themes get 0x1A000000; every other theme gets 0, which in ARGB is fully
        // transparent.
        return theme.isLightTheme() || theme.isDarkTheme() ? 0x1A000000 : 0;
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // The "mesh" view follows the same rule as getBackgroundColor. Any other tag returns false
        // without consulting super.applyViewTheme.
        if ("mesh".equals(tag)) {
            view.setBackgroundColor(theme.isLightTheme() || theme.isDarkTheme() ? 0x1A000000 : 0);
            return true;
        }
        return false;
    }

    /**
     * An outline of size pixels with no fill, used as the selection border. Its colour follows the
     * current global theme (grey when light, white otherwise), not the tile's own theme.
     */
    public Drawable createStrokeDrawable(int size, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        gradientDrawable.setStroke(size, ThemeManager.getInstance().getTheme().isLightTheme() ? 0xff999999 : 0xffffffff);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    /**
     * A solid, rounded fill used as the background of the header tile.
     */
    public Drawable createRoundDrawable(int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        gradientDrawable.setColor(0xff000000);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    /**
     * 保存修改
     */
    public void saveCustomTheme(GradientColorTheme theme) {
        // The theme is removed from the adapter and the remaining list is saved at once. Only when
        // the removed theme is the adapter's selection, as judged by SelectionUtils.isSameItem, is
        // an accent theme created. That theme's bitmap is loaded and it is applied on an
        // AsyncExecutor thread, and it is marked selected back on the UI thread.
        adapter.removeTheme(theme);
        ColorThemeFactory.getInstance().saveSkinList(adapter.getThemes());
        if (SelectionUtils.isSameItem(theme, adapter.getSelected())) {
            GradientColorTheme copy = ColorThemeFactory.getInstance().createAccentTheme();
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    copy.loadBitmap(ThemeActivity.this);
                    ThemeManager.getInstance().setTheme(copy);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setSelected(copy);
                        }
                    });
                }
            });
        }
    }

    /**
     * 选择主题
     */
    public void selectTheme(GradientColorTheme theme) {
        // Type 3 is the image-path kind that ItemViewHolder loads with displayPath. If loadBitmap
        // fails, a toast is shown and the current theme is left untouched.
        if (theme.getType() == 3) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (!theme.loadBitmap(ThemeActivity.this)) {
                        ToastUtil.show(ThemeActivity.this, R.string.skin_result_null);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThemeManager.getInstance().setTheme(theme);
                            adapter.notifyDataSetChanged();
                            GradientColorTheme selected = theme;
                            // A type-3 theme that still has no bitmap after loading is marked
                            // selected through copyTheme(type, true) rather than as itself.
                            if (theme.getBitmap() == null) {
                                selected = theme.copyTheme(theme.getType(), true);
                            }
                            adapter.setSelected(selected);
                        }
                    });
                }
            });
        } else {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // For every other type the loadBitmap result is ignored, so the theme is
                    // always applied, and playing night mode is switched off.
                    theme.loadBitmap(ThemeActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThemeManager.getInstance().setTheme(theme);
                            VideoSettings.getInstance().setPlayingNightMode(false);
                            adapter.notifyDataSetChanged();
                            adapter.setSelected(theme.copyTheme(theme.getType(), false));
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the code that TopViewHolder passes to ImageChooser. A null Intent is ignored,
        // but resultCode is not checked.
        if (requestCode == 1002 && data != null) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Resolving the path and decoding the image both happen on a pool thread. A
                    // null path or a failed loadBitmap produces a toast and adds nothing.
                    String imagePath = ArtworkManager.getPathFromUri(getApplicationContext(), data.getData());
                    if (imagePath == null) {
                        ToastUtil.show(getApplicationContext(), R.string.skin_result_null);
                        return;
                    }
                    final GradientColorTheme created = ColorThemeFactory.getInstance().createTheme(imagePath);
                    if (!created.loadBitmap(ThemeActivity.this)) {
                        ToastUtil.show(getApplicationContext(), R.string.skin_result_null);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The created theme is applied globally, while a copyTheme(3, true) of
                            // it is inserted at the head of the list, selected, and saved together
                            // with the full list.
                            ThemeManager.getInstance().setTheme(created);
                            GradientColorTheme selected = created.copyTheme(3, true);
                            adapter.addTheme(selected);
                            adapter.setSelected(selected);
                            ColorThemeFactory.getInstance().saveSkinList(adapter.getThemes());
                        }
                    });

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that repeated calls never stack duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_video_settings, menu);
        return true;
    }


    @Subscribe
    public void onThemeChanged(GradientColorTheme theme) {
        super.applyTheme(theme);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        if (getIntent() != null) {
            isVideo = getIntent().getBooleanExtra("isVideo", true);
        }
        fragmentContainer = contentView.findViewById(R.id.main_fragment_container);
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, getString(R.string.video_left_menu_theme), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(ThemeActivity.this);
            }
        });
        // Immersive mode and the preview fragment are set up only on a fresh start. After
        // recreation the fragment manager restores the existing fragment, and a second replace
        // here would redo that work.
        if (savedInstanceState == null) {
            EqualizerHelper.setImmersiveMode(ThemeActivity.this, true);
            if (isVideo) {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, LocalAudioFragment.newInstance(), LocalAudioFragment.class.getSimpleName()).commitAllowingStateLoss();
            }
        }

        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        // The layout manager is kept in a field for the first-load scroll in onDataLoaded.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new SkinAdapter();
        // The adapter starts with the saved last theme as its selection. Because the themes list
        // is still null, its count is 1, and setSelected notifies nothing yet.
        adapter.setSelected(ColorThemeFactory.getInstance().getLastTheme());
        recyclerView.setAdapter(adapter);

        floatButton = findViewById(R.id.main_float_button);
        floatButton.setShown(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        scaleLayout = (ScaleRelativeLayout) contentView.findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);
        reloadData();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    /**
     * Header tile at adapter position 0: it ignores the theme and position it is given and always
     * draws the same rounded fill, and a tap starts the image picker with request code 1002.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        TopViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_theme_image);
            view.setOnClickListener(this);
        }

        public void bind(GradientColorTheme theme, int position) {
            DrawableUtils.setBackground(imageView, createRoundDrawable(DensityUtil.dp2px(getApplicationContext(), 4)));
        }

        @Override
        public void onClick(View v) {
            ImageChooser.pickImage(ThemeActivity.this, 1002);
        }
    }


    /**
     * Tile for one theme; it is bound to themes.get(position - 1) and keeps that theme for its
     * click and long-click handlers.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        ImageView selectView;
        ImageView borderView;
        GradientColorTheme theme;

        ItemViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_theme_image);
            selectView = view.findViewById(R.id.item_theme_select);
            borderView = view.findViewById(R.id.item_theme_image_border);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }


        public void bind(GradientColorTheme theme, int position) {
            this.theme = theme;
            int radius = DensityUtil.dp2px(getApplicationContext(), 4);
            // Type 1 shows a rounded drawable, type 2 shows a packaged thumbnail, and type 3 loads
            // the image at its path with a placeholder; any other type sets no image on this view.
            if (theme.getType() == 1) {
                ImageLoader.displayBitmap(imageView, theme.getCornerRadiusDrawable(radius));
            } else if (theme.getType() == 2) {
                ImageLoader.displayResource(imageView, theme.getThumbId());
            } else if (theme.getType() == 3) {
                ImageLoader.displayPath(imageView, theme.getBitmapPath(), radius, R.drawable.default_pic_v);
            }
            DrawableUtils.setBackground(borderView, createStrokeDrawable(DensityUtil.dp2px(getApplicationContext(), 1), DensityUtil.dp2px(getApplicationContext(), 4)));

            // The check mark is tinted by the tile's own theme: grey on light themes and white
            // otherwise.
            int color = theme.isLightTheme() ? 0xff999999 : 0xffffffff;
            Drawable drawable = AppCompatResources.getDrawable(ThemeActivity.this, R.drawable.vector_dialog_theme_select);
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
                selectView.setImageDrawable(drawable);
            }
            // The check mark and border show only for the tile whose theme equals ThemeManager's
            // current theme, not the adapter's selected field.
            boolean selected = ThemeManager.getInstance().getTheme().equals(theme);
            selectView.setVisibility(selected ? View.VISIBLE : View.GONE);
            borderView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Tapping the theme that is already active does nothing.
            if (!ThemeManager.getInstance().getTheme().equals(theme)) {
                selectTheme(theme);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only type-3 themes open the menu, and the long press is consumed only in that case,
            // so for other types the event passes on.
            if (theme.getType() == 3) {
                SkinMenuDialog.newInstance(theme).show(getSupportFragmentManager(), null);
            }
            return theme.getType() == 3;
        }
    }

    /**
     * Position 0 is always the header; any position p greater than 0 maps to themes.get(p - 1), so
     * list indices and adapter positions differ by one.
     */
    private class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<GradientColorTheme> themes;
        private GradientColorTheme selected;

        public void addTheme(GradientColorTheme theme) {
            if (themes != null) {
                themes.add(0, theme);
                // List index 0 sits at adapter position 1 because of the header. While themes is
                // still null, the call is silently dropped.
                notifyItemInserted(1);
            }
        }

        public List<GradientColorTheme> getThemes() {
            return themes;
        }

        public GradientColorTheme getSelected() {
            return selected;
        }

        public void removeTheme(GradientColorTheme theme) {
            if (themes != null) {
                // The notification uses index + 1 for the header offset; a theme not in the list
                // leaves everything unchanged.
                int index = themes.indexOf(theme);
                if (index >= 0) {
                    themes.remove(index);
                    notifyItemRemoved(index + 1);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The header is always counted, so the count is 1 before any themes load and 1 + n
            // afterwards.
            return themes != null ? 1 + themes.size() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        public void setThemes(List<GradientColorTheme> themes) {
            this.themes = themes;
            notifyDataSetChanged();
        }

        public void setSelected(GradientColorTheme selected) {
            // Compares references. When the selection changes, every theme tile (positions 1 to
            // count - 1) is refreshed with the "updateState" payload, while the header is skipped.
            // Because only the two-argument onBindViewHolder is overridden, the payload still
            // leads to a full bind.
            if (this.selected != selected) {
                this.selected = selected;
                int count = getItemCount();
                if (count > 1) {
                    notifyItemRangeChanged(1, count - 1, "updateState");
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header receives the selected theme but does not use it.
            if (position == 0) {
                ((TopViewHolder) holder).bind(selected, position);
            } else {
                GradientColorTheme theme = themes.get(position - 1);
                ((ItemViewHolder) holder).bind(theme, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 occurs only at position 0, so exactly one TopViewHolder ever exists for
            // the list.
            if (viewType == 0) {
                return new TopViewHolder(getLayoutInflater().inflate(R.layout.activity_theme_top, parent, false));
            } else {
                return new ItemViewHolder(getLayoutInflater().inflate(R.layout.activity_theme_item, parent, false));
            }
        }

    }
}
