/*
 * Shows SettingFragment in the container layout; replace rather than add means recreation swaps in
 * a fresh fragment instead of stacking one.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.taldatix.shixi.fragment.SettingFragment;

public class SettingActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_layout);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, new SettingFragment());
		transaction.commit();
	}
}
