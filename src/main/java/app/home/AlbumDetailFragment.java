/*
 * Shows the detail screen for one media set: a collapsing toolbar header above a child
 * MusicListFragment that lists the set's tracks. initViews reads the set from the arguments, wires
 * the toolbar and app bar, then calls refreshLayout. refreshLayout picks either a large cover
 * header or a plain toolbar, then triggers a data reload and attaches the list. loadData fills in
 * the cover path, and onDataLoaded then paints the cover and titles. While the header collapses,
 * scroll offsets fade the cover and title. Theme messages carrying a MediaSetPair keep the shown
 * name current.
 */
package app.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.menu.MediaSetMenuPopup;
import app.model.MediaSetPair;
import app.settings.ToolbarUtil;
import app.util.MediaSetUtil;

import app.theme.Theme;
import app.theme.ThemeManager;

import org.greenrobot.eventbus.Subscribe;

import event.MusicListChangedEvent;

import app.library.MediaLibrary;

import app.image.ImageLoader;

import androidx.core.math.MathUtils;

import app.util.ScreenUtil;
import util.StatusBarUtil;

import helper.AppWallHelper;

/**
 * mediaSet is assigned in initViews, and every other member that reads it depends on initViews
 * having run first.
 */
public class AlbumDetailFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, Toolbar.OnMenuItemClickListener {
    private MaskImageView albumCover;
    private MediaSet mediaSet;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * The set travels under the "set" key, which is the key readMediaSetArgument reads back.
     */
    public static AlbumDetailFragment newInstance(MediaSet mediaSet) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to MediaSetUtil.createAllMusicSet(activity, 0) when there are no arguments or no
     * "set" entry, so callers never get null.
     */
    private MediaSet readMediaSetArgument() {
        Bundle bundle = getArguments();
        MediaSet set = null;
        if (bundle != null) {
            set = bundle.getParcelable("set");
        }
        return set != null ? set : MediaSetUtil.createAllMusicSet(activity, 0);
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object loadData(Object brief) {
        // Looks up the art path for the set. It overwrites the cover path only when one is found,
        // so an empty result keeps whatever cover the set already had. The method returns the same
        // mediaSet instance it changed.
        String art = MediaLibrary.getArtPath(mediaSet);
        if (!TextUtils.isEmpty(art)) {
            mediaSet.setCoverPath(art);
        }
        return mediaSet;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater mLayoutInflater, Bundle savedInstanceState) {
        // This must come first, because refreshLayout and every later callback read mediaSet.
        mediaSet = readMediaSetArgument();
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        toolbar.setOnMenuItemClickListener(this);
        ToolbarUtil.fitStatusBar(toolbar);
        Theme theme = ThemeManager.getInstance().getTheme();
        // The default theme always gets a fixed grey title. Every other theme uses its own text
        // colour.
        int color = theme.isDefaultTheme() ? 0xff999999 : theme.getTextColor();
        toolbar.setTitleTextColor(color);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // A scrim colour of 0 is fully transparent, so the collapsed header shows no colour
        // overlay on top of the cover or status bar.
        collapsingToolbar.setContentScrimColor(0);
        collapsingToolbar.setStatusBarScrimColor(0);
        albumCover = rootView.findViewById(R.id.musicset_album);
        // The app bar is taken from target rather than rootView. Its offset callbacks drive
        // onOffsetChanged.
        AppBarLayout appBarLayout = this.target.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        refreshLayout();
    }

    @Override
    protected void onDataLoaded(Object o, Object defaultName) {
        // The title is still enabled only on the large-header path, because refreshLayout disables
        // it otherwise. So the cover loads only there, and never into a destroyed activity.
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            ImageLoader.loadCover(albumCover, mediaSet, R.drawable.default_album_large);
        }
        // The collapsing toolbar copies the plain toolbar's title, so both always show the same
        // display name.
        toolbar.setTitle(MediaSetUtil.getSetDisplayName(mediaSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
    }


    @Override
    public void hideFloatingButtonAndIndex(CustomFloatingActionButton library_scroll_float_button, RecyclerLocationView libraryIndexView) {
        super.hideFloatingButtonAndIndex(library_scroll_float_button, libraryIndexView);
        if (target != null) {
            // The lookup is posted because the child list is added with an asynchronous commit in
            // refreshLayout. Running it immediately could find no child yet.
            target.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment f = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                    if (f != null) {
                        f.hideFloatingButtonAndIndex(library_scroll_float_button, libraryIndexView);
                    } else {
                        // With no child list, the floating button is detached and the index view
                        // stays hidden.
                        library_scroll_float_button.attach(null, null);
                        libraryIndexView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        AppWallHelper.release();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                ActivitySearch.open(activity);
                break;

            case R.id.menu_more:
                // The popup is anchored to the toolbar view of the "more" item. If that view
                // cannot be found, nothing is shown.
                View v = toolbar.findViewById(item.getItemId());
                if (v != null) new MediaSetMenuPopup(activity, mediaSet, false).show(v);
                break;
        }
        // Returns true for every item, so clicks on other menu items are also reported as handled.
        return true;
    }

    private void refreshLayout() {
        // The title is set here and again in onDataLoaded, so a name appears before the load
        // finishes.
        toolbar.setTitle(MediaSetUtil.getSetDisplayName(mediaSet));
        toolbar.setTitleTextAppearance(activity, R.style.AppToolbarTitle);
        // Album, artist and genre sets get a large collapsing cover header
        if (mediaSet.getId() == -5 || mediaSet.getId() == -4 || mediaSet.getId() == -8) {
            LinearLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // Header is 60% of the screen width, e.g. 1080 gives 648 px.
            params.height = (int) (ScreenUtil.getScreenWidth(activity) * 0.6f);
            collapsingToolbar.setLayoutParams(params);
            albumCover.setMaskColor(0x1a000000);
            if (ThemeManager.getInstance().getTheme().isLightTheme()) {
                albumCover.setBackgroundColor(0x33000000);
            } else {
                albumCover.setBackgroundColor(0x00000000);
            }
            ImageLoader.loadCover(albumCover, mediaSet, R.drawable.default_album_large);
            toolbar.setTag("ignore");
            toolbar.inflateMenu(R.menu.menu_activity_album_music);

            // The app wall item is hidden only for a set with id -5 that has a non-null
            // description. Every other set shows it and refreshes it 300 ms later.
            boolean b = mediaSet.getId() != -5 || mediaSet.getDescription() == null;
            toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(b);
            if (b) {
                final AppWallView appWallView = (AppWallView) toolbar.getMenu().findItem(R.id.menu_appwall).getActionView();
                if (appWallView != null) {
                    appWallView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appWallView.refresh();
                        }
                    }, 300);
                }
            }
        } else {
            // Without the large header the collapsing title is turned off. That also keeps
            // onDataLoaded from loading a cover.
            collapsingToolbar.setTitleEnabled(false);
            toolbar.inflateMenu(R.menu.menu_activity_playlist_music);
            ThemeManager.getInstance().applyTo(toolbar, "toolbar");
        }
        // Reloads the set's data, which leads to the updated cover and title in onDataLoaded.
        reloadData();
        // The child list is attached only while the fragment has a host. The replace call keeps at
        // most one MusicListFragment in the container.
        if (getHost() != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(mediaSet), MusicListFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        reloadData();
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is zero or negative while collapsing, so its absolute value is the distance
        // scrolled.
        verticalOffset = Math.abs(verticalOffset);
        // progress runs from 0 when expanded to 1 when fully collapsed. A zero scroll range gives
        // 0, which avoids dividing by zero.
        float progress = appBarLayout.getTotalScrollRange() > 0 ? Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange() : 0;
        albumCover.setAlpha(1 - progress);
        int toolbarHeight = toolbar.getHeight();
        float dis = toolbarHeight * 0.5f;
        // The header stays opaque until the offset reaches range minus the toolbar height, then
        // fades out over the next half toolbar height. Example: range 600 and toolbar 112 give dis
        // 56. Offset 300 gives (600-300-56)/56 = 4.36, clamped to 1. Offset 544 gives 0, clamped
        // to 0.
        float alpha = MathUtils.clamp((appBarLayout.getTotalScrollRange() - verticalOffset - dis) / dis, 0, 1f);
        collapsingToolbar.setAlpha(alpha);
    }

    @Override
    public void onThemeChanged(Object msg) {
        super.onThemeChanged(msg);
        // A MediaSetPair carries a rename, from the old set to the new one. A match on either side
        // copies the new name into mediaSet and refreshes both titles.
        if (msg instanceof MediaSetPair) {
            MediaSetPair pair = (MediaSetPair) msg;
            MediaSet from = pair.getFirst();
            MediaSet to = pair.getSecond();
            if (from.equals(mediaSet) || to.equals(mediaSet)) {
                mediaSet.setName(to.getName());
                toolbar.setTitle(MediaSetUtil.getSetDisplayName(mediaSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The same three ids that get the large cover header request a non-light status bar over
        // it.
        if (mediaSet.getId() == -5 || mediaSet.getId() == -4 || mediaSet.getId() == -8) {
            StatusBarUtil.setLightStatusBar(activity, false);
        }
    }
}
