/*
 * Edits, saves or deletes one student-work entry of the user's resume, held in a
 * MyResumeCollegeJobItem read from the launching intent. The college, organisation, position and
 * time fields are filled through pickers: a selector fragment loaded after base info arrives, two
 * text-input AlertViews, and a time activity whose answer returns through onActivityResult. Every
 * accepted value is written into the item, and the discard prompt flag is raised. Confirm checks
 * that all fields are filled, then posts the item to the resume update endpoint. On success
 * ResumeManager stores the item and the activity finishes; delete posts a request marked with
 * _delete and removes the local copy.
 */
package com.taldatix.shixi.fragment.resume2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.taldatix.shixi.Item.MyResumeCollegeJobItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BaseFormFragment;
import com.taldatix.shixi.fragment.InfoSelectorFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyResumeCollegeJobFragment extends BaseFormFragment implements View.OnClickListener {
    private TextView collegeNameView;
    private TextView orgNameView;
    private TextView positionNameView;
    private TextView timeView;
    private EditText descriptionView;
    /**
     * Set in onViewCreated from the "editedItem" extra. An id of 0 marks an entry the server has
     * not yet stored. Every picker writes into this object, and submit sends it.
     */
    private MyResumeCollegeJobItem item;
    /**
     * Used to hide the soft keyboard when a dialog button is pressed, and to check whether the
     * keyboard is active when the input box gains focus.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Replaced on every showInputDialog call, so it always points at the box of the most recently
     * built input dialog.
     */
    private EditText alertEditText;

    /**
     * Shared by the organisation and position dialogs and reassigned on each tap. Their listeners
     * compare the clicked object against the current value.
     */
    private AlertView alertDialog;
    private String[] fieldLabels = {"学校", "组织名称", "职位名称", "参与时间"};

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // The four picker fields open selectors rather than being typed into, so each one gets
        // this fragment as its click listener. The description box is edited directly.
        collegeNameView = (TextView) rootView.findViewById(R.id.tv_college_name);
        orgNameView = (TextView) rootView.findViewById(R.id.tv_org_name);
        positionNameView = (TextView) rootView.findViewById(R.id.tv_position_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_during_Time);
        descriptionView = (EditText) rootView.findViewById(R.id.et_description_coll);
        collegeNameView.setOnClickListener(this);
        orgNameView.setOnClickListener(this);
        positionNameView.setOnClickListener(this);
        timeView.setOnClickListener(this);

        // Kept for the dialog focus listener and for showConfirmDialog. Both run only after this
        // view setup.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Posts a delete for the given entry. The local copy in ResumeManager is removed only when the
     * server answers "success", and the screen then closes. Any other status, or an unparsable
     * reply, leaves local data as it was and shows nothing.
     */
    public void deleteItem(final MyResumeCollegeJobItem item) {
        ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "collegeJob");
        JSONObject postData = new JSONObject();
        try {
            // A JSONException from these puts is only printed. The request is still sent with
            // whatever fields were set.
            postData.put("id", item.getId());
            postData.put("resume_id", ResumeManager.getInstance().getResumeCount());
            postData.put("_delete", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        AppJsonRequest request = new AppJsonRequest(apiUrl.buildSignedUrl(), postData, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                hideLoading();
                try {
                    String status = response.getString("status");
                    if ("success".equals(status)) {
                        // The entry is dropped from ResumeManager by id only after the server
                        // reports success. A success toast is then shown and the activity closes.
                        ResumeManager.getInstance().deleteCollegeJob(item.getId());
                        Toast.makeText(getContext(), "移除成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        // For a non-success status, the server's message is shown, or a default
                        // text when the reply has no message.
                        Toast.makeText(getActivity(), response.optString("message", "删除失败"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_resume_coll;
    }

    /**
     * Adds an inflated text box to the given AlertView and also stores that box as the dialog's
     * tag. This must run before show() and before any button press, because the button listeners
     * read alertEditText.
     */
    public void showInputDialog(final AlertView alertView, final String editHint) {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.alertext_form, null);
        alertEditText = (EditText) extView.findViewById(R.id.etName);
        alertEditText.setHint(editHint);
        alertEditText.setTextColor(Color.BLACK);
        alertEditText.setHintTextColor(Color.LTGRAY);
        alertEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // Clears the hint while the box has focus and restores it when focus leaves.
                if(!hasFocus){
                    ((TextView) v).setHint(editHint);
                } else {
                    ((TextView) v).setHint("");
                }
                boolean isShow = inputMethodManager.isActive();
                // Lifts the dialog by a bottom margin of 120 only while the box is focused and the
                // input method reports active. In all other cases the margin is 0.
                alertView.setMarginBottom(isShow && hasFocus ? 120 : 0);
            }
        });
        alertView.addExtView(extView);
        alertView.setTag(extView);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setTitle("学生工作");
        // The entry must come from the "editedItem" extra. Its id decides between showing stored
        // values and showing the placeholder for a new entry.
        item = getActivity().getIntent().getParcelableExtra("editedItem");
        if (item.getId() != 0) {
            collegeNameView.setText(item.getCollegeName());
            orgNameView.setText(item.getDepartment());
            positionNameView.setText(item.getPosition());
            // Start and end are joined with the separator, for example "2015.09" and "2016.06"
            // become "2015.09至2016.06".
            timeView.setText(item.getStartTime() + "至" + item.getEndTime());
            descriptionView.setText(item.getPerformance());
        } else {
            // A new entry has nothing on the server to delete, so the extra-actions button is
            // hidden and every picker shows the placeholder text.
            hideMoreButton();
            collegeNameView.setText("未填写");
            orgNameView.setText("未填写");
            positionNameView.setText("未填写");
            timeView.setText("未填写");
        }
    }

    @Override
    public void onBack() {
        // Runs before the base back handling so that an edited description has already raised the
        // discard prompt flag.
        updateDescription();
        super.onBack();
    }

    @Override
    public void onConfirm() {
        if (isComplete()) {
            submit();
        } else {
            Toast.makeText(getActivity(), "信息填写不完整", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfirmDelete() {
        deleteItem(item);
    }

    /**
     * All five values (college, department, start, end and position) must be non-empty, and the
     * description is optional. For example, a new entry with only the time picked fails and shows
     * the incomplete-form toast.
     */
    private boolean isComplete() {
        String org = item.getCollegeName();
        String department = item.getDepartment();
        String startTime = item.getStartTime();
        String endTime = item.getEndTime();
        String position = item.getPosition();
        return !TextUtils.isEmpty(org) && !TextUtils.isEmpty(department) &&
                !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(position);
    }

    private void submit() {
        // The description box is not tracked while typing, so its current text is copied into the
        // item before the payload is built.
        item.setPerformance(descriptionView.getEditableText().toString());
        ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "collegeJob");
        JSONObject postData = new JSONObject();
        try {
            // id and user_id are sent only for an existing entry. A new entry sends neither, and
            // its id comes back in the reply.
            if(item.getId() != 0) {
                postData.put("id", item.getId());
                postData.put("user_id", item.getUserId());
            }
            postData.put("resume_id", ResumeManager.getInstance().getResumeCount());
            postData.put("college_name", item.getCollegeName());
            postData.put("start_time", item.getStartTime());
            postData.put("end_time", item.getEndTime());
            postData.put("position", item.getPosition());
            postData.put("department", item.getDepartment());
            postData.put("performance", item.getPerformance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        AppJsonRequest request = new AppJsonRequest(apiUrl.buildSignedUrl(), postData, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                hideLoading();
                try {
                    String status = response.getString("status");
                    if ("success".equals(status)) {
                        if(item.getId() == 0) {
                            // For a new entry, the server's "new_id" becomes the item id, and the
                            // user id is parsed from the logged-in user's id string. Because of
                            // this, the local copy saved next can later be edited or deleted by
                            // id.
                            item.setId(response.getInt("new_id"));
                            item.setUserId(Integer.parseInt(LoginManager.getInstance().getUser().getUserId()));
                            item.setResumeId(ResumeManager.getInstance().getResumeCount());
                        } else {
                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        }
                        ResumeManager.getInstance().saveCollegeJob(item);
                        // The flag is cleared before finishing so that the saved edits no longer
                        // count as unsaved changes.
                        setDiscardPrompt(false);
                        getActivity().finish();
                    } else {
                        // A non-success reply must carry "message". Without it, getString throws,
                        // and the catch shows the save-failed toast instead.
                        String error = response.getString("message");
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

    private void updateDescription() {
        // A null description is replaced by an empty string before it is compared with the box
        // text.
        if(item.getPerformance() == null) item.setPerformance("");
        if(!textEquals(descriptionView, item.getPerformance())) setDiscardPrompt(true);
    }


    /**
     * Hides the soft keyboard for the current input box and resets the dialog margin. Both dialog
     * listeners call this first, whichever button was pressed.
     */
    private void showConfirmDialog() {
        inputMethodManager.hideSoftInputFromWindow(alertEditText.getWindowToken(), 0);
        alertDialog.setMarginBottom(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_college_name:
                showLoading();
                // The callback is registered before loadBaseInfo is called so that it is in place
                // when the result arrives. The callback ignores its data, success flag and
                // message, and opens the college selector whenever it fires.
                RegistrationManager.getInstance().setBaseInfoCallback(new RegistrationManager.ResultListener() {
                    @Override
                    public void onResult(String data, boolean success, String message) {
                        hideLoading();
                        Fragment content = new InfoSelectorFragment()
                                .setSelectorType("college").setTitle("毕业院校");
                        FragmentTransaction tran = getActivity().getSupportFragmentManager().beginTransaction();
                        tran.setCustomAnimations(R.anim.view_in_alpha_animation, 0, 0, R.anim.view_out_alpha_animation);
                        // The selector is added over R.id.container and put on the back stack, so
                        // back returns to this form.
                        tran.add(R.id.container, content).addToBackStack("reg_content").commit();
                        setPassThroughBack(true);
                        ((InfoSelectorFragment) content).setSelectionListener(new InfoSelectorFragment.OnSelectionListener() {
                            @Override
                            public void onSelected(List<InfoSelectorFragment.SelectorItem> selectedItems) {
                                // Only the first selected item's title is used. An empty title
                                // leaves the field and the item unchanged.
                                String college = selectedItems.get(0).getTitle();
                                if(!TextUtils.isEmpty(college)) {
                                    collegeNameView.setText(college);
                                    item.setCollegeName(college);
                                    setDiscardPrompt(true);
                                }
                            }
                        });
                    }
                });
                RegistrationManager.getInstance().loadBaseInfo();
                break;

            case R.id.tv_org_name:
                alertDialog = new AlertView("提示", "请完善信息！", "取消", null, new String[]{"完成"}, getActivity(), AlertView.Style.Alert, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int i) {
                        showConfirmDialog();
                        // A position other than -1 is the Done button. An empty input only shows a
                        // toast and keeps the old value, while a non-empty input updates both the
                        // label and the item.
                        if(o == alertDialog && i != -1){
                            String inputText = alertEditText.getText().toString();
                            if(inputText.isEmpty()){
                                Toast.makeText(getActivity(), "亲,您的输入为空哦!", Toast.LENGTH_SHORT).show();
                            } else {
                                orgNameView.setText(inputText);
                                item.setDepartment(inputText);
                                setDiscardPrompt(true);
                            }
                        } else if(i == -1) {
                            alertDialog.dismiss();
                        }
                    }
                });
                showInputDialog(alertDialog, "请填写你的组织名称！");
                alertDialog.show();
                break;

            case R.id.tv_position_name:
                alertDialog = new AlertView("提示", "请完善信息！", "取消", null, new String[]{"完成"}, getActivity(), AlertView.Style.Alert, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int i) {
                        showConfirmDialog();
                        if(o == alertDialog && i != -1){
                            String inputText = alertEditText.getText().toString();
                            if(inputText.isEmpty()){
                                Toast.makeText(getActivity(), "亲,您的输入为空哦!", Toast.LENGTH_SHORT).show();
                            } else {
                                positionNameView.setText(inputText);
                                item.setPosition(inputText);
                                setDiscardPrompt(true);
                            }
                        } else if(i == -1) {
                            alertDialog.dismiss();
                        }
                    }
                });
                showInputDialog(alertDialog, "请填写你的职位名称！");
                alertDialog.show();
                break;

            case R.id.tv_during_Time:
                Intent intent = new Intent(getActivity(), DuringTimeAtivity.class);
                // An existing entry passes its current range as "start/end". A new entry passes
                // only the isNew flag. The answer returns under request code 15.
                if(item.getId() != 0) {
                    intent.putExtra("myDuringTime", item.getStartTime() + "/" + item.getEndTime());
                } else {
                    intent.putExtra("isNew", true);
                }
                startActivityForResult(intent, 15);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15 && requestCode == 15) {
            // The extras "starttime" and "endtime" are copied into both the label and the item,
            // and the change raises the discard flag. When no data comes back, the time stays
            // unchanged.
            if (data != null) {
                String startTime = data.getStringExtra("starttime");
                String endTime = data.getStringExtra("endtime");
                timeView.setText(startTime + "至" + endTime);
                item.setStartTime(startTime);
                item.setEndTime(endTime);
                setDiscardPrompt(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
