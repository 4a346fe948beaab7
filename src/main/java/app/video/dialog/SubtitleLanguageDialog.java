/*
 * Lets the user choose subtitle languages with two lists: a horizontal strip of the languages
 * already chosen, above a vertical list of every supported language. One LanguageAdapter class
 * drives both lists, told apart by a fixed view type: 0 for the chosen strip and 1 for the full
 * list. Both adapters read the shared selectedLanguages list. The holders change that list
 * directly and then refresh both adapters, so the strip and the check marks stay in step. Only the
 * confirm button saves the result and posts a LanguageChangedEvent, and it does so only when at
 * least one language is chosen.
 */
package app.video.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.country.Language;

import free.mediaplayer.hd.video.player.R;

import java.util.List;

import app.base.BaseDialog2;
import org.greenrobot.eventbus.EventBus;
import app.util.ColorUtil;
import util.DensityUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import util.ListUtils;
import app.util.ScreenUtil;
import app.widget.GridSpaceDecoration;
import app.settings.VideoSettings;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.subtitle.LanguagePrefs;
import app.event.LanguageChangedEvent;

/**
 * 字幕语言选择对话框
 * 
 * 功能：
 * - 第一栏是选中的语言列表，第二栏是所有支持的语言列表
 */
public class SubtitleLanguageDialog extends BaseDialog2 implements View.OnClickListener {

    public static SubtitleLanguageDialog newInstance() {
        return new SubtitleLanguageDialog();
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // The width is 80% of the screen width; for example, a 1080 px wide screen gives 864 px.
        return (int) (ScreenUtil.getScreenWidth(activity) * 0.8f);
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Only views tagged "dialogView" that are TextViews take the theme text color here. Any
        // other view, and a tagged view that is not a TextView, goes to the base handler.
        if ("dialogView".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            }
        }
        return super.applyViewTheme(theme, tag, view);
    }

    /**
     * The working selection shared by both adapters and all holders. Holders call add and remove
     * on it directly, and it is saved only when the user confirms.
     */
    private List<Language> selectedLanguages;
    private List<Language> allLanguages;
    private LanguageAdapter horizontalAdapter;
    private LanguageAdapter verticalAdapter;
    /**
     * Kept so a newly added language can be scrolled into view at the end of the strip.
     */
    private LinearLayoutManager horizontalLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists must be loaded before the adapters are attached, because getItemCount and
        // onBindViewHolder read these fields.
        selectedLanguages = LanguagePrefs.getPreferredLanguages();
        allLanguages = LanguagePrefs.getSupportedLanguages();

        View contentView = inflater.inflate(R.layout.dialog_subtitle_language, null);

        // 第一栏：选中的语言列表（横向）
        RecyclerView horRecycler = (RecyclerView) contentView.findViewById(R.id.subtitle_language_recycler1);
        // Puts 6 dp of spacing between the chips in the strip, with the start and end edges
        // switched off.
        GridSpaceDecoration spaceDecoration = new GridSpaceDecoration(DensityUtil.dp2px(activity, 6));
        spaceDecoration.setIncludeStartEdge(false);
        spaceDecoration.setIncludeEndEdge(false);
        horRecycler.addItemDecoration(spaceDecoration);
        horizontalLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        horRecycler.setLayoutManager(horizontalLayoutManager);
        // View type 0 makes this adapter build RemovableHolder chips from selectedLanguages.
        horizontalAdapter = new LanguageAdapter(inflater, 0);
        horRecycler.setAdapter(horizontalAdapter);

        // 第二栏：所有支持的语言列表
        RecyclerView verRecycler = (RecyclerView) contentView.findViewById(R.id.subtitle_language_recycler2);
        verRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // View type 1 makes this adapter build SelectableHolder rows from allLanguages.
        verticalAdapter = new LanguageAdapter(inflater, 1);
        verRecycler.setAdapter(verticalAdapter);

        contentView.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        // Passing this dialog lets its applyViewTheme override handle the "dialogView" tag while
        // the theme is applied.
        ThemeManager.getInstance().applyTheme(contentView, this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_cancel: {
                dismiss();
                break;
            }
            case R.id.subtitle_confirm: {
                dismiss();
                // If the selection is null or empty, nothing is saved and no event is posted, so
                // the preferences stay as they were.
                if (this.selectedLanguages != null && !this.selectedLanguages.isEmpty()) {
                    LanguagePrefs.savePreferredLanguages(this.selectedLanguages);
                    EventBus.getDefault().post(new LanguageChangedEvent(this.selectedLanguages));
                }
                break;
            }
        }

    }

    /**
     * Each instance serves only one list. The constructor's viewType decides both the data source
     * and the holder kind.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private int viewType;

        public LanguageAdapter(LayoutInflater inflater, int viewType) {
            this.inflater = inflater;
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position returns the same type, so each adapter only ever creates one kind of
            // holder.
            return viewType;
        }

        @Override
        public int getItemCount() {
            // Type 0 counts the chosen languages and any other type counts all supported
            // languages.
            return ListUtils.size((viewType == 0 ? selectedLanguages : allLanguages));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new RemovableHolder(inflater.inflate(R.layout.dialog_subtitle_language_item_horizontal, parent, false));
            } else {
                return new SelectableHolder(inflater.inflate(R.layout.dialog_subtitle_language_item_vertical, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder type matches this adapter's viewType, so the cast in each branch holds.
            if (holder.getItemViewType() == 1) {
                // select holder
                SelectableHolder selectableHolder = (SelectableHolder) holder;
                selectableHolder.bind(allLanguages.get(position));
            } else {
                // remove holder
                RemovableHolder removableHolder = (RemovableHolder) holder;
                removableHolder.bind(selectedLanguages.get(position));
            }

        }
    }

    private class SelectableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Language language;
        private TextView nameText;
        private ImageView selectIcon;

        public SelectableHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.language_item_name);
            selectIcon = (ImageView) itemView.findViewById(R.id.language_item_select);
            Theme theme = ThemeManager.getInstance().getTheme();
            nameText.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(selectIcon, ColorUtil.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            itemView.setOnClickListener(this);
        }

        /**
         * Runs on every rebind. Whether the row shows as selected comes from
         * selectedLanguages.contains, so it depends on how Language defines equality.
         */
        public void bind(Language language) {
            this.language = language;
            this.nameText.setText(language.getDisplayName());
            this.selectIcon.setSelected(selectedLanguages.contains(language));
        }

        @Override
        public void onClick(View v) {
            // Toggles on the icon's current selected state, which bind set from list membership.
            if (!selectIcon.isSelected()) {
                // select
                selectedLanguages.add(language);
                // Both adapters are refreshed because the strip's contents and the check marks in
                // the full list both come from selectedLanguages.
                horizontalAdapter.notifyDataSetChanged();
                verticalAdapter.notifyDataSetChanged();
                // A new language is appended at the end of the list, so this scrolls to its
                // position. With 3 languages chosen, the scroll target is position 2.
                horizontalLayoutManager.scrollToPosition(horizontalAdapter.getItemCount() - 1);
            } else {
                // unselect
                selectedLanguages.remove(language);
                horizontalAdapter.notifyDataSetChanged();
                verticalAdapter.notifyDataSetChanged();
            }
        }
    }

    private class RemovableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Language language;
        private TextView nameText;
        private ImageView removeIcon;

        public RemovableHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.language_item_name);
            removeIcon = (ImageView) itemView.findViewById(R.id.language_item_remove);
            removeIcon.setOnClickListener(this);

            Theme theme = ThemeManager.getInstance().getTheme();
            // Gives each chip a rounded background with a 36 dp radius. The fill is a low-alpha
            // white in night playback mode and a low-alpha black otherwise.
            DrawableUtils.setBackground(itemView, DrawableFactory.createRoundRect(DensityUtil.dp2px(itemView.getContext(), 36), VideoSettings.getInstance().isPlayingNightMode() ? 0x1AFFFFFF : 0x1A000000));
            nameText.setTextColor(theme.getSecondaryTextColor());
            ImageViewCompat.setImageTintList(removeIcon, ColorStateList.valueOf(theme.getSecondaryTextColor()));

        }

        public void bind(Language language) {
            this.language = language;
            this.nameText.setText(language.getDisplayName());
        }

        @Override
        public void onClick(View v) {
            // 点击移除
            selectedLanguages.remove(language);
            horizontalAdapter.notifyDataSetChanged();
            verticalAdapter.notifyDataSetChanged();
        }
    }

}
