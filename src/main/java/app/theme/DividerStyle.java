package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Theme styles set on single views through ThemeManager.applyStyle: edit texts take the text and
 * accent colours, lists get a divider line in the theme's divider colour.
 */
public enum DividerStyle {
    /** Chooses by view: an edit text is styled as EDIT_TEXT, a list as LIST_DIVIDER. */
    DEFAULT,
    /** An edit text inside a dialog: dialog text colour and accent underline. */
    DIALOG_EDIT_TEXT,
    /** An edit text on a screen: item text colour and accent underline. */
    EDIT_TEXT,
    /** A one pixel line under each list item. */
    LIST_DIVIDER;

    public void apply(View view, Theme theme) {
        DividerStyle style = this;
        if (style == DEFAULT) {
            style = view instanceof RecyclerView ? LIST_DIVIDER : EDIT_TEXT;
        }
        if (style == LIST_DIVIDER) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                    if (recyclerView.getItemDecorationAt(i) instanceof LineDecoration) {
                        recyclerView.removeItemDecorationAt(i);
                    }
                }
                recyclerView.addItemDecoration(new LineDecoration(theme.getDividerColor()));
            }
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(style == DIALOG_EDIT_TEXT ? theme.getTextColor() : theme.getItemTextColor());
            editText.setHintTextColor(theme.getTextExtraColor());
            ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(theme.getThemeColor()));
        }
    }

    private static class LineDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();

        LineDecoration(int color) {
            paint.setColor(color);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 1);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            }
        }
    }
}
