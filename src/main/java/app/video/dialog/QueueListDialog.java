/*
 * Shows the AudioController play queue in a RecyclerView and keeps it in step with the controller.
 * onCreateContentView fills the view by calling the three @Subscribe handlers directly, and only
 * then registers with EventBus. onDestroyView unregisters, so bus-driven handlers run only while
 * the view exists. A drag swaps rows in the adapter and calls AudioController.moveItem; on release
 * a MusicListChangedEvent is posted so the list reloads from the controller. The current row is
 * found by comparing each holder's adapter position with getQueueIndex, so selection changes
 * rebind rows with a payload instead of reloading data.
 */
package app.video.dialog;

import org.greenrobot.eventbus.Subscribe;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.view.PlayStateView;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.base.BaseDialog;
import org.greenrobot.eventbus.EventBus;
import app.dialog.CommonDialog;
import drag.ItemMoveListener;
import drag.ItemSelectionListener;
import drag.ItemTouchCallback;
import media.MusicChangedEvent;
import event.MusicListChangedEvent;
import app.settings.PlayerLauncher;
import events.PlayModeEvent;
import app.player.PlayState;
import app.player2.AudioController;
import app.player.PlayMode;
import app.playmode.PlayModeHelper;
import request.DeleteRequestBuilder;
import app.util.MediaItemTitle;
import app.theme.ThemeManager;
import util.ListUtils;
import app.util.ScreenUtil;
import app.util.ToastUtil;

/**
 * Lists the AudioController play queue, with drag reordering, per-row remove and favorite, and
 * actions to change mode, save or clear. While the view exists, it is kept current through
 * EventBus events.
 */
public class QueueListDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private ImageView modeButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private QueueAdapter adapter;
    private ItemTouchHelper touchHelper;
    /**
     * Rebinds all rows. RecyclerView refuses notifyDataSetChanged while it is computing a layout,
     * so in that case the runnable removes any pending copy of itself and retries 100 ms later. At
     * most one retry is ever queued.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        }
    };

    /**
     * Builds the header as the mode title plus a 1-based position: queue index 2 with 5 rows gives
     * " (3/5)", and an empty adapter gives " (0/0)" whatever the index. It reads the adapter
     * count, so it must run after setItems, and it needs the views created in onCreateContentView.
     */
    private void updateTitle() {
        PlayMode playMode = AudioController.getInstance().getQueueConfig();
        titleView.setText(PlayModeHelper.getModeTitle(playMode));
        int count = adapter.getItemCount();
        int order = count == 0 ? 0 : AudioController.getInstance().getQueueIndex() + 1;
        titleView.append(" (" + order + "/" + count + ")");
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Uses 60% of the screen width, e.g. 648 px on a 1080 px wide screen; the configuration
        // argument is not read.
        return (int) (ScreenUtil.getScreenWidth(activity) * 0.6f);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.current_list_mode) {
            // change play mode
            AudioController.getInstance().setQueueConfig(PlayModeHelper.getCurrentMode());
            // The toast reads the mode back from the controller after setting it, so it shows the
            // stored mode.
            ToastUtil.show(activity, PlayModeHelper.getModeTitle(AudioController.getInstance().getQueueConfig()));
        } else if (id == R.id.current_list_save) {
            if (adapter.getItemCount() > 0) {
                // Only local items are offered for saving: online entries are dropped, and if none
                // remain an error toast replaces the playlist picker.
                List<MediaItem> saveItems = new ArrayList<>();
                for (MediaItem item : adapter.items) {
                    if(!item.isOnline()) saveItems.add(item);
                }
                if (!saveItems.isEmpty()) {
                    ActivityAddToPlayList.startWithItems(activity, saveItems);
                } else {
                    ToastUtil.show(activity, R.string.add_list_error);
                }
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        } else if (id == R.id.current_list_delete) {
            if (adapter.getItemCount() > 0) {
                // Clearing goes through a CommonDialog whose delete request targets MediaSet -9,
                // the same set id that onMusicListChanged matches. With an empty queue only a
                // toast is shown.
                CommonDialog.newInstanceWithData(4, new DeleteRequestBuilder().setMediaSet(new MediaSet(-9))).show(activity.getSupportFragmentManager(), null);
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        } else if (id == R.id.current_list_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_queue_list, container, false);
        titleView = rootView.findViewById(R.id.current_list_title);
        modeButton = rootView.findViewById(R.id.current_list_mode);
        modeButton.setOnClickListener(this);
        rootView.findViewById(R.id.current_list_save).setOnClickListener(this);
        rootView.findViewById(R.id.current_list_delete).setOnClickListener(this);
        rootView.findViewById(R.id.current_list_close).setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.current_list_listview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter();
        recyclerView.setAdapter(adapter);
        // Long-press dragging is switched off, so a drag starts only from a row's handle in
        // onTouch.
        ItemTouchCallback touchCallback = new ItemTouchCallback(null);
        touchCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Feeds the handlers synthetic events so the list, mode icon, title and highlight are set
        // up by the same code the bus uses later. The list goes first because updateTitle and the
        // scroll below depend on the adapter's count. With an empty queue, onMusicListChanged can
        // dismiss the dialog from here.
        onMusicListChanged(MusicListChangedEvent.create(0, -9));
        onModeChanged(PlayModeEvent.of(AudioController.getInstance().getQueueConfig()));
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        layoutManager.scrollToPosition(AudioController.getInstance().getQueueIndex());
        ThemeManager.getInstance().applyTheme(rootView);
        // Registered last, after the views and adapter exist, because the handlers dereference
        // them.
        EventBus.getDefault().register(this);
        return rootView;
    }

    public static QueueListDialog newInstance() {
        return new QueueListDialog();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views are torn down, pairing with the registration at the end of
        // onCreateContentView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    private class QueueAdapter extends RecyclerView.Adapter<QueueViewHolder> implements ItemMoveListener {
        /**
         * Null until the first setItems, and getItemCount reports 0 meanwhile. Holds the list from
         * AudioController.getPlayList(false) and is swapped in place during drags.
         */
        private List<MediaItem> items;
        private final LayoutInflater inflater;

        QueueAdapter() {
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must lie in [0, count); out-of-range moves are ignored. Swapping the
            // local list and calling moveItem keep the two orders in step. The title is redrawn
            // because the current item's index may change.
            if (items != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(items, fromPosition, toPosition);
                AudioController.getInstance().moveItem(fromPosition, toPosition);
                updateTitle();
            }
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position, List<Object> payloads) {
            // Any non-empty payload, such as "updateSelect" from refreshSelection, only refreshes
            // the highlight. An empty payload list falls back to the full two-argument bind.
            if (ListUtils.size(payloads) > 0) {
                holder.updateSelectedState();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.dialog_queue_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void refreshSelection() {
            // Marks every row changed with a payload, so highlight updates skip a full rebind.
            notifyItemRangeChanged(0, getItemCount(), "updateSelect");
        }
    }

    /**
     * Row holder; its titleView is the row's own and hides the dialog field of the same name. The
     * item field is set in bind and read by the click and highlight code.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemSelectionListener, View.OnTouchListener {
        ImageView dragHandle;
        ImageView favoriteButton;
        ImageView removeButton;
        TextView titleView;
        TextView artistView;
        PlayStateView stateView;
        MediaItem item;

        QueueViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.current_list_drag);
            favoriteButton = itemView.findViewById(R.id.current_list_favorite);
            removeButton = itemView.findViewById(R.id.current_list_remove);
            titleView = itemView.findViewById(R.id.current_list_music_title);
            artistView = itemView.findViewById(R.id.current_list_item_artist);
            stateView = itemView.findViewById(R.id.music_item_state);
            favoriteButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(itemView, QueueListDialog.this);
        }

        @Override
        public void onItemClear() {
            // On drag release, restores the opacity set in onItemSelected and rebinds every row so
            // highlights follow the new positions. The posted event then makes subscribers, this
            // dialog included, reload from the controller.
            itemView.setAlpha(1);
            refreshRunnable.run();
            // update play queue
            EventBus.getDefault().post(MusicListChangedEvent.create(0, -9));
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.6f);
        }

        public void bind(MediaItem item) {
            this.item = item;
            titleView.setText(MediaItemTitle.getDisplayTitle(item));
            // An empty or null artist hides the artist line.
            if (TextUtils.isEmpty(item.getArtist())) {
                artistView.setVisibility(View.GONE);
            } else {
                artistView.setVisibility(View.VISIBLE);
                artistView.setText(item.getArtist());
            }
            favoriteButton.setSelected(item.isFavorite());
            updateSelectedState();
        }

        public void updateSelectedState() {
            // A row is current when its adapter position equals the controller's queue index. The
            // play-state view shows only on that row, and the favorite button only when that row's
            // item is not online.
            boolean selected = getAdapterPosition() == AudioController.getInstance().getQueueIndex();
            if (selected) {
                titleView.setSelected(true);
                artistView.setSelected(true);
                stateView.setVisibility(View.VISIBLE);

            } else {
                titleView.setSelected(false);
                artistView.setSelected(false);
                stateView.setVisibility(View.GONE);
            }
            favoriteButton.setVisibility(selected && !item.isOnline() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == removeButton) {
                AudioController.getInstance().removeItem(item);
            } else if (favoriteButton == v) {
                AudioController.getInstance().toggleFavorite(item);
            } else {
                // A row tap plays this item within the whole controller queue.
                PlayerLauncher.play(activity, AudioController.getInstance().getPlayList(false), item);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN on the handle starts a drag, and not while layout is computing or
            // item animations run. The event is consumed in that case and passed on otherwise.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning() && event.getAction() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }

    @Subscribe
    public void onMusicListChanged(MusicListChangedEvent event) {
        // A change for set -9 reloads the whole list from the controller. Separately, any event
        // for that set with an empty queue applies the stopped play state and closes the dialog,
        // whether or not isChanged is true.
        if (event.isChanged() && event.matchesSet(-9)) {
            if (adapter != null) {
                adapter.setItems(AudioController.getInstance().getPlayList(false));
                updateTitle();
            }
        }
        if (AudioController.getInstance().getQueueCount() < 1 && event.matchesSet(-9)) {
            AudioController.getInstance().applyPlayState(PlayState.stopped());
            dismiss();
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // Events without an item are ignored; otherwise only the highlights and title are
        // refreshed, not the list.
        if (adapter != null && event.getMediaItem() != null) {
            // current item changed
            adapter.refreshSelection();
            updateTitle();
        }
    }

    @Subscribe
    public void onModeChanged(PlayModeEvent event) {
        // The event's contents are not read; the mode comes from the controller, so any
        // PlayModeEvent redraws the icon and title from the stored mode.
        PlayMode playMode = AudioController.getInstance().getQueueConfig();
        modeButton.setImageResource(PlayModeHelper.getModeIcon(playMode));
        updateTitle();
    }

}
