package com.prisario.music.activity.base;

/**
 * Base of the music screens: release is called exactly once when the screen goes away, as soon
 * as it is finishing (or at the latest when it is destroyed), so players, listeners and dialogs
 * are let go before the next screen shows.
 */
public abstract class BaseMediaActivity extends BaseActivity {

    private boolean released;

    /**
     * Lets go of what the screen holds; called once.
     */
    protected void release() {
    }

    private void releaseOnce() {
        if (!released) {
            released = true;
            release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            releaseOnce();
        }
    }

    @Override
    protected void onDestroy() {
        releaseOnce();
        super.onDestroy();
    }
}
