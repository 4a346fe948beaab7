/*
 * Checks skins and the accent colour: the first-run skin picker, preset and picture skins chosen
 * from ThemeActivity, deleting a custom skin, and AccentColorDialog. restart() nulls the cached
 * ColorThemeFactory and VideoSettings singletons and ThemeManager's provider by reflection, so the
 * next getInstance reads the stored state again. That is how the tests check what is kept.
 * restart() also runs before each test, so no cached theme carries over from an earlier one.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.dialog.AccentColorDialog;
import app.settings.VideoSettings;
import app.skin.ColorMaskDrawable;
import app.theme.ColorThemeFactory;
import app.theme.GradientColorTheme;
import app.theme.ThemeManager;
import app.video.LibraryScreens;
import app.video.dialog.SkinMenuDialog;
import app.video.dialog.SkinPickerDialog;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class ThemeActivityTest extends LibraryScreens {

    /**
     * Sets a declared field to null through reflection; owner is null for a static field and the
     * instance otherwise.
     */
    private static void clear(Class<?> type, Object owner, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    /** A new start of the program: the theme and the settings are read again from storage. */
    private static GradientColorTheme restart() throws Exception {
        clear(ColorThemeFactory.class, null, "instance");
        // ThemeManager.getInstance() serves as the owner, so that instance survives and only its
        // provider field is nulled.
        clear(ThemeManager.class, ThemeManager.getInstance(), "provider");
        clear(VideoSettings.class, null, "instance");
        return (GradientColorTheme) ThemeManager.getInstance().getTheme();
    }

    @Before
    public void freshInstall() throws Exception {
        restart();
    }

    private static GradientColorTheme theme() {
        return (GradientColorTheme) ThemeManager.getInstance().getTheme();
    }

    /**
     * Returns the background of the content view's first child, which the launcher checks below
     * compare.
     */
    private static Drawable background(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground();
    }

    /** The theme list's item at an adapter position (0 is the "pick a picture" tile). */
    private static View item(ThemeActivity themes, int position) {
        RecyclerView list = themes.findViewById(R.id.recycler_view);
        // findViewByPosition only returns views the layout manager has laid out, so the window is
        // laid out first.
        layout(themes.getWindow().getDecorView());
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void presetAndPictureSkinsRestyleTheScreensAndAreKept() throws Exception {
        MainActivity launcher = launch();
        // First run: the skin picker previews a tapped skin and keeps it on OK.
        SkinPickerDialog picker = find(launcher, SkinPickerDialog.class);
        assertNotNull(picker);
        RecyclerView skins = picker.getView().findViewById(R.id.recyclerView_skin);
        layout(skins);
        // Taps the second skin in the picker, which takes effect at once, before OK is pressed.
        skins.getChildAt(1).performClick();
        TestMedia.waitFor(() -> theme().getType() == 2);
        clickDialog(launcher, SkinPickerDialog.class, R.id.dialog_button_ok);
        assertEquals(2, theme().getType());
        // OK also turns the first-run dialog off.
        assertFalse(VideoSettings.getInstance().isShowSkinDialog());

        launcher.findViewById(R.id.main_title_image_more).performClick();
        clickMenu(launcher.getString(R.string.video_left_menu_theme));
        ThemeActivity themes = open(ThemeActivity.class, next(launcher, ThemeActivity.class));
        Drawable before = background(launcher);
        item(themes, 1).performClick();                   // the first preset, a gradient
        TestMedia.waitFor(() -> theme().isGradientColorType());
        assertNotEquals(before, background(launcher));
        // The launcher's root now draws with the same drawable class as the theme's gradient.
        assertEquals(theme().getGradientDrawable().getClass(), background(launcher).getClass());

        // A picture from the image picker becomes a skin of its own, first in the list.
        File picture = TestMedia.file("Pictures/sky.png");
        // A 40 by 60 single-colour PNG is written to disk for the picker to return.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        item(themes, 0).performClick();
        // The picture tile starts a chooser wrapping a GET_CONTENT intent, and the shadow answers
        // it with the file's URI.
        Intent pick = shadowOf(themes).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestMedia.waitFor(() -> theme().getType() == 3);
        assertEquals(picture.getPath(), theme().getBitmapPath());
        // The list has 31 entries: the 30 left after the deletion below, plus the new picture
        // skin.
        assertEquals(31, ((RecyclerView) themes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        GradientColorTheme kept = restart();
        assertEquals(picture.getPath(), kept.getBitmapPath());
        // The picture skin is stored first in the factory's list.
        assertEquals(picture.getPath(), ColorThemeFactory.getInstance().getThemes().get(0).getBitmapPath());
        // The program's start loads the restored skin's picture: the relaunched launcher shows it.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity relaunched = launch();
        // The background is a ColorMaskDrawable wrapping a BitmapDrawable; the test polls until
        // its bitmap has loaded.
        TestMedia.waitFor(() -> ((BitmapDrawable) ((ColorMaskDrawable) background(relaunched))
                .getWrappedDrawable()).getBitmap() != null);

        // The custom skin's long-press menu deletes it; the default theme takes its place.
        themes = open(ThemeActivity.class, null);
        // Position 1 is the picture skin, right after the pick-a-picture tile at 0.
        item(themes, 1).performLongClick();
        clickDialog(themes, SkinMenuDialog.class, R.id.skin_delete);
        TestMedia.waitFor(() -> theme().getType() == 1);
        // The fallback equals a freshly created accent theme.
        assertEquals(ColorThemeFactory.getInstance().createAccentTheme(), theme());
        assertEquals(30, ((RecyclerView) themes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // After the deletion, no picture path survives a restart.
        assertNull(restart().getBitmapPath());
    }

    /** Nothing in the program opens the accent colour dialog; shown here as its code sets it up. */
    @Test
    public void accentColourRecoloursTheThemeAndIsKept() throws Exception {
        ThemeActivity themes = open(ThemeActivity.class, null);
        new AccentColorDialog().show(themes.getSupportFragmentManager(), null);
        settle();
        AccentColorDialog dialog = find(themes, AccentColorDialog.class);
        RecyclerView colors = dialog.getView().findViewById(R.id.accent_color_recycler);
        layout(colors);
        // Picks the third colour, so PRESET_COLORS[2] is expected below.
        colors.getChildAt(2).performClick();
        clickDialog(themes, AccentColorDialog.class, R.id.dialog_button_ok);
        assertEquals(ColorThemeFactory.PRESET_COLORS[2], theme().getThemeColor());
        assertEquals(ColorThemeFactory.PRESET_COLORS[2], restart().getThemeColor());
        // Every theme in the factory takes the new colour, not only the current one.
        assertTrue(ColorThemeFactory.getInstance().getThemes().stream()
                .allMatch(t -> t.getThemeColor() == ColorThemeFactory.PRESET_COLORS[2]));
    }
}
