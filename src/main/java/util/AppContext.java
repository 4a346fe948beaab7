package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Application and follows the activity lifecycle: it knows the top activity, how many
 * activities are started, and tells state listeners when the app goes to the background (0) or
 * comes back to the foreground (1).
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {

    /**
     * Told of foreground changes: 1 when the first activity starts, 0 when the last one stops.
     */
    public interface StateListener {
        void onStateChanged(int newState);
    }

    private static final AppContext INSTANCE = new AppContext();

    private Application application;
    private final List<Activity> activities = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();
    private int startedActivityCount;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Called once from the Application's onCreate.
     */
    public void init(Application application) {
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        // A new application has no activity started and no listener yet.
        activities.clear();
        stateListeners.clear();
        startedActivityCount = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    /**
     * The most recently created activity that is still alive, or null.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    private void notifyState(int state) {
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivityCount++ == 0) {
            notifyState(1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes the top one.
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivityCount > 0 && --startedActivityCount == 0) {
            notifyState(0);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
