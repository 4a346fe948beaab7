/*
 * A reusable confirmation dialog whose texts and OK action come from a DialogPresenter chosen by
 * an integer mode. Optional DeleteRequestBuilder data travels through ArgumentCache rather than
 * the arguments Bundle. onCreateView reads that data, builds the presenter from mode and data and
 * binds it. onSaveInstanceState puts the data back so a recreated dialog can read it again. The
 * presenter fills in the title, message and button through the public setters and handles the OK
 * click; the extra layout is a hidden checkbox row that it can reveal and read.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.base.BaseDialog2;
import request.DeleteRequestBuilder;
import app.dialog.binding.DialogPresenter;
import app.theme.Theme;
import app.util.ArgumentCache;
import app.util.ColorUtil;

import free.mediaplayer.hd.video.player.R;

public class CommonDialog extends BaseDialog2 implements View.OnClickListener {

    private TextView messageView;
    private TextView okButton;
    private TextView titleView;
    private View extraLayout;
    private AppCompatImageView deleteSelect;
    private View rootView;
    /**
     * Null when there are no arguments or when create returns null for the mode; the dialog then
     * dismisses itself straight away.
     */
    private DialogPresenter dialogHandler;
    private DeleteRequestBuilder dialogData;

    public static CommonDialog newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Only the mode goes into the Bundle. The data is stored in ArgumentCache under a fixed key,
     * and null data leaves the cache untouched.
     */
    public static CommonDialog newInstanceWithData(int mode, DeleteRequestBuilder data) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        if (data != null) {
            ArgumentCache.put("BaseDialogBinding_DATA", data);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_common, null);
        this.titleView = (TextView) this.rootView.findViewById(R.id.dialog_title);
        this.messageView = (TextView) this.rootView.findViewById(R.id.dialog_message);
        this.extraLayout = this.rootView.findViewById(R.id.dialog_commen_extra_layout);
        this.deleteSelect = (AppCompatImageView) this.rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden; setExtraLayoutVisible shows it, and a click on it toggles
        // the delete checkbox.
        this.extraLayout.setVisibility(View.GONE);
        this.extraLayout.setOnClickListener(this);
        this.okButton = (TextView) this.rootView.findViewById(R.id.dialog_button_ok);
        this.okButton.setOnClickListener(this);
        this.rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            final int mode = arguments.getInt("mode");
            this.dialogData = (DeleteRequestBuilder) ArgumentCache.get("BaseDialogBinding_DATA", true);
            this.dialogHandler = DialogPresenter.create(mode, this.dialogData);
        }
        if (this.dialogHandler != null) {
            // bind runs after every view field has been assigned, so the presenter may call the
            // setters from inside it.
            this.dialogHandler.bind(this);
        } else {
            // With no presenter there is nothing to show or confirm: the view is still returned,
            // but the dialog is dismissed.
            dismiss();
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        if (this.dialogHandler != null) {
            // The presenter is unbound before the base class tears the view down, while its views
            // still exist.
            this.dialogHandler.unbind(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the data again under the same key lets onCreateView of a recreated instance
        // fetch it a second time.
        if (this.dialogData != null) {
            ArgumentCache.put("BaseDialogBinding_DATA", this.dialogData);
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // Message views get the secondary text color whether they are text or images. Select boxes
        // get a state list built from the secondary text color and the raw theme color, not the
        // effective one.
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if (!"dialogSelectBox".equals(tag)) {
            return super.applyViewTheme(theme, tag, view);
        } else {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            }
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // OK does not dismiss here; whether and when to close is up to the presenter's
            // onConfirm.
            this.dialogHandler.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // Toggling the selected state flips the checkbox drawable; the presenter reads the
            // state through getDeleteSelect.
            this.deleteSelect.setSelected(!this.deleteSelect.isSelected());
        }
    }

    /**
     * These setters use views that onCreateView assigns, so they only work after it has run, as
     * they do during the presenter's bind.
     */
    public void setTitleText(String text) {
        this.titleView.setText(text);
    }

    public void setTitleRes(int textRes) {
        setTitleText(this.activity.getString(textRes));
    }

    public Activity getHostActivity() {
        return this.activity;
    }

    public AppCompatImageView getDeleteSelect() {
        return this.deleteSelect;
    }

    public boolean isExtraLayoutVisible() {
        // True only for VISIBLE; both GONE and INVISIBLE count as hidden.
        return this.extraLayout.getVisibility() == View.VISIBLE;
    }

    public void setExtraLayoutVisible(boolean visible) {
        this.extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMessageText(String message) {
        this.messageView.setText(message);
    }

    public void setMessageRes(int messageRes) {
        setMessageText(this.activity.getString(messageRes));
    }

    public void setOkButtonText(String text) {
        this.okButton.setText(text);
    }

    public void setOkButtonRes(int textRes) {
        setOkButtonText(this.activity.getString(textRes));
    }
}
