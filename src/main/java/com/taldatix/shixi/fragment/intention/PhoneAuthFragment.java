/*
 * Verifies a phone number with an SMS code and collects a password before the personal-info step.
 * The get-code button checks the number's format and starts a 60-second countdown thread, which
 * posts each second to a Handler that updates the button. It then asks RegistrationManager to send
 * the code. Continue checks the password first and then asks for the code to be validated. Results
 * come back through onResult keyed by a type string. A successful "validatecode" seeds the
 * registration params, registers through LoginManager and adds PersonalInfoFragment on top. The
 * countdownRunning flag is shared with the countdown thread and is cleared to end the countdown
 * early.
 */
package com.taldatix.shixi.fragment.intention;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.TopBarFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;

/**
 * <p/>
 * 手机验证页面
 */
public class PhoneAuthFragment extends TopBarFragment implements TextWatcher,RegistrationManager.ResultListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private ScrollView scrollView;
    private Button continueButton;
    private Button getCodeButton;
    private ImageButton showPasswordButton;
    /**
     * Shared by the send-code and validate requests, and dismissed at the start of onResult.
     */
    ProgressDialog progressDialog;
    /**
     * Each tap flips this flag. With it true the field uses masked password input, and with it
     * false the text is visible.
     */
    boolean passwordVisible;

    /**
     * Captured when continue is tapped, so onResult uses the values that were sent rather than any
     * later edits.
     */
    private String phoneNumber, verifyCode;

    /**
     * Clicks go to this fragment's onClick, which changes the soft input mode. Text changes re-run
     * the continue-button check.
     */
    private void bindWatchers(EditText editView) {
        editView.setOnClickListener(this);
        editView.addTextChangedListener(this);
    }

    /**
     * 显示错误提示信息框
     * @param message 错误信息
     */
    private void showMessageDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示:");
        builder.setMessage(message);
        builder.setNeutralButton("我知道了",null);
        builder.create().show();
    }

    /**
     * 使软键盘不遮挡继续按钮,使其显示到合适的位置
     */
    private void addKeyboardListener( final View root){
        // Runs on every layout pass and is never removed. If the visible frame's bottom sits more
        // than 100 px above the root view's height, the keyboard is taken as shown and the scroll
        // view scrolls to its end so continue stays visible.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect available = new Rect();
                root.getWindowVisibleDisplayFrame(available);
                int diff = root.getRootView().getHeight() - available.bottom;

                if(diff > 100)
                {
                    //软键盘升起
                    scrollView.smoothScrollTo(0, root.getRootView().getHeight());
                }
            }
        });
    }

    /**
     * 放弃注册,给出一个选项框
     */
    private void showCancelDialog() {
        // Tapping the cancel label "继续注册" gives position -1 and only closes the alert. Tapping the
        // other option finishes the activity.
        final AlertView alertView = new AlertView("提示", "机会不等人，请三思而行～", "继续注册", new String[]{"去意已绝"}, null, getActivity(), AlertView.Style.Alert);
        alertView.setCancelable(true);
        alertView.setOnItemClickListener(new OnAlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if(position == -1)
                    alertView.dismiss();
                else
                    getActivity().finish();
            }
        });
        alertView.show();
    }

    private void togglePasswordVisibility() {
        if(passwordVisible) {
            passwordVisible = false;
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordButton.setImageResource(R.drawable.icon_register_hide_pass);
        } else {
            passwordVisible = true;
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordButton.setImageResource(R.drawable.icon_register_show_pass);
        }

        // Changing the input type can move the caret, so it is put back at the end of the text.
        int pos = passwordEdit.getEditableText().length();
        passwordEdit.setSelection(pos);
    }

    // 计时器显示
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what > 0) {
                getCodeButton.setText(msg.what + "秒后重获");
                getCodeButton.setBackgroundResource(R.drawable.send_code_btn_grey_bg);
            } else {
                getCodeButton.setText("获取验证码");
                getCodeButton.setBackgroundResource(R.drawable.blue_stroke_btn_bg);
            }
        }
    };

    /**
     * Set by the countdown thread. onResult clears it on a failed send, and onDestroy clears it,
     * which ends the loop within about a second.
     */
    private boolean countdownRunning = false;
    /**
     * Non-null while a countdown runs, which makes it the cooldown guard for repeat requests. The
     * thread sets it back to null when it ends.
     */
    private Thread countdownThread;
    // 获取验证码,更新时间
    private void requestVerifyCode() {
        hideKeyboard();
        String phone = phoneEdit.getEditableText().toString();

        if(CommonUtils.isPhone(phone)) {
            // The countdown starts before the request is sent, so the button counts down at once.
            // A tap during the countdown only shows the interval toast.
            if (countdownThread == null) {
                countdownThread = new Thread(countdownTask);
                countdownThread.start();
                progressDialog = ProgressDialog.show(getActivity(), "提示", "正在发送验证码到该手机");
                RegistrationManager.getInstance().sendVerifyCode(phone,this);
            } else {
                CommonUtils.showToast("两次请求间隔太短",getActivity());
            }
        } else {
            CommonUtils.showToast("手机号格式不正确",getActivity());
        }

    }

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownRunning = true;

            // Posts 60 down to 1, sleeping one second after each, so the full countdown lasts
            // about 60 seconds. The flag is checked once per iteration.
            for(int i = 60; i > 0 && countdownRunning; -- i) {
                countdownHandler.sendEmptyMessage(i);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Always posts 0 and clears the thread field, so the button is restored and the next
            // request is allowed even after an early stop.
            countdownRunning = false;
            countdownHandler.sendEmptyMessage(0);
            countdownThread = null;
        }
    };

    // 继续按钮,验证手机验证码是否正确
    private void verifyPhoneCode() {
        hideKeyboard();

        phoneNumber = phoneEdit.getEditableText().toString();
        verifyCode = codeEdit.getEditableText().toString();
        if(TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.showToast("手机号不能为空" , getActivity());
        } else if(TextUtils.isEmpty(verifyCode)) {
            CommonUtils.showToast("验证码不能为空" , getActivity());
        } else {
            progressDialog = ProgressDialog.show(getActivity(), "提示", "正在验证信息");
            RegistrationManager.getInstance().validateCode(phoneNumber,verifyCode,this);
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            imm.hideSoftInputFromWindow( phoneEdit.getApplicationWindowToken(), 0 );
            imm.hideSoftInputFromWindow(codeEdit.getApplicationWindowToken() , 0);
            imm.hideSoftInputFromWindow(passwordEdit.getApplicationWindowToken() , 0);
        }
    }

    /**
     * 检查输入的密码是否合法
     * @return true 合法,false 不合法
     */
    private boolean checkPasswordValid() {
        String password = passwordEdit.getEditableText().toString();
        if(TextUtils.isEmpty(password)) {
            CommonUtils.showToast("密码不能为空" , getActivity());
            return false;
        } else if(!password.matches("^[0-9A-Za-z]{6,20}$")) {
            CommonUtils.showToast("密码必须是6到20位的字母与数字" , getActivity());
            return false;
        }

        return true;
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        scrollView = (ScrollView)v.findViewById(R.id.scroll_view_id);

        continueButton = (Button) v.findViewById(R.id.continue_btn_id);
        continueButton.setOnClickListener(this);
        // Stays disabled until afterTextChanged sees phone, code and password all filled.
        continueButton.setEnabled(false);
        getCodeButton = (Button)v.findViewById(R.id.get_code_btn_id);
        getCodeButton.setOnClickListener(this);
        phoneEdit = (EditText) v.findViewById(R.id.phone_number_edit_id);
        codeEdit = (EditText)v.findViewById(R.id.code_edit_id);
        passwordEdit = (EditText)v.findViewById(R.id.pass_edit_id);
        bindWatchers(phoneEdit);
        bindWatchers(codeEdit);
        bindWatchers(passwordEdit);

        showPasswordButton = (ImageButton)v.findViewById(R.id.show_password_btn_id);
        showPasswordButton.setOnClickListener(this);

        // The keyboard listener is attached to the whole content view, so it can measure the
        // window's visible frame.
        addKeyboardListener(getContentView());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.continue_btn_id :
                // The password is checked locally before any network call, so a bad password never
                // triggers code validation.
                if(checkPasswordValid())
                    verifyPhoneCode();
                return;
            case R.id.phone_number_edit_id:
            case R.id.pass_edit_id:
            case R.id.code_edit_id:
                // 解决软键盘遮挡问题
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                break;
            case R.id.get_code_btn_id:
                requestVerifyCode();
                return;
            case R.id.show_password_btn_id:
                togglePasswordVisibility();
                break;
        }
        super.onClick(v);
    }



    @Override
    public void goBack() {
        // Back from the top bar asks for confirmation instead of leaving right away.
        showCancelDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_number_auth;
    }

    @Override
    public void onResult(String type, boolean isSuccess, String message) {

        if(progressDialog != null)
            progressDialog.dismiss();
        if("sendcode".equals(type)) {
            // A failed send stops the countdown, so the button resets within about a second, and
            // shows the error in a dialog. A successful send changes nothing further here.
            if(!isSuccess) {
                countdownRunning = false;
                showMessageDialog(message);
            }
        } else if("validatecode".equals(type)) {
            if(isSuccess) {
                // Seeds the registration params with the phone and code captured at continue, then
                // adds the password.
                RegistrationManager.getInstance().initRegParams(phoneNumber , verifyCode);
                String password = passwordEdit.getEditableText().toString();
                RegistrationManager.getInstance().putParam("password" , password);
                // The raw password goes into the request params, and its lowercase MD5 hex digest
                // goes into the post data.
                RegistrationManager.getInstance().putData("password" , CommonUtils.md5(password).toLowerCase());
                // 验证成功则以验证码登录(新手机号即新账号), 个人信息页的提交需要登录, 然后转入下一个页面
                LoginManager.getInstance().register(phoneNumber, verifyCode, new LoginManager.AuthCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        LoginManager.getInstance().loginIMService();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // The back stack entry lets back return from the personal-info page to
                        // this page.
                        transaction.addToBackStack("phone");
                        transaction.add(R.id.container , new PersonalInfoFragment(), "personal")
                                .commit();
                    }

                    @Override
                    public void onFailure(Object response) {
                        CommonUtils.showToast(String.valueOf(response), getActivity());
                    }
                });
            } else {
                CommonUtils.showToast(message ,getActivity());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String phone = phoneEdit.getEditableText().toString();
        String psword = passwordEdit.getEditableText().toString();
        String code = codeEdit.getEditableText().toString();


        // Only emptiness is checked here. Phone format and password rules are checked when the
        // buttons are tapped.
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(psword) && !TextUtils.isEmpty(code))
            continueButton.setEnabled(true);
        else
            continueButton.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Reset on every view creation so the toggle always starts from the same flag state.
        passwordVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop and drops pending Handler messages, so queued updates no longer
        // reach the button after destruction.
        countdownRunning = false;
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
