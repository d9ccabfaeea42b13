/*
 * The app's launch and login screen: it shows a splash image or ad, tries an automatic login with
 * the stored user, and otherwise reveals a form for phone number and SMS-code login. Navigation
 * runs through uiHandler: message 0 means "move on", and its handler either calls navigateNext or
 * shows the form, while messages 1 to 61 drive the countdown on the resend-code button. The IM
 * connector, the splash ad callback, LoginManager and RegistrationManager results, and a
 * background wait on UniversityManager all end by posting or handling message 0. The flags
 * adShown, showLoginDirectly and launchClicked, shared across these paths, decide how long to wait
 * and whether to navigate at all. The form can also open account login, WeChat login or
 * registration.
 */
package com.taldatix.shixi.fragment.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.RegisterFragmentActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.additional.Logger;
import com.taldatix.shixi.account.UserZoneTask;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;
import com.taldatix.shixi.tools.SplashAdManager;
import com.taldatix.shixi.tools.UniversityManager;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.taldatix.shixi.tools.cache.JobFairCache;
import com.taldatix.shixi.tools.cache.JobTypeCache;
import com.taldatix.shixi.tools.cache.TradeCache;
import com.taldatix.shixi.tools.user.User;
import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.SocketEvent;
import com.brivazo.tt.imservice.manager.IMReconnectManager;
import com.brivazo.tt.imservice.manager.SessionManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener, LoginManager.AuthCallback, RegistrationManager.ResultListener {

    private View launchLayout;
    private ImageView launchImage;
    private View loginLayout;
    private TextView adText;
    private View adTitleLayout;
    private ImageView skipAdButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button loginButton;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView customerTitle;
    private Dialog loadingDialog;

    private String phone, code;
    /**
     * Always true here, so automatic login depends only on a stored auth token, showLoginDirectly
     * and the user's info flag.
     */
    private boolean autoLogin = true;
    /**
     * Set from the SHOWLOGIN intent extra in onAttach, and by showLoginForm or doLogin. When true,
     * onResume shows the form instead of loading the ad, and onIMServiceConnected skips automatic
     * login.
     */
    private boolean showLoginDirectly = false;
    /**
     * True while an ad is on screen or still loading. While it is true, navigation waits out the 5
     * second ad time and login failures skip the toast.
     */
    private boolean adShown = false;
    private boolean showBack;
    /**
     * Set when the launch image is tapped; navigateNext then does nothing, because openAd has
     * already started HomeActivity.
     */
    private boolean launchClicked = false;

    /**
     * Time when showAd ran; scheduleNavigate measures the remaining ad time from it.
     */
    private long launchStartTime;

    private IMService imService;

    /**
     * Message codes: 0 goes to the next screen if logged in and otherwise reveals the form; 1 to
     * 60 set the button text to that many seconds; anything above 60 restores the get-code label.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    navigateNext();
                } else {
                    showLoginForm(true);
                }
            } else if (msg.what > 0 && msg.what <= 60) {
                getCodeButton.setText(msg.what + "秒后重获");
            } else if (msg.what > 60) {
                getCodeButton.setText("获取验证码");
            }
        }
    };
    /**
     * Cleared by a failed send or by onDestroy to stop the countdown loop early.
     */
    private boolean countdownRunning = false;
    /**
     * Non-null while a countdown is running; sendCode refuses a new request until run sets it back
     * to null.
     */
    private Thread countdownThread;
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownRunning = true;
            // Posts 60, 59, ..., 1 at one-second steps, so the button counts down for about a
            // minute. It never posts 0, which would trigger navigation, and it stops early once
            // countdownRunning is cleared.
            for (int i = 60; i > 0 && countdownRunning; i--) {
                uiHandler.sendEmptyMessage(i);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            countdownRunning = false;
            // Message 61 restores the button label, whether the loop finished or was stopped
            // early.
            uiHandler.sendEmptyMessage(61);
            countdownThread = null;
        }
    };
    private IMServiceConnector imServiceListener = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            Logger.debug("contactUI#onIMServiceConnected");
            // Registers for IM events first, then chooses between automatic login and a timed move
            // on from the splash screen.
            imService = imServiceListener.getIMService();
            if (!EventBus.getDefault().isRegistered(LoginFragment.this)) {
                EventBus.getDefault().register(LoginFragment.this);
            }
            try {
                if (imService != null) {
                    User identity = LoginManager.getInstance().getUser();
                    // Automatic login needs a stored user with an auth token, no request to show
                    // the form directly, and a set info flag. LoginManager.login then reports back
                    // through onSuccess or onFailure, and the early return skips the timer below.
                    if (identity != null && identity.getAuth() != null && autoLogin && !showLoginDirectly) {
                        if (LoginManager.getInstance().getUser().isInfoFlag()) {
                            LoginManager.getInstance().login(LoginFragment.this);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("loadIdentity failed");
            }

            // Without automatic login, message 0 fires after 5 seconds if an ad is showing or
            // loading, and after 1 second otherwise.
            if (adShown) {
                uiHandler.sendEmptyMessageDelayed(0, 5000);
            } else {
                uiHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        @Override
        public void onServiceDisconnected() {
            if (EventBus.getDefault().isRegistered(LoginFragment.this)) {
                EventBus.getDefault().unregister(LoginFragment.this);
            }
        }
    };

    public void handleIntent(Intent intent) {

    }

    @Override
    public void initViews(View contentView) {
        launchLayout = contentView.findViewById(R.id.launch_layout_id);
        launchLayout.setOnClickListener(this);
        loginLayout = contentView.findViewById(R.id.login_layout_id);

        customerTitle = (TextView) contentView.findViewById(R.id.customer_title_id);
        customerTitle.setOnClickListener(this);
        usernameEdit = (EditText) contentView.findViewById(R.id.username_edit_id);
        passwordEdit = (EditText) contentView.findViewById(R.id.password_edit_id);

        contentView.findViewById(R.id.image_back).setOnClickListener(this);
        contentView.findViewById(R.id.image_skip_ad).setOnClickListener(this);
        loginButton = (Button) contentView.findViewById(R.id.login_btn_id);
        loginButton.setOnClickListener(this);
        contentView.findViewById(R.id.register_btn_id).setOnClickListener(this);

        launchImage = (ImageView) contentView.findViewById(R.id.launch_image_id);
        adText = (TextView) contentView.findViewById(R.id.ad_text_id);
        adTitleLayout = contentView.findViewById(R.id.ad_title_layout_id);
        skipAdButton = (ImageView) contentView.findViewById(R.id.image_skip_ad);

        phoneEdit = (EditText) contentView.findViewById(R.id.phone_number_edit_id);
        codeEdit = (EditText) contentView.findViewById(R.id.code_edit_id);
        getCodeButton = (Button) contentView.findViewById(R.id.get_code_btn_id);
        getCodeButton.setOnClickListener(this);

        contentView.findViewById(R.id.text_login_by_account).setOnClickListener(this);
        contentView.findViewById(R.id.text_login_by_we_chat).setOnClickListener(this);

        // showBack is read from the intent in onCreate, which runs before the views are created.
        toggleBackButton(showBack);
    }

    @Override
    public void onSuccess(Object result) {
        // Marks the four data caches as initialized and starts the IM login with the user's id and
        // auth token.
        CampusTalkCache.getInstance().initialized = true;
        JobFairCache.getCache().initialized = true;
        JobTypeCache.getInstance().initialized = true;
        TradeCache.getDefault().initialized = true;

        imLogin();
        hideLoading();
        // With an ad up, the ad's own delayed message 0 moves on later; otherwise navigation waits
        // until UniversityManager has finished loading.
        if (!adShown) {
            waitAndNavigate();
        }
    }

    @Override
    public void onFailure(Object result) {
        hideLoading();
        // During an ad the failure is silent and message 0 is scheduled for when the ad time ends;
        // since no one is logged in, it then reveals the form. Without an ad, the error is shown
        // and the form appears at once, without animation.
        if (adShown) {
            scheduleNavigate();
        } else {
            showToast(result.toString());
            showLoginForm(false);
        }
    }

    @Override
    public void onResult(String action, boolean success, String result) {
        hideLoading();
        // Only a failed "sendcode" action is handled: the countdown is stopped so the button
        // resets, and the server text is shown. Other results only dismiss the dialog.
        if ("sendcode".equals(action) && !success) {
            countdownRunning = false;
            showAlert(result);
        }
    }

    /**
     * Reached from navigateNext when the logged-in user's info flag is false. It stores the phone
     * and code typed in the form for registration, opens the module detail screen and finishes the
     * activity.
     */
    public void doLogin() {
        showLoginDirectly = true;
        RegistrationManager.getInstance().initRegParams(phone, code);
        CommonUtils.openModuleDetail(getContext());
        getActivity().finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_layout_new;
    }

    public void showToast(String text) {
        CommonUtils.showToast(text, getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads read the same extra, so the flag is set whichever overload the
        // platform calls.
        showLoginDirectly = getActivity().getIntent().getBooleanExtra("SHOWLOGIN", false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        showLoginDirectly = getActivity().getIntent().getBooleanExtra("SHOWLOGIN", false);
    }

    @Override
    public void onClick(View view) {
        if (view == launchLayout) {
            launchClicked = true;
            openAd();
        } else if (view.getId() == R.id.image_skip_ad) {
            // Drops the pending timed message 0 and sends one at once, so skipping the ad goes
            // straight to navigation.
            uiHandler.removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        } else if (!LoginManager.getInstance().isLoginInProgress()) {
            if (customerTitle == view) {
                // The title and back views are tested before the switch because neither has a case
                // in it.
                disconnectIm();
            } else if (view.getId() == R.id.image_back){
                getActivity().onBackPressed();
            }
            switch (view.getId()) {
                case R.id.get_code_btn_id://验证码
                    sendCode();
                    break;
                case R.id.login_btn_id:
                    login();
                    break;
                case R.id.text_login_by_account://用户名密码登录
                    openAccountLogin();
                    break;
                case R.id.text_login_by_we_chat://微信登录
                    weChatLogin();
                    break;
                case R.id.register_btn_id://注册
                    startActivity(new Intent(getActivity(), RegisterFragmentActivity.class));
                    break;
                default:
                    break;
            }
        } else {
            showToast("正在登录中!");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reset on each creation, so a tap from an earlier instance cannot block navigation.
        launchClicked = false;
        imServiceListener.connect(getActivity());
        showBack = getActivity().getIntent().getBooleanExtra("backvisible", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread and removes any pending messages, so no navigation or button
        // update runs after the fragment is gone.
        countdownRunning = false;
        uiHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        imServiceListener.disconnect(getActivity());
    }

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

    /**
     * Hides the title layout, shows the skip button and starts the ad clock used by
     * scheduleNavigate.
     */
    private void showAd(Bitmap bitmap) {
        adTitleLayout.setVisibility(View.GONE);
        skipAdButton.setVisibility(View.VISIBLE);
        launchImage.setImageBitmap(bitmap);
        adText.setText(SplashAdManager.getInstance().getTitle());
        adShown = true;
        launchStartTime = System.currentTimeMillis();
    }

    private void handleLoginEvent(LoginEvent event) {
        hideLoading();
        // The error tip from ChatLauncher appears only while LoginManager still reports a
        // logged-in user.
        if (LoginManager.getInstance().isLoggedIn()) {
            String result = getString(ChatLauncher.getLoginErrorTip(event));
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleSocketEvent(SocketEvent event) {
        hideLoading();
    }

    private void showAlert(String contents) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示:");
        builder.setMessage(contents);
        builder.setNeutralButton("我知道了", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showLoginForm(boolean animate) {
        // Clearing adShown here ends the ad wait.
        adShown = false;
        // Before the views exist, the flag is set instead, and onResume shows the form later.
        if (launchLayout == null) {
            showLoginDirectly = true;
            return;
        }
        // Only switches when the layouts are not already in their final state, so repeated calls
        // do not restart the fade.
        if (loginLayout.getVisibility() != View.VISIBLE || launchLayout.getVisibility() != View.GONE) {
            launchLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            if (!animate)
                return;
            // One-second cross-fade: the launch layout fades out while the login layout fades in.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            launchLayout.startAnimation(animation);
            AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
            animation2.setDuration(1000);
            loginLayout.startAnimation(animation2);
        }
    }

    private void showHome(boolean skip) {
        // Returns when detached. The isSkip extra carries skip, which is true when no user is
        // logged in.
        if (getActivity() == null)
            return;
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("isSkip", skip);
        startActivity(intent);
        getActivity().finish();
    }

    private void sendCode() {
        hideKeyboard();
        String phone = phoneEdit.getEditableText().toString();
        if (!CommonUtils.isPhone(phone)) {
            CommonUtils.showToast("手机号格式不正确", getActivity());
        } else if (countdownThread == null) {
            countdownThread = new Thread(countdownRunnable);
            countdownThread.start();
            showLoading();
            RegistrationManager.getInstance().sendVerifyCode(phone, this);
        } else {
            CommonUtils.showToast("两次请求间隔太短", getActivity());
        }
    }

    private void login() {
        hideKeyboard();
        // phone and code are kept in fields so that doLogin can pass them to RegistrationManager
        // later.
        phone = phoneEdit.getEditableText().toString();
        code = codeEdit.getEditableText().toString();
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast("手机号不能为空", getActivity());
        } else if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast("验证码不能为空", getActivity());
        } else {
            showLoading();
            // The phone number and SMS code go to LoginManager.register, and the result comes back
            // through onSuccess or onFailure.
            LoginManager.getInstance().register(phone, code, this);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for all three text fields, because the caller may have focus in any
        // of them.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(phoneEdit.getApplicationWindowToken(), 0);
            imm.hideSoftInputFromWindow(codeEdit.getApplicationWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordEdit.getApplicationWindowToken(), 0);
        }
    }

    private void loadAd() {
        if (launchImage != null) {
            // With a cached bitmap, the ad shows at once and message 0 is posted after 5 seconds.
            Bitmap bitmap = SplashAdManager.getInstance().getCachedBitmap();
            if (bitmap != null) {
                showAd(bitmap);
                uiHandler.sendEmptyMessageDelayed(0, 5000);
            } else {
                // adShown is set before the download, so navigation waits for the ad while it
                // loads.
                adShown = true;
                SplashAdManager.getInstance().setCallback(new SplashAdManager.SplashAdCallback() {
                    @Override
                    public void onResult(boolean success, Bitmap bitmap) {
                        if (success) {
                            showAd(bitmap);
                            uiHandler.sendEmptyMessageDelayed(0, 5000);
                        } else {
                            // On failure the default image is shown without the skip button, and
                            // the screen moves on after 1 second.
                            adShown = false;
                            adTitleLayout.setVisibility(View.GONE);
                            skipAdButton.setVisibility(View.GONE);
                            launchImage.setImageResource(R.drawable.default_ad);
                            uiHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                });
                SplashAdManager.getInstance().loadSplash();
            }
        }
    }

    private void disconnectIm() {
        if (imService != null) {
        }
        // Resets the IM session and reconnect state, then fetches the user's zone before moving
        // on.
        SessionManager.getInstance().reset();
        IMReconnectManager.getInstance().reset();
        fetchZone();
    }

    private void fetchZone() {
        showLoading();
        UserZoneTask.UserZoneBuilder builder = new UserZoneTask.UserZoneBuilder();
        builder.setCallback(new AuthRequest.Callback() {
            @Override
            public void onSuccess(JSONObject resp) {
                try {
                    hideLoading();
                    // Only a "success" status changes the city. The zone defaults to the current
                    // university name when the response has none.
                    if ("success".equals(resp.getString("status"))) {
                        String zone = CommonUtils.optString(resp, "zone", UniversityManager.getInstance().getCurrentUniversityName());
                        UniversityManager.getInstance().selectCityByCode(zone);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // navigateNext runs after success, after a JSON error and after onError alike, so
                // the screen always moves on.
                navigateNext();
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                navigateNext();
            }
        });
        builder.asBase().send();
    }

    private void openAd() {
        String url = SplashAdManager.getInstance().getUrl();
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("showAd", true);
        intent.putExtra("adUrl", url);
        // isSkip is set only when no user is logged in, matching what showHome passes.
        if (!LoginManager.getInstance().isLoggedIn()) {
            intent.putExtra("isSkip", true);
        }
        startActivity(intent);
        getActivity().finish();
    }

    private void openAccountLogin() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.info_view_in_animation, R.anim.info_view_left_out_animation, R.anim.info_view_left_in_animation, R.anim.info_view_out_animation);
        transaction.replace(R.id.container, new LoginByAccountFragment());
        // Added to the back stack under "login" so that back returns to this screen.
        transaction.addToBackStack("login");
        transaction.commitAllowingStateLoss();
    }

    private void waitAndNavigate() {
        // If UniversityManager is still loading, a background thread checks it every 500 ms and
        // then schedules navigation. The spinner appears only when no ad covers the screen.
        if (UniversityManager.getInstance().isLoading()) {
            if (!adShown) {
                showLoading();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (!UniversityManager.getInstance().isLoading()) {
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Called off the main thread; uiHandler delivers message 0 on the thread it
                    // was created on.
                    scheduleNavigate();
                }
            }).start();
        } else {
            scheduleNavigate();
        }
    }

    private void scheduleNavigate() {
        long delay = 0;
        if (adShown) {
            // Waits out the rest of the 5 second ad time. For example, an ad shown 3200 ms ago
            // gives 1800 ms, and anything older than 5 seconds gives 0.
            delay = 5000 - (System.currentTimeMillis() - launchStartTime);
            if (delay < 0) {
                delay = 0;
            }
        }
        uiHandler.sendEmptyMessageDelayed(0, delay);
    }

    private void navigateNext() {
        hideLoading();
        // openAd has already started HomeActivity and finished this activity.
        if (launchClicked) {
            return;
        }
        if (LoginManager.getInstance().isLoggedIn()) {
            // Logged in with the info flag goes home with skip false, logged in without it goes to
            // doLogin, and not logged in goes home with skip true.
            if (LoginManager.getInstance().getUser().isInfoFlag()) {
                showHome(false);
            } else {
                doLogin();
            }
        } else {
            showHome(true);
        }
    }

    private void showLoading() {
        // The dialog is created on first use and reused.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void imLogin() {
        // Assumes LoginManager holds a user, which is true once onSuccess has been called.
        String uid = LoginManager.getInstance().getUser().getUserId();
        String token = LoginManager.getInstance().getUser().getAuth();
        if (imService != null) {
            imService.getLoginManager().login(uid, token);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void logChatLoginSuccess() {
        Log.i("tag", "chat login success");
    }

    public void toggleBackButton(boolean show) {
        // The back arrow and the customer title share a place: exactly one of them is visible, and
        // the choice uses the inherited contentView.
        if(show) {
            contentView.findViewById(R.id.customer_title_id).setVisibility(View.GONE);
            contentView.findViewById(R.id.image_back).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.customer_title_id).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.image_back).setVisibility(View.GONE);
        }
    }

    public void weChatLogin() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        // Stops with a toast if WeChat is not installed. Otherwise it sends an authorization
        // request with the userinfo scope; the reply is not handled in this class.
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "taldatix_wx_login";
        wxapi.sendReq(req);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        User identity = LoginManager.getInstance().getUser();
        if(identity != null && identity.getAuth() == null) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either shows the form straight away, without animation, or starts the splash ad flow,
        // which ends in a delayed message 0.
        if (showLoginDirectly) {
            showLoginForm(false);
        } else {
            loadAd();
        }
    }
}
