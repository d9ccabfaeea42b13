/*
 * Binds a phone number to the signed-in account through a code request and a code check, both sent
 * through RegistrationManager. The get-code button checks the number, starts a 60-second countdown
 * thread that posts the seconds left to a Handler that relabels the button, and asks for a code.
 * The continue button sends the phone, the code and the user's extra info as the open id. Both
 * replies come back through onResult, told apart by action string. A successful check starts the
 * IM service and goes either to HomeActivity or, after seeding registration params, to
 * PersonalInfoFragment.
 */
package com.taldatix.shixi.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.TitleBarFragment;
import com.taldatix.shixi.fragment.intention.PersonalInfoFragment;
import com.taldatix.shixi.tools.BackPressHandler;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;

public class ValidatePhoneFragment extends TitleBarFragment implements BackPressHandler, RegistrationManager.ResultListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private String phoneNumber;
    private String verifyCode;
    /**
     * Bound to the looper of the thread that builds the fragment; each message carries the seconds
     * left in what, so any positive value shows a countdown label and 0 restores the get-code
     * label.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                getCodeButton.setText(msg.what + "秒后重获");
            } else {
                getCodeButton.setText("获取验证码");
            }
        }
    };


    /**
     * Non-null while a countdown runs; initBackButton uses it to refuse a new request, and the
     * task clears it when done.
     */
    private Thread countdownThread;

    /**
     * Runs on the worker thread: posts 60, 59, down to 1 about one second apart, then 0, so a full
     * run lasts about 60 seconds and the first label reads "60秒后重获".
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            counting = true;
            for (int nCount = 60; nCount > 0 && counting; nCount--) {
                countdownHandler.sendEmptyMessage(nCount);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Order matters: the final 0 message restores the label, and only then is the thread
            // cleared so the next tap can start a new countdown.
            counting = false;
            countdownHandler.sendEmptyMessage(0);
            countdownThread = null;
        }
    };


    /**
     * Written only by the countdown task; the loop also tests it, so a false value stops the
     * countdown at the next step.
     */
    private boolean counting = false;

    /**
     * Needs a non-empty number that passes CommonUtils.isPhone. The local phoneNumber hides the
     * field, so the field is set only by submitPhoneBinding. A tap during a running countdown
     * shows a "too short" toast instead of sending.
     */
    private void initBackButton() {
        hideKeyboard();
        String phoneNumber = phoneEdit.getEditableText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.showToast("手机号不能为空", getActivity());
        } else if (!CommonUtils.isPhone(phoneNumber)) {
            CommonUtils.showToast("请填写正确的手机号", getActivity());
        } else {
            if (countdownThread == null) {
                countdownThread = new Thread(countdownTask);
                countdownThread.start();
                // The reply arrives in onResult with action "bindphoneforwechat", and its content
                // is toasted whether or not it succeeded.
                RegistrationManager.getInstance().bindPhoneForWechat(phoneNumber, this);
            } else {
                CommonUtils.showToast("两次请求间隔太短", getActivity());
            }
        }
    }

    /**
     * Keeps phone and code in fields, because onResult reads them later for initRegParams. Only
     * emptiness is checked here, not the isPhone format, and the open id comes from the user's
     * extra info.
     */
    private void submitPhoneBinding() {
        hideKeyboard();
        String openId = LoginManager.getInstance().getUser().getExtraInfo();
        phoneNumber = phoneEdit.getEditableText().toString();
        verifyCode = codeEdit.getEditableText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.showToast("手机号不能为空", getActivity());
        } else if (TextUtils.isEmpty(verifyCode)) {
            CommonUtils.showToast("验证码不能为空", getActivity());
        } else {
            // The loading view is hidden in onResult.
            showLoading();
            RegistrationManager.getInstance().validateForWechat(phoneNumber, verifyCode, openId, this);
        }
    }

    /**
     * Each field may hold the keyboard, so both window tokens are passed.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(phoneEdit.getApplicationWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(codeEdit.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_fragment_validate_phone);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        view.findViewById(R.id.continue_btn_id).setOnClickListener(this);

        getCodeButton = (Button) view.findViewById(R.id.get_code_btn_id);
        getCodeButton.setOnClickListener(this);

        phoneEdit = (EditText) view.findViewById(R.id.phone_number_edit_id);
        codeEdit = (EditText) view.findViewById(R.id.code_edit_id);
    }

    @Override
    public void onResult(String action, boolean success, String content) {
        // Runs for every action, including the code request, which never showed loading.
        hideLoading();
        if ("bindphoneforwechat".equals(action)) {
            CommonUtils.showToast(content, getActivity());
        } else if ("validateforwechat".equals(action)) {
            if (success) {
                //开启im服务
                LoginManager.getInstance().loginIMService();
                // A set info flag means the profile is filled: open HomeActivity with isSkip and
                // close this activity. Otherwise go to the personal info form.
                if(LoginManager.getInstance().getUser().isInfoFlag()) {
                    //直接跳转到首页
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("isSkip", true);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    //进入填写信息页面
                    RegistrationManager.getInstance().initRegParams(phoneNumber, verifyCode);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.info_view_in_animation, R.anim.info_view_left_out_animation, R.anim.info_view_left_in_animation, R.anim.info_view_out_animation);
                    transaction.replace(R.id.container, new PersonalInfoFragment(), "personal");
                    // The "login" back-stack entry lets back return here. commitAllowingStateLoss
                    // lets a late reply commit even after the activity state was saved.
                    transaction.addToBackStack("login");
                    transaction.commitAllowingStateLoss();
                }
            } else {
                CommonUtils.showToast(content, getActivity());
            }
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_validate_phone;
    }

    @Override
    public boolean handleBackPress() {
        LoginManager.getInstance().logout();
        CommonUtils.startLoginActivity(getActivity());
        getActivity().finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code_btn_id:
                initBackButton();
                break;
            case R.id.continue_btn_id:
                submitPhoneBinding();
                break;
            default:
                // Other ids, such as title bar buttons, go to TitleBarFragment.
                super.onClick(view);
        }
    }
}
