/*
 * Base for index-backed fragments that sets itself up when its view is created. It applies the
 * current theme, joins the event bus if it has subscriber methods, listens to AudioController, and
 * posts a callback to the activity. onDestroyView undoes the bus and audio registrations before
 * the superclass teardown. Theme work goes through ThemeManager.applyTo with this fragment as the
 * listener; by default no view key is handled and the location index is off.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import org.greenrobot.eventbus.EventBus;
import app.player2.AudioController;
import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;

public abstract class BaseFragment extends index.BaseIndexFragment<BaseActivity> implements Themeable, ThemeListener {
    @Override
    public boolean applyViewTheme(Theme theme, Object target, View view) {
        // The default handles no key, so every view gets false unless a subclass overrides this.
        return false;
    }

    public boolean isLocationIndexEnabled() {
        return false;
    }

    /**
     * Either argument may be null; the button is given nulls through attach and the index is kept
     * from showing.
     */
    public void hideFloatingButtonAndIndex(CustomFloatingActionButton fab, RecyclerLocationView index) {
        if (fab != null) {
            fab.attach(null, null);
        }
        if (index != null) {
            index.setAllowShown(false);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        // target comes from the superclass, and the call is skipped while it is still null.
        if (target != null) {
            ThemeManager.getInstance().applyTo(target, theme, this);
        }
    }

    @Override
    public void onThemeChanged(Object value) {
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes before the superclass teardown, pairing with the registrations in
        // onViewCreated.
        EventBus.getDefault().unregister(this);
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        applyTheme(ThemeManager.getInstance().getTheme());
        // The bus refuses subscribers without a @Subscribe method, so only those that have one join.
        if (BaseActivity.hasSubscribers(this)) {
            EventBus.getDefault().register(this);
        }
        AudioController.getInstance().addListener(this);
        // Posting runs onFragmentViewCreated on the UI thread after onViewCreated has returned,
        // not during it.
        view.post(new Runnable() {
            @Override
            public void run() {
                activity.onFragmentViewCreated();
            }
        });
    }
}
