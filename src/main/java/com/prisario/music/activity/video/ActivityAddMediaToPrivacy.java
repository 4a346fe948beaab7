/*
 * Screen for picking videos, with two pager tabs: a folder view and a hidden video list. Both
 * share one search box, a sort menu and a done button. The picked items live in the PlayQueue
 * singleton. The title count is re-read from it on each IntValue event, and the queue is cleared
 * on destroy. Each search keystroke filters both fragments, and switching pages filters again.
 * Done branches on the media set's id: -14 goes to confirmSelection, which opens the lock dialog.
 * Any other id goes to addSelectedToList, which adds the items to that list on a background thread
 * and then closes the screen.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import adapter.MediaPagerAdapter;
import app.base.BaseFragment;
import app.util.ColorUtils;
import app.library.MediaLibrary;
import dialog.DialogManager;
import helper.AppWallHelper;
import app.settings.MediaUtils;
import app.model.IntValue;
import org.greenrobot.eventbus.Subscribe;
import app.player2.AudioController;
import app.video.dialog.SortMenu;
import app.video.dialog.VideoDialogs;
import app.video.dialog.VideoSortMenu;
import app.theme.ThemeManager;
import app.thread.ThreadPool;
import util.KeyboardUtils;
import app.util.ToastUtil;
import app.video.PlayQueue;
import app.video.PrivacyMediaSelectFragment;
import app.video.VideoFolderContainerFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddMediaToPrivacy extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, TextWatcher, ViewPager.OnPageChangeListener {
    /**
     * Read from the "KEY_VIDEO_SET" extra in onPreCreate. Its id decides what the done button
     * does.
     */
    private MediaSet mediaSet;
    private CustomToolbarLayout customToolbar;
    private LinearLayout searchTitleLayout, editTitleLayout;
    private EditText searchEdit;
    private TextView titleText;
    private MyTabLayout tabLayout;
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    private VideoFolderContainerFragment videoFragment;
    private PrivacyMediaSelectFragment hiddenFragment;
    /**
     * selectedTab follows tab clicks, and currentPage follows pager swipes. Both start at the
     * first page, index 0.
     */
    private int selectedTab = 0;
    /**
     * The latest search text. It is handed to the hidden fragment when it is created and applied
     * again on each page change.
     */
    private String keyword = "";
    private int currentPage = 0;


    public static void start2(Context context, MediaSet mediaSet) {
        Intent intent = new Intent(context, ActivityAddMediaToPrivacy.class);
        intent.putExtra("KEY_VIDEO_SET", mediaSet);
        context.startActivity(intent);
    }


    public void updateSelectedCount() {
        // The count shown is the size of PlayQueue's items, formatted into the select_media
        // string.
        titleText.setText(getString(R.string.select_media, PlayQueue.getInstance().getItems().size()));
    }


    @Override
    public void onBackPressed() {
        // On the folder tab in select mode, back returns to the folder list instead of closing the
        // screen.
        if (selectedTab == 0 && videoFragment.isSelectMode()) {
            videoFragment.backToFolderList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title1_search:
                searchTitleLayout.setVisibility(View.GONE);
                editTitleLayout.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                KeyboardUtils.showKeyboard(searchEdit, this);
                MediaUtils.setCursorColor(searchEdit, ThemeManager.getInstance().getTheme().getThemeColor());
                break;
            case R.id.title2_clear:
                // If the box holds only blanks, the title row comes back. Either way the keyboard
                // hides and the text is emptied. That fires onTextChanged with "", which resets
                // both filters.
                if (searchEdit.getText().toString().trim().isEmpty()) {
                    editTitleLayout.setVisibility(View.GONE);
                    searchTitleLayout.setVisibility(View.VISIBLE);
                }
                searchEdit.clearFocus();
                KeyboardUtils.hideKeyboard(searchEdit, this);
                searchEdit.setText("");
                break;

            case R.id.select_media_sort:
                if (KeyboardUtils.isKeyboardShown(searchEdit, this)) {
                    KeyboardUtils.hideKeyboard(searchEdit, this);
                }
                (selectedTab == 0 && videoFragment.getType() == 0 ? new VideoSortMenu(this) : new SortMenu(this)).show(v);
                break;
            case R.id.select_media_done:
                // An id of -14 confirms the selection through the lock dialog. Any other id, or a
                // null media set, adds the items to the list.
                if (mediaSet != null && mediaSet.getId() == -14) {
                    confirmSelection();
                } else {
                    addSelectedToList();
                }
                break;
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        customToolbar = findViewById(R.id.custom_toolbar_layout);

        customToolbar.setup(this, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Inflated with no parent. Its layout params are supplied when it is added to the toolbar.
        View titleView = getLayoutInflater().inflate(R.layout.layout_select_media_title, null);
        // Toolbar.LayoutParams is used so the view fills the toolbar width, with its gravity set
        // to the vertical center and the end side.
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        customToolbar.getToolbar().addView(titleView, layoutParams);

        titleText = titleView.findViewById(R.id.title1_text);
        searchTitleLayout = titleView.findViewById(R.id.layout_title1);
        editTitleLayout = titleView.findViewById(R.id.layout_title2);
        View searchButton = titleView.findViewById(R.id.title1_search);
        searchButton.setOnClickListener(this);
        View clear = titleView.findViewById(R.id.title2_clear);
        clear.setOnClickListener(this);
        View sort = titleView.findViewById(R.id.select_media_sort);
        sort.setOnClickListener(this);
        View done = titleView.findViewById(R.id.select_media_done);
        done.setOnClickListener(this);

        searchEdit = titleView.findViewById(R.id.title2_edittext);
        searchEdit.addTextChangedListener(this);
        // Text and hint colors follow the light or dark theme, and the hint uses the same color at
        // half alpha.
        searchEdit.setTextColor(ThemeManager.getInstance().getTheme().isLightTheme() ? Color.BLACK : Color.WHITE);
        searchEdit.setHintTextColor(ThemeManager.getInstance().getTheme().isLightTheme() ? ColorUtils.withAlpha(Color.BLACK, 0.5f) : ColorUtils.withAlpha(Color.WHITE, 0.5f));
        searchEdit.setHighlightColor(ThemeManager.getInstance().getTheme().getThemeColor());

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.select_media_view_pager);

        List<BaseFragment> fragments = new ArrayList<>(1);
        videoFragment = VideoFolderContainerFragment.newInstance(mediaSet);
        hiddenFragment = PrivacyMediaSelectFragment.newInstance(mediaSet, mediaSet, keyword);
        // Page order is 0 for folders and 1 for hidden videos. This must match the titles and the
        // indexes used with findFragmentByTag below.
        fragments.add(videoFragment);
        fragments.add(hiddenFragment);

        ArrayList<String> titles = new ArrayList<>(1);
        titles.add(getString(R.string.folder_video));
        titles.add(getString(R.string.hide_title_video));

        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // After a restore the pager shows the pages that the fragment manager kept.
        Fragment page = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), 0));
        // Using the restored fragments means filterByKeyword and isSelectMode reach the pages
        // actually on screen, not fresh copies that are never shown.
        if (page instanceof VideoFolderContainerFragment) videoFragment = (VideoFolderContainerFragment) page;
        page = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), 1));
        if (page instanceof PrivacyMediaSelectFragment) hiddenFragment = (PrivacyMediaSelectFragment) page;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(selectedTab);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_select_layout;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_VIDEO_SET");
        }
        // With no media set, this returns true without calling super. Otherwise it returns super's
        // result.
        return mediaSet == null || super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PlayQueue is a shared singleton, so the selection is cleared here to keep the next
        // launch from starting with old picks.
        PlayQueue.getInstance().clearItems();
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int pixelsOffset) {

    }

    @Override
    public void onPageSelected(int position) {
        // The filter is applied again only when the page really changes, and before currentPage is
        // updated.
        if (position != currentPage) {
            filterByKeyword(keyword);
            currentPage = position;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Subscribe
    public void onSelectChange(IntValue count) {
        updateSelectedCount();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Each edit stores the full text and filters both fragments right away.
        keyword = charSequence.toString();
        filterByKeyword(keyword);

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void filterByKeyword(String keyword) {
        videoFragment.filterByKeyword(keyword);
        hiddenFragment.filterByKeyword(keyword);
    }

    private void showWaiting() {
        DialogManager.showLoading(this, getString(R.string.common_waiting));
    }

    private void dismissWaiting() {
        // Closes every dialog that DialogManager holds, not only the loading one.
        DialogManager.dismissAll();
    }

    public void confirmSelection() {
        // The item count is read on a pool thread. The dialog is built on the UI thread with a
        // copy of the items, so later queue changes do not alter the list it received.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int count = PlayQueue.getInstance().getItems().size();
                // The id is checked again here, so a call for any other set does nothing.
                if (mediaSet.getId() == -14) {
                    if (count == 0) {
                        ToastUtil.show(ActivityAddMediaToPrivacy.this, R.string.select_videos_empty);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoDialogs.showLockMediaDialog(ActivityAddMediaToPrivacy.this, new ArrayList<>(PlayQueue.getInstance().getItems()),
                                        1);

                            }
                        });

                    }

                }

            }
        });
    }

    /**
     * The waiting dialog opens first. Then a new thread adds the items to the list with mediaSet's
     * id. The toast uses the multiple string when addTotal is above 1, the single string when it
     * is 1, and list_contains_video when it is 0.
     */
    public void addSelectedToList() {
        showWaiting();
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (!PlayQueue.getInstance().getItems().isEmpty()) {
                    int addTotal = MediaLibrary.addToList(mediaSet.getId(), PlayQueue.getInstance().getItems());
                    // For list id 1, the items are also marked as favorites and passed to
                    // AudioController.updateList.
                    if (mediaSet.getId() == 1) {
                        for (MediaItem item : PlayQueue.getInstance().getItems()) {
                            item.setFavorite(true);
                        }
                        AudioController.getInstance().updateList(PlayQueue.getInstance().getItems());

                    }
                    ToastUtil.show(ActivityAddMediaToPrivacy.this, addTotal != 0 ? getResources().getString(addTotal > 1 ?
                                    R.string.multy_video_add_to_list : R.string.single_video_add_to_list, addTotal) :
                            getResources().getString(R.string.list_contains_video));
                    AudioController.getInstance().notifyListChanged();
                } else {
                    // With nothing selected, no list is touched, and the toast shows the single
                    // string with a count of 0.
                    ToastUtil.show(ActivityAddMediaToPrivacy.this, getResources().getString(R.string.single_video_add_to_list, 0));
                }
                // Both branches end here. The UI thread closes the waiting dialog and ends the
                // activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaiting();
                        AndroidUtil.end(ActivityAddMediaToPrivacy.this);
                    }
                });

            }
        };
        thread.start();

    }
}
