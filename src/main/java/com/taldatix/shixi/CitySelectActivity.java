/*
 * Hosts CitySelectFragment full-screen in R.id.container and styles the status bar with the app's
 * main background color and dark icons.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.statusbar.util.StatusBarUtil;
import com.taldatix.shixi.fragment.CitySelectFragment;

public class CitySelectActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_layout);


        StatusBarUtil.setColor(this, android.support.v4.content.ContextCompat.getColor(this, R.color.main_bg_color));

        Window window = this.getWindow();
        // Draw the status bar background ourselves, with dark status bar icons
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                );
        // A translucent status bar would overlay the tint, so that flag is cleared for the set
        // color to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
             );
       // Asks for dark status bar icons, which suit a light bar color. The call replaces any other
       // system UI visibility flags on the decor view.
       window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace swaps out whatever fragment already sits in R.id.container.
		transaction.replace(R.id.container, new CitySelectFragment());
		transaction.commit();
	}
}
