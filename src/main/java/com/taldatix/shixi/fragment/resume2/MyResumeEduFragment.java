/*
 * Edits, saves or deletes one education entry of the user's resume, held in a MyResumeEduItem read
 * from the launching intent. School is typed into an input AlertView, degree and rank are chosen
 * from action sheets, and major and time come back from separate activities through
 * onActivityResult. Each accepted value is written into the item and usually raises the discard
 * prompt flag. Confirm posts the whole item to the "educationInfo" update endpoint. On success
 * ResumeManager saves the item and the activity finishes; delete posts a request marked with
 * _delete and removes the entry locally.
 */
package com.taldatix.shixi.fragment.resume2;

import android.content.Context;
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
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.MyResumeEduItem;
import com.taldatix.shixi.MajorSelectorActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BaseFormFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.DataTransTools;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyResumeEduFragment extends BaseFormFragment implements View.OnClickListener {
    private TextView schoolView;
    private TextView majorView;
    private TextView degreeView;
    private TextView timeView;
    private TextView rankView;
    private EditText descriptionView;
    private TextView descriptionTitleView;

    private AlertView schoolDialog;
    /**
     * Holds whichever action sheet was built most recently, either the degree sheet or the rank
     * sheet. Both listeners and onBackPressed read this single field.
     */
    private AlertView degreeDialog;
    /**
     * Reassigned on every showInputDialog call, so the school dialog reads the box it has just
     * added.
     */
    private EditText alertEditText;
    /**
     * Read from the "editedItem" extra in onViewCreated. An id of 0 marks an entry the server has
     * not yet stored.
     */
    private MyResumeEduItem item;
    private InputMethodManager inputMethodManager;
    private String[] labels = {"学校", "学历", "专业", "就读时间", "专业排名"};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_resume_edu;
    }

    /**
     * Builds a new school input dialog on each tap. showInputDialog must run before show() so that
     * alertEditText is set when a button is pressed.
     */
    private void showConfirmDialog() {
        schoolDialog = new AlertView("学校名称", "请完善信息！", "取消", null, new String[]{"完成"}, getActivity(), AlertView.Style.Alert, new OnAlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int i) {
                // The keyboard is hidden for every button. Only a position other than -1 reads the
                // text, and an empty text only shows a toast.
                hideKeyboard(inputMethodManager, alertEditText, schoolDialog);
                if(o == schoolDialog && i != -1){
                    String inputText = alertEditText.getText().toString();
                    if(inputText.isEmpty()){
                        Toast.makeText(getActivity(), "亲,您的输入为空哦!", Toast.LENGTH_SHORT).show();
                    } else {
                        schoolView.setText(inputText);
                        item.setCollegeName(inputText);
                        setDiscardPrompt(true);
                    }
                }
            }
        });
        showInputDialog(schoolDialog, "请输入学校名称");
        schoolDialog.show();
    }

    private void showDegreeDialog() {
        // The six option labels are listed in the same order as the Diploma constants that are
        // indexed below.
        degreeDialog = new AlertView("学历", null, "取消", null,
                new String[]{"中专", "大专", "双学位", "本科", "硕士", "博士"}, getActivity(), AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int i) {
                if (o == degreeDialog && i != -1) {
                    // Position i is stored as degree i + 1, and fillViews maps it back with degree
                    // - 1. For example, the fourth option (i = 3) is stored as degree 4 and later
                    // redisplayed as Diploma.values()[3]. A stored 0 therefore means no degree has
                    // been chosen.
                    degreeView.setText(DataTransTools.Diploma.values()[i].name());
                    item.setDegree(i+1);
                    setDiscardPrompt(true);
                }
                if (i == -1) degreeDialog.dismiss();
            }
        });
        degreeDialog.setCancelable(true);
        degreeDialog.show();
    }

    /**
     * Needs school, major, start and end to be non-empty. Degree and rank must both be 1 or more,
     * which requires a choice from the degree and rank sheets.
     */
    private boolean isComplete() {
        String school = item.getCollegeName();
        String major = item.getMajorName();
        String startTime = item.getStartTime();
        String endTime = item.getEndTime();
        int degree = item.getDegree();
        int rank = item.getRank();
        return !(TextUtils.isEmpty(school) || TextUtils.isEmpty(major) || TextUtils.isEmpty(startTime)
                || TextUtils.isEmpty(endTime) || degree < 1 || rank < 1);
    }

    /**
     * A new entry (id 0) hides the extra-actions button and shows the placeholder text everywhere.
     * An existing entry shows each stored value, or the placeholder when that value is empty or 0.
     */
    private void fillViews() {
        if (item.getId() == 0) {
            hideMoreButton();
            schoolView.setText("未填写");
            degreeView.setText("未填写");
            majorView.setText("未填写");
            timeView.setText("未填写");
            rankView.setText("未填写");
            descriptionView.setText("");
        } else {
            if(TextUtils.isEmpty(item.getCollegeName())) {
                schoolView.setText("未填写");
            } else {
                schoolView.setText(item.getCollegeName());
            }
            if(item.getDegree() > 0) {
                degreeView.setText(DataTransTools.Diploma.values()[item.getDegree()-1].name());
            } else {
                degreeView.setText("未填写");
            }
            if(TextUtils.isEmpty(item.getMajorName())) {
                majorView.setText("未填写");
            } else {
                majorView.setText(item.getMajorName());
            }
            timeView.setText(item.getStartTime() + "至" + item.getEndTime());
            if(item.getRank() > 0) {
                // rank is 1-based. For example, rank 2 shows ProRank.values()[1].name() followed
                // by "%".
                rankView.setText(DataTransTools.ProRank.values()[item.getRank() - 1].name() + "%");
            } else {
                rankView.setText("未填写");
            }
            descriptionView.setText(item.getDetail());
        }
    }

    private void submit() {
        ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "educationInfo");
        // The detail box is copied into the item first, so the payload and the locally saved copy
        // both carry the current text.
        item.setDetail(descriptionView.getText().toString());
        JSONObject postData = new JSONObject();
        try {
            if(item.getId() != 0) {
                postData.put("id", item.getId());
                postData.put("user_id", item.getUserId());
            }
            // For a new entry, id and user_id are left out. Here resume_id is taken from the
            // resume object's id.
            postData.put("resume_id", ResumeManager.getInstance().getResume().getId());
            postData.put("degree", item.getDegree());
            postData.put("start_time", item.getStartTime());
            postData.put("end_time", item.getEndTime());
            postData.put("college_name", item.getCollegeName());
            postData.put("major_type", item.getMajorType());
            postData.put("major_name", item.getMajorName());
            postData.put("rank", item.getRank());
            postData.put("detail", item.getDetail());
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
                            // A new entry takes its id from "new_id", with 0 given as the default.
                            // The entry also takes the logged-in user's id parsed to an int, and
                            // the resume id from ResumeManager.
                            item.setId(BaseItem.getIntValueByKeyForJSON(response, "new_id", 0));
                            item.setUserId(Integer.parseInt(LoginManager.getInstance().getUser().getUserId()));
                            item.setResumeId(ResumeManager.getInstance().getResumeCount());
                        }
                        ResumeManager.getInstance().saveEdu(item);
                        // Cleared before finishing, so the saved edits no longer count as unsaved
                        // changes.
                        setDiscardPrompt(false);
                        getActivity().finish();
                    } else {
                        // A non-success reply without "message" throws here, and the catch shows
                        // the save-failed toast instead.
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
        // A null detail is replaced by an empty string, so an untouched empty box compares equal
        // and does not raise the flag.
        if(item.getDetail() == null) item.setDetail("");
        if(!descriptionView.getText().toString().equals(item.getDetail())) setDiscardPrompt(true);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        schoolView = (TextView) rootView.findViewById(R.id.tv_school);
        degreeView = (TextView) rootView.findViewById(R.id.tv_dopla);
        majorView = (TextView) rootView.findViewById(R.id.tv_major);
        timeView = (TextView) rootView.findViewById(R.id.tv_during_Time);
        rankView = (TextView) rootView.findViewById(R.id.tv_rank);
        descriptionTitleView = (TextView) rootView.findViewById(R.id.tv_description_title);
        descriptionView = (EditText) rootView.findViewById(R.id.et_description_container);

        schoolView.setOnClickListener(this);
        degreeView.setOnClickListener(this);
        majorView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        rankView.setOnClickListener(this);

        // Used by the focus listener of the input dialog to decide the dialog's bottom margin.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void deleteItem(final MyResumeEduItem item) {
        ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "educationInfo");
        JSONObject postData = new JSONObject();
        try {
            // Sends only the id, resume_id and the _delete marker. The server's reply decides
            // whether the local copy is removed.
            postData.put("id", item.getId());
            postData.put("resume_id", ResumeManager.getInstance().getResumeCount());
            postData.put("_delete", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        AppJsonRequest request = new AppJsonRequest(apiUrl.buildSignedUrl(), postData, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                try {
                    hideLoading();
                    String status = response.getString("status");
                    if ("success".equals(status)) {
                        // After a successful reply the entry is removed locally by id and the
                        // activity closes, with no success toast.
                        ResumeManager.getInstance().deleteEdu(item.getId());
                        getActivity().finish();
                    } else {
                        // For any other status, the server's message is shown, or a default text
                        // when the reply has no message.
                        Toast.makeText(getActivity(), response.optString("message", "删除失败"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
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

    public void showInputDialog(final AlertView alertView, final String editHint) {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.alertext_form, null);
        alertEditText = (EditText) extView.findViewById(R.id.etName);
        alertEditText.setHint(editHint);
        alertEditText.setTextColor(Color.BLACK);
        alertEditText.setHintTextColor(Color.LTGRAY);
        alertEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // The hint is hidden while the box has focus and restored on blur. The margin
                // becomes 120 only when focused with the input method active, and 0 otherwise.
                if(!hasFocus){
                    ((TextView) v).setHint(editHint);
                } else {
                    ((TextView) v).setHint("");
                }
                boolean isShow = inputMethodManager.isActive();
                alertView.setMarginBottom(isShow && hasFocus ? 120 : 0);
                System.out.println(isShow);
            }
        });
        alertView.addExtView(extView);
        alertView.setTag(extView);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setTitle("教育背景");
        // The item is required before fillViews runs, because every branch there reads it.
        item = getActivity().getIntent().getParcelableExtra("editedItem");
        fillViews();
    }

    @Override
    public void onBack() {
        // Runs before the base back handling so that a changed detail text has already raised the
        // discard flag.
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

    @Override
    public String getConfirmMessage() {
        return "确认删除该教育背景?";
    }

    @Override
    public boolean onBackPressed() {
        // When the most recently built action sheet (degree or rank) is showing, back only closes
        // it and the press is consumed. Otherwise the base class handles back.
        if(degreeDialog != null && degreeDialog.isShowing()) {
            degreeDialog.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_school:
                showConfirmDialog();
                break;

            case R.id.tv_dopla:
                showDegreeDialog();
                break;

            case R.id.tv_major:
                Intent intent = new Intent(getActivity(), MajorSelectorActivity.class);
                // The current major type and name are passed so the picker can start from them.
                // The choice returns under request code 100.
                intent.putExtra("major_type_id", item.getMajorType());
                intent.putExtra("major_name", item.getMajorName());
                startActivityForResult(intent, 100);
                break;

            case R.id.tv_during_Time:
                Intent intent2 = new Intent(getActivity(), DuringTimeAtivity.class);
                if(item.getId() != 0) {
                    intent2.putExtra("myDuringTime", item.getStartTime() + "/" + item.getEndTime());
                    // For a saved entry the discard flag is raised as soon as the time picker
                    // opens. The result handler for code 12 does not raise it.
                    setDiscardPrompt(true);
                } else {
                    intent2.putExtra("isNew", true);
                }
                startActivityForResult(intent2, 12);
                break;

            case R.id.tv_rank:
                degreeDialog = new AlertView("专业排名", null, "取消", null, new String[]{"前10%", "前30%", "前50%", "其他"}, getActivity(), AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int i) {
                        if (o == degreeDialog && i != -1) {
                            // Option i is stored as rank i + 1, so "前30%" (i = 1) becomes rank 2.
                            // isComplete accepts only a rank of 1 or more.
                            rankView.setText(DataTransTools.ProRank.values()[i].name());
                            item.setRank(i + 1);
                            setDiscardPrompt(true);
                        }
                        if (i == -1) degreeDialog.dismiss();
                    }
                });
                degreeDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && requestCode == 12) {
            // With data, the extras "starttime" and "endtime" are shown as "start至end" and copied
            // into the item. Without data, nothing changes.
            if (data != null) {
                String startTime = data.getStringExtra("starttime");
                String endTime = data.getStringExtra("endtime");
                timeView.setText(startTime + "至" + endTime);
                item.setStartTime(startTime);
                item.setEndTime(endTime);
            }
        } else if(requestCode == 100 && resultCode == 201) {
            // The major is accepted only when the result code is 201 and the returned type id is 0
            // or more. A missing extra reads as -1 and is ignored.
            int majorTypeId = data.getIntExtra("major_type_id", -1);
            String majorName = data.getStringExtra("major_name");
            if(majorTypeId > -1) {
                item.setMajorType(majorTypeId);
                item.setMajorName(majorName);
                majorView.setText(majorName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
