/*
 * Shows a single screen fragment chosen by the integer in the "ACTIONCEODE" extra. onCreate first
 * styles the status bar: code 2 gets a light bar on the main background colour, and every other
 * code gets the main colour. It then builds the fragment with createFragment and finishes if none
 * matches. Back presses go to BackStackHelper before the default handling. Through MenuTargetHost,
 * drop-down fragments get the view their menu is attached to.
 */
package com.taldatix.shixi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.statusbar.util.StatusBarUtil;
import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.fragment.DropDownFragment;
import com.taldatix.shixi.fragment.GroupChatFragment;
import com.taldatix.shixi.fragment.JobExpFragment;
import com.taldatix.shixi.fragment.RecruitTabFragment;
import com.taldatix.shixi.fragment.TalkTabFragment;
import com.taldatix.shixi.fragment.search.CitySearchFragment;
import com.taldatix.shixi.fragment.search.KeywordSearchFragment;
import com.taldatix.shixi.fragment.search.XjhSearchFragment;
import com.taldatix.shixi.fragment.intention.PersonalInfoFragment;
import com.taldatix.shixi.fragment.login.ValidatePhoneFragment;
import com.taldatix.shixi.tools.BackStackHelper;

public class ModuleDetailActivity extends FragmentActivity implements DropDownFragment.MenuTargetHost{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_detail);


		Intent intent = getIntent();
		// The default -1 matches no case in createFragment, so a missing extra finishes the
		// activity.
		int actionCode = intent.getIntExtra("ACTIONCEODE", -1);
		Window window=getWindow();

		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only takes effect when the window draws the system bar
		// backgrounds and the status bar is not translucent, which is why the flags are changed
		// first.
		if(2==actionCode) {
			StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_bg_color));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}else{
			StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_color));
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}


		// The fragment is built even on recreation but only added when there is no saved state,
		// since the fragment manager restores the earlier one.
		BaseFragment fragment = createFragment(actionCode);
		if(fragment==null){
			finish();
		}else if(savedInstanceState==null){
			// 显示BaseFragment
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			if(7==actionCode){
				// The "personal" tag lets this fragment be found by tag later.
				transaction.add(R.id.container, fragment, "personal").commit();
			}else{
				transaction.add(R.id.container, fragment).commit();
			}
		}
	}

	@Override
	public void onBackPressed(){
		// dispatchBack returns true when it handled the press; otherwise the default back
		// behaviour runs.
		if(!BackStackHelper.dispatchBack(this)){
			super.onBackPressed();
		}
	}

	private BaseFragment createFragment(int mCode){
		BaseFragment fragment = null;

		// Codes 1 and 8 both give RecruitTabFragment. Codes 0 to 9 each map to a fragment, and any
		// other value returns null.
		switch (mCode){
			case 1:
			case 8:
				fragment = new RecruitTabFragment();
				break;
			case 2:
				fragment = new CitySearchFragment();
				break;
			case 3:
				fragment = new XjhSearchFragment();
				break;
            case 4:
                fragment = new JobExpFragment();
                break;
			case 5:
				fragment = new TalkTabFragment();
				break;
            case 6:
                fragment = new ValidatePhoneFragment();
                break;
            case 7:
                fragment = new PersonalInfoFragment();
                break;
            case 9:
                fragment = new KeywordSearchFragment();
                break;
			case 0:
				fragment = new GroupChatFragment();
				break;

		}

		return fragment;
	}


	@Override
	public ViewGroup getMenuTargetView() {
		// The view is looked up in this activity's layout on each call.
		return (ViewGroup)findViewById(R.id.drop_menu_view_id);
	}
}
