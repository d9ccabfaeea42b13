/*
 * Login entry screen: it either sends a user who is already signed in straight to HomeActivity or
 * shows LoginFragment in the container layout. onCreate checks the local login, the IM login
 * status and the user's validity. Only when one of them fails does it bind the IM service
 * connector, write the login server address into the system config and place the fragment.
 * showLoginFragment can swap in a fresh login fragment later. onNewIntent passes new intents to
 * whichever login fragment is current.
 */
package com.taldatix.shixi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.taldatix.shixi.fragment.login.LoginFragment;
import com.taldatix.shixi.tools.LoginManager;
import com.brivazo.tt.DB.sp.SystemConfigSp;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;

/**
 * 登录页面
 */
public class LoginActivity extends FragmentActivity{

    private LoginFragment loginFragment;

    private boolean animate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three must hold to skip login: a local login, an IM status of LOGIN_OK, and a valid
        // user; if any one fails, the login screen is shown.
        if (LoginManager.getInstance().isLoggedIn() && IMLoginManager.getInstance().getLoginStatus() == LoginEvent.LOGIN_OK
                && LoginManager.getInstance().getUser().isValid()) {
            startActivity(new Intent(this, HomeActivity.class));
            // Finishing removes this screen, so Back from home does not return to login.
            finish();
        }else {
            // The service is bound only on this branch, not when forwarding to home.
            imListener.connect(this);

            // The config store gets its context before the login server setting is written into
            // it.
            SystemConfigSp.getInstance().init(getBaseContext());
            SystemConfigSp.getInstance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER,
                    "https://imapi.jobs-portal.example/msg_server");

            setContentView(R.layout.activity_container_layout);

            // The first display runs without the fade animation.
            showLoginFragment(false);
        }
    }

    /**
     * Unlike onCreate, this re-check ignores the IM login status.
     */
    public void showLoginFragment(boolean useAnimation){
        // Stops a fragment transaction from being started on an activity that is already closing.
        if(isFinishing()){
            return;
        }

        if (LoginManager.getInstance().isLoggedIn()
            && LoginManager.getInstance().getUser().isValid()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();

        }else{
            // Keeps the reference so onNewIntent can pass intents to this fragment.
            this.loginFragment = new LoginFragment();
            replaceFragment(useAnimation, this.loginFragment);
        }
    }

    private void replaceFragment(boolean useAniamtion, Fragment fragement){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if(useAniamtion){
            fragmentTransaction.setCustomAnimations(R.anim.view_in_alpha_animation, R.anim.view_out_alpha_animation);
        }
        fragmentTransaction.replace(R.id.container, fragement );
        // commitAllowingStateLoss lets the replace run even after the state is saved; the change
        // may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imListener.disconnect(this);
    }

    private IMService imService;
    private IMServiceConnector imListener = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            //服务连接成功的事件处理
            imService.log("login#onIMServiceConnected");

            // Caches the service once the connection is up.
            imService = imListener.getIMService();
        }

        @Override
        public void onServiceDisconnected() {

        }
    };

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Stays null when onCreate forwarded straight to home and no login fragment was created.
        if(this.loginFragment!=null){
            this.loginFragment.handleIntent(intent);
        }
    }
}
