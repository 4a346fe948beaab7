/*
 * Lets the user choose where an album's artwork comes from: an online getter activity, the device
 * gallery, the set's own library artwork, or a reset to none. The AlbumData arrives through
 * fragment arguments. Clicking any option except the apply-all toggle puts it into ArgumentCache
 * under "AlbumData", so the code that handles the choice can find it later. A gallery pick comes
 * back through applyPickedArtwork, which expects the activity result passed to it. That method
 * saves the picked image on a background executor and deletes the previous artwork file when it
 * lies outside the media library.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import java.io.File;

import app.artwork.ArtworkManager;
import app.base.BaseDialog;
import app.media.AsyncExecutor;
import app.library.MediaLibrary;
import app.theme.Theme;
import app.util.ArgumentCache;
import app.util.ColorUtil;
import app.util.FileNameUtil;
import util.Logger;
import app.util.ToastUtil;

public class AlbumArtworkDialog extends BaseDialog implements View.OnClickListener {

    private AlbumData albumData;
    private ImageView applyAllCheckbox;
    /**
     * Library artwork path for sets whose type is not 1; a null path hides the matching option.
     */
    private String albumArtworkPath;

    public static AlbumArtworkDialog newInstance(AlbumData albumData) {
        AlbumArtworkDialog dialog = new AlbumArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("AlbumData", albumData);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Acts only on request code 10, the code the gallery pick in onClick uses, and only on a
     * successful result that carries data; any other result is ignored.
     */
    public static void applyPickedArtwork(final Context context, int requestCode, int resultCode, final Intent data) {
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the AlbumData that onClick cached before launching the picker; if
                    // nothing is cached, the picked image is dropped.
                    AlbumData albumData = (AlbumData) ArgumentCache.get("AlbumData", true);
                    if (albumData != null) {
                        String newPath = ArtworkManager.getPathFromUri(context, data.getData());
                        // A URI that cannot be resolved to a file path shows a toast and saves
                        // nothing.
                        if (newPath == null) {
                            ToastUtil.show(context, R.string.skin_result_null);
                            return;
                        }
                        ArtworkManager.saveArtwork(albumData, newPath);
                        if (Logger.DEBUG)
                            Log.e("DialogManageArtwork", "run newPath:" + newPath);
                        if (Logger.DEBUG)
                            Log.e("DialogManageArtwork", "run oldPath:" + albumData.getArtworkPath());
                        // The file is deleted only when it has a path and MediaLibrary does not
                        // report it as in the library, so files the library tracks are kept.
                        if (albumData.getArtworkPath() != null && !MediaLibrary.isInLibrary(albumData.getArtworkPath())) {
                            if (Logger.DEBUG)
                                Log.e("DialogManageArtwork", "run delete:" + albumData.getArtworkPath());
                            FileNameUtil.delete(new File(albumData.getArtworkPath()));
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Tints the apply-all checkbox from the text color at half alpha (128 of 255) and the
        // theme color; other tags fall through to the base theming.
        if ("dialogSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil.createColorStateList(ColorUtils.setAlphaComponent(theme.getTextColor(), 128), theme.getThemeColor()));
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // The apply-all row only gets this listener in the branch that also assigns
        // applyAllCheckbox, so the field is set here. The toggle keeps the dialog open and mirrors
        // its state into AlbumData.applyAll.
        if (view.getId() == R.id.album_apply_all) {
            applyAllCheckbox.setSelected(!applyAllCheckbox.isSelected());
            albumData.applyAll = applyAllCheckbox.isSelected();
        } else {
            // Every other option closes the dialog and caches the data, including the chosen
            // apply-all flag, for whichever screen or callback handles the choice.
            dismiss();
            ArgumentCache.put("AlbumData", albumData);
            if (view.getId() == R.id.album_from_net) {
                AndroidUtil.start(activity, ActivityAlbumGetter.class);
            } else if (view.getId() == R.id.album_from_reset) {
                // Saving a null path resets the artwork.
                ArtworkManager.saveArtwork(albumData, null);
            } else if (view.getId() == R.id.album_from_album_artwork) {
                ArtworkManager.saveArtwork(albumData, albumArtworkPath);
            } else if (view.getId() == R.id.album_from_gallery) {
                try {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Request code 10 is matched in applyPickedArtwork. If the picker cannot be
                    // started, for example because no app handles the intent, the error is only
                    // logged.
                    activity.startActivityForResult(pickIntent, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            albumData = getArguments().getParcelable("AlbumData");
        }
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        // For sets not of type 1, artwork is looked up by the album name through a MediaSet with
        // id -5; the option is shown only when a path is found.
        if (albumData.getType() != 1) {
            MediaSet mediaSet = new MediaSet(-5);
            mediaSet.setName(albumData.getName());
            albumArtworkPath = MediaLibrary.getArtPath(mediaSet);
            if (albumArtworkPath != null) {
                view.findViewById(R.id.album_from_album_artwork).setOnClickListener(this);
            } else {
                view.findViewById(R.id.album_from_album_artwork).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.album_from_album_artwork).setVisibility(View.GONE);
        }
        // The apply-all row appears only for type 1 with set id -5, -4 or -8, labelled album,
        // artist or genre in that order; set id -4, for example, shows the artist label. The
        // checkbox starts unchecked.
        if (albumData.getType() == 1 && (albumData.getSetId() == -5 || albumData.getSetId() == -4 || albumData.getSetId() == -8)) {
            TextView applyTypeText = view.findViewById(R.id.album_apply_all_type);
            if (albumData.getSetId() == -5)
                applyTypeText.setText(R.string.album_apply_all_album);
            else if (albumData.getSetId() == -4)
                applyTypeText.setText(R.string.album_apply_all_artist);
            else if (albumData.getSetId() == -8)
                applyTypeText.setText(R.string.album_apply_all_genre);
            view.findViewById(R.id.album_apply_all).setVisibility(View.VISIBLE);
            view.findViewById(R.id.album_apply_all).setOnClickListener(this);
            applyAllCheckbox = view.findViewById(R.id.apply_all_checkbox);
            applyAllCheckbox.setSelected(false);
        } else {
            view.findViewById(R.id.album_apply_all).setVisibility(View.GONE);
        }
        return view;
    }
}
