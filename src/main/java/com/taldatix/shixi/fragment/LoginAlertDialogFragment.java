/*
 * Untitled dialog that offers to send the user to login; its confirm button dismisses it and opens
 * LoginActivity with SHOWLOGIN set to true.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatix.shixi.LoginActivity;
import com.taldatix.shixi.R;

public class LoginAlertDialogFragment extends DialogFragment implements View.OnClickListener {

    public LoginAlertDialogFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses before checking the id, so any click on this listener closes the dialog.
        dismiss();
        if (id == R.id.login_sure_btn_id) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("SHOWLOGIN", true);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_alert_dialog_layout, null);
        // The confirm button is the only view wired to this listener here.
        view.findViewById(R.id.login_sure_btn_id).setOnClickListener(this);
        return view;
    }

}
