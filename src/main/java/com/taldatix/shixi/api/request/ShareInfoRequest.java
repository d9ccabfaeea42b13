/*
 * Authenticated request to the share-info path with "info_id" and "kind" parameters. Its send
 * treats a reply as successful only when the reply's "status" field is "success". Replies and
 * network failures go to the callback from getCallback, and the request is placed on the shared
 * RequestManager queue.
 */
package com.taldatix.shixi.api.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONObject;

public class ShareInfoRequest extends AuthRequest {
    public static class ShareInfoRequestBuilder extends Builder {
        @Override
        public AuthRequest create() {
            return new ShareInfoRequest();
        }

        public void setInfoId(String id) {
            request.putParam("info_id", id);
        }

        public void setKind(String kind) {
            request.putParam("kind", kind);
        }
    }

    @Override
    public void send() {
        AppJsonRequest request = new AppJsonRequest(getFullUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                // A missing status falls back to the default "" and so goes to onError. For
                // example, {"status":"fail"} also reaches onError, while {"status":"success"} is
                // passed whole to onSuccess.
                if ("success".equals(CommonUtils.optString(s, "status", ""))) {
                    if (getCallback() != null) {
                        getCallback().onSuccess(s);
                    }
                } else {
                    if (getCallback() != null) {
                        // A reply with any other status gets the same fixed message as a network
                        // failure.
                        getCallback().onError("网络异常");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getCallback() != null) {
                    getCallback().onError("网络异常");
                }
            }
        });
        RequestManager.getInstance().addRequest(request);
    }


    @Override
    public String getPath() {
        return "home/share-info";
    }



}
