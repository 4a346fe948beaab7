/*
 * Edits or adds the lyric text of a media item and writes it to a lyric file. The item travels in
 * the Bundle, and the existing LyricInfo travels through ArgumentCache. When LyricInfo is present,
 * LrcTextBuilder turns it into text on AsyncExecutor, and BackgroundExecutor hands the result to
 * fillLyricText. OK rejects empty text, then dismisses and writes the file on a ThreadPool thread.
 * It then posts a toast and, only on success, records the file path for the item in
 * LyricFileStore.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.AsyncExecutor;
import app.base.BaseDialog2;
import lyric.LrcFileWriter;
import app.lyric.LrcTextBuilder;
import app.lyric.LyricFileStore;
import app.lrc.LyricInfo;
import app.theme.Theme;
import app.thread.ThreadPool;
import app.util.ArgumentCache;
import app.common.BackgroundExecutor;
import util.DensityUtil;
import util.DrawableUtils;
import app.util.EditTextUtil;
import app.util.ScreenUtil;
import app.util.ToastUtil;

import free.mediaplayer.hd.video.player.R;

/**
 * 歌词编辑对话框
 */
public class LrcEditDialog extends BaseDialog2 implements View.OnClickListener {
    private EditText lyricInput;

    private MediaItem mediaItem;
    /**
     * Null when the item has no lyric yet. The title then reads "add" instead of "edit", and no
     * asynchronous load takes place.
     */
    private LyricInfo lyricInfo;

    public static LrcEditDialog newInstance(MediaItem mediaItem, LyricInfo lyricInfo) {
        LrcEditDialog dialog = new LrcEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", mediaItem);
        // The LyricInfo is cached under a fixed key, even when null, instead of being put into the
        // Bundle.
        ArgumentCache.put("DialogLrcEdit_lyricText", lyricInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = (MediaItem) getArguments().getParcelable("music");
            lyricInfo = (LyricInfo) ArgumentCache.get("DialogLrcEdit_lyricText", true);
        }
        View view = inflater.inflate(R.layout.dialog_music_play_lrc_edit, null);
        view.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        lyricInput = view.findViewById(R.id.lrc_edit_input);
        if (lyricInfo != null) {
            loadLyricAsync(lyricInfo);
        } else {
            // With no lyric, the field still goes through fillLyricText so that the example hint
            // gets set.
            fillLyricText(null);
        }
        ((TextView) view.findViewById(R.id.lrc_edit_title)).setText(lyricInfo != null ? R.string.edit_lyric : R.string.add_lyric);
        return view;
    }

    /**
     * LrcTextBuilder.build runs on AsyncExecutor, and its text is passed to fillLyricText through
     * BackgroundExecutor.
     */
    private void loadLyricAsync(final LyricInfo info) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String lyric = LrcTextBuilder.build(info);
                BackgroundExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        LrcEditDialog.this.fillLyricText(lyric);
                    }
                });
            }
        });
    }

    private void fillLyricText(String lyric) {
        // Fills the field only while it is empty, so anything typed before the asynchronous text
        // arrives is kept and the late result is dropped. The hint is set only in this case too.
        if (TextUtils.isEmpty(this.lyricInput.getText())) {
            this.lyricInput.setText(lyric);
            // The hint joins the add_lyric_hint string with a sample of timestamped lines that
            // shows the expected format.
            this.lyricInput.setHint(this.activity.getString(R.string.add_lyric_hint) + "\n\nExample:\n\n[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it");
            if (lyric != null && lyric.length() > 0) {
                // Posted so that the cursor moves to the start only after the new text has been
                // applied.
                this.lyricInput.post(new Runnable() {
                    @Override
                    public void run() {
                        LrcEditDialog.this.lyricInput.setSelection(0);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on each resume so the input is ready for typing.
        this.lyricInput.requestFocus();
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getSecondaryTextColor());
            // This call replaces the hint color set just above, so hints end up at about 30%
            // opacity (0x4D is 77 of 255): black on light themes, white on dark ones.
            editText.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            // ColorDrawable(0) gives the field a fully transparent background.
            DrawableUtils.setBackground(view, new ColorDrawable(0));
            return true;
        } else if (!"dialogEditTextBackground".equals(tag)) {
            return super.applyViewTheme(theme, tag, view);
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // A 1dp outline at about 15% black (0x26) on light themes or 30% white (0x4D) on dark
            // ones, with 2dp rounded corners.
            gradientDrawable.setStroke(DensityUtil.dp2px(view.getContext(), 1.0f), theme.isLightTheme() ? 0x26000000 : 0x4DFFFFFF);
            gradientDrawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 2.0f));
            DrawableUtils.setBackground(view, gradientDrawable);
            return true;
        }
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // Portrait uses 80% of the screen width and any other orientation 70% of the screen
        // height. For example, a 1080 px width gives 864 px, and a 1080 px height gives 756 px.
        if (ScreenUtil.isPortrait(newConfig)) {
            return (int) (((float) ScreenUtil.getScreenWidth(this.activity)) * 0.8f);
        }
        return (int) (((float) ScreenUtil.getScreenHeight(this.activity)) * 0.7f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            case R.id.dialog_button_clear:
                this.lyricInput.setText("");
                return;
            case R.id.dialog_button_ok:
                final String text = EditTextUtil.getText(this.lyricInput, true);
                // Empty text shows an error toast and keeps the dialog open.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(this.activity, R.string.equalizer_edit_input_error);
                    return;
                } else {
                    // The dialog closes before the write starts. The file path comes from the item
                    // and its media path, and the boolean from writeLyric decides which toast is
                    // shown.
                    dismiss();
                    ThreadPool.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            final String path = LrcFileWriter.getLyricPath(mediaItem, mediaItem.getPath());
                            final boolean saved = LrcFileWriter.writeLyric(text, path);
                            BackgroundExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (saved) {
                                        ToastUtil.show(LrcEditDialog.this.activity, R.string.audio_editor_succeed);
                                        // The path is recorded only after a successful write; a
                                        // failed save does not call LyricFileStore at all.
                                        LyricFileStore.saveLyricPath(mediaItem, path);
                                        return;
                                    }
                                    ToastUtil.show(LrcEditDialog.this.activity, R.string.save_lyric_failed);
                                }
                            });
                        }
                    });
                    return;
                }
            default:
                return;
        }
    }
}
