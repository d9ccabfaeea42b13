/*
 * Resets a password in two steps: first it requests a verification code for an email or phone
 * account, then it submits that code with a new password. CommonUtils.isEmail decides whether each
 * builder gets the email or the phone variant. A background thread counts down 60 seconds through
 * countdownHandler to relabel the get-code button, and while that thread exists further code
 * requests are refused. Both requests share one loading dialog field, and the submit button is
 * enabled only while all three fields are non-empty.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taldatix.shixi.R;
import com.taldatix.shixi.account2.AccountRequest.AccountRequestCallback;
import com.taldatix.shixi.account2.FindPasswordRequest.FindPasswordBuilder;
import com.taldatix.shixi.account2.ResetPasswordRequest.ResetPasswordBuilder;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;

public class FindPasswordFragment extends TitleBarFragment implements
		TextWatcher {

	private EditText emailEdit;
	private EditText authCodeEdit;
	private EditText passwordEdit;
	private Button submitButton;
	private Button getCodeButton;
	/**
	 * One dialog field shared by the code request and the reset request.
	 */
	private Dialog loadingDialog3;

	@Override
	public String getTitle() {
		return "忘记密码";
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);

		emailEdit = (EditText) view.findViewById(R.id.email_edit_id);
		authCodeEdit = (EditText) view.findViewById(R.id.auth_code_edit_id);
		passwordEdit = (EditText) view.findViewById(R.id.pass_edit_id);
		submitButton = (Button) view.findViewById(R.id.submit_btn_id);
		getCodeButton = (Button) view.findViewById(R.id.get_code_btn_id);

		emailEdit.addTextChangedListener(this);
		authCodeEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);

		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		submitButton.setEnabled(false);
	}

	/**
	 * Bound to the looper of the thread that builds the fragment. msg.what carries the seconds
	 * left, and 0 restores the default label.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				getCodeButton.setText(msg.what + "秒后可重发");
			} else {
				getCodeButton.setText("获取验证码");
			}
		}

	};
	
	/**
	 * Non-null while a countdown runs. requestVerifyCode uses it as the resend lock, and the
	 * runnable clears it when the count ends.
	 */
	private Thread countdownThread;
	
	/**
	 * This is the loop condition of the countdown.
	 */
	private boolean countingDown = false;
	
	
	/**
	 * Posts 60, 59 and so on down to 1, one second apart, then 0. The button therefore shows the
	 * seconds left before the code can be resent.
	 */
	Runnable countdownRunnable = new Runnable() {
		
		@Override
		public void run() {
			countingDown = true;
			for(int i=60;i>0 && countingDown;i--){
				countdownHandler.sendEmptyMessage(i);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			countingDown = false;
			countdownHandler.sendEmptyMessage(0);
			
			countdownThread = null;
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The same watcher is attached to all three fields, so every edit rechecks the whole form.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String email = emailEdit.getEditableText().toString();
		String code = authCodeEdit.getEditableText().toString();
		String pass = passwordEdit.getEditableText().toString();

		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code)
				|| TextUtils.isEmpty(pass)) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}

	}

	/**
	 * Checks the account, code and new password in order and toasts the first one that is empty.
	 * It then sends the reset with the lowercased result of CommonUtils.md5 in place of the plain
	 * password.
	 */
	private void initBackButton() {
		String email = emailEdit.getText().toString();
		String code = authCodeEdit.getText().toString();
		String pass = passwordEdit.getText().toString();

		if (TextUtils.isEmpty(email)) {
			Toast.makeText(getActivity(), "账号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(pass)) {
			Toast.makeText(getActivity(), "新密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The new password must be 6 to 20 ASCII letters or digits. For example, "abc12" (five
		// characters) and "abc_123" (underscore) are both rejected.
		if(!pass.matches("^[0-9A-Za-z]{6,20}$")){
			CommonUtils.showToast("密码必须是6到20位的字母与数字", getActivity());
			return;
		}

		// Any earlier dialog is dismissed before a new one replaces it in the shared field.
		if (loadingDialog3 != null) {
			loadingDialog3.dismiss();
		}
		loadingDialog3 = DialogUtils.createLoadingDialog(getActivity());
		loadingDialog3.show();

		ResetPasswordBuilder builder = new ResetPasswordBuilder();
		if (CommonUtils.isEmail(email)) {
			builder.withEmailRc(email, code);
		} else {
			builder.withPhoneRc(email, code);
		}
		builder.withMd5Password(CommonUtils.md5(pass).toLowerCase());
		builder.withCallback(new AccountRequestCallback() {

			@Override
			public void onSuccess(String message) {
				loadingDialog3.hide();
				// Skips the toast and back navigation if the fragment has already detached.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "新密码设置成功", Toast.LENGTH_SHORT).show();
				getActivity().onBackPressed();
			}

			@Override
			public void onError(String message) {
				loadingDialog3.hide();
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();

			}
		});
		builder.getApi().send();
	}

	/**
	 * The countdown starts before the request is sent, so the 60-second lock applies even if the
	 * request fails.
	 */
	private void requestVerifyCode() {
		String email = emailEdit.getText().toString();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(getActivity(), "账号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (loadingDialog3 != null) {
			loadingDialog3.dismiss();
		}
		loadingDialog3 = DialogUtils.createLoadingDialog(getActivity());
		loadingDialog3.show();

		if (countdownThread == null) {
			countdownThread = new Thread(countdownRunnable);
			countdownThread.start();
			
			FindPasswordBuilder builder = new FindPasswordBuilder();
			if (CommonUtils.isEmail(email)) {
				builder.byEmail(email);
			} else {
				builder.byPhone(email);
			}

			builder.withCallback(new AccountRequestCallback() {

				@Override
				public void onSuccess(String message) {
					loadingDialog3.hide();
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onError(String message) {
					loadingDialog3.hide();
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();
				}
			});

			builder.getApi().send();
		} else {
			loadingDialog3.hide();
			CommonUtils.showToast("两次请求间隔太短", getActivity());
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_find_password_layout;
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every tap, then the two buttons are matched by id.
		super.onClick(v);
		if (v.getId() == R.id.get_code_btn_id) {
			requestVerifyCode();
		} else if (v.getId() == R.id.submit_btn_id) {
			initBackButton();
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the shared dialog so it does not outlive the fragment.
		if (loadingDialog3 != null) {
			loadingDialog3.dismiss();
		}
		super.onDestroy();
	}
}
