/*
 * Lets the user walk a directory tree, starting at the media item's path, and pick a file to
 * attach as that item's lyric. initView creates a LyricFileBrowser rooted at that path and wires
 * the list. showDirectory then copies the browser's current directory path and file list into the
 * header text and the adapter. Entering a subdirectory saves the list's scroll position keyed by
 * depth, and a back press goes up one level and restores it; when goUp fails, normal back handling
 * runs. Tapping a file stores it through LyricFileStore, posts a LyricFinishedEvent and closes,
 * while long-pressing a file opens a LyricFileDialog for it.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;

import util.Logger;

import browser.ScrollState;

import org.greenrobot.eventbus.EventBus;
import app.dialog.LyricFileDialog;
import app.lyric.LyricFileStore;
import app.module.music.ui.helper.LyricFileBrowser;

import free.mediaplayer.hd.video.player.R;

public class ActivityLyricBrowser extends BaseMediaActivity
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  private LyricFileBrowser browser;
  private TextView dirText;
  private LyricFileAdapter adapter;
  private ListView listView;
  private MediaItem mediaItem;
  /**
   * Saved ScrollState per directory depth: an entry is written when a level is left for a child
   * directory and removed when the user comes back to that level.
   */
  private SparseArray scrollPositions = new SparseArray<>();

  public static void start(Context context, MediaItem item) {
    Intent intent = new Intent(context, ActivityLyricBrowser.class);
    intent.putExtra("KEY_MUSIC", item);
    context.startActivity(intent);
  }

  /**
   * Reads whatever directory the browser currently points at, so it must be called after every
   * enter, goUp or refresh to keep the header and list in step.
   */
  private void showDirectory() {
    dirText.setText(browser.getCurrent().getPath());
    adapter.setFiles(browser.getFiles());
  }

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {
    ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this,
        getString(R.string.file_choose));
    // mediaItem was read in onPreCreate, so this relies on that method having found a non-null
    // item.
    browser = new LyricFileBrowser(getApplicationContext(), mediaItem.getPath());
    dirText = findViewById(R.id.lrc_browser_dir);
    listView = findViewById(R.id.lrc_browser_list);
    listView.setAdapter(adapter = new LyricFileAdapter(this, null));
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    showDirectory();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_lrc_browser;
  }

  @Override
  protected boolean onPreCreate(Bundle savedInstanceState) {
    if (getIntent() != null) {
      mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
    }
    // Without the extra, returns true without calling super; initView dereferences mediaItem, so
    // it must be non-null beyond this point.
    if (mediaItem == null) {
      return true;
    }
    return super.onPreCreate(savedInstanceState);
  }

  @Override
  public void onBackPressed() {
    if (browser.goUp(browser.getCurrent())) {
      showDirectory();
      // Depth of the directory now shown, which is the key the forward step used when it left this
      // level.
      int depth = browser.getCurrent().getDepth();
      if (Logger.DEBUG) {
        Log.e("ActivityBrowser", "back depth : " + depth);
      }
      // Restore the scroll position saved when this level was left
      ScrollState sp = (ScrollState) scrollPositions.get(depth, null);
      // The entry is removed even when it is null, so a later visit to this depth cannot pick up a
      // stale position.
      scrollPositions.delete(depth);
      if (sp != null) {
        listView.setSelectionFromTop(sp.position, sp.offset);
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    LyricFile file = adapter.getFile(position);
    if (file.isDirectory()) {
      if (browser.enter(file)) {
        if (Logger.DEBUG) {
          Log.e("ActivityBrowser", "forward depth : " + file.getDepth());
        }
        ScrollState sp = new ScrollState();
        sp.position = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // Pixel offset of the first visible row so the exact scroll can be restored; 0 when the
        // list has no children.
        sp.offset = v == null ? 0 : v.getTop();
        // Stored under the entered directory's depth minus one. For example, entering a depth-3
        // folder from depth 2 saves under key 2, which onBackPressed reads after going back to
        // depth 2.
        scrollPositions.put(file.getDepth() - 1, sp);
        showDirectory();
      }
    } else {
      // A plain file ends the browse: it becomes the item's lyric, the event is posted, and the
      // activity finishes.
      LyricFileStore.selectLyric(mediaItem, file.getPath());
      EventBus.getDefault().post(new LyricFinishedEvent());
      finish();
    }
  }

  public void refresh() {
    browser.refresh();
    showDirectory();
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    LyricFile file = adapter.getFile(position);
    if (file.isDirectory()) {
      // Directories return false, so the long press stays unconsumed and no dialog opens.
      return false;
    }
    LyricFileDialog dialog = new LyricFileDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("LyricFile", file);
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), null);
    return true;
  }
}
