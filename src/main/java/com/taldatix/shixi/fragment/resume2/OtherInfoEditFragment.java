/*
 * Edits one "other info" entry of the resume, a title with a detail text, which arrives in the
 * activity intent as "editedItem". Confirm checks that both boxes are non-empty, posts them as
 * JSON to the resume-update endpoint under "otherInfo", and on success copies them into the item,
 * saves it through ResumeManager and finishes the activity. Delete posts the id with a "_delete"
 * flag to the same endpoint. An id of 0 marks a new entry: the more button is hidden, no id or
 * user_id is sent, and the server's "new_id" is adopted.
 */
package com.taldatix.shixi.fragment.resume2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.MyResumeOtherInfoItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BaseFormFragment;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他信息
 */
public class OtherInfoEditFragment extends BaseFormFragment implements
		View.OnClickListener  {



	/**
	 * onViewCreated dereferences it without a null check, so the intent must carry the extra.
	 */
	private MyResumeOtherInfoItem otherInfoItem;


	/**
	 * The title lives in the layout's first description box and the detail in the second.
	 */
	protected EditText titleEdit;
	protected EditText detailEdit;





	/**
	 * Shows no dialog: it validates and submits. The title is checked first, so with both boxes
	 * empty only the title toast appears and nothing is sent.
	 */
	private void showConfirmDialog() {



        ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance()
                .getUser().getAuth(), "otherInfo");
        if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
            // The title is read before the detail is checked. The item itself is only updated
            // once the server accepts the submit.
            final String title = titleEdit.getText().toString();
            if (!TextUtils.isEmpty(detailEdit.getText().toString())) {
                final String detail = detailEdit.getText().toString();
                JSONObject json = new JSONObject();
                try {
                    // New entries omit id and user_id; for existing ones user_id is sent as
                    // stored, with no fallback to the logged-in user.
                    if (otherInfoItem.getId() != 0) {
                        json.put("id", otherInfoItem.getId());
                        json.put("user_id", otherInfoItem.getUserId());
                    }
                    json.put("resume_id", ResumeManager.getInstance().getResumeCount());
                    json.put("detail", detail);
                    json.put("title", title);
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
										if (otherInfoItem.getId() == 0) {
											// new_id is read through BaseItem's helper with 0
											// passed as the default.
											otherInfoItem.setId(BaseItem.getIntValueByKeyForJSON(response, "new_id", 0));
											otherInfoItem.setUserId(Integer.parseInt(LoginManager.getInstance().getUser().getUserId()));
											otherInfoItem.setResumeId(ResumeManager.getInstance().getResumeCount());
										}
										// The values set are the ones captured when the request
										// was built, so text typed while it is in flight is not
										// saved.
										otherInfoItem.setTitle(title);
										otherInfoItem.setDetail(detail);
										ResumeManager.getInstance().saveOtherInfo(otherInfoItem);
                                        setDiscardPrompt(false);
                                        getActivity().finish();
                                    } else {
                                        String tips = response.getString("message");
                                        Toast.makeText(getActivity(), tips,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    // Reached when "status" or "message" cannot be read; an
                                    // add-failed toast is shown and the screen stays open.
                                    Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_SHORT).show();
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
            } else {
                Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "请输入标题", Toast.LENGTH_SHORT).show();
        }


	}

	/**
	 * Unlike a one-way check, this can also clear the prompt: it is set when either box differs
	 * from the item and cleared only when both match.
	 */
	private void checkOtherInfoChanged(){
		if (!titleEdit.getText().toString().equals(otherInfoItem.getTitle())) {
			setDiscardPrompt(true);
		}else if (!detailEdit.getText().toString().equals(otherInfoItem.getDetail())) {
			setDiscardPrompt(true);
		}else {
			setDiscardPrompt(false);
		}
	}



	@Override
	public void initViews(View v) {
		super.initViews(v);
		// Both boxes are looked up by id in the root view passed in.
		titleEdit=(EditText)v.findViewById(R.id.et_description_container);
		detailEdit=(EditText)v.findViewById(R.id.et_description_container_second);


	}

	/**
	 * On a non-success status the server's "message" is shown, falling back to the delete-failed
	 * text via optString; only a missing "status" reaches the catch.
	 */
	public void deleteOtherInfo(final MyResumeOtherInfoItem item) {
		ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance()
				.getUser().getAuth(), "otherInfo");
		JSONObject json = new JSONObject();
		try {
			json.put("id", item.getId());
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
								ResumeManager.getInstance().deleteOtherInfo(item.getId());
								getActivity().finish();
							} else {
								Toast.makeText(getActivity(), response.optString("message", "删除失败"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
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

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setTitle("其他信息");
		Intent intent = getActivity().getIntent();
		otherInfoItem = intent.getParcelableExtra("editedItem");
		titleEdit.setText(otherInfoItem.getTitle());
		detailEdit.setText(otherInfoItem.getDetail());
		if (otherInfoItem.getId() == 0) {
			hideMoreButton();
		}

	}

	@Override
	public void onBack() {
		checkOtherInfoChanged();
		super.onBack();
	}

	@Override
	public void onConfirm() {
		showConfirmDialog();
	}


	@Override
	public void onConfirmDelete() {
		deleteOtherInfo(otherInfoItem);

	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_other_info;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
