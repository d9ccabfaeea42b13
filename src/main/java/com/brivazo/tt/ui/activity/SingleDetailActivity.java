/*
 * Chat settings screen for a one-to-one conversation. It shows a display name passed in by the
 * caller and a per-user alert switch backed by AppPreferences. It links to the peer's info web
 * page, and deleting the session returns RESULT_OK with "quitaction" = 1. When the info page comes
 * back with RESULT_OK under request code 7, the screen opens HomeActivity and finishes.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.fragment.ConfirmDialogFragment;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.AppPreferences;
import com.kyleduo.switchbutton.SwitchButton;
import com.brivazo.tt.imservice.manager.SessionManager;

public class SingleDetailActivity extends FragmentActivity implements View.OnClickListener{
	private int peerId;
	private TextView hrInfoText;
	private SwitchButton switchButton;
	/**
	 * Taken from the "mainName" extra and null when that extra is absent.
	 */
	private String mainName;
	private void initViews() {
		((TextView) findViewById(R.id.top_bar_left_text_title_id)).setText("返回");
		((TextView) findViewById(R.id.top_bar_title_id)).setText("聊天设置");
		findViewById(R.id.top_bar_left_text_title_id).setOnClickListener(this);
		findViewById(R.id.quit_action_id).setOnClickListener(this);
		findViewById(R.id.user_info_id).setOnClickListener(this);
		hrInfoText=(TextView)findViewById(R.id.hr_info_text_id);
		hrInfoText.setText(mainName);
		switchButton=(SwitchButton)findViewById(R.id.switch_btn_id);
		// Runs before the listener is attached, so setting the initial state does not call
		// addAlertUser or removeAlertUser.
		if(AppPreferences.getInstance().isAlertUserFree(peerId)){
			switchButton.setChecked(false);
		}else{
			switchButton.setChecked(true);
		}
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					AppPreferences.getInstance().addAlertUser(peerId);
				}else{
					AppPreferences.getInstance().removeAlertUser(peerId);
				}
			}
		});
	}
	
	private void openUserInfo(int userId){
    	Intent intent=new Intent(this, WebPageActivity.class);
    	// The query carries the id and, when logged in, an auth value appended after it.
    	String targetUrl="https://m.campus-chat.example/chat/user-info?id="+userId;
    	if(LoginManager.getInstance().isLoggedIn()){
    		targetUrl+="&auth="+LoginManager.getInstance().getUser().getAuth();
    	}
    	intent.putExtra("targetUrl", targetUrl);
    	// Request code 7 is matched in onActivityResult to send the user to the home screen.
    	this.startActivityForResult(intent, 7);
	}
	
	private void confirmDeleteSession(){
		ConfirmDialogFragment alertFragment=new ConfirmDialogFragment();
		alertFragment.setContent("确认删除该会话",new ConfirmDialogFragment.ConfirmCallback() {
			
			@Override
			public void onResult(boolean isOK) {
				if(isOK){
					// Sessions are removed by the peer id as a string, e.g. 42 becomes "42".
					SessionManager.getInstance().removeSession(""+peerId);
					Intent intent=new Intent();
					intent.putExtra("quitaction", 1);
					setResult(RESULT_OK, intent);
					SingleDetailActivity.this.finish();
				}
			}
		});
		alertFragment.show(getSupportFragmentManager(),"alert");
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result, cancel included, skips
        // super.onActivityResult as well.
        switch (resultCode) {
        case RESULT_OK:
        	switch (requestCode) {
			case 7:
				// back from the user info page: return to the home screen
				Intent intent=new Intent(SingleDetailActivity.this,HomeActivity.class);
				startActivity(intent);
				this.finish();
				break;
			}
        	super.onActivityResult(requestCode, resultCode, data);
        	break;
        } 
    }
    
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.top_bar_left_text_title_id) {
    		onBackPressed();
    	}else if(v.getId() == R.id.quit_action_id){
    		confirmDeleteSession();
    	}else if(v.getId() == R.id.user_info_id){
    		openUserInfo(peerId);
    	}
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView; when the peer id is missing, no layout is set at all.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainName = getIntent().getStringExtra("mainName");
		// -1 is the default for a missing extra, and the branch below finishes the activity in
		// that case.
		peerId=this.getIntent().getIntExtra("key_peerid", -1);
		if(peerId==-1){
			SingleDetailActivity.this.finish();
		}else{
			setContentView(R.layout.single_detail_layout);
			initViews();
		}
	}
}
