/*
 * Shows a small action menu for one gradient color theme. newInstance puts the theme into
 * ArgumentCache under "colorTheme" instead of a Bundle, and onCreateContentView reads it back, so
 * the dialog must be built through newInstance. The delete entry is shown only for themes whose
 * type is 3, and tapping it closes the dialog and hands the theme to the host ThemeActivity.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.video.ThemeActivity;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseDialog;
import app.util.ArgumentCache;
import app.theme.GradientColorTheme;

public class SkinMenuDialog extends BaseDialog implements View.OnClickListener {

    private GradientColorTheme theme;

    public static SkinMenuDialog newInstance(GradientColorTheme theme) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        ArgumentCache.put("colorTheme", theme);
        return dialog;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the theme stored by newInstance; if nothing was stored under this key, the getType
        // call below has no theme to work on.
        this.theme = (GradientColorTheme) ArgumentCache.get("colorTheme", true);
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        if (this.theme.getType() == 3) {
            view.findViewById(R.id.skin_delete).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.skin_delete) {
            ((ThemeActivity) activity).saveCustomTheme(this.theme);
        }
    }
}
