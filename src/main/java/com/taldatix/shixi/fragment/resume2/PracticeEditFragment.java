/*
 * Edits a single practice-activity entry of the resume, passed in through the "editedItem" intent
 * extra; an id of 0 marks an entry not yet stored on the server. The name comes from an AlertView
 * text dialog and the date range from DuringTimeAtivity (request code 16). Both are written
 * straight into practiceItem and turn on the discard prompt, while the description is copied from
 * its EditText only when saving. onConfirm checks the required fields and posts the entry to the
 * resume update endpoint, and onConfirmDelete posts the id with a delete flag. On a success status
 * both paths update ResumeManager and finish the activity, while a failure status, unreadable JSON
 * or a network error shows a toast instead.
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
import com.taldatix.shixi.Item.MyResumePracticeItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BaseFormFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeEditFragment extends BaseFormFragment implements View.OnClickListener {

    private String[] itemLabels = {"活动名称", "参与时间"};

    private TextView nameText;
    private TextView timeText;
    private EditText descriptionEdit;

    /**
     * The entry being edited. It is mutated in place by the name dialog and the time picker, and
     * its id decides between a create and an update request.
     */
    private MyResumePracticeItem practiceItem;
    private InputMethodManager inputMethodManager;

    /**
     * Shared between onClick, showNameDialog and showConfirmDialog, and replaced by a new dialog
     * on each tap of the name row.
     */
    private AlertView alertView;
    /**
     * Re-inflated by each showNameDialog call, so it always belongs to the latest alertView.
     */
    private EditText dialogNameEdit;

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        nameText = (TextView) rootView.findViewById(R.id.tv_prac_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_during_Time);
        descriptionEdit = (EditText) rootView.findViewById(R.id.et_description_prac);

        nameText.setOnClickListener(this);
        timeText.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Sends the entry's id, the resume id from ResumeManager.getResumeCount() and _delete = 1 to
     * the same practice endpoint used for saving. Only a "success" status removes the entry from
     * ResumeManager by id and finishes the activity.
     */
    public void deletePractice(final MyResumePracticeItem item) {

        ApiUrl url = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "practice");

        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("id", item.getId());
            requestData.put("resume_id", ResumeManager.getInstance().getResumeCount());
            requestData.put("_delete", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading indicator is hidden in both the response and error callbacks, so each
        // request outcome clears it.
        showLoading();

        AppJsonRequest jsonRequest = new AppJsonRequest(url.buildSignedUrl(), requestData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();

                        try {
                            String status = response.getString("status");
                            if ("success".equals(status)) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                ResumeManager.getInstance().deletePractice(item.getId());
                                getActivity().finish();
                            } else {
                                // Shows the server's message, or the generic delete-failed text
                                // when the response has no message field.
                                Toast.makeText(getActivity(), response.optString("message", "删除失败"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        RequestManager.getInstance().addRequest(jsonRequest);
    }

    /**
     * Name, start time and end time are all required, and the description is optional. The name is
     * set only by the dialog and the times only by the picker result, so a new entry fails this
     * check until both have been used.
     */
    private boolean isInputValid() {
        return !TextUtils.isEmpty(practiceItem.getStartTime())
                && !TextUtils.isEmpty(practiceItem.getEndTime())
                && !TextUtils.isEmpty(practiceItem.getPracticeName());
    }

    private void savePractice() {
        ApiUrl url = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "practice");

        // An empty box stores "" rather than keeping the previous detail, so clearing the text
        // removes the description on the server.
        if (!TextUtils.isEmpty(descriptionEdit.getText().toString())){
            practiceItem.setDetail(descriptionEdit.getText().toString());
        }else{
            practiceItem.setDetail("");
        }


        final JSONObject requestData = new JSONObject();
        try {
            // A non-zero id makes this an update of an existing row, sending id and user_id. A new
            // entry omits both and relies on the server to assign an id.
            if (practiceItem.getId() != 0) {
                requestData.put("id", practiceItem.getId());
                requestData.put("user_id", practiceItem.getUserId());
            }

            requestData.put("resume_id", ResumeManager.getInstance().getResumeCount());
            requestData.put("practice_name", practiceItem.getPracticeName());
            requestData.put("start_time", practiceItem.getStartTime());
            requestData.put("end_time", practiceItem.getEndTime());
            requestData.put("detail", practiceItem.getDetail());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoading();
        AppJsonRequest jsonRequest = new AppJsonRequest(url.buildSignedUrl(), requestData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();

                        try {
                            String status = response.getString("status");
                            if ("success".equals(status)) {

                                // For a new entry the server's "new_id" becomes the local id (0 if
                                // it is missing), and the user and resume ids are filled in
                                // locally. This happens before savePractice so that the cached
                                // copy carries the server id.
                                if (practiceItem.getId() == 0) {
                                    practiceItem.setId(BaseItem.getIntValueByKeyForJSON(response, "new_id", 0));
                                    practiceItem.setUserId(Integer.parseInt(LoginManager.getInstance().getUser().getUserId()));
                                    practiceItem.setResumeId(ResumeManager.getInstance().getResumeCount());
                                }

                                ResumeManager.getInstance().savePractice(practiceItem);

                                // The prompt is cleared before finishing so that leaving after a
                                // successful save does not ask about discarding changes.
                                setDiscardPrompt(false);
                                getActivity().finish();
                            } else {
                                // getString throws if the failure response has no "message", and
                                // that falls through to the generic save-failed toast below.
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        RequestManager.getInstance().addRequest(jsonRequest);
    }


    //判断文本框前后内容是否相等
    private void syncDescription() {
        // A null detail is normalised to "" so that an untouched, empty description box does not
        // count as a change. This method only ever turns the prompt on, never off.
        if (practiceItem.getDetail() == null) {
            practiceItem.setDetail("");
        }

        if (!textEquals(descriptionEdit, practiceItem.getDetail())) {
            setDiscardPrompt(true);
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        this.setTitle("实践活动");

        // The extra must be present, because a null item would fail at the id check on the next
        // line.
        practiceItem = (MyResumePracticeItem) getActivity().getIntent().getParcelableExtra("editedItem");
        // A new entry gets placeholder text and has the more-actions button hidden, while an
        // existing entry shows its stored name, range and description.
        if (practiceItem.getId() == 0) {
            hideMoreButton();

            nameText.setText("未填写");
            timeText.setText("未填写");

        } else {
            nameText.setText(practiceItem.getPracticeName());
            timeText.setText(practiceItem.getStartTime() + "至" + practiceItem.getEndTime());
            descriptionEdit.setText(practiceItem.getDetail());
        }
    }

    @Override
    public void onBack() {
        // Runs before the base back handling so that unsaved description edits are reflected in
        // the discard prompt it may show.
        syncDescription();
        super.onBack();
    }

    @Override
    public void onConfirm() {
        if (isInputValid()) {
            savePractice();
        } else {
            Toast.makeText(getActivity(), "信息填写不完整", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfirmDelete() {
        deletePractice(practiceItem);
    }

    @Override
    public String getConfirmMessage() {
        return "确认删除该实践活动?";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_resume_prac;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            // Null data leaves the item unchanged. Otherwise the two returned strings are shown
            // joined by the range separator and stored as the new times.
            if (requestCode == 16 && data != null) {
                String start = data.getStringExtra("starttime");
                String end = data.getStringExtra("endtime");

                timeText.setText(start + "至" + end);

                practiceItem.setStartTime(start);
                practiceItem.setEndTime(end);

                setDiscardPrompt(true);

            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // An existing entry passes its current range as "start/end", while a new entry passes
            // only the isNew flag.
            case R.id.tv_during_Time:
                if (practiceItem.getId() != 0) {
                    Intent shuttle = new Intent(getActivity(), DuringTimeAtivity.class);
                    shuttle.putExtra("myDuringTime", practiceItem.getStartTime() + "/" + practiceItem.getEndTime());
                    startActivityForResult(shuttle, 16);
                } else {
                    Intent shuttle = new Intent(getActivity(), DuringTimeAtivity.class);
                    shuttle.putExtra("isNew", true);
                    startActivityForResult(shuttle, 16);
                }
                break;
            case R.id.tv_prac_name:
                // A dialog with a cancel button and one confirm button. The listener reads the
                // text field added by showNameDialog.
                alertView = new AlertView("提示", "请完善信息！", "取消", null, new String[]{"完成"},
                        getActivity(), AlertView.Style.Alert, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Hides the keyboard and resets the dialog margin for either button,
                        // before the button is handled.
                        showConfirmDialog();
                        // position -1 is the cancel button
                        if (o == alertView && position != -1) {
                            String name = dialogNameEdit.getText().toString();
                            // Only a truly empty string is rejected; whitespace-only names are
                            // accepted and stored.
                            if (name.isEmpty()) {
                                Toast.makeText(getActivity(), "输入内容不能为空!", Toast.LENGTH_SHORT).show();
                            } else {

                                practiceItem.setPracticeName(name);
                                nameText.setText(name);

                                setDiscardPrompt(true);

                            }
                        } else if (position == -1) {
                            alertView.dismiss();
                        }
                    }
                });
                // The text field is attached before show() so that it is already part of the
                // dialog when it appears.
                showNameDialog(alertView, "请输入你的活动名称！");
                alertView.show();
                break;

        }

    }

    /**
     * Adds a single-line input view to the given dialog and keeps the new EditText in
     * dialogNameEdit. While the field has focus and the input method is active, the dialog is
     * raised by a 120 bottom margin; otherwise the margin returns to 0.
     */
    public void showNameDialog(final AlertView alertView, String hint) {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.alertext_form, null);
        dialogNameEdit = (EditText) extView.findViewById(R.id.etName);
        dialogNameEdit.setHint(hint);
        dialogNameEdit.setTextColor(Color.BLACK);
        dialogNameEdit.setHintTextColor(Color.LTGRAY);
        dialogNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean b = inputMethodManager.isActive();
                alertView.setMarginBottom((b && hasFocus) ? 120 : 0);
            }
        });
        alertView.addExtView(extView);
        alertView.setTag(extView);
    }

    private void showConfirmDialog() {
        // Uses dialogNameEdit's window token, so it depends on showNameDialog having run for the
        // current alertView.
        inputMethodManager.hideSoftInputFromWindow(dialogNameEdit.getWindowToken(), 0);
        alertView.setMarginBottom(0);
    }
}
