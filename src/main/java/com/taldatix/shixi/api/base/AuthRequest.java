/*
 * Makes an authenticated API call whose path comes from subclasses, queues it on the shared
 * RequestManager, and turns the JSON reply into success or error callbacks. Its Builder gets the
 * request from an overridable create(), so subclass builders get their own request type and still
 * reuse setAuth and setCallback. A reply succeeds when status equals "success" in any letter case;
 * otherwise onError receives the server message or an empty string.
 */
package com.taldatix.shixi.api.base;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends ApiRequest {

    public static class Builder {
        public AuthRequest request ;
        public Builder() {
            // create() runs inside the constructor, so an overriding create() picks the concrete
            // class before any setter runs. UserInfoRequest.Builder relies on this.
            request = create();
        }
        public Builder setCallback(AuthRequest.Callback callback) {
            request.setCallback(callback);
            return this;
        }

        public AuthRequest create() {
            return new AuthRequest();
        }

        /**
         * Returns void, so it ends a setter chain.
         */
        public void setAuth(String auth) {
            request.putParam("auth", auth);
        }

        public AuthRequest request() {
            return request;
        }

        public BaseRequest asBase() {
            return request;
        }
    }

    public interface Callback {
        public void onSuccess(JSONObject data);
        public void onError(String message);
    }

    private Callback callback;

    @Override
    public String getPath() {
        return null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return this.callback;
    }

    @Override
    public void send() {

        AppJsonRequest request = new AppJsonRequest(
                getFullUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The callback is read when the reply arrives, so one set after send() but
                        // before the reply still receives it.
                        Callback callback = getCallback();
                        try {
                            if ("success".equals(response.getString("status").toLowerCase())) {
                                if (callback != null) {
                                    // The whole response goes to onSuccess, not a data sub-object.
                                    callback.onSuccess(response);
                                }
                                return;
                            }
                            // Example: {"status":"fail","message":"expired"} gives
                            // onError("expired"). A missing message throws, and an empty one skips
                            // this branch; both end in onError("").
                            String message = response.getString("message");
                            if (!TextUtils.isEmpty(message)) {
                                if (callback != null ) {
                                    callback.onError(message);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            // nothing to do
                        }
                        // Reached for an empty message or any JSONException, such as a missing
                        // status key.
                        if (callback != null ) {
                            callback.onError("");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Callback callback = getCallback();
                        if (callback != null) {
                            // Network failures hand over "" and drop the VolleyError.
                            callback.onError("");
                        }
                    }
                }
        );
        RequestManager.getInstance().addRequest(request);
    }

}
