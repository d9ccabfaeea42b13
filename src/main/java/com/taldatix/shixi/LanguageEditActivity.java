/*
 * Edits one language-ability entry of the user's resume. The entry is either new or an existing
 * one picked by its index in ResumeManager's shared list. Three rows open action-sheet pickers
 * that write enum constant names into their text views. Saving checks that no row still shows the
 * placeholder, copies the values into the item, adds a new item to the shared list and uploads the
 * whole list; deleting removes the item from that list and uploads what remains. A successful
 * upload ends the activity with result code 201, and a loading dialog covers the request in
 * between.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.LanguageAbilityItem;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.DataTransTools;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the title, the save button, the three picker rows and the more button, all
 * registered in onCreate.
 */
public class LanguageEditActivity extends Activity implements View.OnClickListener{
    private TextView titleText;
    private RelativeLayout languageTypeLayout;
    private RelativeLayout listeningLayout;
    private RelativeLayout writingLayout;
    private TextView moreButton;
    private Button saveButton;
    private TextView languageTypeText;
    private TextView listeningText;
    private TextView writingText;

    /**
     * True while languageItem is not yet in the shared list; cleared after the first add so a
     * second save, for example after a failed upload, does not insert the item twice.
     */
    private boolean isNewItem;
    /**
     * For an existing entry this is the object held in the shared list itself, so edits change
     * that list in place; for a new entry it is a fresh item.
     */
    private LanguageAbilityItem languageItem;
    private Dialog waitingDialog;
    private AlertDialog.Builder saveDialogBuilder;
    private AlertDialog saveDialog;
    private AlertDialog.Builder deleteDialogBuilder;
    /**
     * Shown by the more button, which onCreate makes visible only for an existing entry.
     */
    private AlertDialog deleteDialog;


    /**
     * Only the positive button acts; the negative button just closes the dialog and leaves the
     * list unchanged.
     */
    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    removeItem(languageItem);
                    break;
            }
        }
    };
    /**
     * Validation stops at the first row still showing the placeholder set in onCreate and only
     * shows a toast; nothing is changed or sent in that case.
     */
    private void saveLanguageAbility(){
        if ("未填写".equals(languageTypeText.getText().toString())){
            Toast.makeText(this,"请选择语言类型",Toast.LENGTH_SHORT).show();
        }else if ("未填写".equals(listeningText.getText().toString())){
            Toast.makeText(this,"请选择听说能力",Toast.LENGTH_SHORT).show();
        }else if("未填写".equals(writingText.getText().toString())){
            Toast.makeText(this,"请选择读写能力",Toast.LENGTH_SHORT).show();
        }else {
            languageItem.setLanguage(languageTypeText.getText().toString());
            // Scores are stored one-based: the row text is an Ablity constant name, so the second
            // constant (ordinal 1) is stored as 2, and onCreate reverses this with values()[score
            // - 1].
            languageItem.setVerbal(DataTransTools.Ablity.valueOf(listeningText.getText().toString()).ordinal()+1);
            languageItem.setWriting(DataTransTools.Ablity.valueOf(writingText.getText().toString()).ordinal()+1);
            if (isNewItem) {
                // The add must come before the upload, which serialises the whole shared list
                // rather than this item alone.
                ResumeManager.getInstance().getLanguageAbilities().add(languageItem);
                isNewItem = false;
            }
            uploadLanguageAbility();
        }
    }
    /**
     * Sends every item in the shared list as the languageAbility section, so both saving and
     * deleting go through here.
     */
    private void uploadLanguageAbility(){
        ApiUrl api = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(),"languageAbility");
        JSONObject object = new JSONObject();
        try {
            // The top-level resume_id comes from getResumeCount, while each array entry carries
            // its own getResumeId value.
            object.put("resume_id", ResumeManager.getInstance().getResumeCount());
            JSONArray array = new JSONArray();
            for (int i=0;i<ResumeManager.getInstance().getLanguageAbilities().size();i++){
                JSONObject object1 = new JSONObject();
                LanguageAbilityItem edu = (LanguageAbilityItem) ResumeManager.getInstance().getLanguageAbilities().get(i);
                object1.put("resume_id",edu.getResumeId());
                object1.put("language",edu.getLanguage());
                object1.put("verbal",edu.getVerbal());
                object1.put("writing",edu.getWriting());
                object1.put("detail",edu.getDetail());
                array.put(object1);
            }
            object.put("data",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the request is queued; both callbacks hide it again.
        showLoading();
        AppJsonRequest request = new AppJsonRequest (api.buildSignedUrl(),object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                try {
                    String status = response.getString("status");
                    // Any other status, or a body without a status, only hides the loading dialog
                    // and keeps the screen open.
                    if (status.equals("success") ){
                        // Result code 201 is handed back to the starting activity together with
                        // the finish.
                        LanguageEditActivity.this.setResult(201);
                        LanguageEditActivity.this.finish();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LanguageEditActivity.this.hideLoading();
                Toast.makeText(LanguageEditActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        // The request runs asynchronously, so the callbacks above run later.
        RequestManager.getInstance().addRequest(request);
    }
    /**
     * The positive button starts saveLanguageAbility and then finishes at once, without waiting
     * for the upload's response; the negative button only finishes.
     */
    DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    Toast.makeText(LanguageEditActivity.this, "确认保存", Toast.LENGTH_SHORT).show();
                    LanguageEditActivity.this.saveLanguageAbility();
                    LanguageEditActivity.this.finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Toast.makeText(LanguageEditActivity.this,"取消保存",Toast.LENGTH_SHORT).show();
                    LanguageEditActivity.this.finish();
            }

        }
    };
    /**
     * Shared by the three pickers; each row click replaces it, and the cancel branches dismiss
     * whichever picker it currently holds.
     */
    private AlertView pickerView;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_bar_left_text_title_id:
                onBackPressed();
                break;
            // R.id.logout_btn_id is the save button bound in onCreate.
            case R.id.logout_btn_id:
                saveLanguageAbility();
                break;
            case R.id.rl_language_type:
                // The eight labels are matched by position to DataTransTools.Language constants,
                // and the row receives the constant's name rather than the label text.
                pickerView = new AlertView("语言", null,"取消", null,new String[]{"英语","日语","法语","德语","俄语","韩语","西班牙语","普通话"}, this, AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {//添加item监听器
                        // -1 is the cancel button
                        if (position!=-1){
                            languageTypeText.setText(DataTransTools.Language.values()[position].name());
                        }
                    }
                });
                pickerView.show();
                break;
            case R.id.rl_language_vabal:
                // Labels map by position to Ablity constants, so picking the first label stores
                // values()[0].name() in the row.
                pickerView = new AlertView("听说能力", null, "取消", null,new String[]{"一般", "良好","精通"}, this, AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {//添加item监听器
                        if (position==-1){
                            pickerView.dismiss();
                        }else{
                            listeningText.setText(DataTransTools.Ablity.values()[position].name());
                        }
                    }
                });
                pickerView.show();
                break;
            case R.id.rl_language_writing:
                pickerView = new AlertView("读写能力", null, "取消", null,new String[]{"一般", "良好","精通"}, this, AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {//添加item监听器
                        if (position==-1){
                            pickerView.dismiss();
                        }else{
                            writingText.setText(DataTransTools.Ablity.values()[position].name());
                        }
                    }
                });
                pickerView.show();
                break;
            // Reachable only for existing entries, because onCreate hides this button for new
            // ones.
            case R.id.more_action_btn_id:
                deleteDialog.show();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_edit);

        // Set again below: the languageitem index alone decides whether the entry is new.
        isNewItem = getIntent().getBooleanExtra("isNew",false);
        titleText = (TextView)findViewById(R.id.top_bar_left_text_title_id);
        languageTypeLayout = (RelativeLayout)findViewById(R.id.rl_language_type);
        languageTypeText = (TextView)findViewById(R.id.tv_language_type);
        listeningText = (TextView)findViewById(R.id.tv_language_vabal);
        writingText = (TextView)findViewById(R.id.tv_language_writing);
        listeningLayout  = (RelativeLayout)findViewById(R.id.rl_language_vabal);
        writingLayout = (RelativeLayout)findViewById(R.id.rl_language_writing);
        moreButton = (TextView)findViewById(R.id.more_action_btn_id);
        saveButton = (Button)findViewById(R.id.logout_btn_id);

        saveButton.setOnClickListener(this);
        titleText.setText("修改语言能力");
        titleText.setOnClickListener(this);
        languageTypeLayout.setOnClickListener(this);
        listeningLayout.setOnClickListener(this);
        writingLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // -1, the value when the extra is absent, means a new entry; any other value indexes
        // ResumeManager's language list.
        int index = getIntent().getIntExtra("languageitem",-1);
        if (index!=-1) {
            moreButton.setVisibility(View.VISIBLE);
            isNewItem = false;
            languageItem = (LanguageAbilityItem) ResumeManager.getInstance().getLanguageAbilities().get(index);
        }else{
            moreButton.setVisibility(View.GONE);
            isNewItem = true;
            languageItem = new LanguageAbilityItem();
        }
        saveDialogBuilder = new AlertDialog.Builder(this);
        saveDialogBuilder.setTitle("提示");
        saveDialogBuilder.setMessage("是否保存?");
        saveDialogBuilder.setPositiveButton("确认保存",saveListener);
        saveDialogBuilder.setNegativeButton("残忍拒绝",saveListener);
        saveDialog = saveDialogBuilder.create();

        deleteDialogBuilder = new AlertDialog.Builder(this);
        deleteDialogBuilder.setTitle("提示");
        deleteDialogBuilder.setMessage("是否删除?");
        deleteDialogBuilder.setPositiveButton("确认删除",deleteListener);
        deleteDialogBuilder.setNegativeButton("残忍拒绝",deleteListener);
        deleteDialog = deleteDialogBuilder.create();

        // Existing entries show their stored values; verbal and writing must be 1 or more for the
        // values()[n - 1] lookup.
        if (!isNewItem) {
            languageTypeText.setText(languageItem.getLanguage());
            listeningText.setText(DataTransTools.Ablity.values()[languageItem.getVerbal()-1].name());
            writingText.setText(DataTransTools.Ablity.values()[languageItem.getWriting()-1].name());
        }else{
            // This placeholder is also the marker saveLanguageAbility checks for an unfilled row.
            languageTypeText.setText("未填写");
            listeningText.setText("未填写");
            writingText.setText("未填写");
        }

    }

    /**
     * List removal has to find this item; for an existing entry it is the same object taken from
     * the list in onCreate.
     */
    public void removeItem(LanguageAbilityItem item){
        ResumeManager.getInstance().getLanguageAbilities().remove(item);
        uploadLanguageAbility();
    }


    /**
     * The loading dialog is created once and reused for later requests.
     */
    private void showLoading(){
        if (waitingDialog == null){
            waitingDialog = DialogUtils.createLoadingDialog(this);
        }
        waitingDialog.show();
    }
    private void hideLoading(){
        if (waitingDialog!=null){
            waitingDialog.dismiss();
        }
    }


    /**
     * Dismisses every dialog so none stays attached to the destroyed activity window.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (saveDialog!=null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        if (deleteDialog !=null){
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (waitingDialog!=null){
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

}
