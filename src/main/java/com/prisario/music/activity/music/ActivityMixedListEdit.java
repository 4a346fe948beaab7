/*
 * Multi-select editor over the songs of one MediaSet, with a select-all toggle and five bottom
 * actions: add to playlist, remove, enqueue, favourite and share. The constructor fills three
 * parallel arrays (view ids, labels, icons), which initView walks by shared index to set up each
 * bottom item. loadData fetches the set's songs through MediaFolders. onDataLoaded replaces items,
 * gives selected a fresh array of the same length, and may pre-select one song by id. selected and
 * items share indices, and getSelectedItems, updateSelectionState and the select-all toggle all
 * read them. Every action first gathers the current selection and stops with a toast when it is
 * empty.
 */
package com.prisario.music.activity.music;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivityUtil;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CustomToolbarLayout;
import com.prisario.music.view.recycle.MusicRecyclerView;

import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressHelper;

import app.module.media.AppUtils;
import app.module.media.data.db.MediaFolders;
import app.module.media.event.list.MusicListChangedEvent;
import app.module.music.dialog.common.ScanConfirmDialog;
import app.module.music.util.FeatureUtils;

import com.prisario.mediaplayer.player.module.PlayerManager;

import d.c.a.l;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ActivityMixedListEdit extends BaseMediaActivity implements View.OnClickListener {
  /**
   * Songs in load order; position i matches selected[i].
   */
  private final List items;
  private MusicEditAdapter adapter;
  /**
   * One flag per entry in items, replaced with an all-false array on every load, so a reload drops
   * the previous selection. It is null until the first load.
   */
  boolean[] selected;
  /**
   * downItemIds, downItemNames and downItemIcons must keep the same length and order, because
   * index i in each describes the same bottom item.
   */
  private final int[] downItemIds;
  private final int[] downItemNames;
  private final int[] downItemIcons;
  private MusicRecyclerView recyclerView;
  private CustomToolbarLayout toolbarLayout;
  private ImageView selectAllView;
  private MediaSet mediaSet;
  private int preSelectId;

  public ActivityMixedListEdit() {
    downItemIds =
        new int[]{
            R.id.down_item_1,
            R.id.down_item_2,
            R.id.down_item_3,
            R.id.down_item_4,
            R.id.down_item_5
        };
    downItemNames =
        new int[]{
            R.string.add_to,
            R.string.equize_edit_delete,
            R.string.operation_enqueue,
            R.string.add_to_favourite_2,
            R.string.slidingmenu_share
        };
    downItemIcons =
        new int[]{
            R.drawable.vector_editor_add,
            R.drawable.vector_editor_delete,
            R.drawable.vector_editor_queue,
            R.drawable.vector_editor_favorite,
            R.drawable.vector_editor_share
        };
    items = new ArrayList<>();
  }

  @Override
  protected void release() {
    BaseActivityUtil.clear(this);
    DialogUtils.dismissAll();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.down_item_1:
        // "添加到歌单"
        ArrayList items = getSelectedItems();
        if (items.isEmpty()) {
          ViewUtils.showToast(
              this,
              0,
              getResources().getString(R.string.select_musics_empty));
          return;
        }
        // The playlist picker opens only when FeatureUtils.isPro() returns true.
        if (FeatureUtils.isPro()) {
          ActivityAddToPlayList.start(this, items);
          return;
        }
        return;
      case R.id.down_item_2:
        // "删除"
        ArrayList removeList = getSelectedItems();
        if (removeList.isEmpty()) {
          ViewUtils.showToast(
              this,
              0,
              getResources().getString(R.string.select_musics_empty));
          return;
        }
        // Sets with id -11, -2 or any positive id are handled directly through
        // MediaFolders.addMusics with the final argument true. Every other set goes to
        // ScanConfirmDialog instead.
        if (mediaSet.getId() == -11
            || mediaSet.getId() == -2
            || mediaSet.getId() > 0) {
          MediaFolders.addMusics(mediaSet.getId(), removeList, true);
          // Only for set id 1: each selected item's play order is reset to 0 and the player queue
          // is replaced with the selection before the refresh.
          if (mediaSet.getId() == 1) {
            Iterator it = removeList.iterator();
            while (it.hasNext()) {
              ((MediaItem) it.next()).setPlayOrder(0);
            }
            PlayerManager.getInstance().replaceQueue(removeList);
          }
          PlayerManager.getInstance().refresh();
          return;
        }
        // Passes a new ArrayList copy of the selection, together with 0.
        ScanConfirmDialog.newInstance(new ArrayList<>(removeList), 0).show(D(), null);
        return;
      case R.id.down_item_3:
        // "加入播放队列"
        ArrayList nextList = getSelectedItems();
        if (nextList.isEmpty()) {
          ViewUtils.showToast(
              this,
              0,
              getResources().getString(R.string.select_musics_empty));
          return;
        }
        PlayerManager.getInstance().enqueue(nextList);
        return;
      case R.id.down_item_4:
        // "添加到收藏夹"
        ArrayList addList = getSelectedItems();
        if (addList.isEmpty()) {
          ViewUtils.showToast(
              this,
              0,
              getResources().getString(R.string.select_musics_empty));
          return;
        }
        // The waiting dialog is shown before FavouriteTask starts on the chosen items.
        ProgressHelper.show(this, getString(R.string.waiting));
        new FavouriteTask(this, addList).start();
        return;
      case R.id.down_item_5:
        // "分享"
        if (FeatureUtils.isPro()) {
          ArrayList shareList = getSelectedItems();
          if (shareList.isEmpty()) {
            ViewUtils.showToast(
                this,
                0,
                getResources().getString(R.string.select_musics_empty));
            return;
          }
          boolean share;
          // Two or more items go to shareMusics; exactly one goes to shareMusic with that single
          // item.
          if (shareList.size() > 1) {
            share = true;
          } else {
            share = false;
          }
          if (share) {
            AppUtils.shareMusics(this, shareList);
            return;
          } else {
            AppUtils.shareMusic(this, (MediaItem) shareList.get(0));
            return;
          }
        }
        return;
      case R.id.main_info_select_all:
        // "全选"
        Arrays.fill(selected, !v.isSelected());
        adapter.notifyDataSetChanged();
        updateSelectionState();
        return;
      default:
        return;
    }
  }

  /**
   * Counts the set flags. Select-all shows as on only when every row is selected and there is at
   * least one, so an empty list never appears fully selected. The title uses select_music for 0 or
   * 1 and select_musics from 2 upward, for example 3 of 3 selected gives an active toggle and the
   * plural title with 3.
   */
  final void updateSelectionState() {
    int selectedCount = 0;
    if (selected != null) {
      for (int i = 0; i < selected.length; i++) {
        if (selected[i]) {
          selectedCount++;
        }
      }
    }
    selectAllView.setSelected(selectedCount == adapter.getCount() && selectedCount != 0);
    String title;
    if (selectedCount < 2) {
      title = getString(R.string.select_music, selectedCount);
    } else {
      title = getString(R.string.select_musics, selectedCount);
    }
    toolbarLayout.setTitle(title);
  }

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {
    toolbarLayout =
        (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
    toolbarLayout.setup(this, getString(R.string.dlg_edit));
    View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
    // -2 is WRAP_CONTENT width and -1 MATCH_PARENT height; gravity 8388629 is Gravity.END |
    // Gravity.CENTER_VERTICAL (8388613 + 16).
    Toolbar.LayoutParams lp = new Toolbar.LayoutParams(-2, -1);
    lp.gravity = 8388629;
    toolbarLayout.getActionContainer().addView(selectAll, lp);
    selectAllView = selectAll.findViewById(R.id.main_info_select_all);
    selectAllView.setOnClickListener(this);

    mediaSet = getIntent().getParcelableExtra("set");
    if (mediaSet == null) {
      // A missing "set" extra falls back to a MediaSet with id -1.
      mediaSet = new MediaSet(-1);
    }
    // -1 means no song is to be pre-selected.
    preSelectId = getIntent().getIntExtra("preSelectId", -1);
    recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
    recyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
    recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
    MusicEditAdapter musicEditAdapter = new MusicEditAdapter(this, getLayoutInflater());
    adapter = musicEditAdapter;
    recyclerView.setAdapter(musicEditAdapter);
    for (int i = 0; i < downItemIds.length; i++) {
      View downItem = findViewById(downItemIds[i]);
      ImageView itemIcon = downItem.findViewById(R.id.edit_down_item_icon);
      TextView itemName = downItem.findViewById(R.id.edit_down_item_name);
      itemIcon.setImageResource(downItemIcons[i]);
      itemName.setText(downItemNames[i]);
      // Index 1 keeps its icon but is relabelled as removing from the list.
      if (i == 1) {
        itemName.setText(R.string.remove_from_list);
      }
      // Index 3, the favourite action, is disabled and dimmed to 30% alpha when the set id is 1;
      // otherwise it is explicitly re-enabled at full alpha.
      if (i == 3) {
        if (mediaSet.getId() == 1) {
          downItem.setEnabled(false);
          itemIcon.setAlpha(0.3f);
          itemName.setAlpha(0.3f);
        } else {
          downItem.setEnabled(true);
          itemIcon.setAlpha(1.0f);
          itemName.setAlpha(1.0f);
        }
      }
      downItem.setOnClickListener(this);
    }
    // Called last, after mediaSet, preSelectId and the adapter that loadData and onDataLoaded use
    // have all been assigned.
    refreshData();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_edit;
  }

  @Override
  protected Object loadData() {
    return MediaFolders.getMusics(mediaSet);
  }

  @Override
  protected void onDataLoaded(Object arg) {
    items.clear();
    items.addAll((List) arg);
    selected = new boolean[items.size()];
    adapter.setItems(items);
    // Runs before the pre-select search so the title shows the zero count even when no song
    // matches.
    updateSelectionState();
    // The first song whose id matches is selected and scrolled into view. preSelectId is then
    // cleared so later reloads do not select it again; with no match it stays set for the next
    // load.
    if (preSelectId != -1) {
      for (int j = 0; j < items.size(); j++) {
        if (((MediaItem) items.get(j)).getId() == preSelectId) {
          selected[j] = true;
          preSelectId = -1;
          recyclerView.scrollToPosition(j);
          adapter.notifyDataSetChanged();
          updateSelectionState();
          return;
        }
      }
    }
  }

  public ArrayList getSelectedItems() {
    ArrayList items = new ArrayList<>();
    // Collects in list order; for example flags {false, true, true} return items 1 and 2.
    for (int i = 0; i < selected.length; i++) {
      if (selected[i]) {
        items.add(this.items.get(i));
      }
    }
    return items;
  }

  public void clearSelection() {
    Arrays.fill(selected, false);
    updateSelectionState();
    adapter.notifyDataSetChanged();
  }

  @l
  public void onMusicListChanged(MusicListChangedEvent event) {
    // Reloads the set, which also resets the selection array.
    refreshData();
  }
}
