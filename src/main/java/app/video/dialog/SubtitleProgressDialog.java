/*
 * Shows a progress screen while a subtitle search or download runs, and turns the matching
 * EventBus result into the next UI step. Whether a SubtitleInfo was passed decides the role. A
 * null info means a search, which is answered by SubtitleListEvent. A non-null info means a
 * download, which is answered by SubtitleFileEvent. The dialog registers with EventBus in
 * onCreateView and unregisters in onDestroyView. A result is accepted only when
 * SelectionUtils.isSameItem matches it to this dialog's request.
 */
package app.video.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.video.VideoPlayActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;

import app.base.BaseDialog2;
import org.greenrobot.eventbus.EventBus;
import util.ListUtils;
import util.Logger;
import util.SelectionUtils;
import app.util.ToastUtil;
import helper.AppWallHelper;
import app.lyric.LyricFileStore;
import app.player2.AudioController;
import app.theme.Theme;
import app.theme.ThemeManager;
import org.greenrobot.eventbus.Subscribe;
import app.subtitle.SubtitleFileEvent;
import subtitleevents.SubtitleListEvent;
import util.NetworkUtil;
import app.util.LockStateUtil;

public class SubtitleProgressDialog extends BaseDialog2 {

    private SubtitleRequest request;
    private SubtitleInfo info;
    private boolean cancellable;

    public static SubtitleProgressDialog newInstance(SubtitleRequest request, SubtitleInfo info) {
        SubtitleProgressDialog dialog = new SubtitleProgressDialog();
        Bundle args = new Bundle();
        args.putParcelable("SubtitleRequest", request);
        args.putParcelable("SubtitleInfo", info);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Wraps the progress drawable with DrawableCompat so the theme color can be applied as a
        // tint. It returns true even when there is no drawable, so the base handler never touches
        // this view.
        if ("subtitleProgressBar".equals(tag)) {
            ProgressBar progressBar = (ProgressBar) view;
            Drawable drawable = progressBar.getProgressDrawable();
            if (drawable != null) {
                Drawable newDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(newDrawable, theme.getThemeColor());
                progressBar.setProgressDrawable(newDrawable);
            }
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        request = args.getParcelable("SubtitleRequest");
        info = args.getParcelable("SubtitleInfo");
        // A download can be cancelled by the user; a search cannot.
        cancellable = info != null;
        View contentView = inflater.inflate(R.layout.dialog_subtitle_progress, null);
        ThemeManager.getInstance().applyTheme(contentView, this);
        // Registration is tied to the view's lifecycle and is undone in onDestroyView.
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        // 透明背景
        return new ColorDrawable(0x00000000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cancel rules are applied in onStart, when the framework dialog exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(cancellable);
            dialog.setCanceledOnTouchOutside(cancellable);
            // 不可取消时拦截返回键
            dialog.setOnKeyListener(cancellable ? null : new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes BACK, so a search dialog cannot be closed with the
                    // back key. Other keys are not consumed.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleFileEvent event) {
        // The check on info makes only download dialogs react to download results.
        if (info != null && SelectionUtils.isSameItem(request, event.getRequest())) {
            // Allows state loss because the result can arrive after the activity has saved its
            // state.
            dismissAllowingStateLoss();
            hideProgressIndicator();
            String data = event.getPath();
            if (data != null) {
                try {
                    // Registers the downloaded file in MediaStore's Files table. DATE_ADDED is in
                    // seconds, so for example 5,000 ms becomes 5.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.TITLE, info.getTitle());
                    values.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 0);
                    values.put(MediaStore.MediaColumns.DATA, data);
                    Uri uri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)); // 扫描字幕文件
                } catch (Exception e) {
                    // A failure to register the file is printed only in debug builds. The path is
                    // still saved and the success toast is still shown.
                    if (Logger.DEBUG) e.printStackTrace();
                }
                // Stores the subtitle path against the video's path.
                LyricFileStore.savePath(event.getRequest().getVideoPath(), data);
                ToastUtil.show(activity, activity.getString(R.string.subtitle_download_succeed, event.getSubtitleInfo().getTitle()));
            } else {
                // A null path means the download failed; the toast names the subtitle's title.
                ToastUtil.show(activity, activity.getString(R.string.subtitle_download_failed, event.getSubtitleInfo().getTitle()));
            }
        }
    }

    @Subscribe
    public void onSubtitleSearchResult(SubtitleListEvent event) {
        // The null info makes only search dialogs react to search results.
        if (this.info == null && SelectionUtils.isSameItem(request, event.getRequest())) {
            dismissAllowingStateLoss();
            hideProgressIndicator();
            ArrayList<SubtitleInfo> list = event.getResults();
            if (ListUtils.size(list) > 0) {
                SubtitleResultDialog dialog = SubtitleResultDialog.newInstance(event.getRequest(), list);
                // The result dialog is added with commitAllowingStateLoss for the same reason as
                // the dismissal above.
                activity.getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
            } else {
                // An empty or missing result shows one message when the network is connected and a
                // different one when it is not.
                ToastUtil.show(activity, NetworkUtil.isConnected(activity) ? R.string.subtitle_search_failed2 : R.string.subtitle_search_failed1);
                // When the host is a VideoPlayActivity whose isStoppedByUser returns true,
                // playback is started again through playOrStart.
                if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isStoppedByUser()) {
                    AudioController.getInstance().playOrStart();
                }
            }
        }
    }

    public void hideProgressIndicator() {
        AppWallHelper.hideProgress();
    }

}
