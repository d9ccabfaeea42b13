/*
 * A change-password screen that validates the old and new passwords, sends them as lowercased MD5
 * hashes to the "updatepass" API and goes back on success. A button toggles whether the new
 * password is shown, tracked in passwordVisible. Submission shows a loading indicator, builds a
 * signed URL carrying the user's auth value, posts a JSON body with the user id and both hashes
 * through the shared RequestManager queue, and hides the indicator in both the success and error
 * listeners.
 */
package com.taldatix.shixi.fragment;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordFragment extends TitleBarFragment {


    private EditText oldPassEdit, newPassEdit;

    private ImageButton showPasswordButton;

    /**
     * False means the new password field is masked; it is reset on view creation and flipped on
     * each toggle tap.
     */
    private boolean passwordVisible;


    /**
     * Flips the visibility flag and swaps the input type and icon together, so the icon always
     * matches what the field shows.
     */
    private void initBackButton() {
        if (passwordVisible) {
            passwordVisible = false;
            newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordButton.setImageResource(R.drawable.icon_hide_pass);
        } else {
            passwordVisible = true;
            newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordButton.setImageResource(R.drawable.icon_show_pass);
        }
        // Setting the input type can move the caret, so it is put back after the last character.
        newPassEdit.setSelection(newPassEdit.getEditableText().length());
    }


    @Override
    public String getTitle() {
        return "修改密码";
    }


    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        oldPassEdit = (EditText) parentView.findViewById(R.id.old_pass_edit_id);
        newPassEdit = (EditText) parentView.findViewById(R.id.new_pass_edit_id);
        showPasswordButton = (ImageButton) parentView.findViewById(R.id.show_password_btn_id);
        showPasswordButton.setOnClickListener(this);
        parentView.findViewById(R.id.submit_btn_id).setOnClickListener(this);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Starts masked, so the first tap on the toggle reveals the password.
        passwordVisible = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update_pass_layout;
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; only the submit and toggle ids are handled here.
        super.onClick(view);
        if (view.getId() == R.id.submit_btn_id) {
            submitPasswordChange();
        } else if (view.getId() == R.id.show_password_btn_id) {
            initBackButton();
        }
    }


    private void submitPasswordChange() {
        String oldPass = oldPassEdit.getText().toString();
        String newPass = newPassEdit.getText().toString();
        // Checks stop at the first failure in order: old empty, old pattern, new empty, new
        // pattern. Both must be 6 to 20 ASCII letters or digits; the new password is not compared
        // with the old one.
        if (TextUtils.isEmpty(oldPass)) {
            CommonUtils.showToast("旧密码不能为空", getActivity());
            return;
        } else if (!oldPass.matches("^[0-9A-Za-z]{6,20}$")) {
            CommonUtils.showToast("旧密码必须是6到20位的字母与数字", getActivity());
            return;
        } else if (TextUtils.isEmpty(newPass)) {
            CommonUtils.showToast("新密码不能为空", getActivity());
            return;
        } else if (!newPass.matches("^[0-9A-Za-z]{6,20}$")) {
            CommonUtils.showToast("新密码必须是6到20位的字母与数字", getActivity());
            return;
        } else {
            showLoading();
            ApiUrl apiUrl = new ApiUrl("updatepass");
            // The auth value goes into the URL query, while user id and hashes go in the JSON
            // body.
            apiUrl.addParam("auth", LoginManager.getInstance().getUser().getAuth());

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", LoginManager.getInstance().getUser().getUserId());
                jsonObject.put("pass", CommonUtils.md5(newPass).toLowerCase());
                jsonObject.put("oldPass", CommonUtils.md5(oldPass).toLowerCase());
            } catch (JSONException ex) {

            }

            AppJsonRequest request = new AppJsonRequest(apiUrl.buildSignedUrl(), jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The indicator is hidden before the activity check, so it is cleared
                            // even if the fragment has been detached.
                            hideLoading();
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                // Success means the nested state.state string equals "ok" in any
                                // letter case; anything else shows the message from exception.ex.
                                if ("ok".equals(jsonObject.getJSONObject("state").getString("state").toLowerCase())) {
                                    Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
                                    // Leaves the screen through the normal back handling after a
                                    // successful change.
                                    getActivity().onBackPressed();
                                } else {
                                    String msg = jsonObject.getJSONObject("exception").getString("ex");
                                    Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException ex) {

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Any network or server error hides the indicator and shows one generic toast
                    // while the fragment is attached.
                    hideLoading();
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            });
            RequestManager.getInstance().addRequest(request);
        }
    }
}
