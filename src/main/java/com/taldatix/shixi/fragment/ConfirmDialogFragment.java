/*
 * A two-button confirmation dialog that shows a title and reports the user's choice as true or
 * false through ConfirmCallback. setContent must be called before the dialog view is created,
 * since onCreateView reads the title then.
 */
package com.taldatix.shixi.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatix.shixi.R;

public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;

    private ConfirmCallback callback;

    /**
     * The untitled style is applied in the constructor so it is in place before the dialog is
     * created.
     */
    public ConfirmDialogFragment() {
        setStyle(STYLE_NO_TITLE, R.style.normal_dialog);
    }

    private void initViews(View parentView) {
        ((TextView) parentView.findViewById(R.id.text_title_id)).setText(title);

        parentView.findViewById(R.id.cancel_btn_id).setOnClickListener(this);
        parentView.findViewById(R.id.sure_btn_id).setOnClickListener(this);
    }

    public ConfirmDialogFragment setContent(String title, ConfirmCallback callback) {
        this.title = title;
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View view) {
        // The id is read before dismissing so the branch below still knows which button was
        // tapped.
        int viewId = view.getId();
        // close the dialog
        dismiss();
        // Any other clicked id dismisses without calling back; a null callback simply skips the
        // report.
        if (R.id.cancel_btn_id == viewId) {
            if (callback != null) callback.onResult(false);
        } else if (R.id.sure_btn_id == viewId) {
            if (callback != null) callback.onResult(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View parentView = layoutInflater.inflate(R.layout.alert_dialog_layout, null);
        initViews(parentView);
        return parentView;
    }

    public interface ConfirmCallback {
        void onResult(boolean confirm);
    }
}
