/*
 * Edits the resume's single hobby text and syncs it to the server. The intent's "hobby" extra
 * prefills the field and decides whether the delete action is shown. The bottom button saves, and
 * the top action asks for confirmation before clearing. Both paths record the current first hobby
 * in previousHobby, rewrite the shared hobbies list held by ResumeManager, and then call
 * submitHobbies, which posts the whole list. A failed request restores the list from
 * previousHobby, and a successful one closes the screen.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class HobbyActivity extends Activity implements View.OnClickListener {

    private TextView titleText, moreActionText, logoutText;
    private EditText descriptionEdit;

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private String hobby;
    private Dialog loadingDialog;

    /**
     * Snapshot of the first hobby, taken before the shared list changes. Null means the list was
     * empty, so a rollback leaves it empty. Only one entry is kept, so a list of three hobbies
     * would come back as just its first.
     */
    private String previousHobby;

    /**
     * Only the positive button saves; any other button just lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    saveHobby();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby);

        hobby = getIntent().getStringExtra("hobby");

        titleText = (TextView) findViewById(R.id.top_bar_left_text_title_id);
        moreActionText = (TextView) findViewById(R.id.more_action_btn_id);
        logoutText = (TextView) findViewById(R.id.logout_btn_id);
        descriptionEdit = (EditText) findViewById(R.id.et_description_container);

        titleText.setText("兴趣爱好");
        titleText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        moreActionText.setOnClickListener(this);
        // The more-action text deletes, so it is shown only when there is an existing hobby to
        // remove.
        if (!TextUtils.isEmpty(hobby)) {
            moreActionText.setVisibility(View.VISIBLE);
            descriptionEdit.setText(hobby);
        } else {
            moreActionText.setVisibility(View.GONE);
        }

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("是否保存?");
        dialogBuilder.setPositiveButton("确认保存", dialogClickListener);
        dialogBuilder.setNegativeButton("残忍拒绝", dialogClickListener);

        dialog = dialogBuilder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_text_title_id:
                onBackPressed();
                break;
            case R.id.more_action_btn_id:
                showDeleteConfirm();
                break;
            // The view with the logout id acts as this screen's save button.
            case R.id.logout_btn_id:
                saveHobby();
                break;
            default:
                break;
        }
    }

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认删除?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearHobbiesAndSubmit();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void saveHobby() {
        if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            Toast.makeText(HobbyActivity.this, "请填写兴趣爱好", Toast.LENGTH_SHORT).show();
        } else {
            // Snapshot taken before clearing so that a failed request can put the old value back.
            if (ResumeManager.getInstance().getPerQual().hobbies.size() > 0) {
                previousHobby = ResumeManager.getInstance().getPerQual().hobbies.get(0);
            } else {
                previousHobby = null;
            }
            // The list is replaced by a single entry holding the typed text, so after saving it
            // holds exactly one hobby.
            ResumeManager.getInstance().getPerQual().hobbies.clear();
            ResumeManager.getInstance().getPerQual().hobbies.add(descriptionEdit.getText().toString());
            submitHobbies();
        }
    }

    private void clearHobbiesAndSubmit() {
        if (ResumeManager.getInstance().getPerQual().hobbies.size() > 0) {
            previousHobby = ResumeManager.getInstance().getPerQual().hobbies.get(0);
        } else {
            previousHobby = null;
        }
        // An empty list goes out as an empty data array, which is how deletion reaches the server.
        ResumeManager.getInstance().getPerQual().hobbies.clear();
        submitHobbies();
    }

    private void showLoading() {
        // Created lazily and then reused. hideLoading only hides it, so the same instance serves
        // the next request until onDestroy dismisses it.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(HobbyActivity.this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    private void submitHobbies() {
        // The second argument selects which resume section the update targets.
        ApiUrl url = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "hobby");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resume_id", ResumeManager.getInstance().getResumeCount());

            // The shared list is copied at request time, so the body reflects the change made just
            // before this call. For example, saving "reading" sends data ["reading"].
            JSONArray array = new JSONArray();
            for (int i = 0; i < ResumeManager.getInstance().getPerQual().hobbies.size(); i++) {
                array.put(ResumeManager.getInstance().getPerQual().hobbies.get(i));
            }
            jsonObject.put("data", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the request is queued and hidden in both the response callback and the
        // error callback.
        showLoading();
        AppJsonRequest request = new AppJsonRequest(url.buildSignedUrl(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideLoading();
                try {
                    // Only a status of "success" closes the screen. Any other status shows the
                    // server's message and restores the list, so the local copy matches what the
                    // server still holds. If status or message is missing, the screen stays open
                    // and the list keeps the new value.
                    if (jsonObject.getString("status").equals("success")) {
                        finish();
                    } else {
                        Toast.makeText(HobbyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        ResumeManager.getInstance().getPerQual().hobbies.clear();
                        if (previousHobby != null) {
                            ResumeManager.getInstance().getPerQual().hobbies.add(previousHobby);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure restores the list in the same way as a rejected status.
                hideLoading();
                Toast.makeText(HobbyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                ResumeManager.getInstance().getPerQual().hobbies.clear();
                if (previousHobby != null) {
                    ResumeManager.getInstance().getPerQual().hobbies.add(previousHobby);
                }
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

}
