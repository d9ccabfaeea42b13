/*
 * Hosts KeywordSearchFragment as the only content, placing it in R.id.container of the shared
 * container layout each time onCreate runs.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taldatix.shixi.fragment.KeywordSearchFragment;

public class KeywordSearchActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_layout);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new KeywordSearchFragment()).commit();
	}
}
