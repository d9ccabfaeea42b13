/*
 * Looks up a group on the IM service by info_id and reports the result through a Callback. The
 * Builder sets info_id and the callback, and build() returns the request. send() queues an
 * AppJsonRequest for base + "getgroup" + "?" + query, with no signature. Success needs state.state
 * equal to "ok" in any letter case; every other outcome ends in onError with one of two fixed
 * Chinese messages.
 */
package com.taldatix.shixi.request.group;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.api.base.ImRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequest extends ImRequest {

    public static class Builder {
        GroupRequest request;

        public Builder() {
            request = new GroupRequest();
        }

        /**
         * Returns the request with its concrete type; callers send() it.
         */
        public GroupRequest build() {
            return request;
        }

        public Builder setInfoId(int infoId) {
            // Stored as text, so 42 becomes "42".
            request.putParam("info_id", "" + infoId);
            return this;
        }

        public Builder setCallback(GroupRequest.Callback callback) {
            request.setCallback(callback);
            return this;
        }
    }

    public interface Callback {
        public void onSuccess(JSONObject data);

        public void onError(String message);
    }

    private Callback callback;

    @Override
    public String getPath() {
        return "getgroup";
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void send() {

        AppJsonRequest request = new AppJsonRequest(
                getFullUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Example: {"state":{"state":"OK"}} succeeds. A missing state object
                            // or key throws JSONException, which falls through to the not-found
                            // message.
                            if ("ok".equals(response.getJSONObject("state").getString("state").toLowerCase())) {
                                if (callback != null) {
                                    callback.onSuccess(response);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            // nothing to do
                        }
                        if (callback != null) {
                            // Any non-ok reply or parse failure gets this same fixed message.
                            callback.onError("未找到相关群");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            // Network failures get a separate fixed message instead of the
                            // VolleyError.
                            callback.onError("网络异常,稍后重试");
                        }
                    }
                }
        );
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public String getFullUrl() {
        // ImRequest's getFullUrl has no query, so it is added here; buildQuery also adds ver,
        // client and appver.
        return super.getFullUrl() + "?" + buildQuery();
    }
}
