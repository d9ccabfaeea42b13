/*
 * Shows a contact's name and avatar from the locally known contacts and lets the user send a
 * friend application to the server. onCreate reads the peer id extra. When the id is missing (-1)
 * the activity finishes before any layout is set. Otherwise the layout is inflated, initViews
 * binds the views and wires the clicks, and loadUserInfo fills them from ContactManager. Tapping
 * the add action queues a request through RequestManager carrying the peer id, the "apply" action
 * and, when logged in, the auth token. The server's message, or a failure notice, then appears as
 * a toast.
 */
package com.brivazo.tt.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.RequestManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.manager.ContactManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserFriendActivity extends Activity implements View.OnClickListener {
	/**
	 * Comes from the "key_peerid" extra; -1 means the extra was absent, and the activity then
	 * finishes in onCreate.
	 */
	private int peerId;
	
	private ImageView userImage;
	private TextView userNameText;
	private TextView graduateTimeText;
	private TextView universityText;
	private TextView majorText;
	private TextView genderText;
	
	private void initViews(){
		((TextView)findViewById(R.id.top_bar_left_text_title_id)).setText("返回");
		((TextView)findViewById(R.id.top_bar_title_id)).setText("个人信息");
		findViewById(R.id.top_bar_left_text_title_id).setOnClickListener(this);
		userNameText=(TextView)findViewById(R.id.user_name_text_id);
		userImage=(ImageView)findViewById(R.id.user_image_id);
		// The cast requires the layout's user_image_id view to be a RoundedImageView, otherwise
		// startup fails with a ClassCastException.
		RoundedImageView contactImage=(RoundedImageView)userImage;
		// Converts 3 density-independent pixels to pixels, e.g. 3 × 2.0 = 6 px on a screen with
		// density 2.
		float radius = contactImage.getResources()
		.getDisplayMetrics().density * 3;
		contactImage.setCornerRadius(radius);
		graduateTimeText=(TextView)findViewById(R.id.graduate_time_text_id);
		universityText=(TextView)findViewById(R.id.university_text_id);
		genderText=(TextView)findViewById(R.id.gender_text_id);
		majorText=(TextView)findViewById(R.id.major_text_id);
		findViewById(R.id.add_user_action_id).setOnClickListener(this);
		// Must run after the views above are bound, because loadUserInfo writes into these fields.
		loadUserInfo();
	}
	
	private void loadUserInfo(){
		UserEntity user=ContactManager.getInstance().findContact( peerId);
		// A contact missing from the local cache leaves the name and image at their layout
		// defaults.
		if(user!=null){
			userNameText.setText(user.getName());
			// group_default is shown while loading, on failure and for an empty avatar URI, and
			// results are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.group_default)
			.showImageOnFail(R.drawable.group_default)
			.showImageForEmptyUri(R.drawable.group_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
    		ImageLoader.getInstance().displayImage(user.getAvatar(), userImage,options);
		}
	}
	
	private void sendAddFriendRequest(){
		ApiUrl url=new ApiUrl("");
		url.setUrlPath("https://api.campus-chat.example/chat/", "user-relationship");
		url.addParam("id", ""+peerId);
		url.addParam("action","apply");
		// Without a login the auth parameter is left out, but the request is still sent.
		if(LoginManager.getInstance().isLoggedIn()){
			url.addParam("auth", LoginManager.getInstance().getUser().getAuth());
		}
		AppJsonRequest request=new AppJsonRequest(url.getUrl(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// throws when the response carries no status
					response.getString("status").toLowerCase();
					// A missing "message" also lands in the catch, so no toast appears in that
					// case.
					String message=response.getString("message");
					Toast.makeText(AddUserFriendActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AddUserFriendActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
		// The request runs asynchronously, and each tap on the add action queues a separate
		// application.
		RequestManager.getInstance().addRequest(request);
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        case R.id.top_bar_left_text_title_id:
        	onBackPressed();
        	break;
        case R.id.add_user_action_id:
        	sendAddFriendRequest();
        	break;
        }
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the default when the extra is absent, and the branch below tests for it.
		peerId=getIntent().getIntExtra("key_peerid", -1);
		if(peerId==-1){
			AddUserFriendActivity.this.finish();
		}else{
			setContentView(R.layout.activity_add_user_friend_layout);
			initViews();
			loadUserInfo();
		}
	}
}
