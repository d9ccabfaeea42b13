/*
 * Collects a student's personal details (real name, sex, school, major, education, graduation year
 * and email) into the shared RegistrationManager store and submits them. Dialog choices write
 * coded values to the manager as soon as they are picked. Typed fields are written only when the
 * continue button runs submitInfo, which checks them in order and stops at the first failure. One
 * text watcher on all seven fields keeps the continue button enabled only while every field is
 * non-empty. The major is picked in a SelectorFragment pushed over this one, and updateMajor
 * copies the manager's "major" param back into the field.
 */
package com.taldatix.shixi.fragment.intention;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.fragment.SelectionDialogFragment;
import com.taldatix.shixi.tools.BackPressHandler;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;
import com.tencent.mm.opensdk.utils.Log;

import java.util.Calendar;

/**
 * 完善个人信息页面
 */
public class PersonalInfoFragment extends BaseFragment implements TextWatcher, View.OnClickListener, BackPressHandler, RegistrationManager.ResultListener {

    private EditText realNameEdit, emailEdit;
    private TextView sexText, majorText, educationText, graduationText;
    private EditText universityEdit;
    private Button continueButton;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast. It starts at
     * zero, so the first press always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Created only in onViewCreated while base info is still loading, and dismissed in onResult.
     * It stays null otherwise.
     */
    ProgressDialog progressDialog;

    /**
     * Hides the soft keyboard for the window of each of the three typed fields. It runs before the
     * major selector is pushed so the keyboard does not stay over it.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            imm.hideSoftInputFromWindow(realNameEdit.getApplicationWindowToken() , 0);
            imm.hideSoftInputFromWindow(emailEdit.getApplicationWindowToken() , 0);
            imm.hideSoftInputFromWindow(universityEdit.getApplicationWindowToken() , 0);
        }
    }

    private void showEducationDialog() {
        String[] educationOptions = getResources().getStringArray(R.array.education_menus);

        new SelectionDialogFragment().setTitle("学历").setOptions(educationOptions, 2, new SelectionDialogFragment.SelectionListener() {
            @Override
            public void onOptionSelected(int position, DialogInterface dlg) {
                // The array is read again here to turn the chosen position into its label.
                String selectedItem = getResources().getStringArray(R.array.education_menus)[position];
                TextView textView = (TextView)getContentView().findViewById(R.id.education_edit_id);
                textView.setText(selectedItem);

                // Positions map to degree codes in reverse order, and the code 3 is skipped.
                // Position 0 gives 5 and then 6, position 2 gives 3 and then 4, position 3 gives
                // 2, and position 5 gives 0.
                int degree = 5 - position;
                if(degree >= 3)
                    degree = degree + 1;
                RegistrationManager.getInstance().putDataString("degree" , degree+"");
            }
        }).show(getChildFragmentManager() , "selection");
    }

    private void showSexDialog() {
        String[] sexOptions = getResources().getStringArray(R.array.sex_menus);

        new SelectionDialogFragment().setTitle("性别").setOptions(sexOptions, 2, new SelectionDialogFragment.SelectionListener() {
            @Override
            public void onOptionSelected(int position, DialogInterface dlg) {
                String selectedItem = getResources().getStringArray(R.array.sex_menus)[position];
                TextView textView = (TextView)getContentView().findViewById(R.id.sex_edit_id);
                textView.setText(selectedItem);

                // Sex is stored as the 1-based position, so the first option is saved as "1".
                RegistrationManager.getInstance().putDataString("sex" , (position+1)+"");
            }
        }).show(getChildFragmentManager() , "selection");
    }

    private void showGraduationDialog() {
        String[] years = getGraduationYears();

        new SelectionDialogFragment().setTitle("毕业年份").setOptions(years, 2, new SelectionDialogFragment.SelectionListener() {
            @Override
            public void onOptionSelected(int position, DialogInterface dlg) {
                // The year list is rebuilt from the current year, in the same way as when the
                // dialog opened.
                String selectedItem = getGraduationYears()[position];
                TextView textView = (TextView)getContentView().findViewById(R.id.graduation_edit_id);
                textView.setText(selectedItem);
                // Drops the trailing "年" and appends a fixed end of June, so a label "N年" becomes
                // "N-06-30".
                String date = selectedItem.substring(0,selectedItem.length()-1) + "-06-30";
                RegistrationManager.getInstance().putDataString("graduation_date" , date);
            }
        }).show(getChildFragmentManager() , "selection");
    }

    /**
     * The values are stored as each check passes, so name or college may already be in the manager
     * when a later check fails. Sex, major, degree and graduation date were stored earlier by the
     * dialogs or the selector.
     */
    private void submitInfo() {
        String name = realNameEdit.getEditableText().toString();
        if(TextUtils.isEmpty(name)) {
            CommonUtils.showToast("真实姓名不能为空" , getActivity());
            return;
        }

        RegistrationManager.getInstance().putDataString("name" , name);

        String college = universityEdit.getEditableText().toString();
        if(TextUtils.isEmpty(college)) {
            CommonUtils.showToast("学校不能为空" , getActivity());
            return;
        }

        // College goes into two places: the request params under "college" and the post data under
        // "college_name".
        RegistrationManager.getInstance().putParam("college" , college);
        RegistrationManager.getInstance().putDataString("college_name" , college);

        String email = emailEdit.getEditableText().toString();
        if(TextUtils.isEmpty(email)) {
            CommonUtils.showToast("邮箱不能为空" , getActivity());
            return;
        }

        if(!CommonUtils.isEmail(email)) {
            CommonUtils.showToast("邮箱格式不正确" , getActivity());
            return;
        }

        RegistrationManager.getInstance().putParam("email" , email);
        RegistrationManager.getInstance().putData("email" , email);

        // The submission is asynchronous. Its outcome arrives in onResult with type
        // "studentregister".
        if(checkInfoComplete())
            RegistrationManager.getInstance().submitStudentInfo(this);

    }

    /**
     * Reads the displayed text of university, major, education and graduation. On the first empty
     * one it shows a toast and returns false. Name and email are checked in submitInfo, and sex is
     * covered only by the button's enabled state.
     */
    private boolean checkInfoComplete() {
        int []ids = new int[]{R.id.university_edit_id, R.id.major_edit_id, R.id.education_edit_id,R.id.graduation_edit_id};
        for(int i = 0 ; i < ids.length ; ++i) {
            String elem = ((TextView)getContentView().findViewById(ids[i])).getText().toString();
            if(TextUtils.isEmpty(elem)) {
                CommonUtils.showToast("信息录入不完整", getActivity());
                return false;
            }
        }

        return true;
    }

    @Override
    public void initViews(View v) {
        continueButton = (Button)v.findViewById(R.id.continue_btn_id);

        v.findViewById(R.id.major_layout_id).setOnClickListener(this);
        v.findViewById(R.id.education_layout_id).setOnClickListener(this);
        v.findViewById(R.id.graduation_layout_id).setOnClickListener(this);

        continueButton.setOnClickListener(this);
        // Starts disabled. afterTextChanged enables it once all seven fields have text.
        continueButton.setEnabled(false);

        v.findViewById(R.id.sex_layout_id).setOnClickListener(this);

        realNameEdit = (EditText)v.findViewById(R.id.realname_edit_id);
        emailEdit = (EditText)v.findViewById(R.id.email_edit_id);
        sexText = (TextView)v.findViewById(R.id.sex_edit_id);
        universityEdit = (EditText)v.findViewById(R.id.university_edit_id);
        majorText = (TextView)v.findViewById(R.id.major_edit_id);
        educationText = (TextView)v.findViewById(R.id.education_edit_id);
        graduationText = (TextView)v.findViewById(R.id.graduation_edit_id);

        // The same watcher is added to the plain TextViews, so text set by the dialogs also
        // re-runs the completeness check.
        realNameEdit.addTextChangedListener(this);
        sexText.addTextChangedListener(this);
        universityEdit.addTextChangedListener(this);
        majorText.addTextChangedListener(this);
        educationText.addTextChangedListener(this);
        graduationText.addTextChangedListener(this);
        emailEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String selectorType = null;
        String selectorTitle = "";
        // Continue, sex, education and graduation are handled here and return. Only the major row
        // sets a selector type and goes on to push the selector.
        switch (id) {
            case R.id.continue_btn_id :
                submitInfo();
                return;
            case R.id.sex_layout_id:
                showSexDialog();
                return;
            case R.id.education_layout_id:
                showEducationDialog();
                return;
            case R.id.graduation_layout_id:
                showGraduationDialog();
                return;
            case R.id.major_layout_id:
                selectorType = "major";
                selectorTitle = "专业";
                break;
            default:
                break;
        }

        if(selectorType != null) {
            hideKeyboard();
            // Focus is cleared so that no typed field claims the keyboard again while the selector
            // is on top.
            emailEdit.clearFocus();
            realNameEdit.clearFocus();
            universityEdit.clearFocus();

            Fragment selectorFragment = new SelectorFragment().setSelectorType(selectorType).setTitle(selectorTitle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.view_in_alpha_animation,0,0,R.anim.view_out_alpha_animation);
            // Uses add rather than replace, so this fragment and its views stay underneath. The
            // back stack entry lets back pop the selector and return here.
            transaction.add(R.id.container , selectorFragment)
                    .addToBackStack("reg_content").commit();
        }

    }

    @Override
    public void onResult(String type, boolean isSuccess, String message) {
        // The dialog is dismissed for any result type. Only a "studentregister" result is acted
        // on, and only while the fragment is still attached to an activity.
        if(progressDialog != null)
            progressDialog.dismiss();
        RegistrationManager regManager = RegistrationManager.getInstance();
        if("studentregister".equals(type) && getActivity() != null) {
            if(isSuccess) {
                LoginManager.getInstance().getUser().setInfoFlag(true);
                // The user's college info is filled from the post data built up by the dialogs and
                // submitInfo.
                LoginManager.getInstance().getUser().updateCollegeInfo(RegistrationManager.getInstance().getPostData());
                LoginManager.getInstance().getUser().setPending(true);
                Intent intent = new Intent(getActivity() , HomeActivity.class);
                intent.putExtra("isSkip" , true);
                startActivity(intent);
                // Finishing the activity removes the registration screens, so back from the home
                // screen does not return here.
                getActivity().finish();
            } else {
                CommonUtils.showToast(message ,getActivity());
            }
        }
    }

    /**
     * Builds six labels that count down from three years after the current year. If the current
     * year is Y, they run from "(Y+3)年" down to "(Y-2)年".
     */
    public String[] getGraduationYears() {
        String[] years = new String[6];
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        curYear += 3;

        for (int i = 0; i < years.length; ++i) {
            years[i] = String.valueOf(curYear - i) + "年";
        }

        return years;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check ignores which field changed and looks at all seven fields again each time.
        boolean nameEmpty = TextUtils.isEmpty(realNameEdit.getEditableText().toString());
        boolean sexEmpty = TextUtils.isEmpty(sexText.getText().toString());
        boolean collegeEmpty = TextUtils.isEmpty(universityEdit.getText().toString());
        boolean majorEmpty = TextUtils.isEmpty(majorText.getText().toString());
        boolean grduationEmpty = TextUtils.isEmpty(graduationText.getText().toString());
        boolean degreeEmpty = TextUtils.isEmpty(educationText.getText().toString());
        boolean emailEmpty = TextUtils.isEmpty(emailEdit.getEditableText().toString());

        if(!nameEmpty && !degreeEmpty && !grduationEmpty && !majorEmpty && !sexEmpty && !collegeEmpty && !emailEmpty)
            continueButton.setEnabled(true);
        else
            continueButton.setEnabled(false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // While base info is still loading, a blocking dialog is shown and this fragment is
        // registered to be called back, so onResult can dismiss the dialog. loadBaseInfo is then
        // called in either case.
        if(RegistrationManager.getInstance().isLoading()) {
            progressDialog = ProgressDialog.show(getActivity(), "提示", "网速有些慢,努力加载必要数据中");
            RegistrationManager.getInstance().setBaseInfoCallback(this);
        }
        RegistrationManager.getInstance().loadBaseInfo();
    }

    /** 刷新专业一栏的显示*/
    public void updateMajor() {
        // The content view can be null before the view is created or after it is torn down. In
        // that case nothing is set and only a log line is written.
        if(getContentView() != null) {
            ((TextView)getContentView().findViewById(R.id.major_edit_id)).setText(RegistrationManager.getInstance().getParam("major"));
        } else {
            Log.e("tag" , "getRootView() == null");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal_info;
    }

    @Override
    public boolean handleBackPress() {
        // Two presses within 2000 ms log out and finish the activity. Otherwise the time is
        // recorded and a toast is shown. It always returns true, so the host does not also handle
        // the press.
        if(System.currentTimeMillis() - lastBackPressTime < 2000) {
            LoginManager.getInstance().logout();
            getActivity().finish();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            CommonUtils.showToast("再按一次退出程序" ,getActivity());
        }
        return true;
    }
}
