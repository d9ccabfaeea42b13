/*
 * Builds and sends the login request. LoginBuilder writes the email or phone, and an optional
 * zone, as params. It puts the MD5 password into a JSON body, attaches a LoginCallback, and
 * getQuery hands back the task. send sends that body to system/login under the fixed base URL
 * through the shared RequestManager queue. It then maps the reply onto the callback: a status of
 * success in any letter case goes to onSuccess with the full JSON, and anything else goes to
 * onError with the server message or a fixed text.
 */
package com.taldatix.shixi.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Api封装
 */
public class LoginTask extends ApiRequest {
    /**
     * Optional. Every branch of send checks it for null, so a task without a callback still runs
     * but its result is dropped.
     */
    private LoginCallback callback;
    /**
     * JSON body of the request. Only setMd5Password fills it, and each call replaces the earlier
     * object.
     */
    private JSONObject body;

    @Override
    public String getPath() {
        return "system/login";
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public static class LoginBuilder {
        LoginTask task;

        public LoginBuilder() {
            this.task = new LoginTask();
        }

        public LoginBuilder loginWithEmail(String email, String md5Password) {
            task.putParam("email", email);
            return setMd5Password(md5Password);
        }

        public LoginBuilder loginWithPhone(String phone, String md5Password) {
            task.putParam("phone", phone);
            return setMd5Password(md5Password);
        }

        /**
         * Builds a fresh JSON object holding only md5_password and installs it as the body.
         * Calling loginWithEmail and then loginWithPhone keeps both identifier params but only the
         * last password. If put throws, the error is printed and the body is left as it was.
         */
        private LoginBuilder setMd5Password(String md5Password) {
            JSONObject params = new JSONObject();
            try {
                params.put("md5_password", md5Password);
                task.setParams(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public LoginBuilder setCallback(LoginCallback callback) {
            task.setCallback(callback);
            return this;
        }

        /**
         * The zone number is turned into text under the param name getZone, e.g. 3 is stored as
         * "3".
         */
        public LoginBuilder setZone(int zone) {
            task.putParam("getZone", "" + zone);
            return this;
        }

        public BaseRequest getQuery() {
            return task;
        }

    }

    public void setParams(JSONObject params) {
        this.body = params;
    }

    @Override
    public void send() {
        // The body is null if no password was ever set.
        AppJsonRequest request = new AppJsonRequest(getFullUrl(), body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The match ignores letter case, so "SUCCESS" or "Success" also count as
                    // success. A missing status key throws JSONException and lands in the catch
                    // below.
                    if ("success".equals(response.getString("status").toLowerCase())) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    } else {
                        // The message is read only on failure. If it is missing, the JSONException
                        // path reports the generic login error instead.
                        String message = response.getString("message");
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError("登录异常");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure maps to this one fixed message; the VolleyError details are
                // not passed on.
                if (callback != null) {
                    callback.onError("网络异常");
                }
            }
        });
        // Queues the request and returns; the listeners above fire later, after send has returned.
        RequestManager.getInstance().addRequest(request);
    }
    @Override
    public String getSignSuffix() {
        return "";
    }

    @Override
    public String getBaseUrl() {
        return "https://api.jobsite.example/";
    }

    /**
     * onSuccess receives the parsed response JSONObject. onError receives a String message, either
     * from the server or one of the fixed texts in send.
     */
    public interface LoginCallback {
        void onSuccess(Object object);

        void onError(Object object);
    }


}
