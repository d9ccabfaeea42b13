/*
 * Dialog without a title that shows a message and a single confirm button. configure sets the text
 * and an optional callback, and the button dismisses the dialog and then runs the callback.
 */
package com.taldatix.shixi.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatix.shixi.R;

/**
 * Dialog fragment showing a message with a confirm button.
 */
public class MessageDialogFragment extends DialogFragment
		implements View.OnClickListener{

	private TextView messageText;
	private Runnable callback;
	private String message;
	
	public MessageDialogFragment(){
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	/**
	 * Returns this for chaining; the message is applied only in onCreateView, so configure must be
	 * called before the view is created.
	 */
	public MessageDialogFragment configure(String message, Runnable runnable){
		this.message = message;
		this.callback = runnable;
		return this;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if(callback != null){
			callback.run();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.normal_dialog_layout, null);
		messageText = (TextView)mainView.findViewById(R.id.dialog_message_text_id);
		messageText.setText(message);
		mainView.findViewById(R.id.sure_btn_id).setOnClickListener(this);
		return mainView;
	}
}
