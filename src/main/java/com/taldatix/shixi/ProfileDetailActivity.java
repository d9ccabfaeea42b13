/*
 * Hosts ProfileDetailFragment in activity_container_layout, the same container layout that
 * OtherDetailActivity and ResumeDetailActivity use; on every onCreate the container's content is
 * replaced with a new fragment instance.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.taldatix.shixi.fragment.ProfileDetailFragment;
import com.taldatix.shixi.tools.LoginManager;

/**
 * [个人信息详细界面]
 */
public class ProfileDetailActivity extends FragmentActivity {

	public void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!LoginManager.getInstance().isLoggedIn()) {
		}
		setContentView(R.layout.activity_container_layout);
		showFragment(new ProfileDetailFragment());
	}

}
