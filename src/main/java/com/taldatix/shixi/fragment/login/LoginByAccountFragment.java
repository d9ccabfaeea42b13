/*
 * A username and password login screen: initViews wires the buttons to onClick, and doLogin checks
 * the fields, hashes the password and calls LoginManager.loginWithPassword with this fragment as
 * the callback. onSuccess marks the data caches ready, logs into the IM service and picks the next
 * screen, while onFailure shows the error. In parallel, onCreate binds the IM service; once it
 * connects, the fragment subscribes to EventBus so that IM login and socket events reach the
 * onEventMainThread handlers. onDestroy undoes both the subscription and the binding.
 */
package com.taldatix.shixi.fragment.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.additional.Logger;
import com.taldatix.shixi.fragment.FindPasswordFragment;
import com.taldatix.shixi.fragment.TitleBarFragment;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.taldatix.shixi.tools.cache.JobFairCache;
import com.taldatix.shixi.tools.cache.JobTypeCache;
import com.taldatix.shixi.tools.cache.TradeCache;
import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.SocketEvent;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;

import de.greenrobot.event.EventBus;

public class LoginByAccountFragment extends TitleBarFragment implements LoginManager.AuthCallback {
    /**
     * Starts false. togglePasswordVisibility flips it, and true means the field was last set to
     * the masked password input type.
     */
    private boolean passwordHidden;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageButton showPasswordButton;
    private Button loginButton;
    /**
     * Created the first time showLoading2 runs and reused after that; hideLoading2 only dismisses
     * it and never clears the field.
     */
    private Dialog loadingDialog2;

    /**
     * Stays null until the IM service connects, and loginIm skips the IM login while it is null.
     */
    private IMService imService;
    /**
     * Subscribes this fragment to EventBus only after the service is bound. The isRegistered
     * checks keep a repeated connect from registering twice and a disconnect from unregistering a
     * subscriber that was never added.
     */
    private IMServiceConnector imServiceListener = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            Logger.debug("contactUI#onIMServiceConnected");
            imService = imServiceListener.getIMService();
            if (!EventBus.getDefault().isRegistered(LoginByAccountFragment.this)) {
                EventBus.getDefault().register(LoginByAccountFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected() {
            if (EventBus.getDefault().isRegistered(LoginByAccountFragment.this)) {
                EventBus.getDefault().unregister(LoginByAccountFragment.this);
            }
        }
    };

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_fragment_login_by_account);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        usernameEdit = (EditText) contentView.findViewById(R.id.username_edit_id);
        passwordEdit = (EditText) contentView.findViewById(R.id.password_edit_id);
        loginButton = (Button) contentView.findViewById(R.id.login_btn_id);
        loginButton.setOnClickListener(this);
        showPasswordButton = (ImageButton) contentView.findViewById(R.id.show_password_btn_id);
        showPasswordButton.setOnClickListener(this);
        contentView.findViewById(R.id.btn_find_pass).setOnClickListener(this);
    }

    @Override
    public void onSuccess(Object result) {
        // Marks the four data caches as initialized, then starts the IM login with the new
        // credentials before the spinner is dismissed and navigation is chosen.
        CampusTalkCache.getInstance().initialized = true;
        JobFairCache.getCache().initialized = true;
        JobTypeCache.getInstance().initialized = true;
        TradeCache.getDefault().initialized = true;

        loginIm();
        hideLoading2();
        handleLoginResult();
    }

    @Override
    public void onFailure(Object result) {
        // The dialog is dismissed and the failure object's text is shown, and the form stays in
        // place for another try.
        hideLoading2();
        showToast(result.toString());
    }

    public void doLogin() {
        String username = usernameEdit.getEditableText().toString();
        String password = passwordEdit.getEditableText().toString();
        // Username is checked before password, so each tap shows at most one alert and makes no
        // request while either field is empty.
        if (TextUtils.isEmpty(username)) {
            showAlert("登录邮箱不能为空");
        } else if (TextUtils.isEmpty(password)) {
            showAlert("密码不能为空");
        } else {
            // An entry of exactly 32 characters is sent unchanged; anything else, such as a
            // 6-character password, is replaced by the lower-cased CommonUtils.md5 result.
            if (password.length() != 32) {
                password = CommonUtils.md5(password).toLowerCase();
            }
            showLoading2();
            // The result comes back through onSuccess or onFailure, and both dismiss the dialog
            // shown just above.
            LoginManager.getInstance().loginWithPassword(username, password, this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_by_account;
    }

    public void showToast(String text) {
        CommonUtils.showToast(text, getActivity());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.show_password_btn_id:
                togglePasswordVisibility();
                break;
            case R.id.login_btn_id:
                doLogin();
                break;
            case R.id.btn_find_pass:
                openFindPassword();
                break;
            default :
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only the binding starts here; the EventBus subscription waits for onIMServiceConnected.
        imServiceListener.connect(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first, because the disconnect callback may not run when the connector is
        // released.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        imServiceListener.disconnect(getActivity());
    }

    /**
     * A successful chat login is only logged. Auth and inner failures go to handleLoginEvent, and
     * other login events are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event) {
            case LOCAL_LOGIN_SUCCESS:
            case LOGIN_OK:
                logChatLoginSuccess();
                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_INNER_FAILED:
                handleLoginEvent(event);
                break;
        }
    }

    public void onEventMainThread(SocketEvent event) {
        switch (event) {
            case REQ_MSG_SERVER_ADDRS_FAILED:
            case CONNECT_MSG_SERVER_FAILED:
                handleSocketEvent(event);
                break;
        }
    }

    private void handleLoginEvent(LoginEvent event) {
        hideLoading2();
        // The tip looked up from ChatLauncher is shown only while LoginManager still reports a
        // logged-in user; otherwise the spinner is just dismissed.
        if (LoginManager.getInstance().isLoggedIn()) {
            String result = getString(ChatLauncher.getLoginErrorTip(event));
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleSocketEvent(SocketEvent event) {
        hideLoading2();
    }

    private void showHome(boolean skip) {
        // Returns without doing anything when the fragment is detached. skip is passed as the
        // isSkip extra, and handleLoginResult passes true only when nobody is logged in.
        if (getActivity() == null)
            return;
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("isSkip", skip);
        startActivity(intent);
        getActivity().finish();
    }

    private void openFindPassword() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.info_view_in_animation, R.anim.info_view_left_out_animation, R.anim.info_view_left_in_animation, R.anim.info_view_out_animation);
        transaction.replace(R.id.container, new FindPasswordFragment());
        // Added to the back stack under "account" so that back returns to this form;
        // commitAllowingStateLoss lets the commit go through even after the activity saved its
        // state.
        transaction.addToBackStack("account");
        transaction.commitAllowingStateLoss();
    }

    private void logout() {
        // Runs when a logged-in user's info flag is false. It resets the registration parameters
        // to nulls, opens the module detail screen and finishes the current activity.
        RegistrationManager.getInstance().initRegParams(null, null);
        CommonUtils.openModuleDetail(getActivity());
        getActivity().finish();
    }

    private void showLoading2() {
        if (loadingDialog2 == null) {
            loadingDialog2 = DialogUtils.createLoadingDialog(getActivity());
        }
        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
    }

    private void loginIm() {
        // Assumes LoginManager already holds a user, which is true once onSuccess has been called.
        String uid = LoginManager.getInstance().getUser().getUserId();
        String token = LoginManager.getInstance().getUser().getAuth();
        if (imService != null) {
            imService.getLoginManager().login(uid, token);
        }
    }

    private void hideLoading2() {
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
        }
    }

    private void handleLoginResult() {
        hideLoading2();
        // Three outcomes: logged in with the info flag goes home with skip false, logged in
        // without it goes to logout, and not logged in goes home with skip true.
        if (LoginManager.getInstance().isLoggedIn()) {
            if (LoginManager.getInstance().getUser().isInfoFlag()) {
                showHome(false);
            } else {
                logout();
            }
        } else {
            showHome(true);
        }
    }

    private void togglePasswordVisibility() {
        // First tap: passwordHidden is false, so the field becomes masked and shows the
        // show-password icon; the next tap reverses both.
        if (passwordHidden) {
            passwordHidden = false;
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordButton.setImageResource(R.drawable.icon_hide_pass);
        } else {
            passwordHidden = true;
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordButton.setImageResource(R.drawable.icon_show_pass);
        }
        // Moves the cursor back to the end of the text after the input type change.
        passwordEdit.setSelection(passwordEdit.getEditableText().length());
    }

    private void showAlert(String contents) {
        // A single-button alert with no click listener, used for the empty-field checks in
        // doLogin.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示:");
        builder.setMessage(contents);
        builder.setNeutralButton("我知道了", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void logChatLoginSuccess() {
        Log.i("tag", "chat login success");
    }

}
