/*
 * Shows a bookmark panel over the video player, with a seek bar, a play button, an add button and
 * a list of saved positions for the item now playing. Bookmarks are read and written through
 * MediaLibrary, keyed by the item's path. Each load replaces the shared bookmarks list, refreshes
 * the adapter, marks the seek bar with tag points and hands the list to the activity. Playback
 * state arrives through EventBus handlers registered between onAttach and onDetach, and onShow
 * replays the current item and play state through those same handlers. Seeking, play and pause all
 * go through the AudioController singleton.
 */
package app.video.ui;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.player2.AudioController;
import app.model.IndexedItem;
import app.settings.FormatUtil;
import app.settings.PanelUtils;
import app.settings.ScreenUtils;
import app.video.dialog.VideoItemPopupMenu;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SeekBar2.OnSeekBarChangeListener;
import com.prisario.mediaplayer.view.recycle.SmoothGridLayoutManager;
import com.prisario.music.activity.video.VideoPlayActivity;

import free.mediaplayer.hd.video.player.R;

import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;

import app.bookmark.Bookmark;

import media.MusicChangedEvent;
import decoration.FolderItemDecoration;

import event.MusicProgressEvent;
import events.VideoStateEvent;

import app.library.MediaLibrary;

import util.DensityUtil;
import util.ListUtils;

import task.DelayedTask;

import java.util.List;

public class BookmarkFragment extends BasePanelFragment implements OnClickListener, ThemeListener,
        OnSeekBarChangeListener {
    private LinearLayout rootLayout;
    private TextView currentTimeText;
    private TextView maxTimeText;
    private ImageView playButton;


    private RecyclerView recyclerView;

    private SeekBar2 seekBar;
    /**
     * Holds the last value onProgressChanged received; addBookmark saves this value as the new
     * bookmark's position.
     */
    private int seekProgress;
    /**
     * Item whose bookmarks are shown. It is set in createView and again on each media change, and
     * its path is both the query key in queryData and the path stored with new bookmarks.
     */
    private MediaItem currentItem;

    /**
     * Shared by the adapter, onDataLoaded and onVideoBookChanged. It is replaced as a whole on
     * each load, and the same list object is passed to the seek bar and to the activity.
     */
    private List<Bookmark> bookmarks;

    private BookmarkAdapter adapter;

    public BookmarkFragment(VideoPlayActivity activity) {
        super(activity);
    }


    /**
     * Position of the last bookmark added. Starting at -1000 lets a first bookmark at position 0
     * pass shouldAddBookmark, since |0 - (-1000)| = 1000.
     */
    private int lastBookmarkPosition = -1000;

    /**
     * Rejects a bookmark within 1000 seek-bar units of the last one while playback is running;
     * when paused, any position is accepted, even a repeat. Example: last at 5000 and current 5400
     * while playing gives 400 < 1000, so nothing is added.
     */
    private boolean shouldAddBookmark(long position) {
        return Math.abs(position - lastBookmarkPosition) >= 1000 || !AudioController.getInstance().isPlaying();
    }

    /**
     * Bookmarks the seek bar's current value for the current item. The name is left empty so
     * bind() shows the position title. The list reloads 100 ms later, and only if the insert
     * returned true.
     */
    private void addBookmark() {
        //add bookmarks
        if (shouldAddBookmark(seekProgress)) {
            // This is recorded before the insert, so a failed insert still blocks another nearby
            // add while playing.
            lastBookmarkPosition = seekProgress;
            Bookmark bookmark = new Bookmark();
            bookmark.setPath(currentItem.getPath());
            bookmark.setTitle("");
            bookmark.setPosition(seekProgress);
            bookmark.setTime(System.currentTimeMillis());
            if (MediaLibrary.insertBookmark(bookmark)) {
                // The new bookmark is passed to loadData so that onDataLoaded, which casts its
                // data argument to Bookmark, can scroll the list to it.
                DelayedTask.schedule("insetbook", new Runnable() {
                    @Override
                    public void run() {
                        loadData(bookmark);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so every reported value updates seekProgress and the time
        // label.
        seekProgress = progress;
        currentTimeText.setText(FormatUtil.formatDuration(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        // While buffering, a target outside the controller's range is replaced by the range start;
        // otherwise the dragged value is used as is.
        if (AudioController.getInstance().isBuffering()) {
            if (AudioController.getInstance().isInRange(seekBar.getProgress())) {
                AudioController.getInstance().seekTo(seekBar.getProgress(), false);
            } else {
                AudioController.getInstance().seekTo(AudioController.getInstance().getRangeStart(), false);
            }
        } else AudioController.getInstance().seekTo(seekBar.getProgress(), false);
    }


    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Only ViewGroups tagged bmk_button are handled here. They get a filled rounded rectangle
        // in the theme color, with all eight radius values at 10 px (x and y for four corners).
        // Every other view gets false.
        if ("bmk_button".equals(tag) && view instanceof ViewGroup) {
            view.isSelected();
            float[] rectf = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
            ShapeDrawable shapeDrawable = new ShapeDrawable();
            RoundRectShape roundRectShape = new RoundRectShape(rectf, null, null);
            shapeDrawable.setShape(roundRectShape);
            shapeDrawable.getPaint().setColor(ThemeManager.getInstance().getTheme().getThemeColor());
            view.setBackground(shapeDrawable);
            return true;
        }
        return false;
    }


    @Override
    public void onShow() {
        // The handlers below return early unless isShowing() is true, so they are called after
        // super.onShow(). Calling them directly syncs the seek bar, labels, list and play button
        // with the controller without waiting for the next event.
        super.onShow();
        updatePadding();
        onMediaChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(VideoStateEvent.of(AudioController.getInstance().isPlaying()));
    }

    @Override
    protected View createView() {
        // Read first so queryData has a path even before any media change event arrives.
        currentItem = AudioController.getInstance().getCurrentItem();
        View inflate = activity.getLayoutInflater().inflate(R.layout.layout_video_bookmark, null);
        ThemeManager.getInstance().applyTheme(inflate, this);
        inflate.findViewById(R.id.back).setOnClickListener(this);
        rootLayout = inflate.findViewById(R.id.bmk_root);
        // Returning true consumes every touch on the panel, so touches do not reach the views
        // behind it.
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        inflate.findViewById(R.id.ll_add).setOnClickListener(this);

        seekBar = inflate.findViewById(R.id.bmk_seek);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = inflate.findViewById(R.id.bookmark_current_time);
        maxTimeText = inflate.findViewById(R.id.bookmark_max_time);
        playButton = inflate.findViewById(R.id.bmk_play);
        playButton.setOnClickListener(this);

        recyclerView = inflate.findViewById(R.id.recyclerview);
        // A span count of 1 gives a single-column list.
        SmoothGridLayoutManager layoutManager = new SmoothGridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        int dp12 = DensityUtil.dp2px(activity, 12f);
        FolderItemDecoration decoration = new FolderItemDecoration(DensityUtil.dp2px(activity, 1f), 234881023, dp12, dp12, true, false);
        recyclerView.addItemDecoration(decoration);

        adapter = new BookmarkAdapter();
        recyclerView.setAdapter(adapter);
        return inflate;
    }

    @Override
    public void close() {
        super.close();
        // Puts the activity back into full screen once the panel has closed.
        PanelUtils.setFullScreen(activity, true);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                close();
                break;
            case R.id.bmk_play:
                if (AudioController.getInstance().isPlaying()) {
                    AudioController.getInstance().pause();
                } else AudioController.getInstance().playOrStart();
                break;
            // Adds a bookmark at the seek bar's current value, subject to the spacing rule in
            // shouldAddBookmark.
            case R.id.ll_add:
                addBookmark();
                break;
        }
    }

    @Subscribe
    public void onMediaChanged(MusicChangedEvent event) {
        if (!isShowing()) return;
        currentItem = event.getMediaItem();
        // Max is set before progress, so the position is placed against the new item's duration.
        // loadData(null) then reloads the list without scrolling to any entry.
        seekBar.setMax(currentItem.getDuration());
        seekBar.setProgress(AudioController.getInstance().getPlayPosition());
        maxTimeText.setText(FormatUtil.formatDuration(currentItem.getDuration()));
        loadData(null);
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        if (!isShowing()) return;
        int progress = event.getProgress();
        // While the user holds the seek bar, playback updates are skipped so the thumb does not
        // jump under the finger.
        if (!seekBar.isPressed()) {
            seekBar.setProgress(progress);
        }
    }

    @Subscribe
    public void onMusicStateChanged(VideoStateEvent event) {
        if (!isShowing()) return;
        if (event.isPlaying()) {
            playButton.setSelected(true);
        } else playButton.setSelected(false);
    }

    @Subscribe
    public void onVideoBookChanged(IndexedItem item) {
        // Index 0 removes the given bookmark locally, from both the list and the activity's copy,
        // without a reload. The lookup relies on Bookmark equality, and the seek bar tag point is
        // removed even if the list did not contain the bookmark. Index 1 reloads from
        // MediaLibrary, and any other index is ignored.
        int index = item.getIndex();
        Bookmark bookmark = item.getItem();
        if (index == 0) {
            int position = bookmarks.indexOf(bookmark);
            if (position != -1) {
                adapter.notifyItemRemoved(position);
                bookmarks.remove(bookmark);
                activity.setBookmarks(bookmarks);
            }
            seekBar.removeTagPoint(bookmark);
        } else if (index == 1) {
            loadData(null);
        }
    }


    public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkHolder> {

        @Override
        public void onBindViewHolder(@NonNull BookmarkAdapter.BookmarkHolder holder, int position) {
            // Reads the shared bookmarks list directly, so the list must not change without a
            // matching notify call on this adapter.
            holder.bind(bookmarks.get(position));
        }

        @NonNull
        @Override
        public BookmarkAdapter.BookmarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = activity.getLayoutInflater().inflate(R.layout.item_bookmark_layout, parent, false);
            return new BookmarkHolder(view);
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(bookmarks);
        }

        public class BookmarkHolder extends RecyclerView.ViewHolder implements OnClickListener {
            /**
             * Bookmark last bound to this row; the click handler acts on it, and it changes
             * whenever the holder is rebound.
             */
            private Bookmark bookmark;

            TextView nameText;
            TextView positionText;
            ImageView moreButton;

            public BookmarkHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_book_name);
                positionText = itemView.findViewById(R.id.tv_book_position);
                moreButton = itemView.findViewById(R.id.image_more);
                moreButton.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            public void bind(Bookmark bookmark) {
                this.bookmark = bookmark;
                String time = FormatUtil.formatDuration(bookmark.getPosition());
                // An empty title, which is what addBookmark stores, shows the bookmark_title
                // string formatted with the position; a non-empty title is shown as is.
                nameText.setText(TextUtils.isEmpty(bookmark.getTitle()) ? activity.getString(R.string.bookmark_title, time) : bookmark.getTitle());
                positionText.setText(time);
            }

            @Override
            public void onClick(View v) {
                // The more icon opens the item popup for this bookmark; a tap anywhere else on the
                // row seeks playback to its position.
                if (v.getId() == R.id.image_more) {
                    new VideoItemPopupMenu(activity, bookmark).show(v);
                } else {
                    AudioController.getInstance().seekTo(bookmark.getPosition(), false);
                }
            }
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Subscribing here and unsubscribing in onDetach limits event delivery to the attached
        // period; most handlers also check isShowing().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePadding();
    }

    private void updatePadding() {
        if (isShowing()) {
            // Portrait uses 10 dp on each side and the navigation bar height plus 8 dp at the
            // bottom. Landscape uses the navigation bar height on both sides and 8 dp at the
            // bottom. The top padding always clears the status bar.
            int orientation = activity.getResources().getConfiguration().orientation;
            boolean portrait = false;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portrait = true;
            }
            int top = ScreenUtils.getStatusBarHeight(activity);
            int left = portrait ? DensityUtil.dp2px(activity, 10) : ScreenUtils.getNavigationBarHeight(activity);
            int right = portrait ? DensityUtil.dp2px(activity, 10) : ScreenUtils.getNavigationBarHeight(activity);
            int bottom = portrait ? ScreenUtils.getNavigationBarHeight(activity) + DensityUtil.dp2px(activity, 8) : DensityUtil.dp2px(activity, 8);
            rootLayout.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        // data is whatever was passed to loadData (null for a plain reload); result is cast to
        // List<Bookmark>, the type queryData returns.
        Bookmark bookmark = (Bookmark) data;
        bookmarks = (List<Bookmark>) result;
        adapter.notifyDataSetChanged();
        if (bookmark != null) {
            // If the bookmark is not found in the new list, the scroll position is left unchanged.
            int index = bookmarks.indexOf(bookmark);
            if (index != -1)
                recyclerView.smoothScrollToPosition(index);
        }
        // Tag points and the activity's list are refreshed after every load, so the seek bar marks
        // follow the list.
        seekBar.setTagPoints(bookmarks);
        activity.setBookmarks(bookmarks);
    }

    @Override
    protected Object queryData(Object data) {
        // Bookmarks are fetched by the current item's path, so currentItem must be set before any
        // load.
        return MediaLibrary.queryBookmarks(currentItem.getPath());
    }
}
