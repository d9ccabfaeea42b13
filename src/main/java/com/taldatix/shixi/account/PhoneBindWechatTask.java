/*
 * Account request that binds a phone to a WeChat union id. The builder fills phone, rc and
 * union_id params on a fresh task, build returns it, and send hits phone-bind-wechat with no JSON
 * body. The reply goes to PhoneBindCallback: a status of exactly success calls onSuccess with the
 * full JSON, and otherwise onError gets the server message, a parse-failure text or a network
 * text. The base URL is not overridden here and comes from AccountRequest.
 */
package com.taldatix.shixi.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.account2.AccountRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindWechatTask extends AccountRequest {
    private PhoneBindCallback callback;

    public void setCallback(PhoneBindCallback callback) {
        this.callback = callback;
    }

    public interface PhoneBindCallback {
        void onSuccess(JSONObject jsonObject);

        void onError(String msg);
    }

    public static class PhoneBindWechatBuilder {
        PhoneBindWechatTask task;

        public PhoneBindWechatBuilder() {
            // The constructor calls create once, so each builder holds a single task and every
            // setter writes into that same task.
            this.task = create();
        }

        public void setPhone(String phone) {
            task.putParam("phone", phone);
        }

        public void setRc(String rc) {
            task.putParam("rc", rc);
        }

        public void setUnionId(String unionId) {
            task.putParam("union_id", unionId);
        }

        public BaseRequest build() {
            return task;
        }

        public PhoneBindWechatBuilder setCallback(PhoneBindCallback callback) {
            task.setCallback(callback);
            return this;
        }

        public PhoneBindWechatTask create() {
            return new PhoneBindWechatTask();
        }
    }

    @Override
    public String getPath() {
        return "phone-bind-wechat";
    }

    @Override
    public void send() {
        AppJsonRequest request = new AppJsonRequest(getFullUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Unlike the login task, this comparison is case-sensitive, so only the exact
                    // lowercase success counts. A missing status or message key throws into the
                    // catch below.
                    if ("success".equals(response.getString("status"))) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    } else {
                        String message = response.getString("message");
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError("服务器异常");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure yields this fixed retry prompt; the error details are not
                // forwarded.
                if (callback != null) {
                    callback.onError("网络出错请重试");
                }
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

}
