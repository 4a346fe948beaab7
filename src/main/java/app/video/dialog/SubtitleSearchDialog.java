/*
 * Collects a subtitle search keyword, prefilled with the video's title, together with the
 * preferred subtitle languages, then starts a search and hands off to a progress dialog. The
 * language line is rebuilt from each LanguageChangedEvent received over EventBus between
 * onCreateView and onDestroyView, and the languages field keeps the latest list for the request.
 * The attribution line and the language line both carry LinkSpans that report clicks to this
 * dialog's onClick. The restoreVideoOnDismiss flag keeps playback stopped once a search has been
 * started.
 */
package app.video.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.view.commen.AutoClearEditText;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.country.Language;

import free.mediaplayer.hd.video.player.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import app.base.BaseDialog2;
import org.greenrobot.eventbus.EventBus;
import dialog.DialogBuilder;
import app.event.LanguageChangedEvent;
import app.player2.AudioController;
import app.settings.MediaUtils;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.subtitle.LanguagePrefs;
import app.subtitle.SubtitleDownloader;
import app.text.LinkSpan;
import app.util.EditTextUtil;
import util.Logger;
import app.util.ToastUtil;

public class SubtitleSearchDialog extends BaseDialog2 implements View.OnClickListener {
    private MediaItem mediaItem;
    private TextView languageView;
    private TextView sourceView;
    private List<Language> languages;
    private AutoClearEditText editText;
    private boolean restoreVideoOnDismiss = true;

    public static SubtitleSearchDialog newInstance(MediaItem videoItem) {
        SubtitleSearchDialog dialog = new SubtitleSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", videoItem);
        dialog.setArguments(bundle);
        return dialog;
    }
    
    @SuppressLint("StringFormatInvalid")
    private CharSequence buildSourceLinkText() {
        // If the localized text lacks the domain, indexOf returns -1, and the span falls back to
        // the start of the text, covering as many characters as the domain has, so a link is still
        // shown.
        String attribution =
                getContext().getResources().getString(
                        R.string.subtitle_search_from, "www.opensubtitles.org");
        SpannableStringBuilder builder = new SpannableStringBuilder(attribution);
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getTheme().getThemeColor());
        linkSpan.setClickListener(this);
        int attributionStart = attribution.indexOf("www.opensubtitles.org");
        if (attributionStart < 0) {
            attributionStart = 0;
        }
        builder.setSpan(linkSpan, attributionStart,
                attributionStart + "www.opensubtitles.org".length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }
    

    
    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            // The cast assumes any view tagged "dialogEditText" is an EditText; its link color,
            // text and accent colors and cursor all follow the theme.
            EditText edit = (EditText) view;
            edit.setLinkTextColor(theme.getThemeColor());
            EditTextUtil.setColors(edit, theme.getTextColor(), theme.getThemeColor());
            MediaUtils.setCursorColor(edit, theme.getThemeColor());
            return true;
        }

        if ("dialogView".equals(tag)) {
            if (view instanceof TextView) {
        
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            }
        }

        return super.applyViewTheme(theme, tag, view);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_search_from: {
                sourceView.setText(sourceView.getText());
                Uri uri = Uri.parse("https://www.opensubtitles.org");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Passing the package name as the browser's application id lets a browser reuse
                // one window for links from this app.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
                // A failure to start an activity for the link is swallowed here and logged only in
                // debug builds.
                try {
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    if (Logger.DEBUG) {
                        Logger.log("Exception",ex.toString());
                    }
                }
                break;
            }
            case R.id.subtitle_cancel: {
                dismissAllowingStateLoss();
                break;
            }
            case R.id.subtitle_confirm: {
                String text = EditTextUtil.getText(editText, true);
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(activity,R.string.equize_edit_input_error);
					// Empty input keeps the dialog open with an error toast.
					return;
                } else {
                    SubtitleRequest request = new SubtitleRequest()
                            .setMediaItem(mediaItem)
                            .setLanguages(languages)
                            .setKeyword(text)
                            .setAppId("YOUR_OPENSUBTITLES_APP_ID");
                    SubtitleProgressDialog.newInstance(request, null).show(getFragmentManager(),
                            null);
                    SubtitleDownloader.searchSubtitles(request);
                    showToast(activity, getString(R.string.subtitle_searching));
                    // Cleared before dismissing so the onDismiss check sees it and does not resume
                    // playback while the search runs.
                    restoreVideoOnDismiss = false;
                    dismissAllowingStateLoss();
                }
                break;
            }
            case R.id.subtitle_language: {
                SubtitleLanguageDialog.newInstance().show(getFragmentManager(), null);
                // The language line is updated only when a LanguageChangedEvent is handled, not by
                // this call.
                languageView.setText(languageView.getText());
                break;
            }
            default:
                break;
        }
    }

    public void showToast(Activity activity,String message) {
        ToastUtil.show(activity, message);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mediaItem = getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_subtitle_download, null);
        sourceView = (TextView) view.findViewById(R.id.subtitle_search_from);
        sourceView.setMovementMethod(LinkMovementMethod.getInstance());
        sourceView.setText(buildSourceLinkText());
        languageView = (TextView) view.findViewById(R.id.subtitle_language);
        languageView.setMovementMethod(LinkMovementMethod.getInstance());
        editText = (AutoClearEditText) view.findViewById(R.id.subtitle_edit);
        EditTextUtil.setMaxLength(editText, 80);
        // Requires a non-null "video" argument, since its title is read here.
        editText.setText(mediaItem.getTitle());
        view.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        view.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view, this);
        // Calling the handler directly fills the line and the languages field from saved
        // preferences before any event arrives, so confirm has a list even if no event ever comes.
        onSubtitleLanguageChanged(new LanguageChangedEvent(LanguagePrefs.getPreferredLanguages()));
        // Registration here pairs with the unregister in onDestroyView, so a recreated view
        // registers again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Playback resumes only when no search was started and the player reports it was stopped
        // by the user.
        if (restoreVideoOnDismiss
                && activity instanceof VideoPlayActivity
                && ((VideoPlayActivity) activity).isStoppedByUser()) {
            AudioController.getInstance().playOrStart();
        }
    }

    @Subscribe
    public void onSubtitleLanguageChanged(LanguageChangedEvent event) {
        String text = getContext().getResources().getString(R.string.subtitle_language) + ": ";
        int index = text.length();
        languages = event.getLanguages();
        // Commas go between names only, never after the last one.
        for (int i = 0; i < languages.size(); i++) {
            text += languages.get(i).getName();
            if (i != languages.size() - 1) {
                text += ",";
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getTheme().getThemeColor());
        linkSpan.setClickListener(this);
        builder.setSpan(
                linkSpan,
                index, text.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        languageView.setText(builder);
    }
}
