/*
 * Stand-in for the maker's update checker. There is no update server, so a check always finds
 * the running version current; the "check for updates" switch is kept in preferences and
 * listeners hear the result until their screen is destroyed.
 */
package update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.hd.video.player.R;
import util.AppContext;

public class UpdateManager {

    public interface Listener {
        void onUpdateChecked(UpdateInfo info);
    }

    private static final UpdateManager INSTANCE = new UpdateManager();

    private final List<Listener> listeners = new ArrayList<>();
    private UpdateInfo lastInfo = new UpdateInfo(false);

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("update_stand_in", Context.MODE_PRIVATE);
    }

    public boolean isUpdateEnabled() {
        return prefs().getBoolean("update_enabled", true);
    }

    public void setUpdateEnabled(boolean enabled) {
        prefs().edit().putBoolean("update_enabled", enabled).apply();
    }

    /**
     * Tells the listener the last result now and after each check, until the owner is destroyed.
     */
    public void addListener(LifecycleOwner owner, final Listener listener) {
        listeners.add(listener);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    listeners.remove(listener);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        listener.onUpdateChecked(lastInfo);
    }

    public void checkUpdate(Activity activity) {
        lastInfo = new UpdateInfo(false);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onUpdateChecked(lastInfo);
        }
        Toast.makeText(activity, R.string.update_no_new_version, Toast.LENGTH_SHORT).show();
    }
}
