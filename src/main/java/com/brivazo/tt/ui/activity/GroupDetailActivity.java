/*
 * Shows the details of a group chat, keeps its per-group alert switch, and lets the user quit the
 * group. onCreate first takes the group cached in IMGroupManager, and initViews draws it.
 * loadGroupInfo then fetches a fresh copy from the server and chains into loadItemDetail for the
 * linked info item. Both steps share one loading dialog, and whichever step ends the chain
 * dismisses it. Quitting goes through a confirm dialog and then a request to change members. On
 * success the group is removed locally and the caller gets RESULT_OK with "quitaction" = 1.
 */
package com.brivazo.tt.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.taldatix.shixi.BulletinActivity;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.ConfirmDialogFragment;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.AppPreferences;
import com.kyleduo.switchbutton.SwitchButton;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Shared by the load chain and quitGroup; each of these assigns a new dialog, and
	 * dismissProgress closes the current one.
	 */
	private Dialog progressDialog;
	/**
	 * Starts as the cached group, which may be null, and is replaced by the server copy once
	 * loadGroupInfo succeeds.
	 */
	private GroupEntity group;
	/**
	 * Set only after loadItemDetail succeeds; until then openItemDetail shows a toast instead of
	 * opening the page.
	 */
	private XJHItem detailItem;
	private SwitchButton switchButton;
	private TextView groupNameText;
	private TextView groupIdText;
	private TextView groupMemberText;
	private TextView companyText;
    private TextView addressText;
    private TextView universityText;
    private TextView dateText;
    private TextView bulletinText;
    private ImageView groupLogoImage;
    /**
     * Neither this field nor content is reassigned anywhere in this class, so the bulletin page
     * always receives empty strings.
     */
    private String bulletinTime="";
    private String content="";
	private void initViews() {
		((TextView) findViewById(R.id.top_bar_left_text_title_id)).setText("返回");
		((TextView) findViewById(R.id.top_bar_title_id)).setText("群详情");
		findViewById(R.id.top_bar_left_text_title_id).setOnClickListener(this);
		findViewById(R.id.quit_group_action_id).setOnClickListener(this);
		groupNameText=(TextView)findViewById(R.id.group_name_text_id);
		groupIdText=(TextView)findViewById(R.id.group_id_text_id);
		groupMemberText=(TextView)findViewById(R.id.group_member_text_id);
		groupLogoImage=(ImageView)findViewById(R.id.group_logo_image_id);
		companyText=(TextView)findViewById(R.id.company_text_id);
		universityText=(TextView)findViewById(R.id.university_text_id);
		addressText=(TextView)findViewById(R.id.address_text_id);
		dateText=(TextView)findViewById(R.id.date_text_id);
		bulletinText=(TextView)findViewById(R.id.group_bullte_text_id);
		switchButton=(SwitchButton)findViewById(R.id.switch_btn_id);
		findViewById(R.id.info_layout_id).setOnClickListener(this);
		findViewById(R.id.group_bulletin_layout_id).setOnClickListener(this);
		// Runs before the listener is attached, so setting the switch's initial state here does
		// not write back to AppPreferences.
		refreshGroupView();
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked maps to addAlert and unchecked to removeAlert, matching
				// refreshGroupView, where isAlertFree gives the unchecked state.
				if(isChecked){
					AppPreferences.getInstance().addAlert(group.getPeerId());
				}else{
					AppPreferences.getInstance().removeAlert(group.getPeerId());
				}
			}
		});
	}
	private void loadGroupInfo(int groupId){
		ApiUrl url=new ApiUrl("");
		url.setUrlPath("http://im.campus-chat.example/api/", "getgroup");
		url.addParam("info_id", ""+groupId);
		progressDialog=DialogUtils.createLoadingDialog(this);
		// An outside tap only hides the dialog; the request keeps running and its callbacks still
		// fire.
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
		AppJsonRequest request=new AppJsonRequest(url.getUrl(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Expects a nested object, {"state":{"state":"ok"}}, and compares
					// case-insensitively through toLowerCase.
					String state=response.getJSONObject("state").getString("state").toLowerCase();
					if("ok".equals(state)){
						JSONObject info=response.getJSONObject("group");
						GroupEntity temp=new GroupEntity(info);
						// keep the local id of the cached group
						if(group!=null){
							temp.setId(group.getId());
						}
						// From here on, refreshGroupView and removeGroup in quitGroup work on the
						// server copy.
						group=temp;
						refreshGroupView();
						// A missing "infoId" yields -1, which loadItemDetail treats as no item and
						// simply closes the dialog.
						int itemId=BaseItem.getIntValueByKeyForJSON(info, "infoId",-1);
						// The dialog stays open here because loadItemDetail dismisses it; the
						// return skips the error toast below.
						loadItemDetail(itemId);
						return ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when the state is not "ok" or when a key is missing.
				dismissProgress();
				Toast.makeText(GroupDetailActivity.this, "服务器异常,无法获取群详情", Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				Toast.makeText(GroupDetailActivity.this, "网络异常,无法获取群详情,稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
		RequestManager.getInstance().addRequest(request);
	}
	
	private void showItemInfo(XJHItem item){
		if(item!=null){
			companyText.setText(item.getName());
			universityText.setText(item.getUniversity());
			dateText.setText(item.getDisplayDate());
			addressText.setText(item.getAddress());
		}
	}
	
	private void dismissProgress(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	
	private void loadItemDetail(int itemId){
		if(itemId>0){
			ApiUrl url=new ApiUrl("article");
			url.addParam("source", "xjh");
			url.addParam("id", ""+itemId);
			AppJsonRequest request=new AppJsonRequest(url.getUrl(), null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// The dialog closes as soon as any response arrives, so the later dismiss on
					// the failure path finds it already closed.
					dismissProgress();
					try {
						String state=response.getJSONObject("state").getString("state").toLowerCase();
						if("ok".equals(state)){
							JSONObject item=response.getJSONObject("info");
							detailItem=new XJHItem(item);
							showItemInfo(detailItem);
							return ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dismissProgress();
					Toast.makeText(GroupDetailActivity.this, "服务器异常,无法获取群详情", Toast.LENGTH_SHORT).show();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed item load is silent; the group data already shown stays on screen.
					dismissProgress();
				}
			});
			RequestManager.getInstance().addRequest(request);
		}else{
			dismissProgress();
		}
	}
	
	private void refreshGroupView(){
		if(group!=null){
			groupNameText.setText(group.getName());
			groupIdText.setText(""+group.getPeerId());
			int memberCount=group.getUserCount();
			groupMemberText.setText(memberCount+"人");
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.group_default)
			.showImageOnFail(R.drawable.group_default)
			.showImageForEmptyUri(R.drawable.group_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
			ImageLoader.getInstance().displayImage(group.getAvatar(), groupLogoImage,options);
			// A group marked alert-free shows the switch off; any other group shows it on.
			if(AppPreferences.getInstance().isAlertFree(group.getPeerId())){
				switchButton.setChecked(false);
			}else{
				switchButton.setChecked(true);
			}
		}
	}
	
	private void quitGroup(int groupId){
		JSONObject parameters=new JSONObject();
		// If a put throws, the partly filled object is still sent below.
		try {
			parameters.put("req_user_id", 0);
			parameters.put("app_key", "YOUR_APP_KEY");
			parameters.put("group_id", groupId);
			parameters.put("modify_type", 2);
			JSONArray userList=new JSONArray();
			// The list holds only the current login id, so the request names just this user.
			userList.put(IMLoginManager.getInstance().getLoginId());
			parameters.put("user_id_list", userList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		progressDialog=DialogUtils.createLoadingDialog(this);
		progressDialog.show();
		AppJsonRequest request=new AppJsonRequest("https://imapi.campus-chat.example/query/ChangeMembers", parameters, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dismissProgress();
				try {
					int errorCode=response.getInt("error_code");
					if(0==errorCode){
						// group is non-null here, because confirmQuitGroup calls quitGroup only
						// when group != null.
						IMGroupManager.getInstance().removeGroup(group);
						Intent intent=new Intent();
						// The caller reads RESULT_OK together with "quitaction" = 1;
						// SingleDetailActivity returns the same pair after deleting a session.
						intent.putExtra("quitaction", 1);
						setResult(RESULT_OK, intent);
						GroupDetailActivity.this.finish();
						return ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(GroupDetailActivity.this, "操作失败,稍后重试", Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(GroupDetailActivity.this, "网络异常,操作失败", Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
		});
		RequestManager.getInstance().addRequest(request);
	}
	
	private void openBulletin(){
		// Re-reads the id from the intent rather than from group, so this works even when no group
		// was cached or loaded.
		int groupId=getIntent().getIntExtra("key_peerid", -1);
        Intent bulletinIntent=new Intent(this,BulletinActivity.class);
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, otherwise Android
        // refuses a start from a non-Activity context.
        bulletinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bulletinIntent.putExtra("showlist", true);
        bulletinIntent.putExtra("groupId", groupId);
        bulletinIntent.putExtra("content", content);
        bulletinIntent.putExtra("bulletinTime", bulletinTime);
		this.getApplication().startActivity(bulletinIntent);
	}
	
	private void openItemDetail(){
		if(detailItem!=null){
			Intent intent =new Intent(this, ItemDetailActivity.class);
			// ItemDetailActivity receives the item through the ItemCache singleton, so the cache
			// must be set before startActivity.
			ItemCache.getInstance().setItem(detailItem);
			startActivity(intent);
		}else{
			Toast.makeText(this, "无法获取详情", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void confirmQuitGroup(){
		ConfirmDialogFragment alertFragment=new ConfirmDialogFragment();
		alertFragment.setContent("确认退出该群",new ConfirmDialogFragment.ConfirmCallback() {
			
			@Override
			public void onResult(boolean isOK) {
				// With no cached or loaded group, confirming does nothing.
				if(isOK&&group!=null){
					quitGroup(group.getPeerId());
				}
			}
		});
		alertFragment.show(getSupportFragmentManager(),"alert");
	}
	
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_left_text_title_id)
        {
        	onBackPressed();
        }else if(v.getId() == R.id.quit_group_action_id){
        	confirmQuitGroup();
        }else if(v.getId() == R.id.info_layout_id){
        	openItemDetail();
        }else if(v.getId()==R.id.group_bulletin_layout_id){
        	openBulletin();
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, which the order below keeps.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int groupId=getIntent().getIntExtra("key_peerid", -1);
		if(groupId==-1){
			GroupDetailActivity.this.finish();
		}else{
			// May be null when the group is not cached; the views then stay empty until
			// loadGroupInfo succeeds.
			group=IMGroupManager.getInstance().findGroup(groupId);
			setContentView(R.layout.group_detail_layout);
			initViews();
			loadGroupInfo(groupId);
		}
	}
}
