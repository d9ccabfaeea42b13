/*
 * Registration step that gathers a trade, a position and a target city. Tapping a row opens a
 * SelectorFragment over the activity container on the back stack. When this fragment resumes, the
 * three fields are reloaded from RegistrationManager parameters, and setting their text fires the
 * watcher that enables submit only when all three are filled. Submit shows a progress dialog and
 * hands off to RegistrationManager. Its result either opens LoginActivity with the stored phone
 * and password or shows the error message.
 */
package com.taldatix.shixi.fragment.intention;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldatix.shixi.LoginActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.TopBarFragment;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.RegistrationManager;

public class WorkingIntentionFragment extends TopBarFragment implements TextWatcher, RegistrationManager.ResultListener {

    private Button submitButton;
    private TextView tradeView;
    private TextView positionView;
    private TextView cityView;
    ProgressDialog progressDialog;

    private void submit() {
        if(isInfoComplete()){
            // isInfoComplete checks the fields again, even though the button is enabled only when
            // all three are filled, and shows one toast for the first empty field.
            progressDialog=ProgressDialog.show(getActivity(),"提示","正在录入用户信息");
            RegistrationManager.getInstance().submitStudentInfo(this);
        }
    }

    private boolean isInfoComplete(){
        // Fields are checked in this order; the loop stops at the first empty one.
        int[]ids={R.id.city_edit_id,R.id.position_edit_id,R.id.trade_edit_id};
        for(int i=0;i<ids.length;i++){
            TextView textView= (TextView) getContentView().findViewById(ids[i]);
            if(TextUtils.isEmpty(textView.getText().toString())){
                CommonUtils.showToast("信息录入不完整",getActivity());
                return false;
            }
        }
        return true;
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        tradeView= (TextView) v.findViewById(R.id.trade_edit_id);
        positionView = (TextView) v.findViewById(R.id.position_edit_id);
        cityView = (TextView) v.findViewById(R.id.city_edit_id);
        tradeView.addTextChangedListener(this);
        positionView.addTextChangedListener(this);
        cityView.addTextChangedListener(this);
        submitButton= (Button) v.findViewById(R.id.submit_btn_id);
        // Stays disabled until afterTextChanged sees all three fields filled.
        submitButton.setEnabled(false);
    }

    @Override
    public void onResult(String action, boolean isSuccess, String message) {
        // The dialog is closed for any result, but only the studentregister action is acted on; a
        // detached fragment (null activity) does nothing more.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        RegistrationManager manager=RegistrationManager.getInstance();
        if("studentregister".equals(action) && getActivity()!=null){
            if(isSuccess){
                Intent i=new Intent(getActivity(), LoginActivity.class);
                // The login screen receives a from-register flag plus the phone and password read
                // from RegistrationManager.
                i.putExtra("isFromRegister",true);
                i.putExtra("phone",manager.getParam("phone"));
                i.putExtra("password",manager.getParam("password"));
                startActivity(i);
                getActivity().finish();
            }else{
                CommonUtils.showToast(message,getActivity());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after any of the three fields changes, since this fragment watches all of them.
        String trade=tradeView.getText().toString();
        String position=positionView.getText().toString();
        String city=cityView.getText().toString();
        if(!TextUtils.isEmpty(trade) && !TextUtils.isEmpty(position) && !TextUtils.isEmpty(city)){
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        contentView.findViewById(R.id.trade_layout_id).setOnClickListener(this);
        contentView.findViewById(R.id.position_layout_id).setOnClickListener(this);
        contentView.findViewById(R.id.city_layout_id).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    public void restoreFields() {
        View v = getContentView();
        // Skipped before the content view exists; the keys trade, position and cityhot match the
        // selector types used in onClick.
        if (v != null) {
            RegistrationManager manager = RegistrationManager.getInstance();
            tradeView.setText(manager.getParam("trade"));
            positionView.setText(manager.getParam("position"));
            cityView.setText(manager.getParam("cityhot"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_working_intention;
    }

    @Override
    public void onClick(View view) {
        // type stays null for other ids, which are passed to the base class.
        String type=null;
        String label="";
        switch (view.getId()){
            case R.id.trade_layout_id:
                type="trade";
                label="行业";
                break;
            case R.id.position_layout_id:
                type="position";
                label="职位";
                break;
            case R.id.city_layout_id:
                type="cityhot";
                label="目标城市";
                break;
            case R.id.submit_btn_id:
                submit();
                return;
        }
        if(type!=null){
            Fragment f = new SelectorFragment().setSelectorType(type).setTitle(label);
            FragmentTransaction bt = getActivity().getSupportFragmentManager().beginTransaction();
            // Fades in on enter and fades out on back; the exit and pop-enter slots use 0, which
            // means no animation.
            bt.setCustomAnimations(R.anim.view_in_alpha_animation,0,0,R.anim.view_out_alpha_animation);
            bt.add(R.id.container, f).addToBackStack("reg_content").commit();
        }else {
            super.onClick(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreFields();
    }
}
