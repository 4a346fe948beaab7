/*
 * Shows a sleep timer panel with six choices: off; 10, 30 or 60 minutes; stop at the end of the
 * list; or a custom time from a picker dialog. selectedIndex indexes SLEEP_OPTIONS and is read
 * from the live timer state when the view is created, so the highlight reflects a timer set
 * elsewhere. Each choice first closes the mode-1 timer that getSelectedOption reports as the
 * end-of-list row. It then starts a minute timer through EventBusHelper or enables end-of-list
 * mode.
 */
package app.video.ui;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player2.AudioController;
import app.player2.EventBusHelper;
import app.settings.PanelUtils;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;

import free.mediaplayer.hd.video.player.R;

import app.theme.ThemeManager;

import picker.TimePickerView;

import util.DrawableFactory;
import app.util.ToastUtil;

public class SleepTimerFragment extends BasePanelFragment implements OnClickListener
{
	/**
	 * Row order matters: positions 0 to 5 are the indexes used by getSelectedOption, applyOption
	 * and the dialog, and the last row is treated as the custom choice.
	 */
	private static final int[] SLEEP_OPTIONS = new int[] {
		R.string.video_sleep_off,
		R.string.minutes_10,
		R.string.minutes_30,
		R.string.minutes_60,
		R.string.player_play_sleep_the_end,
		R.string.player_play_sleep_custom};
	private RecyclerView recyclerView;
	private SleepTimerAdapter adapter;
	private int selectedIndex;

	public SleepTimerFragment(VideoPlayActivity activity)
	{
		super(activity);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While the panel is visible, it is closed and shown again; when hidden, nothing happens.
		if (isShowing()) {
			close();
			onShow();
		}
	}


	/**
	 * End-of-list mode takes precedence. Otherwise exact minute counts of 10, 30 and 60 map to
	 * rows 1 to 3, zero or less maps to row 0, and any other count, such as 45, maps to the custom
	 * row 5.
	 */
	private int getSelectedOption() {
		if (AudioController.getInstance().isSleepEnabled(1)) {
			return 4;
		} else {
			int minutes = EventBusHelper.getInstance().getSleepMinutes();
			if (minutes == 10) {
				return 1;
			} else if (minutes == 30) {
				return 2;
			} else if (minutes == 60) {
				return 3;
			} else if (minutes <= 0) {
				return 0;
			} else return 5;
		}
	}

	/**
	 * Applies the selected option.
	 */
	private void applyOption(int index) {
		// This runs first for every row, so choosing a minute count also turns off end-of-list
		// mode. Row 0 then starts a 0-minute timer, which getSelectedOption reads back as off; row
		// 5 is not handled here.
		AudioController.getInstance().closeSleepTimer(1);

		if (index == 0) {
			EventBusHelper.getInstance().startSleepTimer(activity, 0);
		} else if (index == 1) {
			EventBusHelper.getInstance().startSleepTimer(activity, 10);
		} else if (index == 2) {
			EventBusHelper.getInstance().startSleepTimer(activity, 30);
		} else if (index == 3) {
			EventBusHelper.getInstance().startSleepTimer(activity, 60);
		} else if (index == 4) {
            if(!AudioController.getInstance().isPlaying()){
                activity.updateProgress();
            }
			EventBusHelper.getInstance().enableSleepAfterList();
			ToastUtil.show(activity, R.string.player_sleep_the_end_toast_text);
		}
	}

	private void showCustomDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
		builder.setCancelable(true);
		final TimePickerView pickerView = new TimePickerView(activity);

		View view = activity.getLayoutInflater()
			.inflate(R.layout.dialog_video_sleep_layout, null);
		((FrameLayout) view.findViewById(R.id.fl_container)).addView(pickerView.getView());
		TextView title = (TextView) view.findViewById(R.id.sleep_title);
		TextView btn_ok = view.findViewById(R.id.btn_ok);
		TextView btn_later = view.findViewById(R.id.btn_later);
		title.setText(R.string.player_sleep_select_time_title);
		btn_ok.setText(R.string.ok);
		btn_ok.setBackground(DrawableFactory.createRoundRect(0, ThemeManager.getInstance().getTheme().getRippleColor()));
		btn_ok.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
		btn_later.setText(R.string.cancel);
		btn_later.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
		btn_later.setBackground(DrawableFactory.createRoundRect(0, ThemeManager.getInstance().getTheme().getRippleColor()));
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long timeInMillis = pickerView.getTargetTime();
				// Minutes are truncated from the milliseconds left until the picked time. Example:
				// a target 45.5 minutes ahead is 2,730,000 ms, or 2730 s, which gives 45 minutes
				// and selectedIndex 5; a target exactly 10 minutes ahead gives row 1.
				int l = (int) ((timeInMillis - System.currentTimeMillis()) / 1000 / 60);
				if (l == 10) {
					selectedIndex = 1;
				} else if (l == 30) {
					selectedIndex = 2;
				} else if (l == 60) {
					selectedIndex = 3;
				} else selectedIndex = 5;
				AudioController.getInstance().closeSleepTimer(1);
				EventBusHelper.getInstance().startSleepTimer(activity, l);
				dialog.dismiss();
			}
		});
		btn_later.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		dialog.show();

	}

	@Override
	protected View createView() {
		View inflate = activity.getLayoutInflater().inflate(R.layout.video_sleep_timer_overview_layout, null);
		inflate.findViewById(R.id.sleep_back).setOnClickListener(this);
		inflate.findViewById(R.id.sleep_root).setOnClickListener(this);
		recyclerView = inflate.findViewById(R.id.sleep_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		adapter = new SleepTimerAdapter();
		recyclerView.setAdapter(adapter);
		selectedIndex = getSelectedOption();
		return inflate;
	}

    @Override
    public void onClick(View v) {
    	int i = v.getId();
    	if (i == R.id.sleep_back) {
            close();
		}else if (i == R.id.sleep_root) {
            this.close();
            PanelUtils.setFullScreen(activity, false);
            VideoOverlayView overlayView = activity.getOverlayView();
            if (overlayView != null){
                overlayView.toggleControls();
            }
        }
    }


	@Override
	protected boolean needsBackdrop() {
		return true;
	}

	class SleepTimerAdapter extends RecyclerView.Adapter<SleepTimerAdapter.SleepTimerHolder> {
		@Override
		public void onBindViewHolder(@NonNull SleepTimerHolder holder, int position) {
			holder.bind(SLEEP_OPTIONS[position]);
		}

		@NonNull
		@Override
		public SleepTimerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = activity.getLayoutInflater().inflate(R.layout.item_video_sleep_time_layout, parent, false);
			return new SleepTimerHolder(view);
		}

		@Override
		public int getItemCount() {
			return SLEEP_OPTIONS.length;
		}
		class SleepTimerHolder extends RecyclerView.ViewHolder implements OnClickListener {
        	private TextView label;
        	public SleepTimerHolder(View view) {
				super(view);
				label = (TextView) view.findViewById(R.id.sleep_timer_txt);
				view.setOnClickListener(this);
				ThemeManager.getInstance().applyTheme(view);
        	}

			public void bind(int option) {
            	label.setText(option);
				// Rows are matched by string resource id, so each entry in SLEEP_OPTIONS must be
				// distinct for exactly one row to be highlighted.
				label.setSelected(option == SLEEP_OPTIONS[selectedIndex]);
			}

			@Override
			public void onClick(View v) {
				int adapterPosition = getAdapterPosition();
				// Rows 0 to 4 apply at once and redraw every row to move the highlight. The last
				// row opens the picker and closes the panel, leaving the timer unchanged until OK
				// is pressed.
				if (adapterPosition < SLEEP_OPTIONS.length - 1) {
					selectedIndex = adapterPosition;
					applyOption(selectedIndex);
					adapter.notifyDataSetChanged();
				} else {
					selectedIndex = adapterPosition;
					if (selectedIndex == SLEEP_OPTIONS.length - 1) {
						showCustomDialog();
						close();
					}
				}
			}
        }
	}
}
