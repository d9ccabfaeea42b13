/*
 * Collects free-text feedback and sends it as the "message" part of a multipart request, adding
 * the login auth when the user is logged in. Tapping send hides the keyboard, queues the request
 * with RequestManager and at once leaves the screen. Because of that, the success toast first
 * checks for a live activity, and the failure toast uses the application context captured before
 * leaving.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.request.FeedbackRequest.FeedbackRequestBuilder;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.http.MultipartRequest;

public class FeedbackFragment extends TopBarFragment {

	private EditText feedbackEdit;
	private Button sendButton;

	/**
	 * Asks the input manager to hide the keyboard only when it reports itself active. onDestroy
	 * calls this too.
	 */
	private void hideKeyboard() {
		InputMethodManager imm;
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(feedbackEdit.getApplicationWindowToken(), 0);
		}
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);

		feedbackEdit = (EditText) view.findViewById(R.id.feedback_edit_id);
		sendButton = (Button) view.findViewById(R.id.send_btn_id);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setLeftText("意见反馈");
	}

	public void submitFeedback() {
		hideKeyboard();
		String content = feedbackEdit.getText().toString();
		// The application context is captured before leaving so the error toast still has a
		// context after the fragment detaches.
		final Context appContext = getActivity().getApplicationContext();
		FeedbackRequestBuilder builder = new FeedbackRequestBuilder();
		if (LoginManager.getInstance().isLoggedIn()) {
			builder.setAuth(LoginManager.getInstance().getUser().getAuth());
		}
		MultipartRequest request = new MultipartRequest(
				builder.asBase().getFullUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {

						FragmentActivity activity = getActivity();
						if (activity != null) {
							CommonUtils.showToast("谢谢您宝贵的意见", activity);
						}					

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(appContext, "意见反馈发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
		request.addParam("Connection", "keep-alive");
		request.getEntity().addStringPart("message",
				content);
		RequestManager.getInstance().addRequest(request);
		// Closes the screen right after queuing, without waiting for the reply.
		getActivity().onBackPressed();
	}

	@Override
	public int getLayoutId() {
		return R.layout.feed_back_layout;
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			submitFeedback();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onDestroy() {
		// The keyboard is hidden before the base teardown runs.
		hideKeyboard();
		super.onDestroy();
	}
}
