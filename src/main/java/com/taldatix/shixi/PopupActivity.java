/*
 * Shows BannerPopupFragment in the popup layout's container; every onCreate replaces the
 * container's content with a new instance.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.taldatix.shixi.fragment.BannerPopupFragment;

public class PopupActivity extends FragmentActivity {

    public void showFragment(Fragment fragment) {
        // Replaces whatever the container holds and commits in a single chain.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        showFragment(new BannerPopupFragment());
    }
}
