/*
 * Lets the user pick a major category and type a major name, then returns both to the calling
 * activity. onCreate reads the starting id and name from the intent and shows a loading dialog
 * while RegistrationManager loads base info. When it arrives, the incoming id is matched to a
 * category name for display. Tapping the category reloads base info and opens InfoSelectorFragment
 * on top. Tapping the name opens an AlertView with a text field. Confirm checks both labels and
 * sets the result. Each load registers its own callback on RegistrationManager, replacing the one
 * set before it.
 */
package com.taldatix.shixi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.fragment.InfoSelectorFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.RegistrationManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MajorSelectorActivity extends FragmentActivity implements View.OnClickListener{

    TextView majorTypeView;
    TextView majorNameView;

    /**
     * Overwritten in onCreate by the intent extra, or by -1 when the extra is absent.
     */
    int majorTypeId = 0;

    private Dialog progressDialog;
    private Dialog initDialog;
    private EditText nameInput;
    /**
     * Compared by identity in its click listener to tell its own callbacks apart.
     */
    AlertView nameDialog;

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.top_bar_left_text_title_id:
                onBackPressed();

                break;

            case R.id.more_action_btn_id:
                submitResult();
                break;

            case R.id.tv_major_type:
                chooseMajorType();
                break;
            case R.id.tv_major_name:
                editMajorName();
                break;
        }

    }

    private void submitResult(){
        // Checks the shown labels, not majorTypeId, so an empty category label blocks submit.
        if(TextUtils.isEmpty(majorTypeView.getText().toString())){
            Toast.makeText(this, "请选择专业类别", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(majorNameView.getText().toString())){
            Toast.makeText(this, "请输入专业名称", Toast.LENGTH_SHORT).show();
        } else {
            Intent data = new Intent();

            // The major_type_id and major_name keys are the same ones onCreate reads, so a result
            // can be passed back in as the starting values.
            data.putExtra("major_type", majorTypeView.getText().toString());
            data.putExtra("major_type_id", majorTypeId);
            data.putExtra("major_name", majorNameView.getText().toString());

            // Uses the custom result code 201 rather than RESULT_OK, so the caller must check for
            // 201.
            setResult(201, data);

            finish();
        }
    }

    private void chooseMajorType(){
        // The progress dialog stays up until the base-info callback fires.
        showProgress();
        // The callback is registered before loadBaseInfo so the result reaches it. It replaces the
        // callback set in onCreate.
        RegistrationManager.getInstance().setBaseInfoCallback(new RegistrationManager.ResultListener() {
            @Override
            public void onResult(String eventType, boolean success, String reason) {
                dismissProgress();

                // The selector opens once loading finishes, whatever the success flag says.
                Fragment fragment = new InfoSelectorFragment().setSelectorType("major").setTitle("专业");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Set custom animation for fragment
                transaction.setCustomAnimations(R.anim.view_in_alpha_animation, 0, 0, R.anim.view_out_alpha_animation);
                // Being on the back stack lets Back pop the selector and return to this screen.
                transaction.add(R.id.container, fragment).addToBackStack("reg_content").commit();

                ((InfoSelectorFragment) fragment).setSelectionListener(new InfoSelectorFragment.OnSelectionListener() {
                    @Override
                    public void onSelected(List<InfoSelectorFragment.SelectorItem> selectorItems) {
                        // Only the first selected item is used. An empty title leaves both the id
                        // and the label unchanged. A non-numeric id makes parseInt throw.
                        String selectedItem = selectorItems.get(0).getTitle();
                        if(!TextUtils.isEmpty(selectedItem)){
                            majorTypeId = Integer.parseInt(selectorItems.get(0).id);
                            majorTypeView.setText(selectedItem);
                        }

                    }
                });
            }
        });
        // Starts the load whose result reaches the callback above.
        RegistrationManager.getInstance().loadBaseInfo();
    }

    private void editMajorName(){
        nameDialog=new AlertView("提示", "请输入专业名称！", "取消", null, new String[]{"完成"},
                this, AlertView.Style.Alert, new OnAlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {

                // Position -1 is handled as cancel and dismisses the dialog. Any other position
                // reads the field from the view that setupNameInput stored as the dialog's tag.
                if(o==nameDialog && position!=-1){
                    EditText et = (EditText) ((View) nameDialog.getTag()).findViewById(R.id.etName);
                    String name= et.getText().toString();
                    // Empty input only shows a toast and keeps the previous name.
                    if(name.isEmpty()){
                        Toast.makeText(MajorSelectorActivity.this,"亲,您的输入为空哦!", Toast.LENGTH_SHORT).show();
                    }else{
                        majorNameView.setText(name);
                    }
                }else if (position == -1){
                    nameDialog.dismiss();
                }
            }
        });
        // The dialog is shown first, and the input field is attached to it afterwards.
        nameDialog.show();
        setupNameInput(nameDialog, "");
        nameDialog.setCancelable(true);
    }

    public void showProgress(){
        // Created on first use and reused afterwards.
        if(progressDialog==null) {
            progressDialog = DialogUtils.createLoadingDialog(this);
        }

        progressDialog.show();
    }

    public void setupNameInput(final AlertView alertView, String defaultValue) {
        // Inflated without a parent, added to the dialog, and stored as its tag so onItemClick can
        // find etName.
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        nameInput = (EditText) extView.findViewById(R.id.etName);
        // defaultValue becomes the hint, not text already filled in.
        nameInput.setHint(defaultValue);
        nameInput.setTextColor(Color.BLACK);
        nameInput.setHintTextColor(Color.LTGRAY);
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        alertView.addExtView(extView);
        alertView.setTag(extView);
    }

    public void dismissProgress(){
        // The guard covers a dismiss that arrives before showProgress ever created the dialog.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resume_major);

        majorTypeId = getIntent().getIntExtra("major_type_id", -1);
        String majorNameText=getIntent().getStringExtra("major_name");

        majorTypeView = (TextView)findViewById(R.id.tv_major_type);
        majorNameView = (TextView)findViewById(R.id.tv_major_name);

        majorTypeView.setOnClickListener(this);
        majorNameView.setOnClickListener(this);


        majorNameView.setText(majorNameText);

        findViewById(R.id.more_action_btn_id).setOnClickListener(this);
        ((TextView)findViewById(R.id.more_action_btn_id)).setText("确定");

        findViewById(R.id.top_bar_left_text_title_id).setOnClickListener(this);
        ((TextView)findViewById(R.id.top_bar_left_text_title_id)).setText("返回");

        // A separate dialog from progressDialog; it covers only the first load.
        initDialog = DialogUtils.createLoadingDialog(this);
        initDialog.show();

        RegistrationManager.getInstance().setBaseInfoCallback(new RegistrationManager.ResultListener() {
            @Override
            public void onResult(String eventType, boolean success, String reason) {
                initDialog.dismiss();

                try {
                    // Expects a "major" array of objects with name and string id. For example, if
                    // majorTypeId is 12, the entry whose id is "12" sets the label and the loop
                    // stops. Any exception, such as a missing key or a non-numeric id, leaves the
                    // label empty.
                    JSONObject res = (JSONObject) RegistrationManager.getInstance().getBaseField("major");
                    JSONArray majors = res.getJSONArray("major");
                    for(int i=0;i<majors.length();i++){
                        String degree = majors.getJSONObject(i).getString("degree");
                        String name = majors.getJSONObject(i).getString("name");
                        int id = Integer.parseInt(majors.getJSONObject(i).getString("id"));
                        if(id==majorTypeId){
                            majorTypeView.setText(name);
                            break;
                        }
                    }

                }catch (Exception e){

                }
            }
        });

        // Called after the callback is set, so the result is delivered to it.
        RegistrationManager.getInstance().loadBaseInfo();
    }
}
