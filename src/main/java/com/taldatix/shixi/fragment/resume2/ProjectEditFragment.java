/*
 * Edits one project or competition entry of the user's resume and sends it to the resume update
 * endpoint. The entry comes in as the parcelable "editedItem" extra. An id of 0 marks a new entry
 * and any other id an existing one; that choice sets the first labels, the time picker extras, the
 * request body and how the reply is handled. Short text fields are filled through AlertView
 * dialogs that share the alertEditText field, the scale through an action sheet and the time range
 * through DuringTimeAtivity, and each accepted change updates both the label and the item and
 * raises the discard prompt. onConfirm checks isCompete before submit, onBack compares the two
 * free-text boxes first, and a successful save or delete updates ResumeManager and finishes the
 * activity.
 */
package com.taldatix.shixi.fragment.resume2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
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
import com.taldatix.shixi.Item.MyResumeProExpItem;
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

//项目/比赛的信息编辑
public class ProjectEditFragment extends BaseFormFragment implements View.OnClickListener {

    /**
     * Holds the text-entry dialog opened most recently; each text dialog's click listener compares
     * the clicked dialog against it, so opening a new one changes which dialog's clicks are acted
     * on.
     */
    private AlertView alertView;
    private TextView projectNameView;//项目/比赛名称
    private TextView projectSourceView;//项目/比赛来源
    private TextView projectScaleView;//项目规模
    private TextView positionNameView;//担任职务
    private TextView timeView;//项目/比赛时间
    private EditText projectDescriptionEdit;
    private EditText dutyEdit;//担任职责

    /**
     * Entry being edited, read from the launching intent in onViewCreated; id 0 means it has no
     * server row yet. Every dialog writes straight into it, and submit sends it.
     */
    private MyResumeProExpItem item;
    private InputMethodManager inputMethodManager;
    private AlertDialog saveDialog;
    private AlertView scaleDialog;
    private AlertDialog confirmDialog;

    private String[] itemTitles = {"比赛/项目名称", "比赛/项目规模", "比赛/项目来源", "担任职务", "比赛/项目时间"};
    private String[] summaries;

    /**
     * Called by onConfirm before submit; the description and duty text boxes are not required.
     */
    private boolean isCompete() {
        // The form counts as complete only when name, source, start time, end time and position
        // are non-empty and a scale is chosen (1-based, 0 = unset).
        if (TextUtils.isEmpty(item.getProjectName())
                || TextUtils.isEmpty(item.getProjectSource())
                || TextUtils.isEmpty(item.getStartTime())
                || TextUtils.isEmpty(item.getEndTime())
                || item.getProjectScale() < 1
                || TextUtils.isEmpty(item.getPositionName())) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Hides the keyboard using the shared input field's window token and removes any lift the
     * focus listener in showInputDialog added, so showInputDialog must have set alertEditText
     * first.
     */
    private void dismissInputDialog() {
        inputMethodManager.hideSoftInputFromWindow(alertEditText.getWindowToken(), 0);
        alertView.setMarginBottom(0);
    }

    //提交项目经历
    private void submit() {
        // New and existing entries both go to the same projectExperience update endpoint; the body
        // tells them apart.
        ApiUrl url = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "projectExperience");
        // The two free-text boxes are copied into the item only here, at submit time, while the
        // other fields were written as each dialog closed.
        item.setPerformance(projectDescriptionEdit.getText().toString());
        item.setDetail(dutyEdit.getText().toString());
        JSONObject data = new JSONObject();
        try {
            // Only an existing entry sends id and user_id; without them the request creates a new
            // row, whose id comes back in the reply as new_id.
            if (item.getId() != 0) {
                data.put("id", item.getId());
                data.put("user_id", item.getUserId());
            }
            data.put("resume_id", ResumeManager.getInstance().getResume().getId());
            data.put("project_name", item.getProjectName());
            data.put("start_time", item.getStartTime());
            data.put("end_time", item.getEndTime());
            data.put("project_scale", item.getProjectScale());
            data.put("position_name", item.getPositionName());
            data.put("project_source", item.getProjectSource());
            data.put("detail", item.getDetail());
            data.put("performance", item.getPerformance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        AppJsonRequest request = new AppJsonRequest(url.buildSignedUrl(), data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                try {
                    Log.d("tag", response.toString());
                    if ("success".equals(response.getString("status"))) {
                        // A new entry's local copy is completed with the server id, the logged-in
                        // user id and the current resume id, so later edits of the cached item
                        // take the id != 0 path.
                        if (item.getId() == 0) {//新建
                            item.setId(response.getInt("new_id"));
                            item.setUserId(Integer.parseInt(LoginManager.getInstance().getUser().getUserId()));
                            item.setResumeId(ResumeManager.getInstance().getResume().getId());
                        }
                        // Saving into ResumeManager keeps the cached resume in step with the
                        // server, and the prompt is cleared before finishing so leaving does not
                        // ask about discarding.
                        ResumeManager.getInstance().saveProExp(item);
                        setDiscardPrompt(false);
                        getActivity().finish();
                    } else {
                        // A status other than success shows the server's message and leaves the
                        // form open for another try.
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when the reply lacks status, message or, for a new entry, new_id.
                    Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

    //检查内容是否改变
    private void checkProjectChanged() {
        if (item.getDetail() == null) {
            item.setDetail("");
        }
        if (item.getPerformance() == null) {
            item.setPerformance("");
        }
        if (!projectDescriptionEdit.getText().toString().equals(item.getPerformance())) {
            setDiscardPrompt(true);
            return;
        } else if (!dutyEdit.getText().toString().equals(item.getDetail())) {
            setDiscardPrompt(true);
            return;
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        projectNameView = (TextView) view.findViewById(R.id.tv_project_name);
        projectSourceView = (TextView) view.findViewById(R.id.tv_project_source);
        projectScaleView = (TextView) view.findViewById(R.id.tv_project_scale);
        positionNameView = (TextView) view.findViewById(R.id.tv_position_name);
        timeView = (TextView) view.findViewById(R.id.tv_during_Time);
        projectDescriptionEdit = (EditText) view.findViewById(R.id.et_description_project);
        dutyEdit = (EditText) view.findViewById(R.id.et_description_duty);
        projectNameView.setOnClickListener(this);
        projectSourceView.setOnClickListener(this);
        positionNameView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        projectScaleView.setOnClickListener(this);
        // Kept for the dialog focus listener and dismissInputDialog, which show and hide the
        // keyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    //删除项目经历
    public void deleteItem(final MyResumeProExpItem proExpItem) {
        ApiUrl url = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "projectExperience");
        //传参
        JSONObject data = new JSONObject();
        try {
            data.put("id", proExpItem.getId());
            data.put("resume_id", ResumeManager.getInstance().getResumeCount());
            // With _delete set to 1 the same update endpoint removes the row with this id instead
            // of saving it.
            data.put("_delete", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        AppJsonRequest request = new AppJsonRequest(url.buildSignedUrl(), data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                try {
                    Log.d("tag", response.toString());
                    if ("success".equals(response.getString("status"))) {
                        // The cached copy is removed by id before the activity finishes; on
                        // failure the form stays open.
                        ResumeManager.getInstance().deleteProExp(proExpItem.getId());
                        getActivity().finish();
                    } else {
                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "移除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Input field of the dialog last built by showInputDialog; the position, name and source
     * dialogs all read their answer from it.
     */
    private EditText alertEditText;

    /**
     * Inflates the alertext_form layout into the given dialog, points alertEditText at its field,
     * and stores the inflated view as the dialog's tag.
     */
    public void showInputDialog(final AlertView dialog, final String message) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);

        alertEditText = (EditText) view.findViewById(R.id.etName);
        alertEditText.setHint(message);
        alertEditText.setTextColor(Color.BLACK);
        alertEditText.setHintTextColor(Color.LTGRAY);
        alertEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // The hint is cleared while the field has focus and restored from the
                        // dialog's message when focus leaves.
                        if (!b) {
                            ((TextView) view).setHint(message);
                        } else {
                            ((TextView) view).setHint("");
                        }
                        // While the keyboard is active and the field has focus the dialog is
                        // raised by a bottom margin of 120; in every other case the margin goes
                        // back to 0.
                        boolean showing = inputMethodManager.isActive();
                        dialog.setMarginBottom(showing && b ? 120 : 0);
                        System.out.println(showing);
                    }
                });

        //设置view
        dialog.addExtView(view);
        dialog.setTag(view);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setTitle("项目/比赛");
        // The launching activity must supply editedItem, because every later step reads from item.
        item = getActivity().getIntent().getParcelableExtra("editedItem");
        if (item.getId() != 0) {//修改界面
            // Scale is stored 1-based, so an existing entry needs a scale of at least 1; a stored
            // 3 reads its label from values()[2].
            summaries = new String[]{item.getProjectName(), DataTransTools.ProjectScale.values()[item.getProjectScale() - 1].getStr(), item.getProjectSource(), item.getPositionName(),
                    item.getStartTime() + "-" + item.getEndTime()};
            projectNameView.setText(item.getProjectName());
            projectSourceView.setText(item.getProjectSource());
            projectScaleView.setText(DataTransTools.ProjectScale.values()[item.getProjectScale() - 1].getStr());
            positionNameView.setText(item.getPositionName());
            // The label joins the two times with 至, while DuringTimeAtivity receives them joined
            // with a slash.
            timeView.setText(item.getStartTime() + "至" + item.getEndTime());
            projectDescriptionEdit.setText(item.getPerformance());
            dutyEdit.setText(item.getDetail());
        } else {//新建界面
            // A new entry calls hideMoreButton and starts each label at 未填写; the two text boxes
            // stay empty.
            hideMoreButton();
            projectNameView.setText("未填写");
            projectSourceView.setText("未填写");
            projectScaleView.setText("未填写");
            positionNameView.setText("未填写");
            timeView.setText("未填写");
        }
    }

    @Override
    public void onBack() {
        // The change check runs first so the discard flag is up to date when the base class
        // handles going back.
        checkProjectChanged();
        super.onBack();
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        // An incomplete form is never sent; the toast is its only feedback.
        if (isCompete()) {
            submit();
        } else {
            Toast.makeText(getActivity(), "信息填写不完整", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfirmDelete() {
        // Sends the delete request for the entry currently being edited.
        deleteItem(item);
    }

    @Override
    public String getConfirmMessage() {
        return "确认删除改项目经历?";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_resume_pro;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 14 is the request code onClick uses when opening DuringTimeAtivity. A null data
            // changes nothing, and a returned range updates the label, both times in the item and
            // the prompt.
            case 14:
                if (requestCode == 14 && data != null) {
                    String fromTime = data.getStringExtra("starttime");
                    String toTime = data.getStringExtra("endtime");
                    timeView.setText(fromTime + "至" + toTime);
                    item.setStartTime(fromTime);
                    item.setEndTime(toTime);
                    setDiscardPrompt(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_during_Time:
                Intent intent = new Intent(getActivity(), DuringTimeAtivity.class);
                // An existing entry passes its current range as start/end, while a new one passes
                // isNew instead.
                if (item.getId() != 0) {
                    intent.putExtra("myDuringTime", item.getStartTime() + "/" + item.getEndTime());
                } else {
                    intent.putExtra("isNew", true);
                }
                startActivityForResult(intent, 14);
                break;
            case R.id.tv_position_name:
                alertView = new AlertView("提示", "请完善信息！", "取消",
                        null, new String[]{"完成"}, getActivity(),
                        AlertView.Style.Alert, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object obj, int p) {
                        dismissInputDialog();
                        // Only clicks from the dialog now held in alertView count. A p of -1
                        // returns at once and leaves the item unchanged; the keyboard is hidden
                        // either way.
                        if (obj == alertView) {
                            if (p == -1) {
                                return;
                            }
                            String s = alertEditText.getText().toString();
                            // Empty input is refused with a toast, and the earlier value stays in
                            // both the label and the item.
                            if (s.isEmpty()) {
                                Toast.makeText(getActivity(), "亲,您的输入为空!", Toast.LENGTH_SHORT).show();
                            } else {
                                positionNameView.setText(s);
                                item.setPositionName(s);
                                setDiscardPrompt(true);
                            }

                        }
                    }
                });
                alertView.show();
                showInputDialog(alertView, "请输入你担任的职务");
                break;
            case R.id.tv_project_name:
                alertView = new AlertView("提示", "请完善信息！", "取消",
                        null, new String[]{"完成"}, getActivity(),
                        AlertView.Style.Alert, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object obj, int p) {
                        dismissInputDialog();
                        // Same flow as the position dialog, but the answer becomes the project
                        // name.
                        if (obj == alertView) {
                            if (p == -1) {
                                return;
                            }
                            String s = alertEditText.getText().toString();
                            if (s.isEmpty()) {
                                Toast.makeText(getActivity(), "亲,您的输入为空!", Toast.LENGTH_SHORT).show();
                            } else {
                                projectNameView.setText(s);
                                item.setProjectName(s);
                                setDiscardPrompt(true);
                            }

                        }
                    }
                });
                showInputDialog(alertView, "请输入你的项目比赛名称！");
                alertView.show();
                break;
            case R.id.tv_project_scale:
                scaleDialog = new AlertView("比赛/项目规模",
                        null, "取消",
                        null, new String[]{"1-3人", "4-10", "11-20人", "20人以上"},
                        getActivity(), AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object obj, int p) {
                        // p is the 0-based sheet index, and -1 returns without a change. Picking
                        // 11-20人 gives p = 2: the label comes from ProjectScale.values()[2] and
                        // the item stores 3, which keeps 0 for an unset scale.
                        if (p == -1) {
                            return;
                        }
                        projectScaleView.setText(DataTransTools.ProjectScale.values()[p].getStr());
                        item.setProjectScale(p + 1);
                        setDiscardPrompt(true);
                    }
                });
                scaleDialog.show();
                break;
            case R.id.tv_project_source:
                alertView = new AlertView("提示", "请完善信息！", "取消",
                        null, new String[]{"完成"}, getActivity(),
                        AlertView.Style.Alert, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object obj, int p) {
                        dismissInputDialog();
                        // Same flow as the position dialog, but the answer becomes the project
                        // source.
                        if (obj == alertView) {
                            if (p == -1) {
                                return;
                            }
                            String s = alertEditText.getText().toString();
                            if (s.isEmpty()) {
                                Toast.makeText(getActivity(), "亲,您的输入为空!", Toast.LENGTH_SHORT).show();
                            } else {
                                projectSourceView.setText(s);
                                item.setProjectSource(s);
                                setDiscardPrompt(true);
                            }

                        }
                    }
                });
                alertView.show();
                showInputDialog(alertView, "请输入你的项目来源！");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses and drops any dialog still held, so none outlives the fragment.
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }
}
