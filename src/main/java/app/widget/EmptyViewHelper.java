/*
 * Holds the settings for a list's empty state (picture, text, button) and writes them into the
 * empty view once that view exists. Each setter stores its value and calls bind. bind does nothing
 * until show has inflated the stub or taken the given view. After that, show binds once and later
 * setters update the view directly. hide only changes visibility, so the next show reuses the same
 * view.
 */
package app.widget;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import free.mediaplayer.hd.video.player.R;

/**
 * The empty state of a list: a picture, a text and an optional button, inflated from the list's
 * ViewStub the first time it is shown.
 */
public class EmptyViewHelper {

    private View stubOrView;
    private View emptyView;
    /**
     * -1 means no picture was set, so bind leaves the layout's own picture alone; 0 hides it.
     */
    private int imageRes = -1;
    private CharSequence text;
    private CharSequence buttonText;
    private boolean buttonVisible;
    private View.OnClickListener buttonListener;
    private boolean useAnimation = true;

    /**
     * @param listView the list the empty state stands in for
     * @param emptyView the ViewStub for the empty state (or the empty view itself)
     */
    public EmptyViewHelper(View listView, View emptyView) {
        this.stubOrView = emptyView;
    }

    public void setEmptyText(CharSequence text) {
        this.text = text;
        bind();
    }

    /**
     * The picture; 0 shows none.
     */
    public void setEmptyImage(int resId) {
        this.imageRes = resId;
        bind();
    }

    public void setButtonText(CharSequence text) {
        this.buttonText = text;
        bind();
    }

    public void setButtonVisible(boolean visible) {
        this.buttonVisible = visible;
        bind();
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonListener = listener;
        bind();
    }

    /**
     * Whether show fades the empty state in.
     */
    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    public void show() {
        if (emptyView == null) {
            if (stubOrView instanceof ViewStub) {
                ViewStub stub = (ViewStub) stubOrView;
                // A stub with no layout of its own gets the default empty layout; a layout set on
                // the stub is kept.
                if (stub.getLayoutResource() == 0) {
                    stub.setLayoutResource(R.layout.h2_layout_list_empty);
                }
                // A ViewStub can be inflated only once and replaces itself in the hierarchy, so
                // emptyView keeps the result and the stub is not touched again.
                emptyView = stub.inflate();
            } else {
                emptyView = stubOrView;
            }
            if (emptyView == null) {
                return;
            }
            // Values set before the view existed were only stored; this writes all of them at
            // once.
            bind();
        }
        // The fade starts only when the view goes from hidden to visible, so repeated show calls
        // do not restart it.
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
            if (useAnimation) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(200);
                emptyView.startAnimation(fade);
            }
        }
    }

    public void hide() {
        if (emptyView != null) {
            // Stops a fade from show that may still be running before the view goes away.
            emptyView.clearAnimation();
            emptyView.setVisibility(View.GONE);
        }
    }

    private void bind() {
        if (emptyView == null) {
            return;
        }
        ImageView image = emptyView.findViewById(R.id.empty_image);
        // Each child is looked up by id and skipped if the layout lacks it, so a custom layout may
        // leave out the picture, text or button.
        if (image != null && imageRes >= 0) {
            if (imageRes == 0) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(imageRes);
            }
        }
        TextView textView = emptyView.findViewById(R.id.empty_text);
        // A null text leaves whatever text the layout has.
        if (textView != null && text != null) {
            textView.setText(text);
        }
        TextView button = emptyView.findViewById(R.id.h2_empty_button);
        if (button != null) {
            button.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
            if (buttonText != null) {
                button.setText(buttonText);
            }
            // The listener is set even when null, which clears one set earlier.
            button.setOnClickListener(buttonListener);
        }
    }
}
