/*
 * Sets an audio file as the default ringtone. It first checks that the file exists and that the
 * app may write system settings. It then finds or creates the file's media store row, marked as a
 * ringtone, and points the ringtone setting at that row's URI. Every failure ends in the same
 * failure toast. The permission branch opens the grant screen and stops, so the call has to be
 * repeated once the grant is given.
 */
package app.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Makes an audio file the phone's ringtone.
 */
public class RingtoneHelper {

    /**
     * From Android 6 the app needs the "modify system settings" grant; without it the settings
     * screen for that grant is opened and nothing else happens.
     */
    public static void setRingtone(Activity activity, String path) {
        // A null path or missing file fails at once, before any permission prompt.
        if (path == null || !new File(path).exists()) {
            ToastUtil.show(activity, R.string.h5_ringtone_failed);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            // The package URI points the settings screen at this app.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
                ToastUtil.show(activity, R.string.h5_ringtone_permission);
            } catch (Exception e) {
                ToastUtil.show(activity, R.string.h5_ringtone_failed);
            }
            return;
        }
        // Any exception from the content resolver or from the ringtone setting ends in the failure
        // toast.
        try {
            Uri uri = findOrInsert(activity.getContentResolver(), path);
            if (uri == null) {
                ToastUtil.show(activity, R.string.h5_ringtone_failed);
                return;
            }
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.show(activity, R.string.h5_ringtone_success);
        } catch (Exception e) {
            ToastUtil.show(activity, R.string.h5_ringtone_failed);
        }
    }

    // The media store row of the file, marked as a ringtone; created when the store lacks it.
    private static Uri findOrInsert(ContentResolver resolver, String path) {
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // Rows are matched on the DATA column against the path exactly as given;
        // try-with-resources closes the cursor.
        try (Cursor cursor = resolver.query(base, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            // An existing row only has IS_RINGTONE updated, so its other columns are kept.
            if (cursor != null && cursor.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(base, cursor.getLong(0));
                resolver.update(uri, values, null, null);
                return uri;
            }
        }
        // Reached only when no row matched. Insert may return null, which the caller reports as
        // failure.
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, new File(path).getName());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
        return resolver.insert(base, values);
    }
}
