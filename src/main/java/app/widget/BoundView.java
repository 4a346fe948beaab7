package app.widget;

import android.view.View;

/**
 * A view handed to a {@link ViewBinder}; the view may be null when its id was not found.
 */
public class BoundView {

    private final View view;

    public BoundView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
