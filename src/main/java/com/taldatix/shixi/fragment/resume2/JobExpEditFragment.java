/*
 * Edits one work-experience entry of the resume, which arrives in the activity intent as
 * "editedItem" and is changed in place. Tapping a field opens an action sheet, a text-entry alert
 * or the date-range activity, and each accepted choice writes into the item and sets the discard
 * prompt. On confirm the item is checked for completeness and posted as JSON to the resume-update
 * endpoint under "jobExperience"; on success ResumeManager's copy is updated and the activity
 * finishes. Delete posts the id with a "_delete" flag to the same endpoint. An id of 0 marks a new
 * entry: the more button is hidden, no id or user_id is sent, and the server's "new_id" is
 * adopted.
 */
package com.taldatix.shixi.fragment.resume2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.DuringTimeAtivity;
import com.taldatix.shixi.Item.MyResumeJobExpItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BaseFormFragment;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.DataTransTools;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JobExpEditFragment extends BaseFormFragment {
	/**
	 * Set in onViewCreated and read or written by every picker, by submit and by delete; onClick
	 * and onActivityResult dereference it directly, so the intent must carry it before any field
	 * is tapped.
	 */
	private MyResumeJobExpItem jobExpItem;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog saveDialog;
	private AlertDialog  confirmDialog2;
	private TextView tvType;
	private TextView tvCompanyName;
	private TextView tvCompanyScale;
	private TextView tvPositionName;
	private TextView tvDuringTime;
	private TextView tvDescriptionTitle;
	private EditText etDescription;
	/**
	 * Each holds the sheet or alert opened most recently, replaced on every tap, so onBackPressed
	 * can dismiss it instead of leaving the screen.
	 */
	private AlertView actionSheet;
	private AlertView editAlert;
	/**
	 * Reassigned by showEditDialog to the field inside the alert just built; the "完成" handlers
	 * read from it, so it always refers to the latest alert's input.
	 */
	private EditText inputEditText;
	private InputMethodManager inputMethodManager;


	/**
	 * Only entries 0 and 2 are used, as the titles of the work-type and company-scale sheets.
	 */
	private String[] experienceLabels = new String[] { "经历类型", "公司名称", "公司规模",
			"职位名称", "在职时间"};

	
	/**
	 * Returns true only when company, position, start and end time are non-empty and work type and
	 * company scale are both chosen (1-based, 0 = unset). It shows no dialog, and the description
	 * is optional.
	 */
	private boolean showConfirmDialog() {
		if ((!TextUtils.isEmpty(jobExpItem.getCompanyName()))
				&& (!TextUtils.isEmpty(jobExpItem.getPositionName()))
				&& (!TextUtils.isEmpty(jobExpItem.getStartTime()))
				&& (!TextUtils.isEmpty(jobExpItem.getEndTime()))
				&&jobExpItem.getWorkType()>0
				&&jobExpItem.getCompanyScale()>0) {
			return true;
		}
		return false;
	}

	private void submitJobExp() {

		// The description box is copied into the item only here, so the text sent is whatever is
		// typed at submit time.
		jobExpItem.setDetail(etDescription.getText().toString());
		ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance()
				.getUser().getAuth(), "jobExperience");
		JSONObject json = new JSONObject();
		try {
			// Only an existing record sends id and user_id. If the item has no user id, the
			// logged-in user's id string is parsed instead; parseInt throws NumberFormatException
			// if it is not numeric.
			if (jobExpItem.getId() != 0) {
				json.put("id", jobExpItem.getId());
				if (jobExpItem.getUserId() == 0) {
					json.put("user_id", Integer.parseInt(LoginManager
							.getInstance().getUser().getUserId()));
				} else {
					json.put("user_id", jobExpItem.getUserId());
				}


			}
			// resume_id comes from ResumeManager's getResumeCount, the same value delete sends and
			// a new item is given on success.
			json.put("resume_id", ResumeManager.getInstance().getResumeCount());
			json.put("company_scale", jobExpItem.getCompanyScale());
			json.put("start_time", jobExpItem.getStartTime());
			json.put("end_time", jobExpItem.getEndTime());
			json.put("company_name", jobExpItem.getCompanyName());
			json.put("position_name", jobExpItem.getPositionName());
			json.put("work_type", jobExpItem.getWorkType());
			json.put("detail", jobExpItem.getDetail());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both listeners call hideLoading, so the indicator ends on success, server failure and
		// network error alike.
		showLoading();
		final AppJsonRequest request = new AppJsonRequest(
				apiUrl.buildSignedUrl(), json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoading();
						try {
							String status = response.getString("status");
							if ("success".equals(status)) {
								// A new item takes the server id, the logged-in user id and the
								// resume id locally, so the cached copy carries a non-zero id.
								if (jobExpItem.getId()==0) {
									jobExpItem.setId(response.getInt("new_id"));
									jobExpItem.setUserId(Integer.parseInt(LoginManager.getInstance().getUser().getUserId()));
									jobExpItem.setResumeId(ResumeManager.getInstance().getResumeCount());
								}
								// The cache is written only after the server reports success;
								// clearing the discard prompt lets the finish proceed without
								// asking.
								ResumeManager.getInstance().saveJobExp(jobExpItem);
								setDiscardPrompt(false);
								getActivity().finish();
							} else {
								String tips = response.getString("message");
								Toast.makeText(getActivity(), tips,
										Toast.LENGTH_SHORT).show();
							}


						} catch (JSONException e) {
							// Reached when "status", "new_id" or "message" cannot be read; a
							// generic save-failed toast is shown and the screen stays open.
							e.printStackTrace();
							Toast.makeText(getActivity(), "保存失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						Toast.makeText(getActivity(), "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * Only ever sets the prompt, never clears it, so changes made by the pickers keep it set. A
	 * null detail becomes "" first, so an empty box on an entry with no detail does not count as a
	 * change.
	 */
	private void checkDescriptionChanged(){
		if (jobExpItem.getDetail()==null) {
			jobExpItem.setDetail("");
		}
		if (!etDescription.getText().toString().equals(jobExpItem.getDetail())) {
			setDiscardPrompt(true);
		}
	}



	
	/**
	 * Used for both buttons of saveDialog; only the positive button submits, the negative one does
	 * nothing beyond the dialog's own dismissal.
	 */
	DialogInterface.OnClickListener saveClickListener=new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int which) {
			switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				submitJobExp();
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	public void initViews(View v) {
		super.initViews(v);
		tvType=(TextView)v.findViewById(R.id.tv_type);
		tvCompanyName=(TextView)v.findViewById(R.id.tv_companyname);
		tvCompanyScale=(TextView)v.findViewById(R.id.tv_companyscale);
		tvPositionName=(TextView)v.findViewById(R.id.tv_position_name);
		tvDuringTime=(TextView)v.findViewById(R.id.tv_during_Time);
		tvDescriptionTitle=(TextView)v.findViewById(R.id.tv_description_title);
		etDescription=(EditText)v.findViewById(R.id.et_description_container);
		tvType.setOnClickListener(this);
		tvCompanyName.setOnClickListener(this);
		tvCompanyScale.setOnClickListener(this);
		tvDuringTime.setOnClickListener(this);
		tvPositionName.setOnClickListener(this);
		// Kept for the focus listener in showEditDialog and for hideKeyboard in the edit-alert
		// handlers.
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		dialogBuilder=new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("是否保存?");
		dialogBuilder.setPositiveButton("确认保存",saveClickListener);
		dialogBuilder.setNegativeButton("残忍拒绝",saveClickListener);
		saveDialog=dialogBuilder.create();

	}

	
	/**
	 * The parameter shadows the field, so the callbacks remove the item that was passed in. Only
	 * id, resume_id and _delete=1 are sent.
	 */
	public void deleteJobExp(final MyResumeJobExpItem jobExpItem) {
		ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance()
				.getUser().getAuth(), "jobExperience");
		JSONObject json = new JSONObject();
		try {
			json.put("id", jobExpItem.getId());
			json.put("resume_id",ResumeManager.getInstance().getResumeCount());
			json.put("_delete", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showLoading();
		final AppJsonRequest request = new AppJsonRequest(
				apiUrl.buildSignedUrl(), json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoading();
						try {
							String status = response.getString("status");
							if ("success".equals(status)) {
								ResumeManager.getInstance().deleteJobExp(jobExpItem.getId());
								getActivity().finish();
								// The return skips the failure toast; any other status, or a
								// response without "status", falls through to it, and no server
								// message is shown.
								return;
							}

						} catch (JSONException e) {
							// 解析失败时同样提示删除失败
						}
						Toast.makeText(getActivity(), "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						Toast.makeText(getActivity(), "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * Must run after the alert is constructed and before show, so the input is part of the alert
	 * when it appears; the inflated layout is also stored as the alert's tag.
	 */
	public void showEditDialog(final AlertView alertView, final String hintTips) {
		ViewGroup extView = (ViewGroup) LayoutInflater.from(getActivity())
				.inflate(R.layout.alertext_form, null);
		inputEditText = ((EditText) extView.findViewById(R.id.etName));
		inputEditText.setHint(hintTips);
		inputEditText.setTextColor(Color.BLACK);
		inputEditText.setHintTextColor(Color.LTGRAY);

		//  监听焦点的状态，判断什么时候隐藏hint
		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView) v).setHint(hintTips);
				} else {
					((TextView) v).setHint("");
				}
				// The alert is lifted by 120 only when the input method is active and the field
				// has focus; losing focus resets it to 0 and restores the hint.
				boolean openSoftKeyboard = inputMethodManager.isActive();
				alertView.setMarginBottom(openSoftKeyboard && hasFocus ? 120 : 0);
				System.out.println(openSoftKeyboard);
			}
		});
		alertView.addExtView(extView);
		alertView.setTag(extView);
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setTitle("实习/工作");
		Intent intent = getActivity().getIntent();
		jobExpItem = intent.getParcelableExtra("editedItem");
		// If the extra is missing, the rows keep the layout's own text.
		if (jobExpItem!=null) {
			if (jobExpItem.getId()==0) {
				hideMoreButton();
				tvType.setText("未填写");
				tvCompanyName.setText("未填写");
				tvCompanyScale.setText("未填写");
				tvPositionName.setText("未填写");
				tvDuringTime.setText("未填写");
			}else {
				tvType.setText(DataTransTools.WorkType.values()[jobExpItem.getWorkType()-1].name());
				tvCompanyName.setText(jobExpItem.getCompanyName());
				tvCompanyScale.setText(DataTransTools.CompanyScale.values()[jobExpItem.getCompanyScale()-1].getStr());
				tvPositionName.setText(jobExpItem.getPositionName());
				// Start and end are joined with the same separator that onActivityResult uses.
				tvDuringTime.setText(jobExpItem.getStartTime()+"至"+jobExpItem.getEndTime());
				etDescription.setText(jobExpItem.getDetail());

			}

		}

	}

	@Override
	public void onBack() {
		checkDescriptionChanged();
		super.onBack();
	}
	@Override
	public void onConfirm() {
		super.onConfirm();
		if (showConfirmDialog()) {
			submitJobExp();
		} else {
			Toast.makeText(getActivity(), "信息填写不完整",
					Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onConfirmDelete() {
		deleteJobExp(jobExpItem);

	}

	@Override
	public String getConfirmMessage() {
		return "确认删除该工作经历";
	}
	@Override
	public boolean onBackPressed() {
		boolean handled = true;
		if (actionSheet!=null && actionSheet.isShowing()) {
			actionSheet.dismiss();
		}else if (editAlert!=null && editAlert.isShowing()) {
			editAlert.dismiss();
		}
		else {
			handled = super.onBackPressed();
		}
		return handled;
	}


	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_resume_jobexp;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 13) {
			if (requestCode == 13) {


				if (data!=null) {
					String starTime=data.getStringExtra("starttime");
					String endTime=data.getStringExtra("endtime");
					tvDuringTime.setText(starTime+"至"+endTime);
					jobExpItem.setStartTime(starTime);
					jobExpItem.setEndTime(endTime);
					setDiscardPrompt(true);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_type:
			actionSheet=new AlertView(experienceLabels[0], null, "取消", null,
					new String[]{"全职","兼职","实习"},
					getActivity(), AlertView.Style.ActionSheet,new OnAlertItemClickListener() {

						@Override
						public void onItemClick(Object o, int position) {
							// Position -1 is ignored. Other positions index the WorkType enum and
							// are stored plus one, so the third option (position 2) saves workType
							// 3; the shown text comes from the enum name, not the sheet label.
							if (position!=-1) {
								tvType.setText(DataTransTools.WorkType.values()[position].name());
								jobExpItem.setWorkType(position+1);
								setDiscardPrompt(true);
							}

						}
					});
			actionSheet.show();
			break;
		case R.id.tv_companyname:
			editAlert = new AlertView("公司名称", "请完善信息！", "取消", null,
					new String[]{"完成"}, getActivity(),AlertView.Style.Alert, new OnAlertItemClickListener(){
				public void onItemClick(Object o,int position){
					// The keyboard is hidden before any check, so it closes on confirm, cancel and
					// empty input alike.
					hideKeyboard(inputMethodManager,inputEditText,editAlert);
					if(o==editAlert){
						if(position!=-1){
							String name = inputEditText.getText().toString();
							// Empty input keeps the old value; isEmpty does not trim, so spaces
							// alone are accepted.
							if(name.isEmpty()){
								Toast.makeText(getActivity(),"亲,您的输入为空哦!",Toast.LENGTH_SHORT).show();
							} else {
								tvCompanyName.setText(name);
								jobExpItem.setCompanyName(name);
								setDiscardPrompt(true);
							}
						}
					}
				}
			}
			);
			// The input is attached before show so it is inside the alert when it appears.
			showEditDialog(editAlert,"请输入你的公司名称！");
			editAlert.show();
			break;

		case R.id.tv_companyscale:

			// The seven labels map by position to CompanyScale, stored plus one; the fourth option
			// (position 3) saves scale 4.
			actionSheet=new AlertView(experienceLabels[2], null, "取消", null,
					new String[]{"50人以内","50-100人","100-300人","300-1000人","1000-2000人","2000-3000人","3000人以上"},
					getActivity(), AlertView.Style.ActionSheet,new OnAlertItemClickListener() {

						@Override
						public void onItemClick(Object o, int position) {
							if (position!=-1) {
								tvCompanyScale.setText(DataTransTools.CompanyScale.values()[position].getStr());
								jobExpItem.setCompanyScale(position+1);
								setDiscardPrompt(true);
							}

						}
					});
			actionSheet.show();
			break;

			case  R.id.tv_position_name:
				editAlert = new AlertView("提示", "请完善信息！", "取消", null,
						new String[]{"完成"}, getActivity(),AlertView.Style.Alert, new OnAlertItemClickListener(){
					public void onItemClick(Object o,int position){
						hideKeyboard(inputMethodManager,inputEditText,editAlert);
						if(o==editAlert){
							if(position!=-1){
								String name = inputEditText.getText().toString();
								if(name.isEmpty()){
									Toast.makeText(getActivity(),"亲,您的输入为空哦!",Toast.LENGTH_SHORT).show();
								} else {
									tvPositionName.setText(name);
									jobExpItem.setPositionName(name);
									setDiscardPrompt(true);
								}
							}
						}
					}
				}
				);
				showEditDialog(editAlert,"请输入你的职位名称！");
				editAlert.show();
				break;

			case R.id.tv_during_Time:

				// An existing item passes its current range as "start/end"; a new one passes only
				// the isNew flag. Both use request code 13.
				if (jobExpItem.getId()!=0) {
					Intent intent=new Intent(getActivity(),DuringTimeAtivity.class);
					intent.putExtra("myDuringTime",
							jobExpItem.getStartTime()+
							"/"+jobExpItem.getEndTime());
					startActivityForResult(intent,
							13);
				}else {
					Intent intent=new Intent(getActivity(),DuringTimeAtivity.class);
					intent.putExtra("isNew", true);
					startActivityForResult(intent,
							13);
				}

				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (saveDialog!=null) {
			saveDialog.dismiss();
			saveDialog=null;
		}
		if (confirmDialog2!=null) {
			confirmDialog2.dismiss();
			confirmDialog2=null;
		}
	}

}
