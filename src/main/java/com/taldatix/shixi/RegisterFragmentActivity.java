/*
 * Starts registration with PhoneAuthFragment as the first screen and asks RegistrationManager to
 * load its base info; that load runs on every onCreate, including recreation.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taldatix.shixi.fragment.intention.PhoneAuthFragment;
import com.taldatix.shixi.tools.RegistrationManager;

public class RegisterFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regsiter_activity);

        PhoneAuthFragment fragment = new PhoneAuthFragment();
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on a fresh start, and the commit then runs with an empty transaction.
        if (savedInstanceState == null) {
            ft.add(R.id.container, fragment);
        }
        ft.commit();
        // 初始化注册
        RegistrationManager.getInstance().loadBaseInfo();
    }

}
