/*
 * Shows sound effects as swipeable pages and lets the user turn effects on or off and pick which
 * page is applied. The choice lives in PlaybackSettings as an enabled flag plus an effect index.
 * Every click and user swipe ends in updateEffectState, which rebuilds the toolbar switch and the
 * use button from those two settings and the page on screen. Turning an effect on needs the
 * record-audio permission: a click without it requests the permission and stores in
 * applyEffectAfterPermission whether the page should also be chosen, and the grant or
 * settings-return path finishes through applyEffectIfAllow. While resumed, wave data from
 * EffectManager reaches only the page being shown.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.settings.DialogBuilderFactory;
import app.settings.PlaybackSettings;
import app.util.EffectItems;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.JYRotationalImageView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareHelper;
import com.prisario.music.view.viewpager.ViewPager;
import com.prisario.music.view.viewpager.ViewPagerAdapter;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.SettingsDialog;

import free.mediaplayer.hd.video.player.R;

import dialog.DialogBuilder;
import dialog.DialogManager;
import pager.PageTransformer;
import app.theme.Theme;
import effectimage.EffectImageLoader;
import visualizer.VisualizerSwitch;
import effect.EffectItem;
import effect.EffectManager;

import java.util.ArrayList;
import java.util.List;

import app.util.ColorUtil;
import util.DensityUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import util.StatusBarUtil;

/**
 * Handles clicks on both the toolbar switch and the use button, page changes of the pager, and
 * visualizer data from EffectManager.
 */
public class JYEffectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, EffectManager.Listener {

    private EffectAdapter effectAdapter;
    private ViewPager viewPager;
    private TextView useEffectView;
    private SelectBox soundEffectBox;
    private static final String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    /**
     * One request code is used for both the permission request and the settings dialog, so
     * onActivityResult can tell when the user comes back from system settings.
     */
    private static final int PERMISSION_RECORD_AUDIO_REQUEST_CODE = 12307;
    /**
     * True when the pending permission request came from the use button, so a later grant also
     * makes the current page the chosen effect. False when it came from the toolbar switch, which
     * only enables effects.
     */
    private boolean applyEffectAfterPermission;

    /**
     * Handles two view tags itself and returns true for them; any other tag goes to the base
     * class.
     */
    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // The select-all icon gets a tint list built from the theme's extra text colour and theme
        // colour.
        if ("selectAll".equals(tag)) {
            int[] colors = theme.getThemeColor() == theme.getThemeColor() ? new int[]{theme.getTextExtraColor(), theme.getThemeColor()} : new int[]{theme.getTextExtraColor(), theme.getThemeColor()};
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(colors[0], colors[1]));
            return true;
        } else if ("applyButton".equals(tag)) {
            int cornerRadius = DensityUtil.dp2px(this, 20.0f);
            int strokeWidth = DensityUtil.dp2px(this, 1.0f);
            Drawable rect = DrawableFactory.createRoundRect(theme.getThemeColor(), 0x1AFFFFFF, cornerRadius);
            Drawable ring = DrawableFactory.createStrokeRect(cornerRadius, strokeWidth, theme.getThemeColor(), theme.getItemBackgroundColor());
            DrawableUtils.setBackground(view, ColorUtil.createStateDrawable(rect, ring, null));
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(0xFFFFFFFF, theme.getButtonColor()));
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View extra = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        toolbar.addView(extra, new Toolbar.LayoutParams(-1, -1));
        ((TextView) extra.findViewById(com.google.android.material.R.id.title)).setText(getString(R.string.equalizer_sound_effect));
        // The on/off switch lives inside the layout inflated into the toolbar, not in the
        // activity's own layout.
        soundEffectBox = (SelectBox) extra.findViewById(R.id.sound_effect_box);
        soundEffectBox.setOnClickListener(this);
        useEffectView = (TextView) root.findViewById(R.id.use_effect);
        useEffectView.setOnClickListener(this);
        effectAdapter = new EffectAdapter(getLayoutInflater());
        effectAdapter.setEffects(EffectItems.buildEffects());

        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new PageTransformer());
        viewPager.setAdapter(effectAdapter);

        // Forward touches on the surrounding area to the pager so neighbouring pages can be swiped too
        root.findViewById(R.id.viewpager_parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false when the pager is not set yet, so the touch is not consumed.
                return viewPager != null && viewPager.onTouchEvent(event);
            }
        });
        // init=true moves the pager to the saved effect index before the button states are
        // computed.
        updateEffectState(true);
        VisualizerSwitch.set(PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSIONS));
    }

    @Override
    public void onVisualizerData(final byte[] waveData) {
        for (ViewPagerAdapter.ViewHolder holder : effectAdapter.getHolders()) {
            EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
            if (effectViewHolder.getPosition() == viewPager.getCurrentItem()) {
                effectViewHolder.effectView.setPlayState(true);
                effectViewHolder.effectView.setAudioData(waveData);
            } else {
                effectViewHolder.effectView.setPlayState(false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean isUser) {
        if (isUser) {
            updateEffectState(false);
            for (ViewPagerAdapter.ViewHolder holder : effectAdapter.getHolders()) {
                EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
                int tag = effectViewHolder.getPosition();
                int position2 = viewPager.getCurrentItem();
                JYRotationalImageView rotationalImageView = effectViewHolder.albumView;
                if (tag != position2) {
                    rotationalImageView.setRotateEnabled(false);
                } else {
                    rotationalImageView.setRotateEnabled(true);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
            VisualizerSwitch.set(true);
            applyEffectIfAllow();
        } else {
            onPermissionsDenied(requestCode, list);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
        builder.title = getString(R.string.permission_title);
        builder.message = getString(R.string.permission_record_ask);
        new SettingsDialog.Builder(this).setParams(builder).setRequestCode(PERMISSION_RECORD_AUDIO_REQUEST_CODE).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_RECORD_AUDIO_REQUEST_CODE) {
            if (PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                VisualizerSwitch.set(true);
                applyEffectIfAllow();
            } else {
                VisualizerSwitch.set(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == soundEffectBox) {
            boolean enable = PlaybackSettings.getInstance().isEffectEnabled();
            // Only switching on needs the permission; switching off always goes through.
            if (!enable && !PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                applyEffectAfterPermission = false;
                requestRecordPermission();
                return;
            }
            enable = !enable;
            PlaybackSettings.getInstance().setEffectEnabled(enable);
            updateEffectState(false);
        } else if (viewPager.getCurrentItem() == PlaybackSettings.getInstance().getEffectIndex()) {
            if (PlaybackSettings.getInstance().isEffectEnabled()) {
                PlaybackSettings.getInstance().setEffectEnabled(false);
            } else {
                // Enabling from the use button without permission sets the flag so the grant path
                // also stores the current page.
                if (!PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                    applyEffectAfterPermission = true;
                    requestRecordPermission();
                    return;
                }
                PlaybackSettings.getInstance().setEffectEnabled(true);
            }
            updateEffectState(false);
        } else {
            if (!PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                applyEffectAfterPermission = true;
                requestRecordPermission();
                return;
            }
            PlaybackSettings.getInstance().setEffectEnabled(true);
            PlaybackSettings.getInstance().setEffectIndex(viewPager.getCurrentItem());
            updateEffectState(false);
        }
    }

    /**
     * The use button counts as selected only when effects are on and the shown page equals the
     * stored index, and its text follows that state. Example: enabled, index 2, page 4 shown gives
     * an unselected button with the use text.
     */
    private void updateEffectState(boolean init) {
        boolean enable = PlaybackSettings.getInstance().isEffectEnabled();
        int currentEffectItem = PlaybackSettings.getInstance().getEffectIndex();
        if (init) {
            viewPager.setCurrentItem(currentEffectItem);
        }
        soundEffectBox.setSelected(enable);
        useEffectView.setSelected(enable && viewPager.getCurrentItem() == currentEffectItem);
        useEffectView.setText(useEffectView.isSelected() ? R.string.not_use_effect : R.string.use_effect);
    }

    /**
     * Always enables effects, but changes the index only when the request came from the use
     * button. A grant after tapping the switch keeps the previously chosen effect.
     */
    private void applyEffectIfAllow() {
        VisualizerSwitch.set(true);
        PlaybackSettings.getInstance().setEffectEnabled(true);
        if (applyEffectAfterPermission) {
            PlaybackSettings.getInstance().setEffectIndex(viewPager.getCurrentItem());
        }
        updateEffectState(false);
    }

    private void requestRecordPermission() {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
        builder.title = getString(R.string.permission_title);
        builder.message = getString(R.string.permission_record_ask);
        // The dialog builder carries the title and message used to explain why record-audio is
        // needed.
        PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, PERMISSION_RECORD_AUDIO_REQUEST_CODE, RECORD_AUDIO_PERMISSIONS).setParams(builder).build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so no visualizer data arrives while the
        // screen is in the background.
        EffectManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EffectManager.getInstance().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    /**
     * Keeps its own copy of the effect list; the pager reads counts and items only from this copy.
     */
    private class EffectAdapter extends ViewPagerAdapter {

        private List<EffectItem> effects = new ArrayList<>();

        LayoutInflater inflater;

        public EffectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return effects.size();
        }

        @Override
        public boolean needsRebind(ViewHolder viewHolder) {
            EffectViewHolder holder = (EffectViewHolder) viewHolder;
            EffectItem effectItem = effects.get(holder.getPosition());
            return !effectItem.equals(holder.effect);
        }

        @Override
        public void bindHolder(ViewHolder viewHolder) {
            EffectViewHolder holder = (EffectViewHolder) viewHolder;
            int position = holder.getPosition();
            holder.bind(effects.get(position));
        }


        @Override
        public ViewHolder createHolder(int position) {
            return new EffectViewHolder(inflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        /**
         * Copies the given items into the adapter's own list, then refresh lets the pager rebuild
         * its pages.
         */
        public void setEffects(List<EffectItem> effects) {
            this.effects.clear();
            this.effects.addAll(effects);
            refresh();
        }
    }

    private class EffectViewHolder extends ViewPagerAdapter.ViewHolder {

        TextView titleView;
        ImageView backgroundView;
        EffectView effectView;
        JYRotationalImageView albumView;
        /**
         * The last bound item, which needsRebind compares against.
         */
        EffectItem effect;

        public EffectViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.google.android.material.R.id.title);
            backgroundView = (ImageView) itemView.findViewById(R.id.effect_bg);
            effectView = (EffectView) itemView.findViewById(R.id.effectView);
            albumView = (JYRotationalImageView) itemView.findViewById(R.id.album);
            ((SquareFrameLayout) itemView.findViewById(R.id.square_layout)).setSquare(new FixedRatioMeasurer(0.68f));
        }

        /**
         * Album rotation starts only if this holder is on the current page. The effect drawable is
         * chosen by page position rather than by the item, while the colour comes from the item's
         * colour resource.
         */
        public void bind(EffectItem effect) {
            this.effect = effect;
            EffectImageLoader.loadBackground(backgroundView, effect.background, DensityUtil.dp2px(JYEffectActivity.this, 8.0f));
            EffectImageLoader.loadAlbum(albumView, effect.albumArt);
            albumView.setRotateEnabled(getPosition() == viewPager.getCurrentItem());
            this.titleView.setText(effect.title);
            effectView.setEffectDrawable(getPosition());
            effectView.setColor(getResources().getColor(effect.colorRes));
        }
    }

    /**
     * Measurer for the square layout that sizes the item to a fixed fraction of the space it is
     * offered.
     */
    private static final class FixedRatioMeasurer implements SquareHelper.SquareMeasurer {

        private final float ratio;

        public FixedRatioMeasurer(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the smaller of the two incoming spec values, scales it by the ratio, and
            // returns it as an EXACTLY spec for both width and height.
            int minimum = (int) (Math.min(widthMeasureSpec, heightMeasureSpec) * ratio);
            return new int[]{
                    android.view.View.MeasureSpec.makeMeasureSpec(minimum, View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(minimum, View.MeasureSpec.EXACTLY),
            };
        }
    }
}
