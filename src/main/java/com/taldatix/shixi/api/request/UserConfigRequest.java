/*
 * Updates one user notification setting by sending a multipart request to the user-config path.
 * The builder creates the request eagerly, sets "auth" and the callback, and records at most one
 * notification key and value. send adds that pair as a string part only if one was recorded. The
 * reply text is parsed as JSON: a success status goes to onSuccess, any other status goes to
 * onError with the server's message, and parse or network failures go to onError with fixed
 * messages.
 */
package com.taldatix.shixi.api.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.http.MultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigRequest extends ApiRequest {
    public static class UserConfigRequestBuilder {
        UserConfigRequest request = create();

        public UserConfigRequest create() {
            return new UserConfigRequest();
        }

        public BaseRequest asBase() {
            return request;
        }
        public UserConfigRequestBuilder setAuth(String sign) {
            request.putParam("auth", sign);
            return this;
        }
        public UserConfigRequestBuilder setListener(UserConfigCallback listener) {
            request.setListener(listener);
            return this;
        }

        /**
         * Each notify setter overwrites the same key and value, so only the last call is sent. For
         * example, setNotifyInviteEmail(1) followed by setNotifyInviteSms(0) sends only
         * notify_invite_sms=0.
         */
        public UserConfigRequestBuilder setNotifyInviteEmail(int on) {
            request.hasNotify = true;
            request.notifyKey = "notify_invite_email";
            request.notifyValue = on;
            return this;
        }

        public UserConfigRequestBuilder setNotifyInviteSms(int on) {
            request.hasNotify = true;
            request.notifyKey = "notify_invite_sms";
            request.notifyValue = on;
            return this;
        }
    }

    @Override
    public String getPath() {
        return "user/config";
    }

    private UserConfigCallback listener;
    /**
     * Stays false until a notify setter runs, and guards the string part so a null key is never
     * added.
     */
    private boolean hasNotify = false;
    private String notifyKey;
    private int notifyValue;

    public void setListener(UserConfigCallback userConfigCallback) {
        this.listener = userConfigCallback;
    }

    public interface UserConfigCallback {
        void onSuccess(JSONObject s);
        void onError(String msg);
    }

    @Override
    public void send() {
        MultipartRequest mpr = new MultipartRequest(getFullUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    // getString throws JSONException when "status" is absent, and that exception
                    // is handled by the catch below.
                    if ("success".equals(jo.getString("status"))) {
                        if (listener != null) {
                            listener.onSuccess(jo);
                        }
                    } else {
                        // A non-success reply with no "message" also throws here and is reported
                        // with the server-error text.
                        String msg = jo.getString("message");
                        if (listener != null) {
                            listener.onError(msg);
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError("服务器异常");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onError("网络出错请重试");
                }
            }
        });
        mpr.addParam("Connection", "keep-alive");
        if (hasNotify) {
            // The int is sent as text, so 1 becomes "1".
            mpr.getEntity().addStringPart(notifyKey, String.valueOf(notifyValue));
        }
        RequestManager.getInstance().addRequest(mpr);
    }
}
