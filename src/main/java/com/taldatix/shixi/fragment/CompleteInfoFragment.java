/*
 * Collects the rest of a student registration (password, real name, sex, education, graduation
 * year and several picked fields) and sends it through the shared RegistrationManager singleton.
 * Each input is written into that manager with putDataString under a fixed key as it is chosen or
 * on submit, and cached picks are read back with getParam. College, major, trade, position and
 * city are chosen in an InfoSelectorFragment pushed on the back stack, while education and
 * graduation year use SelectionDialogFragment lists. Submitting validates, stores values, checks
 * that every field shows text, then shows a progress dialog that onResult dismisses when the
 * manager reports back.
 */
package com.taldatix.shixi.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.RegistrationManager;

import java.util.Calendar;

public class CompleteInfoFragment extends TopBarFragment implements RegistrationManager.ResultListener {

    /**
     * Assigned in initViews; initTopBar dereferences emailEdit and passwordConfirmEdit, so it
     * relies on these being set first.
     */
    EditText emailEdit;
    EditText passwordEdit;
    EditText passwordConfirmEdit;
    EditText realNameEdit;

    /**
     * One dialog at a time: opened on submit or in onResume while the manager is loading, and
     * dismissed in onResult for any result type.
     */
    ProgressDialog progressDialog;

    /**
     * Checks run in a fixed order and only the first failure is toasted: empty password, empty
     * confirmation, pattern, then equality. The pattern accepts only 6 to 20 ASCII letters or
     * digits, so "abc123" passes while "abc12" (too short) and "abc12!" fail.
     */
    private boolean validatePassword() {
        String pass = passwordEdit.getEditableText().toString();
        String passConfirm = passwordConfirmEdit.getEditableText().toString();

        if (TextUtils.isEmpty(pass)) {
            CommonUtils.showToast("密码不能为空", getActivity());
            return false;
        } else if (TextUtils.isEmpty(passConfirm)) {
            CommonUtils.showToast("重复密码不能为空", getActivity());
            return false;
        } else if (!pass.matches("^[0-9A-Za-z]{6,20}$")) {
            CommonUtils.showToast("密码必须是6到20位的字母与数字", getActivity());
            return false;
        } else if (!pass.equals(passConfirm)) {
            CommonUtils.showToast("两次密码不一致", getActivity());
            return false;
        }
        return true;
    }

    private void showEducationDialog() {
        String menus[] = getResources().getStringArray(R.array.education_menus);
        SelectionDialogFragment dialogFragment = new SelectionDialogFragment();
        dialogFragment.setTitle("学历")
                .setOptions(menus, 2, new SelectionDialogFragment.SelectionListener() {
                    @Override
                    public void onOptionSelected(int which, DialogInterface dialog) {
                        // The label is read again from the same array by index, so the shown text
                        // and the stored code come from the same position.
                        String education = getResources().getStringArray(R.array.education_menus)[which];
                        ((TextView) getContentView().findViewById(R.id.education_edit_id)).setText(education);
                        // The stored degree counts down from the list position: index 0 gives "5"
                        // and index 2 gives "3".
                        RegistrationManager.getInstance().putDataString("degree", "" + (5 - which));
                    }
                })
                .show(getChildFragmentManager(), "selection");
    }

    private void showGraduationDialog() {
        SelectionDialogFragment dialogFragment = new SelectionDialogFragment();
        dialogFragment.setTitle("毕业年份")
                .setOptions(getGraduationYears(), 2, new SelectionDialogFragment.SelectionListener() {
                    @Override
                    public void onOptionSelected(int which, DialogInterface dialog) {
                        String year = getGraduationYears()[which];
                        ((TextView) getContentView().findViewById(R.id.graduation_edit_id)).setText(year);
                        // Drops the one-character year suffix that getGraduationYears appends, so
                        // only the digits are stored as graduation_date.
                        String yearStr = year.substring(0, year.length() - 1);
                        RegistrationManager.getInstance().putDataString("graduation_date", yearStr);
                    }
                })
                .show(getChildFragmentManager(), "selection");
    }

    private void submitInfo() {
        // Password rules are checked first; the other checks below run only if it passes.
        if (!validatePassword())
            return;
        String pass = passwordEdit.getEditableText().toString();
        // Only the lowercased MD5 of the password is stored, never the typed text; each submit
        // attempt writes the current values again.
        RegistrationManager.getInstance().putDataString("pass", CommonUtils.md5(pass).toLowerCase());
        String realName = realNameEdit.getEditableText().toString();
        if (TextUtils.isEmpty(realName)) {
            CommonUtils.showToast("真实姓名不能为空", getActivity());
            return;
        } else {
            RegistrationManager.getInstance().putDataString("name", realName);
        }
        RadioGroup radioGroup = (RadioGroup) getContentView().findViewById(R.id.sex_radio_group_id);
        // Only the man button yields "0"; any other checked id, including no selection, yields
        // "1".
        if (radioGroup.getCheckedRadioButtonId() == R.id.man_radio_btn_id) {
            RegistrationManager.getInstance().putDataString("sex", "0");
        } else {
            RegistrationManager.getInstance().putDataString("sex", "1");
        }
        // Submission starts only when every picked field shows text; this fragment becomes the
        // listener, so the outcome arrives in onResult.
        if (checkInfoComplete()) {
            progressDialog = ProgressDialog.show(getActivity(), "提示", "正在录入用户信息");
            RegistrationManager.getInstance().submitStudentInfo(this);
        }
    }

    private boolean checkInfoComplete() {
        int[] ids = new int[]{
                R.id.university_edit_id,
                R.id.major_edit_id,
                R.id.education_edit_id,
                R.id.city_edit_id,
                R.id.position_edit_id,
                R.id.trade_edit_id,
                R.id.education_edit_id,
                R.id.graduation_edit_id
        };
        // Stops at the first view whose text is empty and toasts once, so an unfilled picker
        // blocks submit.
        for (int i = 0; i < ids.length; i++) {
            if (TextUtils.isEmpty(((TextView) getContentView().findViewById(ids[i])).getText().toString())) {
                CommonUtils.showToast("信息录入不完整", getActivity());
                return false;
            }
        }
        return true;
    }

    @Override
    public void initTopBar() {
        super.initTopBar();
        emailEdit.setText(RegistrationManager.getInstance().getParam("email"));
        // Runs the same password checks when the confirmation box loses focus, giving early
        // feedback; its result is ignored here and submit checks again.
        passwordConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    validatePassword();
                }
            }
        });
    }

    @Override
    public void initViews(View parentView) {
        setTitle("完善用户信息");

        parentView.findViewById(R.id.university_layout_id).setOnClickListener(this);
        parentView.findViewById(R.id.trade_layout_id).setOnClickListener(this);
        parentView.findViewById(R.id.major_layout_id).setOnClickListener(this);
        parentView.findViewById(R.id.position_layout_id).setOnClickListener(this);
        parentView.findViewById(R.id.city_layout_id).setOnClickListener(this);
        parentView.findViewById(R.id.education_layout_id).setOnClickListener(this);
        parentView.findViewById(R.id.graduation_layout_id).setOnClickListener(this);
        parentView.findViewById(R.id.submit_btn_id).setOnClickListener(this);

        emailEdit = (EditText) parentView.findViewById(R.id.email_edit_box_id);
        passwordEdit = (EditText) parentView.findViewById(R.id.pass_edit_id);
        passwordConfirmEdit = (EditText) parentView.findViewById(R.id.pass_re_edit_id);
        realNameEdit = (EditText) parentView.findViewById(R.id.realname_edit_id);

        super.initViews(parentView);
    }

    @Override
    public void onResult(String type, boolean success, String message) {
        // Dismissed before looking at the type, so both the submit result and the base-info
        // callback registered in onResume close the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The activity may be gone when the callback arrives; only a studentregister result
        // toasts, and success finishes the whole activity.
        if ("studentregister".equals(type) && getActivity() != null) {
            if (success) {
                CommonUtils.showToast("注册成功", getActivity());
                getActivity().finish();
            } else {
                CommonUtils.showToast(message, getActivity());
            }
        }
    }

    /**
     * Copies cached picker values into their text views; it does nothing until the content view
     * exists.
     */
    public void fillCachedInfo() {
        if (getContentView() != null) {
            ((TextView) getContentView().findViewById(R.id.university_edit_id))
                    .setText(RegistrationManager.getInstance().getParam("college"));
            ((TextView) getContentView().findViewById(R.id.major_edit_id))
                    .setText(RegistrationManager.getInstance().getParam("major"));
            ((TextView) getContentView().findViewById(R.id.trade_edit_id))
                    .setText(RegistrationManager.getInstance().getParam("trade"));
            ((TextView) getContentView().findViewById(R.id.position_edit_id))
                    .setText(RegistrationManager.getInstance().getParam("position"));
            ((TextView) getContentView().findViewById(R.id.city_edit_id))
                    .setText(RegistrationManager.getInstance().getParam("cityhot"));
        }
    }

    /**
     * Returns six labels from three years ahead down to two years back: for current year Y the
     * entries are Y+3, Y+2, Y+1, Y, Y-1, Y-2, each followed by the year suffix.
     */
    public String[] getGraduationYears() {
        String[] years = new String[6];
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        currentYear += 3;
        for (int i = 0; i < years.length; i++) {
            years[i] = (currentYear - i) + "年";
        }
        return years;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_info_finish_layout;
    }

    @Override
    public void onClick(View view) {
        String field = null;
        String title = "";
        // Picker rows set a key and title and fall through to push the selector; submit,
        // graduation and education handle themselves and return.
        switch (view.getId()) {
            case R.id.university_layout_id:
                field = "college";
                title = "毕业院校";
                break;
            case R.id.major_layout_id:
                field = "major";
                title = "专业";
                break;
            case R.id.submit_btn_id:
                submitInfo();
                return;
            case R.id.position_layout_id:
                field = "position";
                title = "职位";
                break;
            case R.id.trade_layout_id:
                field = "trade";
                title = "行业";
                break;
            case R.id.city_layout_id:
                field = "cityhot";
                title = "目标城市";
                break;
            case R.id.graduation_layout_id:
                showGraduationDialog();
                return;
            case R.id.education_layout_id:
                showEducationDialog();
                return;
        }
        if (field != null) {
            // The selector type is the same key later read by getParam in fillCachedInfo.
            Fragment fragment = new InfoSelectorFragment()
                    .setSelectorType(field)
                    .setTitle(title);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Alpha animations are used on entry and when popped back; the other two slots are 0,
            // so no animation plays for them.
            transaction.setCustomAnimations(R.anim.view_in_alpha_animation, 0, 0, R.anim.view_out_alpha_animation);
            transaction.add(R.id.container, fragment).addToBackStack("reg_content").commit();
        } else {
            // Ids not matched above go to the base class handler.
            super.onClick(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the manager is still fetching data, any old dialog is replaced by a waiting one and
        // this fragment registers for the base-info callback, whose onResult closes it.
        if (RegistrationManager.getInstance().isLoading()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(getActivity(), "提示", "网速有些慢,努力加载必要数据中");
            RegistrationManager.getInstance().setBaseInfoCallback(this);
        }
    }
}
