/*
 * Wraps a 24-hour TimePicker preset to thirty minutes from now. getTargetTime turns the picked
 * hour and minute into an absolute time in milliseconds, for the caller to read after the user has
 * picked.
 */
package picker;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a clock time (for the sleep timer): the next moment the clock shows it.
 */
public class TimePickerView {

    private final TimePicker picker;

    public TimePickerView(Context context) {
        picker = new TimePicker(context);
        picker.setIs24HourView(true);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 30);
        // Calendar carries the hour and day over, so at 23:45 the preset is 00:15.
        setTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
    }

    private void setTime(int hour, int minute) {
        // setHour and setMinute exist only from API 23. Older releases use the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(hour);
            picker.setMinute(minute);
        } else {
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
        }
    }

    public View getView() {
        return picker;
    }

    /**
     * The picked time today, or tomorrow when it has passed today, in milliseconds.
     */
    public long getTargetTime() {
        int hour;
        int minute;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = picker.getHour();
            minute = picker.getMinute();
        } else {
            hour = picker.getCurrentHour();
            minute = picker.getCurrentMinute();
        }
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the target falls exactly on the picked minute.
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        // A time equal to now also moves to tomorrow. For example, at 14:10, picking 14:05 gives
        // 14:05 the next day, while picking 14:30 gives today.
        if (target.getTimeInMillis() <= System.currentTimeMillis()) {
            target.add(Calendar.DAY_OF_MONTH, 1);
        }
        return target.getTimeInMillis();
    }
}
