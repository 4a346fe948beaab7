package app.widget;

/**
 * A root view that takes hold of views looked up under it (app.util.ViewUtils.bindViews).
 */
public interface ViewBinder {
    void bind(BoundView view);
}
