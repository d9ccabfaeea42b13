/*
 * Shows the settings screen: a menu list built from the setting_menus string array and a logout
 * button that appears only when logged in. initTopBar reads settingList, so the list must be bound
 * first; initViews binds it before its super call. Menu taps either open a screen in the
 * activity's container with a back-stack entry, start an update check, or clear the request cache.
 * Logout sets result 100 on the activity and finishes it, leaving the actual logout to the
 * activity that opened it.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppUpdater;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;

/**
 * 设置展示的页面
 *
 */
public class SettingFragment extends TopBarFragment implements AdapterView.OnItemClickListener {

	private ListView settingList;
	private Button logoutButton;
	
	@Override
	public void initTopBar() {
		super.initTopBar();
		setLeftText("");
		setTitle("设置");
		
		settingList.setAdapter(new SettingMenuAdapter(getActivity()));
		settingList.setOnItemClickListener(this);
		logoutButton = (Button) getContentView().findViewById(R.id.logout_btn_id);
		// This fragment is the click listener; onClick handles logout and then passes the view to
		// the base class.
		logoutButton.setOnClickListener(this);
		
		if(LoginManager.getInstance().isLoggedIn()) {
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void initViews(View rootView) {
		// Assigned before super.initViews so settingList is already bound when initTopBar needs
		// it.
		settingList = (ListView) rootView.findViewById(R.id.setting_list_id);
		super.initViews(rootView);
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_show_layout;
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.logout_btn_id) {
			//通知上层页面退出登录
			getActivity().setResult(100);
			getActivity().finish();
		}
		super.onClick(view);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class SettingMenuAdapter extends BaseAdapter {

		private String[] menuTitles;
		private LayoutInflater inflater;
		
		public SettingMenuAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			
			// Titles come from the setting_menus string array, so the array's order decides which
			// position each handler below receives.
			menuTitles = context.getResources().getStringArray(R.array.setting_menus);
		}
		
		@Override
		public int getCount() {
			return menuTitles == null ? 0 : menuTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return menuTitles[position];
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rootView = convertView;
			if(rootView == null) {
				rootView = inflater.inflate(R.layout.setting_menu_item_layout, null);
			}
			//设置title
			TextView titleText = (TextView) rootView.findViewById(R.id.setting_menu_title_id);
			titleText.setText(menuTitles[position]);
			
			TextView btnArrow = (TextView) rootView.findViewById(R.id.setting_menu_arrow_id);
			//最后一项为显示缓存的大小
			if(position == getCount() - 1) {
				btnArrow.setText(RequestManager.getInstance().getCacheSize());
			} else {
				btnArrow.setText("");
			}
			return rootView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stays null for the update check and cache branches, so only the screen-opening branches
		// reach the transaction below.
		TopBarFragment fragment = null;
		if(position == -1) { //意见反馈
			fragment = new FeedbackFragment();
		} else if(position == 5){ //隐私设置
			fragment = new TopBarFragment();
			// Privacy uses a plain TopBarFragment given a static layout instead of a dedicated
			// class.
			fragment.setLayoutId(R.layout.private_show_layout);
		} else if(position == 0) {
			fragment = new AboutFragment();
		} else if(position == 1) {//设置检测更新
			//检测更新
			new AppUpdater(getActivity()).checkUpdate(true);
			return;
		} else {//清理缓存
			// Any position not matched above clears the cache; notifying the adapter then redraws
			// the last row with the new cache size.
			RequestManager.getInstance().clearAllCache();
			((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
			CommonUtils.showToast("清理缓存成功", getActivity());
		}
		if(fragment != null) {
			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// Sets the enter, exit, pop-enter and pop-exit animations, in that order.
			transaction.setCustomAnimations(R.anim.info_view_in_animation,
					R.anim.info_view_left_out_animation,
					R.anim.info_view_left_in_animation,
					R.anim.info_view_out_animation);
			transaction.replace(R.id.container, fragment);
			// The back-stack entry lets Back return to this settings list.
			transaction.addToBackStack("setting");
			// Commits even after the activity's state has been saved, so the transaction can be
			// lost if the activity is later restored.
			transaction.commitAllowingStateLoss();
		}
	}
	
}
