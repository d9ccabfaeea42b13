/*
 * Edits the birth date, political status and native place of a resume. onViewCreated takes the
 * item that MyResumeBaseInfoItem.copyOf builds from ResumeManager's cached base info, and shows
 * each value or the 未填写 placeholder in its TextView. Clicks open an InfoSelectorFragment for the
 * place, a reusable date popup or a status action sheet, and each choice is kept only as TextView
 * text. Saving reads those texts in fillRequestBody, validates them and writes them into the item
 * and a JSON body, then posts it through RequestManager. On success the item becomes the cached
 * baseInfo and the activity finishes.
 */
package com.taldatix.shixi.fragment.resume;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.MyResumeBaseInfoItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.InfoSelectorFragment;
import com.taldatix.shixi.fragment.TitleBarFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.DataTransTools;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;
import com.taldatix.shixi.widget.datapicker.view.MyDatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :基本信息
 */
public class BasicInfoFragment extends TitleBarFragment{

    private TextView originView;
    private TextView birthDayView;
    private TextView statusView;
    private Button saveButton;
    private AlertView polStatusDialog;
    private MyDatePicker datePicker;
    /**
     * Created on the first showDatePicker call and reused after that; cleared in onDestroy.
     */
    private PopupWindow datePopup;
    /**
     * Set in onViewCreated, and null when ResumeManager has no resume. fillRequestBody writes the
     * edited values into it, and the same object becomes the cached baseInfo after a successful
     * save.
     */
    private MyResumeBaseInfoItem resumeItem;
    @Override
    public String getTitle() {
        return "添加基本信息";
    }
    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        originView = (TextView) rootView.findViewById(R.id.tv_origin);//籍贯
        birthDayView = (TextView) rootView.findViewById(R.id.tv_birth_day);//出生年月
        statusView = (TextView) rootView.findViewById(R.id.tv_status);//政治面貌
        saveButton = (Button) rootView.findViewById(R.id.btn_sure);
        originView.setOnClickListener(this);
        birthDayView.setOnClickListener(this);
        statusView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_resume_basic_info;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_origin:
                // The same tag selects the province list and names the back-stack entry.
                String tag = "province";
                Fragment currentFragment = new InfoSelectorFragment()
                        .setSelectorType(tag).setTitle("籍贯");
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.view_in_alpha_animation, 0, 0, R.anim.view_out_alpha_animation);
                // Using add rather than replace keeps this fragment and its views alive
                // underneath, so the listener below can still write into originView when the
                // selector reports a choice.
                ft.add(R.id.container, currentFragment).addToBackStack(tag).commit();
                ((InfoSelectorFragment) currentFragment).setTextSelectedListener(new InfoSelectorFragment.OnTextSelectedListener() {
                    @Override
                    public void onTextSelected(String text) {
                        originView.setText(text);
                    }
                });
                break;
            case R.id.tv_birth_day:
                showDatePicker(birthDayView);
                break;
            case R.id.tv_status:
                //选择政治面貌
                initBackButton();
                break;
            case R.id.btn_sure:
                saveBasicInfo(resumeItem);
                break;
        }
    }

    private void initBackButton() {
        // The chosen position indexes DataTransTools.PolStatus.values() directly, and position -1
        // is handled as cancel. For example, position 2 shows values()[2].name(), which
        // fillRequestBody later parses back to 2 + 1 = 3.
        polStatusDialog = new AlertView("政治面貌", null, "取消", null, new String[]{"共青团员", "中共党员", "群众", "民主党派"}, getActivity(), AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {
                    polStatusDialog.dismiss();
                } else {
                    statusView.setText(DataTransTools.PolStatus.values()[position].name());
                }
            }
        });
        polStatusDialog.show();
        polStatusDialog.setCancelable(true);
    }
    public void showDatePicker(final TextView textView) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_datepicker, null);
        // The popup and its listeners are built only once, and they keep the TextView passed on
        // that first call. Later calls only show the existing popup again if it is hidden.
        if (datePopup == null) {
            datePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            datePopup.showAtLocation(textView, Gravity.CENTER, 0, 0);
            datePopup.setAnimationStyle(R.style.dialogAnimation);
            // A transparent background drawable (color 0) is set so the popup can react to outside
            // touches and the back key, which PopupWindow does only with a background on older
            // platform versions.
            ColorDrawable dw = new ColorDrawable(0);
            datePopup.setBackgroundDrawable(dw);
            datePopup.update();
            datePopup.setOutsideTouchable(true);
            datePopup.setFocusable(true);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    datePopup.dismiss();
                }
            });
            Button btnSave = (Button) view.findViewById(R.id.saveBtn);
            datePicker = (MyDatePicker) view.findViewById(R.id.datePicker);
            btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != datePopup) {
                        // The text uses formatDate's pattern, and fillRequestBody later reads it
                        // back as the birth date.
                        String date = formatDate(datePicker.getDate());
                        textView.setText(date);
                        datePopup.dismiss();
                    }
                }
            });
            datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
        } else if (!datePopup.isShowing()) {
            datePopup.showAtLocation(textView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        }
    }
    /**
     * The pattern gives a four-digit year and a zero-padded month and day, joined by hyphens; a
     * new formatter is built on each call.
     */
    private String formatDate(Date date) {
        // That exact text is what fillRequestBody compares with item's birth date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Without a cached resume, the views keep their layout text and resumeItem stays null.
        if(ResumeManager.getInstance().getResume()==null){
            //获取用户信息失败逻辑
            resumeItem = null;
        }else {
            //简历基本信息复制
            resumeItem = MyResumeBaseInfoItem.copyOf(ResumeManager.getInstance().getResume().getBaseInfo());
            if(!TextUtils.isEmpty(resumeItem.origin)){
                originView.setText(resumeItem.origin);
            }else {
                originView.setText("未填写");
            }
            // A birth date starting with 0000 counts as unset and shows the placeholder.
            if(!TextUtils.isEmpty(resumeItem.birthDate)&&!resumeItem.birthDate.startsWith("0000")){
                birthDayView.setText(resumeItem.birthDate);
            }else {
                birthDayView.setText("未填写");
            }
            // politicsStatus is stored one-based, and 0 or below means unset; a stored value of 1
            // shows values()[0].name().
            if(resumeItem.politicsStatus>0){
                statusView.setText(DataTransTools.PolStatus.values()[resumeItem.politicsStatus-1].name());
            }else {
                statusView.setText("未填写");
            }
        }

    }

    /**
     * 保存基本信息
     */
    private void saveBasicInfo(final MyResumeBaseInfoItem item) {
        final JSONObject requestObject = new JSONObject();
        // A validation failure has already shown a toast, so neither the request nor the loading
        // indicator is started.
        if (!fillRequestBody(item, requestObject)) {
            return;
        }

        final ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "basicInfo");
        showLoading();
        final AppJsonRequest request = new AppJsonRequest(apiUrl.buildSignedUrl(),
                requestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                try {
                    // Only a status field equal to success counts as saved; any other value shows
                    // the update-failed toast.
                    if(response.getString("status").equals("success")){
                        // The cached resume receives item itself, which already carries the edited
                        // values from fillRequestBody.
                        ResumeManager.getInstance().getResume().baseInfo = item;

                        getActivity().finish();
                    }else {
                        Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Network or server errors reported by Volley only show a toast, leaving the form
                // and resumeItem unchanged.
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        RequestManager.getInstance().addRequest(request);

    }

    /**
     * 填充请求json
     * @return 所有字段校验通过并已写入时为 true
     */
    private boolean fillRequestBody(MyResumeBaseInfoItem item, JSONObject requestObject) {
        // Fields are checked in the order birth date, status, then place, so the toast names the
        // first missing one; empty text or 未填写 counts as missing. Each field that passes is
        // written into item before the next check, so a later failure leaves item partly updated.
        try {
            String birthDay = birthDayView.getText().toString();
            if ("未填写".equals(birthDay)||TextUtils.isEmpty(birthDay)) {
                Toast.makeText(getActivity(), "出生年月日不能为空", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if(!birthDay.equals(item.getBirthDate())){
                    item.setBirthDate(birthDay);
                }
            }
            String status = statusView.getText().toString();
            if ("未填写".equals(status)||TextUtils.isEmpty(status)) {
                Toast.makeText(getActivity(), "请选择政治面貌", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // valueOf needs the text to be exactly a PolStatus constant name, as set by the
                // status listener or onViewCreated; otherwise it throws and the catch reports
                // failure. For example, the constant at ordinal 1 is stored as 2.
                int temp = DataTransTools.PolStatus.valueOf(status).ordinal()+1;
                if (temp != item.getPoliticsStatus()){
                    item.setPoliticsStatus(temp);
                }
            }
            String origin = originView.getText().toString();
            if ("未填写".equals(origin)||TextUtils.isEmpty(origin)) {
                Toast.makeText(getActivity(), "请选择籍贯", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if(!origin.equals(item.getOrigin())){
                    item.setOrigin(origin);
                }
            }
            requestObject.put("resume_id", ResumeManager.getInstance().getResumeCount());
            requestObject.put("birth_date", item.getBirthDate());
            requestObject.put("politics_status", item.getPoliticsStatus());
            requestObject.put("origin", item.getOrigin());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup and the action sheet from outliving the fragment;
        // nulling them drops the references.
        if (datePopup != null) {
            datePopup.dismiss();
            datePopup = null;
        }
        if (polStatusDialog != null){
            polStatusDialog.dismiss();
            polStatusDialog = null;
        }
    }
}
