/*
 * Edits the single character-trait entry of the resume held by ResumeManager and posts the full
 * trait list to the server under the section "character". onCreate fills the text box from the
 * "character" extra, blanking it when the extra is empty, and shows delete only when there is
 * existing text. validateAndSave replaces the list with the typed text and deleteCharacter empties
 * it. Each first stores the old first entry in previousValue and then calls saveCharacter. A
 * "success" status finishes the activity; any other status or a network error resets the list to
 * previousValue alone.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharacterAblityActivity extends Activity implements View.OnClickListener {

    private TextView titleText;
    private EditText descriptionEdit;
    private TextView saveButton;
    private TextView moreButton;
    /**
     * The trait text passed in; null when the extra is absent.
     */
    private String characterExtra;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog saveDialog;
    private Dialog loadingDialog;
    /**
     * First list entry from just before the latest save or delete, or null if the list was empty.
     * The response listeners restore only this one entry.
     */
    String previousValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the focused text box visible above the soft keyboard by panning rather than
        // resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_character_ablity);
        characterExtra = getIntent().getStringExtra("character");
        titleText = (TextView) findViewById(R.id.top_bar_left_text_title_id);
        descriptionEdit = (EditText) findViewById(R.id.et_description_container);
        moreButton = (TextView) findViewById(R.id.more_action_btn_id);
        saveButton = (TextView) findViewById(R.id.logout_btn_id);
        titleText.setText("性格特点");
        titleText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("是否保存?");

        // Both buttons share saveClickListener, which branches on its which argument.
        dialogBuilder.setPositiveButton("确认保存", saveClickListener);
        dialogBuilder.setNegativeButton("残忍拒绝", saveClickListener);
        saveDialog = dialogBuilder.create();

        // Without existing text there is nothing to delete, so the delete button is hidden and the
        // box is blanked.
        if (TextUtils.isEmpty(characterExtra)) {
            moreButton.setVisibility(View.GONE);
            descriptionEdit.setText("");
        } else {
            moreButton.setVisibility(View.VISIBLE);
            descriptionEdit.setText(characterExtra);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        // Nulling the field means a later showLoading would build a new dialog rather than reuse a
        // dismissed one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The title acts as back, more_action_btn_id asks to delete and logout_btn_id saves.
        switch (view.getId()) {
            case R.id.top_bar_left_text_title_id:
                onBackPressed();
                break;
            case R.id.more_action_btn_id:
                //删除
                showDeleteConfirm();
                break;
            case R.id.logout_btn_id:
                //保存
                validateAndSave();
                break;
        }
    }

    DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE:
                    Toast.makeText(CharacterAblityActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
                    finish(); // 直接退出
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    Toast.makeText(CharacterAblityActivity.this, "确认保存", Toast.LENGTH_SHORT).show();
                    // With empty text validateAndSave returns after its toast, and finish() still
                    // closes the activity. Otherwise the request is only queued when finish()
                    // runs.
                    validateAndSave();
                    finish();
                    break;
            }
        }
    };

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认删除?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCharacter();
            }
        });
        // Cancel has no listener, so it only closes the dialog and leaves the list as is.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }


    /**
     * previousValue is set to the current first entry here, so a rejected delete restores it.
     */
    private void deleteCharacter() {
        if (ResumeManager.getInstance().getPerQual().characters.size() > 0) {
            previousValue = ResumeManager.getInstance().getPerQual().characters.get(0);
        } else {
            previousValue = null;
        }
        // Clearing before saveCharacter makes the request send an empty data array.
        ResumeManager.getInstance().getPerQual().characters.clear();
        saveCharacter();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    private void saveCharacter() {
        // The URL comes from the logged-in user's auth value and the section name "character".
        ApiUrl updateInfoUrl = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "character");
        JSONObject bodyObject = new JSONObject();
        try {
            JSONArray characterArray = new JSONArray();
            // Copies the list in order, so ["calm"] becomes data ["calm"]. After a delete the
            // array is empty.
            for (int i = 0; i < ResumeManager.getInstance().getPerQual().characters.size(); i++) {
                characterArray.put(ResumeManager.getInstance().getPerQual().characters.get(i));
            }
            bodyObject.put("resume_id", ResumeManager.getInstance().getResumeCount());
            bodyObject.put("data", characterArray);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent.
            e.printStackTrace();
        }
        // Shown before queueing; both listeners below hide it.
        showLoading();
        AppJsonRequest request = new AppJsonRequest(updateInfoUrl.getUrl(), bodyObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //在这个地方处理 返回的json即可
                hideLoading();
                try {
                    // A missing "status" key throws and the empty catch ignores it, so neither
                    // finish nor the restore runs.
                    String status = response.getString("status");
                    if (status.equals("success")) {
                        finish();
                    } else {
                        Toast.makeText(CharacterAblityActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        // Restore the value held before the failed save
                        ResumeManager.getInstance().getPerQual().characters.clear();
                        // A null previousValue means the list was empty before the change, so it
                        // is left empty.
                        if (previousValue != null) {
                            ResumeManager.getInstance().getPerQual().characters.add(previousValue);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                Toast.makeText(CharacterAblityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                // A network failure undoes the change the same way as a non-success status.
                ResumeManager.getInstance().getPerQual().characters.clear();
                if (previousValue != null) {
                    ResumeManager.getInstance().getPerQual().characters.add(previousValue);
                }
            }
        });
        // Queued asynchronously; one of the two listeners runs when it completes.
        RequestManager.getInstance().addRequest(request);

    }

    private void validateAndSave() {
        // Empty text stops with a toast, leaving the list and previousValue as they were.
        if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            Toast.makeText(this, "请填写性格特点", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (ResumeManager.getInstance().getPerQual().characters.size() > 0) {
                previousValue = ResumeManager.getInstance().getPerQual().characters.get(0);
            } else {
                previousValue = null;
            }
            // Clear then add leaves exactly one entry, the typed text, before it is sent.
            ResumeManager.getInstance().getPerQual().characters.clear();
            ResumeManager.getInstance().getPerQual().characters.add(descriptionEdit.getText().toString());
            saveCharacter();
        }
    }
}
