/*
 * Offers lyric options for one media item: open the local lyric list, search online with an
 * editable query, reset the current lyric, or edit a lyric found by the background search.
 * Creating the view pre-fills the query with the title and starts an LrcSearchManager search with
 * this dialog as the listener. Results arrive in onLrcInfoChanged, which reveals the edit button.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricList;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseDialog2;
import app.lrc.LyricInfo;
import app.lrcsearch.LrcSearchListener;
import app.lrcsearch.LrcSearchManager;
import app.lrcsearch.LrcSearchRequest;
import app.lyric.LyricFileStore;
import app.util.EditTextUtil;
import app.util.ToastUtil;

public class LrcSearchDialog extends BaseDialog2 implements View.OnClickListener, LrcSearchListener {

    private static final String KEY_MUSIC = "music";

    private MediaItem mediaItem;

    private EditText editText;
    private TextView searchEditButton;

    /**
     * Last result of type 0 or 5; it stays null until such a result arrives and is then passed to
     * LrcEditDialog.
     */
    private LyricInfo lrcInfo;

    public static LrcSearchDialog newInstance(MediaItem mediaItem) {
        LrcSearchDialog dialog = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_MUSIC, mediaItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onLrcInfoChanged(LrcSearchRequest lrcSearchRequest, LyricInfo newLrcInfo) {
        // Skips results that come in before the view has been created.
        if (searchEditButton != null) {
            // Types 0 and 5 label the button as edit and keep the info; other types show add and
            // leave lrcInfo unchanged.
            if (newLrcInfo.getType() == 0 || newLrcInfo.getType() == 5) {
                searchEditButton.setText(R.string.equalizer_edit);
                lrcInfo = newLrcInfo;
            } else {
                searchEditButton.setText(R.string.add);
            }
            searchEditButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLrcInfoRemoved(LrcSearchRequest lrcSearchRequest) {

    }

    @Override
    public boolean isLrcInfoAccepted(LrcSearchRequest lrcSearchRequest) {
        // Accepts every search result for this request.
        return true;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                ActivityLyricList.launch(activity, mediaItem);
                break;
            case R.id.dialog_button_search_online:
                // An empty query shows a toast and opens no search screen.
                String input = EditTextUtil.getText(editText, false);
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                ActivityLrcNetSearch.launch(activity, mediaItem, input);
                break;
            case R.id.lrc_search_reset:
                LyricFileStore.resetLyric(mediaItem, null);
                break;
            case R.id.dialog_button_search_edit:
                dismiss();
                LrcEditDialog.newInstance(mediaItem, lrcInfo).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable(KEY_MUSIC);
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View reset = view.findViewById(R.id.lrc_search_reset);
        // Reset is hidden when the item has no lyric path or its path begins with "NONE".
        if (mediaItem.getLyricPath() == null || mediaItem.getLyricPath().startsWith("NONE")) {
            reset.setVisibility(View.GONE);
        } else {
            reset.setOnClickListener(this);
        }
        searchEditButton = view.findViewById(R.id.dialog_button_search_edit);
        // Hidden until the search reports a result.
        searchEditButton.setVisibility(View.GONE);
        searchEditButton.setOnClickListener(this);
        editText = (EditText) view.findViewById(R.id.edittext);

        editText.setText(mediaItem.getTitle());
        // Selecting the whole title lets typing replace it outright.
        Selection.selectAll(editText.getText());
        LrcSearchManager.search(new LrcSearchRequest(mediaItem), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the query field each time the dialog resumes.
        editText.requestFocus();
    }


}
