/*
 * Static helpers that build and show the video dialogs: settings pickers, hide, lock and unhide
 * confirmations, renaming and stream address input. Most go through DialogBuilderFactory and then
 * DialogManager or SingleChoiceDialog. The auto play and playback display dialogs build an
 * AlertDialog directly and adjust its window after show(). Each single choice picker stores the
 * clicked list position straight into VideoSettings, so item order is part of what is stored.
 * Confirmations act only in their positive listener, calling MediaOperator or MediaLibrary with
 * the arguments captured when the dialog was built.
 */
package app.video.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddMediaToPrivacy;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.bookmark.Bookmark;
import util.DrawableUtils;
import helper.AppWallHelper;
import dialog.DialogManager;
import dialog.DialogBuilder;
import app.dialog.SingleChoiceDialog;
import org.greenrobot.eventbus.EventBus;
import playevent.FastForwardEvent;
import app.library.MediaLibrary;
import operation.MediaOperator;
import app.model.IndexedItem;
import app.player2.AudioController;
import app.player2.MediaIdUtil;
import app.settings.DialogBuilderFactory;
import app.settings.FormatUtil;
import app.settings.MediaUtils;
import app.settings.OverlayPermissionHelper;
import app.settings.StreamUrlStore;
import app.settings.VideoSettings;
import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;
import app.theme.DividerStyle;
import app.util.ColorUtils;
import app.util.LockStateUtil;
import util.DrawableFactory;
import app.util.FileNameUtil;
import util.KeyboardUtils;
import app.util.ScreenUtil;
import app.util.ToastUtil;

public class VideoDialogs {
    public static boolean isUrl(String url) {
        String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        return Pattern.matches(regex, url); //uri 格式合法
    }

    /**
     * Saves the trimmed text as the bookmark title, stores it through MediaLibrary, and posts
     * IndexedItem.of(1, bookmark) on the default EventBus for any subscribers. An all-blank entry
     * is saved as an empty title, so showBookmarkRenameDialog offers its time-based default again
     * on the next open.
     */
    private static void saveBookmarkTitle(EditText editText, Bookmark bookmark, DialogInterface dialog, int which) {
        bookmark.setTitle(editText.getText().toString().trim());
        MediaLibrary.updateBookmark(bookmark);
        EventBus.getDefault().post(IndexedItem.of(1, bookmark));
        dialog.dismiss();
    }


    /**
     * Offers to turn on background play. OK stores the value 1, the index that
     * showBackgroundPlayDialog shows as its background_to_float entry. Later only dismisses.
     */
    public static void showAutoPlayDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_auto_play_layout, null);
        // setClipToOutline exists from API 21 on, so only there does the root get the shaped
        // drawable with outline clipping. Older versions get a flat solid color instead.
        if (Build.VERSION.SDK_INT >= 21) {
            view.findViewById(R.id.root).setClipToOutline(true);
            view.findViewById(R.id.root).setBackground(DrawableUtils.getDrawable(activity, R.drawable.shape_auto_play_bg));
        } else {
            view.findViewById(R.id.root).setBackgroundColor(0xff262626);
        }
        TextView tvOpen = view.findViewById(R.id.btn_ok);
        TextView tvCancel = view.findViewById(R.id.btn_later);

        // Both buttons take the theme color for text and a ripple background built from the
        // theme's ripple color, read once when the dialog is built.
        tvOpen.setBackground(DrawableFactory.createItemBackground(0, ThemeManager.getInstance().getTheme().getRippleColor()));
        tvOpen.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());

        tvCancel.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
        tvCancel.setBackground(DrawableFactory.createItemBackground(0, ThemeManager.getInstance().getTheme().getRippleColor()));
        builder.setView(view);

        // The dialog is created before the click listeners so the anonymous classes can capture it
        // and dismiss it.
        AlertDialog dialog = builder.create();
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoSettings.getInstance().setBackgroundPlay(1);
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window is fetched before show(), but its background and width are changed after
        // show(). The transparent background lets the root's own drawable form the visible edges.
        Window window = dialog.getWindow();
        dialog.show();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is 80 percent of the screen width, truncated to int. A 1080 pixel screen gives
        // 864.
        attributes.width = (int) (ScreenUtil.getScreenWidth(activity) * 0.8f);
        window.setAttributes(attributes);
    }

    /**
     * The chosen list position is stored as is, so reordering or inserting items changes what
     * already saved values mean. The settings screen also asks for the overlay permission and
     * updates its summary; the player, which already holds the permission, only stores the choice.
     */
    public static void showBackgroundPlayDialog(final Activity activity) {
        SingleChoiceDialog.Builder builder = DialogBuilderFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.background_play_title);
        List<String> items = new ArrayList<>(3);
        items.add(activity.getString(R.string.background_stop));
        items.add(activity.getString(R.string.background_to_float));
        items.add(activity.getString(R.string.background_to_audio));
        // The stored setting is used directly as the checked index. The auto play dialog writes 1,
        // which lands on the floating window entry here.
        builder.checkedIndex = VideoSettings.getInstance().getBackgroundPlay();
        builder.items = items;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The floating window option needs the overlay permission first
                if (position == 1 && !OverlayPermissionHelper.hasPermission(activity)
                        && activity instanceof VideoSettingsActivity) {
                    ((VideoSettingsActivity) activity).requestPermission();
                    // Returning here leaves the stored setting as it was. Any other activity skips
                    // this branch and stores position 1 at once.
                    return;
                }
                VideoSettings.getInstance().setBackgroundPlay(position);
                if (activity instanceof VideoSettingsActivity) {
                    ((VideoSettingsActivity) activity).updateBackgroundText();
                }
                AppWallHelper.refresh();
            }
        };
        SingleChoiceDialog.show(activity, builder);
    }

    /**
     * Nothing is deleted unless OK is pressed. The list is captured by reference, so it is read at
     * click time. Only the label is set for Cancel here.
     */
    public static void showDeleteDuplicateDialog(final Activity activity, final List<MediaItem> items) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.delete_duplicate_files_dialog_title);
        builder.message = activity.getString(R.string.delete_video);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaOperator.deleteItems(activity, items, 1, false, true);
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    /**
     * Lets the user choose which overlays show during playback and whether they sit at the top or
     * the bottom. Tapping only changes each view's selected state. VideoSettings is written only
     * by OK, so cancel, back or a tap outside discard every change.
     */
    public static void showPlaybackDisplayDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.layout_playback_display_dialog, null);
        View rootLayout = view.findViewById(R.id.layout_display_root);

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        final ImageView buttonShowRemaining = view.findViewById(R.id.image_remaining);
        final ImageView buttonShowCurrentTime = view.findViewById(R.id.image_clock);
        final ImageView buttonShowBattery = view.findViewById(R.id.image_battery);
        final ImageView buttonPlaybackDisplay_top = view.findViewById(R.id.image_top);
        final ImageView buttonPlaybackDisplay_bottom = view.findViewById(R.id.image_bottom);


        buttonShowRemaining.setSelected(VideoSettings.getInstance().isShowRemaining());
        buttonShowCurrentTime.setSelected(VideoSettings.getInstance().isShowCurrentTime());
        buttonShowBattery.setSelected(VideoSettings.getInstance().isShowBattery());
        buttonPlaybackDisplay_top.setSelected(VideoSettings.getInstance().isShowTop());

        // Top and bottom act as a two-way choice. Bottom starts as the inverse of the stored top
        // flag, and only the top view's state is ever saved.
        buttonPlaybackDisplay_bottom.setSelected(!VideoSettings.getInstance().isShowTop());

        // Each of the two handlers selects its own side and clears the other, so exactly one stays
        // selected however often they are tapped.
        buttonPlaybackDisplay_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPlaybackDisplay_top.setSelected(true);
                buttonPlaybackDisplay_bottom.setSelected(false);
            }
        });
        buttonPlaybackDisplay_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPlaybackDisplay_top.setSelected(false);
                buttonPlaybackDisplay_bottom.setSelected(true);
            }
        });

        // The three overlay toggles flip independently of each other and of the position pair.
        buttonShowRemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !buttonShowRemaining.isSelected();
                buttonShowRemaining.setSelected(selected);
            }
        });

        buttonShowCurrentTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !buttonShowCurrentTime.isSelected();
                buttonShowCurrentTime.setSelected(selected);
            }
        });

        buttonShowBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !buttonShowBattery.isSelected();
                buttonShowBattery.setSelected(selected);
            }
        });

        // Every toggle gets the same dialogCheckBox tint from the current theme, so selected and
        // unselected states use theme colors.
        LockStateUtil.applyCheckBoxTint(ThemeManager.getInstance().getTheme(), "dialogCheckBox", buttonShowRemaining);
        LockStateUtil.applyCheckBoxTint(ThemeManager.getInstance().getTheme(), "dialogCheckBox", buttonShowCurrentTime);
        LockStateUtil.applyCheckBoxTint(ThemeManager.getInstance().getTheme(), "dialogCheckBox", buttonShowBattery);
        LockStateUtil.applyCheckBoxTint(ThemeManager.getInstance().getTheme(), "dialogCheckBox", buttonPlaybackDisplay_top);
        LockStateUtil.applyCheckBoxTint(ThemeManager.getInstance().getTheme(), "dialogCheckBox", buttonPlaybackDisplay_bottom);

        // Returns true for views styled dialogView, recoloring only the TextViews among them with
        // the theme's text color. Every other style returns false.
        ThemeManager.getInstance().applyTheme(view, new ThemeListener() {
            @Override
            public boolean applyViewTheme(Theme theme, Object style, View view) {
                if ("dialogView".equals(style)) {
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(theme.getTextColor());
                    }
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.text_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads all four states at the moment OK is pressed. The bottom view need not be
                // saved because it always mirrors top.
                VideoSettings.getInstance().setShowBattery(buttonShowBattery.isSelected());
                VideoSettings.getInstance().setShowCurrentTime(buttonShowCurrentTime.isSelected());
                VideoSettings.getInstance().setShowRemaining(buttonShowRemaining.isSelected());
                VideoSettings.getInstance().setShowTop(buttonPlaybackDisplay_top.isSelected());
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is 90 percent of the screen, with the multiply done first. A 1075 pixel screen
        // gives 1075*9/10 = 967 instead of 1075/10*9 = 963. The height wraps the content.
        dialog.getWindow().setLayout(ScreenUtil.getScreenWidth(activity) * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        // From API 21 on, the root turns transparent and the theme's popup menu drawable becomes
        // the window background. Before that, the root is painted solid black or white to match a
        // dark or light theme.
        if (Build.VERSION.SDK_INT >= 21) {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(ThemeManager.getInstance().getTheme().getPopupMenuDrawable());
        } else {
            rootLayout.setBackgroundColor(ThemeManager.getInstance().getTheme().isDarkTheme() ? Color.BLACK : Color.WHITE);
        }
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The six labels run from fast_5s to fast_60s, and the stored value is the list index, not a
     * number of seconds. Picking the third entry stores 2, updates the row with 2 and posts
     * FastForwardEvent(2).
     */
    public static void showFastForwardDialog(VideoSettingsActivity activity) {
        SingleChoiceDialog.Builder builder = DialogBuilderFactory.createListBuilder(activity);
        List<String> items = new ArrayList<>(5);
        items.add(activity.getString(R.string.fast_5s));
        items.add(activity.getString(R.string.fast_10s));
        items.add(activity.getString(R.string.fast_15s));
        items.add(activity.getString(R.string.fast_20s));
        items.add(activity.getString(R.string.fast_30s));
        items.add(activity.getString(R.string.fast_60s));

        // Of the pickers here, only this one sets a check icon selector for its rows.
        builder.iconRes = R.drawable.vector_single_check_selector;
        builder.checkedIndex = VideoSettings.getInstance().getFastForwardTime();
        builder.items = items;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored, then handed to the settings row and to the EventBus event,
                // so all three see the same value.
                AppWallHelper.refresh();
                VideoSettings.getInstance().setFastForwardTime(position);
                activity.updateFastForwardText(position);
                EventBus.getDefault().post(new FastForwardEvent(position));
            }
        };
        SingleChoiceDialog.show(activity, builder);
    }

    /**
     * Items are collected from the sets only when OK is pressed, so the hide covers the folders'
     * contents at that moment.
     */
    public static void showHideMediaDialog(final Activity activity, final ArrayList<MediaSet> mediaSet) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.hide_media_dialog_title);
        builder.message = activity.getString(R.string.hide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<MediaItem> data = MediaUtils.collectMediaItems(mediaSet);
                MediaOperator.hideItems(activity, data, 1, false);
                // Only the folder edit screen has a selection to clear. Other callers just see the
                // dialog close.
                if (activity instanceof VideoFolderEditActivity) {
                    ((VideoFolderEditActivity) activity).clearSelection();
                }
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    /**
     * Purely informational, with a single OK that dismisses. Both folder hiding methods below open
     * it after a success.
     */
    public static void showHideSuccessDialog(final Activity activity) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.hide_video_list_success);
        builder.message = activity.getString(R.string.hide_video_list_success_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    public static void showHideVideoListDialog(final Activity activity, final MediaSet mediaSet) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.hide_video_list_title);
        builder.message = activity.getString(R.string.hide_video_list_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setFolderHidden returns a success flag. Only on true is AudioController
                // notified, the success dialog shown and the selection cleared. On false the
                // dialog closes with no message.
                if (MediaLibrary.setFolderHidden(mediaSet, true)) {
                    AudioController.getInstance().notifyListChanged();
                    showHideSuccessDialog(activity);
                    if (activity instanceof VideoFolderEditActivity) {
                        ((VideoFolderEditActivity) activity).clearSelection();
                    }
                }
                // Dismissal happens whatever setFolderHidden returned.
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    /**
     * Multi-set form of showHideVideoListDialog. Each set is hidden in turn inside the positive
     * listener, so nothing changes if the user cancels.
     */
    public static void showHideVideoListsDialog(final Activity activity, final List<MediaSet> mediaSets) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.hide_video_list_title);
        builder.message = activity.getString(R.string.hide_video_list_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int index = 0; index < mediaSets.size(); index++) {
                    MediaLibrary.setFolderHidden(mediaSets.get(index), true);
                }
                // Here success depends only on the list being non-empty, not on the flags
                // setFolderHidden returns.
                if (mediaSets.size() > 0) {
                    AudioController.getInstance().notifyListChanged();
                    showHideSuccessDialog(activity);
                }
                // The selection is cleared even when the list was empty.
                if (activity instanceof VideoFolderEditActivity) {
                    ((VideoFolderEditActivity) activity).clearSelection();
                }
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    public static void showVideoStreamInputDialog(Activity activity) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        // The type value 37 is also set by the other dialogs here that carry an input contentView.
        builder.type = 37;
        builder.title = activity.getString(R.string.input_video_stream_title);
        View inputView = LayoutInflater.from(activity).inflate(R.layout.dialog_video_input_stream, null);
        builder.contentView = inputView;

        final EditText editText = inputView.findViewById(R.id.et_video_stream);
        boolean isDark = ThemeManager.getInstance().getTheme().isDarkTheme();

        Drawable drawable = activity.getResources().getDrawable(R.drawable.dialog_edit_selector);
        // The last stored address prefills the field only if it is non-empty and passes isUrl.
        // TextUtils.isEmpty runs first and returns true for null, so null never reaches
        // Pattern.matches.
        String lastUrl = StreamUrlStore.getInstance().getLast(activity);

        if (!TextUtils.isEmpty(lastUrl) && isUrl(lastUrl)) {
            editText.setText(lastUrl);
        }

        // On MainActivity a query callback is registered that overwrites the field with any later
        // query passing the same two checks.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setQueryCallback(new MainActivity.QueryCallback() {
                @Override
                public void onQueryChanged(String query) {
                    if (!TextUtils.isEmpty(query) && isUrl(query)) {
                        editText.setText(query);
                    }
                }
            });
        }

        // Focusing the field selects all of its text, so typing or pasting replaces a prefilled
        // address in one step.
        editText.setSelectAllOnFocus(true);
        // The edit background selector is tinted with the theme color. Text is white or black
        // depending on the theme, and the hint and the selection highlight use the same colors at
        // half alpha.
        drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getThemeColor(), 1));
        editText.setTextColor(isDark ? Color.WHITE : Color.BLACK);
        editText.setHintTextColor(ColorUtils.withAlpha(isDark ? Color.WHITE : Color.BLACK, 0.5f));
        editText.setHighlightColor(ColorUtils.withAlpha(ThemeManager.getInstance().getTheme().getThemeColor(), 0.5f));
        editText.setBackgroundDrawable(drawable);
        KeyboardUtils.showKeyboard(editText, activity);

        TextView tvTips = inputView.findViewById(R.id.tv_stream_tips);
        // The tip text uses half-alpha white or black, like the hint, written as ARGB literals.
        tvTips.setTextColor(isDark ? (0x80ffffff) : (0x80000000));


        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        // On OK, StreamInputListener reads the field, checks it again with isUrl plus a network
        // check, and only then builds the item and starts playback through the executors.
        builder.positiveListener = new StreamInputListener(editText, activity);
        DialogManager.show(activity, builder);
    }

    /**
     * A plain notice with one OK button that only dismisses.
     */
    public static void showMixedPlaylistTipDialog(Activity activity) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.mixed_playlist_tip);
        builder.message = activity.getString(R.string.fixed_playlist_tips);
        builder.positiveText = activity.getString(R.string.ok);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    /**
     * The type is passed unchanged to MediaOperator.unhideItems, and nothing happens unless OK is
     * pressed.
     */
    public static void showUnhideMediaDialog(final Activity activity, final ArrayList<MediaItem> mediaItem, final int type) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.unhide_media_dialog_title);
        builder.message = activity.getString(R.string.unhide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaOperator.unhideItems(activity, mediaItem, type);
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    public static void showLockMediaDialog(final Activity activity, final List<MediaItem> mediaItem, final int type) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        // The title uses the song strings for type 0 and the video strings for any other type,
        // singular for exactly one item and plural otherwise, so an empty list gets the plural
        // form with 0. Three items with type 1 give lock_videos formatted with 3. The message
        // instead tests type == 1.
        final int mediaItemSize = mediaItem.size();
        builder.title = type == 0 ?
                activity.getString(mediaItemSize == 1 ? R.string.lock_song : R.string.lock_songs, mediaItem.size()) :
                activity.getString(mediaItemSize == 1 ? R.string.lock_video : R.string.lock_videos, mediaItem.size());
        builder.message = activity.getString(type == 1 ? R.string.hide_video_dialog_msg : R.string.hide_music_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fourth argument is fixed to false here, while showLockSingleDialog forwards
                // its own flag. After hiding and dismissing, AndroidUtil.end is called when the
                // caller is ActivityAddMediaToPrivacy.
                MediaOperator.hideItems(activity, mediaItem, type, false);
                dialog.dismiss();
                if (activity instanceof ActivityAddMediaToPrivacy) {
                    AndroidUtil.end(activity);
                }
            }
        };
        DialogManager.show(activity, builder);
    }

    /**
     * The field starts with the set's display name, but the target path is built from the set's
     * path.
     */
    public static void showRenameFolderDialog(final Activity activity, final MediaSet mediaSet) {
        final View inputView = LayoutInflater.from(activity).inflate(R.layout.video_layout_rename_folder, null);
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.type = 37;
        builder.contentView = inputView;
        builder.title = activity.getString(R.string.rename);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);

        final AppCompatEditText editText = inputView.findViewById(R.id.create_folder_et);
        ThemeManager.getInstance().applyStyle(editText, DividerStyle.DIALOG_EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        editText.setText(mediaSet.getDisplayName());

        Drawable drawable = activity.getResources().getDrawable(R.drawable.dialog_edit_selector);
        drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getThemeColor(), 1));
        editText.setBackgroundDrawable(drawable);
        MediaUtils.limitTextLength(editText, activity);

        editText.setSelectAllOnFocus(true);
        KeyboardUtils.showKeyboard(editText, activity);

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is used untrimmed. An empty entry shows a toast and returns without
                // dismissing.
                String name = editText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.video_folder_name_null);
                    return;
                }
                String oldPath = mediaSet.getPath();
                // The new folder sits beside the old one, so /sdcard/Movies/Trip renamed to
                // Holiday gives /sdcard/Movies/Holiday. If a file or folder already exists there,
                // a toast is shown and nothing is renamed.
                String filePath = new File(oldPath).getParent() + File.separator + name;
                if (new File(filePath).exists()) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                // The folder's items are queried before the rename, so MediaOperator gets them
                // together with the old and new paths.
                List<MediaItem> data = MediaLibrary.queryItems(1, mediaSet, false);
                MediaOperator.renameFolder(activity, data, oldPath, filePath);
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    /**
     * Stores the picked index as the resume setting, then refreshes the matching settings row. The
     * three labels must stay in the order the stored values expect.
     */
    public static void showResumePlayDialog(VideoSettingsActivity activity) {
        SingleChoiceDialog.Builder builder = DialogBuilderFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.video_setting_resume_play);
        List<String> items = new ArrayList<>(3);
        items.add(activity.getString(R.string.video_setting_resume_play_sub1));
        items.add(activity.getString(R.string.video_setting_resume_play_sub2));
        items.add(activity.getString(R.string.video_setting_resume_play_sub3));
        builder.checkedIndex = VideoSettings.getInstance().getResumePlayVideo();
        builder.items = items;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppWallHelper.refresh();
                VideoSettings.getInstance().setResumePlayVideo(position);
                activity.updateResumePlayText();
            }
        };
        SingleChoiceDialog.show(activity, builder);
    }

    /**
     * Same pattern for orientation. The index goes to VideoSettings as is, and the activity
     * redraws its orientation summary.
     */
    public static void showScreenOrientationDialog(VideoSettingsActivity activity) {
        SingleChoiceDialog.Builder builder = DialogBuilderFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.video_settings_screen_orientation);
        List<String> items = new ArrayList<>(3);
        items.add(activity.getString(R.string.video_settings_screen_orientation_case1));
        items.add(activity.getString(R.string.video_settings_screen_orientation_case2));
        items.add(activity.getString(R.string.video_settings_screen_orientation_case3));

        builder.checkedIndex = VideoSettings.getInstance().getScreenOrientation();
        builder.items = items;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppWallHelper.refresh();
                VideoSettings.getInstance().setScreenOrientation(position);
                activity.updateScreenOrientationText();
            }
        };
        SingleChoiceDialog.show(activity, builder);
    }

    /**
     * Stores the index, refreshes the row with false, then shows a toast for the choice. Index 0
     * has its own message, and indexes 1 to 4 fill toast1 with 5M, 10M, 20M and 30M.
     */
    public static void showVideoSizeDialog(VideoSettingsActivity activity) {
        SingleChoiceDialog.Builder builder = DialogBuilderFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.video_settings_video_size);
        List<String> items = new ArrayList<>(5);
        items.add(activity.getString(R.string.video_settings_video_size_case1));
        items.add(activity.getString(R.string.video_settings_video_size_case2));
        items.add(activity.getString(R.string.video_settings_video_size_case3));
        items.add(activity.getString(R.string.video_settings_video_size_case4));
        items.add(activity.getString(R.string.video_settings_video_size_case5));
        builder.checkedIndex = VideoSettings.getInstance().getVideoSize();
        builder.items = items;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppWallHelper.refresh();
                VideoSettings.getInstance().setVideoSize(position);
                activity.updateVideoSizeText(false);
                // The switch comes after the store and the refresh, so those run for every index.
                // An index with no case shows no toast.
                switch (position) {
                    case 0:
                        ToastUtil.show(activity, R.string.video_settings_video_size_toast0);
                        return;
                    case 1:
                        ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "5M"));
                        return;
                    case 2:
                        ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "10M"));
                        return;
                    case 3:
                        ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "20M"));
                        return;
                    case 4:
                        ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "30M"));
                        return;
                }
            }
        };
        SingleChoiceDialog.show(activity, builder);
    }

    /**
     * Single-item form of showUnhideMediaDialog. The item becomes a list through
     * MediaIdUtil.toList before unhideItems.
     */
    public static void showUnhideSingleDialog(final Activity activity, final MediaItem mediaItem, final int type) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.unhide_media_dialog_title);
        builder.message = activity.getString(R.string.unhide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaOperator.unhideItems(activity, MediaIdUtil.toList(mediaItem), type);
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    /**
     * The title always uses the singular string with a count of 1.
     */
    public static void showLockSingleDialog(final Activity activity, final MediaItem mediaItem, final int type, final boolean isLocked) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.title = type == 0 ? activity.getString(R.string.lock_song, Integer.valueOf(1))
                : activity.getString(R.string.lock_video, Integer.valueOf(1));
        // Here the message picks music for type 0 and video otherwise, the opposite test from
        // showLockMediaDialog.
        builder.message = activity.getString(type == 0 ? R.string.hide_music_dialog_msg : R.string.hide_video_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isLocked is forwarded to hideItems unchanged.
                MediaOperator.hideItems(activity, MediaIdUtil.toList(mediaItem), type, isLocked);
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

    public static void showBookmarkRenameDialog(final Activity activity, final Bookmark bookmark) {
        View inputView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_video_rename, null);
        EditText editText = inputView.findViewById(R.id.video_rename_edit);
        ThemeManager.getInstance().applyStyle(editText, DividerStyle.DIALOG_EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.type = 37;
        builder.title = activity.getString(R.string.rename);
        String time = FormatUtil.formatDuration(bookmark.getPosition());
        // An untitled bookmark is offered bookmark_title filled with its position formatted by
        // FormatUtil.formatDuration. A titled one shows its current title.
        editText.setText(TextUtils.isEmpty(bookmark.getTitle()) ? activity.getString(R.string.bookmark_title, time) : bookmark.getTitle());
        // Everything is selected right away, rather than on focus as in the other rename dialogs,
        // so typing replaces the whole prefill.
        Selection.selectAll(editText.getText());
        MediaUtils.limitTextLength(editText, activity);
        KeyboardUtils.showKeyboard(editText, activity);
        builder.contentView = inputView;
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        // OK goes through saveBookmarkTitle. The dismiss listener hides the keyboard on every kind
        // of close, because OK, cancel and back all end in dismissal.
        builder.positiveListener = (dialog, which) -> saveBookmarkTitle(editText, bookmark, dialog, which);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        DialogManager.show(activity, builder);
    }

    public static void showVideoRenameDialog(final Activity activity, final MediaItem mediaItem) {
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(activity);
        builder.type = 37;
        builder.title = activity.getString(R.string.rename);
        View inputView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_video_rename, null);

        final EditText editText = inputView.findViewById(R.id.video_rename_edit);
        ThemeManager.getInstance().applyStyle(editText, DividerStyle.DIALOG_EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        MediaUtils.limitTextLength(editText, activity);

        Theme theme = ThemeManager.getInstance().getTheme();

        Drawable drawable = activity.getResources().getDrawable(R.drawable.dialog_edit_selector);
        drawable.setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
        editText.setBackgroundDrawable(drawable);

        // The field shows only the base name. The extension is kept aside and appended again on
        // save, so it cannot be changed here.
        editText.setText(FileNameUtil.getBaseName(mediaItem.getPath()));
        MediaUtils.limitTextLength(editText, activity);
        builder.contentView = inputView;

        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);

        editText.setSelectAllOnFocus(true);
        KeyboardUtils.showKeyboard(editText, activity);

        // The path parts are computed once when the dialog opens, and each OK click rebuilds the
        // target from the current trimmed text. For /sdcard/a/clip.mp4 and the input " trip ", the
        // target is /sdcard/a/trip followed by the extension FileNameUtil returns.
        final String filePath = mediaItem.getPath();
        final String newPath = new File(filePath).getParent();
        final String baseName = FileNameUtil.getBaseName(filePath);
        final String extension = FileNameUtil.getExtension(filePath, true);

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newNamePath = newPath + File.separator + editText.getText().toString().trim() + extension;
                // Blank input, spaces only included, is rejected with a toast, and the dialog
                // stays open.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    ToastUtil.show(activity, R.string.input_error);
                    return;
                }
                // An unchanged name is the file itself, so it is checked before the existence test
                if (baseName.equals(editText.getText().toString().trim())) {
                    // No rename happens here, yet the same success toast is shown.
                    KeyboardUtils.hideKeyboard(editText, activity);
                    ToastUtil.show(activity, R.string.rename_success);
                    dialog.dismiss();
                    return;
                }
                // Any existing file at the target path stops the rename with a toast.
                if (new File(newNamePath).exists()) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                String filePath = newPath + File.separator + editText.getText().toString().trim() + extension;
                // The keyboard is hidden before renaming and dismissing, because this dialog sets
                // no dismiss listener that would do it.
                KeyboardUtils.hideKeyboard(editText, activity);
                MediaOperator.renameItem(activity, mediaItem, filePath);
                dialog.dismiss();
            }
        };
        DialogManager.show(activity, builder);
    }

}
