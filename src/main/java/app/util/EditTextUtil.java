package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reading, limiting and coloring the text of input fields.
 */
public class EditTextUtil {

    /**
     * The field's text, "" when empty; trimmed when trim is set.
     */
    public static String getText(EditText editText, boolean trim) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        String text = editText.getText().toString();
        return trim ? text.trim() : text;
    }

    /**
     * Limits the field to maxLength characters; the field's other filters stay, an earlier length
     * limit is replaced.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Text in textColor, hint at half of it, underline and cursor handles in accentColor while
     * focused (textColor at a third otherwise).
     */
    public static void setColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, Color.alpha(textColor) / 2));
        ColorStateList tint = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_focused}, new int[0]},
                new int[]{accentColor, ColorUtils.setAlphaComponent(textColor, Color.alpha(textColor) / 3)});
        ViewCompat.setBackgroundTintList(editText, tint);
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, 0x66));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && editText.getTextCursorDrawable() != null) {
            editText.getTextCursorDrawable().mutate().setTint(accentColor);
        }
    }
}
