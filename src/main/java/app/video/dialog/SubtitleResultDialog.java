/*
 * Presents subtitle search results as a single-choice list and, on confirm, starts downloading the
 * chosen one next to the video. The request and result list arrive as arguments and are read in
 * onCreateView. The adapter and its row holders read the dialog's subtitles list and share the
 * selectedSubtitle field, which the confirm button then uses. Confirm closes this dialog, adds a
 * progress dialog and starts the download. Any dismissal resumes playback when the host is a
 * VideoPlayActivity stopped by the user.
 */
package app.video.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.video.VideoPlayActivity;

import free.mediaplayer.hd.video.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseDialog2;
import dialog.DialogBuilder;
import app.player2.AudioController;
import app.settings.NetworkUtils;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.subtitle.SubtitleDownloader;
import util.AppContext;
import app.util.ColorUtil;
import util.ListUtils;
import app.util.ScreenUtil;
import util.SelectionUtils;
import app.util.ToastUtil;

public class SubtitleResultDialog extends BaseDialog2 implements View.OnClickListener {
    /**
     * An inner class, so rows read the outer subtitles list and selection directly; the item count
     * comes from ListUtils.size on that list.
     */
    private class SubtitleAdapter extends RecyclerView.Adapter<SubtitleViewHolder> {
        private LayoutInflater inflater;

        public SubtitleAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        public int getItemCount() {
            return ListUtils.size(subtitles);
        }

        public void onBindViewHolder(SubtitleViewHolder holder, int position) {
            holder.bind(subtitles.get(position));
        }

        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubtitleViewHolder(
                    inflater.inflate(R.layout.dialog_subtitle_search_result_item, parent, false));
        }
    }

    private class SubtitleViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private ImageView checkBox;
        private TextView nameText;
        private SubtitleInfo subtitle;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.search_result_item_name);
            checkBox = (ImageView) itemView.findViewById(R.id.search_result_item_select);
            itemView.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getTheme();
            nameText.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(checkBox, ColorUtil.createColorStateList(
                    theme.getSecondaryTextColor(), theme.getThemeColor()));
        }

        /**
         * Builds "title language,size" with everything after the title drawn in the secondary text
         * color. Example: title "Movie", language "en" and 2048 bytes give "Movie en," followed by
         * Formatter's size text, with the span starting at index 5.
         */
        private CharSequence buildLabel(SubtitleInfo server) {
            String name = server.getTitle() ;
            String extra = " " + server.getLanguage() + "," + Formatter.formatFileSize(itemView.getContext(), server.getSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(name + extra);
            Theme theme = ThemeManager.getInstance().getTheme();
            builder.setSpan(new ForegroundColorSpan(theme.getSecondaryTextColor()), name.length(),
                    (name + extra).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        public void bind(SubtitleInfo bind) {
            subtitle = bind;
            nameText.setText(buildLabel(subtitle));
            updateSelection();
        }

        public void onClick(View v) {
            // Tapping the row that is already selected does nothing, avoiding a full list refresh.
            if (SelectionUtils.isSameItem(selectedSubtitle, subtitle) ) {
                return;
            }
            selectedSubtitle = subtitle;
            // Every row is notified because the previously selected row must lose its mark. The
            // payload variant of onBindViewHolder is not overridden, so RecyclerView's default
            // calls the two-argument version and each row rebinds fully through bind.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
        }

        private void updateSelection() {
            checkBox.setSelected(SelectionUtils.isSameItem(selectedSubtitle, subtitle));
        }
    }
    private SubtitleAdapter adapter;
    private SubtitleRequest request;
    /**
     * Stays null until the first row tap; confirm refuses to continue while it is null.
     */
    private SubtitleInfo selectedSubtitle;
    private List<SubtitleInfo> subtitles;

    public static SubtitleResultDialog newInstance(SubtitleRequest request,
            ArrayList<SubtitleInfo> servers) {
        SubtitleResultDialog dialog = new SubtitleResultDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        bundle.putParcelableArrayList("list", servers);
        dialog.setArguments(bundle);
        return dialog;
    }
    
    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {

        if ("dialogView".equals(tag)) {
            if (view instanceof TextView) {
        
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            }
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Reads the adapter, so it depends on onCreateView having run first. Fewer than five
        // results wrap their content; five or more take 80% of the screen width, e.g. 864 px on a
        // screen 1080 px wide.
        if (adapter.getItemCount() < 5) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (ScreenUtil.getScreenWidth(activity) * 0.8f);
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_cancel: {
                dismissAllowingStateLoss();
                break;
            }
            case R.id.subtitle_confirm: {
                if (selectedSubtitle != null) {
                    // This dialog closes first, then the progress dialog is added through a commit
                    // that tolerates state loss. The download is given the directory containing
                    // the video, e.g. "/sdcard/Movies/a.mkv" yields "/sdcard/Movies".
                    dismissAllowingStateLoss();
                    SubtitleProgressDialog progressDialog =
                            SubtitleProgressDialog.newInstance(request, selectedSubtitle);
                    activity.getSupportFragmentManager().beginTransaction().add(progressDialog, null).commitAllowingStateLoss();
                    SubtitleDownloader.downloadSubtitle(request, selectedSubtitle,
                            new File(request.getVideoPath()).getParent());
                    // The toast goes to whichever activity AppContext reports on top, not through
                    // this dialog, which is already being dismissed.
                    showToast(AppContext.getInstance().getTopActivity(), getString(R.string.subtitle_downloading));
                } else {
                    ToastUtil.show(activity,R.string.select_videos_is_blank);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        subtitles = getArguments().getParcelableArrayList("list");
        request = (SubtitleRequest) getArguments().getParcelable("request");
        View view = inflater.inflate(R.layout.dialog_subtitle_search_result, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.subtitle_search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new SubtitleAdapter(inflater));
        view.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        view.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resumes through AudioController only when the host is the video player and
        // isStoppedByUser reports true; other hosts are left alone.
        if (activity instanceof VideoPlayActivity
                && ((VideoPlayActivity) activity).isStoppedByUser()) {
            AudioController.getInstance().playOrStart();
        }
    }

    public void showToast(Activity activity,String message) {
        ToastUtil.show(activity, message);
    }
}
