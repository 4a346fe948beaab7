/*
 * Runs the slide-in and slide-out animations for a video overlay's left, top, right and bottom
 * control groups. Each animation is loaded from resources on first use and reused after that. Only
 * the bottom hide animation has a listener; when it ends, hideControls(false) is called on the
 * overlay, so hiding completes when the bottom group finishes. While the overlay is locked, the
 * show calls do nothing, and hideAll goes straight to that end step.
 */
package app.video.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prisario.music.model.video.VideoOverlayView;

import free.mediaplayer.hd.video.player.R;

public class OverlayAnimator implements Animation.AnimationListener {
    private VideoOverlayView overlayView;
    private Animation leftShowAnim;
    private Animation topShowAnim;
    private Animation rightShowAnim;
    private Animation bottomShowAnim;
    private Animation leftHideAnim;
    private Animation topHideAnim;
    private Animation rightHideAnim;
    private Animation bottomHideAnim;

    public OverlayAnimator(VideoOverlayView overlayView) {
        this.overlayView = overlayView;
    }


    /**
     * Cancels only the hide animations that have been loaded; show animations are left running,
     * and fields still null are skipped.
     */
    public void cancelAnimations() {
        if (leftHideAnim != null) {
            leftHideAnim.cancel();
        }
        if (topHideAnim != null) {
            topHideAnim.cancel();
        }
        if (rightHideAnim != null) {
            rightHideAnim.cancel();
        }
        if (bottomHideAnim != null) {
            bottomHideAnim.cancel();
        }
    }

    /**
     * Clears whatever animation each of the four views holds, whether or not this class started
     * it.
     */
    public void clearAnimations() {
        overlayView.getLeftView().clearAnimation();
        overlayView.getTopView().clearAnimation();
        overlayView.getRightView().clearAnimation();
        overlayView.getBottomView().clearAnimation();
    }

    public void showBottom() {
        if (overlayView.isLocked()) return;
        if (bottomShowAnim == null)
            bottomShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_bottom_show);
        overlayView.getBottomView().startAnimation(bottomShowAnim);
    }

    public void hideBottom() {
        // hideBottom and hideAll both attach the listener when they create this animation, so it
        // ends in hideControls(false) whichever method loads it first.
        if (bottomHideAnim == null) {
            bottomHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_bottom_hide);
            bottomHideAnim.setAnimationListener(this);
        }
        overlayView.getBottomView().startAnimation(bottomHideAnim);
    }

    public void showAll() {
        // 如果锁屏,则不做动画
        if (overlayView.isLocked()) return;
        if (leftShowAnim == null)
            leftShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_left_show);
        overlayView.getLeftView().startAnimation(leftShowAnim);
        if (topShowAnim == null)
            topShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_top_show);
        overlayView.getTopView().startAnimation(topShowAnim);
        if (rightShowAnim == null)
            rightShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_right_show);
        overlayView.getRightView().startAnimation(rightShowAnim);
        if (bottomShowAnim == null)
            bottomShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_bottom_show);
        overlayView.getBottomView().startAnimation(bottomShowAnim);
    }

    public void hideAll() {
        if (overlayView.isLocked()) {
            // When locked, the animations are skipped but the end step still runs, so the controls
            // are hidden without animation; onAnimationEnd ignores its argument, so null is
            // passed.
            onAnimationEnd(null);
            return;
        }
        if (leftHideAnim == null)
            leftHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_left_hide);
        overlayView.getLeftView().startAnimation(leftHideAnim);
        if (topHideAnim == null)
            topHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_top_hide);
        overlayView.getTopView().startAnimation(topHideAnim);
        if (rightHideAnim == null)
            rightHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_right_hide);
        overlayView.getRightView().startAnimation(rightHideAnim);
        if (bottomHideAnim == null) {
            bottomHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_bottom_hide);
            bottomHideAnim.setAnimationListener(this);
        }
        overlayView.getBottomView().startAnimation(bottomHideAnim);
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Reached only when the bottom hide animation ends or from hideAll while locked.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        overlayView.hideControls(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
