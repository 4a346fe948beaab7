package app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Small view animations, e.g. the pop of a favourite button that was just switched.
 */
public class AnimatorHelper {

    private static final AnimatorHelper INSTANCE = new AnimatorHelper();

    private AnimatorHelper() {
    }

    public static AnimatorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The view grows to 1.3 times its size and springs back.
     */
    public void playAnimation(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f, 1f));
        set.setDuration(300);
        set.setInterpolator(new OvershootInterpolator());
        set.start();
    }
}
