/*
 * Shows a search screen over the media library with three sections (tracks, albums, artists),
 * filtered as the user types. initViews puts a SearchView in the toolbar, attaches a SearchAdapter
 * to the list and then calls reloadData. loadData builds the sections, and onDataLoaded hands them
 * to the adapter and updates the empty view. Typing only changes the adapter's filter and never
 * queries the library again. A click on a row's menu view opens a popup; other clicks start
 * playback on a pool thread or open the album screen. A library-change event reloads only when it
 * matches this fragment's set.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.ActivityAlbumMusic;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.menu.MediaSetMenuPopup;
import app.menu.SongMenuPopup;
import app.player2.AudioController;

import app.widget.EmptyViewHelper;
import search.SearchAdapter;
import search.SearchAdapter.SearchItemListener;
import search.SearchAlbumItem;
import search.SearchItem;
import search.SearchSection;
import search.SearchSongItem;
import app.thread.ThreadPool;
import popup.BaseAnchoredPopup;
import org.greenrobot.eventbus.Subscribe;
import media.MusicChangedEvent;
import event.MusicListChangedEvent;
import app.library.MediaLibrary;
import util.KeyboardUtils;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, SearchItemListener {
    private SearchAdapter searchAdapter;
    private SearchView searchView;
    private EmptyViewHelper emptyHelper;

    /**
     * The track query and the change-event match both use this set. Whether its id is negative
     * decides the last argument passed to queryItems.
     */
    private MediaSet mediaSet = MediaSet.createDefault();

    /**
     * Does nothing until initViews has created the adapter. After that, the adapter's current item
     * count (after filtering) decides whether the empty view shows.
     */
    private void updateEmptyState() {
        if (searchAdapter != null) {
            if (searchAdapter.getItemCount() > 0)
                emptyHelper.hide();
            else
                emptyHelper.show();
        }
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onItemClick(View view, SearchItem item) {
        // The keyboard is hidden on every click, including the branches that return early.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        BaseAnchoredPopup popup;
        // When isMusic() is false, the item is cast to SearchAlbumItem, so every non-music item
        // must be of that type.
        if (item.isMusic()) {
            MediaItem mediaItem = ((SearchSongItem) item).getMediaItem();
            if (view.getId() == R.id.music_item_menu) {
                popup = new SongMenuPopup(activity, mediaItem);
            } else {
                // Builds the full track list of the default set off the main thread and starts
                // playback at the clicked item. The early return skips the popup step.
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> allAudios = MediaLibrary.queryItems(0, mediaSet, mediaSet.getId() < 0);
                        AudioController.getInstance().playFromSet(mediaSet, allAudios, mediaItem, 2);
                    }
                });
                return;
            }
        } else {
            // This local shadows the field, so album clicks use the album's own set, not the
            // default one.
            MediaSet mediaSet = ((SearchAlbumItem) item).getMediaSet();
            if (view.getId() == R.id.music_item_menu) {
                popup = new MediaSetMenuPopup(activity, mediaSet, false);
            } else {
                ActivityAlbumMusic.start(activity, mediaSet);
                return;
            }
        }
        // Reached only from the two menu branches, which are the only paths that assign popup.
        popup.show(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected Object loadData(final Object params) {
        // Keeps the previous sections so each new section can inherit its expanded flag by
        // position: index 0 tracks, 1 albums, 2 artists. A missing old section means expanded, so
        // the first load, with no sections yet, expands all three. This reads the adapter, so
        // initViews must already have run.
        ArrayList<SearchSection> oldSections = new ArrayList<>();
        if (searchAdapter.getSectionCount() > 0)
            oldSections.addAll(searchAdapter.getSections());
        List<SearchSection> sections = new ArrayList<>(3);
        SearchSection songSearchSection = new SearchSection(R.string.tracks);
        songSearchSection.setMediaItems(MediaLibrary.queryItems(0, mediaSet, mediaSet.getId() < 0));
        boolean expandTrack = oldSections.size() <= 0 || oldSections.get(0).isExpanded();
        songSearchSection.setExpanded(expandTrack);
        sections.add(songSearchSection);

        SearchSection albumSearchSection = new SearchSection(R.string.albums);
        // Albums and artists come from getMediaSets with different second arguments. The order
        // they are added here must match the indices read from oldSections.
        albumSearchSection.setMediaSets(MediaLibrary.getMediaSets(0, -5, true));

        boolean expandAlbum = oldSections.size() <= 1 || oldSections.get(1).isExpanded();
        albumSearchSection.setExpanded(expandAlbum);
        sections.add(albumSearchSection);

        SearchSection artistSection = new SearchSection(R.string.artists);
        artistSection.setMediaSets(MediaLibrary.getMediaSets(0, -4, true));
        boolean expandArtist = oldSections.size() <= 2 || oldSections.get(2).isExpanded();
        artistSection.setExpanded(expandArtist);
        sections.add(artistSection);
        return sections;
    }

    @Override
    public void goBack() {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        super.goBack();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Normalises the query before filtering, so "  Rock " becomes "rock".
        String filter = newText.trim().toLowerCase();
        searchAdapter.setFilter(filter);
        updateEmptyState();
        return false;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The SearchView is built in code and added to the toolbar at full width, after the
        // navigation icon is set.
        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, lp);

        MusicRecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        searchAdapter = new SearchAdapter(activity);
        searchAdapter.setSearchItemListener(this);
        recyclerView.setAdapter(searchAdapter);

        emptyHelper = new EmptyViewHelper(recyclerView, root.findViewById(R.id.layout_list_empty));
        emptyHelper.setEmptyImage(R.drawable.vector_no_music);
        // The first load runs last, once the adapter and empty helper exist, because loadData and
        // onDataLoaded both use them.
        reloadData();
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submitting only hides the keyboard, since filtering already happened on each keystroke.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    protected void onDataLoaded(final Object oldData, final Object newData) {
        // newData is the section list returned by loadData; this cast depends on that return type.
        searchAdapter.setSections((List<SearchSection>) newData);
        updateEmptyState();
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // Rebinds all rows on a music change without querying the library again. Focus is cleared
        // from the content view after a 50 ms delay.
        searchAdapter.notifyDataSetChanged();
        final ViewGroup contentView = activity.findViewById(android.R.id.content);
        contentView.postDelayed(new Runnable() {
            public void run() {
                contentView.clearFocus();
            }
        }, 50);
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        // Reloads only when the event reports a change and its set matches this fragment's set id.
        if (event.isChanged() && event.matchesSet(mediaSet.getId()))
            reloadData();
    }
}
