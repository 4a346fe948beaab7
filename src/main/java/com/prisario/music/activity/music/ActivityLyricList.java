/*
 * Lists lyric or subtitle candidates for one media item; mediaItem.isLyric() chooses the title,
 * hint, empty text and filter choices. checkIntent reads the item and the isMain flag from the
 * intent. initView then builds the toolbar, list, empty state, search box, filter spinner and
 * index bar, and ends by calling loadLyrics. loadLyrics shows a waiting dialog and runs a
 * LoadLyricsTask on TaskExecutor with the spinner's current position. Typed text filters the
 * loaded list in the adapter without reloading, while a spinner choice or a lyric-file change
 * reloads from scratch. Methods annotated with l handle lyric-file changes, the end of lyric
 * selection and theme changes.
 */
package com.prisario.music.activity.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivityUtil;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressHelper;

import app.module.media.AppUtils;
import app.module.media.event.theme.Theme;
import app.module.media.task.TaskExecutor;
import app.module.music.dialog.common.LyricFileChangedEvent;
import app.module.music.manager.skin.ResourceManager;
import app.module.music.ui.helper.ListState;

import d.c.a.l;

import free.mediaplayer.hd.video.player.R;

public class ActivityLyricList extends BaseMediaActivity
    implements TextWatcher, AdapterView.OnItemClickListener {

  MediaItem mediaItem;
  LyricListAdapter adapter;
  ListState listState;
  boolean isMain;
  IndexHelper indexHelper;
  private Toolbar toolbar;
  private CustomSpinner filterSpinner;

  /**
   * The activity argument is unused; the body makes the same DialogUtils.dismissAll call that
   * release makes.
   */
  static void dismissWaiting(ActivityLyricList activityLyricList) {
    DialogUtils.dismissAll();
  }

  @Override
  protected void release() {
    BaseActivityUtil.clear(this);
    // indexHelper is assigned in initView, so release assumes initView has run.
    indexHelper.release();
    DialogUtils.dismissAll();
  }

  public void loadLyrics() {
    // The spinner position is read at call time, so each load uses the filter selected at that
    // moment.
    int filterType = filterSpinner.getSelectedPosition();
    ProgressHelper.show(this, getString(R.string.common_waiting));
    TaskExecutor.getInstance().execute(
        new LoadLyricsTask(this, filterType, getApplicationContext()));
  }

  public static void start(Activity activity, MediaItem item, boolean isMain) {
    Intent intent = new Intent(activity, ActivityLyricList.class);
    intent.putExtra("KEY_MUSIC", item);
    intent.putExtra("KEY_IS_MAIN", isMain);
    // Started for a result with request code 13800, which the calling activity has to match when
    // it handles the result.
    activity.startActivityForResult(intent, 13800);
  }

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {
    ResourceManager.getInstance().load();
    ViewUtils.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
    toolbar = rootView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setTitle(mediaItem.isLyric() ? R.string.lyrics_selection : R.string.subtitles_selection);
    toolbar.setNavigationOnClickListener(new ToolbarBackListener(this));

    toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
    toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));

    MusicRecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
    // Orientation 1 is LinearLayoutManager.VERTICAL, without reversed layout.
    recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
    adapter = new LyricListAdapter(this, getLayoutInflater());
    recyclerView.setAdapter(adapter);
    listState = new ListState(recyclerView, (LinearLayout) rootView.findViewById(R.id.layout_list_empty));
    listState.setEmptyText(
        getString(mediaItem.isLyric() ? R.string.no_lrc_1 : R.string.no_subtitles_found));
    EditText editText = rootView.findViewById(R.id.search_edit_text);
    editText.setHint(mediaItem.isLyric() ? R.string.search_lyric : R.string.search_subtitle);
    editText.addTextChangedListener(this);
    filterSpinner = (CustomSpinner) rootView.findViewById(R.id.main_info_spinner);
    filterSpinner.setItems(mediaItem.isLyric() ? R.array.search_lyric_array : R.array.search_subtitle_array);
    filterSpinner.setOnItemClickListener(this);
    RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
    indexHelper = new IndexHelper(recyclerView, indexBar);
    // Placed last because loadLyrics reads filterSpinner, which is assigned just above.
    loadLyrics();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_lyric_list;
  }

  @Override
  protected boolean checkIntent(Bundle savedInstanceState) {
    if (getIntent() != null) {
      mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
      isMain = getIntent().getBooleanExtra("KEY_IS_MAIN", false);
    }
    if (mediaItem == null) {
      // Returns true without consulting super when no item arrived; initView dereferences
      // mediaItem, so it must be non-null past this point.
      return true;
    }
    return super.checkIntent(savedInstanceState);
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Null or empty text becomes "", so the adapter always gets a non-null key. Other text is
    // lower-cased with the default locale, for example "Love.LRC" becomes "love.lrc".
    String key = AppUtils.isEmpty(s) ? "" : s.toString().toLowerCase();
    adapter.filter(key);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // A filter change reloads through loadLyrics rather than filtering in place, because the
    // filter type is handed to the load task.
    loadLyrics();
  }

  @l
  public void onLyricFileChanged(LyricFileChangedEvent event) {
    // The null check comes first so an item with no lyric path skips the comparison. The path is
    // replaced only when the changed file is this item's current lyric, and the list reloads in
    // every case.
    if (mediaItem.getLyricPath() != null
        && mediaItem.getLyricPath().equals(event.getPath())) {
      mediaItem.setLyricPath(event.getNewLyricPath());
    }
    loadLyrics();
  }

  @l
  public void onLyricFinished(LyricFinishedEvent event) {
    // LyricFinishedEvent is the event ActivityLyricBrowser posts once a file has been chosen; this
    // list then closes too.
    finish();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  @l
  public void onThemeChanged(Theme theme) {
    // The base handling runs first, then the toolbar is recoloured for the new theme.
    super.onThemeChanged(theme);
    ResourceManager.getInstance().applyTheme(toolbar, theme);
  }
}
