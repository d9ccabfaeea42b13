/*
 * Reads and updates whether resume-invitation notices go to the user by SMS and by email, shown as
 * two switches. On view creation it sends a user-config request that sets neither flag, and the
 * reply's "data" object sets both switches. Each later toggle sends a request that carries only
 * that switch's flag. Every successful reply goes back through applySettings. The switches are
 * bound in initViews and must exist before onViewCreated attaches their listeners.
 */
package com.taldatix.shixi.fragment;

import android.view.View;
import android.widget.CompoundButton;

import com.taldatix.shixi.R;
import com.taldatix.shixi.api.request.UserConfigRequest.UserConfigCallback;
import com.taldatix.shixi.api.request.UserConfigRequest.UserConfigRequestBuilder;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.kyleduo.switchbutton.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历邀请设置
 * 
 */
public class InvitationSettingFragment extends TitleBarFragment {

	private SwitchButton smsSwitch;
	private SwitchButton emailSwitch;
	
	/**
	 * 更新接收短信通知、邮箱通知
	 * @param type 0:邮箱 1:短信 -1：获取状态
	 * @param open 1:打开 0:关闭
	 */
	private void updateNotifySetting(int type, int open) {
		UserConfigRequestBuilder builder = new UserConfigRequestBuilder();
		// Type 1 sets the SMS flag and type 0 sets the email flag. Any other value, such as -1,
		// sets neither, so the request carries only auth and just reads the current settings.
		if(type == 1) {
			builder.setNotifyInviteSms(open);
		} else if(type == 0) {
			builder.setNotifyInviteEmail(open);
		}
		// Dereferences getUser(), so a logged-in user is required.
		builder.setAuth(LoginManager.getInstance().getUser().getAuth());
		builder.setListener(new UserConfigCallback() {
			
			@Override
			public void onError(String msg) {
				hideLoading();
				CommonUtils.showToast(msg, getActivity());
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				hideLoading();
				try {
					// A reply without a "data" object throws here; the exception is printed and
					// both switches keep their state.
					JSONObject dataObject = json.getJSONObject("data");
					applySettings(dataObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		builder.asBase().send();
	}
	
	/**
	 * 应用设置到View
	 */
	private void applySettings(JSONObject json) {
		//应用到UI
		if(json.has("notify_invite_email")) {
			// A value of 1 checks the switch and any other value unchecks it; a key missing from
			// the reply leaves its switch untouched.
			if(CommonUtils.optInt(json, "notify_invite_email", 0) == 1) {
				emailSwitch.setChecked(true);
			} else {
				emailSwitch.setChecked(false);
			}
		}
		if(json.has("notify_invite_sms")) {
			if(CommonUtils.optInt(json, "notify_invite_sms", 0) == 1) {
				smsSwitch.setChecked(true);
			} else {
				smsSwitch.setChecked(false);
			}
		}
	}

	@Override
	public String getTitle() {
		return "我的邀约";
	}

	@Override
	public void initViews(View layout) {
		super.initViews(layout);
		smsSwitch = (SwitchButton) layout.findViewById(R.id.sms_switch_btn_id);
		emailSwitch = (SwitchButton) layout.findViewById(R.id.email_switch_btn_id);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		//读取配置信息
		showLoading();
		// Type -1 makes this a read, and the open argument is ignored.
		updateNotifySetting(-1, 0);
		smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Maps checked to 1 and unchecked to 0, the open values updateNotifySetting sends.
				int open = checked ? 1 : 0;
				updateNotifySetting(1, open);
			}
		});
		
		emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				int open = checked ? 1 : 0;
				updateNotifySetting(0, open);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_setting_invitation;
	}
}
