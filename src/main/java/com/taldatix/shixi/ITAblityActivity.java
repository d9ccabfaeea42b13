/*
 * Edits the resume's computer-skill section. Two text fields become ability items with codes 1 and
 * 2 and are sent to the resume-update API under "itAbility". onCreate copies the cached items from
 * ResumeManager's PerQual into abilityItems and pre-fills the fields from the "perfect" and
 * "master" extras. Saving replaces the list with the two inputs and submits it; deleting empties
 * the list and submits it. A "success" response makes the submitted list the cached one and closes
 * the screen. A failure status or an unreadable response resets the working list from the cache.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.ItAbilityItem;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITAblityActivity extends Activity implements View.OnClickListener {
	private TextView titleView;
	private TextView moreActionButton;
	private Button saveButton;

	private EditText perfectEdit;
	private EditText masterEdit;

	private Dialog loadingDialog;

	private AlertDialog.Builder dialogBuilder;
	private AlertDialog saveDialog;

	private String perfectText;
	private String masterText;

	private ArrayList<ItAbilityItem> abilityItems;

	/**
	 * The positive button empties the list and submits it. The negative button has no listener, so
	 * it only closes the dialog.
	 */
	private void showDeleteConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认删除?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				clearAbilities();		
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	
	/**
	 * Submits an empty data array; on success the cache is then set to that empty list.
	 */
	private void clearAbilities() {
		abilityItems.clear();
		submitAbilities();
	}

	/**
	 * The dialog is created on first use and reused for later submissions.
	 */
	private void showLoading() {
		if (loadingDialog == null)
			loadingDialog = DialogUtils.createLoadingDialog(this);
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Builds {resume_id, data:[{ability, skill}, ...]} from abilityItems and needs a logged-in
	 * user for the auth value. For example, inputs "A" and "B" give data [{ability:1, skill:"A"},
	 * {ability:2, skill:"B"}]. If a JSONException occurs, the request is still sent with whatever
	 * was added before it.
	 */
	private void submitAbilities() {
		ApiUrl url = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "itAbility");
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("resume_id", ResumeManager.getInstance().getResumeCount());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < abilityItems.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				ItAbilityItem abilityItem = abilityItems.get(i);
				jsonObject.put("ability", abilityItem.getAbility());
				jsonObject.put("skill", abilityItem.getSkill());
				jsonArray.put(jsonObject);
			}
			jsonRequest.put("data", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showLoading();
		AppJsonRequest request = new AppJsonRequest(url.buildSignedUrl(), jsonRequest, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideLoading();
				try {
					// Only the exact status "success" counts; any other status shows the server's
					// "message" text.
					if (response.getString("status").equals("success")) {
						// The working list itself becomes the cached list, so later edits to
						// abilityItems also change the cache.
						ResumeManager.getInstance().getPerQual().itAbilities = abilityItems;
						finish();
					} else {
						// Rebuilding from the cache means the next submit starts from the last
						// saved state, not from the rejected one.
						abilityItems = new ArrayList<ItAbilityItem>(ResumeManager.getInstance().getPerQual().itAbilities);
						Toast.makeText(ITAblityActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					abilityItems = new ArrayList<ItAbilityItem>(ResumeManager.getInstance().getPerQual().itAbilities);
					Toast.makeText(ITAblityActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				Toast.makeText(ITAblityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});

		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * Both buttons finish the activity. The positive button first runs the same validation and
	 * submit as the save button.
	 */
	DialogInterface.OnClickListener saveDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Toast.makeText(ITAblityActivity.this, "确认保存", Toast.LENGTH_SHORT).show();
				saveAbilityFromInput();
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				Toast.makeText(ITAblityActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both fields are required; if either is empty, a toast is shown and nothing is sent.
	 * Otherwise the whole list is replaced with exactly two items, ability 1 from perfectEdit and
	 * ability 2 from masterEdit.
	 */
	private void saveAbilityFromInput() {
		if (TextUtils.isEmpty(perfectEdit.getText().toString()) || TextUtils.isEmpty(masterEdit.getText().toString())) {
			Toast.makeText(ITAblityActivity.this, "请完善信息", Toast.LENGTH_SHORT).show();
		} else {
			ItAbilityItem perfectAbilityItem = new ItAbilityItem();
			perfectAbilityItem.setAbility(1);
			perfectAbilityItem.setSkill(perfectEdit.getText().toString());
			ItAbilityItem masterAbilityItem = new ItAbilityItem();
			masterAbilityItem.setAbility(2);
			masterAbilityItem.setSkill(masterEdit.getText().toString());

			abilityItems.clear();
			abilityItems.add(perfectAbilityItem);
			abilityItems.add(masterAbilityItem);

			submitAbilities();
		}
	}

	/**
	 * The title acts as a back button, more_action_btn_id deletes, and logout_btn_id is the save
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_text_title_id:
			onBackPressed();
			break;
		case R.id.more_action_btn_id:
			showDeleteConfirm();
			break;
		case R.id.logout_btn_id:
			saveAbilityFromInput();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itablity);

		titleView = (TextView) findViewById(R.id.top_bar_left_text_title_id);
		moreActionButton = (TextView) findViewById(R.id.more_action_btn_id);
		saveButton = (Button) findViewById(R.id.logout_btn_id);
		perfectEdit = (EditText) findViewById(R.id.et_description_container);
		masterEdit = (EditText) findViewById(R.id.et_description_container_se);

		titleView.setText("计算机能力");
		titleView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		moreActionButton.setOnClickListener(this);

		// 提示对话框
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("是否保存?");
		dialogBuilder.setPositiveButton("确认保存", saveDialogListener);
		dialogBuilder.setNegativeButton("残忍拒绝", saveDialogListener);
		saveDialog = dialogBuilder.create();

		// A copy is taken so that edits do not touch the cached list until a save succeeds.
		abilityItems = new ArrayList<ItAbilityItem>(ResumeManager.getInstance().getPerQual().itAbilities);

		perfectText = getIntent().getStringExtra("perfect");
		masterText = getIntent().getStringExtra("master");
		// The delete action is shown only when at least one extra carries text, meaning there is
		// something saved to remove.
		if(TextUtils.isEmpty(perfectText) && TextUtils.isEmpty(masterText)) {
			moreActionButton.setVisibility(View.GONE);
		} else {
			moreActionButton.setVisibility(View.VISIBLE);
			perfectEdit.setText(perfectText);
			masterEdit.setText(masterText);
		}
	}

	/**
	 * Dismissing the dialogs here stops them from outliving the activity's window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (saveDialog != null) {
			saveDialog.dismiss();
			saveDialog = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
