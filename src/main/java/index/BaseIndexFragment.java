package index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.base.activity.BActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment base typed by its host activity. The view is inflated from getLayoutId and set up in
 * initViews; reloadData runs loadData on a background thread and hands its result to
 * onDataLoaded on the main thread, dropping results of loads that a newer one replaced.
 */
public abstract class BaseIndexFragment<T extends BActivity> extends Fragment {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected T activity;
    protected Context context;
    /** The root view, set once it is inflated. */
    protected View target;

    private int loadGeneration;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (T) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        target = inflater.inflate(getLayoutId(), container, false);
        initViews(target, inflater, savedInstanceState);
        return target;
    }

    protected abstract int getLayoutId();

    /**
     * Leaves this page as the back key would.
     */
    public void goBack() {
        activity.onBackPressed();
    }

    protected abstract void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Runs off the main thread with the argument given to reloadData (null when none).
     */
    protected Object loadData(Object arg) {
        return null;
    }

    /**
     * Runs on the main thread with the loadData result, only while the fragment is added.
     */
    protected void onDataLoaded(Object arg, Object result) {
    }

    public void reloadData() {
        reloadData(null);
    }

    /**
     * Loads with the given argument, which reaches loadData and onDataLoaded.
     */
    public void reloadData(final Object arg) {
        final int generation = ++loadGeneration;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(arg);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && isAdded()) {
                            onDataLoaded(arg, result);
                        }
                    }
                });
            }
        });
    }
}
