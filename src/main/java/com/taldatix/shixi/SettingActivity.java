package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.x;

import com.taldatix.shixi.fragment.SettingFragment;

public class SettingActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_layout);
		x transaction = getSupportFragmentManager().a();
		transaction.b(R.id.container, new SettingFragment());
		transaction.b();
	}
}
